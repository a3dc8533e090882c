package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * The grid the home screen buttons are laid in (the "btnl" element): its row count ("rc") and
 * column count ("cc"), read from the XML attributes and written to a block under the same names.
 */
class HomeScreenButtonLayoutSettingsImpl {
    private static final int DEFAULT_ROW_COUNT = 2;
    private static final int DEFAULT_COL_COUNT = 2;

    private int _rowCount = DEFAULT_ROW_COUNT;
    private int _colCount = DEFAULT_COL_COUNT;

    HomeScreenButtonLayoutSettingsImpl() {
    }

    private HomeScreenButtonLayoutSettingsImpl(HomeScreenButtonLayoutSettingsImpl source) {
        _rowCount = source._rowCount;
        _colCount = source._colCount;
    }

    HomeScreenButtonLayoutSettingsImpl getCopy() {
        return new HomeScreenButtonLayoutSettingsImpl(this);
    }

    void setRowCount(int rowCount) {
        _rowCount = rowCount;
    }

    void setColCount(int colCount) {
        _colCount = colCount;
    }

    void loadFromXML(SAXSupport parser, String elemName, AttributesXt attributes) throws SAXException {
        _rowCount = attributes.getIntValue(MobileConfigurationConstants.ATTR_ROW_COUNT, DEFAULT_ROW_COUNT);
        _colCount = attributes.getIntValue(MobileConfigurationConstants.ATTR_COL_COUNT, DEFAULT_COL_COUNT);
    }

    Block getBlockRepresentation(BlockGenerationContext context) {
        final Block returnBlock = context.getBlockFactory().newBlock();
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_ROW_COUNT, "Integer", _rowCount);
        returnBlock.setOrCreateProperty(MobileConfigurationConstants.ATTR_COL_COUNT, "Integer", _colCount);
        return returnBlock;
    }
}
