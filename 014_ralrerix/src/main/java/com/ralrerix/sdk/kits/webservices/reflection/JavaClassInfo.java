/*
 * Holds the description of one class as gathered by reflection: its name, whether it is an array
 * or enum, its superclass, and ordered lists of method, constructor and enum-constant
 * descriptions. A producer fills it through the setters and add methods. A reader walks each list
 * by index from zero up to the matching count. The three lists start empty, so a class that was
 * never found still reports zero of everything.
 */
package com.ralrerix.sdk.kits.webservices.reflection;

import java.util.ArrayList;

public class JavaClassInfo {
  
  private String fqcnName;

  private boolean arrayObj;
  private boolean javaEnumObj;
  private boolean subClass;
  /**
   * Stays null unless set; Reflector sets it only for a superclass whose name does not start with
   * "java.".
   */
  private String superClassFqcn;
  
  private ArrayList<JavaMethodInfo> methods;
  private ArrayList<JavaConstructorInfo> constructors;
  private ArrayList<String> enumConsts;
  
  /**
   * Null unless a failure other than a missing class occurred while collecting.
   */
  private String errorMsg;
  /**
   * False until set; Reflector sets it true only after the class has loaded.
   */
  private boolean classFound;

  public JavaClassInfo(String fqcnName){
    this.fqcnName = fqcnName;
    this.errorMsg = null;
    this.classFound = false;
    this.methods = new ArrayList<JavaMethodInfo>();
    this.constructors = new ArrayList<JavaConstructorInfo>();
    this.enumConsts = new ArrayList<String>();
  }

  public String getFqcnName(){
    return fqcnName;
  }
   
  public void setArrayObj(boolean arrayObj) {
    this.arrayObj = arrayObj;
  }

  public boolean isArrayObj() {
    return arrayObj;
  }

  public void setJavaEnumObj(boolean javaEnumObj) {
    this.javaEnumObj = javaEnumObj;
  }

  public boolean isJavaEnumObj() {
    return javaEnumObj;
  }

  public void setSubClass(boolean subClass) {
    this.subClass = subClass;
  }

  public boolean isSubClass() {
    return subClass;
  }

  public String getSuperClassFqcn() {
    return superClassFqcn;
  }

  public void setSuperClassFqcn(String superClassFqcn) {
    this.superClassFqcn = superClassFqcn;
  }

  public void addMethod(JavaMethodInfo methodInfo){
    methods.add(methodInfo);
  }

  /**
   * The index must be in 0 to getNumMethods()-1, or ArrayList throws IndexOutOfBoundsException;
   * getConstructor and getEnumConst follow the same rule against their own counts.
   */
  public JavaMethodInfo getMethod(int method){
    return methods.get(method);
  }

  public int getNumMethods(){
    return methods.size();
  }

  public void addConstructor(JavaConstructorInfo constructorInfo){
    constructors.add(constructorInfo);
  }

  public JavaConstructorInfo getConstructor(int constructor){
    return constructors.get(constructor);
  }

  public int getNumConstructors(){
    return constructors.size();
  }

  public void addEnumConst(String enumConst){
    enumConsts.add(enumConst);
  }

  public String getEnumConst(int enumConst){
    return enumConsts.get(enumConst);
  }

  public int getNumEnumConsts(){
    return enumConsts.size();
  }

  public void setErrorMsg(String errorMsg){
    this.errorMsg = errorMsg;
  }

  public String getErrorMsg(){
    return errorMsg;
  }

  public void setClassFound(boolean classFound){
    this.classFound = classFound;
  }

  public boolean isClassFound(){
    return classFound;
  }

}
