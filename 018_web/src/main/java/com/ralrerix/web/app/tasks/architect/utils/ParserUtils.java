/*
 * Helpers that build XML commands and send them through the server session from
 * DSSXMLClassFactory. The builders start from a common wrapper and add a search element with one
 * or two object descriptors. ExecuteSearch sends such a command and, while the reply is empty,
 * polls for the result with a follow-up command that uses the message id from the first send.
 * ExecuteXMLCommand sends ready-made XML once.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ParserUtils{
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.architect.utils.ParserUtil";
	  
  	 
	/**
	 * Returns a new parser from the SAXSupport factory on each call and turns configuration errors
	 * into TaskException.
	 */
	public static SAXParser getParser() throws TaskException{
		SAXParserFactory spf = SAXSupport.newSAXParserFactory();
		try {
			
			return spf.newSAXParser();
		}catch(Exception e) {
			throw new TaskException(e);
		}
	}

	
	/**
	 * Opens the st, sst, st and cmd elements that begin every command built here, and leaves them
	 * open for the caller to add to.
	 */
	public static XMLBuilder basicXMLBbuilder(){
		XMLBuilder cmd;
		cmd =  new XMLBuilder();
		   cmd.addChild ("st");
	        cmd.addChild ("sst");
	        cmd.addChild ("st");
	        cmd.addChild ("cmd");
	        return cmd;
	}
	
	/**
	 * messageID must not be null; an empty string leaves out siid. Only "in" is closed before
	 * returning, so the caller still holds an open builder.
	 */
	public static XMLBuilder basicSearchBbuilder(String envID, String messageID) throws TaskException{
		
		XMLBuilder cmd = basicXMLBbuilder();
	
		//builds a search command that returns the list of objects
		   cmd.addChild ("srch");
	       XMLUtils.appendResolvedSessionId(envID, cmd);
	       if(!messageID.equals(""))
	    	   cmd.addAttribute("siid", messageID);
	      
	       
	       
	       cmd.addChild ("mi");
	       cmd.addAttribute ("rfd", 1);
	       cmd.addChild ("in");	
	       
		   addSearchChild(cmd);
	       cmd.closeElement();//in
	       
	        return cmd;
	
	}
	/**
	 * Same as basicSearchBbuilder, but puts a second descriptor into "in" that carries folderID as
	 * its did.
	 */
	public static XMLBuilder folderSearchBuilder( String envID, String messageID, String folderID) throws TaskException{
		
		XMLBuilder cmd = basicXMLBbuilder();
	
		//builds a search command that returns the list of objects
		   cmd.addChild ("srch");
	       XMLUtils.appendResolvedSessionId(envID, cmd);
	       if(!messageID.equals(""))
	    	   cmd.addAttribute("siid", messageID);
	      
	       
	       
	       cmd.addChild ("mi");
	       cmd.addAttribute ("rfd", 1);
	       cmd.addChild ("in");	
	       
		   addSearchChild(cmd);
	       
	       addSearchRootChild(cmd, folderID);
	       cmd.closeElement();//in
	       
	        return cmd;
	
	}
	
	   private static void addSearchChild(XMLBuilder hterested){
		  hterested.addChild ("oi");
	      hterested.addAttribute ("id", 1);
	     // A fresh random UUID with its hyphens removed, so each command gets a new 32-character
	     // hex id.
	     hterested.addAttribute ("did", UUID.randomUUID().toString().replaceAll("-",""));
	     hterested.addAttribute ("ab", "");
	     hterested.addAttribute ("des", "");
	     hterested.addAttribute ("bodyDirty", 1);
	      hterested.addAttribute ("n", "");
	      hterested.addAttribute ("nct", "");
	      hterested.addAttribute ("nmdt", "");
	      hterested.addAttribute ("tp", 39);
	      hterested.addAttribute ("stp", 0);
	      hterested.addAttribute ("acg", 0);
	      hterested.addAttribute ("sta", 0);
	      hterested.addAttribute ("hid", 0);
	      hterested.addAttribute ("mf", 1);
	      hterested.addAttribute ("dirty", 1);
	      hterested.addAttribute ("new", 1);
	      hterested.closeElement();
}
	   /**
	    * The parameter named messageID receives the folder id passed in by folderSearchBuilder.
	    */
	   private static void addSearchRootChild(XMLBuilder hterested,String messageID ){
			  hterested.addChild ("oi");
			  hterested.addAttribute ("id", 2);
			  hterested.addAttribute("did",messageID);
			  hterested.addAttribute ("ab", "");
			  hterested.addAttribute ("des", "");
			  hterested.addAttribute ("n", "");
			  hterested.addAttribute ("nct", "");
			  hterested.addAttribute ("nmdt", "");
		      hterested.addAttribute ("tp", 29);
		      hterested.addAttribute ("stp", -1);
		      hterested.addAttribute ("acg", 0);
		      hterested.addAttribute ("sta", 0);
		      hterested.addAttribute ("ext_type",0  		);
		      hterested.addAttribute ("hid", 0);
		      hterested.closeElement();
		}

	/**
	 * Returns the first non-empty reply, or "" if the reply is still empty after 1000 polls. That
	 * is about 100 seconds of sleeping plus the time the requests take.
	 */
	public static String ExecuteSearch(String envID, XMLBuilder cmd,int flags, int extraFlags) throws TaskException{
		StringWrapper mid = new StringWrapper();
		String resultXML="";
		int timeTestCnt =0;
		try {
			resultXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(cmd.toString(), envID, null, 0L, new IntWrapper(), mid); 
			// Taken once from the first send; every poll asks for this message.
			String messageID = mid.toString();
	
		
			// poll for the search result until it is available
			while(resultXML.equals("") && timeTestCnt < 1000 ) {
				
				try {
					timeTestCnt++;
					Thread.currentThread();
					Thread.sleep(100L);//pauses the current thread for 100 miliseconds.
				} catch (InterruptedException e) {
	    			// Restores the interrupt flag before logging and stopping with TaskException,
	    			// so callers can still see the interrupt.
	    			Thread.currentThread().interrupt();
	    			Log.logger.logp(Level.SEVERE, CLASS_NAME, "ExecuteSearch",e.getLocalizedMessage(), e );
	                throw new TaskException(e);
	    			 
				}catch(Exception e) {
					
				}
				 // Rebuilt each round because the previous builder was finished with closeAll. The
				 // mid wrapper is reused for each send.
				 cmd = basicXMLBbuilder();
		 		 cmd.addChild("gsr");
				 XMLUtils.appendResolvedSessionId(envID, cmd); 
				 cmd.addAttribute ("mid", messageID);
				 cmd.addAttribute ("fg", flags);
				 
				 cmd.addAttribute ("bb", 1);
				 cmd.addAttribute ("bc", -1);
				 // xfg is sent only for positive extraFlags; zero or a negative value leaves it
				 // out.
				 if(extraFlags > 0) {
					 cmd.addAttribute ("xfg", extraFlags);
				 }	     
				 cmd.closeAll();
				resultXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(cmd.toString(), envID, null, 0L, new IntWrapper(), mid);
			}
			return resultXML;
		
			
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}


		
	}
	/**
	 * Sends the XML as given, with no polling. The message id from the reply is discarded.
	 */
	public static String ExecuteXMLCommand(String envID, String commandXML) throws TaskException {
		StringWrapper copyMessageIDWrapper = new StringWrapper();
			try {
				return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(commandXML, envID, null,0L, new IntWrapper(), copyMessageIDWrapper);
			} catch (MSTRWebAPIException e) {
				throw new TaskException(e);
			}
		 
	}

	   
}
