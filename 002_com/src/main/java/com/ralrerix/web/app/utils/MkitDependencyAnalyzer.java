/*
 * Builds the list of JavaScript files for each bundle by following dependencies, then writes the
 * lists as jsBundles_build.xml under WEB-INF/xml of the web base. process reads three bundle maps:
 * addJS and startingPoints from the mkit XML, and the bundles from the mkv XML. For every listed
 * file, analyzeFile strips comments and scans the text for mkit.require calls and for
 * data-mkit-plugin, data-mkit-script-class, data-mkit-decorate and mkit:mkv script-class
 * attributes. It then recurses into each name it finds. Two maps keyed by bundle name hold the
 * shared state: processedAssets holds the names already visited and bundleSets holds the ordered
 * output. parseCommandLine must run before process, because it sets the XML paths, the web base
 * and the namespaces.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.mkit.MkitFileName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MkitDependencyAnalyzer extends MkitBundleProcess {
    private static MkitDependencyAnalyzer singleton;

    String mkitXml;
    String mkvXml;
    /**
     * Read from MkvBundles after the mkv XML is loaded, and written as the dir attribute of the
     * root element.
     */
    String dir;

    /**
     * Per bundle, the names already queued for analysis; when add returns false, the file is not
     * scanned a second time and require cycles end. This is a TreeSet, so the ordering of
     * MkitFileName decides which names count as duplicates.
     */
    private HashMap<String, TreeSet<MkitFileName>> processedAssets = new HashMap<>();
    /**
     * Per bundle, the files to emit, in insertion order; a file is added only after its own
     * dependencies were scanned, so dependencies come before the files that need them.
     */
    private HashMap<String, LinkedHashSet<MkitFileName>> bundleSets = new HashMap<>();

    /**
     * Allows whitespace around the dot and around the statement; group 1 is everything up to the
     * first closing parenthesis.
     */
    private final static Pattern requirePattern = Pattern.compile("\\s*mkit\\s*\\.\\s*require\\(([^)]*)\\);\\s*");
    /**
     * The attribute patterns accept single or double quotes; group 1 is the raw value, which is
     * split on commas later.
     */
    private final static Pattern pluginPattern = Pattern.compile("data-mkit-plugin=['\"]([^'\"]*)['\"]");
    private final static Pattern scriptClassPattern = Pattern.compile("data-mkit-script-class=['\"]([^'\"]*)['\"]");
    private final static Pattern decoratePattern = Pattern.compile("data-mkit-decorate=['\"]([^'\"]*)['\"]");
    /**
     * Unlike the three data- attributes, this pattern matches a mkit:mkv element name followed by
     * a script-class attribute.
     */
    private final static Pattern mkvScriptClassPattern = Pattern.compile("mkit:mkv\\s*script-class=['\"]([^'\"]*)['\"]");

    @Override
    protected boolean parseCommandLine(String[] args) {
        if (args == null) {
            return false;
        }

        // MkitDependencyAnalyzer mkit.xml mkv.xml webBase namespaceList
        if (args.length != 4) {
            System.err.println("ERROR: Wrong input argument format!");
            return false;
        }

        mkitXml = args[0];
        mkvXml = args[1];
        webBase = args[2];
        generateNamespacesMap(args[3]);
        return true;
    }

    public static MkitDependencyAnalyzer getInstance() {
        if (singleton == null) {
            singleton = new MkitDependencyAnalyzer();
        }
        // The suffix is reset on every call, even when the singleton already exists.
        singleton.suffix = ".js";
        return singleton;
    }

    @Override
    boolean process() {
        // webBaseFolder is inherited state that analyzeFile and flushToXML resolve file names
        // against.
        webBaseFolder = new File(webBase);
        if (!webBaseFolder.exists()) {
            System.err.println("ERROR: the webBase folder should exist: " + webBaseFolder.getAbsolutePath());
            return false;
        }

        Map<String, List<MkitFileName>> mkvBundles = MkvBundles.getInstance().getBundles(mkvXml);
        dir = MkvBundles.getInstance().dir;
        Map<String, List<MkitFileName>> mkitAddJSBundles = MkitBundles.getInstance().getBundles(mkitXml, "addJS");
        Map<String, List<MkitFileName>> mkitStartingPointBundles = MkitBundles.getInstance().getBundles(mkitXml, "startingPoints");
        // Order matters: addJS runs first with includeSelf true, so the files it lists are emitted
        // themselves, while startingPoints and mkv files are only scanned for their dependencies.
        // Bundles with the same name in different maps share one set, so later maps append to it
        // and skip names already visited. The XML is written only if all three calls return true.
        if (processBundleFileLists(mkitAddJSBundles, true) && processBundleFileLists(mkitStartingPointBundles, false) && processBundleFileLists(mkvBundles, false)) {
            flushToXML();
            return true;
        }
        return false;
    }

    /**
     * Visits bundles in the map's iteration order.
     */
    private boolean processBundleFileLists(Map<String, ? extends List<MkitFileName>> bundles, boolean includeSelf) {
        Iterator<String> it = bundles.keySet().iterator();
        while (it.hasNext()) {
            String bundleName = it.next();
            processBundle(bundleName, bundles.get(bundleName), includeSelf);
        }
        return true;
    }

    /**
     * A null or empty name is rejected with an error before any per-bundle state is created.
     */
    protected boolean processBundle(String bundleName, List<MkitFileName> files, boolean includeSelf) {
        if (bundleName == null || bundleName.equals("")) {
            System.err.println("ERROR: the bundleName should not be empty!");
            return false;
        }

        LinkedHashSet<MkitFileName> bundleSet;
        TreeSet<MkitFileName> processedFilesPerBundle;
        // A bundle name seen in an earlier map reuses both of its sets, so visited names and
        // output order carry over.
        if (bundleSets.containsKey(bundleName)) {
            bundleSet = bundleSets.get(bundleName);
            processedFilesPerBundle = processedAssets.get(bundleName);
        } else {
            bundleSet = new LinkedHashSet<>();
            bundleSets.put(bundleName, bundleSet);
            processedFilesPerBundle = new TreeSet<>();
            processedAssets.put(bundleName, processedFilesPerBundle);
        }

        // Files are analyzed in list order, which sets the order in which their dependencies enter
        // the bundle set.
        for (int i = 0; i < files.size(); i++) {
            // a missing or unreadable file does not stop the bundle
            if (!analyzeFile(processedFilesPerBundle, bundleSet, files.get(i), includeSelf)) {
                continue;
            } 
        }

        return true;
    }

    private boolean analyzeFile(Set<MkitFileName> processedFiles, LinkedHashSet<MkitFileName> bundleSet, MkitFileName fileName, boolean includeSelf) {

        // Names are resolved relative to webBaseFolder; a missing file gives a warning and false,
        // and nothing is added for it.
        File file = new File(webBaseFolder, fileName.getName());
        if (!file.exists()) {
            System.out.println("WARNING: The file " + file.getAbsolutePath() + " doesn't exist.");
            return false;
        }

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Line comments are stripped per line because the lines are joined without
                // separators; after joining, a "//" would match to the end of the whole text.
                line = line.replaceAll("(?://.*)", "");
                sb.append(line);
            }
            String content = sb.toString();
            content = content.replaceAll("(?:/\\*[\\s\\S]+?\\*/)", "");

            Matcher requireMatcher = requirePattern.matcher(content);
            while (requireMatcher.find()) {
                // Example: mkit.require("a.b", 'c.d'); gives group 1 "a.b", 'c.d'. After quote
                // removal and splitting on commas this yields a.b and c.d, and each is analyzed in
                // turn.
                String itemsToParse = requireMatcher.group(1).trim();
                itemsToParse = itemsToParse.replaceAll("['\"]", "");
                String[] items = itemsToParse.split(",");
                for (int i = 0; i < items.length; i++) {
                    analyzeResourceByFQCN(processedFiles, bundleSet, items[i].trim());
                }
            }

            Matcher pluginMatcher = pluginPattern.matcher(content);
            while (pluginMatcher.find()) {
                String itemsToParse = pluginMatcher.group(1).trim();
                itemsToParse = itemsToParse.replaceAll("['\"]", "");
                String[] items = itemsToParse.split(",");
                for (int i = 0; i < items.length; i++) {
                    // Plugin names get a "$.fn." prefix before lookup, so data-mkit-plugin="grid"
                    // is looked up as $.fn.grid.
                    analyzeResourceByFQCN(processedFiles, bundleSet, "$.fn." + items[i].trim());
                }
            }

            Matcher scriptMatcher = scriptClassPattern.matcher(content);
            while (scriptMatcher.find()) {
                String itemsToParse = scriptMatcher.group(1).trim();
                itemsToParse = itemsToParse.replaceAll("['\"]", "");
                String[] items = itemsToParse.split(",");
                for (int i = 0; i < items.length; i++) {
                    analyzeResourceByFQCN(processedFiles, bundleSet, items[i].trim());
                }
            }

            Matcher decorateMatcher = decoratePattern.matcher(content);
            while (decorateMatcher.find()) {
                String itemsToParse = decorateMatcher.group(1).trim();
                itemsToParse = itemsToParse.replaceAll("['\"]", "");
                String[] items = itemsToParse.split(",");
                for (int i = 0; i < items.length; i++) {
                    analyzeResourceByFQCN(processedFiles, bundleSet, items[i].trim());
                }
            }

            Matcher mkvScriptMatcher = mkvScriptClassPattern.matcher(content);
            while (mkvScriptMatcher.find()) {
                String itemsToParse = mkvScriptMatcher.group(1).trim();
                itemsToParse = itemsToParse.replaceAll("['\"]", "");
                String[] items = itemsToParse.split(",");
                for (int i = 0; i < items.length; i++) {
                    analyzeResourceByFQCN(processedFiles, bundleSet, items[i].trim());
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The file itself is added last, after the recursive calls above have added its
        // dependencies, which gives a dependency-first order.
        if (includeSelf) {
            bundleSet.add(fileName);
        }
        return true;
    }

    private void analyzeResourceByFQCN(Set<MkitFileName> processedFiles, LinkedHashSet<MkitFileName> bundleSet, String key) {
        // getPathName, from the parent class, turns the key into the name that is looked up under
        // webBaseFolder.
        MkitFileName name = new MkitFileName(getPathName(key));
        // add returns false for a name already in this bundle's visited set, so each dependency is
        // scanned once; found dependencies are always analyzed with includeSelf true, so they
        // enter the bundle.
        if (name != null && processedFiles.add(name)) {
            analyzeFile(processedFiles, bundleSet, name, true);
        }
    }

    private void flushToXML() {
        bundleOutputFolder = new File(webBaseFolder, "WEB-INF/xml");
        FileWriter outputStream = null;
        File xmlFile = new File(bundleOutputFolder, "jsBundles_build.xml");

        if (!xmlFile.exists()) {
            try {
                xmlFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            outputStream = new FileWriter(xmlFile, false);
            outputStream.write("<?xml version=\"1.0\"?>\r\n");
            outputStream.write("<!DOCTYPE jsBundles SYSTEM \"dtds/jsBundles.dtd\">\r\n");
            outputStream.write("<jsBundles dir=\"" + dir + "\">\r\n");
            // Bundle order follows HashMap iteration, so it is not guaranteed to be the same
            // between runs.
            Iterator<String> it = bundleSets.keySet().iterator();
            while (it.hasNext()) {
                String bundleName = it.next();
                LinkedHashSet<MkitFileName> fileSet = bundleSets.get(bundleName);
                outputStream.write("    <jsBundle name=\"" + bundleName + "\" minify=\"true\">\r\n");
                String dirPath = null;
                String path = null;
                // Consecutive files in the same directory share one jsDir element, and a directory
                // reached again later opens a new one. Example: a/x.js, a/y.js, b/z.js, a/w.js
                // writes jsDir a with x and y, then jsDir b with z, then jsDir a with w.
                for (MkitFileName fileName : fileSet) {
                    path = fileName.getName();
                    int lastSlashIndex = path.lastIndexOf('/');
                    // Each name needs a '/': the text before the last one is the directory path,
                    // and the rest is the file name.
                    String newDirPath = path.substring(0, lastSlashIndex);
                    String fileNamePart = path.substring(lastSlashIndex + 1, path.length());
                    if (!newDirPath.equals(dirPath)) {
                        if (dirPath != null) {
                            outputStream.write("        </jsDir>\r\n");
                        }
                        dirPath = newDirPath;
                        outputStream.write("        <jsDir path=\"" + dirPath + "\">\r\n");
                    }
                    // core="true" is written only for names whose isCore returns true.
                    outputStream.write("            <jsFile name=\"" + fileNamePart + "\"" + (fileName.isCore() ? " core=\"true\"" : "") + "/>\r\n");

                }
                // Closes the last open jsDir; a bundle with no files writes no jsDir at all.
                if (dirPath != null) {
                    outputStream.write("        </jsDir>\r\n");
                }
                outputStream.write("    </jsBundle>\r\n");
            }
            outputStream.write("</jsBundles>\r\n");

            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: unable to open output stream for " + xmlFile.getAbsolutePath());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exits with status 1 when the arguments are rejected; otherwise runs process once.
     */
    public static void main(String[] args) {
        MkitDependencyAnalyzer processor = MkitDependencyAnalyzer.getInstance();
        if (!processor.parseCommandLine(args)) {
            System.exit(1);
        }
        processor.process();
    }
}
