/*
 * Reads JavaScript bundle definitions from XML and, when run from the command line, writes each
 * bundle's concatenated and optionally minified script file, a descriptor-ID list and a SASS
 * imports file. At web runtime, get() lazily parses the bone and mojo bundle XML files through
 * FileLoader into a name-to-bundle map held by the singleton. At build time, main() parses a
 * single XML file named on the command line, and process() then drives each JavaScriptBundle
 * through generate() and generateSASSImports(). JavaScriptBundlesContentHandler turns SAX events
 * into JavaScriptBundle objects, each holding JavaScriptFile entries either in declaration order
 * or, when depSort is set, in the order a dependency analyzer returns. The static isBuildTime
 * flag, set by process() before parsing, is shared by the handler and bundle code and decides how
 * path prefixes are joined. After all bundles are written, the mojo source tree is scanned to
 * report .js files that appear in no bundle.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DefaultContentHandler;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.utils.xml.MessageRouter;
import com.ralrerix.utils.xml.SAXHelper;
import com.ralrerix.utils.xml.SAXParsingException;
import com.ralrerix.web.app.utils.cache.Resource;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.yahoo.platform.yui.compressor.YUICompressor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The constructor is protected, so code outside the package that is not a subclass reaches the
 * shared instance through getInstance(), while main() builds its own instance for a build run.
 */
public class JavaScriptBundles
{
    /**
     * Directory, resolved through FileLoader, that holds the bone and mojo bundle XML files read
     * at runtime.
     */
    private static final String JS_BUNDLES_DIR_PATH = "/WEB-INF/xml";
    /**
     * Holds one descriptor text file per bundle, named after the bundle with a .txt extension;
     * getDescriptors() reads it through the resource cache, and process() writes it one level
     * above the application root.
     */
    private static final String JS_DESCRIPTORS_DIR_PATH = "/WEB-INF/jsBundleDescs/";
    /**
     * Base name of the ResourceBundle that feeds the dependency analyzer whenever a bundle sets
     * depSort.
     */
    private static final String JS_FILEDEPS_PROPERTY_NAME = "jsfiledeps";
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.JavaScriptBundles";

    /**
     * Shared runtime instance; its bundle map stays null until the first get() call parses the
     * XML.
     */
    private static final JavaScriptBundles singleton = new JavaScriptBundles();
    
    /**
     * Joined to JS_BUNDLES_DIR_PATH by the no-argument initializeBundles(); protected, so a
     * subclass can point at other file names.
     */
    protected String boneBundlesFileName = "boneBundles.xml";
    protected String mojoBundlesFileName = "mojoBundles.xml";
    protected String jsBundlesFileName = "jsBundles.xml";
    /**
     * Stays null until a parse succeeds; it is the handler's TreeMap keyed by bundle name, so
     * process() visits bundles alphabetically.
     */
    private Map<String, JavaScriptBundle> bundles;
    
    protected File xmlFile;
    private File appRootDir;
    /**
     * Taken from the handler's bundle directory, which is the prefix plus the dir attribute of the
     * jsBundles element.
     */
    private String bundlesPath;
    private String sassRootPath;
    /**
     * Relative to the application root; used both to strip source paths for SASS imports and as
     * the root of the unused-file scan.
     */
    private static final String mojoSourcePath = "mojo/js/source";
    protected PrintWriter logPW;
    protected File logFile;
    private File descFile;
    private Properties descProperties;
    /**
     * An empty value means process() generates every bundle; otherwise only the bundle with this
     * exact name is generated.
     */
    private String bundleName = "";
    /**
     * Static, so it is shared with the singleton and with every handler and bundle; once process()
     * sets it, it stays true for the rest of the JVM's life.
     */
    private static boolean isBuildTime = false;

    protected JavaScriptBundles() {}
    
    /**
     * Retrieves the Bundle object with the specified Bundle Name.
     * 
     * @param bundleName
     *            The name of the bundle to return.
     * 
     * @return The JavaScriptBundle object that matches the given name.
     */
    public JavaScriptBundle get(String bundleName)
    {
        return get(bundleName, null);
    }

    /**
     * Retrieves the Bundle object with the specified Bundle Name.
     * 
     * @param bundleName
     *            The name of the bundle to return.
     * 
     * @param xmlFile
     *            The file to load if the bundles have not been loaded
     * 
     * @return The JavaScriptBundle object that matches the given name.
     */
    public JavaScriptBundle get(String bundleName, File xmlFile)
    {
        // Parsing happens only on the first call that finds no map; after that, a non-null xmlFile
        // argument is ignored.
        if (bundles == null)
        {
            if(xmlFile == null)
            {
                initializeBundles();
            }
            else
            {
                initializeBundles(xmlFile);
            }
        }
        
        // Reached when initialization returned false, or when the XML declared no jsBundle element
        // (the handler's map is then null); the next call tries again.
        if (bundles == null)
        {
            throw new IllegalStateException("Unable to initialize the JavaScript Bundles!");
        }
        
        // Returns null for an unknown name; getBundlePath() turns that into an exception.
        return bundles.get(bundleName);
    }

    /**
     * Retrieves the list of descriptors for a bundle
     * 
     * @param bundleName
     *            The name of the bundle whose descriptors are to be returned.
     * 
     * @return The descriptor list of the bundle, or null if it is not available.
     */
    public String getDescriptors(String bundleName)
    {
        // For bundle "core" this builds "/WEB-INF/jsBundleDescs/core.txt".
        String resourcePath = JS_DESCRIPTORS_DIR_PATH + bundleName + ".txt";

        // The text comes from the resource cache, not from the file system directly; a null
        // resource yields a null result.
        Resource resourceObject = ResourceCacheManager.getInstance().getResourceObject(resourcePath);

        String str = null;
        if (resourceObject != null)
        {
            str = resourceObject.getString();
        }

        return str;
    }
    
    /**
     * Retrieves the path to the specified bundle.
     * 
     * @param bundleName
     *            The name of the bundle whose path is to be returned.
     * 
     * @return The path to the specified bundle.
     * 
     * @throws IllegalArgumentException
     *            If the specified bundle does not exist.
     */
    public String getBundlePath(String bundleName)
    {
        JavaScriptBundle bundle = get(bundleName);
        if (bundle == null)
        {
            throw new IllegalArgumentException("Unknown Bundle: " + bundleName);
        }
        
        // At runtime, with the jsBundles dir attribute "bundles" and bundle "core", this gives
        // "../javascript/bundles" + "/" + "core.js" = "../javascript/bundles/core.js".
        return bundlesPath + "/" + bundle.getFileName();
    }

    /**
     * Returns the single instance of this class.
     * 
     * @return The singleton object.
     */
    public static JavaScriptBundles getInstance()
    {
        return singleton;
    }
    
