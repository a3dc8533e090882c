/*
 * Mutable description of one method, filled through setters: its name, its return type as text and
 * an ordered list of JavaParameterInfo entries that are read back by index.
 */
package com.ralrerix.sdk.kits.webservices.reflection;

import java.util.ArrayList;

public class JavaMethodInfo {

  private String name;
  private String returnType;
  private ArrayList<JavaParameterInfo> parameters;

  public JavaMethodInfo(){
    // The list is created here so addParameter works at once; name and return type stay null until
    // set.
    this.parameters = new ArrayList<JavaParameterInfo>();
  }

  public void setName(String name){
    this.name = name;
  }

  public String getName(){
    return name;
  }

  public void setReturnType(String returnType){
    this.returnType = returnType;
  }

  public String getReturnType(){
    return returnType;
  }

  public void addParameter(JavaParameterInfo parmInfo){
    parameters.add(parmInfo);
  }

  public JavaParameterInfo getParameter(int parm){
    // Throws IndexOutOfBoundsException for an index outside 0 to getNumParameters() - 1.
    return parameters.get(parm);
  }

  public int getNumParameters(){
    return parameters.size();
  }

}
