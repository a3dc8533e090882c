/*
 * Builds a load order for JavaScript files from a properties-style map in which each key names a
 * file and its value lists the files it requires. The file tables and the class-to-file tables are
 * static, loaded at most once and shared by every instance. Each instance keeps its own DAG of
 * requested files and a list of requested files that had no dependency entry. Callers load the
 * dependency tables first, then call add for each needed file, then read getSortedList, which
 * yields the DAG's topological order followed by the unknown files. main runs the same flow as an
 * interactive console over standard input.
 */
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
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

public class JavaScriptDependencyAnalyzer
{
    /**
     * Vertex property that marks a file whose required files have already been walked, so the
     * recursion in addJavaScriptFileDependencies visits each vertex once; the marks live on the
     * DAG and vanish when clear replaces it.
     */
    private static final String VERTEX_PROPERTY_DEPENDENCY_ANALYZER_DEPENDENCIES_ADDED = "dependencyAnalyzer:dependenciesAdded";
    private static final String CLASS_NAME =
    "com.ralrerix.web.app.utils.JavaScriptDependencyAnalyzer";

    /**
     * Set only by parseCommandLine; with several valid file arguments, the last one wins.
     */
    private File dependencyFile;
    /**
     * Static and loaded at most once, because loadFileDependenciesBundle returns early once it is
     * set; later bundles are ignored by every instance.
     */
    private static FileInfos fileInfos;
    /**
     * Compared with equals("on") before each required file is logged.
     */
    private String verboseLevel = "off";
    /**
     * Class name to resolved JavaScript path; it is created together with fileImplementsMap, the
     * reverse map, in loadClassInformationBundle.
     */
    private static Map<String, String> classFileMap;
    private static Map<String, List<String>> fileImplementsMap;
    /**
     * Per-instance graph whose edges run from a required file to the file that needs it.
     */
    private DAG jsFileDAG = new DAG();
    private MessageRouter msgRouter;
    /**
     * Requested names with no dependency entry, in request order, duplicates kept; getSortedList
     * emits them after the sorted vertices.
     */
    private List<String> customJavaScriptFiles;

    /**
     * The default router sends messages to Log.logger; setMessageRouter also attaches it to the
     * DAG built by the field initializer.
     */
    public JavaScriptDependencyAnalyzer()
    {
        setMessageRouter(new ObjectDepMessageRouter());

        customJavaScriptFiles = new ArrayList<String>();
    }

    /**
     * Returns null before loadClassInformation has run and also when the class has no entry.
     */
    public static String getFileImplementingClass(String className)
    {
        if (classFileMap != null) {
            return classFileMap.get(className);
        }

        return null;
    }

    /**
     * Before loading this is an empty immutable list; after loading, a file with no classes gives
     * null from HashMap.get.
     */
    public static List<String> getClassesInFile(String fileName)
    {
        if (fileImplementsMap != null) {
            return fileImplementsMap.get(fileName);
        }

        return Collections.emptyList();
    }

