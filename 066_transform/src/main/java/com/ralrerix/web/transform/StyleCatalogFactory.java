package com.ralrerix.web.transform;

import com.ralrerix.utils.ClassFinder;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * The <code>StyleCatalogFactory</code> is responsible for creating and loading a style catalog file.
 * Call the method <code>getInstance()</code> to get an instance of this class.
 *
 */
public class StyleCatalogFactory
{
    /**
     * The internal class name for logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.transform.StyleCatalogFactory";

    /**
     * The list of <code>StyleCatalog</code> objects assigned to this object.
     */
    private HashList styleCatalogList;

    /**
     * The singleton variable.
     */
    private static StyleCatalogFactory instance = new StyleCatalogFactory();

    /**
     * Constructor is protected.
     */
    protected StyleCatalogFactory()
    {
        // Initialize the list.
        styleCatalogList = new HashList();
    }

    /**
     * Creates a new empty <code>StyleCatalog</code>
     *
     * @param filename
     * @param overwrite
     * @return The <code>StyleCatalog</code> object when successful.
     * @throws com.ralrerix.web.transform.WebTransformException
     */
    public synchronized StyleCatalog newCatalog(String filename, boolean overwrite) throws IllegalArgumentException, WebTransformException
    {
    	// Entry and return logging run only at FINE, so building the argument array costs nothing
    	// otherwise.
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "newCatalog", "ENTRY", new String[]{filename, String.valueOf(overwrite)});
    	}
    	
    	try {
	        // If the filename is blank then simply throw an exception.
	        if (filename == null || filename.length() == 0) {
	            IllegalArgumentException e = new IllegalArgumentException("The filename cannot be empty.");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "newCatalog", "EXCEPTION", e);
	            throw e;
	        }
	
	        StyleCatalogImpl newStyleCatalog = null;
	        // If the style catalog file exist then we return an exception only if overwrite is not allowed.
	        if (styleCatalogList.containsKey(filename))
	        {
	            if (!overwrite) {
	            	IllegalArgumentException e = new IllegalArgumentException("The style catalog in the file '" + filename + "' already exists.");
	            	Log.logger.logp(Level.SEVERE, CLASSNAME, "newCatalog", "EXCEPTION", e);
	            	throw e;
	            }
	            newStyleCatalog = new StyleCatalogImpl(filename);
	            // Replace keeps the same key, so later loadCatalog calls for this name return the
	            // new catalog.
	            styleCatalogList.replace(filename, newStyleCatalog);
	        }
	        else {
	            File file = new File(filename);
	
	            // Check if the filename exists and if we allow overwrite to be performed.
	            if (file.exists() && (!overwrite)) {
	                IllegalArgumentException e  = new IllegalArgumentException("The file '"+filename+"'already exists.");
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "newCatalog", "EXCEPTION", e);
	                throw e;
	            }
	
	            // Create and delete an empty file to verify that the path can be written.
	            if (!file.exists()) {
	                PrintWriter out = null;
	                try {
	                    out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	                    out.close();
	                    if(!file.delete()){
	                    	Log.logger.log(Level.INFO,"Delete File " +file.getName() +" Failed");
	                    }
	                    
	                }
	                catch (IOException e) {
	                    // Any IOException from the probe is reported as a missing path.
	                    WebTransformException e2 = new WebTransformException("The system cannot find the path specified.", e);
	                    Log.logger.logp(Level.SEVERE, CLASSNAME, "newCatalog", "EXCEPTION", e2);
	                    throw e2;
	                }
	            }
	
	            // Now we have to create the new style catalog and add it to the list.
	            newStyleCatalog = new StyleCatalogImpl(filename);
	            // The new catalog is kept under its filename, so later loadCatalog calls reuse it.
	            styleCatalogList.add(filename, newStyleCatalog);
	        }
	        return newStyleCatalog;
	    } finally {
	    	if(Log.logger.isLoggable(Level.FINE)) {
	    		Log.logger.logp(Level.FINE, CLASSNAME, "newCatalog", "RETURN");
	    	}
	    }
    }

    /**
     * Loads a Styles Catalog from an external file. A catalog already loaded
     * from the same file is reloaded and returned.
     *
     * @param filename The name of the file to be loaded.
     * @return The <code>StyleCatalog</code> that references the file
     * @throws WebTransformException if the catalog cannot be loaded
     */
    public synchronized StyleCatalog loadCatalog(String filename) throws WebTransformException
    {
        StyleCatalogImpl styleCatalogImpl = null;

        // See if we already opened that file.
        try
        {
            // A catalog cached by filename is reloaded in place, so every holder of that object
            // sees the new content.
            if (styleCatalogList.containsKey(filename))
            {
                // Use the cached StyleCatalog.
                styleCatalogImpl = (StyleCatalogImpl) styleCatalogList.get(filename);
                // Reload the Styles Catalog.
                styleCatalogImpl.reload();
            }
            else
            {
                // Create a new StyleCatalog for the file.
                styleCatalogImpl = new StyleCatalogImpl(filename);
                // Add that new Style Catalog in the list.
                styleCatalogList.add(filename, styleCatalogImpl);
            }
        }
        catch (ConfigException e)
        {
            // Configuration errors on construct or reload are wrapped; the cache is unchanged if
            // construction fails.
            throw new WebTransformException(e);
        }

        return styleCatalogImpl;
    }

    /**
     * Load the StyleCatalog from the provided Document.  This Document is not cached, meaning this StyleCatalog
     * will not really be a Singleton within the accessible code.
     *
     * @param xmlDoc The Document containing the StyleCatalog XML.
     * @return the StyleCatalog that is generated by the Document.
     * @throws WebTransformException if the catalog cannot be loaded.
     */
    public synchronized StyleCatalog loadCatalog(Document xmlDoc) throws WebTransformException
    {
        // Catalogs built from a Document or string are never added to the cache.
        StyleCatalogImpl catalog = new StyleCatalogImpl();

        catalog.loadFromDocument(xmlDoc);

        return catalog;
    }

    /**
     * Load the StyleCatalog from the provided String.  The string must be an XML.
     * The resulting catalog is not cached.
     *
     * @param xmlStr A string containing the XML for the StyleCatalog
     * @return the StyleCatalog generated from the string.
     * @throws WebTransformException if the catalog cannot be loaded.
     */
    public StyleCatalog loadCatalogFromXML(String xmlStr) throws WebTransformException {
        // Not synchronized, unlike the other loaders; it touches no shared state.
        StyleCatalogImpl catalog = new StyleCatalogImpl();
        catalog.loadFromString(xmlStr);
        return catalog;
    }

    /**
     * Sets the system style catalog using the given <code>StyleCatalog</code>
     * object.
     *
     * @param styleCatalog The system <code>StyleCatalog</code> object to be
     * assigned
     *
     * @throws IllegalArgumentException if the style catalog is null
     */
    public void setSystemCatalog(StyleCatalog styleCatalog) throws IllegalArgumentException
    {
        // Check and see if the style catalog is null.
        if (styleCatalog == null)
        {
            // Only null is checked here; a non-null catalog is accepted without being stored.
            IllegalArgumentException e  = new IllegalArgumentException("The system style catalog cannot be null.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setSystemCatalog", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * Gets a Transform instance based on a fully qualified class name.
     *
     * @param className The fully qualified classname of the transform you want
     * to be instantiated.
     *
     * @return The Transform implementation
     *
     * @throws WebTransformException if the transform class cannot be found.
     */
    public Transform getTransformByClass(String className) throws WebTransformException
    {

        try
        {
            // Create a new instance of the Transform.
            return (Transform) ReflectionHelper.newInstance(className);
        }
        catch (ClassNotFoundException e)
        {
            WebTransformException ex = new WebTransformException("The class name associated with the transform (" + className + ") was not found. " + e.toString(), e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransformByClass", "EXCEPTION", ex);
            throw ex;
        }
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return An instance of <code>StyleCatalogFactory</code>
     *
     */
    public static StyleCatalogFactory getInstance()
    {
        // Eagerly created at class load, so every caller shares one factory and one cache.
        return instance;
    }

    /**
     * Use the current classpath to try and find instances of Transforms.
     *
     * @param basePackage The base package name.
     * @return A Transforms containing instances of all of the found transforms.
     */
    public Transforms findTransforms(String basePackage)
    {
        // Searches the JVM class path when no path is given.
        return findTransforms(basePackage, System.getProperty("java.class.path"));
    }

    /**
     *
     * @param basePackage The base package name.
     * @param packageClassPath Where should it start looking for .class files
     *
     * @return A Transforms containing instances of all of the found transforms.
     */
    public Transforms findTransforms(String basePackage, String packageClassPath)
    {
        Transforms availableTransforms = new TransformsImpl();

        // Use the ClassFinder to find the classes in a given package.
        Iterator i = ClassFinder.findClasses(packageClassPath, basePackage, Transform.class).iterator();

        // Now iterate, and try to instantiate those classes.
        while (i.hasNext())
        {
            try
            {
                // Classes that cannot be instantiated, such as abstract ones or those without a
                // public no-argument constructor, are skipped after printing the stack trace.
                Transform t = (Transform) ((Class) i.next()).newInstance();
                availableTransforms.addTransform(t);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return availableTransforms;
    }
}
