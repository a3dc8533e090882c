/*
 * Loads a merged delta XML document from the tempFiles directory and drives a step-by-step merge
 * of its insert, update, delete and conflict entries into a base DOM document. A cursor over the
 * children of /mergedDeltaRoot/mergedDelta lets a caller move with Next and Prev, ask which
 * buttons to enable, and apply, re-decide or undo the current entry. Applying mostly marks base
 * nodes with xmlMerge_* attributes and hides or shows their preceding comment through a text
 * prefix; conflict inserts and undone deletes instead swap the base node for a clone stored in the
 * delta. Decision counters live in fields, are restored from mergedDelta attributes at load, and
 * are written back only by getDeltaDocument. Each base-document change returns a parent path, and
 * several are reduced to their common ancestor.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;

import java.io.File;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class can be used to navigate through nodes of interest in a MergeDelta
 * document.
 * 
 */
public class MergeDeltaManager
{
    /**
     * Parsed merged delta; the children of its mergedDelta element are the entries walked by the
     * cursor, and that element's attributes persist the counters between sessions.
     */
    Document mergedDeltaDoc;
    
    /**
     * Used for every query against the delta document.
     */
    CachedXPathAPI mergeDeltaCachedXPathAPI;
    /**
     * Used for queries against the base document; it is recreated at each public entry point and
     * after any node replacement, so later lookups see the swapped-in clones.
     */
    CachedXPathAPI currentDocCachedXPathAPI;

    Document output;
    
    /**
     * Static, so it is shared by every instance and reassigned by each constructor call; main
     * relies on it after construction.
     */
    static DOMSupport domSupport;

    /**
     * Live list of all child elements of mergedDelta in document order; the cursor and the
     * index-based getters read it.
     */
    NodeList deltaNodes;
    
    /**
     * Cursor into deltaNodes; -1 means before the first entry, where Current() returns null.
     */
    int currentPosition;
    /**
     * Number of src 1 and src 2 changes plus conflicts, fixed in the constructor; compared with
     * appliedChanges and used as the list size in getAllChanges.
     */
    int totalDeltaChanges;
    /**
     * Count of decided entries: the sum of the restored per-version and conflict counts at load,
     * then adjusted by each apply, undo and bulk call.
     */
    int appliedChanges;
    /**
     * Per-version tallies; an applied count records decisions in favour of that version, so
     * ignoring a src 1 change by choosing version 2 raises v2AppliedChanges.
     */
    int v1AppliedChanges = 0;
    int v1TotalChanges = 0;
    int v2AppliedChanges = 0;
    int v2TotalChanges = 0;
    /**
     * Conflicts found in the delta and how many of them currently carry a choice.
     */
    int conflictNodes = 0;
    int resolvedConflictNodes = 0;
    /**
     * Target of saveDeltaFile, set as the last step of the constructor.
     */
    String sOutputFileName;