    /**
     * Expects exactly one existing file path; it swaps in a router that prefixes errors and
     * warnings, turns verbose on, then loads the file and reads commands until quit, exit or end
     * of input.
     */
    public static void main(String[] args)
    {
        JavaScriptDependencyAnalyzer analyzer =
            new JavaScriptDependencyAnalyzer();

        if (!analyzer.parseCommandLine(args)) return;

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
            // A null resource folder leaves names as written, apart from the plugin handling in
            // prependResourceFolder.
            analyzer.loadFileDependenciesFile(analyzer.dependencyFile, null);
            analyzer.processCommands(System.in, System.out);
        } catch (IOException e) {
            System.err.println("Unable to load the dependencies file: " +
                analyzer.dependencyFile + ": " + e.getMessage());
        }
    }

    /**
     * The folder returned for "JavaScript" is prepended to every key and to every required name in
     * the bundle; the call does nothing if the tables were already loaded.
     */
    public static void loadFileDependencies(AppContext context,
            String dependenciesResource) throws MissingResourceException
    {
        ResourceBundle bundle =
            ResourceBundleCache.getBundle(dependenciesResource);
        String resourcesFolder = context.getResourcesFolder("JavaScript");
        loadFileDependenciesBundle(bundle, resourcesFolder);
    }

    /**
     * Loads the bundle through ResourceBundle.getBundle, unlike loadFileDependencies, and fills
     * the class tables only on the first call.
     */
    public static void loadClassInformation(AppContext context,
            String dependenciesResource) throws MissingResourceException
    {
        ResourceBundle bundle =
            ResourceBundle.getBundle(dependenciesResource);
        String resourcesFolder = context.getResourcesFolder("JavaScript");
        loadClassInformationBundle(bundle, resourcesFolder);
    }

    /**
     * A name with no dependency entry is appended to the custom list instead of becoming a vertex.
     */
    public void add(String fileName)
    {
        addJavaScriptFileDependency(fileName);
    }

    /**
     * topoSort runs once, when this method is called, so later adds do not change the sorted part,
     * while the custom list is read live on each call.
     */
    public Iterator<String> getSortedList()
    {
        // Sort the list
        final Iterator <DAG.Vertex> sortedVertices = jsFileDAG.topoSort();

        return new Iterator<String>() {
            // We're going to first go through the sorted dependencies...
            // When we exhaust that list, we're going to go through the
            // unsorted files. We need the counter to keep track of where we
            // are into that unsorted list.
            private int counter = 0;

            public boolean hasNext()
            {
                // If topoSort returned null, nothing is produced, not even the custom files.
                if (sortedVertices != null) {
                    return sortedVertices.hasNext() ||
                        counter < customJavaScriptFiles.size();
                }

                return false;
            }

            public String next()
            {
                if (sortedVertices.hasNext())
                    return sortedVertices.next().getKey();

                if (counter < customJavaScriptFiles.size()) {
                    return customJavaScriptFiles.get(counter++);
                }

                // Once both sources are exhausted, next returns an empty string instead of
                // throwing.
                return "";
            }

            public void remove()
            {
                // Not supported
            }
        };
    }

    /**
     * A new DAG also drops every dependenciesAdded mark, so files added again are walked afresh;
     * the router is attached again because the new DAG has none, and the static tables are kept.
     */
    public void clear()
    {
        jsFileDAG = new DAG();
        jsFileDAG.setMessageRouter(msgRouter);

        customJavaScriptFiles.clear();
    }

    public void setMessageRouter(MessageRouter msgRouter)
    {
        this.msgRouter = msgRouter;
        if (jsFileDAG != null) jsFileDAG.setMessageRouter(msgRouter);
    }

    /**
     * Example: with folder "js/" and the line a.js=b.js c.js, this creates a FileInfo for
     * "js/a.js" that requires "js/b.js" and "js/c.js". Required files get no FileInfo of their own
     * unless they are also keys. Keys that differ only in case or slash direction share one
     * FileInfo through JSFileKey, so their requirement sets merge.
     */
    static void loadFileDependenciesBundle(ResourceBundle bundle,
            String resourceFolder)
    {
        if (fileInfos != null) return;

        fileInfos = new FileInfos();

        // For each key in the bundle (that is, each JS file)...
        Enumeration keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            // Resolve the path to the JS file...
            String jsFilePath = prependResourceFolder(resourceFolder, key);

            // ...and start a FileInfo with it.
            FileInfo fileInfo = fileInfos.getFileInfo(jsFilePath, true);

            // Now get the value from the bundle, a whitespace-separated,
            // list of required JS files
            String requiredFileList = bundle.getString(key);

            // StringTokenizer's default delimiters split on whitespace; an empty value still
            // leaves a FileInfo with no requirements.
            StringTokenizer tokenizer = new StringTokenizer(requiredFileList);
            while (tokenizer.hasMoreTokens()) {
                String requiresJsFile = tokenizer.nextToken();

                requiresJsFile = prependResourceFolder(resourceFolder,
                    requiresJsFile);
                fileInfo.addRequiresFile(requiresJsFile);
            }
        }
    }

    /**
     * Each key is a class name and its value a file. Example: with Foo=x.js and Bar=x.js, both
     * classes map to the resolved x.js, and that path maps back to [Foo, Bar] in enumeration
     * order. The reverse map is keyed by the exact resolved string, not a normalized one.
     */
    static void loadClassInformationBundle(ResourceBundle bundle,
        String resourceFolder)
    {
        // The guard checks only classFileMap, which is assigned before fileImplementsMap.
        if (classFileMap != null) return;

        classFileMap = new HashMap<String, String>();
        fileImplementsMap = new HashMap<String, List<String>>();

        // For each key in the bundle (that is, each Java class)...
        Enumeration keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            // Resolve the path to the JS file...
            String jsFilePath = bundle.getString(key);
            jsFilePath = prependResourceFolder(resourceFolder, jsFilePath);

            classFileMap.put(key, jsFilePath);

            // Also for the reverse mapping...

            List<String> classes = fileImplementsMap.get(jsFilePath);
            if (classes == null) {
                classes = new ArrayList<String>();
                fileImplementsMap.put(jsFilePath, classes);
            }
            classes.add(key);
        }
    }

    /**
     * Yields whatever DAG.sinkVertices returns, the same set the minify command prints.
     */
    Iterator<String> getRootFiles()
    {
        final Iterator <DAG.Vertex> sinkVertices = jsFileDAG.sinkVertices();

        return new Iterator<String>() {
            public boolean hasNext()
            {
                // A null iterator from the DAG reads as an empty sequence.
                return sinkVertices != null && sinkVertices.hasNext();
            }

            public String next()
            {
                return sinkVertices.next().getKey();
            }

            public void remove()
            {
                // We do not support this
            }
        };
    }

    /**
     * The name first goes through PluginsHelper.resolvePlugin. Examples: "/plugins/p/x.js" becomes
     * "../plugins/p/x.js"; "web/plugins/p/x.js" is kept as is; "x.js" with folder "js/" becomes
     * "js/x.js". The folder is joined without a separator, so it must end with one.
     */
    private static String prependResourceFolder(String resourceFolder,
            String fileName)
    {
        // Let's see if this is a plugin. If so, we have to prepend to get past
        // the resources folder that is located in webapp.

        fileName = PluginsHelper.resolvePlugin(fileName);

        String preamble = "/plugins/";
        if (fileName.startsWith(preamble)) {
            // Go above the 'webapp'
            return ".." + fileName;
        }
        else if (fileName.indexOf(preamble) > 0) {
            // The plugin path is already embedded, just use it as is.
            return fileName;
        }

        if (resourceFolder != null) {
            return resourceFolder + fileName;
        } else {
            return fileName;
        }
    }

    /**
     * Every bad argument is reported and counted before returning false, so the user sees all
     * problems at once; a run with no valid file also fails.
     */
    private boolean parseCommandLine(String[] args)
    {
        int numErrors = 0;
        int i;

        // Go through and identify the arguments to this program
        for (i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (arg.startsWith("-")) {
                System.err.println("Unexpected switch: " + arg);
                numErrors++;
            }
            else if (!new File(arg).exists()) {
                System.err.println("File does not exist: " + arg);

                numErrors++;
            }
            else if (!new File(arg).isFile()) {
                System.err.println("Argument does not refer to a file: " + arg);

                numErrors++;
            }
            else {
                dependencyFile = new File(arg);
            }
        }

        if (numErrors > 0) {
            return false;
        } else if (dependencyFile == null) {
            System.err.println("No dependency file specified!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The loop ends at end of input, on quit or exit, or on an IOException; a blank line follows
     * the output of each non-empty command.
     */
    private void processCommands(InputStream input, PrintStream output)
    {
        output.println("");
        output.println(
          "=============================================================");
        output.println(
          "Welcome to the JavaScript Dependency Analyzer Command Prompt.");
        output.println("For a list of commands, type 'help'.");
        output.print("\n> ");

        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        try {
            String command;
            while ((command = getCommand(reader)) != null) {
                processCommand(command);
                if (!command.equals("")) output.println("");
                output.print("> ");
            }
        } catch (IOException e) {
            // We're done now
            return;
        }
    }

    /**
     * quit and exit are matched on the untrimmed line, before trim.
     */
    private String getCommand(BufferedReader reader)
        throws IOException
    {
        String line = reader.readLine();
        if (line == null                          ||
              line.equalsIgnoreCase("quit")       ||
              line.equalsIgnoreCase("exit")) {
            return null;
        }

        return line.trim();
    }

    /**
     * Splitting an empty line gives one empty word, which matches no command and falls through to
     * the last branch, which stays silent for empty input.
     */
    private void processCommand(String command)
    {
        String[] words = command.split("\\s");

        if (words.length > 0 && words[0].equalsIgnoreCase("help")) {
            processHelpCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("add")) {
            processAddCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("verbose")) {
            processVerboseCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("show")) {
            processShowCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("clear")) {
            processClearCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("minify")) {
            processMinifyCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("analyze")) {
            processAnalyzeCommand(command, words);
        }
        else if (words.length > 0 && words[0].equalsIgnoreCase("sort")) {
            processSortCommand(command, words);
        }
        else if (!command.equals("")) {
            msgRouter.info("Unrecognized command: " + command);
        }
    }

    /**
     * Delegates to FileInfos, which only reports a fixed message.
     */
    private void processAnalyzeCommand(String command, String[] words)
    {
        fileInfos.analyzeAllDependencies(msgRouter);
        if (words.length > 1) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    private void processClearCommand(String command, String[] words)
    {
        clear();
        if (words.length > 1) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    /**
     * When topoSort returns null, the command prints nothing, including the extra-argument note.
     */
    private void processSortCommand(String command, String[] words)
    {
        Iterator<DAG.Vertex> vertexIterator;

        vertexIterator = jsFileDAG.topoSort();
        if (vertexIterator == null) return;

        displayVertexIterator(vertexIterator);
        if (words.length > 1) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    private void processMinifyCommand(String command, String[] words)
    {
        Iterator<DAG.Vertex> vertexIterator;

        vertexIterator = jsFileDAG.sinkVertices();
        if (vertexIterator == null) return;

        displayVertexIterator(vertexIterator);
        if (words.length > 1) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    /**
     * Lists every vertex, including prerequisites pulled in, in the DAG's own order; unknown files
     * are not shown because they never become vertices.
     */
    private void processShowCommand(String command, String[] words)
    {
        displayVertexIterator(jsFileDAG.getVertices());
        if (words.length > 1) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    /**
     * An argument other than on or off, in any case, leaves the level unchanged and prints nothing
     * about it.
     */
    private void processVerboseCommand(String command, String[] words)
    {
        if (words.length == 1) {
            msgRouter.info("Verbose level: " + verboseLevel);
            return;
        } else if (words.length >= 2 &&
                     (words[1].equalsIgnoreCase("on") ||
                     words[1].equalsIgnoreCase("off"))) {
            verboseLevel = words[1];
            msgRouter.info("Verbose level: " + verboseLevel);
        }

        if (words.length > 2) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    /**
     * Only words[1] is used; anything after it is ignored with a note.
     */
    private void processAddCommand(String command, String[] words)
    {
        if (words.length <= 1) {
            msgRouter.info("Missing JavaScript file to add as a dependency.");
            msgRouter.info("Usage: add <js_file>");
            return;
        }

        addJavaScriptFileDependency(words[1]);
        if (words.length > 2) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    private void processHelpCommand(String command, String[] words)
    {
        msgRouter.info(
          "add <js_file>:    Adds a JavaScript file as a dependency.");
        msgRouter.info(
          "help:             Shows information on each command that can be " +
                "invoked.");
        msgRouter.info(
          "exit:             Exit the application.");
        msgRouter.info(
          "quit:             Exit the application.");
        msgRouter.info(
          "verbose ON | OFF: Turn extra diagnostic messages on or off.");
        msgRouter.info(
          "show:             Display the list of all files needed (not " +
            "sorted).");
        msgRouter.info(
          "sort:             Display the list of all files needed, sorted " +
            "topologically.");
        msgRouter.info(
          "clear:            Clear all dependency information collected " +
            "thus far.");
        msgRouter.info("minify:            Display the minimum set of files " +
            "to get the identical dependency list");
        msgRouter.info(
          "analyze:          Try to resolve all dependencies specified in the " +
            "supplied");
        msgRouter.info("                  file.");

        if (words.length > 1) {
            msgRouter.info("Extra arguments are ignored.");
        }
    }

    /**
     * Both names are resolved before the check, so two unknown names are both appended to the
     * custom list and no edge is added. The edge runs from vertexKey to depVertexKey, the same
     * direction as prerequisite to dependent elsewhere, and the required files of these vertices
     * are not walked.
     */
    public void addInterScriptDependencyEdge(String vertexKey, String depVertexKey)
    {
        DAG.Vertex vertex = getVertexFromJsFileName(vertexKey);
        DAG.Vertex depVertex = getVertexFromJsFileName(depVertexKey);

        if (vertex == null || depVertex == null) return;

        jsFileDAG.addEdge(vertex, depVertex);

    }

    /**
     * A fresh set per call lets each top-level add log its dependencies once in verbose mode,
     * while the per-vertex marks persist across calls.
     */
    private void addJavaScriptFileDependency(String fileName)
    {
        DAG.Vertex vertex = getVertexFromJsFileName(fileName);

        if (vertex == null) return;

        Set<String> displayedJsFiles = new HashSet<String>();

        addJavaScriptFileDependencies(vertex, displayedJsFiles);
    }

    /**
     * The lookup ignores case and slash direction, but the vertex uses the path stored in
     * FileInfo. Example: "JS\A.js" finds the entry for "js/a.js", warns, and returns the vertex
     * keyed "js/a.js". The file tables must already be loaded, because getFileInfo is called on
     * them.
     */
    private DAG.Vertex getVertexFromJsFileName(String fileName)
    {
        FileInfo fileInfo = fileInfos.getFileInfo(fileName, false);
        if (fileInfo == null) {
            msgRouter.warning("The file '" +
                 fileName + "' does not exist in our dependency " +
                 "information. Append at the end.");
            customJavaScriptFiles.add(fileName);
            return null;
        }

        // We need to normalize this file and see if it changed in any way.
        // If so, that's indicative of either a different case or a different
        // slash (forward vs. backward) in the path. That's OK, but we want
        // consistency, so output a warning (in case we're analyzing a file)
        // and launch this process using the normalized file name
        String origJsFile = fileName;
        fileName = fileInfo.getFilePath();
        if (!origJsFile.equals(fileInfo.getFilePath())) {
            msgRouter.warning("The file exists, but by a slightly different " +
                "path: " + fileInfo.getFilePath());
        }

        // Creates the vertex if it does not exist yet.
        return jsFileDAG.getVertex(fileName, true);
    }

    private void addJavaScriptFileDependencies(DAG.Vertex vertex, Set<String> displayedJsFiles)
    {
        // Marking before the loop makes a cycle in the data stop at the second visit instead of
        // recursing forever.
        if (getDependenciesAdded(vertex)) return;
        setDependenciesAdded(vertex, true);

        // See if we have any dependency info on this file
        FileInfo fileInfo = fileInfos.getFileInfo(vertex.getKey(), false);
        // A required file with no entry of its own still gets a vertex but ends the walk here.
        if (fileInfo == null) return;

        // Great, run through the dependencies...
        Iterator<String> dependentFileIterator = fileInfo.getRequiredFiles();
        while (dependentFileIterator != null && dependentFileIterator.hasNext())
        {
            // Get the next dependency (a file this one depends on)
            String dependentFile = dependentFileIterator.next();

            // Note if this is the first time through for this file and
            // if we're verbose log the dependency.
            if (verboseLevel.equals("on") &&
                displayedJsFiles.add(dependentFile)) {
                msgRouter.info("Depends on file: " + dependentFile);
            }

            // Get the vertex for 'dependentFile' (a.k.a. the preceding dependency)
            // and mark it to happen before 'vertex'
            DAG.Vertex preReqVertex = jsFileDAG.getVertex(dependentFile, true);
            // The prerequisite must come before vertex, so the edge points from the prerequisite
            // to the file that needs it.
            jsFileDAG.addEdge(preReqVertex, vertex);

            // Add any dependencies it may have
            addJavaScriptFileDependencies(preReqVertex, displayedJsFiles);
        }
    }

    private boolean getDependenciesAdded(DAG.Vertex vertex)
    {
        Boolean b = (Boolean) vertex.getProperty(VERTEX_PROPERTY_DEPENDENCY_ANALYZER_DEPENDENCIES_ADDED);
        // A vertex without the property counts as not yet walked.
        return b == null ? false : b.booleanValue();
    }

    private void setDependenciesAdded(DAG.Vertex vertex, boolean dependenciesAdded)
    {
        vertex.setProperty(VERTEX_PROPERTY_DEPENDENCY_ANALYZER_DEPENDENCIES_ADDED, dependenciesAdded);
    }

    private void displayVertexIterator(Iterator <DAG.Vertex> vertexIterator)
    {
        while (vertexIterator.hasNext()) {
            DAG.Vertex vertex = vertexIterator.next();
            msgRouter.info("o " + vertex.getKey());
        }
    }

    /**
     * The file is parsed in properties format; if the tables were already loaded, it has no
     * effect.
     */
    private void loadFileDependenciesFile(File dependenciesFile,
        String resourceFolder) throws IOException
    {
        FileInputStream input = new FileInputStream(dependenciesFile);
        ResourceBundle bundle = new PropertyResourceBundle(input);

        loadFileDependenciesBundle(bundle, resourceFolder);
    }

    /**
     * Keyed by JSFileKey, so lookups ignore case and slash direction while each FileInfo keeps the
     * spelling first seen.
     */
    private static class FileInfos
    {
        private Map<JSFileKey, FileInfo> fileInfoMap;

        public FileInfos()
        {
            fileInfoMap = new HashMap<JSFileKey, FileInfo>();
        }

        /**
         * With createIfNotExists false, a miss returns null and leaves the map unchanged; with
         * true, the new FileInfo stores the name exactly as given.
         */
        private FileInfo getFileInfo(String fileName, boolean createIfNotExists)
        {
            JSFileKey fileKey = new JSFileKey(fileName);
            if (fileInfoMap.containsKey(fileKey)) {
                return fileInfoMap.get(fileKey);
            }

            if (createIfNotExists) {
                FileInfo fileInfo = new FileInfo(fileName);
                fileInfoMap.put(fileKey, fileInfo);
                return fileInfo;
            }
            else {
                return null;
            }
        }

        private void analyzeAllDependencies(MessageRouter router)
        {
            // Only reports a fixed message; no dependencies are examined.
            router.info("No longer relevant--no class information included.");
        }
    }

    /**
     * Normalization example: "JS\Lib\A.js" becomes "js/lib/a.js"; Locale.ENGLISH keeps the
     * lowercasing independent of the default locale.
     */
    private static class JSFileKey
    {
        private final String normalizedJsFilePath;

        public JSFileKey(String jsFilePath)
        {
            this.normalizedJsFilePath = normalize(jsFilePath);
        }

        private String normalize(String jsFilePath)
        {
            return jsFilePath.toLowerCase(Locale.ENGLISH).replace('\\', '/');
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof JSFileKey)) return false;
            JSFileKey otherJSFileKey = (JSFileKey) obj;

            return otherJSFileKey.normalizedJsFilePath.equals(normalizedJsFilePath);
        }

        @Override
        public int hashCode()
        {
            return normalizedJsFilePath.hashCode();
        }
    }

    private static class FileInfo
    {
        private String filePath;
        /**
         * A HashSet, so duplicate requirements collapse and the edges and recursion follow hash
         * order, not bundle order.
         */
        private Set<String> requiresFiles;

        private FileInfo(String filePath)
        {
            requiresFiles = new HashSet<String>();
            this.filePath = filePath;
        }

        private String getFilePath()
        {
            return filePath;
        }

        private void addRequiresFile(String fileName)
        {
            requiresFiles.add(fileName);
        }

        private Iterator<String> getRequiredFiles()
        {
            return requiresFiles.iterator();
        }
    }

    /**
     * Sends each level to Log.logger with CLASS_NAME and the method name as the source; this is
     * the router that main replaces for console use.
     */
    private static class ObjectDepMessageRouter implements MessageRouter
    {
        public void info(String msg)
        {
            Log.logger.logp(Level.INFO, CLASS_NAME, "info", msg);
        }

        public void warning(String msg)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "warning", msg);
        }

        public void error(String msg)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "error", msg);
        }
    }
}
