/*
 * Checks a user ID and password against a LOGINS table reached through an ODBC data source,
 * printing progress to the console. The query binds both values as parameters, the loop keeps the
 * last returned row, and a final Java comparison against that row decides the result. Driver,
 * connection and SQL errors each print a message and return false.
 */
package com.ralrerix.sdk.samples.externalsecurity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CustomLoginValidator {
	
	 public boolean validateLogin(String uID, String pWD) throws Exception
	 {
		 String selectStatement = "SELECT * FROM LOGINS WHERE UID=? AND PWD=?";
	     String rowUID = "";
	     String rowPWD = "";

    /* Try to make connection to the database */
       try {
       	// The JDBC-ODBC bridge driver must be loaded before getConnection; if the class is absent,
       	// the outer catch returns false.
       	Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
       	String dbServer = "localhost";
   	    String dbName = "ExternalSecurityDB";
   	    String dbUserID = "sa";
   	    String dbpassword = "";
  	    String uURL = "jdbc:odbc:"+dbName;
        try {
        	Connection c = DriverManager.getConnection(uURL);
        	try {
            	PreparedStatement s = c.prepareStatement(selectStatement);
            	s.setString(1, uID);
            	s.setString(2, pWD);
      	        ResultSet r = s.executeQuery();

        	    // Each row overwrites rowUID and rowPWD with columns 2 and 3, so with several
        	    // matches only the last one is compared.
        	    while (r.next()) {
        	    	rowUID = r.getString(2);
           	    	rowPWD = r.getString(3);
           	    	System.out.println("rowUID=" + rowUID);  
           	    	System.out.println("enteredUID=" + uID);
             	}
      	        s = null;
      	     r.close();
    	     r = null;
             c.close();
            } catch (SQLException se) {
  	            System.out.println("Error in SQL extraction: " + se.toString());
    	        return false;
            }
        } catch (Exception dbe) {
            System.out.println("Cannot connect to Database because " + dbe.toString());
            return false;
        }    
      } catch (ClassNotFoundException cnfe) {
          System.out.println("JDBC Driver Connection Error: " + cnfe.toString());
          return false;
      }                                                                             
       
      // Returns true only when the row values read above equal both inputs exactly, with case
      // counting.
      if (uID.equals(rowUID) && pWD.equals(rowPWD)) {
          System.out.println("Validate returns true");
  	      return true;
      } else {
      		 System.out.println("Validate returns false");
  		     return false;
      }
   }
}
