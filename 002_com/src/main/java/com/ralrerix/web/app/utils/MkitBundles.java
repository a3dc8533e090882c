package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.MkitFileName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * MkitBundles.java
 * This class will generate mkvBundles_build.xml which contains a set of bundles and files inside the bundles.
 * The starting point of this tool is the XML file contains file group information and also the list of file groups that 
 * interest in the process (only these file groups' dependency will be examined).
 */
public class MkitBundles extends AbstractMkitBundles {
	/**
	 * Holds dependencies found but not yet visited. It is drained by processNewAssets, so it is
	 * empty again once a top-level processFile returns.
	 */
	private TreeSet<MkitFileName> assetFileSet = new TreeSet<MkitFileName>();
	private List<Map.Entry<String,TreeSet<MkitFileName>>> bundleSets = new ArrayList<Map.Entry<String,TreeSet<MkitFileName>>>();
	/**
	 * Points at the set of the bundle being built, and that set is also stored in bundleSets.
	 * Files already visited for this bundle are skipped, which stops dependency cycles from
	 * recursing forever.
	 */
	private TreeSet<MkitFileName> processedAssetFileSet;
	/**
	 * Matches an mkit.requireViewFile(...) call and captures its raw argument list. The list stops
	 * at the first ')', so an argument that itself contains ')' is cut short.
	 */
	Pattern requirePattern = Pattern.compile("\\s*mkit\\s*\\.\\s*requireViewFile\\(([^)]*)\\);\\s*");
	/**
	 * Captures the value of a data-mkit-url attribute quoted with single or double quotes. The
	 * value may hold several comma-separated names.
	 */
	Pattern urlPattern = Pattern.compile("data-mkit-url=['\"]([^'\"]*)['\"]");
	
	public MkitBundles() {
		super();
		this.suffix = ".mkv";
	}

	/**
	 * Main process for generate bundle xml.
	 */
	protected boolean processBundle(String bundleName, List<MkitFileName> fileNames) {
		if (null == bundleName || bundleName.equals("")) {
			System.err.println("ERROR: the bundleName should not be empty!");
			return false;			
		}
		
		// A fresh set is made for each bundle, so a file needed by two bundles is listed in both.
		processedAssetFileSet = new TreeSet<MkitFileName>();
		// The bundle is registered before its files are walked because the walk fills this same
		// set in place. Bundles are written out in the order they were added.
		bundleSets.add(new AbstractMap.SimpleEntry<String, TreeSet<MkitFileName>>(bundleName, processedAssetFileSet));
		for(MkitFileName fileName : fileNames) {
			this.processFile(fileName);
		}		
		
		return true;
	}
	
	
	/**
	 * Write bundles information to the proper file.
	 */
	private void flushToXML(){
		// The output goes to WEB-INF/xml under the web base folder, whatever dir was set while
		// reading the bundle XML. The dir value is written only as an attribute.
		bundleOutputFolder = new File(this.webBaseFolder, "WEB-INF/xml");

		String type = null;
		File file = new File(bundleOutputFolder, "mkvBundles_build.xml");
	    
	    if(!file.exists()) {
	    	try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	
		FileWriter fw;
		
		try {
		    // The writer is opened with append off, so each run replaces the whole file. It is
		    // closed only on the success path.
		    fw = new FileWriter(file, false); 
    		fw.write("<?xml version=\"1.0\"?>\r\n");
    		fw.write("<mkvBundles dir=\"" + dir + "\">\r\n");
	    	for (Map.Entry<String, TreeSet<MkitFileName>> entry : bundleSets){
	    		String bundleName = entry.getKey();
	    		// Bundle and file names are written without XML escaping, so a quote or '<' in a
	    		// name produces malformed output.
	    		fw.write("    <mkvBundle name=\"" + bundleName + "\">\r\n");
		    	for (MkitFileName fileName : entry.getValue()) {
		    		fw.write("        <mkvFile name=\"" + fileName + "\"/>\r\n");
				}	    		
	    		fw.write("    </mkvBundle>\r\n");
	    	}
    		fw.write("</mkvBundles>\r\n");
		    fw.flush(); 
		    fw.close(); 
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: unable to open output stream for " + file.getAbsolutePath());
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * For a file in the file set, do the following:
	 *    1. open/locate the file
	 *    2. read the content
	 *    3. find all dependencies and add to the new file set
	 *    4. for each new file, recursively repeat all steps
	 */
	private boolean processFile(MkitFileName curFileName){
		File file = new File(webBaseFolder,curFileName.getName());
		if(!file.exists()) {
			System.out.println("WARNING: The file " + file.getAbsolutePath() + " doesn't exist.");
			return false;
		}
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				//strip out comments
				sb.append(line.replaceAll("(?://.*)", ""));
			}
			String fileContent = sb.toString();
			// strip out block comment
			fileContent = fileContent.replaceAll("(?:/\\*[\\s\\S]+?\\*/)", "");
			Matcher m = requirePattern.matcher(fileContent);
			while (m.find()) {
				// Quotes are stripped and the list is split on commas. For example,
				// requireViewFile('a.b', "c.d") gives the names a.b and c.d.
				String assets = m.group(1).trim().replaceAll("['\"]", "");
				String array[] = assets.split(",");
				for (int i = 0; i < array.length; i++){
					addAssetByFQN(array[i].trim());
				}
			}
			
			m = urlPattern.matcher(fileContent);
			while (m.find()) {
				String assets = m.group(1).trim().replaceAll("['\"]", "");
				String array[] = assets.split(",");
				for (int i = 0; i < array.length; i++){
					addAssetByFQN(array[i].trim());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// The new dependencies are processed after this file's own matches, so the walk recurses
		// through processNewAssets → processFile. The recursion depth grows with the length of the
		// dependency chain.
		processNewAssets();
		return true;
	}
	
	private void processNewAssets(){
		//process all new asset files, pop up all files in the file set and process them
		MkitFileName curFile = assetFileSet.pollFirst();
		while(curFile != null) {
			// add returns false for a file this bundle has already processed, and that check is
			// what ends the recursion.
			boolean success = processedAssetFileSet.add(curFile);
			if (success) {
				processFile(curFile);
			}
			curFile = assetFileSet.pollFirst();
		}
	}
	
	private void addAssetByFQN(String assetFQN){
		MkitFileName asset = new MkitFileName(getPathName(assetFQN));
		
		// A constructor result is never null, so this check always passes.
		if (asset != null) {
			assetFileSet.add(asset);
		}
	}
	
	/**
	 * Shared instance.
	 */
	private static MkitBundles singleton = null;
	
	public static MkitBundles getInstance() {
		if (singleton == null) {
			singleton = new MkitBundles();
		}
		return singleton;
	} 
	

	public static void main(String[] args) {
		MkitBundles mkitBundles = MkitBundles.getInstance();

		//parsing parameters
		if (!mkitBundles.parseCommandLine(args)) {
			System.exit(1);
		}

		//do stuff
		if (mkitBundles.process()) {
			//write to file
			mkitBundles.flushToXML();
		} else {
			System.exit(1);
		}
	}
	
	/**
	 * Read bundle information from XML.
	 * 
	 * Note: only the bundle group startingPoints is processed.
	 */
	public Map<String, List<MkitFileName>> getBundles(String bundleXml) {
		return getBundles(bundleXml,"startingPoints");
	}

	
	/**
	 * Read bundle information from XML.
	 * 
	 * @param startingPoints Bundle groups from which it will process bundles. Null means all groups.
	 */
	public Map<String, List<MkitFileName>> getBundles(String bundleXml, String startingPoints) {
		Map<String, List<MkitFileName>> mkvBundles = new HashMap<String, List<MkitFileName>>();
		Map<String, List<String>> bundleDependencies = new HashMap<String, List<String>>();
		
		File file = new File(bundleXml);
		if(!file.exists()) {
			System.err.println("ERROR: the bundleXml file does not exist: " + file.getAbsolutePath());
			return mkvBundles;
		}	    
	    
		DocumentBuilderFactory dbFactory =DocumentBuilderFactory.newInstance();
		try {
			// These features turn off loading of external entities. If the parser rejects them,
			// parsing goes on with the parser's default settings.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features; go on with its defaults
		}
		Document doc = null;


		try {
			doc = dbFactory.newDocumentBuilder().parse(file);
		} catch (SAXException e) {
			e.printStackTrace();
			return mkvBundles;
		} catch (IOException e) {
			e.printStackTrace();
			return mkvBundles;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return mkvBundles;
		}

		
		Element docRoot = doc.getDocumentElement();
		docRoot.normalize();
		// get the directory name
		this.dir = docRoot.getAttribute("dir");
		bundleOutputFolder = new File(this.webBaseFolder,  dir);

		NodeList bundleList = docRoot.getChildNodes();
		NodeList fileList;
		Node bundleNode;
		Element bundleElem;
		Node fileNode;
		Element fileElem;
		for(int i=0, bundleListLen = bundleList.getLength(); i<bundleListLen; i++) {
			bundleNode = bundleList.item(i);
			if (bundleNode.getNodeType() == Node.ELEMENT_NODE) {
				bundleElem = (Element) bundleNode;
				fileList = bundleElem.getChildNodes();
				List<MkitFileName> bundleValue = new ArrayList<MkitFileName>();
				for(int j=0, fileListLen = fileList.getLength(); j<fileListLen; j++){
					fileNode = fileList.item(j);
					if (fileNode.getNodeType() == Node.ELEMENT_NODE){
						fileElem = (Element) fileNode;
						
						// Only the child group whose name attribute equals startingPoints adds
						// files. A null startingPoints accepts every group.
						if (startingPoints == null || startingPoints.equals((String) (fileElem.getAttribute("name")) ) ) {
							NodeList assetList = fileElem.getChildNodes();
							for(int k=0, assetLen = assetList.getLength(); k<assetLen; k++){
								Node assetNode = assetList.item(k);
								if(assetNode.getNodeType() == Node.ELEMENT_NODE) {
									Element assetElem = (Element) assetNode;
									String core = assetElem.getAttribute("core");
									// A missing or empty core attribute counts as false. Any other
									// value is read with Boolean.parseBoolean, so only "true"
									// (ignoring case) counts as core.
									bundleValue.add(new MkitFileName(assetElem.getAttribute("name"), core != null && !"".equals(core) ? Boolean.parseBoolean(core) : false));
								}
							}
						}
					} else {
						continue;
					}
				}
				
				// If two bundles share a name, the later one replaces the earlier one.
				mkvBundles.put(bundleElem.getAttribute("name"), bundleValue);
					
				//track dependencies
				String depends = bundleElem.getAttribute("bundle-depends");
				if (depends != null && !"".equals(depends)) {
					String[] dependArray = depends.split(",");
					List<String> dependBundles = new ArrayList<String>();
					for (String depend : dependArray) {
						dependBundles.add(depend.trim());
					}	    					
					bundleDependencies.put(bundleElem.getAttribute("name"), dependBundles);
				}
			} else {
				continue;
			}
		}
		
		//inject depends
		//When a bundle depends on another bundle, all files in depended bundle should be added to current bundle
		while(!bundleDependencies.isEmpty()){
			//No cyclic should exist. And we take the 1st round insert will trigger 2nd round insert. 
			Set<String> fulfilled = new HashSet<String>();
			//merge in every dependency that has no unresolved dependencies of its own
			for (String bundleName : bundleDependencies.keySet()) {
				List<String> depends = bundleDependencies.get(bundleName);
				for (int m = 0, len=depends.size(); m<len; m++) {
					if (!bundleDependencies.containsKey(depends.get(m))) {
						//Note: it should be mkvBundles, not bundleDependencies
						List<MkitFileName> tmp = new ArrayList<MkitFileName>();
						// The dependency's files are placed ahead of the bundle's own files. If
						// the dependency names a bundle that is not in mkvBundles, get returns
						// null and addAll throws.
						tmp.addAll(mkvBundles.get(depends.get(m)));
						tmp.addAll(mkvBundles.get(bundleName));
						mkvBundles.put(bundleName, tmp);
						// After removing the item, the index and the length are stepped back so
						// the next entry, which has shifted into slot m, is not skipped.
						depends.remove(m);
						m--;
						len--;
					}
				}	    				
				if (depends.isEmpty()) {
					fulfilled.add(bundleName);
				}
			}
			
			//Drop bundles whose dependencies are all resolved.
			for (String elem : fulfilled) {
				bundleDependencies.remove(elem);
			}	    				
		}
		
		return mkvBundles;
	}
}
