package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWClipboard;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The clipboard of a document definition: the tree of type 4. The tree holds the clipboard
 * section, whose subsection holds the copied units. Copying, cutting and pasting go through the
 * units' own copy and remove deltas, so the back-end keeps the same clipboard.
 */
class RWClipboardImpl implements RWClipboard
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWClipboardImpl";

    /** Tree type of the clipboard. */
    private static final String CLIPBOARD_TREE_TYPE = "4";

    private RWDefinitionImpl def;

    /** Holds the nodes of the clipboard tree as they are parsed or copied. */
    private RWSubsectionDefImpl tree;

    /** Key of a copied unit mapped to the key of the unit it was copied from. */
    private Map originalKeys = new HashMap();

    private List pasteCountKeys = new ArrayList();
    private List pasteCounts = new ArrayList();

    private boolean crossSection = false;

    RWClipboardImpl(RWDefinitionImpl def)
    {
        this.def = def;
        this.tree = newTree();
    }

    private RWSubsectionDefImpl newTree()
    {
        RWSubsectionDefImpl t = new RWSubsectionDefImpl("CLIPBOARD", def);
        t.setTreeType(CLIPBOARD_TREE_TYPE);
        return t;
    }

    /**
     * The copied units stand in the clipboard subsection, or directly in the tree when the
     * back-end sent none.
     */
    private RWSectionDefImpl getItemsSection()
    {
        RWSubsectionDefImpl sub = getSubsectionImpl();
        return (sub != null) ? (RWSectionDefImpl) sub : tree;
    }

    private RWSubsectionDefImpl getSubsectionImpl()
    {
        for (int i = 0, n = tree.getChildCount(); i < n; i++) {
            RWUnitDefImpl section = tree.getChildImpl(i);
            for (int j = 0, m = section.getChildCount(); j < m; j++) {
                RWUnitDefImpl child = section.getChildImpl(j);
                if (child instanceof RWSubsectionDefImpl)
                    return (RWSubsectionDefImpl) child;
            }
        }
        return null;
    }

    public int size()
    {
        return getItemsSection().getChildCount();
    }

    public RWUnitDef get(int index)
    {
        return getItemsSection().getChild(index);
    }

    /**
     * The unit at this index as a new object of its own kind.
     */
    public RWObject getAsObject(int index)
    {
        return getItemsSection().getChildImpl(index).newObject();
    }

    /**
     * The key of the unit the one at this index was copied from, or its own key when it was not
     * copied here.
     */
    public String getOriginalParentKey(int index)
    {
        String key = get(index).getKey();
        String original = (String) originalKeys.get(key);
        return (original != null) ? original : key;
    }

    /**
     * True when the units last copied came from more than one section.
     */
    public boolean isCrossSection()
    {
        return crossSection;
    }

    public int getPasteCountsSize()
    {
        return pasteCountKeys.size();
    }

    public String getPasteCountKey(int index)
    {
        return (String) pasteCountKeys.get(index);
    }

    public int getPasteCount(int index)
    {
        return ((Integer) pasteCounts.get(index)).intValue();
    }

    public RWSubsectionDef getSubsection()
    {
        return getSubsectionImpl();
    }

    RWUnitDef findUnit(String key)
    {
        return tree.findUnit(key);
    }

    /**
     * Replaces the clipboard content with copies of the units with the given keys.
     */
    void copy(String[] keys, RWManipulationImpl manipulation) throws WebObjectsException
    {
        clearItems();
        RWSectionDefImpl items = getItemsSection();
        RWSectionDefImpl firstParent = null;
        crossSection = false;
        for (int i = 0; i < keys.length; i++) {
            RWUnitDefImpl unit = def.findUnitImpl(keys[i]);
            if (firstParent == null)
                firstParent = unit.getParentImpl();
            else if (firstParent != unit.getParentImpl())
                crossSection = true;
            RWUnitDefImpl copy = unit.copyUnitImpl(def.getAutoKey(), items, null, true);
            originalKeys.put(copy.getKey(), unit.getKey());
        }
    }

    /**
     * Copies the units to the clipboard, then removes them from the document.
     */
    void cut(String[] keys, RWManipulationImpl manipulation) throws WebObjectsException
    {
        copy(keys, manipulation);
        for (int i = 0; i < keys.length; i++) {
            RWUnitDefImpl unit = def.findUnitImpl(keys[i]);
            unit.getParentImpl().removeChildByKey(unit.getKey());
        }
    }

    /**
     * Pastes copies of the clipboard units with the given keys (all of them when no key is given)
     * into the target section, and counts the pastes of each unit.
     *
     * @return the newly pasted units
     */
    RWUnitDef[] paste(String targetKey, String[] keys, RWManipulationImpl manipulation) throws WebObjectsException
    {
        RWUnitDefImpl target = def.findUnitImpl(targetKey);
        if (!(target instanceof RWSectionDefImpl))
            throw new WebObjectsException("The unit " + targetKey + " can not contain pasted units");
        RWSectionDefImpl targetSection = (RWSectionDefImpl) target;

        List sources = new ArrayList();
        RWSectionDefImpl items = getItemsSection();
        if (keys == null || keys.length == 0) {
            for (int i = 0, n = items.getChildCount(); i < n; i++)
                sources.add(items.getChildImpl(i));
        } else {
            for (int i = 0; i < keys.length; i++) {
                RWUnitDefImpl unit = (RWUnitDefImpl) items.getChildByKey(keys[i]);
                if (unit == null)
                    throw new IllegalArgumentException("Unit with key " + keys[i] + " not found in the clipboard");
                sources.add(unit);
            }
        }

        RWUnitDef[] pasted = new RWUnitDef[sources.size()];
        for (int i = 0; i < pasted.length; i++) {
            RWUnitDefImpl source = (RWUnitDefImpl) sources.get(i);
            pasted[i] = source.copyUnitImpl(def.getAutoKey(), targetSection, null, true);
            countPaste(source.getKey());
        }
        return pasted;
    }

    private void countPaste(String key)
    {
        int index = pasteCountKeys.indexOf(key);
        if (index < 0) {
            pasteCountKeys.add(key);
            pasteCounts.add(Integer.valueOf(1));
        } else {
            pasteCounts.set(index, Integer.valueOf(((Integer) pasteCounts.get(index)).intValue() + 1));
        }
    }

    private void clearItems()
    {
        RWSectionDefImpl items = getItemsSection();
        while (items.getChildCount() > 0)
            items.removeChildByKey(items.getChildImpl(0).getKey());
        originalKeys.clear();
        pasteCountKeys.clear();
        pasteCounts.clear();
    }

    /**
     * The clipboard units are not under the definition root, so their pending format and
     * threshold changes are added to the definition delta here, before the delta is read.
     */
    void onApplyChanges()
    {
        for (int i = 0, n = tree.getChildCount(); i < n; i++)
            tree.getChildImpl(i).addDeltas(true);
    }

    void onParsingEnd()
    {
        for (int i = 0, n = tree.getChildCount(); i < n; i++)
            tree.getChildImpl(i).onParsingEnd();
    }

    /**
     * Parses the clipboard tree ("rwt" of type 4), replacing the former content.
     */
    void handle(SAXSupport parser, String localName, Attributes attrs, WebObjectInfoImpl oiMap) throws SAXException
    {
        tree = newTree();
        originalKeys.clear();
        crossSection = false;
        tree.handleSpecial(parser, localName, attrs, oiMap, CLIPBOARD_TREE_TYPE);
    }

    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags)
    {
        for (int i = 0, n = tree.getChildCount(); i < n; i++)
            tree.getChildImpl(i).buildStateOis(builder, oiMap, flags);
    }

    /**
     * Writes the clipboard tree in the form it is parsed from; an empty clipboard writes nothing.
     */
    void buildStateBody(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags)
    {
        int n = tree.getChildCount();
        if (n == 0)
            return;
        builder.addChild("rwt");
        builder.addAttribute("trt", CLIPBOARD_TREE_TYPE);
        for (int i = 0; i < n; i++)
            tree.getChildImpl(i).buildStateBody(builder, oiMap, flags);
        builder.closeElement();
    }
}
