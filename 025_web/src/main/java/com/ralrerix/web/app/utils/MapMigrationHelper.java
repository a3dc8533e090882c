/*
 * Migrates up to two older map plugin customizations into a single map plugin folder when the web
 * application starts. migrateMapPlugins finds which customizations own each old config file and
 * the new mapConfig.xml, then drives the rest. It writes a marker file, zips the old folders as a
 * backup and parses the old XML configs into memory. It then rewrites plugin names and proxy URLs,
 * deletes the old files, renames one old folder to the new name and writes the merged
 * mapConfig.xml into it. The private helpers do the XML reading, rewriting, path checks and text
 * generation for that single pass.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ZipUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.ContainerServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MapMigrationHelper {

	/**
	 * Passed as the source class name on every log call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.utils.MapMigrationHelper";
	/**
	 * Marker file written under the plugins folder when migration starts and deleted only when it
	 * finishes without error, so its presence at the next start means the earlier run stopped
	 * partway.
	 */
	public static final String MAP_MIGRATING_ERROR = "mapMigratingError.txt";
	
	/**
	 * Runs the whole migration in one synchronized pass, so two callers cannot migrate the same
	 * folders at once. Every failure inside the try block is caught and logged rather than thrown.
	 * The finally block then always clears file caches and reloads customizations, so later
	 * lookups see the renamed or deleted folders.
	 */
	public synchronized static void migrateMapPlugins(ContainerServices containerServices) {
		String METHOD_NAME = "migrateMapPlugins"; //$NON-NLS-1$
		
		//READ Customization to retrieve Google/ESRI plugin names
		CustomizationInfo[] customInfos = Customizations.getInstance().getCustomizations();
		CustomizationInfo esriCustomInfo = null;
		CustomizationInfo googleCustomInfo = null;
		CustomizationInfo mapCustomInfo = null;
		
		// An empty relative path resolves to the web application root on disk; a null result means
		// there is no file system folder to migrate, so the method stops.
		String webRoot = containerServices.getRealPath(""); //$NON-NLS-1$
		if (webRoot == null) {
			Log.logger.logp(Level.INFO, CLASS_NAME, 
					METHOD_NAME, "Map migration is termanited because real path cannot be retrieved."); //$NON-NLS-1$
			return;
		}
		
		// The trailing separator lets the plugin and file paths below be built by plain string
		// concatenation.
		if (!webRoot.endsWith(File.separator)) {
			webRoot += File.separator;
		}
		
		String pluginRoot = webRoot + "plugins" + File.separator; //$NON-NLS-1$
		
		//File and path info
		String defaultMapFolder = "ConnectorForMap"; //$NON-NLS-1$
		String oldEsriMapConfigXMLPath = "/WEB-INF/xml/config/esriConfig.xml"; //$NON-NLS-1$
		String oldGoogleMapConfigXMLPath = "/WEB-INF/xml/config/google/googleConfig.xml"; //$NON-NLS-1$
		String oldGoogleVisConfigXMLPath = "/WEB-INF/xml/config/visualizations.xml"; //$NON-NLS-1$
		String newMapConfigXMLPath = "/WEB-INF/xml/config/mapConfig.xml"; //$NON-NLS-1$
		String errorFilePath = pluginRoot + MAP_MIGRATING_ERROR; //$NON-NLS-1$
		
		// Keeps the first customization that customizes each of the three config paths and stops
		// scanning once all three are found; any path no customization owns leaves its variable
		// null.
		for (CustomizationInfo info : customInfos) {
			if (esriCustomInfo == null && info.isFileCustomized(oldEsriMapConfigXMLPath)) {
				esriCustomInfo = info;
			}
			
			if (googleCustomInfo == null && info.isFileCustomized(oldGoogleMapConfigXMLPath)) {
				googleCustomInfo = info;
			}
			
			if( mapCustomInfo == null && info.isFileCustomized(newMapConfigXMLPath)) {
				mapCustomInfo = info;
			}
			
			if (esriCustomInfo != null && googleCustomInfo != null && mapCustomInfo != null) {
				break;
			}
		}
		
		//Check if a previous migrating failed
		if (new File(errorFilePath).exists() && mapCustomInfo == null) {
			// Reached when the marker from an unfinished earlier run is still present and no
			// customization owns mapConfig.xml yet; retrying then could act on half-migrated
			// folders, so migration is skipped.
			Log.logger.logp(Level.INFO, CLASS_NAME, 
					METHOD_NAME, "Map migration is termanited because a previous failure is found."); //$NON-NLS-1$
			return;
		}
		
		if (esriCustomInfo != null || googleCustomInfo != null) {
			//Start migrating process
			String newMapPluginFolderName = mapCustomInfo == null ? defaultMapFolder:mapCustomInfo.getName();
			
			// Without an existing new map plugin the target folder is ConnectorForMap; otherwise
			// its name is reused. The marker is written first so that any crash from here on
			// leaves it behind for the next start.
			try {
				//Log down current migrating status
				FileUtils.setTextFileContents(errorFilePath, getFileContentForMapMigratingError(), true, false);
				
				//Backup
				ArrayList<String> backupPath = new ArrayList<String>();
				// Every folder that is deleted or renamed below is listed here so the backup zip
				// holds its state from before migration.
				if (esriCustomInfo != null) {
					backupPath.add(esriCustomInfo.getPath());
				}
				if (googleCustomInfo != null) {
					backupPath.add(googleCustomInfo.getPath());
				}
				if (mapCustomInfo != null) {
					backupPath.add(mapCustomInfo.getPath());
				}
			
				// Picks the first unused backup name. For example, if BackupForOldPlugin.zip and
				// BackupForOldPlugin1.zip both exist, i ends at 2 and BackupForOldPlugin2.zip is
				// written. The cap at Integer.MAX_VALUE ends the loop instead of letting i
				// overflow.
				int i = 0;
				while (new File(pluginRoot + "BackupForOldPlugin" + (i == 0 ? "":i) + ".zip").exists()) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (i == Integer.MAX_VALUE)
						break;
					i++;
				}
				
				ZipUtils.compressDirectories(backupPath.toArray(new String[backupPath.size()]), 
																									pluginRoot + "BackupForOldPlugin" + (i == 0 ? "":i) + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Log.logger.logp(Level.INFO, CLASS_NAME, 
						METHOD_NAME, "Old esri/google plugins has been backup as BackupForOldPlugin.zip for migration."); //$NON-NLS-1$
				
				//Remove possible new folder
				if (mapCustomInfo != null) {
					// The existing new plugin folder is removed so the rename below can take its
					// name; its contents survive only in the backup zip.
					FileUtil.deleteDir(new File(mapCustomInfo.getPath()));
					Log.logger.logp(Level.INFO, CLASS_NAME, 
							METHOD_NAME, "new map plugin has been removed in preparation of migrating old plugins."); //$NON-NLS-1$
				}
				
				//Prepare googleMapConfig in memory
				Document googleDOM = null;
				// Both configs are held as DOMs because their source files are deleted before
				// mergeConfigXMLFiles writes them into the new folder.
				Document esriDOM = null;
				
				//If esri plugin exists
				if (esriCustomInfo != null) {
					//First migrate google configuration
					if (googleCustomInfo != null) {
						// Parsed before any deletion; when both old plugins exist, the
						// googleCustomInfo folder is removed entirely and only this in-memory DOM
						// carries its settings forward.
						googleDOM = startEditXML(googleCustomInfo.getPath() + oldGoogleMapConfigXMLPath);

						//Clear google files
						if (!new File(googleCustomInfo.getPath() + oldGoogleMapConfigXMLPath).delete()) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, 
									METHOD_NAME, "googleConfig.xml cannot be deleted."); //$NON-NLS-1$
							throw new IOException("googleConfig.xml cannot be deleted."); //$NON-NLS-1$
						}
						if (!new File(googleCustomInfo.getPath() + oldGoogleVisConfigXMLPath).delete()) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, 
									METHOD_NAME, "Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
							throw new IOException("Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
						}

						//Remove google plugin folder
						if (!FileUtil.deleteDir(new File(googleCustomInfo.getPath()))) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, 
									METHOD_NAME, "Google plugin folder cannot be deleted."); //$NON-NLS-1$
							throw new IOException("Google plugin folder cannot be deleted."); //$NON-NLS-1$
						} else {
							Log.logger.logp(Level.INFO, CLASS_NAME, 
									METHOD_NAME, "Google map plugin has been merged to new one and removed."); //$NON-NLS-1$
						}
					}
					
					// The esriCustomInfo config is parsed first, and its proxy URLs are then
					// rewritten only in memory. mstrGeoShapesConfig.xml, by contrast, is rewritten
					// on disk before the folder rename so the renamed folder carries the updated
					// file.
					esriDOM = startEditXML(esriCustomInfo.getPath() + oldEsriMapConfigXMLPath);
					
					//Migrating esri configuration
					//Update mstrMapGeoShapes configuration
					updateMSTRGeoShapeConfigXML(pluginRoot, esriCustomInfo, newMapPluginFolderName);
					//Update proxy URLs in esri config
					updateESRIConfigXML(pluginRoot, esriCustomInfo, newMapPluginFolderName, esriDOM);
					
					//Remove esri config xml
					if (!new File(esriCustomInfo.getPath() + oldEsriMapConfigXMLPath).delete()) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, 
								METHOD_NAME, "esriConfig.xml cannot be deleted."); //$NON-NLS-1$
						throw new IOException("esriConfig.xml cannot be deleted."); //$NON-NLS-1$
					}
					
					//Rename
					if (!new File(esriCustomInfo.getPath()).renameTo(new File(pluginRoot + newMapPluginFolderName))) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, 
								METHOD_NAME, "ESRI plugin folder cannot be renamed."); //$NON-NLS-1$
						throw new IOException("ESRI plugin folder cannot be renamed."); //$NON-NLS-1$
					}
					
					// Writes mapConfig.xml into the renamed folder, for example
					// <webRoot>plugins/ConnectorForMap/WEB-INF/xml/config/mapConfig.xml.
					mergeConfigXMLFiles(esriDOM, googleDOM, pluginRoot + newMapPluginFolderName + newMapConfigXMLPath);
					
					Log.logger.logp(Level.INFO, CLASS_NAME, 
							METHOD_NAME, "Esri map plugin has been merged to new one and removed."); //$NON-NLS-1$
				} else {
					//If only one google plugin exists
					//Migrate google configuration
					googleDOM = startEditXML(googleCustomInfo.getPath() + oldGoogleMapConfigXMLPath);
					
					//Remove google config xml
					if (!new File(googleCustomInfo.getPath() + oldGoogleMapConfigXMLPath).delete()) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, 
								METHOD_NAME, "googleConfig.xml cannot be deleted."); //$NON-NLS-1$
						throw new IOException("googleConfig.xml cannot be deleted."); //$NON-NLS-1$
					}
					//Remove google folder
					File googleFolder = new File(googleCustomInfo.getPath() + "/WEB-INF/xml/config/google"); //$NON-NLS-1$
					// File.delete cannot remove a folder that still holds files, so the google
					// config subfolder is deleted only when no file remains in it at any depth.
					if (isEmptyDir(googleFolder)) {
						if (!googleFolder.delete()) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, 
									METHOD_NAME, "Google's /WEB-INF/xml/config/google cannot be deleted."); //$NON-NLS-1$
							throw new IOException("Google's /WEB-INF/xml/config/google cannot be deleted."); //$NON-NLS-1$
						}
					}
					
					//Remove google visualizations.xml
					if (!new File(googleCustomInfo.getPath() + oldGoogleVisConfigXMLPath).delete()) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, 
								METHOD_NAME, "Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
						throw new IOException("Google's visualizations.xml cannot be deleted."); //$NON-NLS-1$
					}
					
					//Rename google plugin folder
					if (!new File(googleCustomInfo.getPath()).renameTo(new File(pluginRoot + newMapPluginFolderName))) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, 
								METHOD_NAME, "Google plugin folder cannot be renamed."); //$NON-NLS-1$
						throw new IOException("Google plugin folder cannot be renamed."); //$NON-NLS-1$
					}

					// A null first DOM leaves the merged root holding only the googleCustomInfo
					// configuration.
					mergeConfigXMLFiles(null, googleDOM, pluginRoot + newMapPluginFolderName + newMapConfigXMLPath);
					
					Log.logger.logp(Level.INFO, CLASS_NAME, 
							METHOD_NAME, "Google map plugin has been merged to new one and removed."); //$NON-NLS-1$
				}

				
				//Prepare a readme.txt
				FileUtils.setTextFileContents(pluginRoot + "readme.txt", getFileContentForReadMe(), true, false); //$NON-NLS-1$
				
				// Deleting the marker is the last step; any exception thrown earlier skips it, so
				// the marker stays and blocks the next run.
				if (!new File(errorFilePath).delete()) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, 
							METHOD_NAME, "mapMigratingError.txt cannot be deleted."); //$NON-NLS-1$
					throw new IOException("mapMigratingError.txt cannot be deleted."); //$NON-NLS-1$
				}
			} catch (Exception e) {
				// Every exception from the migration steps ends here, so startup continues;
				// whatever was already deleted or renamed stays so, and the backup zip holds the
				// earlier state.
				e.printStackTrace();
				Log.logger.logp(Level.SEVERE, CLASS_NAME, 
						METHOD_NAME, "An error has orrurred during map migration.\n" + e.getMessage()); //$NON-NLS-1$
			} finally {
				// Runs on success and on failure alike, so cached files and customization data
				// match the folders as they now are on disk.
				FileLoader.getInstance().clearCaches();
				Customizations.getInstance().reload();
			}
			
			Log.logger.logp(Level.INFO, CLASS_NAME, 
					METHOD_NAME, "Old esri/google plugins has been migrated to new one: " + newMapPluginFolderName + ". Please find more details in the readme.txt under your customization folder."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Returns true when the directory holds no regular files at any depth, recursing into
	 * subfolders and stopping at the first file found. For example, google/ holding only an empty
	 * sub/ folder counts as empty. listFiles returns null when the path is not a readable
	 * directory, and that case also counts as empty.
	 */
	private static boolean isEmptyDir(File dir) {
		File[] files = dir.listFiles();
		
		if (files == null) {
			return true;
		}
		
		boolean isEmpty = true;
		for (File f : files) {
			if (f.isDirectory()) {
				if (!isEmptyDir(f)) {
					isEmpty = false;
					break;
				}
			} else {
				isEmpty = false;
				break;
			}
		}
		
		return isEmpty;
	}
	
	private static void updateESRIConfigXML(String pluginRoot, CustomizationInfo oldESRIInfo, String newPluginName, Document mapDOM) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		// First pass covers proxyURL attributes on bm elements; the second pass covers the text of
		// proxyURL elements. Changes stay in the DOM until mergeConfigXMLFiles writes it.
		NodeList bmList = mapDOM.getElementsByTagName("bm");
		for (int i = 0; i < bmList.getLength(); i ++) {
			Node bmNode = bmList.item(i);
			Node urlNode = bmNode.getAttributes().getNamedItem("proxyURL"); //$NON-NLS-1$
			if (urlNode != null) {
				urlNode.setTextContent(getUpdatedProxyURL(pluginRoot, urlNode.getTextContent(), oldESRIInfo, newPluginName));
			}
		}
		
		NodeList urlList = mapDOM.getElementsByTagName("proxyURL"); //$NON-NLS-1$
		for (int i = 0; i < urlList.getLength(); i++) {
			Node urlNode = urlList.item(i);
			urlNode.setTextContent(getUpdatedProxyURL(pluginRoot, urlNode.getTextContent(), oldESRIInfo, newPluginName));
		}
	}
	
	//If mstrGeoShapesConfig.xml is in old esri folder, update it
		private static void updateMSTRGeoShapeConfigXML(String pluginRoot, CustomizationInfo oldESRIInfo, String newPluginName) throws ParserConfigurationException, SAXException, IOException, TransformerException {
			// Only the plugin attribute of shape elements whose value equals the old plugin name
			// is changed; other values are kept. If the file does not exist there is nothing to
			// update.
			String configPath = oldESRIInfo.getPath() + "/WEB-INF/xml/config/mstrGeoShapesConfig.xml"; //$NON-NLS-1$
			if (!new File(configPath).exists()) {
				return;
			}
			Document mapDOM = startEditXML(configPath);
			NodeList geoList = mapDOM.getElementsByTagName("shape"); //$NON-NLS-1$
			for (int i = 0; i < geoList.getLength(); i ++) {
				Node geoNode = geoList.item(i);
				Node pluginNode = geoNode.getAttributes().getNamedItem("plugin"); //$NON-NLS-1$
				if (StringUtils.isEqual(pluginNode.getTextContent(), oldESRIInfo.getName())) {
					pluginNode.setTextContent(newPluginName);
				}
			}
			
			// Overwrites the file in place, inside the old folder, before that folder is renamed.
			endEditXML(configPath, mapDOM);
		}
	
	//Test if file lies inside dir (both must exist)
	private static boolean isAncestor(File file, File dir) {
		// Comparing canonical paths resolves ".." and links, and the trailing separator keeps a
		// sibling such as plugins/MapX from matching plugins/Map. Any missing path or IOException
		// gives false.
		boolean result = false;
		try {
			if (file.exists() && dir.exists()) {
				String dirPath = dir.getCanonicalPath();
				if (!dirPath.endsWith(File.separator)) {
					dirPath += File.separator;
				}
				
				result = file.getCanonicalPath().startsWith(dirPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static String getUpdatedProxyURL(String pluginRoot, String proxyURL, CustomizationInfo oldESRIInfo, String newPluginName) throws IOException {
		// The proxy URL is treated as relative to the plugins folder, and it is changed only when
		// the file it names exists inside the old plugin folder.
		String esriRoot = pluginRoot + oldESRIInfo.getName() + File.separator;
		String oldPluginName = oldESRIInfo.getName();
		String oldURL = pluginRoot + proxyURL;
		String resultURL = proxyURL;
		
		File esriRootFile = new File(esriRoot);
		if (isAncestor(new File(oldURL), esriRootFile)) {
			int i = oldPluginName.length();
			String path = ""; //$NON-NLS-1$
			String url = proxyURL;
			int index = url.indexOf(oldPluginName);
			// Tries each occurrence of the old name in turn and rewrites the first one whose
			// prefix resolves to the old plugin folder itself. For example, with root /w/plugins/,
			// old name Esri and URL ../plugins/Esri/proxy.jsp, the prefix ../plugins/Esri matches
			// and the result is ../plugins/ConnectorForMap/proxy.jsp.
			while (index >= 0) {
				String newpath = path + url.substring(0, index + i);
				File tempFile = new File(pluginRoot + newpath);
				if (tempFile.exists() 
						&& esriRootFile.exists()
						&& StringUtils.isEqual(tempFile.getCanonicalPath(), esriRootFile.getCanonicalPath())) {
					return path + url.substring(0, index) + newPluginName + url.substring(index + i);
				}
				
				// Moves past the occurrence just tested while keeping the consumed prefix, so
				// later matches are checked against the full path.
				path += url.substring(0, index + i);
				url = url.substring(index + i);
				
				index = url.indexOf(oldPluginName);
			}
		}
		
		return resultURL;
	}
	
	/**
	 * Builds a fresh document whose root mc holds deep copies of each root element, dom1 first and
	 * then dom2; a null argument is simply skipped. The file at toPath is created or overwritten.
	 */
	private static void mergeConfigXMLFiles(Document dom1, Document dom2, String toPath) throws ParserConfigurationException, TransformerException, IOException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = docFactory.newDocumentBuilder();
		
		Document finalDocument = db.newDocument();
		
		Element master = finalDocument.createElement("mc"); //$NON-NLS-1$

		if (dom1 != null) {
			master.appendChild(finalDocument.importNode(dom1.getDocumentElement(), true));
		}
		
		if (dom2 != null) {
			master.appendChild(finalDocument.importNode(dom2.getDocumentElement(), true));
		}
		
		finalDocument.appendChild(master);
		
		endEditXML(toPath, finalDocument);
	}
	
	/**
	 * The argument is passed to DocumentBuilder.parse as a URI string, so here it is a file path.
	 * A missing or malformed file throws, which aborts the migration.
	 */
	private static Document startEditXML(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		docFactory.setXIncludeAware(false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder db = docFactory.newDocumentBuilder();
		
		return db.parse(xml);
	}
	
	/**
	 * Serializes the DOM indented and without an XML declaration, replacing any existing file. The
	 * stream is closed in the finally block even when the transform fails; a close failure is
	 * logged and rethrown.
	 */
	private static void endEditXML(String path, Document dom) throws TransformerException, IOException {
		OutputStream out = new FileOutputStream(new File(path));
		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			tf.transform(new DOMSource(dom), new StreamResult(out));
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "endEditXML", "OutputStream failed to close.", e); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}
		}
	}
	
	/**
	 * Text for the readme.txt written under the plugins folder after a successful migration, with
	 * lines joined by the platform line separator.
	 */
	private static String getFileContentForReadMe() {
		String sep = System.getProperty("line.separator"); //$NON-NLS-1$
		StringBuilder b = new StringBuilder();

		b.append("RalreRix(R)"); //$NON-NLS-1$
		b.append(sep);
		b.append("================================================================================"); //$NON-NLS-1$
		b.append(sep);
		b.append("Your ESRI/Google map plugins are outdated. Since RalreRix 10.6, only one map plugin is needed for all map configuration. " +
				"Your old map plugins have been migrated automatically to the new folder <connectorForMap>. " +
				"All old files are backup up at BackupForOldPlugin.zip."); //$NON-NLS-1$
		b.append(sep);
		b.append("================================================================================"); //$NON-NLS-1$
		b.append(sep);
		b.append("DETAILED CHANGES:"); //$NON-NLS-1$
		b.append(sep);
		b.append("1. <plugin folder for ESRI>/WEB-INF/xml/config/esriConfig.xml and <plugin folder for Google>/WEB-INF/xml/config/google/googleConfig.xml are merged into one file: <connectorForMap>/WEB-INF/xml/config/mapConfig.xml."); //$NON-NLS-1$
		b.append(sep);
		b.append("2. <plugin folder for Google>/WEB-INF/xml/config/visualizations.xml is not needed anymore and is removed."); //$NON-NLS-1$
		b.append(sep);
		b.append("3.Plugin names in <plugin folder for ESRI>/WEB-INF/xml/config/esriConfig.xml and <plugin folder for ESRI>/WEB-INF/xml/config/mstrGeoShapesConfig.xml are replaced with new folder name."); //$NON-NLS-1$
		b.append(sep);
		b.append("4. All other files are copied to the new folder <connectorForMap>"); //$NON-NLS-1$
		b.append(sep);
		b.append("================================================================================"); //$NON-NLS-1$
		b.append(sep);
		b.append("If you find any issue related to this migration, you can also merge the map configurations manually based on the new map plugin structure. Please contact your administrator if you need any help."); //$NON-NLS-1$
		
		return b.toString();
	}
	
	/**
	 * Text of the marker file; only its presence is checked, never its contents.
	 */
	private static String getFileContentForMapMigratingError() {
		StringBuilder b = new StringBuilder();
		
		b.append("This file is created during map migration. If it still exists after web server has fully started, the migrating process probably failed last time. Please contact administrator for help."); //$NON-NLS-1$
		
		return b.toString();
	}
}