    /**
     * This main method can be used to process the jsBundles.xml file.
     * It will generate the JavaScript bundle files and descriptor files based on those definitions.
     *
     * Usage: java com.ralrerix.web.app.utils.JavaScriptBundles
     *  [jsBundles_Path] [jsDescs_Path] [application_Root] [sass_Root] [log_file] [bundle_name]
     *
     * @param args - the arguments that {@link #parseCommandLine(String[])} checks.
     */
    public static void main(String[] args) throws IOException
    {
        // A fresh instance keeps build-time state (xmlFile, log writer, paths) off the runtime
        // singleton.
        JavaScriptBundles jsb = new JavaScriptBundles();

        // Bad arguments end the process with exit code 1 before anything is parsed.
        if (!jsb.parseCommandLine(args))
        {
            System.exit(1);
        }

        boolean success = jsb.process();

        // The log is closed before the failure exit so that everything written so far reaches the
        // file.
        jsb.closeLogFile();

        if (!success)
        {
            System.exit(1);
        }

        System.out.println("\nSuccessfully processed file: " + jsb.xmlFile);
        // logPW stays non-null after closeLogFile(), which is how this check knows a log was
        // written.
        if (jsb.logPW != null)
        {
            System.out.println("Diagnostics written to file: " + jsb.logFile.getCanonicalPath());
        }
    }
    
    /**
     * Closes the log file, if one is open.
     */
    protected void closeLogFile()
    {
        if (logPW == null)
        {
            return;
        }
        
        // The field is not cleared, so callers can still test logPW afterwards to learn whether a
        // log file was opened.
        logPW.close();
    }
    
    /**
     * Checks the command-line arguments of a build operation.
     * 
     * @param args - the command-line arguments.
     * 
     * @param args[0] - Javascript bundle xml file
     * 
     * @param args[1] - Javascript descriptors file
     * 
     * @param args[2] - The path to the application's root directory.
     * 
     * @param args[3] - The path to the application's sass root directory.
     * 
     * @param args[4] - [OPTIONAL] The path to a file which will be used to output
     *                      a detailed log from this operation.
     * 
     * @param args[5] - [OPTIONAL] Used to specifiy a bundle to process
     *                      
     * @return true if the command line arguments were acceptable; false if any
     *              of them were not.
     */
    protected boolean parseCommandLine(String[] args) throws java.io.IOException
    {
        // At least four arguments are needed; the log file and the bundle name are read only when
        // the fifth and sixth are present.
        if (args.length < 4)
        {
            System.err.println("Invalid arguments: [jsBundles_Path] [jsDescs_Path] [application_Root] [log_file]");
            return false;
        }
        
        // verify the bundles xml file
        xmlFile = new java.io.File(args[0]);
        if (!xmlFile.exists())
        {
            System.err.println("The JavaScript Bundles file does not exist: " + xmlFile.toString());
            return false;
        }
        if (!xmlFile.isFile())
        {
            System.err.println("The JavaScript Bundles argument is not a file: " + xmlFile.toString());
            return false;
        }
        
        // verify the descriptor properties file
        descFile = new File(args[1]);
        if (!descFile.exists())
        {
            System.err.println("The JavaScript Descriptors file does not exist: " + descFile.toString());
            return false;
        }
        if (!descFile.isFile())
        {
            System.err.println("The JavaScript Descriptors argument is not a file: " + descFile.toString());
            return false;
        }
        
        // verify the application root
        appRootDir = new java.io.File(args[2]);
        if (!appRootDir.exists())
        {
            System.err.println("The Application Root directory does not exist: " + appRootDir.toString());
            return false;
        }
        if (!appRootDir.isDirectory())
        {
            System.err.println("The Application Root argument is not a directory: " + appRootDir.toString());
            return false;
        }
        
        // verify the sass root
        sassRootPath = args[3];
        // Only emptiness is checked; the value is later glued to the application root as a plain
        // string, so it is expected to begin with a separator.
        if (sassRootPath.isEmpty())
        {
            System.err.println("The SASS Root directory was not provided: " + sassRootPath);
            return false;
        }
        
        // Log file is optional
        if (args.length >= 5)
        {
            logFile = new File(args[4]);
            try
            {
                logPW = new java.io.PrintWriter(logFile);
            }
            catch (java.io.FileNotFoundException e)
            {
                System.err.println("Unable to write to the specified log file: " + logFile.getCanonicalPath() + ": " + e.getMessage());
            }
        }
        
        //Optional bundle to process
        if (args.length >= 6)
        {
            // All bundles are still parsed, because inheritance and exclusions need them, but
            // process() then generates only this one.
            bundleName = args[5];
        }

        return true;
    }
    
    /**
     * Processes the bundles file, minifying the JavaScript files within the
     * application root directory.
     * 
     * @return A value indicating whether the operation completed successfully.
     */
    protected boolean process()
    {
        // This must happen before initializeBundles() so the handler joins the empty prefix
        // without a "/"; for example, dir "bundles" becomes "bundles" rather than "/bundles".
        isBuildTime = true;
        if (logPW != null)
        {
            logPW.println("# The JavaScript Bundles Processor was run on " + 
                    (new java.util.Date(System.currentTimeMillis())));
            logPW.println("#");
        }
        
        // Parses the command-line XML with an empty prefix, so bundle and jsDir paths stay
        // relative to the application root.
        if (!initializeBundles(xmlFile))
        {
            return false;
        }
        
        // Fills descProperties, the map from "path/file.js" to space-separated descriptor numbers
        // that generate() consults.
        loadDescriptorInfo();
        File bundlesDir = new File(appRootDir, bundlesPath);
        // The "../" steps up from the application root, so descriptor files land in a
        // WEB-INF/jsBundleDescs directory beside it.
        File descDir = new File(appRootDir, "../" + JS_DESCRIPTORS_DIR_PATH);
        
        // mkdirs() also creates missing parents; failing to create either directory stops the run
        // before any bundle is written.
        if (!bundlesDir.exists() && !bundlesDir.mkdirs())
        {
            System.err.println("Unable to create the bundles directory: " + bundlesDir.toString());
            return false;
        }
        if (!descDir.exists() && !descDir.mkdirs())
        {
            System.err.println("Unable to create the bundle descriptors directory: " + descDir.toString());
            return false;
        }
        
        // get English messages from Bone
        Messages messages = MessagesManager.getInstance().getMessages(Locale.ENGLISH);
        
        // process each bundle
        Set<String> includedFiles = new java.util.HashSet<String>();
        for (JavaScriptBundle bundle : bundles.values())
        {
            String bundleName = bundle.getBundleName();
            
            // The loop variable shadows the field, hence this.bundleName for the requested bundle.
            if(StringUtils.isNotEmpty(this.bundleName) && !bundleName.equals(this.bundleName))
            {
                continue;
            }
            
            // The first bundle that fails to generate stops the whole run, so bundles later in
            // alphabetical order are not written.
            if (!bundle.generate(bundlesDir, appRootDir, descProperties, descDir, messages))
            {
                return false;
            }
            
            // Keep track of all JavaScript files included in each bundle so that
            // we can post-analyze the mojo 'source' directory for unused files.
            List<JavaScriptFile> bundleFiles = bundle.getFiles();
            
            //Generate the SASS imports for this bundle
            bundle.generateSASSImports(appRootDir, sassRootPath, mojoSourcePath);
            
            int fileCount = bundleFiles.size();
            
            // Print concise status information to the console's standard output
            System.out.format("\nProcessed bundle '%s':\n", bundleName);
            System.out.format("  + source size: %,8d bytes\n", bundle.getInitialSize());
            System.out.format("  + final size:  %,8d bytes\n", bundle.getFinalSize());
            System.out.format("  + %d file(s)\n", fileCount);
            // unresolvedDescriptors is filled by generateDescFile() during generate() above.
            System.out.format("  + %d descriptor(s) with %d unresolved.\n", bundle.descriptors.size(), bundle.unresolvedDescriptors);
            
            // Write detailed status information to the log file if specified
            if (logPW != null)
            {
                logPW.println("");
                logPW.println("#############################################################################");
                logPW.println("# Bundle Details: " + bundleName);
                logPW.println("#############################################################################");
                logPW.println("");
                logPW.println("Files Included: " + fileCount);
                for (JavaScriptFile file : bundleFiles)
                {
                    includedFiles.add(file.toString());
                    logPW.format("  o %s\n", file);
                }
                // rootFileList exists only for depSort bundles, built in allFilesAdded() during
                // parsing.
                if (bundle.isDepSort())
                {
                    logPW.println("");
                    logPW.format("The minimum set of files needed to include all dependencies is %d:\n", bundle.getRootFileList().size());
                    for (String file : bundle.getRootFileList())
                    {
                        logPW.format("  o %s\n", file);
                    }
                }
            }
        }
        
        // search the entire mojo source directory to find all files that are not
        // included in any bundle.
        List<String> allS = getAllJavaScriptSourceFiles(mojoSourcePath);

        // Note: can't use removeAll() on lists because it will remove ALL matches,
        //       so if someone puts in the same file into multiple bundles, it'll
        //       only catch it in one of them. Therefore, we apply our own removeAll
        //       to prevent that.
        for (String file : includedFiles)
        {
            allS.remove(file);
        }
        
        // Only a count goes to the console; the list itself appears in the log when one is open.
        if (!allS.isEmpty())
        {
            System.out.format("Found %d files that are not in any bundle.\n", allS.size());
            if (logPW != null)
            {
                logPW.println("");
                logPW.println("#############################################################################");
                logPW.println("# Unused File Analysis");
                logPW.println("#############################################################################");
                logPW.println("");
                logPW.println("The following files do not appear in any bundle:");
                for (String entry : allS)
                {
                    logPW.println("  o " + entry);
                }
            }
        }
        
        return true;
    }
    
