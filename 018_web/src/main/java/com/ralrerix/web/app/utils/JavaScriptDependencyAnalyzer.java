package com.ralrerix.web.app.utils;

import com.ralrerix.utils.DAG;
import com.ralrerix.utils.PluginsHelper;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.utils.xml.MessageRouter;
import com.ralrerix.web.app.beans.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/******************************************************************************
* The <code>JavaScriptDependencyAnalyzer</code> class is designed to consolidate
* JavaScript (.js) file references into one coherent list, with the dependent
* files listed before the files depending on those files.  The list returned is
* topologically-sorted, based on a graph created by the analyzer, a
* <b>Directed Acyclic Graph</b> (DAG).
*****************************************************************************/
public class JavaScriptDependencyAnalyzer {
   private static final String VERTEX_PROPERTY_DEPENDENCY_ANALYZER_DEPENDENCIES_ADDED = "dependencyAnalyzer:dependenciesAdded";
   private static final String CLASS_NAME = "com.ralrerix.web.app.utils.JavaScriptDependencyAnalyzer";
   protected File dependencyFile;
   private static FileInfos fileInfos;
   private static Map<String, String> classFileMap;
   private static Map<String, List<String>> fileImplementsMap;

   protected String verboseLevel = "off";

   private DAG jsFileDAG = new DAG();

   private MessageRouter msgRouter;
   
   private List<String> customJavaScriptFiles;

   
   public JavaScriptDependencyAnalyzer() {
      setMessageRouter(new ObjectDepMessageRouter());
      this.customJavaScriptFiles = new ArrayList<String>();
   }
   
   /*
    * Returns information about what file a class resides, as specified in the resource
    * bundle that was previously loaded using 
    *    loadClassInformation(XXX, XXX)
    * methods.  Returns <code>null</code> if the information was not loaded.
    */
   public static String getFileImplementingClass(String className) {
      // Returns null both when class information was never loaded and when the class is not
      // listed.
      if (classFileMap != null) {
         return classFileMap.get(className);
      }
      return null;
   }
   
   /*
    * Returns information about what classes reside in a filename.  Returns
    * <code>empty</code> if the information was not loaded.
    */
   public static List<String> getClassesInFile(String fileName) {
      // Once loaded, this returns null for a file with no classes; an empty list is returned only
      // before loading.
      if (fileImplementsMap != null) {
         return fileImplementsMap.get(fileName);
      }
      return Collections.emptyList();
   }
   
   public static void main(String[] args) {
      JavaScriptDependencyAnalyzer analyzer = new JavaScriptDependencyAnalyzer();
      
      if (!analyzer.parseCommandLine(args)) {
         return;
      }
      
      // This is set after parsing, so parse errors go to stderr directly. Messages from here on
      // are prefixed and sent through the default router, not the class logger.
      analyzer.setMessageRouter(new DefaultMessageRouter() {
         @Override
         public void error(String msg) {
            super.error("Error: " + msg);
         }
         
         @Override
         public void warning(String msg) {
            super.warning("Warning: " + msg);
         }
      });
      
      analyzer.verboseLevel = "on";
      
      try {
         // A null folder keeps paths exactly as written in the file.
         analyzer.loadFileDependenciesFile(analyzer.dependencyFile, null);
         analyzer.processCommands(System.in, System.out);
      } catch (IOException e) {
         System.err.println("Unable to load the dependencies file: " + analyzer.dependencyFile + ": " + e.getMessage());
      }
   }
   
