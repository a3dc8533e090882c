/*
 * For each bundle in the mkv bundle XML, writes a JavaScript load file named after that bundle,
 * which calls mkit.loader.addToDB with one object per file. The arguments give the mkv, JS and CSS
 * bundle XML paths and the web base folder, and a fifth value goes to generateNamespacesMap.
 * process reads the mkv and CSS maps through MkvBundles and checks that the output folder and the
 * JS XML exist. It then opens a writer for each bundle, appends the mkv, JS and CSS entries in
 * that order, and closes it. The writer and the first-entry flag are shared instance state, so
 * these calls must run one bundle at a time.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.MkitFileName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * MkitClearCaseTSToJS.java Writes one load file per mkv bundle, listing the bundle's files
 * together with their ClearCase timestamps.
 */
public class MkitClearCaseTSToJS extends AbstractMkitBundles {

	private String mkvXML;
	private String jsXML;
	private String cssXML;
	/**
	 * Each key yields one output file; cssBundles is looked up under the same names.
	 */
	Map<String, ? extends List<MkitFileName>> mkvBundles;
	Map<String, ? extends List<MkitFileName>> cssBundles;
	/**
	 * openOutFile sets this writer, printOnFile writes through it, and closeOutFile closes it.
	 */
	FileWriter fw;
	public final static String RESULT_FILE_SUFFIX = "-js-load.js";
	/**
	 * Set true before each bundle's first entry; printOnFile clears it, so the ",\n\t" separator
	 * goes only between entries.
	 */
	boolean first;
	MkitJavaScriptBundles jsBundles = MkitJavaScriptBundles.getInstance();

	/**
	 * Parse all input argument from command line. Only the number of arguments is checked.
	 */
	protected boolean parseCommandLine(String[] args) {		
		if (null == args) {
			return false;
		}else if (args.length != 5) {
			System.err.println("ERROR: Wrong input argument format!");
			return false;
		}
		
		this.mkvXML = args[0];
		this.jsXML = args[1];
		this.cssXML = args[2];
		this.webBase = args[3];
		generateNamespacesMap(args[4]);
		
		return true;
	}
	
	public MkitClearCaseTSToJS() {
		super();
		// Written at the head of every output file, e.g. mkit.loader.addToDB("core", [ ... ]);.
		this.functionName = "mkit.loader.addToDB";
	}

	public static void main(String[] args) {
		MkitClearCaseTSToJS mkitClearCasePathToJS = new MkitClearCaseTSToJS();

		//parsing parameters
		if (!mkitClearCasePathToJS.parseCommandLine(args)) {
			System.exit(1);
		}
		
		//process
		mkitClearCasePathToJS.process();
		System.out.println("INFO: creating file timestamp js file done");
	}
	private static MkitClearCaseTSToJS singleton = null;

	public static MkitClearCaseTSToJS getInstance() {
		if (singleton == null) {
			singleton = new MkitClearCaseTSToJS();
		}
		return singleton;
	}

