/*
 * Subclass of PSOProgramService whose constructor only calls the superclass constructor.
 */
package com.evrivel.ue4.psoservices;

public class OGLProgramService2 extends PSOProgramService
{
  public OGLProgramService2()
  {
    super();
  }
  
}
