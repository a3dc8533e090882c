package com.ralrerix.web.app.utils;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DefaultContentHandler;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.utils.xml.MessageRouter;
import com.ralrerix.utils.xml.SAXHelper;
import com.ralrerix.utils.xml.SAXParsingException;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.yahoo.platform.yui.compressor.YUICompressor;

import java.io.BufferedInputStream;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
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
 * The JavaScriptBundles class provides a collection of "bundles" of JavaScript files, defined in jsBundles.xml,
 * that can be included on a page using a single &lt;script src="bundle.js"&gt; tag. Each bundle can optionally
 * be minified when it is generated.
 *
 *	<p>This class also provides a static getInstance() method so that it can be initialized and pulled from
 *	a single place.
 */
public class JavaScriptBundles
{
	private static final String JS_BUNDLES_FILE_NAME = "jsBundles.xml";
	private static final String JS_BUNDLES_DIR_PATH = "./WEB-INF/xml";
	private static final String JS_DESCRIPTORS_DIR_PATH = "./WEB-INF/jsBundleDescs/";

	// The resource bundle that is used for dependency support.
	private static final String JS_FILEDEPS_PROPERTY_NAME = "jsfiledeps";

	// The name of this class. Used for diagnostics.
	private static final String CLASS_NAME = "com.ralrerix.web.app.utils.JavaScriptBundles";

	// The singleton instance of the JavaScriptBundles class.
	private static final JavaScriptBundles singleton = new JavaScriptBundles();

	private Map<String, JavaScriptBundle> bundles;

	// The resolved XML file containing the JavaScript bundles.
	private File xmlFile;

	// The resolved application server root directory. This is used to resolve the files in the bundles.
	private File appRootDir;

	private String bundlesPath;

	// The log file where any error messages should be written.
	private PrintWriter logPW;

	private File logFile;

	private File descFile;

	private Properties descProperties;

	// The bundle name that is being processed. If specified on the command-line,
	// only that bundle will be processed.
	private String bundleName = "";

	private JavaScriptBundles()
	{
		// Initialize this via getInstance()!
	}

	/**
	 * Gets the JavaScriptBundle with the specified name or null if the bundle
	 * name is not recognized.
	 * @param bundleName
	 * @return
	 */
	public JavaScriptBundle get( String bundleName )
	{
		// The lazy load is not synchronized, so concurrent first calls may each parse the file;
		// the last one to finish sets bundles.
		if( bundles == null )
			initializeBundles(); // reads the bundles file the first time a bundle is requested

		// Parse errors return false and leave bundles null, so every call keeps retrying and then
		// throws.
		if( bundles == null )
			throw new IllegalStateException("Unable to initialize the JavaScript Bundles!");

		return bundles.get(bundleName);
	}

	/**
	 * Gets the JavaScript Bundle descriptors for the provide bundle.
	 * @param bundleName
	 * @return the descriptors.
	 */
	public String getDescriptors( String bundleName )
	{
		// The name is joined into the path as is, so "a/b" reads a file in a subdirectory.
		// getDescriptors does not check that the bundle exists.
		String fileName = JS_DESCRIPTORS_DIR_PATH + bundleName + ".txt";
		return FileLoader.getInstance().getFileContents(fileName);
	}

	/**
	 * Returns the full path to the specified bundle. This does not check whether the bundle
	 * file actually exists.
	 * @param bundleName
	 * @return
	 */
	public String getBundlePath( String bundleName )
	{
		JavaScriptBundle b = get(bundleName);

		// Just in case someone typed in the file name instead of the bundle name, make sure this is a valid bundle.
		if( b == null )
			throw new IllegalArgumentException("Unknown Bundle: " + bundleName);

		// bundlesPath comes from the dir attribute of the root element and is null if that
		// attribute is missing.
		return bundlesPath + "/" + b.getFileName();
	}

	public static JavaScriptBundles getInstance()
	{
		return singleton;
	}

	/**
	 * This main method can be used to process the jsBundles.xml file.
	 * It will generate the JavaScript bundle files and descriptor files based on those definitions.
	 *
	 * Usage: java com.ralrerix.web.app.utils.JavaScriptBundles
	 *  [jsBundles_Path] [jsDescs_Path] [application_Root] [log_file] [bundle_name]
	 *
	 *	<p> &nbsp;&nbsp;&nbsp;&nbsp;<b>jsBundles_Path</b> (required) - The path to the jsBundles.xml file.
	 *
	 *	<p> &nbsp;&nbsp;&nbsp;&nbsp;<b>jsDescs_Path</b> (required) - The path to the properties file that
	 *	maps JavaScript files to their descriptor ids.
	 *
	 *	<p> &nbsp;&nbsp;&nbsp;&nbsp;<b>application_Root</b> (required) - The application root directory
	 *	used to resolve the files in the bundles.
	 *
	 *	<p> &nbsp;&nbsp;&nbsp;&nbsp;<b>log_file</b> (optional) - The text file where the diagnostics
	 *	messages for the parsing and generation of the JavaScript Bundles will be stored.
	 *
	 *	<p> &nbsp;&nbsp;&nbsp;&nbsp;<b>bundle_name</b> (optional) - If specified, only this bundle is generated.
	 *
	 * @param args
	 */
	public static void main(String[] args) throws IOException
	{
		// A fresh instance keeps command-line state apart from the shared singleton used by the
		// web application.
		JavaScriptBundles jsb = new JavaScriptBundles();

		if( !jsb.parseCommandLine(args) )
		{
			System.exit(1);
		}

		boolean success = jsb.process();

		jsb.closeLogFile();

		if( !success )
		{
			System.exit(1);
		}

		System.out.println("\nSuccessfully processed file: " + jsb.xmlFile);
		if( jsb.logPW != null )
			System.out.println("Diagnostics written to file: " + jsb.logFile.getCanonicalPath());
	}