   /**
    * Loads file dependency information.  Each entry in the specified resource bundle
    * is a JavaScript filename, and its value is a list of <em>required</em> filenames
    * for that file.  
    * 
    * <p>Example:
    * <pre>
    *   AppContext ctx = [...];
    *   MyMap=lib/Map.js
    *</pre>
    *<p>Example dependency file entry:
    *<pre>
    *  MyMap=lib/Map.js lib/Browser.js lib/URL.js
    *</pre>
    *
    * <p>The filenames are resolved by prepending the <code>JavaScript</code> resource
    * folders as specified by the <code>AppContext</code>.
    *
    */
   public static void loadFileDependencies(AppContext ctx, String resourceBundleName) throws MissingResourceException {
      loadFileDependenciesBundle(ResourceBundleCache.getBundle(resourceBundleName), ctx.getResourcesFolder("JavaScript"));
   }
   
   /**
    * Loads class dependency information.  Each entry in the specified resource bundle
    * is a JavaScript class name (e.g. <em>a.b.Foo</em>), and its value is a filename.  
    * 
    * <p>Example:
    * <pre>
    *   AppContext ctx = [...];
    *   stringbuffer.StringBuffer=lib/StringBuffer.js
    * </pre>
    * <p> Example dependency file entry:
    * <pre>
    *   stringbuffer.StringBuffer=lib/StringBuffer.js
    * </pre>
    *
    * <p>The filenames are resolved by prepending the <code>JavaScript</code> resource
    * folders as specified by the <code>AppContext</code>.
    *
    */
   public static void loadClassInformation(AppContext ctx, String resourceBundleName) throws MissingResourceException {
      // This uses ResourceBundle directly and not ResourceBundleCache, as loadFileDependencies
      // does.
      loadClassInformationBundle(ResourceBundle.getBundle(resourceBundleName), ctx.getResourcesFolder("JavaScript"));
   }
   
   /**
    * Add a JavaScript file (such as <em>foo.js</em>), and its dependencies (e.g.
    * classes or even other files that it depends on) into the list.  
    * 
    * This could be part of an iterative scanning process, for example, scanning the
    * <code>&lt;script&gt;</code> tags of a <em>template.xsl</em> file to determine all the dependencies
    * that are needed to be included in the output, and then scanning the individual files
    * to determine additional dependencies for those files.
    * 
    * This collected list must be retrieved using the {@link #getSortedList() getSortedList} method.
    * 
    * @param jsFileName The js filename
    */
   public void add(String jsFileName) {
      addJavaScriptFileDependency(jsFileName);
   }
   
   /**
    * Returns the collected list of JavaScript files (with dependencies), in a topologically
    * sorted order.
    */
   public Iterator<String> getSortedList() {
      final Iterator<DAG.Vertex> sortedVertices = this.jsFileDAG.topoSort();
      
      return new Iterator<String>() {  // Anonymous inner class
         private int counter = 0;
         public boolean hasNext() {
            if (sortedVertices != null) {
               // Files absent from the dependency information come after every sorted file, in the
               // order they were added. If the sort returns null, nothing is listed at all, custom
               // files included.
               return sortedVertices.hasNext() || (counter < customJavaScriptFiles.size()); 
            }
            return false;
         }
         public String next() {
            // This depends on sortedVertices not being null, which holds whenever hasNext()
            // returned true.
            if (sortedVertices.hasNext()) {
               return sortedVertices.next().getKey();
            } else if (counter < customJavaScriptFiles.size()) {
               return customJavaScriptFiles.get(counter++);
            } else {
               throw new NoSuchElementException();
            }
         }
         public void remove() {
            // no-op
         }
      };
   }
   
   /**
    * Clears the internal data once a list has been generated using the {@link #getSortedList() method}.
    */
   public void clear() {
      // A new DAG drops every vertex together with its visited flag. The router must be set on it
      // again, because the constructor does not pass it on.
      jsFileDAG = new DAG();
      jsFileDAG.setMessageRouter(msgRouter);
      // Custom files are cleared together with the graph, so the next list holds no files left
      // from an earlier run.
      customJavaScriptFiles.clear();
   }
   
