/*
 * Mutable holder of one parameter's type name, null until setParmType is called.
 */
package com.ralrerix.sdk.kits.webservices.reflection;

public class JavaParameterInfo {

  private String parmType;

  public void setParmType(String parmType){
    this.parmType = parmType;
  }

  public String getParmType(){
    return parmType;
  }

}
