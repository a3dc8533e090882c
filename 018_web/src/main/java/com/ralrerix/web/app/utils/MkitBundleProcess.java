package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.BuildTimeStampLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This is the base class for the bundle processes. It can be extended by other bundle processes.
 * 
 *
 */
public abstract class MkitBundleProcess
{
    private final static String $_PREFIX = "$." + "fn"; //$NON-NLS-1$
    private final static String[] DIRS_IGNORE = new String[] { "ui" }; //$NON-NLS-1$
    
    public final static String STARTING_GROUP_NAME = "startingPoints"; //$NON-NLS-1$
    public final static String JS_GROUP_NAME = "addJS"; //$NON-NLS-1$
    public final static String CSS_GROUP_NAME = "addCSS"; //$NON-NLS-1$
    public final static String MKIT_BUNDLE_DEPEND_NAME = "bundle-depends"; //$NON-NLS-1$
    
    //member variables
    protected String suffix = ""; //$NON-NLS-1$
    protected String functionName = ""; //$NON-NLS-1$
    protected String bundleXml;
    protected String webBase;
    protected File bundleOutputFolder;
    protected File webBaseFolder;
    protected Properties namespacesMap;
    protected String buildTimeStamp = ""; //$NON-NLS-1$

    /**
     * This utility method is to convert the resource or code reference name to internal key name, it will follow the below rules
     * <br>1) eliminate the suffix if it exists: ui/common/lib/org/json2.js -> ui/common/lib/org/json2
     * <br>2) eliminate the directories which in DIRS_IGNORE, ui/common/lib/org/json2 -> common/lib/org/json2
     * <br>3) convert the directory name according to the conversion table: common/lib/org/json2 -> common.lib.org.json2
     * <br>4) place a double-quotes at the two ends of the name: common.lib.org.json2 -> "common.lib.org.json2"
     * 
     * @param name - name to be covert
     * 
     * @return - the internal key name
     */
    protected String getKeyName(String name)
    {
        // With an empty suffix every name ends with it, so nothing is stripped.
        name = name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
        
        String[] values = name.split("/"); //$NON-NLS-1$
        String key = ""; //$NON-NLS-1$
        
        for (int i = 0; i < values.length; i++)
        {
            boolean exists = false;
            
            for (int j = 0; j < DIRS_IGNORE.length; j++)
                exists = exists || DIRS_IGNORE[j].equals(values[i]);
            
            if (!exists)
            {
                // A dot is added only between parts, never before the first one. Ignored
                // directories such as "ui" add no dot.
                key += "".equals(key) ? "" : "."; //$NON-NLS-1$ //$NON-NLS-2$
                key += convertDirectoryName(values[i]);
            }
        }
        
        return "\"" + key + "\"";   //$NON-NLS-1$ //$NON-NLS-2$

    }
    
    /**
     * This utility method is to convert the internal key name to resource or code reference name, it will follow the below rules
     * <br>1) replace the prefix "$.fn" with "ui/jquery-plugins": $.fn.mstrSubmissionPrompt -> ui/jquery-plugins.mstrSubmissionPrompt
     * <br>2) convert each dot separated part to a directory name: ui/jquery-plugins.mstrSubmissionPrompt -> ui/jquery-plugins/mstrSubmissionPrompt
     * <br>3) append the suffix: ui/jquery-plugins/mstrSubmissionPrompt -> ui/jquery-plugins/mstrSubmissionPrompt.js
     * 
     * @param name - name to be covert

     * @return the resource name
     */
    protected String getPathName(String name)
    {
        // predefined name will be directly returned
        if (name.endsWith(suffix))
            return name;

        name = name.startsWith($_PREFIX) ? "ui/jquery-plugins" + name.substring($_PREFIX.length()) : name; //$NON-NLS-1$ 
        
        // Splitting on a regex means a literal dot must be escaped.
        String[] values = name.split("\\."); //$NON-NLS-1$
        String result = ""; //$NON-NLS-1$
        
        for (int i = 0; i < values.length; i++)
        {
            result += "".equals(result) ? "" : "/"; //$NON-NLS-1$ //$NON-NLS-2$
            result += convertDirectoryName(values[i]);
        }       

        return result + suffix;
    }
    
    /**
     * This utility method is to covert the directory name according to the namespaces map which read from the mapping file
     * 
     * @param name - name to be covert
     * 
     * @return converted name
     */
    private String convertDirectoryName(String name)
    {
        // Names with no entry in the mapping file pass through unchanged. This throws if
        // generateNamespacesMap has not loaded a map.
        return namespacesMap.getProperty(name, name);
    }
    
    /**
     * This utility method is to read the mapping file
     * 
     * @param namespaceFilePath - the path of the namespace mapping file
     * 
     * @return true - if no error occur during reading the mapping file, false - otherwise
     */
    protected boolean generateNamespacesMap(String namespaceFilePath)
    {
        File namespaceFile = new File(namespaceFilePath);

        if (!namespaceFile.exists())
        {
            System.err.println("ERROR: the namespace mapping file should exist: " + namespaceFile.getAbsolutePath()); //$NON-NLS-1$
            return false;
        }
        
        // On any read failure the method returns false and namespacesMap may be left unset.
        try
        { 
            try(FileInputStream input = new FileInputStream(namespaceFile))
            {
                namespacesMap = new Properties();
                namespacesMap.load(input);          
            }
        }
        catch (FileNotFoundException e)
        {
            System.err.println("ERROR: the namespace mapping file could not be loaded or is configured improperly: " + namespaceFile.getAbsolutePath()); //$NON-NLS-1$
            return false;
        }
        catch (IOException e)
        {
            System.err.println("ERROR: the namespace mapping file could not be loaded or is configured improperly: " + namespaceFile.getAbsolutePath()); //$NON-NLS-1$
            return false;
        }
        
        return true;
    }
    
    public String getBundleXml()
    {
        return bundleXml;
    }

    public void setBundleXml(String bundleXml)
    {
        this.bundleXml = bundleXml;
    }

    public String getWebBase()
    {
        return webBase;
    }

    public void setWebBase(String webBase)
    {
        this.webBase = webBase;
    }
    
    /**
     * Needs at least three arguments: bundle XML, web base, and namespace map file. An optional
     * fourth argument is the build timestamp source. The result of loading the namespace map is
     * ignored, so true is returned even if that load fails.
     */
    protected boolean parseCommandLine(String[] args)
    {
        if (args == null)
        {
            return false;
        }

        if (args.length < 3)
        {
            System.err.println("ERROR: Wrong input argument format!"); //$NON-NLS-1$
            return false;
        }
        
        bundleXml = args[0];
        webBase = args[1];
        generateNamespacesMap(args[2]);

        if (args.length >= 4)
        {
            buildTimeStamp = BuildTimeStampLoader.getBuildTimeStamp(args[3]);
        }

        return true;
    }
    
    /**
     * This is the abstract method whis is implemented by the sub-class.
     * 
     * @return true for succeed, false for failed
     */
    abstract boolean process();
}