   /**
    * Clears any static data.  After this is called, file dependency information must be reloaded using the
    * <code>loadFileDependenciesXXX(ResourceBundle)</code> method.
    */
   public static void destroy() {
      // After this, analyzer methods that look up files fail until dependency information is
      // loaded again.
      fileInfos = null;
      classFileMap = null;
      fileImplementsMap = null;
   }
   
   public void setMessageRouter(MessageRouter msgRouter) {
      this.msgRouter = msgRouter;
      if(jsFileDAG != null) {
         jsFileDAG.setMessageRouter(msgRouter);
      }
   }
   
   static void loadFileDependenciesBundle(ResourceBundle rb, String resourcesFolder) {
      // The dependency data loads once per process; later calls are ignored until destroy() clears
      // it, even when they pass another bundle or folder.
      if (fileInfos != null) {
         return;
      } 
      
      FileInfos fis = new FileInfos();
      Enumeration<String> e = rb.getKeys();
      while(e.hasMoreElements()) {
         String key = e.nextElement();
         FileInfo fileInfo = fis.getFileInfo(prependResourceFolder(resourcesFolder, key), true);
         
         String fields = rb.getString(key);
         StringTokenizer tok = new StringTokenizer(fields);
         while (tok.hasMoreTokens()) {
            String requiredFile = tok.nextToken();
            fileInfo.addRequiresFile(prependResourceFolder(resourcesFolder, requiredFile));
         }
      }
      // The static field is set only after the whole bundle is read, so a failure part way leaves
      // it null and a later call can try again.
      fileInfos = fis;
   }
   
   static void loadClassInformationBundle(ResourceBundle rb, String resourcesFolder) {
      // Like file dependencies, class information loads only once; destroy() must run before a
      // reload has any effect.
      if (classFileMap != null) {
         return;
      }
      
      Map<String, String> newMap = new HashMap<String, String>();
      Map<String, List<String>> inverseMap = new HashMap<String,List<String>>();
      Enumeration<String> e = rb.getKeys();
      while (e.hasMoreElements()) {
         String key = e.nextElement();
         // This normalizes the file information even further: each file name 
         // is now resource-folder-qualified based on the specified AppContext.  Normally, this
         // info would be identical since the class to file information would be resource folder
         // independent.
         String fileName = prependResourceFolder(resourcesFolder, rb.getString(key));
         
         // Set up the first map: Given the class name, returns the filename implementing the class
         newMap.put(key, fileName);
         
         // Set up the second map: Given the filename, returns all the classes implemented in the filename
         List<String> classes = inverseMap.get(fileName);
         if(null == classes){
            classes = new ArrayList<String>();
            inverseMap.put(fileName, classes);
         }
         // A file that implements several classes collects every class name, in the order the
         // bundle lists its keys.
         classes.add(key);
      }
      
      // Both maps are set only after the loop ends, so readers see either none of the new data or
      // all of it.
      classFileMap = newMap;
      fileImplementsMap = inverseMap;
   }
   
   /**
    * Return an iterator to enumerate the root of the dependency DAG, consisting
    * of the "leaf" files only.
    */
   Iterator<String> getRootFiles() {
      // Sink vertices have no outgoing edges, which means no other added file requires them. That
      // makes them the smallest set that rebuilds the same dependency list.
      final Iterator<DAG.Vertex> sinkVertices = this.jsFileDAG.sinkVertices();
      return new Iterator<String>() {
         public boolean hasNext() {
            return (sinkVertices != null) && sinkVertices.hasNext();
         }

         public String next() {
            if (sinkVertices.hasNext()) {
               return sinkVertices.next().getKey();
            } else {
               throw new NoSuchElementException();
            }
         }

         public void remove() {
            // no-op
         }
      };
   }
   
