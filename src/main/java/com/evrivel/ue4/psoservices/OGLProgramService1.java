/*
 * Subclass of PSOProgramService whose constructor only calls the superclass constructor.
 */
package com.evrivel.ue4.psoservices;

public class OGLProgramService1 extends PSOProgramService
{
  public OGLProgramService1()
  {
    super();
  }
  
}