	private void closeLogFile()
	{
		if( logPW == null )
			return;

		logPW.close();
	}

	private boolean parseCommandLine( String[] args ) throws IOException
	{
		if( args.length < 3 )
		{
			System.err.println("Invalid arguments: [jsBundles_Path] [jsDescs_Path] [application_Root] [log_file]");
			return false;
		}

		xmlFile = new File(args[0]);
		if( !xmlFile.exists() )
		{
			System.err.println("The JavaScript Bundles file does not exist: " + xmlFile.toString());
			return false;
		}

		if( !xmlFile.isFile() )
		{
			System.err.println("The JavaScript Bundles argument is not a file: " + xmlFile.toString());
			return false;
		}

		descFile = new File(args[1]);
		if( !descFile.exists() )
		{
			System.err.println("The JavaScript Descriptors file does not exist: " + descFile.toString());
			return false;
		}

		if( !descFile.isFile() )
		{
			System.err.println("The JavaScript Descriptors argument is not a file: " + descFile.toString());
			return false;
		}

		appRootDir = new File(args[2]);
		if( !appRootDir.exists() )
		{
			System.err.println("The Application Root directory does not exist: " + appRootDir.toString());
			return false;
		}

		if( !appRootDir.isDirectory() )
		{
			System.err.println("The Application Root argument is not a directory: " + appRootDir.toString());
			return false;
		}

		if( args.length >= 4 )
		{
			logFile = new File(args[3]);

			try
			{
				// If the log cannot be opened, processing goes on without a log.
				logPW = new PrintWriter(logFile);
			} catch( FileNotFoundException fnfe )
			{
				System.err.println("Unable to write to the specified log file: "
						+ logFile.getCanonicalPath() + ": " + fnfe.getMessage());
			}
		}

		if( args.length >= 5 )
		{
			bundleName = args[4];
		}

		return true;
	}

	private boolean process()
	{
		if( logPW != null )
		{
			logPW.println("# The JavaScript Bundles Processor was run on " + new Date(System.currentTimeMillis()));
			logPW.println("#");
		}

		if( !initializeBundles(xmlFile) )
		{
			return false;
		}

		// Load all of the file/descriptor information in one pass...
		loadDescriptorInfo();

		// Collect the working folders...
		File bundleOutputDir = new File(appRootDir, this.bundlesPath);
		File bundleDescOutputDir = new File(appRootDir, "WEB-INF/jsBundleDescs");
		if( !bundleOutputDir.exists() && !bundleOutputDir.mkdirs() )
		{
			System.err.println("Unable to create the bundles directory: " + bundleOutputDir.toString());
			return false;
		}

		if( !bundleDescOutputDir.exists() && !bundleDescOutputDir.mkdirs() )
		{
			System.err.println("Unable to create the bundle descriptors directory: " + bundleDescOutputDir.toString());
			return false;
		}

		Messages messages = MessagesManager.getInstance().getMessages(Locale.ENGLISH);
		Set<String> usedFiles = new HashSet<String>();

		for( JavaScriptBundle b : bundles.values() )
		{
			String bn = b.getBundleName();
			// An empty name means all bundles; otherwise only the named one is generated, and an
			// unknown name generates nothing yet still succeeds.
			if( StringUtils.isNotEmpty(this.bundleName) && !bn.equals(this.bundleName) )
				continue;

			// Stops at the first bundle that fails, so later bundles are not written.
			if( !b.generate(bundleOutputDir, this.appRootDir, descProperties, bundleDescOutputDir, messages) )
				return false;

			List<JavaScriptFile> files = b.getFiles();
			int count = files.size();
			for( JavaScriptFile f : files )
				usedFiles.add(f.toString());

			System.out.format("\nProcessed bundle '%s':\n", bn);
			System.out.format("  + source size: %,8d bytes\n", b.getInitialSize());
			System.out.format("  + final size:  %,8d bytes\n", b.getFinalSize());
			System.out.format("  + %d file(s)\n", count);
			System.out.format("  + %d descriptor(s) with %d unresolved.\n", b.descriptors.size(), b.unresolvedDescriptors );

			if( logPW != null )
			{
				logPW.println("");
				logPW.println("#############################################################################");
				logPW.println("# Bundle Details: " + bn);
				logPW.println("#############################################################################");
				logPW.println("");
				logPW.println("Files Included: " + count);
				for( JavaScriptFile f : files )
				{
					logPW.format("  o %s\n", f);
				}

				if( b.isDepSort() )
				{
					logPW.println("");
					logPW.format("The minimum set of files needed to include all dependencies is %d:\n",
						b.getRootFileList().size());
					for( String f : b.getRootFileList() )
					{
						logPW.format("  o %s\n", f);
					}
				}
			}
		}

		// Collect any unreferenced files.
		List<String> unreferencedFiles = getAllJavaScriptSourceFiles("javascript/mojo/js/source");
		// Only files from bundles that were processed count as used, so a single-bundle run
		// reports files from the other bundles as unreferenced.
		for( String uf : usedFiles )
		{
			unreferencedFiles.remove(uf);
		}

		if( unreferencedFiles.size() > 0 )
		{
			System.out.format("Found %d files that are not in any bundle.\n", unreferencedFiles.size());

			if( logPW != null )
			{
				logPW.println("");
				logPW.println("#############################################################################");
				logPW.println("# Unused File Analysis");
				logPW.println("#############################################################################");
				logPW.println("");
				logPW.println("The following files do not appear in any bundle:");

				for( String uf : unreferencedFiles )
				{
					logPW.println("  o " + uf);
				}
			}
		}

		return true;
	}

