/*
 * Loads a class by its fully qualified name and copies what reflection reports into a
 * JavaClassInfo: enum and array flags, a superclass outside java.*, declared methods, public
 * constructors and enum constant names. Method and constructor parameters go through one shared
 * helper, so both lists describe parameter types the same way. Failures are not thrown: a missing
 * class leaves the result marked not found, and any other exception is stored as error text. The
 * main method runs this on one command-line name and prints the result.
 */
package com.ralrerix.sdk.kits.webservices.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {

 public JavaClassInfo getClassInfo(String fqcn){

    Class        jClass           = null;
    Enum         jEnumObj         = null;
    Object[]     jEnumObjs        = null;
    Field[]      fields           = null;
    Field[]      decFields        = null;
    Constructor  jConstructor     = null;
    Constructor  jConstructors[]  = null;
    Method       jMethods[]       = null;
    Class        jParmClasses[]   = null;
    Class        jBaseClass      = null;

    JavaClassInfo jClassInfo = null;

    try {

        // Built before Class.forName, so the catch blocks have an object to mark; a missing class
        // returns this object with its name and empty lists.
        jClassInfo = new JavaClassInfo(fqcn);

        jClass = Class.forName(fqcn);

        jClassInfo.setClassFound(true);

        jClassInfo.setJavaEnumObj(jClass.isEnum());
        jClassInfo.setArrayObj(jClass.isArray());
        jClassInfo.setSubClass(false);
        jBaseClass = jClass.getSuperclass();
        if ( jBaseClass != null ) {
           String baseName = jBaseClass.getName();
           // A superclass is recorded only when its name lacks the "java." prefix. A plain class
           // extending java.lang.Object, or an enum extending java.lang.Enum, stays isSubClass
           // false, while a class extending com.example.Base records that name. Interfaces have a
           // null superclass and are skipped.
           if ( !baseName.startsWith("java.") ) {
              jClassInfo.setSuperClassFqcn(baseName);
              jClassInfo.setSubClass(true);
           }
        }
        /*
         * Collect methods and add to JavaClassInfo
         */

        jMethods = jClass.getDeclaredMethods();
        // getDeclaredMethods includes private and protected methods of this class but not
        // inherited ones; each is converted in the order the array gives.
        for ( int i = 0; i < jMethods.length; i++ ) {
           JavaMethodInfo jMethodInfo = CollectMethod(jMethods[i]);
           jClassInfo.addMethod(jMethodInfo);
        }

        /*
         * Collect constructors and add to JavaClassInfo
         */

        jConstructors = jClass.getConstructors();
        // Unlike the method list, getConstructors returns only public constructors, so a class
        // whose constructors are all private reports none.
        for (int i=0; i < jConstructors.length; i++){
           jConstructor = jConstructors[i];
           jParmClasses = jConstructor.getParameterTypes();
           JavaConstructorInfo jConstructorInfo = CollectConstructor(jParmClasses);
           jClassInfo.addConstructor(jConstructorInfo);
        }

        /*
         * Collect enum names and add to JavaClassInfo
         */

        jEnumObjs = jClass.getEnumConstants();
        // getEnumConstants returns null for a class that is not an enum, so this check keeps
        // non-enum classes out of the loop. name() gives the declared constant name even where
        // toString is overridden.
        if ( jEnumObjs != null ) {
           for (int i=0; i<jEnumObjs.length; i++ ){
              jEnumObj = (Enum)jEnumObjs[i];
              String enumString = jEnumObj.name();
              jClassInfo.addEnumConst(enumString);
           }
        }

        /*
         * Collect public fields (including inherited fields)
         */

        fields = jClass.getFields();
        for ( int i = 0; i < fields.length; i++ ) {
           String fieldstr = fields[i].toString();
        }

        /*
         * Collect declared fields (but not inherited fields)
         */

        decFields = jClass.getDeclaredFields();
        for ( int i = 0; i < decFields.length; i++ ) {
           String fieldstr = decFields[i].toString();
        }

     } catch (ClassNotFoundException cex) {
        // classFound is set true only after forName succeeds, so on this path it stays false.
        if ( jClassInfo != null ) {
           jClassInfo.setClassFound(false);
        }
        
     } catch (Exception ex) {
        // Any other failure keeps whatever was collected before it and records the exception text.
        if ( jClassInfo != null ) {
           jClassInfo.setErrorMsg(ex.toString());
        }
     }

     return jClassInfo;
  } // getClassInfo


  /**
   * Uses Class.getName for the return and parameter types, which yields names like int for
   * primitives and [Ljava.lang.String; for arrays.
   */
  private JavaMethodInfo CollectMethod(Method jMethod) throws Exception {

     JavaMethodInfo jMethodInfo = new JavaMethodInfo();
     jMethodInfo.setName( jMethod.getName() );
     jMethodInfo.setReturnType( jMethod.getReturnType().getName() );
     Class[] parmClasses = jMethod.getParameterTypes();
     for ( int i = 0; i < parmClasses.length; i++ ) {
        JavaParameterInfo jParmInfo = CollectParameter(parmClasses[i]);
        jMethodInfo.addParameter(jParmInfo);
     }

     return jMethodInfo;
  }


  private JavaConstructorInfo CollectConstructor(Class[] jParmClasses) throws Exception {

     JavaConstructorInfo jConstructorInfo = new JavaConstructorInfo();

     for (int i=0; i < jParmClasses.length; i++){
        JavaParameterInfo jParmInfo = CollectParameter(jParmClasses[i]);
        jConstructorInfo.addParameter(jParmInfo);
     }

     return jConstructorInfo;

  } // CollectConstructor


  private JavaParameterInfo CollectParameter(Class parmClass) throws Exception {

     JavaParameterInfo jParmInfo = new JavaParameterInfo();
     jParmInfo.setParmType(parmClass.getName());
     return jParmInfo;

  } // CollectParameter


public static void main(String args[]){

   Reflector ref = new Reflector();
   JavaClassInfo  jClassInfo =  ref.getClassInfo(args[0]);

   String Fqcn = jClassInfo.getFqcnName();
   // Takes the text after the last dot, so "a.b.Foo" gives "Foo". A name with no dot gives
   // lastIndexOf -1, and substring(0) keeps the whole name.
   String className = Fqcn.substring(Fqcn.lastIndexOf('.')+1);

   System.out.println("FQCN = "+Fqcn);
   System.out.println("\tisArray = " +  (jClassInfo.isArrayObj()?"true":"false"));
   System.out.println("\tisJavaEnum = " + (jClassInfo.isJavaEnumObj()?"true":"false"));
   System.out.println("\tisSubClass = " + (jClassInfo.isSubClass()?"true":"false"));
   System.out.println("\tsuperClass = " + jClassInfo.getSuperClassFqcn());
   System.out.println("");

   if ( jClassInfo.isJavaEnumObj() ) {
      int nEnums = jClassInfo.getNumEnumConsts();
      System.out.print("\t enumConsts = ");
      // Prints every constant but the last with a trailing comma, then the last one alone, so
      // three constants print as "A,B,C".
      for ( int i = 0; i < nEnums-1; i++ ) {
          System.out.print( jClassInfo.getEnumConst(i) + "," );
      }
      System.out.print( jClassInfo.getEnumConst(nEnums-1));
      System.out.println("");
   }

   int  nCons = jClassInfo.getNumConstructors();
   for ( int i = 0; i < nCons; i++ ) {
      JavaConstructorInfo jConstructorInfo = jClassInfo.getConstructor(i);
      // Each constructor is printed under the simple class name, because JavaConstructorInfo
      // stores only parameters.
      System.out.println("\tconstructor = " + className);
      int nParms = jConstructorInfo.getNumParameters();
      for ( int j = 0; j < nParms; j++ ) {
         JavaParameterInfo jParmInfo = jConstructorInfo.getParameter(j);
         System.out.println("\t\tparm = " + jParmInfo.getParmType());
      }
   }

   System.out.println("");

   int nMethods = jClassInfo.getNumMethods();
   for ( int i = 0; i < nMethods; i++ ) {
      JavaMethodInfo jMethodInfo = jClassInfo.getMethod(i);
      System.out.println("\tmethod = " + jMethodInfo.getName() + " RETURNS " + jMethodInfo.getReturnType());
      int nParms = jMethodInfo.getNumParameters();
      for ( int j = 0; j < nParms; j++ ) {
         JavaParameterInfo jParmInfo = jMethodInfo.getParameter(j);
         System.out.println("\t\tparm = " + jParmInfo.getParmType());
      }
   }

   System.out.println("");

  } // main()

} // end Reflector class