    /**
     * Constructor
     */
    public MergeDeltaManager(String baseFileName, String mergedDeltaFileName)
    {
        // Any failure while loading, including a non-numeric stored counter, is printed and
        // swallowed, leaving later fields unset; for example sOutputFileName then stays null.
        try
        {
            domSupport = DOMSupport.newInstance();
            // The delta file name is resolved under tempFiles relative to the working directory;
            // baseFileName is not read anywhere in the constructor.
            File mergedDelFile = new File("tempFiles/"+mergedDeltaFileName);

            mergedDeltaDoc = domSupport.parse(mergedDelFile, false, null, true);

            mergeDeltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
            // deltaNodes takes every child element whatever its name or src, while the totals
            // below count only particular names and src values.
            deltaNodes = domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/*", mergeDeltaCachedXPathAPI);
            output = domSupport.newDocument();
            
            // Starting before the first entry makes the first Next() land on index 0.
            currentPosition = -1;
            appliedChanges = 0;
            v1AppliedChanges = 0;
            v2AppliedChanges = 0;
            // Totals are counted per kind and source; e.g. 2 src 1 inserts, 1 src 1 delete and 3
            // src 2 updates give v1TotalChanges 3 and v2TotalChanges 3.
            v1TotalChanges = domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/insert" +
                "[@src='1']", mergeDeltaCachedXPathAPI).getLength();
            v1TotalChanges += domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/update" +
                "[@src='1']", mergeDeltaCachedXPathAPI).getLength();
            v1TotalChanges += domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/delete" +
                "[@src='1']", mergeDeltaCachedXPathAPI).getLength();
            v2TotalChanges = domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/insert" +
                "[@src='2']", mergeDeltaCachedXPathAPI).getLength();
            v2TotalChanges += domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/update"+
                "[@src='2']", mergeDeltaCachedXPathAPI).getLength();
            v2TotalChanges += domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/delete"+
                "[@src='2']", mergeDeltaCachedXPathAPI).getLength();
            conflictNodes += domSupport.selectNodes(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta/conflict", 
                mergeDeltaCachedXPathAPI).getLength();
            // With one conflict added to the example above this gives 3 + 3 + 1 = 7.
            totalDeltaChanges =
                v1TotalChanges + v2TotalChanges + conflictNodes;
            
                        
            // Applied counts are restored from attributes that updateDeltaDocument wrote in an
            // earlier session; an absent attribute reads as an empty string and leaves the count
            // at 0.
            String attrValue = ((Element)domSupport.selectSingleNode(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta", 
                mergeDeltaCachedXPathAPI)).getAttribute("v1AppliedChanges");
            if (attrValue != null && attrValue.length() > 0)
            {
                v1AppliedChanges = Integer.parseInt(attrValue);
                // Zero or negative stored values are clamped to 0.
                if (v1AppliedChanges <= 0)
                {
                    v1AppliedChanges = 0;
                }
            }
            attrValue = ((Element)domSupport.selectSingleNode(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta", 
                mergeDeltaCachedXPathAPI)).getAttribute("v2AppliedChanges");
            if (attrValue != null && attrValue.length() > 0)
            {
                v2AppliedChanges = Integer.parseInt(attrValue);
                if (v2AppliedChanges <= 0)
                {
                    v2AppliedChanges = 0;
                }
            }
            attrValue = ((Element)domSupport.selectSingleNode(mergedDeltaDoc,
                "/mergedDeltaRoot/mergedDelta", 
                mergeDeltaCachedXPathAPI)).getAttribute("resolvedConflicts");
            if (attrValue != null && attrValue.length() > 0)
            {
                resolvedConflictNodes = Integer.parseInt(attrValue);
                if (resolvedConflictNodes <= 0)
                {
                    resolvedConflictNodes = 0;
                }
            }
            
            // Derived from the restored parts, so a freshly generated delta without these
            // attributes starts at 0 decided entries.
            appliedChanges = v1AppliedChanges + v2AppliedChanges + resolvedConflictNodes;

            // Output keeps the input name with an output_ prefix, e.g. delta.xml becomes
            // tempFiles/output_delta.xml.
            sOutputFileName = "tempFiles/output_"+mergedDeltaFileName;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Accepts (firstCall true) or clears (firstCall false), in one pass, every non-conflict change
     * whose src equals srcVersion. Each change is first undone so its base node returns to the
     * undecided state; accepting then marks it accept and reapplies it, while clearing leaves it
     * undone and empties its action attribute.
     */
    public void applyVersionChanges(Document baseDoc, String srcVersion, boolean firstCall)
    {
        Node resultParent = null;
        Node parent = null;
        String parentPath = "";
        // A fresh XPath cache so base-document lookups reflect earlier node replacements.
        currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();
        NodeList changes = domSupport.selectNodes(mergedDeltaDoc, 
            "/mergedDeltaRoot/mergedDelta/*[@src='"+srcVersion+"']", 
            mergeDeltaCachedXPathAPI);
        // On accept, the version's previous applied count is taken out of the total before the
        // loop adds one per change, so changes accepted earlier are not counted twice.
        if (firstCall)
        {
            // srcVersion must parse as an integer here, otherwise NumberFormatException
            // propagates; any value other than 1 is treated as version 2.
            if (Integer.parseInt(srcVersion) == 1)
            {
                appliedChanges -= v1AppliedChanges;
                v1AppliedChanges = 0;
            }
            else
            {
                appliedChanges -= v2AppliedChanges;
                v2AppliedChanges = 0;
            }
        }
        Element change;
        String nodeName;
        
        for (int i = 0; i < changes.getLength(); i++)
        {
            change = (Element)changes.item(i);
            // The query already filters on src; conflict elements are never touched by this bulk
            // path.
            if (!change.getAttribute("src").equals(srcVersion) || 
                change.getNodeName().equals("conflict"))
            {
                continue;
            }
            nodeName = change.getNodeName();

            // Undoing first resets attributes, comment prefixes and any cloned node, so the later
            // apply starts from the base state whatever had been chosen before.
            undoAction(baseDoc, change, resultParent, nodeName);
            if (firstCall)
            {
                // An ignored change had been counted for the other version, e.g. an ignored src 1
                // change raised v2AppliedChanges when version 2 was chosen, so that tally is taken
                // back.
                if (change.getAttribute("action").equals("ignore"))
                {
                    if (change.getAttribute("src").equals("1"))
                    {
                        v2AppliedChanges--;
                    }
                    else
                    {
                        v1AppliedChanges--;
                    }
                }
                updateAttribute(change, "action", "accept");
                appliedChanges++;
                if (nodeName.equals("insert"))
                {
                    applyInsert(baseDoc, change, resultParent);
                }
                if (nodeName.equals("delete"))
                {
                    applyDelete(baseDoc, change, resultParent);
                }
                if (nodeName.equals("update"))
                {
                    applyUpdate(baseDoc, change, resultParent);
                }
                if (srcVersion.equals("1"))
                {
                    v1AppliedChanges++;
                }
                else
                {
                    v2AppliedChanges++;
                }
            }
            else
            {
                // appliedChanges drops for every cleared change, while the per-version count drops
                // only when an action had been set.
                appliedChanges--;
                if (change.getAttribute("action").length() > 0)
                {
                    if (srcVersion.equals("1"))
                    {
                        v1AppliedChanges--;
                    }
                    else
                    {
                        v2AppliedChanges--;
                    }
                }
                updateAttribute(change, "action", "");
            }
        }        
    }
    
    /**
     * Reports whether every version 1 change is applied, reading the counts from mergedDelta
     * attributes rather than the fields and copying them into the fields. A missing attribute
     * gives false; e.g. v1TotalChanges 4 and v1AppliedChanges 4 give true. The attributes are only
     * current after getDeltaDocument has run updateDeltaDocument.
     */
    public boolean isV1Selected()
    {
        String attrValue = "";
        
        Node deltaNode = domSupport.selectSingleNode(mergedDeltaDoc, 
            "/mergedDeltaRoot/mergedDelta", 
            mergeDeltaCachedXPathAPI);
        attrValue = ((Element)deltaNode).getAttribute("v1TotalChanges");
        if (attrValue.length() == 0)
        {
            return false;
        }
        v1TotalChanges = Integer.parseInt(attrValue);
        
        attrValue = ((Element)deltaNode).getAttribute("v1AppliedChanges");
        if (attrValue.length() == 0)
        {
            return false;
        }
        v1AppliedChanges = Integer.parseInt(attrValue);
        
        return v1TotalChanges == v1AppliedChanges ? true:false;
    }
    
    /**
     * Same check as isV1Selected on the version 2 attributes, with the same overwrite of the
     * fields.
     */
    public boolean isV2Selected()
    {
        String attrValue = "";

        Node deltaNode = domSupport.selectSingleNode(mergedDeltaDoc, 
            "/mergedDeltaRoot/mergedDelta", 
            mergeDeltaCachedXPathAPI);
        if (((Element)deltaNode).getAttribute("v2TotalChanges").length() == 0)
        {
            return false;
        }
        v2TotalChanges = Integer.parseInt(((Element)deltaNode).getAttribute(
            "v2TotalChanges"));
        if (((Element)deltaNode).getAttribute("v2AppliedChanges").length() == 0)
        {
            return false;
        }
        v2AppliedChanges = Integer.parseInt(((Element)deltaNode).getAttribute(
            "v2AppliedChanges"));
        return v2TotalChanges == v2AppliedChanges ? true:false;
    }
    
    /**
     * Writes the six counters onto mergedDelta as decimal strings, which the constructor and the
     * selection checks read back.
     */
    private void updateDeltaDocument()
    {
        Node deltaNode = domSupport.selectSingleNode(mergedDeltaDoc, 
            "/mergedDeltaRoot/mergedDelta", 
            mergeDeltaCachedXPathAPI);
        ((Element)deltaNode).setAttribute("v1TotalChanges", ""+v1TotalChanges);
        ((Element)deltaNode).setAttribute("v1AppliedChanges", ""+v1AppliedChanges);
        ((Element)deltaNode).setAttribute("v2AppliedChanges", ""+v2AppliedChanges);
        ((Element)deltaNode).setAttribute("v2TotalChanges", ""+v2TotalChanges);
        ((Element)deltaNode).setAttribute("resolvedConflicts", ""+resolvedConflictNodes);
        ((Element)deltaNode).setAttribute("conflicts", ""+conflictNodes);
    }
    
    /**
     * Refreshes the counter attributes before handing out the document, so a caller that saves it
     * keeps the merge progress.
     */
    public Document getDeltaDocument()
    {
    	updateDeltaDocument();
        return mergedDeltaDoc;
    }
    
    /**
     * Only the document reference changes; deltaNodes, the counters and the cursor still belong to
     * the document loaded in the constructor.
     */
    public void setDeltaDocument(Document mergedDeltaDocument)
    {
        mergedDeltaDoc = mergedDeltaDocument;
    }
    
    /**
     * True while Next() would stay in range: with 3 entries, true at positions -1, 0 and 1.
     */
    public boolean hasNext()
    {
        return currentPosition < deltaNodes.getLength()-1;
    }
    
    public boolean hasPrev()
    {
        // False at position 0, so a caller that checks it first never steps back onto -1.
        return currentPosition > 0;
    }

    public boolean isSaveAsEnabled()
    {
        // Saving is allowed once the decided count equals the total, e.g. 7 of 7.
        return appliedChanges == totalDeltaChanges;
    }
    
    /**
     * Tells whether the "File One" button is enabled for the current difference.
     */
    public boolean isFileOneEnabled()
    {
        // Needs a current entry: before the first Next() Current() is null and getNodeName throws
        // NullPointerException.
        Element selectedNode = (Element)Current();
        String nodeName = selectedNode.getNodeName();
        String choice = "";
        String action = "";
        String srcVersion = "";
        if (nodeName.equals("conflict"))
        {
            choice = selectedNode.getAttribute("choice");
            // A conflict disables the button only when version1 is already chosen; an undecided
            // conflict has an empty choice and enables it.
            return choice.equals("version1") ? false:true;
        }
        else
        {
            srcVersion = selectedNode.getAttribute("src");
            action = selectedNode.getAttribute("action");
            // A plain change already reflects file one when a src 1 change was accepted or a src 2
            // change was ignored; every other state, including undecided, enables the button.
            if (srcVersion.equals("1") && action.equals("accept"))
            {
                return false;
            }
            if (srcVersion.equals("2") && action.equals("ignore"))
            {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Tells whether the "File two" button is enabled for the current difference.
     */
    public boolean isFileTwoEnabled()
    {
        // Mirror of isFileOneEnabled with the versions swapped: disabled for a conflict chosen as
        // version2, an accepted src 2 change or an ignored src 1 change.
        Element selectedNode = (Element)Current();
        String nodeName = selectedNode.getNodeName();
        String choice = "";
        String action = "";
        String srcVersion = "";
        if (nodeName.equals("conflict"))
        {
            choice = selectedNode.getAttribute("choice");
            return choice.equals("version2") ? false:true;
        }
        else
        {
            srcVersion = selectedNode.getAttribute("src");
            action = selectedNode.getAttribute("action");
            if (srcVersion.equals("2") && action.equals("accept"))
            {
                return false;
            }
            if (srcVersion.equals("1") && action.equals("ignore"))
            {
                return false;
            }
            return true;
        }        
    }

    /**
     * Enable or disable the Undo button.
     */
    public boolean isUndoEnabled()
    {
        // Uses the cursor, so it needs a current entry just like the button checks.
        return isUndoEnabled(currentPosition);
    }

    /**
     * Enable or disable the Undo button.
     */
    public boolean isUndoEnabled(int index)
    {
        // An entry is undoable once decided: a conflict with a non-empty choice or a plain change
        // with a non-empty action; DOM getAttribute returns an empty string for an absent
        // attribute.
        Element undoNode = (Element)deltaNodes.item(index);
        
        if (undoNode.getNodeName().equals("conflict"))
        {
            if (undoNode.getAttribute("choice").length() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (undoNode.getAttribute("action").length() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public Node getFirstDifference()
    {
        // Reads index 0 without moving the cursor; null when the delta has no entries.
        Node firstDifference = null;
        if (deltaNodes.getLength() > 0)
        {
            firstDifference = deltaNodes.item(0);
        }
        return firstDifference;
    }

    public Node Next()
    {
        Node nextNode = null;
        // Advances before reading; past the end the position keeps growing and NodeList.item
        // returns null.
        currentPosition++;

        if (currentPosition > -1)
        {
            nextNode = deltaNodes.item(currentPosition);
        }
        return nextNode;
    }

    public Node Current()
    {
        Node currentNode = null;
        if (currentPosition > -1)
        {
            currentNode = deltaNodes.item(currentPosition);
        }
        return currentNode;
    }
    
    public Node Prev()
    {
        Node prevNode = null;
        // Steps back before reading; at -1 or lower it returns null.
        currentPosition--;

        if (currentPosition > -1)
        {
            prevNode = deltaNodes.item(currentPosition);
        }
        return prevNode;
    }
    
    public int getCurrentIndex()
    {
        return currentPosition;
    }
    
    /**
     * @param newIndex
     */
    public void setCurrentIndex(int newIndex)
    {
        // Values outside -1 to length-1 leave no current entry, and methods that cast Current()
        // then fail.
        currentPosition = newIndex;
    }
    
    public String getSrc(int index)
    {
        // getSrc, getAction and getNodeName read the entry at an index into deltaNodes; absent
        // attributes come back as empty strings.
        return ((Element)deltaNodes.item(index)).getAttribute("src");      
    }
    
    public String getAction(int index)
    {
        return ((Element)deltaNodes.item(index)).getAttribute("action");            
    }
    
    public String getNodeName(int index)
    {
        return (((Element)deltaNodes.item(index)).getNodeName());
    }
    
    public String getText()
    {
        String path = "";
        
        // Empty text before the first Next(); otherwise the label of the current entry.
        if (currentPosition > -1)
        {
            path = getText(currentPosition);
        }
        return path;
    }
    
    public String getText(int index)
    {
        // Builds a one-line label: a source tag for src 1 or 2, then the kind and path, e.g. a src
        // 2 update at /a/b gives the version 2 tag followed by Update    Path:  /a/b.
        Element selectedDifference = (Element) deltaNodes.item(index);
        String srcValue = selectedDifference.getAttribute("src");
        NodeList list1, list2;
        // A local DOMSupport instance runs the conflict queries below, still through the shared
        // delta XPath cache.
        DOMSupport domSupport = DOMSupport.newInstance();
        StringBuffer differenceText = new StringBuffer();
        if (srcValue.length() > 0)
        {
            if (srcValue.equals("1"))
            {
                
                differenceText.append("(User-Customized)      - ");
            }
            else if (srcValue.equals("2"))
            {
                differenceText.append("(RalreRix-Update) - ");
            }
        }
        if (selectedDifference.getNodeName().equals("insert"))
        {
            differenceText.append("Insert     Path:  "+ selectedDifference.getAttribute("path"));
        }
        else if (selectedDifference.getNodeName().equals("delete"))
        {
            differenceText.append("Delete    Path:  "+ selectedDifference.getAttribute("path"));
        }
        else if (selectedDifference.getNodeName().equals("update"))
        {
            differenceText.append("Update    Path:  "+ selectedDifference.getAttribute("path"));
        }
        else if (selectedDifference.getNodeName().equals("conflict"))
        {
            // A conflict has no path of its own, so it is taken from the changes under its
            // version1 and version2 children.
            String nodePath = "";
            list1 = domSupport.selectNodes(selectedDifference, "version1/*", 
                    mergeDeltaCachedXPathAPI);
            list2 = domSupport.selectNodes(selectedDifference, "version2/*", 
                mergeDeltaCachedXPathAPI);
            // With exactly one change on each side, version1's path is used unless version2's
            // change is an insert, whose path then wins; with exactly one change on only one side
            // that side's path is used, and otherwise the path stays empty.
            if (list1.getLength() == 1 && list2.getLength() == 1)
            {
                nodePath = ((Element)list1.item(0)).getAttribute("path");
                if (list2.item(0).getNodeName().equals("insert"))
                {
                	 nodePath = ((Element)list2.item(0)).getAttribute("path");
                }
            
            }
            else if (list1.getLength() == 1)
            {
                nodePath = ((Element)list1.item(0)).getAttribute("path");
            }
            else if (list2.getLength() == 1)
            {
                nodePath = ((Element)list2.item(0)).getAttribute("path");
            }
            differenceText.append("Conflict  Path:  "+ nodePath);
        }
        return differenceText.toString();        
    }
    
    private void updateAttribute(Element node, String attrName, String attrValue)
    {
        node.setAttribute(attrName, attrValue);
    }

    
    private String applyInsertForConflict(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        // Accepts an insert from a conflict side by swapping the placeholder at path for a deep
        // clone, made for baseDoc, of the change's xmlNode child. The placeholder's preceding
        // comment is shown, or set to the insertComment value when one exists, while the
        // placeholder is still in the tree and can be used to find that comment.
        Node parent = null;
        String parentPath = "";

        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        Node insertNode = domSupport.selectSingleNode(nodeDelta, "xmlNode/*",
            mergeDeltaCachedXPathAPI);
        parent = oldNode.getParentNode();

        Node newNode = XMLMergeUtils.cloneNode(baseDoc, insertNode, true);

        updateAttribute((Element) oldNode, "xmlMerge_empty", "false");
        Node commentNode = domSupport.selectSingleNode(nodeDelta, 
            "insertComment", mergeDeltaCachedXPathAPI);
        String commentValue = null;
        if (commentNode != null)
        {
            commentValue = 
                ((Element)commentNode).getAttribute("value");
        }
        updateCommentValue(oldNode, true, commentValue);
        // Inserting before removing keeps the clone at the placeholder's position among its
        // siblings, after the same comment.
        parent.insertBefore(newNode, oldNode);
        parent.removeChild(oldNode);
        parentPath = XMLMergeUtils.getParentPath(path);
        // Cached lookups must not return the removed placeholder.
        currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();
        return parentPath;
    }
    
    
    private String applyInsert(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";

        // Accepting a plain insert keeps the placeholder already present in baseDoc, marks it
        // non-empty and visible, and strips the hidden prefix from its preceding comment; the
        // parent path of the change's path is returned.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        updateAttribute((Element) oldNode, "xmlMerge_empty", "false");
        updateAttribute((Element) oldNode, "xmlMerge_visible", "1");
        updateCommentValue(oldNode, true);

        parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String applyDelete(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";

        // A delete is recorded rather than performed: the node stays in baseDoc, flagged invisible
        // with xmlMerge_action delete, and its preceding comment gets the hidden prefix.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        updateAttribute((Element) oldNode, "xmlMerge_visible", "0");
        updateAttribute((Element) oldNode, "xmlMerge_enabled", "1");
        updateAttribute((Element) oldNode, "xmlMerge_action", "delete");
        updateCommentValue(oldNode, false);
        parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String applyUpdate(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";

        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        // The delta element itself is the change set, so its modifyAttr, deleteAttr, addAttr,
        // text, CDATA and comment children drive ProcessUpdate.
        ProcessUpdate(baseDoc, oldNode, nodeDelta);
		parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String undoInsert(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";
        // Returns an inserted node to undecided: visible but empty and enabled, with its comment
        // hidden.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        updateAttribute((Element) oldNode, "xmlMerge_visible", "1");
        updateAttribute((Element) oldNode, "xmlMerge_empty", "true");
        updateAttribute((Element) oldNode, "xmlMerge_enabled", "1");
        updateCommentValue(oldNode, false);
        parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String counterInsert(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";
        // Rejects an insert: unlike undoInsert, the placeholder is hidden as well as empty, and
        // its comment is hidden.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        updateAttribute((Element) oldNode, "xmlMerge_visible", "0");
        updateAttribute((Element) oldNode, "xmlMerge_empty", "true");
        updateCommentValue(oldNode, false);
        parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String undoDelete(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";
        // Restores the deleted node from the stored xmlNode copy, replacing whatever node is at
        // path, so edits made to that node in baseDoc are discarded. The clone is flagged visible
        // and enabled with xmlMerge_action delete, and its comment is shown only after it sits in
        // the tree.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        Node deleteNode = domSupport.selectSingleNode(nodeDelta, "xmlNode/*",
            mergeDeltaCachedXPathAPI);
        parent = oldNode.getParentNode();
        Node newNode = XMLMergeUtils.cloneNode(baseDoc, deleteNode, true);
        updateAttribute((Element) newNode, "xmlMerge_empty", "false");
        updateAttribute((Element) newNode, "xmlMerge_visible", "1");
        updateAttribute((Element) newNode, "xmlMerge_enabled", "1");
        updateAttribute((Element) newNode, "xmlMerge_action", "delete");
        parent.insertBefore(newNode, oldNode);
        parent.removeChild(oldNode);
        updateCommentValue(newNode, true);
        parentPath = XMLMergeUtils.getParentPath(path);
        // The node at path was replaced, so cached XPath results are dropped.
        currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();
        return parentPath;
    }
    
    private String counterDelete(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";

        // Rejects a delete by keeping the node visible and enabled and showing its comment; the
        // node's content is not changed.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        updateAttribute((Element) oldNode, "xmlMerge_visible", "1");
        updateAttribute((Element) oldNode, "xmlMerge_enabled", "1");
        updateCommentValue(oldNode, true);
        parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String undoUpdate(Document baseDoc, Element nodeDelta, 
        Node resultParent)
    {
        Node parent = null;
        String parentPath = "";
        // Resets an updated node to the snapshot in the change's xmlNode child: attributes are
        // replaced, text or CDATA is reset when the node has no element children, and the recorded
        // comment change is reversed. applyAction also uses it to reject an update, so rejecting
        // and undoing leave the same node.
        String path = nodeDelta.getAttribute("path");
        Node oldNode = domSupport.selectSingleNode(baseDoc, path, currentDocCachedXPathAPI);
        Node updateNode = domSupport.selectSingleNode(nodeDelta, "xmlNode/*",
            mergeDeltaCachedXPathAPI);

        NamedNodeMap objMap = oldNode.getAttributes();
        int oldAttrLen = objMap.getLength();
        // The attribute map is live and shrinks on each removal, so each pass reads index 0 while
        // the number of passes stays the original length.
        for (int iCtr = 0; iCtr < oldAttrLen; iCtr++)
        {
            if (!objMap.item(0).getNodeName().equals(
                "xmlMerge_action"))
            {
                ((Element) oldNode).
                    removeAttribute(objMap.item(0).getNodeName());
            }
        }
        objMap = updateNode.getAttributes();
        oldAttrLen = objMap.getLength();
        // Snapshot attributes are copied back, skipping any named xmlMerge_action.
        for (int iCtr = 0; iCtr < oldAttrLen; iCtr++)
        {
            if (!objMap.item(iCtr).getNodeName().equals(
                "xmlMerge_action"))
            {
                ((Element) oldNode).
                    setAttribute(objMap.item(iCtr).getNodeName(),
                       objMap.item(iCtr).getNodeValue());
            }
        }
        
        if (oldNode.hasChildNodes())
        {
            NodeList children = oldNode.getChildNodes();
            Node textNode = null;
            Node cdataNode = null;
            Node firstChild;
            boolean containsElement = false;
            // Scanning stops at the first element child, which leaves mixed content untouched; for
            // text and CDATA the last one seen is kept.
            for (int iC = 0; iC < children.getLength(); iC++)
            {
                if (children.item(iC).getNodeType() == 
                    Node.ELEMENT_NODE)
                {
                    containsElement = true;
                    break;
                }
                if (children.item(iC).getNodeType() == Node.TEXT_NODE)
                {
                    textNode = children.item(iC);
                }
                if (children.item(iC).getNodeType() == Node.CDATA_SECTION_NODE)
                {
                    cdataNode = children.item(iC);
                }
            }
            if (!containsElement)
            {
                if (textNode != null)
                {
                    // Text is restored only when the snapshot's first child is text; other layouts
                    // keep the current value.
                    if (updateNode.getFirstChild() != null)
                    {
                        firstChild = updateNode.getFirstChild();
                        if (firstChild.getNodeType() == Node.TEXT_NODE)
                        {
                            textNode.setNodeValue(((Element)updateNode).
                                getFirstChild().getNodeValue());
                        }
                    }
                }
                if (cdataNode != null)
                {
                    firstChild = updateNode.getFirstChild();
                    
                    if (firstChild != null && 
                        firstChild.getNodeType() == Node.CDATA_SECTION_NODE)
                    {
                        // The old CDATA is removed and a shallow clone of the snapshot's first
                        // child appended, so the CDATA ends up as the last child.
                        oldNode.removeChild(cdataNode);
                        oldNode.appendChild(XMLMergeUtils.cloneNode(
                            baseDoc, firstChild, false));
                    }                    
                }
            }
        }

        // Reverses ProcessUpdate's comment step: an insertComment removes the comment, otherwise
        // an updateComment restores oldValue, otherwise a deleteComment re-creates the comment
        // from oldValue when none precedes the node.
        Node commentNode = domSupport.selectSingleNode(nodeDelta, 
            "insertComment", mergeDeltaCachedXPathAPI);
        removePreviousComment(commentNode, oldNode);

        if (commentNode == null)
        {
            commentNode = domSupport.selectSingleNode(nodeDelta, 
                "updateComment", mergeDeltaCachedXPathAPI);
                updatePreviouseComment(commentNode, oldNode, false);            
        }
        if (commentNode == null)
        {
            commentNode = domSupport.selectSingleNode(nodeDelta, 
                "deleteComment", mergeDeltaCachedXPathAPI);
            insertPreviousComment(commentNode, oldNode, false, baseDoc);
        }
        parentPath = XMLMergeUtils.getParentPath(path);
        return parentPath;
    }
    
    private String undoAction(Document baseDoc, Element nodeDelta, 
        Node resultParent, String nodeName)
    {
        // Dispatches by change kind; any other name, including conflict, does nothing and yields
        // an empty path.
        String parentPath = "";
        if (nodeName.equals("insert"))
        {
            parentPath = undoInsert(baseDoc, nodeDelta, resultParent);
        }
        if (nodeName.equals("delete"))
        {
            parentPath = undoDelete(baseDoc, nodeDelta, resultParent);
        }
        if (nodeName.equals("update"))
        {
            parentPath = undoUpdate(baseDoc, nodeDelta, resultParent);
        }
        return parentPath;
    }

    private String applyAction(Document baseDoc, Element nodeDelta, 
        Node resultParent, String diffSrcVersion, String chosenVersion, 
        String nodeName)
    {
        // Decides a plain change: when its src equals the chosen version it is marked accept and
        // applied, otherwise marked ignore and rejected through counterInsert, counterDelete or,
        // for updates, undoUpdate. E.g. a src 1 insert with chosen version 2 is ignored and its
        // placeholder hidden. A conflict name falls through every branch and returns an empty
        // path.
        String parentPath = "";
        if (diffSrcVersion.equals(chosenVersion))
        {
            if (!nodeName.equals("conflict"))
            {
                updateAttribute(nodeDelta, "action", "accept");
            }
            if (nodeName.equals("insert"))
            {
                parentPath = applyInsert(baseDoc, nodeDelta, resultParent);
            }
            if (nodeName.equals("delete"))
            {
                parentPath = applyDelete(baseDoc, nodeDelta, resultParent);
            }
            if (nodeName.equals("update"))
            {
                parentPath = applyUpdate(baseDoc, nodeDelta, resultParent);
            }
        }
            else
            {
                if (!nodeName.equals("conflict"))
                {
                    updateAttribute(nodeDelta, "action", "ignore");
                }
            if (nodeName.equals("insert"))
            {
                parentPath = counterInsert(baseDoc, nodeDelta, resultParent);
            }
            if (nodeName.equals("delete"))
            {
                parentPath = counterDelete(baseDoc, nodeDelta, resultParent);
            }
            if (nodeName.equals("update"))
            {
                parentPath = undoUpdate(baseDoc, nodeDelta, resultParent);
            }
        }
        return parentPath;
    }
    
    private String undoVersionChanges(Document baseDoc, Node resultParent, 
        NodeList changes, String nodeName)
    {
        // Reverts one side of a conflict and returns the common ancestor of all touched parents.
        // Inserts and updates use their undo methods, but deletes use counterDelete, which keeps
        // the node as it is and visible rather than restoring a clone.
        String parentPath = "";
        // One slot per change, folded in order by getShortestPath; an empty list gives an empty
        // path.
        String[] parentPaths = new String[changes.getLength()];

        Node diff;
        String diffName;
        
        for (int i = 0; i < changes.getLength(); i++)
        {
            diff = changes.item(i);
            diffName = diff.getNodeName();
            
            if (diffName.equals("insert"))
            {
                parentPaths[i] = undoInsert(baseDoc, (Element)diff, resultParent);
            }
            else if (diffName.equals("update"))
            {
                parentPaths[i] = undoUpdate(baseDoc, (Element)diff, resultParent);
            }
            else if (diffName.equals("delete"))
            {
                parentPaths[i] = counterDelete(baseDoc, (Element)diff, resultParent);
            }
        }
        
        return getShortestPath(parentPaths);
    }

    private String getShortestPath(String path1, String path2)
    {
        String s = "";
        
        
        // Returns the shorter path when one is a character prefix of the other, so /a/b and /a/b/c
        // give /a/b, and /a/b with /a/bc also gives /a/b. Otherwise the common leading characters
        // are cut and handed to XMLMergeUtils.getParentPath, e.g. /a/b/c and /a/b/d pass /a/b/.
        if (path1.startsWith(path2))
        {
            return path2;
        }
        else if (path2.startsWith(path1))
        {
            return path1;
        }
        else
        {
            int smallLen = path1.length() < path2.length() ? 
                path1.length() : path2.length();
            int i = 0;
            for (; i < smallLen; i++)
            {
                if (path1.charAt(i) != path2.charAt(i))
                {
                    break;
                }
            }
            s = XMLMergeUtils.getParentPath(path1.substring(0, i));
        }            
        return s;
    }

    private String getShortestPath(String[] paths)
    {
        // Folds pairwise from the first entry, so three parent paths reduce to one shared
        // ancestor; an empty array gives an empty string.
        String parentPath = "";

        if (paths.length > 0)
        {
            parentPath = paths[0];
            for (int i = 1; i < paths.length; i++)
            {
                parentPath = getShortestPath(parentPath, paths[i]);
            }
        }
        return parentPath;
    }
    
    
    private String applyVersionChanges(Document baseDoc, Node resultParent, 
        NodeList changes, String nodeName)
    {
        // Accepts one side of a conflict: each child is marked accept, inserts go through
        // applyInsertForConflict, which swaps in a clone, and updates and deletes use their plain
        // apply methods. Returns the common ancestor of all touched parents.
        String parentPath = "";
        String[] parentPaths = new String[changes.getLength()];

        Node diff;
        String diffName;
        
        for (int i = 0; i < changes.getLength(); i++)
        {
            diff = changes.item(i);
            diffName = diff.getNodeName();

            updateAttribute((Element)diff, "action", "accept");
            if (diffName.equals("insert"))
            {
                parentPaths[i] = 
                    applyInsertForConflict(baseDoc, (Element)diff, resultParent);
            }
            else if (diffName.equals("update"))
            {
                parentPaths[i] = 
                    applyUpdate(baseDoc, (Element)diff, resultParent);
            }
            else if (diffName.equals("delete"))
            {
                parentPaths[i] = 
                    applyDelete(baseDoc, (Element)diff, resultParent);
            }
        }
        
        return getShortestPath(parentPaths);
    }
    
    public String applyUndo(Document baseDoc)
    {
        Node diff;
        Node resultParent = null;
        String srcVersion = "";
        String choice = "";
        String nodeName = "";
        String path = "";
        Node parent = null;
        
        // Reverts the decision on the current entry and lowers the counters; it expects a decided
        // entry, since the counts drop whatever the entry's state.
        currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();

        Element selectedDifference = (Element) Current();
        srcVersion = selectedDifference.getAttribute("src");

        nodeName = selectedDifference.getNodeName();
        if (nodeName.equals("conflict"))
        {
            choice = selectedDifference.getAttribute("choice");
            // For a conflict, choice holds version1 or version2, which doubles as the child
            // element name, so only the chosen side is reverted.
            path = this.undoVersionChanges(baseDoc, resultParent, 
                domSupport.selectNodes(selectedDifference, choice+"/*", 
                    mergeDeltaCachedXPathAPI), nodeName);
            selectedDifference.removeAttribute("choice");
            resolvedConflictNodes --;
        }
        else
        {
            // For a plain change, choice still holds the version ApplyChange recorded: 1 lowers
            // v1AppliedChanges and any other value lowers v2AppliedChanges; only action is
            // removed, choice stays.
            path = undoAction(baseDoc, selectedDifference, resultParent, nodeName);
            srcVersion = selectedDifference.getAttribute("action");
            choice = selectedDifference.getAttribute("choice");
            selectedDifference.removeAttribute("action");
            if (choice.equals("1"))
            {
                v1AppliedChanges--;
            }
            else
            {
                v2AppliedChanges--;
            }
        }
        appliedChanges--;
        return path;
    }    
    
    /**
     * This method applies the chosen version to the current difference and
     * returns the path of the affected parent. It assumes a valid current
     * difference.
     * @param baseDoc
     * @param chosenVersion
     */
    public String ApplyChange(Document baseDoc, String chosenVersion)
    {
        Node diff;
        Node resultParent = null;
        String srcVersion = "";
        String choice = "";
        String nodeName = "";
        String path = "";
        Node parent = null;
        
        currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();

        Element selectedDifference = (Element) Current();
        srcVersion = selectedDifference.getAttribute("src");

        nodeName = selectedDifference.getNodeName();
        // A first decision adds to the totals; re-deciding a plain change moves one count from the
        // other version to the chosen one, and re-deciding a conflict leaves the counts alone.
        // E.g. first choosing 2 on a src 1 update raises appliedChanges and v2AppliedChanges by
        // one.
        if (!isUndoEnabled())
        {
            appliedChanges++;
            if (selectedDifference.getNodeName().equals("conflict"))
            {
                resolvedConflictNodes ++;
            }
            else if (chosenVersion.equals("1"))
            {
                v1AppliedChanges++;
            }
            else
            {
                v2AppliedChanges++;
            }
        }
        else
        {
            if (!selectedDifference.getNodeName().equals("conflict"))
            {
                if (chosenVersion.equals("1"))
                {
                    v2AppliedChanges--;
                    v1AppliedChanges++;
                }
                else
                {
                    v1AppliedChanges--;
                    v2AppliedChanges++;
                }                
            }
        }
        // Records the raw chosen version; for conflicts it is overwritten below with version1 or
        // version2, the form applyUndo queries by.
        selectedDifference.setAttribute("choice", chosenVersion);
        if (nodeName.equals("conflict"))
        {
            NodeList list1 = domSupport.selectNodes(selectedDifference, "version1/*", 
                mergeDeltaCachedXPathAPI);
            NodeList list2 = domSupport.selectNodes(selectedDifference, "version2/*", 
                mergeDeltaCachedXPathAPI);
            if (chosenVersion.equals("1"))
            {
                updateAttribute(selectedDifference, "choice", "version1");
                // Java evaluates arguments left to right, so the other side is reverted before the
                // chosen side is applied; the result is the common ancestor of both sides'
                // parents.
                path = getShortestPath(this.undoVersionChanges(baseDoc, resultParent, 
                    list2, nodeName),

                    this.applyVersionChanges(
                        baseDoc, resultParent, list1, nodeName));
            }
            else
            {
                updateAttribute(selectedDifference, "choice", "version2");
                path = getShortestPath(
                    this.undoVersionChanges(baseDoc, resultParent, list1, nodeName),

                    applyVersionChanges(baseDoc, resultParent, list2, nodeName));
            }
        }
        else
        {
            // Comparing the entry's src with chosenVersion decides between accept and ignore.
            path = applyAction(baseDoc,selectedDifference, resultParent, srcVersion, chosenVersion, nodeName);
        }
        return path;
    }
    
    /**
     * Applies the attribute, text, CDATA and comment changes described by
     * updateNode to targetNode.
     * @param baseDoc -- document owning the target node.
     * @param targetNode -- Node, which need to be changed.
     * @param updateNode -- Change set node, which tells what to change in the targetnode
     */
    public void ProcessUpdate(Document baseDoc, Node targetNode, Node updateNode)
    {
        Element oElement = (Element) targetNode; //target element
        NodeList oAttributeList = null; //nodelist to hold the list of attributes
        Element oAttributeNode = null; //target attribute
        Node oChangeNode = null;

        // A null target is reported on standard error and nothing is changed.
        if (oElement != null)
        {
            //get a list of all different attribute changes.
            oAttributeList = domSupport.selectNodes(updateNode, "modifyAttr", mergeDeltaCachedXPathAPI);
            // Instructions run in the order modifyAttr, deleteAttr, addAttr, so an attribute that
            // is both deleted and added ends up set.
            for (int iCtr = 0; iCtr < oAttributeList.getLength(); iCtr++)
            {
                oAttributeNode = (Element) oAttributeList.item(iCtr);
                oElement.setAttribute(oAttributeNode.getAttribute("name"), oAttributeNode.getAttribute("value"));
            }
            //get a list of all the deleted attribute changes.
            oAttributeList = domSupport.selectNodes(updateNode, "deleteAttr", mergeDeltaCachedXPathAPI);
            for (int iCtr = 0; iCtr < oAttributeList.getLength(); iCtr++)
            {
                oAttributeNode = (Element) oAttributeList.item(iCtr);
                oElement.removeAttribute(oAttributeNode.getAttribute("name"));
            }
            //get a list of all the added attribute changes.
            oAttributeList = domSupport.selectNodes(updateNode, "addAttr", mergeDeltaCachedXPathAPI);
            for (int iCtr = 0; iCtr < oAttributeList.getLength(); iCtr++)
            {
                oAttributeNode = (Element) oAttributeList.item(iCtr);
                oElement.setAttribute(oAttributeNode.getAttribute("name"), oAttributeNode.getAttribute("value"));
            }

            //only the first child is updated when it is a text node
            oChangeNode = domSupport.selectSingleNode(updateNode, "modifyText", mergeDeltaCachedXPathAPI);
            // Only a text first child is overwritten; otherwise, or when the target has no
            // children, a new text node is appended at the end.
            if (oChangeNode != null)
            {
                if (targetNode.hasChildNodes())
                {
                    Node oFirstChild = targetNode.getFirstChild();
                    if (oFirstChild.getNodeType() == Node.TEXT_NODE)
                    {
                        oFirstChild.setNodeValue(((Element) oChangeNode).getAttribute("value"));
                    }
                    else
                    {
                        targetNode.appendChild(baseDoc.createTextNode(((Element) oChangeNode).getAttribute("value")));
                    }
                }
                else
                {
                    targetNode.appendChild(baseDoc.createTextNode(((Element) oChangeNode).getAttribute("value")));
                }
            }

            oChangeNode = domSupport.selectSingleNode(updateNode, "modifyCDATA", mergeDeltaCachedXPathAPI);
            String sAction;
            Node oCDATANode;
            if (oChangeNode != null)
            {
                //get the cdata node.
                oCDATANode = domSupport.selectSingleNode(oChangeNode, "xmlNode", mergeDeltaCachedXPathAPI);
                sAction = ((Element) oChangeNode).getAttribute("action");

                // add appends a shallow clone of the xmlNode's first child; delete removes the
                // first child only when it is CDATA; update does that removal and then the append,
                // so the new CDATA becomes the last child.
                if (sAction.equals("add"))
                {
                    targetNode.appendChild(XMLMergeUtils.cloneNode(baseDoc, oCDATANode.getFirstChild(), false));
                }
                else if (sAction.equals("delete"))
                {
                    Node oTargetNode1 = targetNode.getFirstChild();
                    if (oTargetNode1.getNodeType() == Node.CDATA_SECTION_NODE)
                    {
                        targetNode.removeChild(oTargetNode1);
                    }
                }
                else if (sAction.equals("update"))
                {
                    Node oTargetNode1 = targetNode.getFirstChild();
                    if (oTargetNode1.getNodeType() == Node.CDATA_SECTION_NODE)
                    {
                        targetNode.removeChild(oTargetNode1);
                    }
                    targetNode.appendChild(XMLMergeUtils.cloneNode(baseDoc, oCDATANode.getFirstChild(), false));
                }
            }

            //comment processing
            oChangeNode = domSupport.selectSingleNode(updateNode, "insertComment", mergeDeltaCachedXPathAPI);
            // The first comment instruction found wins: insertComment adds a comment from value
            // when none precedes the target, else updateComment sets the existing one to value,
            // else deleteComment removes it.
            insertPreviousComment(oChangeNode, targetNode, true, baseDoc);
            if (oChangeNode == null)
            {
                oChangeNode = domSupport.selectSingleNode(updateNode, "updateComment", mergeDeltaCachedXPathAPI);
                updatePreviouseComment(oChangeNode, targetNode, true);
            }
            if (oChangeNode == null)
            {
                oChangeNode = domSupport.selectSingleNode(updateNode, "deleteComment", mergeDeltaCachedXPathAPI);
                removePreviousComment(oChangeNode, targetNode);
            }
        }
        else
        {
            System.err.println("oElement null in Process Update");
        }
    }

    public void saveDeltaFile()
    {
        // Saves the delta as it stands; its counter attributes are only current if
        // getDeltaDocument ran after the last decision.
        XMLMergeUtils.save(mergedDeltaDoc, sOutputFileName);
    }
    
    public XMLListItem[] getAllChanges()
    {
        // One list item per counted entry, reading deltaNodes at indexes 0 to totalDeltaChanges-1
        // for label, src, action, name and undo state.
        XMLListItem[] allChanges = new XMLListItem[totalDeltaChanges];
        for (int i=0; i<totalDeltaChanges; i++)
        {
            allChanges[i] = new XMLListItem(getText(i), getSrc(i), getAction(i), getNodeName(i), isUndoEnabled(i));
        }
        return allChanges;
    }

    /**
     * This method tests the MergeDeltaManager class.
     * @param args
     */
    public static void main(String[] args)
    {
        Node currentNode;
        MergeDeltaManager manager;
        String baseFileName = "";
        
        // Two arguments are required; the first is passed on but not read by the constructor.
        if (args.length < 2)
        {
            System.out.println("Usage : " +
                "MergeDeltaManager baseFile mergedDeltafile");    
        }
        else
        {
            manager = new MergeDeltaManager(args[0], args[1]);
            while (manager.hasNext())
            {
                currentNode = manager.Next();
				// domSupport here is the static instance set by the constructor; each entry is
				// printed in document order.
				System.out.println (domSupport.serialize(currentNode));
            }
        }
    }

	/**
	 * This method removes the previouse comments node
	 * @param commentNode
	 * @param targetNode
	 * @return boolean
	 */
	private boolean removePreviousComment(Node commentNode, Node targetNode)
	{
		boolean bReturn = false;
		Node oCommentChild;

		// commentNode only gates the removal; the comment removed is whatever
		// XMLMergeUtils.findPreviousCommentNode finds for targetNode, and true comes back only
		// when it was detached from targetNode's parent.
		if(commentNode != null)
		{
			oCommentChild = XMLMergeUtils.findPreviousCommentNode(targetNode);
			if(oCommentChild != null)
			{    
				//select the parent of the target nodes
				Node oTargetNodeParent = targetNode.getParentNode();
				if(oTargetNodeParent != null)
				{
					if(oTargetNodeParent.removeChild(oCommentChild) != null)
						bReturn = true;
				}
			}
		}
		return bReturn;
    }

    /**
     * This method overwrites the value of the comment node preceding
     * targetNode with the value or old value held by commentNode.
     * @param commentNode Node
     * @param targetNode Node
     * @param value true to use the new value, false for the old value
     * @return boolean
     */
    private boolean updatePreviouseComment(Node commentNode, Node targetNode, boolean value)
    {
        boolean bReturn = false;
        String sAttributeName = "";
        
        // Does nothing unless both a change node and a preceding comment exist; value picks the
        // value or oldValue attribute, and the result is false in every case.
        if(commentNode != null)
        {
            //check if the old comment exist.
            Node oOldComment  = XMLMergeUtils.findPreviousCommentNode(targetNode);
            if(oOldComment != null)
            {
                 //get value from attribute
		if(value)
		{
                        sAttributeName = "value";
		}
		else
		{
			sAttributeName = "oldValue";
		}
                oOldComment.setNodeValue(((Element) commentNode).getAttribute(sAttributeName));
            }
        }
        return bReturn;
    }

    /**
     * This method inserts  a comments node before the given targetNode
     * @param commentNode Node
     * @param targetNode Node
     * @return boolean
     */
    private boolean insertPreviousComment(Node commentNode, Node targetNode, boolean value, Document baseDoc)
	{
        boolean bReturn = false;
		String sAttributeName = "";

        // Adds a comment only when none precedes targetNode, taking its text from value or
        // oldValue; a target without a parent gets nothing, and the result is false in every case.
        if(commentNode != null)
        {
            //check if the old comment exist.
            Node oOldComment  = XMLMergeUtils.findPreviousCommentNode(targetNode);
            if(oOldComment == null)
            {
                //get value from attribute
				if(value)
				{
	                sAttributeName = "value";
				}
				else
				{
					sAttributeName = "oldValue";
				}
				Comment oNewComment = baseDoc.createComment(((Element) commentNode).getAttribute(sAttributeName));
                //getparentNode of targetnode
                Node oTargetNodeParent = targetNode.getParentNode();
                if(oTargetNodeParent != null)
                {
                    oTargetNodeParent.insertBefore(oNewComment,targetNode);
                }
            }
        }
        return bReturn;
    }

	/**
	 * This method updates the value of the previous comment of the 
	 * given node.
	 * @param targetNode Node
	 * @param value true to make the comment visible, false to hide it
	 * @return boolean
	 */
	private boolean updateCommentValue(Node targetNode, boolean value)
	{
		// Shows or hides the preceding comment without replacing its text.
		return updateCommentValue(targetNode,value,null);
	}
	
	/**
	 * This method updates the value of the previous comment of the 
	 * given node. A non-null strCommentValue overwrites the orginal value. 
	 * @param targetNode Node
	 * @param value true to make the comment visible, false to hide it
	 * @param strCommentValue String
	 * @return boolean
	 */
	private boolean updateCommentValue(Node targetNode, boolean value, String strCommentValue)
	{
        boolean bReturn = false;
        Node oComment = XMLMergeUtils.findPreviousCommentNode(targetNode);
         String sNodeValue = null;
         String sOldValue = "";
         // Hidden comments carry the prefix xmlMerge_visible_; showing strips the prefix plus one
         // character and hiding prepends it, so note becomes xmlMerge_visible_note and back. A
         // comment already in the requested state keeps its text, a non-null strCommentValue
         // replaces the text outright, and with no preceding comment nothing happens; the result
         // is false in every case.
         if(oComment != null)
         {
			sOldValue = "xmlMerge_visible" + "_";
         	if((value == true) 
				 &&(oComment.getNodeValue().startsWith("xmlMerge_visible")))
         	{
         			//remove the prefix and the following "_"
					sNodeValue = oComment.getNodeValue().substring(("xmlMerge_visible").length()+1);         
         	}
         	else if((value == false) 
				&&(oComment.getNodeValue().startsWith("xmlMerge_visible")== false))
         	{
         	    sNodeValue = sOldValue + oComment.getNodeValue();
         	}
         	if (strCommentValue != null)
         	{
         		oComment.setNodeValue(strCommentValue);
         	}
         	else
		{
			if(sNodeValue != null)
            		{
	               		oComment.setNodeValue(sNodeValue);
            		}
         	}
        }
        	    
	    return bReturn;
	}
}
