/*
 * Concatenates the CSS files of one named bundle into a timestamped bundle file and rewrites
 * relative url(...) references so they still resolve from the bundle directory. It also writes a
 * companion script that assigns the list of included file keys to functionName. processBundle
 * works on the inherited bundleOutputFolder, webBaseFolder, dir and buildTimeStamp fields and
 * calls fixPath for each rewritten reference. It then runs YUICompressor over the bundle file in
 * place.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssBundles extends AbstractMkitBundles {

	private static CssBundles singleton = null;
	
	/**
	 * functionName is the first text written to the index file, so the index reads as
	 * 'mkitConfig.loadedCss=[...];'.
	 */
	public CssBundles() {
		suffix = ".css";
		functionName = "mkitConfig.loadedCss=";
	}

	@Override
	protected boolean processBundle(String key, List<MkitFileName> items) {
		if (key == null || key.equals("")) {
			System.err.println("ERROR: the bundleName should not be empty!");
			return false;
		}
		File bundle = new File(bundleOutputFolder, key + "-" + buildTimeStamp + ".css");
		if (!bundle.exists()) {
			try {
				bundle.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		File index = new File(bundleOutputFolder, key + "-register-css"
				+ "-"+ buildTimeStamp + ".js");
		if (!index.exists()) {
			try {
				index.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		FileWriter fwBundle = null;
		FileWriter fwInd = null;
		try {
			
			// Both writers open with append set to false, so a rerun with the same timestamp
			// overwrites earlier output instead of adding to it.
			fwBundle = new FileWriter(bundle, false);
			fwInd = new FileWriter(index, false);
			
			fwInd.write(functionName + "[");
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: unable to open output stream for " + bundle.getAbsolutePath());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// isFirst puts commas only between index entries. A missing source file is skipped before
		// the flag changes, so it leaves neither an entry nor a stray comma.
		boolean isFirst = true;
		for (MkitFileName mfn : items) {
			File file = new File(webBaseFolder, mfn.getName());
			
			if (!file.exists()) {
				System.out.println("WARNING: The CSS file " + file.getAbsolutePath() 
						+ " doesn't exist.");
				continue;
			}
			
			try {
				if (isFirst) {
				  isFirst = false;
				} else {
				  fwInd.write(",");
				}
				
				fwInd.write(getKeyName(mfn.getName()));
						
				BufferedReader reader = new BufferedReader(new FileReader(file));
				
				// Group 1 takes everything up to and including 'url(' and its spaces, group 2 the
				// reference up to ')', and group 3 the rest. The lookahead excludes data: URIs,
				// quoted or not, so those are copied unchanged.
				Pattern p = Pattern.compile("(.*url\\s*\\(\\s*(?![\\'\\\"]?data:))([^\\)]*)(\\s*\\).*)");
				Matcher m = null;
				
				String line = null;
				String content = "";
				
				while ((line = reader.readLine()) != null) {
				  // split the line into declarations so each url(...) can be rewritten separately
				  String[] urls = line.split("[;]");
				  // Only lines that split into two or more pieces are rewritten. A line with a
				  // single declaration, with or without a trailing semicolon, is copied as is,
				  // because split drops trailing empty strings.
				  if (urls.length > 1) {
				    for (int i = 0; i < urls.length; i++) {
				      String u = urls[i];
				      // split removed the semicolons, so every piece gets its ';' back except the
				      // last one, which gets it only if the original line ended with one.
				      if (!(i+1 < urls.length)) {
				        if (line.charAt(line.length()-1) == ';') {
				          u += ";";
				        }
				      } else {
				        u += ";";
				      }
				      
				      m = p.matcher(u);
				      if (m.matches()) {
				        content += m.group(1) + fixPath(dir, mfn.getName(), m.group(2)) + m.group(3);
				      } else {
				        content += u;
				      }
				    }
				  } else {
				    content += line;
				  }
				}
				
				// Source lines are joined without separators, so each source file becomes one line
				// in the bundle, ended by CRLF.
				fwBundle.write(content + "\r\n");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
		
		try {

			fwInd.write("];");
			fwInd.flush();
			fwInd.close();
			fwBundle.flush();
			fwBundle.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// The compressor reads and writes the same path, which replaces the concatenated bundle
		// with its minified form; --preserve-semi keeps the semicolons.
		List<String> argList = new ArrayList<String>();
		argList.add("--preserve-semi");
		argList.add("-o");
		argList.add(bundle.getAbsolutePath());
		argList.add(bundle.getAbsolutePath());
		YUICompressor.main(argList.toArray(new String[argList.size()]));
		
		return true;
	}
	
	/**
	 * Makes a url reference of a source CSS file relative to the bundle directory,
	 * keeping an opening quote if there is one.
	 */
	private String fixPath(String dir, String fileName, String url) {
	  String[] fileArr = fileName.split("/");
	  String[] dirArr = dir.split("/");
	  
	  char c = url.charAt(0);
	  String quote = "";
	  
	  if (c == '\"') {
	    quote = "\"";
	  } else if (c == '\'') {
	    quote = "'";
	  }
	  
	  // One '../' per segment of dir climbs out of the bundle directory, and then the source
	  // file's folders are added. For example, dir 'css/bundles', file 'mod/a/style.css' and url
	  // "'img/x.png'" give "'../../mod/a/img/x.png'".
	  for (int i = 0; i < dirArr.length; i++) {
	    quote += "../";
	  }
	  for (int i = 0; i < fileArr.length - 1; i++) {
	    quote += (fileArr[i] + "/");
	  }

	  return quote + ((c == '\"' || c == '\'') ? url.substring(1) : url);
	}

	public static CssBundles getInstance() {
		if (singleton == null) {
			singleton = new CssBundles();
		}
		return singleton;
	}
	
	public static void main(String[] args) {
		
		CssBundles cssBundle = CssBundles.getInstance();
		
		if(!cssBundle.parseCommandLine(args)) {
			System.exit(1);
		}
		
		cssBundle.process();
		
	}
}