    /*
     * Searches the specified mojo path for all JavaScript files and returns them in a list.
     */
    private List<String> getAllJavaScriptSourceFiles(String path)
    {
        List<String> allFiles = new ArrayList<String>();
        File rootDir = new File(appRootDir, path);
        // A missing source directory yields an empty list, so no unused files are reported.
        if (!rootDir.isDirectory())
        {
            System.out.println("! Unable to resolve root directory: " + rootDir.toString());
            return allFiles;
        }
        
        // search for all files in all sub-directories
        collectJavaScriptFiles(rootDir, path, allFiles);
        
        return allFiles;
    }
    
    /*
     * Searches the specified directory for all JavaScript files recursively and
     * collects them in the specified list. The file names in the list will be
     * prefixed with the specified path.
     */
    private void collectJavaScriptFiles(File dir, final String dirPrefix, final List<String> allFiles)
    {
        // inner helper class to implement the file name item-wise filterer
        class AllFilesFilter implements FilenameFilter
        {
            /**
             * Subdirectories are recursed into from inside the filter, so their files enter
             * allFiles before this directory's own files are appended below.
             */
            public boolean accept(File dir, String name)
            {
                File file = new File(dir, name);
                if (file.isDirectory())
                {
                    // recursively scan the sub-directory
                    collectJavaScriptFiles(file, dirPrefix + "/" + name, allFiles);
                }
                else if (!file.isFile())
                {
                    return false;
                }

                // check for JavaScript file extension
                return (name.endsWith(".js"));
            }
        }
        
        // filter the directory contents to construct the prefixed file names
        String[] files = dir.list(new AllFilesFilter());
        int fileCount = files.length;
        for (int i = 0; i < fileCount; ++i)
        {
            // For dirPrefix "mojo/js/source/ui" and file "Box.js" this adds
            // "mojo/js/source/ui/Box.js".
            allFiles.add(dirPrefix + "/" + files[i]);
        }
    }
    