   private static String prependResourceFolder(String resFolder, String resource) {
      String resourceName = resource;
      
      // Cope with plugins:
      //    PluginsHelper.resolvePlugin(...) returns "/plugins/..." or "/x/y/plugins/..." or "/javascript/..."
      // We prepend ".." to the file in the special case where ../plugins/... pattern is expected, 
      // but don't do anything otherwise for cases when "/plugins/" is embedded in the name somewhere
      resourceName = PluginsHelper.resolvePlugin(resourceName);
      String sPluginsFolder = "/plugins/";
      // A resolved path that begins with "/plugins/" is made relative to the parent folder, so
      // "/plugins/p/a.js" becomes "../plugins/p/a.js".
      if (resourceName.startsWith(sPluginsFolder)) {
         resourceName = ".." + resourceName;
      } else if (resourceName.indexOf(sPluginsFolder) > 0 ) {
         return resourceName;
      } else {
         // Otherwise the original resource, not the resolved name, gets the folder prefix: folder
         // "js/" and "lib/Map.js" give "js/lib/Map.js". With no folder the resource is used
         // unchanged.
         if (resFolder != null) {
         resourceName = resFolder + resource;
         } else {
            resourceName = resource;
         }
      }
      return resourceName;
   }
  
   
   /**
    * Every argument is checked and every error is reported before returning. If several files are
    * valid, the last one wins. Returns false on any error or when no file was given.
    */
   protected boolean parseCommandLine(String[] args) {
      int errors = 0;
      for (int counter = 0; counter < args.length; counter++) {
         String arg = args[counter];
         if (arg.startsWith("-")) {
            // Unknown switch
            ++errors;
            System.err.println("Unexpected switch: " + arg);
         } else {
            // Dependency file name
            if (!new File(arg).exists()) {
               // File does not exist
               ++errors;
               System.err.println("File does not exist: " + arg);
            } else if(!new File(arg).isFile()) {
               // Not a regular file
               ++errors;
               System.err.println("Argument does not refer to a file: " + arg);
            } else {
               dependencyFile = new File(arg);
            }
         }
      }
      
      if (errors > 0) {
         return false;
      } 
      
      if (dependencyFile == null) {
         System.err.println("No dependency file specified!");
         return false;
      }
      
      return true;
   }
   
   
   protected void processCommands(InputStream in, PrintStream out) {
      out.println("");
      out.println("=============================================================");
      out.println("Welcome to the JavaScript Dependency Analyzer Command Prompt.");
      out.println("For a list of commands, type 'help'.");
      out.print("\n> ");
      
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      try {
         String cmd = null;
         // Reading ends at end of input or when the user types quit or exit, in any case; blank
         // lines print only a new prompt.
         while ((cmd = getCommand(br)) != null) {
            processCommand(cmd);
            if (!cmd.equals("")) {
               out.println("");
            }
            out.print("> ");
         }
      } catch (IOException e) {
         // Just exit..
      }      
   }
   
   private String getCommand(BufferedReader br) throws IOException {
      String cmd = br.readLine();
      if (cmd == null ||
          cmd.equalsIgnoreCase("quit") ||
          cmd.equalsIgnoreCase("exit")) {
         return null;
      }
      // The trim is applied after the quit and exit checks, so " quit" with spaces is not taken as
      // a command to exit.
      return cmd.trim();
   }
   
   
   private void processCommand(String cmd) {
      final String whitespace = "\\s";
      
      // Splitting on single whitespace characters gives empty tokens when spaces repeat, so "add
      // a.js" reads its file argument as "".
      String[] parts = cmd.split(whitespace);
      if (parts.length > 0 && parts[0].equalsIgnoreCase("help")) {
         processHelpCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("add")) {
         processAddCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("verbose")) {
         processVerboseCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("show")) {
         processShowCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("clear")) {
         processClearCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("minify")) {
         processMinifyCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("analyze")) {
         processAnalyzeCommand(cmd, parts);
      } else if (parts.length > 0 && parts[0].equalsIgnoreCase("sort")) {
         processSortCommand(cmd, parts);
      } else {
         if (!cmd.equals("")) {
            msgRouter.info("Unrecognized command: " + cmd);
         }
      }
   }
   
