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

/**
 * Lazily loaded list of function folders, fetched from the object server on the first call to
 * getFolders and kept for the life of this object.
 */
class WebFunctionFoldersImpl implements WebFunctionFolders 
{
	private static final String CLASS_NAME = "com.ralrerix.web.objects.WebFunctionFoldersImpl"; 
    
	/**
	 * Stays null until the parse finds at least one folder, so getFolders can return null rather
	 * than an empty iterator.
	 */
	private ArrayList folders;
    private WebObjectsFactory factory;
    private int flags = 0;
    /**
     * Set only after a parse completes without an exception, so a failed fetch is retried on the
     * next getFolders call.
     */
    boolean isPopulated = false;
    
    /**
     * Constructor for this class.
     */

    public WebFunctionFoldersImpl(WebObjectsFactory factory,int flags)
	{
		this.factory = factory;
        this.flags = flags;
        isPopulated = false;
	}
    	
	/**
	 * Deep populates function folders by calling the object server,
    parsing the results and populating the objects for this object.
	 */

    private void populate() throws WebObjectsException
    {  
    		String xmlResponse = null; 
              
    		SAXSupport sax = null;
                
    		try
    		{
                // The flags given to the constructor are passed through unchanged to the server
                // call.
                xmlResponse = WebUtils.getObjectServer().GetSystemFunctions(factory.getIServerSession().getSessionID(), flags);
                
                sax = SAXSupport.getInstance();
        		// The handlers chain themselves: the main handler reacts to "sysfns", which
        		// installs a handler for "fncat", which in turn builds one folder per "sf"
        		// element.
        		sax.parse(xmlResponse, new SystemFunctionsMainHandler());
                // Reached only if the server call and the parse both succeed; either exception
                // leaves isPopulated false.
                isPopulated=true;
    		}
            catch(org.xml.sax.SAXException saxe)
            {
            	// Both parse and server failures are wrapped so callers deal with a single
            	// exception type.
            	throw new WebObjectsException(saxe);
            }
            catch(MSTRWebAPIException mstre)
            {
                throw new WebObjectsException(mstre);
            }
            
    }
    
   /**
    * Returns an Iterator of FunctionFolder objects.
    */
    public Iterator getFolders() throws WebObjectsException
    {
        // Populates at most once per object; later calls reuse the folders already built.
        if(!isPopulated)
        {
            populate();
        }
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFolders");
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFolders");
        // Null when the response held no folder, which callers must check before iterating.
        return (folders == null) ? null : folders.listIterator();
    }

    private class SystemFunctionsMainHandler extends AbstractHandler
        {
            /**
             * Constructor for this class.
             */

            SystemFunctionsMainHandler() throws SAXSupportException
            {
                super();
            }

            /**
             * Override this method to provide custom callback handling for sax
             *
             * @param namespace The namespace.
             *
             * @param localName The name of the block, for example if the
             * provided xml is:
             *     <xmlbase>
             *         <paramTag attr="foo" />
             *         <paramTag attr="bar" />
             *     </xmlbase>
             * the localName of the base name would be "xmlbase".
             *
             * @param name The name of the block
             *
             * @param attributes call attributes.getValue("attName") to get the
             * value of a specified attribute.
             */

            protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws Exception
            {
                if("sysfns".equals(localName))
                {
                    // Creating the handler is enough; its constructor registers it with the
                    // parser, so the local variable is never read.
                    SystemFunctionsHandler functionsHandler = new SystemFunctionsHandler(parser);
                }
            }

            /**
             * Override this method to provide custom callback handling for sax
             *
             * @param namespace The namespace.
             *
             * @param localName The name of the block, for example if the
             * provided xml is:
             *     <xmlbase>
             *         <paramTag attr="foo" />
             *         <paramTag attr="bar" />
             *     </xmlbase>
             * the localName of the base name would be "xmlbase".
             *
             * @param name The name of the block
             */

