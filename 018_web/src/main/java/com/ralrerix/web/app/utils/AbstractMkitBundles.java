package com.ralrerix.web.app.utils;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.mkit.MkitFileName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the bundle XML, checks the input and output locations, and hands each bundle's file list
 * to processBundle.
 */
public abstract class AbstractMkitBundles  extends MkitBundleProcess {

    protected String dir;

    protected abstract boolean processBundle(String bundleName, List<MkitFileName> files);

    @Override
    protected boolean process() {

        File xml = new File(bundleXml);
        if (!xml.exists()) {
            System.err.println("ERROR: the bundleXml file should exist: " + xml.getAbsolutePath());
            return false;
        }

        // webBaseFolder must be set before getBundles, which resolves the output folder against
        // it.
        webBaseFolder = new File(webBase);
        if (!webBaseFolder.exists()) {
            System.err
                    .println("ERROR: the webBase folder should exist: " + webBaseFolder.getAbsolutePath());
            return false;
        }

        // This call also sets dir and bundleOutputFolder, so the output folder check has to come
        // after it.
        Map<String, ? extends List<MkitFileName>> bundles = getBundles(bundleXml);

        if (bundles.isEmpty()) {
            System.err.println("ERROR: no bundle information found in " + xml.getAbsolutePath());
            return false;
        }
        if ((bundleOutputFolder == null) || !bundleOutputFolder.exists()) {
            if (bundleOutputFolder == null) {
                System.err.println("ERROR: the bundle output folder could not be determined.");
            }
            else {
                System.err.println("ERROR: the bundle output folder should exist: "
                        + bundleOutputFolder.getAbsolutePath());
            }
            return false;
        }
        for (String name : bundles.keySet()) {
            // The result of processBundle is ignored; process() returns true even if some bundles
            // fail.
            processBundle(name, bundles.get(name));
        }
        return true;
    }

    /**
     * Construct a map of all bundle names from the Mkit bundle file and the form files in the bundles
     * @param path full path to the bundle file
     * @return a map from bundle name to the files of that bundle; empty if the file is missing or cannot be parsed
     */
    public Map<String, List<MkitFileName>> getBundles(String path) {

        Map<String, List<MkitFileName>> bundles = new HashMap<String, List<MkitFileName>>();

        File xml = new File(path);
        if (!xml.exists()) {
            System.err.println("ERROR: the bundleXml file does not exist: " + xml.getAbsolutePath());
            // A missing or unparsable file yields an empty map, never null, and leaves dir and
            // bundleOutputFolder unchanged.
            return bundles;
        }
        DocumentBuilderFactory dbf = XMLUtils.newDocumentBuilderFactory();

        Document doc = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(xml);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            System.err.println("EXCEPTION in AbstractMkitBundles.getBundles():" + e.getMessage());
            return bundles;
        }

        // get base folder from mkit xml
        Element topLevel = doc.getDocumentElement();
        // Normalizing merges adjacent text nodes so only element children are counted below.
        topLevel.normalize();

        // dir is read from the XML document and kept in the field
        dir = topLevel.getAttribute("dir");

        // bundleOutputFolder is resolved against the web base folder
        bundleOutputFolder = new File(webBaseFolder, dir);

        NodeList bundleNodes = topLevel.getChildNodes();
        int nBundles = bundleNodes.getLength();
        // Every element child of the root is a bundle; a repeated bundle name replaces the earlier
        // entry.
        for (int b = 0; b < nBundles; b++) {
            Node bNode = bundleNodes.item(b);
            if (bNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element bElement = (Element) bNode;
            NodeList fileNodes = bElement.getChildNodes();
            int nFiles = fileNodes.getLength();
            List<MkitFileName> files = new ArrayList<MkitFileName>();
            for (int f = 0; f < nFiles; f++) {
                Node fNode = fileNodes.item(f);
                if (fNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Element fElement = (Element) fNode;
                String coreName = fElement.getAttribute("core");
                // A missing or empty "core" attribute means false; any value other than "true",
                // ignoring case, also means false.
                files.add(new MkitFileName(fElement.getAttribute("name"),(coreName != null && !"".equals(coreName))?Boolean.parseBoolean(coreName):false));
            }
            String bundleName = bElement.getAttribute("name");
            bundles.put(bundleName, files);
        }

        return bundles;
    }

    /**
     * Gets bundle's file names base on the bundle name and the bundle config file path.
     *
     * @param bundleName bundle name
     * @param mkitBundleXMLPath bundle config file path
     * @return A list of bundle's file names
     */
    public List<MkitFileName> getFileNames(String bundleName, String mkitBundleXMLPath) {

        if (bundleName == null) {
            return new ArrayList<MkitFileName>();
        }

        String bundleXml = FileLoader.getInstance().getRealPath(mkitBundleXMLPath);
        Map<String, ? extends List<MkitFileName>> bundles = getBundles(bundleXml);

        // Returns null for an unknown bundle name or an unreadable file, but an empty list for a
        // null name.
        return bundles.get(bundleName);
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
