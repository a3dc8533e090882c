/*
 * Holds the parameter types of one constructor in the order they were added, as an indexed list
 * that starts empty, so a no-argument constructor reports zero parameters.
 */
package com.ralrerix.sdk.kits.webservices.reflection;

import java.util.ArrayList;

public class JavaConstructorInfo {
  
  private ArrayList<JavaParameterInfo> parameters;

  public JavaConstructorInfo(){
    this.parameters = new ArrayList<JavaParameterInfo>();
  }

  public void addParameter(JavaParameterInfo parmInfo){
    parameters.add(parmInfo);
  }

  public JavaParameterInfo getParameter(int parm){
    return parameters.get(parm);
  }

  public int getNumParameters(){
    return parameters.size();
  }

}