   private void processAnalyzeCommand(String cmd, String[] parts) {
      // This needs fileInfos to have been loaded first; otherwise the call fails.
      fileInfos.analyzeAllDependencies(msgRouter);
      if (parts.length > 1) {
         msgRouter.info("Extra arguments are ignored.");
      }      
   }
   
   private void processClearCommand(String cmd, String[] parts) {
      clear();
      if (parts.length > 1) {
         msgRouter.info("Extra arguments are ignored.");
      }
   }
   
   private void processSortCommand(String cmd, String[] parts) {
      Iterator<DAG.Vertex> vertexItor = jsFileDAG.topoSort();
      // A null result means the sort failed and the DAG has already reported the reason through
      // the router.
      if (vertexItor == null) {
         return; // Error already reported
      }      
      displayVertexIterator(vertexItor);
      if (parts.length > 1) {
         msgRouter.info("Extra arguments are ignored.");
      }
   }
   
   private void processMinifyCommand(String cmd, String[] parts) {
      Iterator<DAG.Vertex> vertexItor = jsFileDAG.sinkVertices();
      if (vertexItor == null) {
         return; // Error already reported
      }      
      displayVertexIterator(vertexItor);
      if (parts.length > 1) {
         msgRouter.info("Extra arguments are ignored.");
      }
   }
   
   private void processShowCommand(String cmd, String[] parts) {
      Iterator<DAG.Vertex> vertexItor = jsFileDAG.getVertices();
      displayVertexIterator(vertexItor);
      if (parts.length > 1) {
         msgRouter.info("Extra arguments are ignored.");
      }
   }
   
   private void processVerboseCommand(String cmd, String[] parts) {
      if (parts.length == 1) {
         msgRouter.info("Verbose level: " + verboseLevel);
         return;
      } else if (parts.length >= 2) {
         // Values other than on or off are ignored without any message, and the level stays as it
         // was.
         if (parts[1].equalsIgnoreCase("on") || parts[1].equalsIgnoreCase("off")) {
            verboseLevel = parts[1];
            msgRouter.info("Verbose level: " + verboseLevel);
         }
      }
      if (parts.length > 2) {
         msgRouter.info("Extra arguments are ignored.");
      }
      return;
   }
   
   private void processAddCommand(String cmd, String[] parts) {
      if (parts.length <= 1) {
         msgRouter.info("Missing JavaScript file to add as a dependency.");
         msgRouter.info("Usage: add <js_file>");
         return;
      }
      addJavaScriptFileDependency(parts[1]);
      if (parts.length > 2) {
         msgRouter.info("Extra arguments are ignored.");
      }
   }
   
   private void processHelpCommand(String cmd, String[] parts) {
      msgRouter.info("add <js_file>:    Adds a JavaScript file as a dependency.");
      msgRouter.info("help:             Shows information on each command that can be invoked.");
      msgRouter.info("exit:             Exit the application.");
      msgRouter.info("quit:             Exit the application.");
      msgRouter.info("verbose ON | OFF: Turn extra diagnostic messages on or off.");
      msgRouter.info("show:             Display the list of all files needed (not sorted).");
      msgRouter.info("sort:             Display the list of all files needed, sorted topologically.");
      msgRouter.info("clear:            Clear all dependency information collected thus far.");
      msgRouter.info("minify:            Display the minimum set of files to get the identical dependency list");
      msgRouter.info("analyze:          Try to resolve all dependencies specified in the supplied");
      msgRouter.info("                  file.");
      if (parts.length > 1) {
         msgRouter.info("Extra arguments are ignored.");
      }
   }
   
