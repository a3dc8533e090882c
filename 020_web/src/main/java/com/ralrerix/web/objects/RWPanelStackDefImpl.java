/*
 * A document section of type 8 whose children may only be panels (type 9), with one of them
 * current. While parsing, only the current panel key is read from the "rwscn" attribute.
 * onParsingEnd resolves it to a panel once the body has been parsed, and buildUnitTag writes it
 * back. Removing a panel makes a neighbouring panel current, and the last panel cannot be removed.
 * Format copies split the pattern property set off to the current panel.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Panel Stack Implementation
 */
class RWPanelStackDefImpl extends RWSectionDefImpl implements RWPanelStackDef {

    /**
     * curPanelKey and curPanel are set together by setCurPanelImpl. Between handleTag and
     * onParsingEnd only the key is set and curPanel is still null.
     */
    private String curPanelKey;
    private RWPanelDefImpl curPanel;
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWPanelStackDefImpl";

    RWPanelStackDefImpl(String key, RWDefinitionImpl def) {
        super(8, key, def);
    }

    /**
     * Removes the child (page ) from the page by page PS
     */

    public RWUnitDef removeChildByKey(String key) {

        RWUnitDef removedPg = getChildByKey(key);
        // update currentPage in the PS
        RWUnitDef newCurrPg = removedPg.nextSibling();

        if (newCurrPg == null) {
            newCurrPg = removedPg.prevSibling();
        }

        super.removeChildByKey(key);
        setCurrentPanel(newCurrPg.getKey());

        return removedPg;
    }

    RWUnitDefImpl internalRemoveChildByKey(String key) {
        // A stack with one panel or fewer refuses removal with UnsupportedOperationException, so a
        // stack keeps at least one panel through this path.
        if (getChildCount() <= 1) {
            throw new UnsupportedOperationException("Can not remove the last panel");
        }
        return super.internalRemoveChildByKey(key);
    }

    public void setCurrentPanel(String panelKey) {
        // An unknown key throws in setCurPanelImpl before any delta is generated.
        setCurPanelImpl(panelKey);
        curPanel.generateSetCurrentDelta();
    }

    void setCurPanelImpl(String panelKey) throws IllegalArgumentException {
        // The key is stored before the lookup. When the lookup fails, curPanelKey holds the
        // rejected key and curPanel is null at the time of the exception.
        curPanelKey = panelKey;
        curPanel = (RWPanelDefImpl) findUnit(panelKey);
        if (null == curPanel) {
            throw new IllegalArgumentException("Wrong panel key " + panelKey);
        }
    }

    public RWUnitDef getCurrentPanel() {
        return curPanel;
    }

    String getCurPanelKey() {
        return curPanelKey;
    }

    void validateAdd(RWUnitDefImpl unit) {
        // Only units of type 9 may be added. Every other type goes to reportInvalidUnitType.
        if (unit.getType() != 9)
            reportInvalidUnitType(unit);
    }

    void copyContent(final RWUnitDefImpl srcUnit, final boolean adjustKeys) {
        super.copyContent(srcUnit, adjustKeys);
        final RWPanelStackDefImpl srcPs = (RWPanelStackDefImpl) srcUnit;
        // After the children are copied, the current panel is set by the source's current key. The
        // copied children must contain that key, or IllegalArgumentException follows.
        RWUnitDef srcPanel = srcPs.getCurrentPanel();
        setCurrentPanel(srcPanel.getKey());
    }

    void handleTag(final SAXSupport parser, final String tag, final Attributes attr, final WebObjectInfoImpl info) throws SAXException {
        super.handleTag(parser, tag, attr, info);
        // Only the key is kept here, because the panels are parsed later by the body handler. The
        // key is resolved in onParsingEnd.
        curPanelKey = SAXSupport.getStrAttribute(attr, "rwscn", null);
    }

    void handleBody(final SAXSupport parser, final String tag, final Attributes attr, final WebObjectInfoImpl info) throws SAXException {
        new SectionHandler(parser, info);
    }

    void buildUnitTag(final WebXMLBuilder builder, final WebObjectInfoImpl info, final int startLevel) {
        super.buildUnitTag(builder, info, startLevel);
        builder.addAttribute("rwscn", curPanelKey);
    }

    // Ends the SAX parsing of the panel stack
    void onParsingEnd() {
        // Resolves the key read from "rwscn" before the superclass finishes. A key that matches no
        // child throws IllegalArgumentException.
        setCurPanelImpl(curPanelKey);
        super.onParsingEnd();
    }