	/**
	 * Query the timestamp of one file from ClearCase.
	 */
	public static String getFileTS(File file) {
		Runtime runtime = Runtime.getRuntime();
		try {
			System.out.println("Getting file '" + file.getAbsolutePath() + "' timestamp from ccase");
			// The arguments go apart, so the format reaches cleartool without quotes (no shell
			// removes them here) and a path may hold spaces.
			Process process=runtime.exec(new String[] {"cleartool", "lshistory", "-last", "1", "-fmt", "%Nd", file.getAbsolutePath()});
			StreamWrapper output = new StreamWrapper(process.getInputStream(), "OUTPUT");
			output.start();
			// Waits at most 3000 ms for the reader thread, then returns whatever message holds.
			output.join(3000);
			return output.message;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only when exec throws IOException or the join is interrupted.
		return "99999999";
	}


	@Override
	protected boolean process() {
		cssBundles = MkvBundles.getInstance().getBundles(this.cssXML);
		mkvBundles = MkvBundles.getInstance().getBundles(this.mkvXML);

		// validate the inputed path string
		webBaseFolder = new File(this.webBase);
		// The output goes under webBase joined with the directory that MkvBundles reports, and
		// that folder must already exist.
		bundleOutputFolder = new File(this.webBaseFolder, MkvBundles.getInstance().getDir());
		if(!bundleOutputFolder.exists()) {
			System.err.println("ERROR: the bundleXml file should exist: " + bundleOutputFolder.getAbsolutePath());
			return false;
		}
		File jsBundleXML = new File(this.jsXML);
		if(!jsBundleXML.exists()) {
			System.err.println("ERROR: the JS XML file should exist: " + jsBundleXML.getAbsolutePath());
			return false;
		}
		
		for (String bundleName : mkvBundles.keySet()) {

			// On a false result the bundle is skipped and closeOutFile is not called, since no
			// writer is open for it.
			if (this.openOutFile(bundleName)) {
				try {
					this.first = true;
					this.processBundle(mkvBundles.get(bundleName), "mkv");
					this.processBundle(this.jsBundles.get(bundleName, jsBundleXML));
					if (cssBundles.containsKey(bundleName)) {
						this.processBundle(cssBundles.get(bundleName), "css");
					}
				} finally {
					System.out.println("INFO: the mkv bundle " + bundleName + RESULT_FILE_SUFFIX + " is successfully created");
					this.closeOutFile();
				}
			}
		}

		return true;
	}



	/**
	 * Create and initialize the output file
	 * 
	 * @return true if the function call succeeds.
	 */
	private boolean openOutFile(String bundleName) {
		if (null == bundleName || bundleName.equals("")) {
			System.err.println("ERROR: the bundleName should not be empty!");
			return false;			
		}
		// For bundle "core" this gives "core-js-load.js" in the output folder.
		File file = new File(this.bundleOutputFolder, bundleName + RESULT_FILE_SUFFIX);

		//create the bundle load file
		if (file.exists()) {
			System.out.println("INFO: the mkv bundle " + file.getAbsolutePath() + " already exists. Overwriting it...");
		} else {
			System.out.println("INFO: the mkv bundle " + file.getAbsolutePath() + " does not exist. Creating it...");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		this.fw = null;

		try {
			fw = new FileWriter(file, false); 
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: unable to open output stream for " + file.getAbsolutePath());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			
			fw.write(this.functionName + "(\""+bundleName+"\", [");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Close the output file.
	 */
	private boolean closeOutFile() {
		// The inner try writes and flushes the closing bracket, and the outer finally still closes
		// the writer when that write fails.
		try {
			try {
				fw.write("]);");
				fw.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}finally {
			try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void processBundle(JavaScriptBundles.JavaScriptBundle javaScriptBundle) {
		for (JavaScriptBundles.JavaScriptFile javaScriptFile : javaScriptBundle.getFiles()) {
			// A JS file's path is its directory plus "/" plus its filename, resolved against
			// webBaseFolder.
			if (!this.printOnFile(javaScriptFile.getPath() + "/" + javaScriptFile.getFilename(), "js", javaScriptFile.isCore())) {
				continue;
			}
		}
	}
	
	protected boolean processBundle(List<MkitFileName> fileNames, String type){
		
		for (MkitFileName fileName : fileNames) {
			if (!this.printOnFile(fileName.getName(), type, fileName.isCore())) {
				continue;
			}
		}
		// Returns true even when some files were skipped as missing.
		return true;
	}
	
	/**
	 * Writes one object such as {n:KEY,ts:"TS",tp:"css"}, adding ",cr:true" only for core files.
	 * It returns false for a missing file or an I/O error.
	 */
	private boolean printOnFile( String path, String type, boolean core) {
		File file = new File(this.webBaseFolder, path);
		
		if(!file.exists()) {
			System.out.println("WARNING: The file " + file.getAbsolutePath() + " doesn't exist.");
			return false;
		}

		try {
			if (this.first){
				this.first=false;
			}else {
				fw.write(",\n\t");
			}
				
			// The key from getKeyName is written as returned, with no quotes added here.
			fw.write("{n:" + getKeyName(path) + ",ts:\"");
			
			// Each entry starts its own cleartool process.
			fw.write(MkitClearCaseTSToJS.getFileTS(file));
			fw.write("\",tp:\"" + type + "\"");
			if(core){
				fw.write(",cr:true");
			}
			fw.write("}");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This overload always returns false; process uses the (List, String) overload instead.
	 */
	@Override
	protected boolean processBundle(String bundleName,	List<MkitFileName> fileNames) {
		return false;
	}
}
