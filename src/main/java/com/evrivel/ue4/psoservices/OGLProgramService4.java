/*
 * Subclass of PSOProgramService whose constructor only calls the superclass constructor.
 */
package com.evrivel.ue4.psoservices;

public class OGLProgramService4 extends PSOProgramService
{
  public OGLProgramService4()
  {
    super();
  }
  
}
