/*
 * Hands out admin, file loader, server session and encryptor objects. Each instance getter either
 * delegates to its static counterpart or does the same thing, and every call builds a new object.
 */
package com.ralrerix.webapi;

public class DSSXMLClassFactory {

  public IDSSXMLAdmin getAdmin() {
	  return DSSXMLClassFactory.getAdminInstance();
  }

  public static IDSSXMLAdmin getAdminInstance() {
	  return new CDSSXMLAdmin();
  }
  public IDSSXMLFileLoader getFileLoader() {
	  return DSSXMLClassFactory.getFileLoaderInstance();
  }

  public static IDSSXMLFileLoader getFileLoaderInstance() {
	  return new CDSSXMLFileLoader();
  }
  public IDSSXMLServerSession getServerSession() {
	  return DSSXMLClassFactory.getServerSessionInstance();
  }

  public static IDSSXMLServerSession getServerSessionInstance() {
	  return new CDSSXMLServerSession();
  }
    
  public IDSSXMLEncryptor getEncryptor() {
    return new CDSSXMLEncryptor();
  }

  public static IDSSXMLEncryptor getEncryptorInstance() {
    return new CDSSXMLEncryptor();
  }
}
