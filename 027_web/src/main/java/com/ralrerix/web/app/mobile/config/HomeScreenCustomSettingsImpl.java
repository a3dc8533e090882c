/*
 * Groups a custom home screen's format settings and its button list. loadFromXML reads no
 * attributes and pushes CustomSettingsHandler, which sends fmt and btns child elements to the two
 * owned objects. getBlockRepresentation nests the format block and the button BlockList under a
 * block annotated with the XML element name cst. getCopy takes both parts from their own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class HomeScreenCustomSettingsImpl {

    private final HomeScreenFormatSettingsImpl _fmtSettings;
    private final HomeScreenButtonListImpl _buttonList;

    HomeScreenCustomSettingsImpl() {
        _fmtSettings = new HomeScreenFormatSettingsImpl();
        _buttonList = new HomeScreenButtonListImpl();
    }

    private HomeScreenCustomSettingsImpl(HomeScreenCustomSettingsImpl source) {
        _fmtSettings = source._fmtSettings.getCopy();
        _buttonList = source._buttonList.getCopy();
    }

    HomeScreenCustomSettingsImpl getCopy() {
        return new HomeScreenCustomSettingsImpl(this);
    }

    /**
     * Both getters hand out the owned objects rather than copies, so buttons added through
     * getButtonList appear in this instance's output.
     */
    HomeScreenButtonListImpl getButtonList() {
        return _buttonList;
    }

    HomeScreenFormatSettingsImpl getFormatSettings() {
        return _fmtSettings;
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        // Attributes on this element are not read, and all data comes from the fmt and btns
        // children.
        parser.pushContentHandler(new CustomSettingsHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext context) {

        final Block returnBlock = context.getBlockFactory().newBlock();
        // Marks the block with cst as its element name in the xml annotation group, as
        // HomeScreenButtonImpl does with btn.
        returnBlock.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("cst");

        returnBlock.setOrCreateProperty("fmt", "Block", _fmtSettings.getBlockRepresentation(context));
        // The button list is stored as a List property holding one block per button, in list
        // order.
        returnBlock.setOrCreateProperty("btns", "List", _buttonList.getBlockRepresentation(context));

        return returnBlock;
    }

    private class CustomSettingsHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws Exception {
            // Only fmt and btns elements at depth 1 are dispatched. Other names and depths return
            // without effect.
            if (depth != 1) {
                return;
            }
            
            if (localName.equals("fmt")) {
                _fmtSettings.loadFromXML(parser, localName, attributes);
            } else if (localName.equals("btns")) {
                _buttonList.loadFromXML(parser, localName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }
    }
}
