/*
 * Turns each bundle of .mkv template files into two scripts. One passes the escaped markup of
 * every file to mkit.loader.supplyFiles as a key-to-string object. The other gathers the code
 * between <mkit:script> and </mkit:script> lines, with each file's part prefixed by an mkit.ensure
 * assignment for its key. The script file is then minified in place through the Closure Compiler
 * runner. A single lazily created instance is shared through getInstance, and MkitInsBuild also
 * uses it for bundle lists and the output folder.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.MkitFileName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MkvBundles extends AbstractMkitBundles {

	private static MkvBundles singleton = null;
	
	public MkvBundles(){
		this.suffix = ".mkv";
		this.functionName = "mkit.loader.supplyFiles";
	}

	/**
	 * Splits a dotted key at its last dot into parent namespace and member: a.b.c gives
	 * mkit.ensure('a.b').c= and a key with no dot, such as c, gives mkit.ensure('').c=.
	 */
	private String getEnsure(String key){
		String[] pieces = key.split("\\.");
		String parentNamespace="";
		String thisNamespace = pieces[pieces.length - 1];
		for(int i = 0;i < pieces.length - 1;i++){
			parentNamespace+=pieces[i];
			if (i < pieces.length - 2) parentNamespace+= "."; 
		}
		return "mkit.ensure('"+parentNamespace+"')."+thisNamespace+"=";
	}

	@Override
	protected boolean processBundle(String bundleName, List<MkitFileName> bundle) {
		if (bundleName == null || bundleName.equals("")) {
			System.err.println("ERROR: the bundleName should not be empty!");
			return false;
		}

		// Both output names carry buildTimeStamp, as in core-mkv-load-<ts>.js and
		// core-mkv-js-load-<ts>.js, and each file is created in bundleOutputFolder if absent.
		String bundleFileName = bundleName + "-mkv-load-" + buildTimeStamp + ".js";
		String jsloadBundleFileName = bundleName + "-mkv-js-load-" + buildTimeStamp + ".js";

		FileWriter mkvFileWriter = getFileWriter(getFile(bundleOutputFolder, bundleFileName));
		File jsBundleFile = getFile(bundleOutputFolder, jsloadBundleFileName);
		FileWriter jsFileWriter = getFileWriter(jsBundleFile);
		
		try {
			mkvFileWriter.write(functionName + "({");
			boolean first = true;
			for (MkitFileName fileName : bundle) {
				File currentFile = new File(webBaseFolder, fileName.getName());

				// Missing files are skipped before first is cleared, so commas still fall only
				// between written entries.
				if (!currentFile.exists()) {
					System.out.println("WARNING: The MKV file "+ currentFile.getAbsolutePath() + " doesn't exist.");
					continue;
				}

				try {
					String keyName = getKeyName(fileName.getName());
					if (first)
						first = false;
					else
						mkvFileWriter.write(",\n");
					mkvFileWriter.write(keyName + ":\"");					
					BufferedReader br = new BufferedReader(new FileReader(currentFile));
					String strPrevLine = null;
					String strLine=null;
					boolean beforeIsMkitScript=false;
					boolean beforeIsMkitScriptEnd=false;
					boolean inMkit=false;
					boolean afterIsScript=false;
					
					// Quotes are stripped from the key before the namespace prefix is built; this
					// file's script lines follow right after the prefix.
					jsFileWriter.write(getEnsure(keyName.replace("\"", "")));
					// Lines are handled one step late: each pass decides where the previous line
					// goes, using the current line's flags and the previous line's before flags.
					// Marker lines are dropped, as is any line containing <script> or </script>
					// unless the next line opens an <mkit:script> block. For the lines <div>,
					// <mkit:script>, var x=1;, </mkit:script>, <p>, the markup gets <div> and <p>
					// and the script file gets var x=1;.
					while ((strLine = br.readLine()) != null) {
						// flags of the current line; the "before" flags still describe the previous line
						boolean isMkitScript = strLine.indexOf("<mkit:script>") >= 0;
						boolean isMkitScriptEnd = strLine.indexOf("</mkit:script>") >= 0;
						if(isMkitScript){
							inMkit=true;
							if (strPrevLine != null){
								mkvFileWriter.write(strPrevLine.replace("\\", "\\\\").replace("\"", "\\\"") + "\\r\\n");
							}
						}else if(isMkitScriptEnd){
							inMkit=false;
							if (strPrevLine!= null && afterIsScript==false){
								jsFileWriter.write(strPrevLine + "\n");
							}
						}else if(inMkit && strPrevLine!= null && beforeIsMkitScriptEnd==false && beforeIsMkitScript==false && afterIsScript==false){
							jsFileWriter.write(strPrevLine + "\n");
						}else if(strPrevLine!= null && beforeIsMkitScriptEnd==false && beforeIsMkitScript==false && afterIsScript==false){
							mkvFileWriter.write(strPrevLine.replace("\\", "\\\\").replace("\"", "\\\"") + "\\r\\n");
						} 
						strPrevLine=strLine;
						// Each indexOf gives -1 when its tag is absent, so the sum is -2 only when
						// neither <script> nor </script> occurs.
						afterIsScript=strPrevLine.indexOf("<script>")+strPrevLine.indexOf("</script>")!=-2;
						beforeIsMkitScript = strPrevLine.indexOf("<mkit:script>") >= 0;
						beforeIsMkitScriptEnd = strPrevLine.indexOf("</mkit:script>") >= 0;
					}
					// The last line has no successor, so it is placed here by the same rules,
					// going to the script file if a block is still open.
					if (strPrevLine!= null && beforeIsMkitScriptEnd==false && beforeIsMkitScript==false && afterIsScript==false){
						if(inMkit){
							jsFileWriter.write(strPrevLine + "\n");
						}else{
							mkvFileWriter.write(strPrevLine.replace("\\", "\\\\").replace("\"", "\\\"") + "\\r\\n");
						}
					}
					mkvFileWriter.write("\"");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Both writers are closed before minify, because minify renames the script file and
			// rewrites it.
			mkvFileWriter.write("});");
			mkvFileWriter.flush();
			mkvFileWriter.close();
			jsFileWriter.flush();
			jsFileWriter.close();
			minify(jsBundleFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null if the writer cannot be opened; an existing file is truncated, not appended to.
	 */
	private FileWriter getFileWriter(File file){
		FileWriter mkvWriter = null;
		try {
			mkvWriter = new FileWriter(file, false);
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: unable to open output stream for "
					+ file.getAbsolutePath());
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mkvWriter;
	}
	
	/**
	 * Creates the file if it is absent and returns null if creation fails.
	 */
	private File getFile(File folder, String fileName){
		File bundleFile = new File(folder, fileName);
		if (!bundleFile.exists()) {
			try {
				bundleFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return bundleFile;
	}
	
	public static MkvBundles getInstance() {
		if (singleton == null)
			singleton = new MkvBundles();
		return singleton;
	}
	
	/**
	 * Renames the file to name.in and has Closure Compiler write the minified result back under
	 * the original name, with warnings quieted. The finally block then deletes the .in input.
	 * Returns true only when the runner returns 0.
	 */
	private boolean minify(File outputFile) throws IOException {
		boolean worked = false;
		List<String> args = new ArrayList<String>();
		
		String newName = outputFile.toString() + ".in";
		File oldFile = new File(outputFile.toString());
		File newFile = new File(newName);			
		oldFile.renameTo(newFile);
		
		args.add("--js");
		args.add(newName);

		args.add("--js_output_file");
		args.add(outputFile.toString());
		//suppress compiler warnings
		args.add("--warning_level=QUIET");
		
		String[] closureArgs = args.toArray(new String[args.size()]);
		
		try {
			worked =  ClosureCompilerRunner.runClosureCompiler(closureArgs) == 0;
			
			
		} catch (Exception e) {
			System.out.println("Error compressing bundle file '" + outputFile.getPath() + "': " + e.getMessage());
		} finally {
			//removing the renamed source file used as minification input
			File sourceFile = new File(newName);
			sourceFile.delete();
		}
		return worked;
	}

	public static void main(String[] args) {
		MkvBundles mkvBundles = MkvBundles.getInstance();
		if (!mkvBundles.parseCommandLine(args))
			System.exit(1);
		mkvBundles.process();
	}
}