   /*
    * Add directed edge between JS clients rather than adding the JS dependencies of each of the files 
    * @param fromJsFile the JS server name, with resource folder prepended, of the file to add the 'fromVertex'
    * @param toJsFile the JS server name, with resource folder prepended, of the file to add the 'toVertex'
    */
   public void addInterScriptDependencyEdge(String fromJsFile, String toJsFile){
      DAG.Vertex fromVertex = getVertexFromJsFileName(fromJsFile);
      DAG.Vertex toVertex = getVertexFromJsFileName(toJsFile);
      // If either file is unknown, no edge is added; each unknown file is queued as a custom file
      // instead.
      if (fromVertex != null && toVertex != null) {
         jsFileDAG.addEdge(fromVertex, toVertex);
      }
   }
   
   private void addJavaScriptFileDependency(String jsFileName) {
      DAG.Vertex vertex = getVertexFromJsFileName(jsFileName);
      if (vertex != null) {
         addJavaScriptFileDependencies(vertex, new HashSet<String>());
      }
   }
   
   private DAG.Vertex getVertexFromJsFileName(String jsFileName) {
      // The lookup ignores case and slash direction, so a path spelled differently still finds its
      // entry. The DAG, however, is keyed by the stored path.
      FileInfo fileInfo = fileInfos.getFileInfo(jsFileName, false);
      if (fileInfo == null) {
         msgRouter.warning("The file '"+jsFileName+"' does not exist in our dependency information. Append at the end.");
         // A file unknown to the dependency information never enters the graph; it is only listed
         // after the sorted files.
         this.customJavaScriptFiles.add(jsFileName);
         return null;
      } 
      String filePath = fileInfo.getFilePath();
      // The vertex takes the path as it appears in the dependency information, not the caller's
      // spelling, so both spellings map to one vertex.
      if (!jsFileName.equals(fileInfo.getFilePath())) {
         msgRouter.warning("The file exists, but by a slightly different path: " + fileInfo.getFilePath());
      }
      return jsFileDAG.getVertex(filePath, true);
   }
   
   private void  addJavaScriptFileDependencies(DAG.Vertex vertex, Set<String> currentJsList) {
      // The flag stored on each vertex stops the recursion from repeating a file. This bounds the
      // work on shared dependencies and ends the descent even when the required files form a
      // cycle.
      if (getDependenciesAdded(vertex)) {
         return;
      }
      // The flag is set before the required files are visited, so a cycle that returns to this
      // vertex stops at once rather than recursing without end.
      setDependenciesAdded(vertex, true);
      FileInfo fileInfo = fileInfos.getFileInfo(vertex.getKey(), false);
      // A required file with no entry of its own still becomes a vertex with its edge, but it adds
      // no further dependencies.
      if (fileInfo == null) {
         // Unknown JS file either way..
         return;                      
      }
      Iterator<String> requiredFiles = fileInfo.getRequiredFiles();
      while (requiredFiles != null && requiredFiles.hasNext()) {
         // Add required files, and again, recursively
         String requiredFile = requiredFiles.next();
         // Verbose checks are case sensitive, so "ON" entered at the prompt is stored as typed and
         // does not turn on this output.
         if (verboseLevel.equals("on")) {
            // The set only keeps each file from being reported twice in verbose output; repeated
            // work is prevented by the vertex flag.
            if(currentJsList.add(requiredFile)){
               msgRouter.info("Depends on file: " + requiredFile);
            }
         }
         DAG.Vertex requiredVertexInDag = jsFileDAG.getVertex(requiredFile, true); // true: create it if need be
         // The edge runs from the required file to the file that needs it, so the topological sort
         // puts the required file first.
         jsFileDAG.addEdge(requiredVertexInDag, vertex);
         
         // Is this a new vertex?  If so, add its dependencies too
         addJavaScriptFileDependencies(requiredVertexInDag, currentJsList);
      }
   }
   
   private boolean getDependenciesAdded(DAG.Vertex vertex) {
      Boolean iss = (Boolean) vertex.getProperty(VERTEX_PROPERTY_DEPENDENCY_ANALYZER_DEPENDENCIES_ADDED);
      
      // False if not present
      if (iss == null) { return false; }
      
      return iss.booleanValue();
   }
   
