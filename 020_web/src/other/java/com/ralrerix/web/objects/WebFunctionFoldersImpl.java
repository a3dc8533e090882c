/*
 * Loads the system-function folders lazily. The first getFolders call fetches the system functions
 * XML for the session and flags from the object server and parses it with three nested SAX
 * handlers. The main handler starts a functions handler at "sysfns", and that handler starts a
 * category handler at each "fncat". The category handler builds a folder from an "sf" element and
 * appends it to the shared folders list when its element closes. getFolders then returns an
 * iterator over that list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.SAXException;

class WebFunctionFoldersImpl implements WebFunctionFolders {
	private static final String CLASS_NAME = "com.ralrerix.web.objects.WebFunctionFoldersImpl"; //$NON-NLS-1$
	
	private ArrayList folders;
	private WebObjectsFactory factory;
	private int flags =0;
	boolean isPopulated = false;
	
	
	public WebFunctionFoldersImpl(WebObjectsFactory factoryInstance , int flags) { 
		this.factory = factoryInstance;
		this.flags = flags;
		isPopulated = false;
	}
	/**
	 * Parse errors and server API errors are both wrapped in WebObjectsException. isPopulated is
	 * set only after a successful parse, so after a failure the next getFolders call fetches
	 * again.
	 */
	private void populate() throws WebObjectsException {
		String xml = null;
		
		try {
			WebIServerSession session = factory.getIServerSession();
			
			xml = WebUtils.getObjectServer().GetSystemFunctions(session.getSessionID(),flags);
			
			SAXSupport.getInstance().parse(xml, new SystemFunctionsMainHandler());
			isPopulated = true;
		}catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	public Iterator getFolders() throws WebObjectsException{
		// Fetches and parses only on the first call. Later calls reuse the list built then.
		if(!isPopulated) {
				populate();
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFolders"); //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFolders"); //$NON-NLS-1$
		
		return folders.listIterator();
	}
	
	private class FunctionCategoryHandler extends AbstractHandler{
		/**
		 * Holds the folder of the last "sf" element seen. handleEmbedded hands the parser to the
		 * folder so it reads its own nested elements, with shortcut dereferencing switched on
		 * first.
		 */
		WebFolderImpl folder = null;
		FunctionCategoryHandler(SAXSupport parser) throws SAXSupportException{
			super(parser);
		}
		@Override
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
			if(("sf").equals(localName)){ //$NON-NLS-1$
				folder = new WebFolderImpl(factory);
				folder.setDereferenceShortcuts(true);
				folder.handleEmbedded(this.parser);
			}
		}
		@Override
		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Depth 0 is this handler's own element. The list is created on the first folder
			// added.
			if (depth == 0) {
				if (folder != null) {
					if (folders == null)
						folders = new ArrayList();
					folders.add(folder);
				}
			}
		}
		
	}
	private class SystemFunctionsHandler extends AbstractHandler{
		SystemFunctionsHandler(SAXSupport sax) throws SAXSupportException {
			super(sax);
		}
		@Override
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
			if(("fncat").equals(localName)){ //$NON-NLS-1$
				new FunctionCategoryHandler(this.parser);
			}
		}
		@Override
		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
			
		}
		
	}
	private class SystemFunctionsMainHandler extends AbstractHandler{
		SystemFunctionsMainHandler() throws SAXSupportException {
			super();
		}
		@Override
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws Exception {
			if(("sysfns").equals(localName)){ //$NON-NLS-1$
				new SystemFunctionsHandler(this.parser);
			}
		}
		@Override
		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
			
		}
	}
	
}