            protected void doEndElement(String namespace, String localName, String name) throws Exception
            {
                ;
            }
        }

        private class SystemFunctionsHandler extends AbstractHandler
        {
            /**
             * Constructor for this class.
             */

            SystemFunctionsHandler(SAXSupport parser) throws SAXSupportException
            {
                super(parser);
            }

            /**
             * Override this method to provide custom callback handling for sax
             *
             * @param namespace The namespace.
             *
             * @param localName The name of the block, for example if the
             * provided xml is:
             *     <xmlbase>
             *         <paramTag attr="foo" />
             *         <paramTag attr="bar" />
             *     </xmlbase>
             * the localName of the base name would be "xmlbase".
             *
             * @param name The name of the block
             *
             * @param attributes call attributes.getValue("attName") to get the
             * value of a specified attribute.
             */

            protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws SAXException
            {
                if("fncat".equals(localName))
                {
                    // As above, the handler registers itself through its constructor and takes
                    // over the category's children.
                    FunctionCategoryHandler categoryHandler = new FunctionCategoryHandler(parser);
                }
            }

            /**
             * Override this method to provide custom callback handling for sax
             *
             * @param namespace The namespace.
             *
             * @param localName The name of the block, for example if the
             * provided xml is:
             *     <xmlbase>
             *         <paramTag attr="foo" />
             *         <paramTag attr="bar" />
             *     </xmlbase>
             * the localName of the base name would be "xmlbase".
             *
             * @param name The name of the block
             */

            protected void doEndElement(String namespace, String localName, String name) throws SAXException
            {
                ;
            }
        }

        private class FunctionCategoryHandler extends AbstractHandler
        {
            /**
             * Holds the most recently started folder; it is added to the list when the category
             * element closes.
             */
            WebFolderImpl folder = null;

            /**
             * Constructor for this class.
             */

            FunctionCategoryHandler(SAXSupport parser) throws SAXSupportException
            {
                super(parser);
            }

            /**
             * Override this method to provide custom callback handling for sax
             *
             * @param namespace The namespace.
             *
             * @param localName The name of the block, for example if the
             * provided xml is:
             *     <xmlbase>
             *         <paramTag attr="foo" />
             *         <paramTag attr="bar" />
             *     </xmlbase>
             * the localName of the base name would be "xmlbase".
             *
             * @param name The name of the block
             *
             * @param attributes call attributes.getValue("attName") to get the
             * value of a specified attribute.
             */

            protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws SAXException
            {
                if("sf".equals(localName))
                {
                    folder = new WebFolderImpl(factory);
                   
                    // Shortcuts inside the function folder are resolved to their targets while the
                    // embedded XML is read.
                    folder.setDereferenceShortcuts(true);
                    // The folder consumes its own subtree from the parser, so this handler sees no
                    // events inside it.
                    folder.handleEmbedded(parser);
                }
            }

            /**
             * Override this method to provide custom callback handling for sax
             *
             * @param namespace The namespace.
             *
             * @param localName The name of the block, for example if the
             * provided xml is:
             *     <xmlbase>
             *         <paramTag attr="foo" />
             *         <paramTag attr="bar" />
             *     </xmlbase>
             * the localName of the base name would be "xmlbase".
             *
             * @param name The name of the block
             */

            protected void doEndElement(String namespace, String localName, String name) throws SAXException
            {
                // Only the closing tag of the category itself, at depth 0, adds the folder;
                // closings of nested elements are ignored.
                if(depth != 0)
                {
                    return; // don't think we care if inside some other tag
                }
                else if( folder != null )
                {
                    // The list is created on demand, so it stays null when no category ever held a
                    // folder.
                    if (folders == null)
                    {
                        folders = new ArrayList();
                    }

                    // If a category holds several "sf" elements, only the last one built is added.
                    folders.add(folder);
                }
                
            }
        }
}