	private List<String> getAllJavaScriptSourceFiles( String rootDirPath )
	{
		ArrayList<String> files = new ArrayList<String>();
		File rootDir = new File(appRootDir, rootDirPath);

		if( !rootDir.isDirectory() )
		{
			System.out.println("! Unable to resolve root directory: " + rootDir.toString());
			return files;
		}

		collectJavaScriptFiles(rootDir, rootDirPath, files);

		return files;
	}

	private void collectJavaScriptFiles( File rootDir, final String rootDirPath, final List<String> files )
	{
		// Subdirectories are walked from inside the filter as a side effect. Their files are added
		// before this directory's own files, and the directory entry itself is dropped because its
		// name does not end in ".js".
		String[] filenames = rootDir.list( new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				File f = new File(dir, name);
				if( f.isDirectory() )
				{
					collectJavaScriptFiles(f, rootDirPath + "/" + name, files);
				}
				else if( !f.isFile() )
					return false;

				return name.endsWith(".js");
			}
		});

		// Add those files in this directory to the list.
		for( String f : filenames )
		{
			files.add(rootDirPath + "/" + f);
		}
	}

	// Loads the file/descriptor properties into memory once.
	private void loadDescriptorInfo()
	{
		InputStream in = null;

		try
		{
			in = new FileInputStream(descFile);
			descProperties = new Properties();
			descProperties.load(in);
		}
		catch( FileNotFoundException e )
		{
			e.printStackTrace();
			return;
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			if( in != null )
			{
				try
				{
					in.close();
				}
				catch( IOException e)
				{
					// ignore
				}
			}
		}
	}

	private boolean initializeBundles()
	{
		InputStream in = null;
		String fileName = JavaScriptBundles.JS_BUNDLES_DIR_PATH + "/" + JavaScriptBundles.JS_BUNDLES_FILE_NAME;
		try
		{
			FileLoader fileLoader = FileLoader.getInstance();

			in = fileLoader.getFileInputStream(fileName);

			// The systemId is a file URL so the parser can resolve relative references in the XML.
			return initializeBundles(in, new File(fileLoader.getRealPath(fileName)).toURI().toURL().toString(),
			new DefaultMessageRouter()
				{
					@Override
					public void error(String message)
					{
						System.err.println("Error: " + message);
					}

					@Override
					public void warning(String message)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeBundles", "Warning: " + message);
					}
				},
				"../");
		}
		catch( MalformedURLException e )
		{
			throw new IllegalStateException("Unable to construct URL from JavaScript Bundles XML: "
				+ fileName);
		}
		finally
		{
			if( in != null )
			{
				try
				{
					in.close();
				}
				catch( IOException e )
				{
					// ignore
				}
			}
		}
	}

	private boolean initializeBundles( File bundlesFile )
	{
		InputStream in = null;

		try
		{
			File selectedBundlesFile = bundlesFile;
			boolean success = false;

			DefaultMessageRouter messageRouter = new DefaultMessageRouter()
				{
					@Override
					public void error(String message)
					{
						System.err.println("Error: " + message);
					}

					@Override
					public void warning(String message)
					{
						if( JavaScriptBundles.this.logPW != null )
							JavaScriptBundles.this.logPW.println("Warning: " + message);
					}
				};

			in = new BufferedInputStream(new FileInputStream(selectedBundlesFile));

			success = initializeBundles(in, selectedBundlesFile.toURI().toURL().toString(), messageRouter, "");

			return success;
		}
		catch( MalformedURLException mue )
		{
			mue.printStackTrace();
		}
		catch( FileNotFoundException fnfe )
		{
			fnfe.printStackTrace();
		}
		finally
		{
			if( in != null )
			{
				try
				{
					in.close();
				}
				catch( IOException ioe )
				{
					// ignore
				}
			}
		}

		return false;
	}

	private boolean initializeBundles( InputStream in, String systemId, MessageRouter messageRouter, String pathPrefix )
	{
		try
		{
			JavaScriptBundlesContentHandler jsbCH = new JavaScriptBundlesContentHandler(systemId, messageRouter);
			jsbCH.setRelativePathPrefix(pathPrefix);

			// The fourth argument to SAXHelper.parseXmlStream is true; its meaning is defined by
			// SAXHelper.
			SAXHelper.parseXmlStream(in, systemId, jsbCH, true, messageRouter);

			this.bundles = jsbCH.getBundles();
			this.bundlesPath = jsbCH.getBundleDirectory();

			return true;
		}
		catch( SAXParsingException e )
		{
			System.err.println("Error during JavaScript Bundle initialization: " + e.getMessage());
		}
		catch( Exception e )
		{
			System.err.println("Error during JavaScript Bundle initialization: " + e.getMessage());
		}

		return false;
	}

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

		private static final String ELEM_JSDIR = "jsDir";

		private static final String ATTR_JSDIR_PATH = "path";

		private static final String ELEM_JSFILE = "jsFile";

		private static final String ATTR_JSFILE_NAME = "name";

		private String bundleDir;

		private JavaScriptBundle currentBundle;

		private Map<String, JavaScriptBundle> bundles;

		private String currentPath;

		// The relative path to prepend to any relative paths defined in the bundles.
		// This is set before parsing starts.
		private String relPathPrefix;

		public JavaScriptBundlesContentHandler(String systemId, MessageRouter messageRouter)
		{
			super(systemId, messageRouter);
		}

		public void setRelativePathPrefix( String pathPrefix )
		{
			relPathPrefix = pathPrefix;
		}

		public Map<String, JavaScriptBundle> getBundles()
		{
			return bundles;
		}

		public String getBundleDirectory()
		{
			return bundleDir;
		}

		/*
		 * @see
		 * org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String,
		 * java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts)
			throws SAXException
		{
			super.startElement(namespaceURI, localName, qualifiedName, atts);

			// localName is used, so elements are matched by local name, without a prefix.
			if( localName.equals(ELEM_JSBUNDLES) )
			{
				bundleDir = atts.getValue(ATTR_JSBUNDLES_DIR);
			}
			else if( localName.equals(ELEM_JSBUNDLE) )
			{
				String bundleName = atts.getValue(ATTR_JSBUNDLE_NAME);
				// Boolean.valueOf is true only for "true", ignoring case; a missing attribute
				// means false.
				boolean minify = Boolean.valueOf(atts.getValue(ATTR_JSBUNDLE_MINIFY));
				boolean depSort = Boolean.valueOf(atts.getValue(ATTR_JSBUNDLE_DEPENDENCYSORT));
				String inheritFromBundle = atts.getValue(ATTR_JSBUNDLE_INHERITS);
				String excludesBundleList = atts.getValue(ATTR_JSBUNDLE_EXCLUDES);
				String minifyFlags = atts.getValue(ATTR_JSBUNDLE_MINIFYFLAGS);
				String minifyType = atts.getValue(ATTR_JSBUNDLE_TYPE);

				// A bundle may only be defined once per file.
				if( bundles != null && bundles.containsKey(bundleName) )
				{
					messageRouter.error("Bundle '" + bundleName
						+ "' is defined more than once in the same file!");
				}

				currentBundle = new JavaScriptBundle(bundleName, minify, depSort, messageRouter, excludesBundleList,
					minifyFlags, minifyType);

				if( bundles == null )
					bundles = new TreeMap<String, JavaScriptBundle>();

				// Now that we have the current bundle defined, we can add it to the map.
				bundles.put(bundleName, currentBundle);

				// Handle any inherited bundle.
				if( inheritFromBundle != null )
				{
					if( bundles.containsKey(inheritFromBundle) )
					{
						JavaScriptBundle inheritFromWrapper = bundles.get(inheritFromBundle);
						List<JavaScriptFile> inheritedBundle = inheritFromWrapper.getFiles();
						// Copies the parent's files as they stand now. A depSort parent only has
						// files after its closing tag, so it has to be closed before this bundle
						// opens.
						for( JavaScriptFile f : inheritedBundle )
						{
							currentBundle.addInheritedFile(f);
						}
					}
					else
					{
						// Always force the inherited bundle to be defined before we use it.
						messageRouter.error("Bundle '" + inheritFromBundle
							+ "' must be defined before it can be inherited into bundle '" + bundleName + "'.");
					}
				}
			}
			else if( localName.equals(ELEM_JSDIR) )
			{
				// The prefix is "../" when loaded through FileLoader and "" from the command line,
				// so the same XML resolves against either location. Every jsFile after this uses
				// this path until the next jsDir.
				currentPath = relPathPrefix + atts.getValue(ATTR_JSDIR_PATH);
			}
			else if( localName.equals(ELEM_JSFILE) )
			{
				String fileName = atts.getValue(ATTR_JSFILE_NAME);
				// A jsFile outside any jsBundle has no current bundle and throws a
				// NullPointerException.
				currentBundle.addFile(currentPath, fileName);
			}
		}

		/*
		 * @see
		 * org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String,
		 * java.lang.String)
		 */
		@Override
		public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
		{
			super.endElement(namespaceURI, localName, qualifiedName);

			if( localName.equals(ELEM_JSBUNDLE) )
			{
				currentBundle.allFilesAdded();
			}
			else if( localName.equals(ELEM_JSBUNDLES) )
			{
				// Process any exclusions after all files and bundles are included.
				for( JavaScriptBundle b : this.bundles.values() )
				{
					// Runs after every bundle is closed, so an excluded bundle may be defined
					// after the bundle that excludes it. A bundle that excludes others and has no
					// files of its own fails here on its null list.
					b.processExclusions(this.bundles);
				}
			}
		}
	}

	public static class JavaScriptBundle
	{
		/**
		 * The name of the bundle.
		 */
		private String bundleName;
		private boolean minify;

		private boolean depSort;
		private String minifyFlags;
		private String minifyType;

		/**
		 * The collection of files that are contained in the bundle.
		 */
		private List<JavaScriptFile> files;

		/**
		 * The name of the bundle file.
		 */
		private String fileName;

		private JavaScriptDependencyAnalyzer dependencyAnalyzer;
		private List<String> rootFileList;

		// The message router to use for error/warning messages.
		private MessageRouter msgRouter;

		private long finalBytes;

		private long sourceBytes;

		private Set<Integer> descriptors;

		private int unresolvedDescriptors;

		private String excludes;

		private Set<String> inheritedBundleFiles;

		private static final String ATTR_JSBUNDLE_TYPE_YUI = "yui";
		private static final String ATTR_JSBUNDLE_TYPE_CLOSURE = "closure";
		private static final String ATTR_JSBUNDLE_TYPE_COMMENTS = "comments-only";

		public JavaScriptBundle( String bundleName, boolean minify, boolean depSort,
			MessageRouter msgRouter, String excludes, String minifyFlags, String minifyType )
		{
			this.bundleName = bundleName;
			this.fileName = constructBundleFileName(bundleName);
			this.minify = minify;
			this.depSort = depSort;
			this.msgRouter = msgRouter;
			this.excludes = excludes;
			this.minifyFlags = minifyFlags;
			this.minifyType = minifyType;

			if( depSort )
			{
				initializeJavaScriptDependencyAnalyzer();
			}
		}

		public String getBundleName()
		{
			return bundleName;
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

		public String getMinifyType()
		{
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
			return this.finalBytes;
		}

		public boolean generate( File outputDir, File rootDir, Properties props, File bundleDescOutputDir, Messages msgs )
		{
			Writer out = null;
			File fileOut = new File(outputDir, this.fileName);

			try
			{
				out = new BufferedWriter(new FileWriter(fileOut));

				this.sourceBytes = 0L;
				descriptors = new TreeSet<Integer>();

				for( JavaScriptFile file : files )
				{
					String contents = file.getFileContents(rootDir);
					// Counts chars, not bytes, including the line separators added when the file
					// is read. The final size after minifying is a byte count from the file
					// system.
					this.sourceBytes += contents.length();
					out.write(contents);

					// Now copy the descriptors for this source file if any of them exist.
					String ip = file.getPath() + "/" + file.getFilename();
					// Strips the leading "javascript/" so the key matches the descriptor
					// properties, e.g. "javascript/mojo/js/source/a.js" becomes
					// "mojo/js/source/a.js". A path shorter than that prefix throws here and fails
					// the whole bundle.
					ip = ip.substring("javascript/".length());
					String v = (String)props.get(ip);
					if( v != null )
					{
						StringTokenizer st = new StringTokenizer(v, " ");
						while( st.hasMoreTokens() )
						{
							try
							{
								Integer idx = Integer.valueOf(st.nextToken());
								descriptors.add(idx);
							}
							catch( NumberFormatException e )
							{
								// A non-numeric token is skipped and the other ids are still
								// collected.
								e.printStackTrace();
							}
						}
					}
				}

				// The writer must be closed, so all data is flushed, before the minifier reads the
				// file or fileOut.length() is taken.
				out.close();
				out = null;

				if( this.minify )
				{
					minify( fileOut );
					this.finalBytes = fileOut.length();
				}
				else
				{
					// Without minifying, the final size is the same char count, not a size
					// measured on disk.
					this.finalBytes = this.sourceBytes;
				}

				// Now generate the corresponding descriptor file for this bundle.
				generateDescFile(bundleDescOutputDir, msgs);

				return true;
			}
			catch( FileNotFoundException e )
			{
				msgRouter.error("Unable to generate bundle file '" + fileOut.getPath() + "': " + e.getMessage());
				return false;
			}
			catch( IOException e )
			{
				msgRouter.error("Unable to generate bundle file '" + fileOut.getPath() + "': " + e.getMessage());
				return false;
			}
			catch( Exception e )
			{
				msgRouter.error("Unable to generate bundle file '" + fileOut.getPath() + "': " + e.getMessage());
				return false;
			}
			finally
			{
				if( out != null )
				{
					try
					{
						out.close();
					}
					catch( IOException ioe )
					{
						// ignored
					}
				}
			}
		}

		private void generateDescFile( File bundleDescOutputDir, Messages msgs )
		{
			Writer out = null;
			File fileOut = new File(bundleDescOutputDir, this.bundleName + ".txt");

			try
			{
				out = new BufferedWriter(new FileWriter(fileOut));
				boolean first = true;

				// The ids come out in ascending order because descriptors is a TreeSet, e.g.
				// "mstrWeb.12,mstrWeb.40".
				for( Integer idx : this.descriptors )
				{
					if( first )
						first = false;
					else
						out.append(",");

					String key = "mstrWeb." + idx.toString();
					out.append(key);

					// also verify we have this message in the messages and, if not, count it as unresolved.
					if( !msgs.hasString(key))
						this.unresolvedDescriptors++;
				}

				out.close();
				out = null;
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			finally
			{
				if( out != null )
				{
					try
					{
						out.close();
					}
					catch( IOException ioe )
					{
						// ignored
					}
				}
			}
		}

		/**
		 * Adds the javascript file to this bundle.
		 * @param path The path of the JavaScript file relative to the webapps roots.
		 * @param filename The name of the file.
		 */
		void addFile( String path, String filename )
		{
			addFile(new JavaScriptFile(path, filename));
		}

		private void initializeJavaScriptDependencyAnalyzer()
		{
			// getBundle throws MissingResourceException rather than returning null, so the error
			// branch does not run in practice.
			ResourceBundle rb = ResourceBundle.getBundle(JS_FILEDEPS_PROPERTY_NAME);
			if( rb == null )
			{
				msgRouter.error("Unable to find the resource bundle: " + JS_FILEDEPS_PROPERTY_NAME);
			}
			else
			{
				// Load all of the dependencies.
				JavaScriptDependencyAnalyzer.loadFileDependenciesBundle(rb, "javascript/");
			}

			dependencyAnalyzer = new JavaScriptDependencyAnalyzer();
		}

		private void ensureList()
		{
			if( files == null )
			{
				files = new ArrayList<JavaScriptFile>();
			}
		}

		/**
		 * Adds file to the current bundle that have been inherited by including an entire
		 * other bundle.
		 * @param js
		 */
		private void addInheritedFile( JavaScriptFile js )
		{
			addFile(js);

			if( inheritedBundleFiles == null )
				inheritedBundleFiles = new HashSet<String>();

			inheritedBundleFiles.add(js.toString());
		}

		private void addFile( JavaScriptFile js )
		{
			// The duplicate check only sees files already in the list, so for depSort bundles it
			// catches nothing before allFilesAdded runs.
			if( files != null && files.contains(js) )
			{
				msgRouter.warning("File '" + js.getFilename() + "' is already part of the '" + bundleName
						+ "' bundle. It is being added multiple times!");
			}
			else if( depSort )
			{
				// With depSort on, files go to the dependency analyzer instead of the list; the
				// list is built only in allFilesAdded, so files stays null until the closing
				// jsBundle tag.
				dependencyAnalyzer.add(js.toString());
			}
			else
			{
				ensureList();
				files.add(js);
			}
		}

		/**
		 * Reads the file contents, treating each byte as one character.
		 */
		private String readFileContentsFast( String filename ) throws FileNotFoundException, IOException
		{
			FileChannel channel = new FileInputStream(filename).getChannel();
			byte[] barray = new byte[8192];
			ByteBuffer bb = ByteBuffer.wrap(barray);

			int nRead;

			StringBuilder sb = new StringBuilder();
			// Each byte becomes one char, so multi-byte encodings such as UTF-8 are split into
			// separate chars. The rewrite through FileWriter then uses the platform encoding.
			while ((nRead = channel.read(bb)) != -1) {
				for (int i=0; i< nRead;i++)
					sb.append((char) barray[i]);
				bb.clear();
			}
			return sb.toString();
		}

		private void writeFileContents( String outfile, String content )
		{
			Writer out = null;
			File fileOut = new File(outfile);

			try
			{
				out = new BufferedWriter(new FileWriter(fileOut));
				out.append(content);
				out.close();
				out = null;
			}
			catch( IOException ioe )
			{
				// ignore
			}
			finally
			{
				if( out != null )
				{
					try
					{
						out.close();
					}
					catch( IOException ioe )
					{
						// ignore
					}
				}
			}
		}

		private boolean stripComments( String fileName )
		{
			try
			{
				// read the file and strip block comments
				String fileContent = readFileContentsFast(fileName);
				StringBuffer contentNoComments = new StringBuffer();

				Matcher multiLineBlocksMatcher = Pattern.compile(
					"/\\*(?:(?!\\*/|/\\*).)*+(?:/\\*(?:(?!\\*/|/\\*).)*+\\*/(?:(?!\\*/|/\\*).)*+)*+.*?\\*/",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher( fileContent );

				if (multiLineBlocksMatcher.find()) {
				  do {
				    multiLineBlocksMatcher.appendReplacement(contentNoComments, "");
				  } while (multiLineBlocksMatcher.find());
				}
				multiLineBlocksMatcher.appendTail(contentNoComments);

				// remove one line comment, not preceded by ":" and avoid escaped "\"
				Pattern removedLinesComments = Pattern.compile("(?<=[^:\\x5C])(//).*", Pattern.CASE_INSENSITIVE );

				Matcher oneLineCommentsMatcher = removedLinesComments.matcher(contentNoComments.toString());
				contentNoComments.setLength(0);
				while (oneLineCommentsMatcher.find()) {
					oneLineCommentsMatcher.appendReplacement(contentNoComments, "");
				}
				oneLineCommentsMatcher.appendTail(contentNoComments);

			// switch back to original file and write the stripped content
				writeFileContents(fileName, contentNoComments.toString());
			}
			catch( Exception fnf )
			{
			}

			return true;
		}

		private boolean minify(File bundleFile) throws IOException
		{
			boolean result = false;
			ArrayList<String> arguments = new ArrayList<String>();

			// The type attribute is required whenever minify is true; if it is missing,
			// getMinifyType() returns null and this throws, which generate() reports as a failure.
			if(this.getMinifyType().contentEquals(ATTR_JSBUNDLE_TYPE_YUI))
			{
				// Preserve all semicolons in the compressed output.
			arguments.add("--preserve-semi");

			arguments.add("-o");
			arguments.add(bundleFile.toString());

			if( this.minifyFlags != null )
			{
				// Flags are split on single spaces, so two spaces in a row give an empty argument.
				String[] minifyFlags = this.minifyFlags.split(" ");
				for( int i = 0; i < minifyFlags.length; i++ )
					arguments.add(minifyFlags[i]);
			}

				// input files list last for YUI compressor
				arguments.add(bundleFile.toString());

			String[] compressorArguments = arguments.toArray(new String[arguments.size()]);

			// YUICompressor.main gives no status code, so result is true whenever no exception
			// escapes.
			YUICompressor.main(compressorArguments);
			result = true;
			}
			else if(this.getMinifyType().contentEquals(ATTR_JSBUNDLE_TYPE_CLOSURE))
			{
				String infile = bundleFile.toString() + ".in";
				File original = new File(bundleFile.toString());
				File newfile = new File(infile);

				// rename original so we can process it as the source
				original.renameTo(newfile);

				arguments.add("--js");
				arguments.add(infile);

				arguments.add("--js_output_file");
				arguments.add(bundleFile.toString());

				if( this.minifyFlags != null )
				{
					String[] minifyFlags = this.minifyFlags.split(" ");
					for( int i = 0; i < minifyFlags.length; i++ )
						arguments.add(minifyFlags[i]);
				}

				String[] compressorArguments = arguments.toArray(new String[arguments.size()]);

				try
				{
					int rc = ClosureCompilerRunner.runClosureCompiler(compressorArguments);
					result = (rc == 0);
				}
				catch( Exception ioe )
				{
					msgRouter.error("Error compressing bundle file '" + bundleFile.getPath()
							+ "': " + ioe.getMessage());
				}
				finally
				{
					// clean up our temporary original input file, it is not needed after it has been processed
					File preservedSource = new File(infile);
					// Runs even when the compiler fails, so a failed run can leave no bundle file
					// at all.
					preservedSource.delete();
				}
		}
		else if(this.getMinifyType().contentEquals(ATTR_JSBUNDLE_TYPE_COMMENTS))
		{
			// basic comments are stripped and that is all that required
			result = stripComments( bundleFile.toString() );
		}
			else
			{
				throw new IOException("Unknown minify type: " + this.getMinifyType());
			}
			return result;
		}

		private static String constructBundleFileName( String bundleName )
		{
			return bundleName + ".js";
		}

		private void allFilesAdded()
		{
			if( depSort )
			{
				this.rootFileList = new ArrayList<String>();
				Iterator<String> sortedIter = dependencyAnalyzer.getSortedList();
				Iterator<String> rootFileIter = dependencyAnalyzer.getRootFiles();

				while( rootFileIter != null && rootFileIter.hasNext() )
				{
					String fn = rootFileIter.next();

					// Skip those that are inherited since they will be pulled in
					// automatically via the dependency analysis code.
					if( inheritedBundleFiles != null && inheritedBundleFiles.contains(fn) )
						continue;

					rootFileList.add(fn);
				}

				ensureList();
				Collections.sort(rootFileList);
				while( sortedIter.hasNext() )
				{
					// Add the new file.
					String jspath = sortedIter.next();
					// The dependency-sorted order replaces the declared order, so inherited files
					// come back through the analyzer rather than from the inheriting step.
					files.add(new JavaScriptFile(jspath));
				}
			}
		}

		/**
		 * Removes the files of the excluded bundles from this bundle.
		 * @param bundles
		 */
		private void processExclusions( Map<String, JavaScriptBundle> bundles )
		{
			if( this.excludes != null )
			{
				StringTokenizer st = new StringTokenizer(this.excludes, ",");
				while( st.hasMoreTokens() )
				{
					String excludeBundle = st.nextToken().trim();
					if( bundles.containsKey(excludeBundle) )
					{
						JavaScriptBundle wrapper = bundles.get(excludeBundle);
						List<JavaScriptFile> excludedBundleFiles = wrapper.getFiles();
						for( JavaScriptFile f : excludedBundleFiles )
						{
							// The match uses JavaScriptFile.equals, so path and file name must
							// both agree; the same file reached through a different path string is
							// not removed.
							if( files.contains(f) )
								files.remove(f);
						}
					}
					else
					{
						// Unknown excluded bundles are ignored with a warning.
						msgRouter.warning("Unable to resolve excluded item in bundle '" + this.bundleName
								+ "': " + excludeBundle
								+ ": It does not refer to a defined bundle. Ignored.");
					}
				}
			}
		}
	}

	public static class JavaScriptFile
	{
		private String path;

		private String filename;

		public JavaScriptFile( String path, String filename )
		{
			this.path = path;
			this.filename = filename;
		}

		/**
		 * Splits at the last '/', so "a/b/c.js" gives path "a/b" and name "c.js". With no slash
		 * the path stays null, and toString returns just the name.
		 */
		public JavaScriptFile( String pathName )
		{
			int lastSlash = pathName.lastIndexOf('/');

			if( lastSlash >= 0 )
			{
				path = pathName.substring(0, lastSlash);
				filename = pathName.substring(lastSlash + 1);
			}
			else
			{
				filename = pathName;
			}
		}

		/*
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			// Must stay consistent with equals, since files.contains and remove rely on both
			// fields.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((filename == null) ? 0 : filename.hashCode());
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}

		/*
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if( this == obj )
				return true;
			if( obj == null )
				return false;
			if( getClass() != obj.getClass() )
				return false;
			JavaScriptFile other = (JavaScriptFile) obj;
			if( filename == null )
			{
				if( other.filename != null )
					return false;
			}
			else if( !filename.equals(other.filename) )
				return false;
			if( path == null )
			{
				if( other.path != null )
					return false;
			}
			else if( !path.equals(other.path) )
				return false;
			return true;
		}

		public String getPath()
		{
			return this.path;
		}

		public String getFilename()
		{
			return this.filename;
		}

		public String getFileContents( File rootDir ) throws Exception
		{
			StringBuilder sb = new StringBuilder();
			File dirFile = new File(rootDir, path);

			// Only the directory is checked here; a missing file is reported by the
			// FileNotFoundException below.
			if( !dirFile.exists() )
				throw new Exception("The JavaScript directory '" + dirFile.toString() + "' does not exist!");

			File jsFileName = new File(dirFile, filename);
			BufferedReader br = null;

			try
			{
				br = new BufferedReader(new FileReader(jsFileName));
				String line;
				while( ( line = br.readLine() ) != null )
				{
					sb.append(line);
					// Each line ends with the platform separator, so CRLF and LF input both come
					// out in the platform style, and a file with no final newline gains one.
					sb.append(System.getProperty("line.separator"));
				}
			}
			catch( FileNotFoundException fnf )
			{
				throw new Exception("The JavaScript file '" + jsFileName.toString() + "' does not exist!");
			}
			catch( IOException ioe )
			{
				throw new Exception("The JavaScript file '" + jsFileName.toString() + "' could not be read.");
			}
			finally
			{
				try
				{
					if( br != null )
						br.close();
				}
				catch( Exception e )
				{
					// ignore
				}
			}

			return sb.toString();
		}

		@Override
		public String toString()
		{
			if( path == null )
				return filename;
			else
				return path + "/" + filename;
		}
	}
}
