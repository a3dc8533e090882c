/*
 * Migrates separate ESRI and Google map customization plugins into a single plugin folder whose
 * mapConfig.xml merges both old config files. migrateMapPlugins finds the plugins by which config
 * file each customizes, zips them as a backup, then deletes or renames their folders. It rewrites
 * plugin names inside the ESRI configs through updateMSTRGeoShapeConfigXML, updateESRIConfigXML
 * and getUpdatedProxyURL. Parsing goes through startEditXML and writing through endEditXML, while
 * mergeConfigXMLFiles wraps the old root elements under one new root. A flag file in the plugins
 * folder is written before any change and deleted only at the end, so finding it on a later call
 * marks an interrupted run.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ZipUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.TransformerParameters;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.platform.ContainerServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * This is a utility helper which is used for migrating customers' maps from old plugins to new one.
 */
public class MapMigrationHelper
{
    /**
     * Passed as the source class to every logp call in this helper.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.MapMigrationHelper"; //$NON-NLS-1$

    /**
     * Name of the flag file, placed directly under the plugins folder, whose presence means the
     * last migration did not finish.
     */
    public static final String MAP_MIGRATING_ERROR = "mapMigratingError.txt"; //$NON-NLS-1$

    /**
     * Synchronized on the class, so two callers cannot move the same plugin folders at once.
     * Nothing is changed unless an ESRI or Google plugin is found, and each failure inside the
     * migration is logged rather than thrown to the caller.
     */
    public static synchronized void migrateMapPlugins(ContainerServices containerServices)
    {
        String methodName = "migrateMapPlugins"; //$NON-NLS-1$

        CustomizationInfo[] customizations = Customizations.getInstance().getCustomizations();
        CustomizationInfo esriPlugin = null;
        CustomizationInfo googlePlugin = null;
        CustomizationInfo connectorForMapPlugin = null; 
        
        // Every plugin path below is built from this real path, so without it the migration stops
        // before touching any file.
        String contextPath = containerServices.getRealPath(""); //$NON-NLS-1$
        if(contextPath == null)
        {
            Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Map migration is termanited because real path cannot be retrieved."); //$NON-NLS-1$
            return;
        }
        // Ensures the "plugins" segment is appended as a child folder rather than glued onto the
        // last folder name.
        if(!contextPath.endsWith(File.separator))
            contextPath += File.separator;

        // The plugins location
        String pluginsLocation = contextPath
        			+ "plugins" //$NON-NLS-1$
                    + File.separator;
        
        String newPluginName = "ConnectorForMap"; //$NON-NLS-1$
        String esriFilePath = "/WEB-INF/xml/config/esriConfig.xml"; //$NON-NLS-1$
        String googleFilePath = "/WEB-INF/xml/config/google/googleConfig.xml"; //$NON-NLS-1$
        String newPluginFilePath = "/WEB-INF/xml/config/mapConfig.xml"; //$NON-NLS-1$
        // Lives in the plugins folder, not in a plugin, so it survives the deletes and renames of
        // plugin folders.
        String migratingErrorFlagFilePath = pluginsLocation + MAP_MIGRATING_ERROR;
        
        // A plugin is recognised by which config file it customizes, and the first customization
        // that customizes each file wins. Any later match for the same file is ignored.
        for(CustomizationInfo customInfo : customizations)
        {
            if (esriPlugin == null && customInfo.isFileCustomized(esriFilePath))
                esriPlugin = customInfo;

            if (googlePlugin == null && customInfo.isFileCustomized(googleFilePath))
                googlePlugin = customInfo;
            
            if(connectorForMapPlugin == null && customInfo.isFileCustomized(newPluginFilePath))
                connectorForMapPlugin= customInfo;

            // Stops scanning once all three roles are filled, since later customizations could not
            // replace the first matches.
            if(esriPlugin != null && googlePlugin != null && connectorForMapPlugin != null)
                break;
        }
        
        // A leftover flag blocks a retry only when no connector plugin exists yet. With a
        // connector plugin present, the migration runs again if old plugins are still found.
        if(FileUtil.fileExists(migratingErrorFlagFilePath) && connectorForMapPlugin == null)  // there is an error last time
        {
            Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Map migration is termanited because a previous failure is found."); //$NON-NLS-1$
            return;
        }

        // The connector plugin alone triggers nothing; it only sets the target folder name and is
        // merged with the old plugins.
        if(esriPlugin != null || googlePlugin != null) // old esri/google plugins found
        {
            // connectorForMap already exists. Old plugins will be merged into it
            // otherwise, the default one will be created
            String folderNameForConnectorPlugin = connectorForMapPlugin == null ? newPluginName
                    : connectorForMapPlugin.getName();          
            // The flag is written first, so a crash anywhere below leaves it in place for the
            // check above.
            try
            {      
                // create a error flag file before migration. If the file exits, it means migration fails from the last time.
                FileUtils.setTextFileContents(migratingErrorFlagFilePath, getFileContentForMapMigratingError(), true, false);                   
            
                // The existing connector plugin is included so its files reach the backup before
                // its folder is deleted further down.
                List<String> oldPluginsLocation = new ArrayList<String>();
                if(esriPlugin != null)
                    oldPluginsLocation.add(esriPlugin.getPath());
                if(googlePlugin != null)
                    oldPluginsLocation.add(googlePlugin.getPath());
                if(connectorForMapPlugin != null)
                    oldPluginsLocation.add(connectorForMapPlugin.getPath());
                
                // backup old esri/google plugins and default plugin
                // there might be backup plugins already, like BackupForOldPlugin1.zip.
                int i = 0;
                // Picks the first unused backup name. If BackupForOldPlugin.zip and
                // BackupForOldPlugin1.zip exist, i goes 0 to 1 to 2 and the zip becomes
                // BackupForOldPlugin2.zip.
                while (FileUtil.fileExists(pluginsLocation + "BackupForOldPlugin" + (i == 0 ? "" : i) + ".zip") && i < Integer.MAX_VALUE) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                {
                    i++;
                }
                // Repeats the name expression from the loop, so both must stay in step or the zip
                // could overwrite an older backup.
                ZipUtils.compressDirectories(oldPluginsLocation.toArray(new String[oldPluginsLocation.size()]),
                            pluginsLocation + "BackupForOldPlugin" + (i == 0 ? "" : i) + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                
                // The logged name is fixed even when a numbered zip was written above.
                Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Old esri/google plugins has been backup as BackupForOldPlugin.zip for migration."); //$NON-NLS-1$
                
                // remove the new plugin
                if(connectorForMapPlugin != null)
                {
                    // Frees the connector folder name so the old plugin folder can be renamed to
                    // it below; its content is kept only in the backup zip.
                    FileUtil.deleteDir(FileUtil.newFile(connectorForMapPlugin.getPath()));
                    Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "new map plugin has been removed in preparation of migrating old plugins."); //$NON-NLS-1$
                }
                
                // docForOld holds the config that will be renamed into the new folder, ESRI when
                // present and Google otherwise; docForGoogle is set only when both plugins exist.
                Document docForGoogle = null;
                Document docForOld = null;
                if(esriPlugin != null)
                {
                    // With both plugins present the ESRI folder becomes the new plugin, so the
                    // Google config is parsed into memory before its files and the whole Google
                    // folder are deleted.
                    if(googlePlugin != null)
                    {
                        // keep Google data in memory, whose information will be merged to esri plugin
                        docForGoogle = startEditXML(googlePlugin.getPath() + googleFilePath);                      
                        if(!FileUtil.newFile(googlePlugin.getPath() + googleFilePath).delete())
                        {
	               			 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "googleConfig.xml cannot be deleted."); //$NON-NLS-1$
	               			 throw new IOException("googleConfig.xml cannot be deleted."); //$NON-NLS-1$
	               		}
                        if(!FileUtil.newFile(googlePlugin.getPath() + "/WEB-INF/xml/config/visualizations.xml").delete())
                        {
	               			 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
		             		 throw new IOException("Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
	               		}
                        // Only the Google config content survives this branch, inside the merged
                        // file; the rest of the Google folder remains only in the backup zip.
                        if(!FileUtil.deleteDir(FileUtil.newFile(googlePlugin.getPath())))
                        {
	               			 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Google plugin folder cannot be deleted."); //$NON-NLS-1$
	               			 throw new IOException("Google plugin folder cannot be deleted."); //$NON-NLS-1$
                        }                          
                        
	               		 Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Google map plugin has been merged to new one and removed."); //$NON-NLS-1$
                    }
                    // prepare document for old configs from ESRI
                    docForOld = startEditXML(esriPlugin.getPath() + esriFilePath);
                    
                    // update plugin name in configs
                    updateMSTRGeoShapeConfigXML(pluginsLocation, esriPlugin, folderNameForConnectorPlugin);
                    // Edits only the in-memory ESRI document, which is written later as part of
                    // mapConfig.xml. The geo shape config above is saved in place before the
                    // rename, so it moves with the folder.
                    updateESRIConfigXML(pluginsLocation, esriPlugin, folderNameForConnectorPlugin, docForOld);
                    
                    // The old config is removed so only the merged mapConfig.xml remains in the
                    // renamed folder.
                    if(!FileUtil.newFile(esriPlugin.getPath() + esriFilePath).delete())
                    {
              			 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "esriConfig.xml cannot be deleted."); //$NON-NLS-1$
              			 throw new IOException("esriConfig.xml cannot be deleted."); //$NON-NLS-1$
              		}
                    // Renaming moves every remaining ESRI file into the target folder name chosen
                    // earlier.
                    if(!FileUtil.newFile(esriPlugin.getPath()).renameTo(FileUtil.newFile(pluginsLocation + folderNameForConnectorPlugin)))
                    {
              			 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "ESRI plugin folder cannot be renamed."); //$NON-NLS-1$
              			 throw new IOException("ESRI plugin folder cannot be renamed."); //$NON-NLS-1$
                    }
                   
                    // convert old configs to one
                    mergeConfigXMLFiles(docForOld, docForGoogle, pluginsLocation + folderNameForConnectorPlugin + newPluginFilePath);
                    Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Esri map plugin has been merged to new one and removed."); //$NON-NLS-1$
                }
                else
                {
                    // only google plugin found
                    docForOld = startEditXML(googlePlugin.getPath() + googleFilePath);                      
                    
                    if(!FileUtil.newFile(googlePlugin.getPath() + googleFilePath).delete())
                    {
                   		 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "googleConfig.xml cannot be deleted."); //$NON-NLS-1$
                   		 throw new IOException("googleConfig.xml cannot be deleted."); //$NON-NLS-1$
                   	}
                    // In the Google-only case the Google folder itself becomes the new plugin, so
                    // only its config-specific files are removed.
                    File googleFolder = FileUtil.newFile(googlePlugin.getPath() + "/WEB-INF/xml/config/google");
                    // The google subfolder is kept when it holds any file; a delete failure throws
                    // only when isEmptyDir reported it empty.
                    if(isEmptyDir(googleFolder) && !googleFolder.delete()) // the folder should be deleted if empty
                    {
                   		 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Google's /WEB-INF/xml/config/google cannot be deleted."); //$NON-NLS-1$
                   		 throw new IOException("Google's /WEB-INF/xml/config/google cannot be deleted."); //$NON-NLS-1$
                   	}
                    if(!FileUtil.newFile(googlePlugin.getPath() + "/WEB-INF/xml/config/visualizations.xml").delete())
                    {
                   		 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
                   		 throw new IOException("Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
                   	}                          
                    // After the rename, the parsed Google config is merged as the second argument,
                    // with no ESRI part.
                    if(!FileUtil.newFile(googlePlugin.getPath()).renameTo(FileUtil.newFile(pluginsLocation + folderNameForConnectorPlugin)))
                    {
                   		 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Google plugin folder cannot be renamed."); //$NON-NLS-1$
                   		 throw new IOException("Google plugin folder cannot be renamed."); //$NON-NLS-1$
                    }                          
                      
                    // convert old configs to one
                    mergeConfigXMLFiles(null, docForOld, pluginsLocation + folderNameForConnectorPlugin + newPluginFilePath);
                    Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Google map plugin has been merged to new one and removed."); //$NON-NLS-1$
                }
                
                // create a readme.txt to list what will be changed automatically
                FileUtils.setTextFileContents(pluginsLocation + "readme.txt", getFileContentForReadMe(), true, false); //$NON-NLS-1$
                
                // everything goes fine. Delete the error flag.
                if(!FileUtil.newFile(migratingErrorFlagFilePath).delete())
                {
          			 Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "mapMigratingError.txt cannot be deleted."); //$NON-NLS-1$
          			 throw new IOException("mapMigratingError.txt cannot be deleted."); //$NON-NLS-1$
          		}
            }
            catch (Exception e) 
            {
                // The flag file stays in place after any failure here, which makes the next call
                // skip the migration unless a connector plugin is found.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "An error has orrurred during map migration.\n" + e.getMessage()); //$NON-NLS-1$
            }
            finally
            {
                //clear the cache for reloading
                FileLoader.getInstance().clearCaches();
                // Runs on success and failure alike, so later lookups see the renamed or deleted
                // plugin folders rather than cached ones.
                Customizations.getInstance().reload();            
            }
            
            Log.logger.logp(Level.INFO, CLASS_NAME, methodName, 
            		"Old esri/google plugins has been migrated to new one: " + folderNameForConnectorPlugin + ". Please find more details in the readme.txt under your customization folder."); //$NON-NLS-1$ //$NON-NLS-2$
        }                
    }
    
    /**
     * Returns true when the tree under dir contains no regular file; nested folders count as empty
     * if they are empty in the same sense. listFiles returns null for a missing path or a
     * non-folder, which counts as empty.
     */
    private static boolean isEmptyDir(File dir) 
    {
        File[] files = dir.listFiles();
        if(files == null)
            return true;
        for(File f : files)
        {
            if(f.isDirectory())
            {
                if(!isEmptyDir(f))
                    return false;
            }
            else
                return false;
        }
        return true;
    }
    
    /**
     * Rewrites plugin names in two places: the proxyURL attribute of each bm element, then the
     * text of each proxyURL element. Only the passed document changes; the caller writes it out.
     */
    private static void updateESRIConfigXML(String pluginsLocation, CustomizationInfo esriPlugin, String newPluginName, Document docForEsri) throws ParserConfigurationException,
    SAXException, IOException, TransformerException, MSTRAccessDeniedException
    {        
        // prepare esri config document
        NodeList bms = docForEsri.getElementsByTagName("bm"); //$NON-NLS-1$
   
        // update the plugin name in <bm proxyURL="agsProxy"/> and <proxyURL>
        for(int i = 0; i < bms.getLength(); i++)
        {
           // bm elements without a proxyURL attribute are left untouched.
           Node node = bms.item(i).getAttributes().getNamedItem("proxyURL"); //$NON-NLS-1$
           if(node != null)
               node.setTextContent(getUpdatedProxyURL(pluginsLocation, node.getTextContent(), esriPlugin, newPluginName));
        }   
        
        NodeList proxyURLs = docForEsri.getElementsByTagName("proxyURL"); //$NON-NLS-1$
        for(int i = 0; i < proxyURLs.getLength(); i++)
        {
           Node node = proxyURLs.item(i);
           node.setTextContent(getUpdatedProxyURL(pluginsLocation, node.getTextContent(), esriPlugin, newPluginName));
        }
    }
    
    /**
     * Rewrites the plugin attribute of each shape element from the old ESRI plugin name to the new
     * folder name and saves the file in place. It must run before the ESRI folder is renamed,
     * since the path is built from the old plugin path.
     */
    private static void updateMSTRGeoShapeConfigXML(String pluginsLocation, CustomizationInfo esriPlugin, String newPluginName) throws ParserConfigurationException,
        SAXException, IOException, TransformerException, MSTRAccessDeniedException
    {
        // prepare mstrGeoShapeConfig xml document.
        String mstrGeoShapeConfigFilePath = esriPlugin.getPath() + "/WEB-INF/xml/config/mstrGeoShapesConfig.xml"; //$NON-NLS-1$
        Document docForMstrGeoShape;
        // A plugin without this config file is skipped with no error.
        if(!FileUtil.newFile(mstrGeoShapeConfigFilePath).exists())
            return;
        docForMstrGeoShape = startEditXML(mstrGeoShapeConfigFilePath);

        NodeList shapes = docForMstrGeoShape.getElementsByTagName("shape"); //$NON-NLS-1$
           
        // update the plugin name
        for(int i = 0; i < shapes.getLength(); i++)
        {
           Node node = shapes.item(i).getAttributes().getNamedItem("plugin"); //$NON-NLS-1$
           // Only exact matches of the old plugin name are replaced; shapes pointing at other
           // plugins keep their value.
           if(StringUtils.isEqual(node.getTextContent(), esriPlugin.getName()))
               node.setTextContent(newPluginName);
        }       
       
        // generate final xml file
        endEditXML(mstrGeoShapeConfigFilePath, docForMstrGeoShape);
    }

    /**
     * Returns true when the first file lies strictly inside the second folder, compared by
     * canonical paths. Both must exist, and an IOException from resolving paths is logged and
     * yields false.
     */
    private static boolean isAncestor(File ancestorFolder, File binCustomFolder)
    {
        boolean is_ancestor = false;
        try 
        {
            if(ancestorFolder.exists() && binCustomFolder.exists()) // one of them doesn't exits. Return false.
            {
                String ancestorFolderPath = binCustomFolder.getCanonicalPath();

                // The trailing separator keeps a sibling such as plugins/MyEsri2 from matching
                // plugins/MyEsri.
                if (!ancestorFolderPath.endsWith(File.separator))
                    ancestorFolderPath += File.separator;

                if (ancestorFolder.getCanonicalPath().startsWith(ancestorFolderPath)) 
                    is_ancestor = true;
            }
        } 
        catch(IOException e) 
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isAncestor", e.getMessage()); //$NON-NLS-1$
        }
        return is_ancestor;
    }
    
    /**
     * Replaces in a proxy URL, taken relative to the plugins folder, the occurrence of the old
     * plugin name that resolves to the plugin folder itself. With name MyEsri, URL
     * MyEsri/jsp/proxy.jsp and new name ConnectorForMap, the first match resolves to
     * plugins/MyEsri and the result is ConnectorForMap/jsp/proxy.jsp.
     */
    private static String getUpdatedProxyURL(String pluginsLocation, String proxyURL, CustomizationInfo esriPlugin, String newPluginName) throws IOException, MSTRAccessDeniedException
    {
        String pluginFolder = pluginsLocation + esriPlugin.getName() + File.separator; 
        String pluginName = esriPlugin.getName();
        String oldProxyURLFullPath = pluginsLocation + proxyURL;
        String currentProxyURL = proxyURL;
        
        File binCustomFolderFile = FileUtil.newFile(pluginFolder);
        // URLs whose target file does not exist or lies outside the old plugin folder are returned
        // unchanged.
        if(!isAncestor(FileUtil.newFile(oldProxyURLFullPath), binCustomFolderFile))
            return currentProxyURL;

        int pluginNameLength = pluginName.length();
        int curIndex = 0;
        String curPath = ""; //$NON-NLS-1$
        String afterSearchPath = currentProxyURL;
        curIndex = afterSearchPath.indexOf(pluginName);

        // curPath grows by each prefix up to the end of the next occurrence, so an occurrence
        // inside some other path segment is skipped and the search moves on.
        while (curIndex >= 0)
        {
           curPath = curPath + afterSearchPath.substring(0, (curIndex + pluginNameLength));
           File tempFile = FileUtil.newFile(pluginsLocation + curPath);
           if (tempFile.exists() && binCustomFolderFile.exists()
                   && StringUtils.isEqual(tempFile.getCanonicalPath(), binCustomFolderFile.getCanonicalPath()))
               return curPath.substring(0, curPath.length() - pluginNameLength) + newPluginName + afterSearchPath.substring(curIndex + pluginNameLength);
           // Continues searching after the current occurrence; if none resolves to the plugin
           // folder, the URL is returned as given.
           afterSearchPath = afterSearchPath.substring((curIndex + pluginNameLength));
           curIndex = afterSearchPath.indexOf(pluginName);
        }
        return currentProxyURL;
    }
	
	/**
	 * Builds a new document with root mc holding deep copies of the ESRI root and then the Google
	 * root, skipping a null one, and writes it to filePath.
	 */
	private static void mergeConfigXMLFiles(Document esriDoc, Document googleDoc, String filePath) 
	        throws ParserConfigurationException, TransformerException, IOException, MSTRAccessDeniedException
	{
        DocumentBuilder docBuilder = XMLUtils.newDocumentBuilderFactory().newDocumentBuilder();
        docBuilder.setEntityResolver(new XMLUtils.DefaultEntityResolver());
        Document newDoc = docBuilder.newDocument();

        // start to merge data
        Element ele = newDoc.createElement("mc"); //$NON-NLS-1$
        // append part for esri data
        if(esriDoc != null)
            ele.appendChild(newDoc.importNode(esriDoc.getDocumentElement(), true));
        // append part for google data
        if(googleDoc != null)
            ele.appendChild(newDoc.importNode(googleDoc.getDocumentElement(), true));
        newDoc.appendChild(ele);
        
        // generate final xml file
        endEditXML(filePath, newDoc);      
	}
    
    /**
     * Parses the whole file into a DOM so it can be edited in memory and written back with
     * endEditXML.
     */
    private static Document startEditXML(String filePath) throws ParserConfigurationException, SAXException, IOException
    {
        return XMLUtils.parseFile(filePath);
    }
    
    /**
     * Serialises the document with an indent of 4 into outputFile. The stream is closed in every
     * case, and a failure to close is logged without being thrown.
     */
    private static void endEditXML(String outputFile, Document doc) throws TransformerException, IOException, MSTRAccessDeniedException
    {
    	String methodName = "endEditXML"; //$NON-NLS-1$

    	FileOutputStream os = FileUtil.newFileOutputStream(outputFile);
    	try {
    		TransformerParameters tp = new TransformerParameters();
    		tp.setIndentAmount(4);
    		XMLUtils.newInstance().transform(doc, new StreamResult(os), tp);
    	} catch (TransformerConfigurationException tce) {
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Transformer factory configuration failed.", tce); //$NON-NLS-1$
    		// Rethrown after logging so the migration's catch block records the failure and leaves
    		// the flag file in place.
    		throw tce;
    	} finally {
    		try {
    			os.close();
    		} catch (IOException ex) {
    			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "OutputStream failed to close.", ex); //$NON-NLS-1$
    		}
    	}
    }
   
    /**
     * Text written into the flag file, addressed to whoever finds it left over after startup.
     */
    private static String getFileContentForMapMigratingError()
    {
        return "This file is created during map migration. " +
        		"If it still exists after web server has fully started, " +
        		"the migrating process probably failed last time. " +
				"Please contact administrator for help.";
    }
    
    /**
     * Builds the readme written to the plugins folder after a successful migration.
     */
    private static String getFileContentForReadMe()
    {
        // Uses the platform line separator so the readme displays correctly in the host system's
        // editors.
        String newline = System.getProperty("line.separator"); //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();

        sb.append("RalreRix(R)").append(newline); //$NON-NLS-1$
        sb.append("================================================================================").append(newline);
        sb.append("Your ESRI/Google map plugins are outdated. Since RalreRix 10.6, only one map plugin is needed for all map configuration. Your old map plugins have been migrated automatically to the new folder <connectorForMap>. All old files are backup up at BackupForOldPlugin.zip.").append(newline); //$NON-NLS-1$
        sb.append("================================================================================").append(newline);
        sb.append("DETAILED CHANGES:").append(newline);
        sb.append("1. <plugin folder for ESRI>/WEB-INF/xml/config/esriConfig.xml and <plugin folder for Google>/WEB-INF/xml/config/google/googleConfig.xml are merged into one file: <connectorForMap>/WEB-INF/xml/config/mapConfig.xml.").append(newline); //$NON-NLS-1$
        sb.append("2. <plugin folder for Google>/WEB-INF/xml/config/visualizations.xml is not needed anymore and is removed.").append(newline); //$NON-NLS-1$
        sb.append("3.Plugin names in <plugin folder for ESRI>/WEB-INF/xml/config/esriConfig.xml and <plugin folder for ESRI>/WEB-INF/xml/config/mstrGeoShapesConfig.xml are replaced with new folder name.").append(newline); //$NON-NLS-1$
        sb.append("4. All other files are copied to the new folder <connectorForMap>").append(newline); //$NON-NLS-1$
        sb.append("================================================================================").append(newline);
        sb.append("If you find any issue related to this migration, you can also merge the map configurations manually based on the new map plugin structure. Please contact your administrator if you need any help.");
                
        return sb.toString();
    }    
}
