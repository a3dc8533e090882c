/*
 * Builds cssBundles_build.xml, which lists the CSS files each bundle key needs. process loads
 * bundle maps from the MKV, mkit (startingPoints and addCSS) and JavaScript bundle sources. For
 * each MKV key it scans the listed pages, starting points and built JS files with findCssDepends,
 * which pulls CSS names from <mkit:css> link blocks and mkit.requireCss(...) calls, and it appends
 * manual CSS entries without scanning them. parseCommandLine must run first to set the paths, and
 * process sets webBaseFolder before findCssDepends uses it.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.MkitFileName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssDependencyAnalyzer extends MkitBundleProcess {

	/**
	 * Matches a whole <mkit:css> element that holds only <mkit:link fqcn=...> children;
	 * REG_EXP_MKV_SUB then pulls each fqcn value out of that match.
	 */
	private final static String REG_EXP_MKV = "<mkit:css>(?:\\s*<mkit:link\\s+fqcn=['\"].*['\"]\\s*/>\\s*)*</mkit:css>";
	private final static String REG_EXP_MKV_SUB = "<mkit:link\\s+fqcn=['\"]([^'\">]*)['\"]\\s*/?>";
	/**
	 * Matches a full mkit.requireCss(...); call and allows spaces around the dot and parenthesis.
	 * REG_EXP_REQ_SUB then takes every quoted string inside it, so a call that names several files
	 * yields all of them.
	 */
	private final static String REG_EXP_REQ = "mkit\\s*\\.\\s*requireCss\\s*\\([^\\)]*\\)\\s*;"; 
	private final static String REG_EXP_REQ_SUB = "['\"]([^'\"\\)]*)['\"]";
	private final static Pattern patternMKV = Pattern.compile(REG_EXP_MKV);
	private final static Pattern patternMKVSUB = Pattern.compile(REG_EXP_MKV_SUB);
	private final static Pattern patternREQ = Pattern.compile(REG_EXP_REQ);
	private final static Pattern patternREQSUB = Pattern.compile(REG_EXP_REQ_SUB);
	
	/**
	 * mkvXml, jsXml, mkitXml and xmlBase are set by parseCommandLine from arguments 0, 1, 2 and 4;
	 * xmlBase is the folder that receives cssBundles_build.xml.
	 */
	private String mkvXml;
	private String jsXml;
	private String mkitXml;
	private String cssXmlManual;
	private String xmlBase;

	private static CssDependencyAnalyzer singleton = null;

	public CssDependencyAnalyzer() {
		suffix = ".css";
	}

	/**
	 * find dependencies of *.css and pick up built *.js file according to dependency configuration.
	 */
	@Override
	protected boolean process() {
		// The three maps load before any path is checked. Only keys of mkvBundles drive the loop
		// below, so starting-point or addCSS keys with no MKV bundle produce no output.
		Map<String, List<MkitFileName>> mkvBundles = MkvBundles.getInstance()
				.getBundles(mkvXml);

		Map<String, List<MkitFileName>> pamMkitBundles = MkitBundles
				.getInstance().getBundles(mkitXml, "startingPoints");

		Map<String, List<MkitFileName>> manualMkitBundles = MkitBundles
				.getInstance().getBundles(mkitXml, "addCSS");
		
		if (manualMkitBundles.isEmpty()) {
			System.out.println("INFO: No CSS files have been included manually.");			
		}

		MkitJavaScriptBundles mkitJsBundles = MkitJavaScriptBundles.getInstance();
		File fileXml = new File(jsXml);
		if (!fileXml.exists()) {
			System.err.println("ERROR: the JS XML file should exist: " + fileXml.getAbsolutePath());
			return false;
		}
		
		// webBaseFolder must be set here, because findCssDepends resolves every scanned name
		// against it.
		webBaseFolder = new File(webBase);
		if (!webBaseFolder.exists()) {
			System.err.println("ERROR: the webBase folder should exist: " + webBaseFolder.getAbsolutePath());
			return false;
		}
		
		bundleOutputFolder = new File(xmlBase);
		if (!bundleOutputFolder.exists()) {
			System.err.println("ERROR: the bundleXml file should exist: " + bundleOutputFolder.getAbsolutePath());
			return false;
		}
		
		
		File xmlFile = new File(bundleOutputFolder, "cssBundles" + "_build.xml");
		if (!xmlFile.exists()) {
			try {
				xmlFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		FileWriter fw = null;
		
		try {
			fw = new FileWriter(xmlFile, false);
			
			fw.append("<?xml version=\"1.0\"?>\r\n<cssBundles dir=\"css/bundles\">\r\n");
			
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: unable to open output stream for " + xmlFile.getAbsolutePath());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			// for each entry, there is a name and a file list
			for (String key : mkvBundles.keySet()) {
				JavaScriptBundles.JavaScriptBundle bundle;
				bundle = mkitJsBundles.get(key, fileXml);
				
				// A LinkedHashSet keeps first-seen order and drops entries equal to earlier ones.
				// Page dependencies come first, then starting points, then JS files, then manual
				// entries.
				Set<MkitFileName> sortedKeys = new LinkedHashSet<MkitFileName>();
				for (MkitFileName km : mkvBundles.get(key)) {
					sortedKeys.addAll(findCssDepends(km));
				}
				
				// handle starting points
				if (pamMkitBundles.containsKey(key)) {
					for (MkitFileName km : pamMkitBundles.get(key)) {
						sortedKeys.addAll(findCssDepends(km));
					}
				}
				
				
				// When get returns null, no JS files are scanned for this key.
				if (bundle != null) {
					// handle built bundles
					
					for (JavaScriptBundles.JavaScriptFile jsFile : bundle.getFiles()) {
						// find css dependencies in JS files
						sortedKeys.addAll(findCssDepends(new MkitFileName(jsFile.getPath() + "/"
								+ jsFile.getFilename())));
					}
					
				}
				
				// handle addCSS mkit.xml files
				if (manualMkitBundles.containsKey(key)) {
					// addCSS entries are added as given, without scanning, and keep whatever core
					// flag they carry.
					for (MkitFileName km : manualMkitBundles.get(key)) {
						sortedKeys.add(km);
					}
				}
				
				// Keys that gathered no CSS get no cssBundle element at all.
				if (!sortedKeys.isEmpty()) {
					fw.append("    <cssBundle name=\"" + key + "\">\r\n");
		
					for (MkitFileName km : sortedKeys) {
						
						// Names pass through getPathName again before they are written, and the
						// core attribute appears only when isCore() is true.
						fw.append("        <cssFile name=\"" + getPathName(km.getName()) + "\"" + (km.isCore() ? " core=\"true\"" : "") + "/>\r\n");
					}
					
					fw.append("    </cssBundle>\r\n");
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			fw.write("</cssBundles>");
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the CSS names one file under webBaseFolder refers to, in found order: first every
	 * <mkit:css> link, then every requireCss argument. A missing file gives an empty set with a
	 * warning, and so does a read error, because matching happens only after the whole file is
	 * read.
	 */
	private Set<MkitFileName> findCssDepends(MkitFileName mfn) {
		Set<MkitFileName> set = new LinkedHashSet<MkitFileName>();

		try {
			File file = new File(webBaseFolder, mfn.getName());

			if (!file.exists()) {
				System.out.println("WARNING: The file " + file.getAbsolutePath() 
						+ " doesn't exist.");
				return set;
			}

			StringBuilder sb = new StringBuilder();

			BufferedReader reader = new BufferedReader(new FileReader(file));

			String line = null;

			// Lines are appended without a separator, so a link block or requireCss call spread
			// over several lines still matches as one string.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			Matcher m = patternMKV.matcher(sb);
			Matcher m1 = null;
			while (m.find()) {
				m1 = patternMKVSUB.matcher(m.group());
				while (m1.find()) {
					set.add(new MkitFileName(getPathName(m1.group(1))));
				}
			}

			Matcher n = patternREQ.matcher(sb);
			Matcher n1 = null;
			while (n.find()) {
				n1 = patternREQSUB.matcher(n.group());
				while (n1.find()) {
					set.add(new MkitFileName(getPathName(n1.group(1))));
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return set;
	}

	@Override
	protected boolean parseCommandLine(String[] args) {
		if (args == null) {
			return false;
		}

		// Exactly six arguments are required; args[5] goes to generateNamespacesMap before true is
		// returned.
		if (args.length != 6) {
			System.err.println("ERROR: Wrong input argument format!");
			return false;
		}

		mkvXml = args[0];
		jsXml = args[1];
		mkitXml = args[2];
		webBase = args[3];
		xmlBase = args[4];
		generateNamespacesMap(args[5]);
		return true;
	}

	public String getXmlBase() {
		return xmlBase;
	}

	public void setXmlBase(String xmlBase) {
		this.xmlBase = xmlBase;
	}

	public String getMkvXml() {
		return mkvXml;
	}

	public void setMkvXml(String mkvXml) {
		this.mkvXml = mkvXml;
	}

	public String getJsXml() {
		return jsXml;
	}

	public void setJsXml(String jsXml) {
		this.jsXml = jsXml;
	}

	public String getMkitXml() {
		return mkitXml;
	}

	public void setMkitXml(String mkitXml) {
		this.mkitXml = mkitXml;
	}

	public String getCssXmlManual() {
		return cssXmlManual;
	}

	public void setCssXmlManual(String cssXmlManual) {
		this.cssXmlManual = cssXmlManual;
	}

	public static CssDependencyAnalyzer getInstance() {
		if (singleton == null) {
			singleton = new CssDependencyAnalyzer();
		}
		return singleton;
	}

	public static void main(String[] args) {

		CssDependencyAnalyzer cssDA = CssDependencyAnalyzer.getInstance();

		// A bad argument list ends the run with exit status 1 before process is called.
		if (!cssDA.parseCommandLine(args)) {
			System.exit(1);
		}

		cssDA.process();
	}
}