    public boolean onDemandPanels() {
        int val;
        try {
            // The result is true only when the effective value is 1. A section value of 2 defers
            // to the document properties, where an unparsable value counts as 0. For example,
            // section 2 with document "1" gives true, and document "abc" gives false.
            val = getFormatImpl().getIntValue("FormattingIncrementalFetch", "PreLoadAllPanels", 0);
            // value of 2 means the setting is taken from the document properties
            if (val == 2) {
                WebPropertyGroup documentProperties = getRwDefImpl().getRwInstanceImpl().getDocumentProperties();
                try {
                    val = Integer.parseInt(documentProperties.getItemByName("RWDocumentProperties").getItemByName("PreLoadAllPanels").getValue());
                } catch (IllegalArgumentException e) {
                    val = 0;
                }
            }
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
        return val == 1;
    }

    public String getName() {
        String name = super.getName();
        if (StringUtils.isEmpty(name)) {
            name = "[Panel Stack]";
        }
        return name;
    }

    int getMoveActionCode() {
        return 30;
    }

    void generateMoveDeltaBody(final RWDelta delta) {
        super.generateMoveDeltaBody(delta);
        // Besides the superclass body, the move delta names the parent the stack sits under.
        delta.addValueTag("rw_node_key_parent", getParent().getKey());
    }

    void updateDefaultFormats() {
        super.updateDefaultFormats();
        // Only the current panel's defaults are refreshed here. revertToFormatDefaults, in
        // contrast, walks every child panel.
        curPanel.updateDefaultFormats();
    }

    public void revertToFormatDefaults() {
        super.revertToFormatDefaults();
        // Apply to panels
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            getChildImpl(i).revertToFormatDefaults();
        }
    }

    void onAdd() {
        // The document's default text font delta is queued before the superclass add handling
        // runs.
        getRwDefImpl().addDefaultTextFontDelta();
        super.onAdd();
    }

    public boolean isHorizontal() {
        return false;
    }

    public void setHorizontal(boolean horizontal) throws WebObjectsException {
        // The orientation is fixed: isHorizontal always returns false and every call here throws.
        throw new WebObjectsException("Panel stack's orientation cannot be changed.");
    }

    public RWControlGroupBys getElementControlGroupBys() {
        // Each call builds a new group-by view over this stack.
        return new RWControlGroupBysImpl(this, getRwDefImpl());
    }

    public void copyFormat(RWUnitDef src) throws WebObjectsException {
        // FormattingPatterns goes to the current panel and every other property set to the stack
        // itself. With no current panel, patterns are not copied. src must be an RWUnitDefImpl or
        // the cast fails.
        RWFormatImpl.PropSetFilter notPatternFilter = new RWFormatImpl.PropSetFilter() {
            public boolean shallCopy(String propertySet) {
                return !"FormattingPatterns".equals(propertySet);
            }
        };
        getFormatImpl().copyFormat(((RWUnitDefImpl) src).getFormatImpl(), notPatternFilter);

        // Copy patterns formatting of selected panel
        RWUnitDefImpl selectedPanel = (RWUnitDefImpl) getCurrentPanel();
        if (selectedPanel != null) {
            RWFormatImpl.PropSetFilter patternFilter = new RWFormatImpl.PropSetFilter() {
                public boolean shallCopy(String propertySet) {
                    return "FormattingPatterns".equals(propertySet);
                }
            };
            selectedPanel.getFormatImpl().copyFormat(((RWUnitDefImpl) src).getFormatImpl(), patternFilter);
        }
    }

    public boolean isSelectorTarget() {
        // Checks every unit of type 111 whose control has type 3, the type RWPanelStackControlImpl
        // passes to its superclass. Target keys are compared case-insensitively, and both loops
        // stop at the first match.
        RWUnitDef[] controls = getRwDefinition().findUnitsByType(111);
        boolean isTarget = false;
        for (int i = 0; i < controls.length; i++) {
            RWControlDef currControlDef = (RWControlDef) controls[i];
            RWControl control = currControlDef.getControl();
            if (control.getType() == 3) {
                Enumeration targets = control.getTargets();
                while (targets.hasMoreElements()) {
                    RWUnitDef target = (RWUnitDef) targets.nextElement();
                    if (target.getKey().equalsIgnoreCase(this.getKey())) {
                        isTarget = true;
                        break;
                    }
                }
                if (isTarget) {
                    break;
                }
            }
        }
        return isTarget;
    }
}
