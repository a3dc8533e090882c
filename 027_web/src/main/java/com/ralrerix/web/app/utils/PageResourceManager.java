/*
 * Collects what a page needs in its script sections: script file URIs for the head or the tail,
 * inline script bodies, named bundles and ordering edges between script files. Files are handed
 * out by getScriptFiles, getScriptFilesNotSorted or getTailUniqueFiles. Each of these empties the
 * pending list it reads and records what it returns in one set shared by head and tail, so a file
 * is returned at most once per manager even if it was added to both sections. Dependency edges are
 * kept for the manager's lifetime and are fed to the analyzer on every sorted read.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.beans.MarkupOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PageResourceManager implements EnumPageResourceManagerModes {
    private List<String> headJSFiles = new ArrayList<String>();
    private List<String> tailJSFiles = new ArrayList<String>(100);
    /**
     * URIs already returned by any getter, for the head or the tail; every getter skips what is in
     * here.
     */
    private Set<String> outputJSFiles = new HashSet<String>(100);
    /**
     * Inline script bodies, kept in the order added and returned without removing duplicates.
     */
    private ArrayList<StringBuilder> scripts = new ArrayList<StringBuilder>();
    private List<String> headBundles = new ArrayList<String>();
    private List<String> tailBundles = new ArrayList<String>();
    private JavaScriptDependencyAnalyzer jsDependencyAnalyser = null;
    /**
     * Ordering edges between file names; because this is a set, adding the same from/to pair twice
     * keeps one edge.
     */
    private Set<InterScriptDependencyPair> interScriptDependencyPairsList = new HashSet<InterScriptDependencyPair>();

    
    public PageResourceManager() {
        // One analyzer per manager, reused across sorted reads and cleared between them once
        // anything has been output.
        this.jsDependencyAnalyser = new JavaScriptDependencyAnalyzer();
    }
    
    /**
     * Duplicates are allowed here; they are dropped when the list is read.
     */
    public void addScriptFile(String uri, boolean isHead) {
        if (isHead)
            this.headJSFiles.add(uri);
        else
            this.tailJSFiles.add(uri);
    }

    /**
     * Only the edge is stored here; it reaches the analyzer on the next sorted read of either
     * section.
     */
    public void addInterScriptFileDependency(String fromScriptFileName, String toScriptFileName) {
        InterScriptDependencyPair pair = new InterScriptDependencyPair(fromScriptFileName, toScriptFileName);
        this.interScriptDependencyPairsList.add(pair);
    }
    
    public void addScript(StringBuilder script) {
        this.scripts.add(script);
    }

    public void addScript(MarkupOutput script) {
        // The markup is copied into a new builder, so the stored script holds the text as it was
        // at this call.
        this.addScript(new StringBuilder(script.getCopyAsString()));
    }

    /**
     * Consumes the pending list, so a second call with nothing added in between returns an empty
     * iterator.
     */
    public Iterator<String> getScriptFiles(boolean isHead) {
        return this.sortDependents(isHead);
    }

    public Iterator<StringBuilder> getScripts() {
        // The list is not cleared, so repeated calls return the same scripts again.
        return this.scripts.iterator();
    }

    /**
     * Adds a script bundle (see {@link JavaScriptBundles}), once, to the head or the tail of the
     * page.
     */
    public void addBundle(String bundleName, boolean isHead) {
        List<String> bundles = isHead ? headBundles : tailBundles;
        if (!bundles.contains(bundleName)) {
            bundles.add(bundleName);
        }
    }

    /**
     * Returns the names of the bundles of the head or of the tail, in the order added.
     */
    public List<String> getBundles(boolean isHead) {
        // The stored list itself is returned, so a caller that changes it changes the manager's
        // bundles.
        return isHead ? headBundles : tailBundles;
    }

    /**
     * Returns the script files of the head or of the tail not output yet, in the order added; they
     * count as output from then on.
     */
    public Iterator<String> getScriptFilesNotSorted(boolean isHead) {
        List<String> files = isHead ? headJSFiles : tailJSFiles;
        List<String> outputList = new ArrayList<String>();
        for (String file : files) {
            // Set.add returns false for a file already output, so a file added twice gives one
            // entry, and a file already returned by a sorted read is skipped.
            if (this.outputJSFiles.add(file)) {
                outputList.add(file);
            }
        }
        files.clear();
        return outputList.iterator();
    }

    /**
     * Returns the script files of the tail not output yet, in dependency order, but for those a
     * bundle of the tail holds (they come with the bundle); in debug mode, where the bundles are
     * not written, all of them.
     */
    public List<String> getTailUniqueFiles(boolean debugMode) {
        List<String> bundled = new ArrayList<String>();
        if (!debugMode) {
            for (String bundleName : tailBundles) {
                // A name with no registered bundle contributes no files.
                JavaScriptBundles.JavaScriptBundle bundle = JavaScriptBundles.getInstance().get(bundleName);
                if (bundle != null) {
                    for (JavaScriptBundles.JavaScriptFile file : bundle.getFiles()) {
                        bundled.add(file.toString());
                    }
                }
            }
        }
        List<String> files = new ArrayList<String>();
        // sortDependents marks every returned file as output even if it is filtered out below as
        // bundled, so it will not appear in later reads either.
        for (Iterator<String> it = sortDependents(false); it.hasNext();) {
            String file = it.next();
            boolean inBundle = false;
            for (String bundledFile : bundled) {
                // Matched by suffix: a pending "static/lib/x.js" is dropped when a bundle lists
                // "lib/x.js".
                inBundle = inBundle || file.endsWith(bundledFile);
            }
            if (!inBundle) {
                files.add(file);
            }
        }
        return files;
    }
    
    private Iterator<String> sortDependents(boolean isHead) {
        List<String> temp = isHead ? headJSFiles : tailJSFiles;
        if (temp.isEmpty()) {
            // Returns before touching the analyzer, leaving the output set unchanged.
            return Collections.<String>emptyList().iterator();
        }
        
        if (!this.outputJSFiles.isEmpty()) {
        	// Files from an earlier call were already output; start the
        	// analyzer over with a new list
            jsDependencyAnalyser.clear();
        }
        
        for(String fileURI : temp) {
            jsDependencyAnalyser.add(fileURI);
        }
        
        // From here the pending files count as consumed, whether or not the filter below returns
        // them.
        temp.clear();
        
        // Every edge recorded so far is added again on each call, since the analyzer may have been
        // cleared above.
        for(InterScriptDependencyPair pair : this.interScriptDependencyPairsList) {
            jsDependencyAnalyser.addInterScriptDependencyEdge(pair.fromScriptFileName, pair.toScriptFileName);
        }
        
        Iterator<String> sortedFilesURIList =  jsDependencyAnalyser.getSortedList();
    
        List<String> outputList = new ArrayList<String>();
        
        while (sortedFilesURIList.hasNext()) {
            String str = sortedFilesURIList.next();         
            // Drops files returned by an earlier read, such as a file returned for the head that
            // was also added to the tail.
            if (!this.outputJSFiles.contains(str)) {
                this.outputJSFiles.add(str);
                outputList.add(str);
            }
        }
        return outputList.iterator();
        
    }

    private static class InterScriptDependencyPair {
        private String fromScriptFileName;
        private String toScriptFileName;

        public InterScriptDependencyPair(String fromScriptFileName, String toScriptFileName) {
            this.fromScriptFileName = fromScriptFileName;
            this.toScriptFileName = toScriptFileName;
        }

        public boolean equals(Object thatObject) {
            if (this == thatObject)
                return true;

            if (thatObject == null)
                return false;
        
            if (!(thatObject instanceof InterScriptDependencyPair))
                return false;
        
            InterScriptDependencyPair thatPair = (InterScriptDependencyPair) thatObject;
            
            return this.fromScriptFileName.equals(thatPair.fromScriptFileName) &&
                   this.toScriptFileName.equals(thatPair.toScriptFileName);
        }
        
        public int hashCode()
        {
            // XOR of both hashes, or 0 when either name is null; equal pairs get equal hashes as
            // HashSet needs, and a pair and its reverse share a hash but equals still tells them
            // apart.
            return ((this.fromScriptFileName != null) && (this.toScriptFileName != null)) ? 
                ( this.fromScriptFileName.hashCode() ^ this.toScriptFileName.hashCode()) : 
                    0;
        }
    }

}