    /**
     * Loads descFile as Properties; if the file cannot be opened, descProperties is left
     * unassigned, and a read error mid-load leaves whatever entries were loaded so far.
     */
    private void loadDescriptorInfo()
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream(descFile);
            descProperties = new Properties();
            descProperties.load(is);
        }
        catch (FileNotFoundException e)
        {
            System.err.println("EXCEPTION in JavaScriptBundles.loadDescriptorInfo():" + e.getMessage());
        }
        catch (IOException e)
        {
            System.err.println("EXCEPTION in JavaScriptBundles.loadDescriptorInfo():" + e.getMessage());
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException ex)
                {
                    
                }
            }
        }
    }

    /* 
     * Reads and parses the bone and mojo bundles files.
     */
    private boolean initializeBundles()
    {
        // Name passed to the logger so warnings from this parse carry the method name.
        final String method = "initializeBundles";
        
        InputStream fis = null;
        InputStream fineu = null;

        // For example "/WEB-INF/xml/boneBundles.xml"; both paths go to FileLoader for streams and
        // real paths.
        String boneBundleFilePath = JS_BUNDLES_DIR_PATH + "/" + boneBundlesFileName;
        String mojoBundleFilePath = JS_BUNDLES_DIR_PATH + "/" + mojoBundlesFileName;
        try
        {
            FileLoader classLoader = FileLoader.getInstance();
            fis = classLoader.getFileInputStream(boneBundleFilePath);
            fineu = classLoader.getFileInputStream(mojoBundleFilePath);
            // System IDs are file URLs built from the real paths, which gives the parser a base
            // location for each document.
            String systemId1 = FileUtil.newFile(classLoader.getRealPath(boneBundleFilePath)).toURI().toURL().toString();
            String systemId2 = FileUtil.newFile(classLoader.getRealPath(mojoBundleFilePath)).toURI().toURL().toString();
            // At runtime, errors go to standard error and warnings go to the application logger,
            // unlike the build-time router that writes warnings to the log file.
            MessageRouter msgRouter = new DefaultMessageRouter()
            {
                @Override
                public void error(String msg)
                {
                    System.err.println("Error: " + msg);
                }
                
                @Override
                public void warning(String msg)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, method, "Warning: " + msg);
                }
            };
            // The prefix "../javascript" makes jsDir and bundle directory paths relative to the
            // web resources; both streams share one handler, so mojo bundles may inherit bone
            // bundles.
            return initializeBundles(fis, fineu, systemId1, systemId2, msgRouter, "../javascript");
        }
        catch (MSTRAccessDeniedException e)
        {
            // The checked access-denied exception is rethrown unchecked, so get() callers see it
            // as a runtime exception.
            throw new MSTRUncheckedException(e);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalStateException("Unable to construct URL from JavaScript Bundles XML: " + boneBundleFilePath + " and/or " + mojoBundleFilePath);
        }
        finally
        {
            if (fis != null)
            {
                // Both streams are closed after parsing, whether it succeeded or not.
                try { fis.close(); } catch(IOException e) {}
            }
            if (fineu != null)
            {
                try { fineu.close(); } catch (IOException e){}
            }
        }
    }   
    
    /* 
     * Reads and parses the specified bundles file and builds lists of JavaScript
     * files for each bundle.
     */
    private boolean initializeBundles(File xmlFile)
    {
        InputStream fis = null;
        try
        {
            MessageRouter msgRouter = new DefaultMessageRouter()
            {
                @Override
                public void error(String msg)
                {
                    System.err.println("Error: " + msg);
                }
                
                @Override
                public void warning(String msg)
                {
                    // Warnings are kept only when a build log is open; otherwise they are dropped.
                    if (logPW != null)
                    {
                        logPW.println("Warning: " + msg);
                    }
                }
            };
            fis = new java.io.BufferedInputStream(new java.io.FileInputStream(xmlFile));
            // An empty prefix keeps every path relative to the application root given on the
            // command line.
            return initializeBundles(fis, xmlFile.toURI().toURL().toString(), msgRouter, "");
        }
        catch (MalformedURLException e)
        {
            System.err.println("EXCEPTION in JavaScriptBundles.initializeBundles():" + e.getMessage());            
            return false;
        }
        catch (FileNotFoundException e)
        {
            System.err.println("EXCEPTION in JavaScriptBundles.initializeBundles():" + e.getMessage());
            return false;
        }
        finally
        {
            if (fis != null)
            {
                try { fis.close(); } catch(IOException e) {}
            }
        }
    }
    
    /* 
     * Reads and parses the specified bundles input stream and builds lists of JavaScript
     * files for each bundle.
     */
    private boolean initializeBundles(InputStream is, String systemId, MessageRouter msgRouter, String initialPath)
    {
        try
        {
            // A new handler for each parse means no bundle state carries over from an earlier
            // parse.
            JavaScriptBundlesContentHandler handler = new JavaScriptBundlesContentHandler(systemId, msgRouter);
            handler.setRelativePathPrefix(initialPath);
            SAXHelper.parseXmlStream(is, systemId, handler, true, msgRouter);
            // The map is replaced as a whole; it is null when the document declares no jsBundle
            // element.
            bundles = handler.getBundles();
            bundlesPath = handler.getBundleDirectory();
            return true;
        }
        catch (SAXParsingException e)
        {
            System.err.println("Error during JavaScript Bundle initialization: " + e.getMessage());
        }
        catch (Exception e)
        {
            System.err.println("Error during JavaScript Bundle initialization: " + e.getMessage());
        }
        // On any parse failure the fields keep their earlier values and false is returned.
        return false;
    }
    
    /* 
     * Reads and parses the specified bundles input streams and builds lists of JavaScript
     * files for each bundle.
     */
    private boolean initializeBundles(InputStream bone, InputStream fineu, String boneSystemId, String mojoSystemId, MessageRouter msgRouter, String initialPath)
    {
        try
        {
            // One handler receives both documents in order, bone first, so the second file can
            // inherit from bundles of the first and duplicate names across files are detected in
            // the shared map.
            JavaScriptBundlesContentHandler handler = new JavaScriptBundlesContentHandler(boneSystemId, msgRouter);
            handler.setRelativePathPrefix(initialPath);
            SAXHelper.parseXmlStream(bone, boneSystemId, handler, true, msgRouter);
            SAXHelper.parseXmlStream(fineu, mojoSystemId, handler, true, msgRouter);
            bundles = handler.getBundles();
            bundlesPath = handler.getBundleDirectory();
            return true;
        }
        catch (SAXParsingException e)
        {
            System.err.println("Error during JavaScript Bundle initialization: " + e.getMessage());
        }
        catch (Exception e)
        {
            System.err.println("Error during JavaScript Bundle initialization: " + e.getMessage());
        }
        return false;
    }

    /**
     * This is the content handler for the JavaScript bundles XML file.
     */
    public static class JavaScriptBundlesContentHandler extends DefaultContentHandler
    {
        private static final String ELEM_JSBUNDLES = "jsBundles";
        private static final String ATTR_JSBUNDLES_DIR = "dir";
        private static final String ELEM_JSBUNDLE = "jsBundle";
        private static final String ATTR_JSBUNDLE_NAME = "name";
        private static final String ATTR_JSBUNDLE_MINIFY = "minify";
        private static final String ATTR_JSBUNDLE_DEPENDENCYSORT = "depSort";
        private static final String ATTR_JSBUNDLE_INHERITS = "inherits";
        private static final String ATTR_JSBUNDLE_EXCLUDES = "excludes";
        private static final String ATTR_JSBUNDLE_MINIFYFLAGS = "minifyflags";
        private static final String ATTR_JSBUNDLE_TYPE = "type";
        private static final String ATTR_JSBUNDLE_SUFFIX = "sassSuffix";
        private static final String ELEM_JSDIR = "jsDir";
        private static final String ATTR_JSDIR_PATH = "path";
        private static final String ELEM_JSFILE = "jsFile";
        private static final String ATTR_JSFILE_NAME = "name";
        
        /**
         * Bundle output directory from the jsBundles element; if two documents are parsed, the
         * last one's value wins.
         */
        private String bundleDir;
        /**
         * The bundle that later jsDir and jsFile elements attach to; it stays set after its
         * jsBundle element ends.
         */
        private JavaScriptBundle currentBundle;
        private Map<String, JavaScriptBundle> bundles;
        /**
         * Set by the most recent jsDir element and reused by every following jsFile, even across
         * bundle boundaries, until the next jsDir.
         */
        private String currentPath;
        /**
         * Must be set before parsing, because every directory path the handler builds starts with
         * it.
         */
        private String relPathPrefix;

        public JavaScriptBundlesContentHandler(String systemId, MessageRouter msgRouter)
        {
            super(systemId, msgRouter);
        }
        
        /**
         * To be set before processing the XML stream.
         * @param relPathPrefix
         */
        public void setRelativePathPrefix(String relPathPrefix)
        {
            this.relPathPrefix = relPathPrefix;
        }

        public Map<String, JavaScriptBundle> getBundles()
        {
            return bundles;
        }
        
        public String getBundleDirectory()
        {
            return bundleDir;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
        {
            super.startElement(namespaceURI, localName, qName, attrs);
            
            if (localName.equals(ELEM_JSBUNDLES))
            {
                // Runtime: "../javascript" + "/" + "bundles"; build time: "" + "" + "bundles".
                bundleDir = relPathPrefix + (isBuildTime ? "" : "/") + attrs.getValue(ATTR_JSBUNDLES_DIR);
            }
            else if (localName.equals(ELEM_JSBUNDLE))
            {
                String bundleName = attrs.getValue(ATTR_JSBUNDLE_NAME);
                // Boolean.valueOf treats a missing attribute as false and only "true", in any
                // letter case, as true; the same holds for depSort.
                boolean minify = Boolean.valueOf(attrs.getValue(ATTR_JSBUNDLE_MINIFY));
                boolean depSort = Boolean.valueOf(attrs.getValue(ATTR_JSBUNDLE_DEPENDENCYSORT));
                String parentBundleName = attrs.getValue(ATTR_JSBUNDLE_INHERITS);
                String excludedBundleNames = attrs.getValue(ATTR_JSBUNDLE_EXCLUDES);
                String minifyFlags = attrs.getValue(ATTR_JSBUNDLE_MINIFYFLAGS);
                String minifyType = attrs.getValue(ATTR_JSBUNDLE_TYPE);
                String sassSuffix = attrs.getValue(ATTR_JSBUNDLE_SUFFIX);
                
                // An empty suffix makes SASS lookups use the plain file name only.
                if(sassSuffix == null)
                {
                    sassSuffix = "";
                }
                
                // check to make sure bundle name hasn't already been defined
                // (can occur when bundle definitions are defined in more than
                // one file).
                if (bundles != null && bundles.containsKey(bundleName))
                {
                    // Only reported; the new definition below still replaces the earlier one in
                    // the map.
                    messageRouter.error("Bundle '" + bundleName + "' is " +
                                        "defined more than once in the same file!");
                }
                
                currentBundle = new JavaScriptBundle(bundleName, minify, depSort, messageRouter, 
                                                     (excludedBundleNames != null ? excludedBundleNames.intern() : null), 
                                                     (minifyFlags != null ? minifyFlags.intern() : null), 
                                                     (minifyType != null ? minifyType.intern() : null),
                                                     sassSuffix.intern());
                if (bundles == null)
                {
                    // TreeMap keeps bundles sorted by name for every later iteration.
                    bundles = new TreeMap<>();
                }
                bundles.put(bundleName, currentBundle);
                
                // Inheritance copies the parent's file list as it is now; the parent's end tag has
                // already run, so a depSort parent's list is already sorted.
                if (parentBundleName != null)
                {
                    if (bundles.containsKey(parentBundleName))
                    {
                        JavaScriptBundle parentBundle = bundles.get(parentBundleName);
                        for (JavaScriptFile file : parentBundle.getFiles())
                        {
                            // Inherited files go through the normal add path, so they are checked
                            // for duplicates or fed to the dependency analyzer like declared
                            // files.
                            currentBundle.addInheritedFile(file);
                        }
                    }
                    else
                    {
                        messageRouter.error("Bundle '" + parentBundleName + "' must be defined before it can be inherited into bundle '" + bundleName + "'.");
                    }
                }
            }
            else if (localName.equals(ELEM_JSDIR))
            {
                String path = attrs.getValue(ATTR_JSDIR_PATH);
                if(path.isEmpty())
                {
                	// An empty path puts files directly under the prefix.
                	currentPath = relPathPrefix;
                }
                else
                {
                	// At runtime, path "mojo/js/source" becomes "../javascript/mojo/js/source"; at
                	// build time it stays "mojo/js/source".
                	currentPath = relPathPrefix + (isBuildTime ? "" : "/") + path;
                }
            }
            else if (localName.equals(ELEM_JSFILE))
            {
                String file = attrs.getValue(ATTR_JSFILE_NAME);
                // The optional "core" attribute is false when absent.
                currentBundle.addFile(currentPath, file, Boolean.parseBoolean(attrs.getValue("core")));
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException
        {
            super.endElement(namespaceURI, localName, qName);
                
            if (localName.equals(ELEM_JSBUNDLE))
            {
                // Lets depSort bundles replace their analyzer input with the dependency-sorted
                // file list.
                currentBundle.allFilesAdded();
            }
            else if (localName.equals(ELEM_JSBUNDLES))
            {
                // apply any bundle exclusions
                for (JavaScriptBundle bundle : bundles.values())
                {
                    bundle.processExclusions(bundles);
                }
            }
        }
    }
    
    /**
     * This class represents a JavaScript File in a Bundle.
     */
    public static class JavaScriptFile
    {
        /**
         * Directory part without a trailing slash; may be empty.
         */
        private String path;
        private String filename;
        private boolean core;

        public JavaScriptFile(String path, String filename, boolean core)
        {
            super();
            // Strings are interned, so the many copies of one path share a single instance.
            this.path = path.intern();
            this.filename = filename.intern();
            this.core = core;
        }
               
        public JavaScriptFile(String path, String filename)
        {
            this(path, filename, false);
        }
               
        /**
         * Splits on the last slash: "a/b/c.js" gives path "a/b" and filename "c.js"; with no slash
         * the path is "".
         */
        public JavaScriptFile(String file, boolean core)
        {
            int index = file.lastIndexOf('/');
            if (index >= 0)
            {
                this.path = file.substring(0, index).intern();
                this.filename = file.substring(index+1).intern();
            }
            else
            {
                this.path = "";
                this.filename = file.intern();
            }
            this.core = core;
        }        
               
        public JavaScriptFile(String file)
        {
            this(file, false);
        }
        
        /**
         * Built from filename and path only, matching equals(); the core flag takes no part.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((filename == null) ? 0 : filename.hashCode());
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            JavaScriptFile other = (JavaScriptFile) obj;
            if (filename == null)
            {
                if (other.filename != null)
                {
                    return false;
                }
            }
            else if (!filename.equals(other.filename))
            {
                return false;
            }
            if (path == null)
            {
                if (other.path != null)
                {
                    return false;
                }
            }
            else if (!path.equals(other.path))
            {
                return false;
            }
            return true;
        }

        /**
         * Retrieves the path of this file.
         */
        public String getPath()
        {
            return this.path;
        }
        
        /**
         * Retrieves the name of this file.
         */
        public String getFilename()
        {
            return this.filename;
        }
        
        /**
         * Retrieves the contents of this file.
         * 
         * @param contextPath
         *            The root path of the application in which the path of this
         *            file can be resolved.
         * 
         * @return The contents of the specified JavaScript file.
         * 
         * @throws Exception
         *             If any error occurs in resolving or reading the contents
         *             of the file.
         */
        public String getFileContents(File contextPath) throws Exception
        {
            StringBuilder contents = new StringBuilder();
            File root = new File(contextPath, path);
            // The directory is checked first, so a wrong jsDir path is reported separately from a
            // missing file.
            if (!root.exists())
            {
                throw new Exception("The JavaScript directory '" + root.toString() + "' does not exist!");
            }
            File file = new File(root, filename);
            BufferedReader reader = null;
            try
            {
                // FileReader uses the platform default character set.
                reader = new BufferedReader(new FileReader(file));
                String line;
                while((line = reader.readLine()) != null)
                {
                    contents.append(line);
                    // Lines are rejoined with the platform separator, so the returned length, and
                    // hence sourceBytes, counts that separator once per line, including the last.
                    contents.append(System.getProperty("line.separator"));
                }
            }
            catch (FileNotFoundException e)
            {
                throw new Exception("The JavaScript file '" + file.toString() + "' does not exist!");
            }
            catch (IOException e)
            {
                throw new Exception("The JavaScript file '" + file.toString() + "' could not be read.");
            }
            finally
            {
                if (reader != null)
                {
                    try { reader.close(); } catch(Exception e) {}
                }
            }
            
            return contents.toString();
        }
        
        /**
         * Retrieves a string representing this file.
         */
        @Override
        public String toString()
        {
            // Gives "path/filename", or just the filename when the path is empty; this string is
            // what the dependency analyzer, inheritance tracking and the unused-file scan compare.
            return ((path == null || path.isEmpty()) ? filename : (path + "/" + filename));
        }
        /**
         * Retrieves the core file setting.
         */
        public boolean isCore()
        {
            return core;
        }
        
        public void setCore(boolean core) 
        {
        	  this.core = core;
        }
    }

    /**
     * This class represents a JavaScript Bundle.
     */
    public static class JavaScriptBundle
    {
        private String bundleName;
        private boolean minify;
        private boolean depSort;
        private String minifyFlags;
        private String minifyType;
        private String sassSuffix;
        /**
         * Null until the first file is stored; for depSort bundles it stays null until
         * allFilesAdded().
         */
        private List<JavaScriptFile> files;
        private String fileName;
        /**
         * Exists only from construction until allFilesAdded() has pulled the sorted order out of
         * it.
         */
        private JavaScriptDependencyAnalyzer dependencyAnalyzer;
        private List<String> rootFileList;
        private MessageRouter msgRouter;
        private long finalBytes;
        private long sourceBytes;
        /**
         * Rebuilt on each generate(); as a TreeSet it keeps IDs unique and in ascending order.
         */
        private Set<Integer> descriptors;
        private int unresolvedDescriptors;
        
        private String excludes;
        /**
         * String forms of files taken from a parent bundle, used to keep them out of rootFileList.
         */
        private Set<String> inheritedBundleFiles;
        private static final String ATTR_JSBUNDLE_TYPE_YUI = "yui";
        private static final String ATTR_JSBUNDLE_TYPE_CLOSURE = "closure";
        private static final String ATTR_JSBUNDLE_TYPE_COMMENTS = "comments-only";

        public JavaScriptBundle(String bundleName, boolean minify, boolean depSort, MessageRouter msgRouter,
                                String excludes, String minifyFlags, String minifyType)
        {
            this.bundleName = bundleName;
            this.fileName = constructBundleFileName(bundleName);
            this.minify = minify;
            this.depSort = depSort;
            this.msgRouter = msgRouter;
            this.excludes = excludes;
            this.minifyFlags = minifyFlags;
            this.minifyType = minifyType;
            
            // The analyzer must exist before the handler adds files, because addFile() routes
            // depSort files to it.
            if (depSort)
            { 
                this.initializeJavaScriptDependencyAnalyzer();
            }
        }
        
        public JavaScriptBundle(String bundleName, boolean minify, boolean depSort, MessageRouter msgRouter,
                String excludes, String minifyFlags, String minifyType, String sassSuffix)
        {
            this(bundleName, minify, depSort, msgRouter, excludes, minifyFlags, minifyType);
            // Bundles made with the seven-argument constructor keep a null sassSuffix.
            this.sassSuffix = sassSuffix;
        }
        
        public String getBundleName()
        {
            return bundleName;
        }
        
        public String getSassSuffix()
        {
            return sassSuffix;
        }

        public boolean isMinify()
        {
            return minify;
        }
        
        public boolean isDepSort()
        {
            return depSort;
        }
        
        public String getMinifyFlags()
        {
            return minifyFlags;
        }

        public String getMinifyType() {
            return minifyType;
        }

        public String getFileName()
        {
            return fileName;
        }
        
        public List<JavaScriptFile> getFiles()
        {
            return files;
        }
        
        public List<String> getRootFileList()
        {
            return rootFileList;
        }
        
        public long getInitialSize()
        {
            return sourceBytes;
        }
        
        public long getFinalSize()
        {
            return finalBytes;
        }

        /*
         * Generates a bundle based on the current settings.
         * 
         * @return a boolean value indicating if the file generation was a success of failure. True = Success, False = Failure
         */
        public boolean generate(File bundlesDir, File appRoot, Properties descProps, File descDir, Messages messages)
        {
            Writer bundleWriter = null;
            File bundleFile = new File(bundlesDir, fileName);
            
            try
            {
                // create the bundle file for writing
                bundleWriter = new BufferedWriter(new FileWriter(bundleFile));
                String fileContent = null;
                sourceBytes = 0;
                descriptors = new TreeSet<Integer>();
                
                for (JavaScriptFile file : files)
                {
                    // read the JavaScript file contents and write to the bundle
                    sourceBytes += (fileContent = file.getFileContents(appRoot)).length();
                    bundleWriter.write(fileContent);
                    
                    // check the descriptors properties file for descriptors values
                    String fileDescriptors = (String)descProps.get(file.getPath() + "/" + file.getFilename());
                    if (fileDescriptors != null)
                    {
                        // convert each descriptor to an integer and add to list
                        StringTokenizer st = new StringTokenizer(fileDescriptors, " ");
                        while (st.hasMoreTokens())
                        {
                            try
                            {
                                Integer descriptor = Integer.valueOf(st.nextToken());
                                descriptors.add(descriptor);
                            }
                            catch (NumberFormatException e)
                            {
                                // A token that is not an integer is reported and skipped; the
                                // remaining tokens still count.
                                System.err.println("EXCEPTION in JavaScriptBundles.generate():" + e.getMessage());
                            }
                        }
                    }
                }
                
                // close the bundle file so it can be read and minified if enabled
                bundleWriter.close();
                bundleWriter = null;
                
                if (minify)
                {
                    // minify() rewrites the bundle file in place, so its length on disk becomes
                    // the final size in bytes.
                    minify(bundleFile);
                    finalBytes = bundleFile.length();
                }
                else
                {
                    finalBytes = sourceBytes;
                }

                // generate the descriptor ID list
                generateDescFile(descDir, messages);
            }
            catch (java.io.FileNotFoundException e)
            {
                msgRouter.error("Unable to generate bundle file '" + bundleFile.getPath() + "': " + e.getMessage());
                return false;
            }
            catch (java.io.IOException e) 
            {
                msgRouter.error("Unable to generate bundle file '" + bundleFile.getPath() + "': " + e.getMessage());
                return false;
            }
            catch (Exception e)
            {
                // Any failure, including an unknown minify type or a missing source file, is
                // routed as an error and turns into a false result.
                msgRouter.error("Unable to generate bundle file '" + bundleFile.getPath() + "': " + e.getMessage());
                return false;
            }
            finally
            {
                if (bundleWriter != null)
                {
                    try { bundleWriter.close(); } catch (java.io.IOException e) {}
                }
                
                bundleWriter = null;
            }

            return true;
        }

        public void generateSASSImports(File appRoot, String sassRoot, String sourceFolder)
        {
            PrintWriter output = null;
            
            try
            {
                //Resolve the bundle's SASS imports file
                String sassFile = appRoot + sassRoot + "/bundles/" + "_" + this.getBundleName() + ".scss";
                String overrideFile = "";
                String overridePath = "";
                
                //Collect the import statements
                StringBuilder jsonOut = new StringBuilder();
                
                String sassSuffix = this.getSassSuffix();
                
                for(JavaScriptFile file : this.files)
                {
                    //Decode the file name
                    String baseFile = file.getFilename().replace(".js", "").replace("_", "");
                    // Strips the source folder from the path and adds a slash: "mojo/js/source/ui"
                    // becomes "/ui/"; a path without that folder is kept as it is.
                    String filePath = file.getPath().replace(sourceFolder, "") + "/";
                    
                    //Build the SCSS file path with the sass suffix
                    overrideFile = baseFile + sassSuffix;
                    overridePath = appRoot + sassRoot + filePath + "_" + overrideFile + ".scss";
                    
                    File obj = new File(overridePath);
                    
                    if(!obj.exists())
                    {
                        //Didn't exist, try it without the suffix
                        overrideFile = baseFile;
                        overridePath = appRoot + sassRoot + filePath + "_" + overrideFile + ".scss";
                        
                        obj = new File(overridePath);
                    }
                    
                    //Does the sass file exist?
                    if(obj.exists())
                    {
                        // Paths start with ".." because the imports file sits in the bundles
                        // folder under the sass root, for example "@import '../ui/Box';".
                        jsonOut.append("@import '.." + filePath + overrideFile + "';" + System.getProperty("line.separator"));
                    }
                }
                
                // No file is written when no partial was found, so an older imports file for this
                // bundle is left in place.
                if(!jsonOut.toString().isEmpty())
                {
                   //Write the imports file
                    output = new PrintWriter(sassFile);
                    output.println(jsonOut.toString());
                    output.close();
                    output = null;
                }
             
            }
            catch(FileNotFoundException e)
            {
                // Only failure to create the imports file is caught here.
                msgRouter.error("Unable to generate SASS imports: " + e.getMessage());  
            }
            finally
            {
                //Do we need to release resources
                if(output != null)
                {
                    output.close();
                    output = null;
                }
            }
        }
        
        private void generateDescFile(File descDir, Messages messages)
        {
            Writer descWriter = null;
            File descFile = new File(descDir, bundleName + ".txt");
            try
            {
                // Produces a comma-separated list with no trailing comma, each ID carrying a fixed
                // prefix.
                boolean first = true;
                descWriter = new BufferedWriter(new FileWriter(descFile));
                
                for (Integer descriptor : descriptors)
                {
                    if (first == true)
                    {
                        first = false;
                    }
                    else
                    {
                        descWriter.append(",");
                    }
                    
                    String fullDescriptor = "mstrWeb." + descriptor.toString();
                    descWriter.append(fullDescriptor);
                    
                    // A descriptor whose prefixed key has no English message is counted as
                    // unresolved and still written.
                    if (!messages.hasString(fullDescriptor)) 
                    {
                        unresolvedDescriptors++;
                    }

                }
                               
                descWriter.close();
                descWriter = null;

            }
            catch(IOException e)
            {
                // Write errors are only printed, so generate() still reports success.
                System.err.println("EXCEPTION in JavaScriptBundles.generateDescFile():" + e.getMessage());    
            }
            finally
            {
                if (descWriter != null)
                {
                    try { descWriter.close(); } catch (java.io.IOException e) {}
                }
                
                descWriter = null;
            }
        }
        
        /**
         * Package-private entry the content handler uses for jsFile elements.
         */
        void addFile(String path, String filename, boolean core)
        {
            addFile(new JavaScriptFile(path, filename, core));
        }
        
        private void initializeJavaScriptDependencyAnalyzer()
        {
            // A missing properties bundle makes getBundle throw MissingResourceException, which
            // propagates out of the constructor and the SAX handler.
            ResourceBundle rb = ResourceBundle.getBundle(JS_FILEDEPS_PROPERTY_NAME);
            
            if (rb == null)
            {
                msgRouter.error("Unable to find the resource bundle: " + JS_FILEDEPS_PROPERTY_NAME);
            }
            else
            {
                // The prefix matches the one used for jsDir paths, "" at build time and
                // "../javascript/" at runtime, so the analyzer's names line up with
                // JavaScriptFile.toString().
                JavaScriptDependencyAnalyzer.loadFileDependenciesBundle(rb, isBuildTime ? "" : "../javascript/");
            }
            this.dependencyAnalyzer = new JavaScriptDependencyAnalyzer();
        }
        
        private void ensureList()
        {
            if (this.files == null)
            {
                this.files = new ArrayList<JavaScriptFile>();
            }
        }
        
        private void addInheritedFile(JavaScriptFile file)
        {
        	// The string form is recorded below even when addFile() rejects the file as a
        	// duplicate.
        	addFile(file);
            if (inheritedBundleFiles == null)
            {
                inheritedBundleFiles = new java.util.HashSet<String>();
            }
            inheritedBundleFiles.add(file.toString());
        }
        
        private void addFile(JavaScriptFile file)
        {
            // check if file is in the current list
            if (files != null && files.contains(file))
            {
                // Only files already in the list are detected; a duplicate is warned about and not
                // added again.
                msgRouter.warning("File '" + file.getFilename() + "' is already part of the '" + bundleName + "' bundle. It is being added multiple times!");
            }
            else if (depSort)
            {
                // In depSort mode only the string form goes to the analyzer; files is filled later
                // by allFilesAdded().
                this.dependencyAnalyzer.add(file.toString());
            }
            else
            {
                ensureList();
                files.add(file);
            }
        }
        
        /**
         * Read the contents of a file using fast buffered streams.
         * 
         * @param filePath - The canonical path to the file on disk.
         * @return The contents of the file.
         * 
         * @throws FileNotFoundException
         * @throws IOException
         */
        private String readFileContentsFast(String filePath) throws FileNotFoundException, IOException
        {
            // Reads in 8 KB chunks; each byte becomes one char, so the result's length equals the
            // file size in bytes.
            byte[] byteArr = new byte[8192];
            ByteBuffer buffer = ByteBuffer.wrap(byteArr);
            StringBuilder out = new StringBuilder();
            int length;
            
            try (FileInputStream input = new FileInputStream(filePath))
            {
                FileChannel channel = input.getChannel();               
                
                while ((length = channel.read(buffer)) != -1)
                {
                    for (int i = 0; i < length; i++)
                    {
                        out.append((char)byteArr[i]);
                    }
                    // clear() resets the buffer position so the next read fills the array from
                    // index 0 again.
                    buffer.clear();
                }
            }
            
            return out.toString();
        }
        
        /**
         * Writes the contents to the specified file path. If the file does not
         * exist one will be created.
         * 
         * @param filePath - The path to the file to write.
         * @param contents - The string contents to write to the file.
         */
        private void writeFileContents(String filePath, String contents)
        {            
            Writer writer = null;
            File file = new File(filePath);
            
            try
            {
                // FileWriter truncates the file before the new contents are written.
                writer = new BufferedWriter(new FileWriter(file));
               
                writer.append(contents);
                
                writer.close();
                writer = null;

            }
            catch(IOException e)
            {
            }
            finally
            {
                if (writer != null)
                {
                    try { writer.close(); } catch (java.io.IOException e) {}
                }
                
                writer = null;
            }
        }
        
        /**
         * Strip C99/C++ and C89 comments from a file. 
         * 
         * @param path
         *            The path to the file to strip comments from
         * @return true always.
         */
        private boolean stripComments(String path)
        {
            try
            {
                String fileContents = readFileContentsFast(path);            
                // Receives the file with block comments removed, then is reused for the second
                // pass.
                StringBuffer code = new StringBuffer();

                // quantifiers (?:...)*+ are atomic group with posessive match to reduce excessive backtracking.
                                   
                Pattern p = Pattern.compile(
                        "/\\*(?:(?!\\*/|/\\*).)*+(?:/\\*(?:(?!\\*/|/\\*).)*+\\*/(?:(?!\\*/|/\\*).)*+)*+.*?\\*/", // regex comment matcher 
                        Pattern.DOTALL |  // makes . match newline. 
                        Pattern.CASE_INSENSITIVE);
                
                Matcher m = p.matcher(fileContents);
                
                if (m.find())
                {
                    do
                    {
                        //AppendReplacement with "" removes comments.
                        m.appendReplacement(code,"");
                    }
                    while (m.find());
                }
                // Copies the text after the last removed comment.
                m.appendTail(code);
                
                // strip everything from // to the end of the line
                Pattern p2 = Pattern.compile(
                        "(?<=[^:\\x5C])" +   // look behind: // must not be immediately preceded by ':' or '\'
                        "(//)" +             // // assign group 1
                        ".*"                 // everything after //
                        , Pattern.CASE_INSENSITIVE);

                m = p2.matcher(code.toString());

                // The first pass result was copied out by toString() above, so the buffer can be
                // emptied and reused.
                code.setLength(0);
                
                while(m.find())
                {
                    m.appendReplacement(code, "");
                }
                    
                m.appendTail(code);
                
                // The stripped text overwrites the bundle file in place.
                writeFileContents(path, code.toString());      
            }
            catch (Exception e)
            {
                // do nothing, we'll just keep the original file.
            }
            return true;
        }
        

        /*
         * Minifies the bundle file according to the bundle's minify type.
         */
        private boolean minify(File bundleFile) throws IOException
        {
            boolean bCompresssionSuccessful = false;
 
            ArrayList<String> arguments = new ArrayList<String>();
            
            // Type names are compared exactly, with letter case; a null type is not handled on
            // this path.
            if (getMinifyType().contentEquals(JavaScriptBundle.ATTR_JSBUNDLE_TYPE_YUI))
            {
                //Using Yahoo standards
                arguments.add("--preserve-semi");
                arguments.add("-o");
                arguments.add(bundleFile.toString());
                
                if (minifyFlags != null)
                {
                    // Flags are split on single spaces: "--nomunge --line-break 500" adds three
                    // arguments before the input file.
                    String[] additionalArguments = minifyFlags.split(" ");
                    
                    for (int i = 0; i < additionalArguments.length; ++i)
                    {
                        arguments.add(additionalArguments[i]);
                    }
                }
                
                arguments.add(bundleFile.toString());

                String[] argumentArray = arguments.toArray(new String[arguments.size()]);
                
                YUICompressor.main(argumentArray);
                bCompresssionSuccessful = true;
            }
            else if (getMinifyType().contentEquals(JavaScriptBundle.ATTR_JSBUNDLE_TYPE_CLOSURE))
            {
                //Using Google closure compiler standards.
                
                //Rename the file so it can be used as the compiler input
                String tempFilePath = bundleFile.toString() + ".in";
                File rawFile = new File(bundleFile.toString());
                File toMinify = new File(tempFilePath);
                
                if(!rawFile.renameTo(toMinify))  
                {
                    System.out.println("WARNING: failed to rename file " + rawFile.toString() + " to " + toMinify.toString());
                    // If the rename fails, nothing is compiled and the bundle file keeps its
                    // unminified content.
                    return false;
                }
                
                arguments.add("--js");
                arguments.add(tempFilePath);
                arguments.add("--js_output_file");
                arguments.add(bundleFile.toString());
                
                if (minifyFlags != null)
                {
                    String[] additionalArguments = minifyFlags.split(" ");
                    
                    for (int i = 0; i < additionalArguments.length; ++i)
                    {
                        arguments.add(additionalArguments[i]);
                    }
                }

                String[] argumentArray = arguments.toArray(new String[arguments.size()]);
                int closureReturn = 0;

                try
                {
                    // A nonzero return from the runner counts as failure.
                    closureReturn = ClosureCompilerRunner.runClosureCompiler(argumentArray);
                    bCompresssionSuccessful = (closureReturn == 0);
                }
                catch (Exception e)
                {
                    msgRouter.error("Error compressing bundle file '" + bundleFile.getPath() + "': " + e.getMessage());
                }
                finally
                {
                    //remove the temp file
                    File delFile = new File(tempFilePath);
                    // The temporary input is deleted whether or not compilation succeeded.
                    if(!delFile.delete())
                    {
                        System.out.println("WARNING: failed to delete file " + delFile.toString());
                    }
                }
            }
            else if(getMinifyType().contentEquals(JavaScriptBundle.ATTR_JSBUNDLE_TYPE_COMMENTS))
            {
                bCompresssionSuccessful = stripComments(bundleFile.toString());
            }
            else
            {
                // generate() catches this and fails the bundle.
                throw new IOException("Unknown minify type: " + getMinifyType());
            }
            
            return bCompresssionSuccessful;
        } 

        private static String constructBundleFileName(String bundleName)
        {
            // Bundle "core" gets the file name "core.js".
            StringBuilder fileName = new StringBuilder(bundleName);
            fileName.append(".js");
            return fileName.toString();
        }

        private void allFilesAdded()
        {
            if (depSort)
            { 
                rootFileList = new java.util.ArrayList<String>();
                // The sorted iterator supplies the final file order; the root iterator supplies
                // the smallest set of files that pulls in all others.
                Iterator<String> iter = dependencyAnalyzer.getSortedList();
                Iterator<String> rootIter = dependencyAnalyzer.getRootFiles();

                // remove root files included in inherited bundles
                while (rootIter != null && rootIter.hasNext())
                {
                    String rootFile = rootIter.next();
                    // Root files that came from a parent bundle are left out, so the log lists
                    // only this bundle's own roots.
                    if (inheritedBundleFiles == null || !inheritedBundleFiles.contains(rootFile))
                    { 
                        rootFileList.add(rootFile);
                    }
                }
                
                // sort root files in alphabetical order
                ensureList();
                java.util.Collections.sort(rootFileList);
                
                // add dependency-sorted files into the file list
                while (iter.hasNext())
                {
                    String file = iter.next();
                    // Names are split on the last slash to rebuild path and filename; files
                    // inherited from a parent appear here too, since they went through the
                    // analyzer.
                    files.add(new JavaScriptFile(file));
                }
                
                // The analyzer is dropped once the order is fixed.
                dependencyAnalyzer = null;
            }
        }
        
        /*
         * Processes the excludes list, if any, and removes the files of all
         * bundles contained in the list from this bundle.
         */
        private void processExclusions(Map<String, JavaScriptBundle> allBundles)
        {
            if (this.excludes != null)
            {
                // Comma-separated names are trimmed, so "core, ui" excludes "core" and "ui".
                StringTokenizer toker = new StringTokenizer(excludes, ",");
                while (toker.hasMoreTokens())
                {
                    String bundle = toker.nextToken().trim();
                    if (allBundles.containsKey(bundle))
                    {
                        // remove all files of the specified bundle
                        JavaScriptBundle bundleToExclude = allBundles.get(bundle);
                        for (JavaScriptFile file : bundleToExclude.getFiles())
                        {
                            if (files.contains(file))
                            {
                                // remove() drops the first equal entry; since addFile() rejects
                                // duplicates, that is normally the only one.
                                files.remove(file);
                            }
                        }
                        bundleToExclude = null;
                    }
                    else
                    {
                        // An unknown excluded name is only warned about; the bundle keeps all its
                        // files.
                        msgRouter.warning("Unable to resolve excluded item " +
                                          "in bundle '" + bundleName + "': " +
                                          bundle + ": It does not refer to " +
                                          "a defined bundle. Ignored.");
                    }
                }
            }
        }
    }
    
}