   private void setDependenciesAdded(DAG.Vertex vertex, boolean iss) {
      vertex.setProperty(VERTEX_PROPERTY_DEPENDENCY_ANALYZER_DEPENDENCIES_ADDED, iss);
   }
   
   
   private void displayVertexIterator(Iterator<DAG.Vertex> itor) {
      while (itor.hasNext()) {
         DAG.Vertex vertext = itor.next();
         msgRouter.info("o " + vertext.getKey());
      }
   }

   protected void loadFileDependenciesFile(File file, String resourceFolder) throws IOException {
      // The stream is closed once the bundle has been read, even when parsing throws.
      try (FileInputStream is = new FileInputStream(file)) {
         loadFileDependenciesBundle(new PropertyResourceBundle(is), resourceFolder);
      }
   }
   
   private static class ObjectDepMessageRouter implements MessageRouter {

      public void info(String msg) {
         Log.logger.logp(Level.INFO, CLASS_NAME, "info", msg);
      }

      public void warning(String msg) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, "warning", msg);
      }

      public void error(String msg) {
         Log.logger.logp(Level.SEVERE, CLASS_NAME, "error", msg);         
      }      
   }
   
   private static class FileInfo {   
      // Used by FileInfos to keep track of the directives for each
      // particular file.
      private String filePath;
      /**
       * A set keeps repeated entries for a required file from adding the same dependency twice;
       * the order of iteration is not defined.
       */
      private Set<String> requiresFiles = new HashSet<String>();
      
      private FileInfo(String filePath) {
         this.filePath = filePath;
      }

      private String getFilePath() {
         return filePath;
      }

      private void addRequiresFile(String requiresFile) {
         requiresFiles.add(requiresFile);
      }

      private Iterator<String> getRequiredFiles() {
         return requiresFiles.iterator();
      }
   }
   
   private static class JSFileKey {
      // What is used as 'primary key' in the FileInfoMap
      // The FileInfo.filePath contains the original 'un-modified' JS file name/path.
      private final String normalizedJsFilePath;
      
      private JSFileKey(String jsFilePath) {
         normalizedJsFilePath = normalize(jsFilePath);
      }
      
      private String normalize(String jsFilePath) {
         // Lower-casing with a fixed English locale keeps keys stable under locales with unusual
         // case rules; backslashes become slashes, so "Lib\Map.JS" and "lib/map.js" share one key.
         return jsFilePath.toLowerCase(Locale.ENGLISH).replace('\\', '/');
      }
      
      public boolean equals(Object o) {
         // Keys are equal when their normalized paths match
         if (!(o instanceof JSFileKey)) {
            return false;
         }
         return ((JSFileKey) o).normalizedJsFilePath.equals(normalizedJsFilePath);
      }
      
      public int hashCode() {
         return normalizedJsFilePath.hashCode();
      }
   }
   
   private static class FileInfos {   
      // Keeps track of the FileInfo of every known file, keyed by normalized path
      private Map<JSFileKey, FileInfo> fileInfoMap = new HashMap<JSFileKey, FileInfo>();   

      private FileInfo getFileInfo(String filePath, boolean create) {
         // A new key is built for each lookup; keys compare by normalized path only.
         JSFileKey key = new JSFileKey(filePath);
         if (fileInfoMap.containsKey(key)) {
            return fileInfoMap.get(key);
         } 
         if (create) {
            // The FileInfo keeps the path exactly as first given, so later lookups with another
            // spelling get back that first spelling.
            FileInfo fileInfo = new FileInfo(filePath);
            fileInfoMap.put(key, fileInfo);
            return fileInfo;
         } 
         return null;
      }
      
      private void analyzeAllDependencies(MessageRouter msgRouter) {
         msgRouter.info("No longer relevant--no class information included.");
      }
   }
}
