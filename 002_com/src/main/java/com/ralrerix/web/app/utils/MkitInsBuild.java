/*
 * For each bundle named in the mkv bundle XML, builds a loader script that registers every member
 * file with its timestamp, type and core flag, plus one .ins file per member file that holds that
 * file's escaped content. process takes its bundle lists and output folder from the shared
 * MkvBundles instance. For each bundle it opens the loader file, then sends through printOnFile
 * the mkv files, the JavaScript bundle of the same name and any css files, and then closes the
 * loader. writerTS stays open for a whole bundle, while writer is opened and closed once per
 * member file. The first flag places commas only between loader entries.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.MkitFileName;
import com.yahoo.platform.yui.compressor.YUICompressor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MkitInsBuild extends AbstractMkitBundles {
	
	private String mkvXML;
	private String jsXML;
	private String cssXML;
	
	
	Map<String, ? extends List<MkitFileName>> mkvBundles; 
	Map<String, ? extends List<MkitFileName>> cssBundles; 

	/**
	 * writerTS is the per-bundle loader file, open from openTSOutFile to closeTSOutFile; writer is
	 * the current .ins file, open only inside one printOnFile call.
	 */
	FileWriter writer, writerTS;
	
	File insOutputFolder;
	
	/**
	 * True until the current bundle's first loader entry is written; process resets it for each
	 * bundle so no comma is written before the first entry.
	 */
	boolean first;

	MkitJavaScriptBundles jsBundles = MkitJavaScriptBundles.getInstance();

	private static MkitInsBuild singleton = null;
	
	/**
	 * Exactly five arguments are expected, in order: mkv XML, JS XML, css XML, web base folder,
	 * and the value handed to generateNamespacesMap; null fails without a message, and any other
	 * count prints an error.
	 */
	@Override
	protected boolean parseCommandLine(String[] args) {
		if (args == null)
			return false;
		if (args.length != 5) {
			System.err.println("ERROR: Wrong input argument format!");
			return false;
		}
		
		mkvXML = args[0];
		jsXML = args[1];
		cssXML = args[2];
		webBase = args[3];
		generateNamespacesMap(args[4]);
		return true;
	}
	
	public MkitInsBuild(){
		functionName = "mkit.loader.addToDB";
	}

	public static void main(String[] args) {
		MkitInsBuild insBuild = new MkitInsBuild();
		if (!insBuild.parseCommandLine(args))
			System.exit(1);
		insBuild.process();
		System.out.println("INFO: creating ins files done");
	}

	public static MkitInsBuild getInstance() {
		if (singleton == null)
			singleton = new MkitInsBuild();
		return singleton;
	}

	@Override
	protected boolean process() {
		cssBundles = MkvBundles.getInstance().getBundles(cssXML);
		mkvBundles = MkvBundles.getInstance().getBundles(mkvXML);
		webBaseFolder = new File(webBase);
		if (!webBaseFolder.exists()) {
			System.err.println("ERROR: the webBase folder should exist: "+webBaseFolder.getAbsolutePath());
			return false;
		}
		// Loader files go directly into the folder reported by MkvBundles and .ins files into its
		// ins subfolder; both folders must already exist.
		String prefixPath = MkvBundles.getInstance().getDir();
		bundleOutputFolder = new File(webBaseFolder, prefixPath);
		insOutputFolder = new File(webBaseFolder, prefixPath + "/ins");

		if (!insOutputFolder.exists() || !bundleOutputFolder.exists()) {
			System.err.println("ERROR: the bundleOutput folder should exist: " + insOutputFolder.getAbsolutePath());
			return false;
		}
		
		File jsXMLFile = new File(jsXML); 
		if (!jsXMLFile.exists()) { 
			System.err.println("ERROR: the JS XML file should exist: "+ jsXMLFile.getAbsolutePath());
			return false; 
		}
		
		// Only bundle names from the mkv XML drive the loop, so a css bundle with no mkv bundle of
		// the same name produces nothing; a bundle whose loader file cannot be opened is skipped.
		for (String bundleName : mkvBundles.keySet()) { 
			if (openTSOutFile(bundleName)) { 
				first = true; 
				processBundle(mkvBundles.get(bundleName),	"mkv"); 
				processBundle(jsBundles.get(bundleName, jsXMLFile));
				if (cssBundles.containsKey(bundleName)) 
					processBundle(cssBundles.get(bundleName), "css");
				closeTSOutFile(); 
			} 
		} 
		return true; 
	}
	
	private boolean openTSOutFile(String bundleName) { 
		if (bundleName == null || bundleName.equals("")) { 
			System.err.println("ERROR: the bundleName should not be empty!");
			return false; 
		}
		// The loader file is named <bundleName>-js-load.js and is truncated, not appended to, on
		// each run.
		File outputFile = new File(bundleOutputFolder, bundleName + "-js-load.js");
		if (outputFile.exists()) {
			System.out.println("INFO: the mkv bundle " + outputFile.getAbsolutePath() + " already exists. Overwriting it...");
		} else {
			System.out.println("INFO: the mkv bundle " + outputFile.getAbsolutePath() + " does not exist. Creating it...");
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace(); return false; }
		} 
		 
		writerTS = null; 
		try { 
			writerTS = new FileWriter(outputFile, false); 
		} catch (FileNotFoundException e) { 
			System.out.println("ERROR: unable to open output stream for "+ outputFile.getAbsolutePath());
			e.printStackTrace();
			return false; 
		} catch (IOException e) {
			e.printStackTrace(); 
		} 
		try { 
			// Opens the array the entries go into; closeTSOutFile later writes the closing ]);
			// which gives for example mkit.loader.addToDB("core", [{...},{...}]);.
			writerTS.write(functionName + "(\"" + bundleName+"\", [");
		} 
		catch (IOException e) { e.printStackTrace(); return false; } 
		return true; }


	private boolean closeTSOutFile() { 
		try { 
			writerTS.write("]);"); 
			writerTS.flush(); 
		} 
		catch (IOException e) { e.printStackTrace(); return false; } 
		finally { 
			try {
				writerTS.close();
			} 
			catch (IOException e) { e.printStackTrace(); return false; } 
		} return true; 
	}
	
	private boolean openOutFile(String bundleName) {
		if (bundleName == null || bundleName.equals("")) {
			System.err.println("ERROR: the bundleName should not be empty!");
			return false;
		}

		// fileName may contain folders, so a/b.css becomes ins/a/b.css.ins; this is why missing
		// parent folders are created first.
		File outputFile = new File(insOutputFolder, bundleName + ".ins");
		if (!outputFile.exists()) {
			try {
				File folder = new File(outputFile.getParent());
				if (!folder.exists()) { 
					folder.mkdirs();
				}
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		writer = null;
		try {
			writer = new FileWriter(outputFile, false);
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: unable to open output stream for "+ outputFile.getAbsolutePath());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Starts the record with the key; printOnFile appends timestamp, type and content, and
			// closeOutFile ends it, giving [key,"ts","css","escaped lines"].
			writer.write("[" + getKeyName(bundleName) + ",\"");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean closeOutFile() {
		try {
			writer.write("\"]");
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void processBundle(JavaScriptBundles.JavaScriptBundle javaScriptBundle){
		List<JavaScriptBundles.JavaScriptFile> files = javaScriptBundle.getFiles();
		for (JavaScriptBundles.JavaScriptFile jsFile : files) {
			// JS files arrive as folder plus name, are joined with a slash into a path relative to
			// the web base, and are always typed js.
			if (!printOnFile(jsFile.getPath()+"/"+jsFile.getFilename(), "js", jsFile.isCore())) 
				continue; 
		} 
	}
	
	/**
	 * Always returns false without writing anything; process uses the overload below, which takes
	 * a type instead of a bundle name.
	 */
	@Override
	protected boolean processBundle(String bundleName, List<MkitFileName> bundle) {return false;}
	
	protected boolean processBundle(List<MkitFileName> bundle, String type) {
		for (MkitFileName file : bundle) {
			printOnFile(file.getName(), type, file.isCore());
		}
		return true;
	}

	private boolean printOnFile(String fileName, String type, boolean core) {

		// Only js and css are minified before embedding; mkv files are copied unchanged.
		Boolean needstoBeMinified = "js".equals(type) || "css".equals(type) ? true : false;

		if (!openOutFile(fileName))
			return false;

		try {
			File currentFile = new File(webBaseFolder, fileName);

			// A missing source returns false, but the finally block still closes the .ins file,
			// leaving a record with the key and no timestamp, type or content.
			if (!currentFile.exists()) {
				System.out.println("WARNING: The file " + currentFile.getAbsolutePath()+ " doesn't exist.");
				return false;
			}

			try {
				// The timestamp from MkitClearCaseTSToJS is written both to the loader entry and
				// to the .ins record.
				String timeStamp = MkitClearCaseTSToJS.getFileTS(currentFile);
				if (first)
					first = false;
				else 
					writerTS.write(",\n\t");
				// Loader entry format is {n:key,ts:"timestamp",tp:"type"}, with ,cr:true added
				// only for core files.
				writerTS.write("{n:"+ getKeyName(fileName) + ",ts:\"");
				writerTS.write(timeStamp);
				writerTS.write("\",tp:\"" + type + "\"");
				if (core) 
					writerTS.write(",cr:true");
				writerTS.write("}"); 
					
				writer.write(timeStamp + "\",\"" + type + "\",\"");
				
				List<String> args = new ArrayList<String>();
				// Minified output goes to a sibling temp file with .in appended, e.g.
				// /web/lib/x.js.in, which is read and then deleted.
				String newName = currentFile.getAbsolutePath() + ".in";
				File newCurentFile = null;
				
				if (needstoBeMinified) {
					
					newCurentFile = new File(newName);
							
					if ("js".equals(type)) {
						args.add("--js");
						args.add(currentFile.getAbsolutePath());
			
						args.add("--js_output_file");
						args.add(newName);
						String[] closureArgs = args.toArray(new String[args.size()]);
						try {
							ClosureCompilerRunner.runClosureCompiler(closureArgs);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Css goes through YUICompressor with semicolons preserved, and the output
						// is written to the temp file given after -o.
						args.add("--preserve-semi");
						args.add("-o");
						args.add(newName);
						args.add(currentFile.getAbsolutePath());
						YUICompressor.main(args.toArray(new String[args.size()]));
					}
				}
				BufferedReader br = new BufferedReader(new FileReader((needstoBeMinified) ? newCurentFile : currentFile));

				String strLine;
				while ((strLine = br.readLine()) != null) {
					// Backslashes are doubled before quotes are escaped, so the backslash added
					// for a quote is not doubled again. For example, say "a\b" becomes say
					// \"a\\b\" followed by the four literal characters \r\n, which keeps every
					// line inside one quoted string.
					writer.write(strLine.replace("\\", "\\\\").replace("\"", "\\\"") + "\\r\\n");
				}
				if (needstoBeMinified)
					newCurentFile.delete(); //removing the minified file
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			System.out.println("INFO: the ins file " + fileName + " was successfully created");
			// Runs on every exit once openOutFile has succeeded, so each opened .ins file gets its
			// closing "] and is closed, even after an error.
			closeOutFile();
		}

		return true;
	}

}
