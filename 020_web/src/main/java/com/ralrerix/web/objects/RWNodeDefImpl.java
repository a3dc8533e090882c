package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the document units that stand as nodes ("rwn") in the definition tree: sections, grids
 * and graphs, and field groups. A node is written as an <code>rwn</code> tag carrying its node key
 * (<code>nk</code>) and node type (<code>rwnt</code>), and its deltas name it by that node key.
 */
abstract class RWNodeDefImpl extends RWUnitDefImpl {

    RWNodeDefImpl(int type, String key, RWDefinitionImpl defImpl) {
        super(type, key, defImpl);
    }

    /**
     * @return the node type the back-end uses for this node (1 section, 3 grid or graph, 4 field group).
     */
    abstract int getDssNodeType();

    /**
     * The node key ("nk") was read when the unit was created; the nested blocks are handled in handleBody.
     */
    void handleTag(SAXSupport parser, String elementName, Attributes attrs, WebObjectInfoImpl dependentContainer)
            throws SAXException {
    }

    void buildUnitTag(WebXMLBuilder builder, WebObjectInfoImpl dependencyContainerImpl, int childIndex) {
        super.buildUnitTag(builder, dependencyContainerImpl, childIndex);
        builder.addChild("rwn");
        builder.addAttribute("nk", getKey());
        builder.addAttribute("rwnt", getDssNodeType());
    }

    RWDelta startDelta(int actionCode) {
        RWDelta delta = super.startDelta(actionCode);
        delta.addValueTag("rw_node_key", getNodeKey());
        return delta;
    }

    void generateAddDeltaBody(RWDelta delta) {
        delta.addValueTag("rw_node_type", getDssNodeType());
        RWSectionDefImpl parent = getParentImpl();
        if (parent != null) {
            delta.addValueTag("rw_node_key_parent", parent.getNodeKey());
        }
    }

    void generateEditDeltaBody(RWDelta delta) {
    }

    int getAddActionCode() {
        return 4;
    }

    int getRemoveActionCode() {
        return 5;
    }

    int getFormatActionCode() {
        return 7;
    }

    int getEditActionCode() {
        return 8;
    }
}
