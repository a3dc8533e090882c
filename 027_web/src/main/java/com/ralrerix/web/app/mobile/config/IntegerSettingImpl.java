package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * A single setting holding an integer. It is read from the XML attribute "v" and written to a block as
 * the Integer property "v".
 */
class IntegerSettingImpl
{
    private int _value;

    IntegerSettingImpl(int value)
    {
        _value = value;
    }

    private IntegerSettingImpl(IntegerSettingImpl src)
    {
        this._value = src._value;
    }

    int getValue()
    {
        return _value;
    }

    void setValue(int value)
    {
        _value = value;
    }

    IntegerSettingImpl getCopy()
    {
        return new IntegerSettingImpl(this);
    }

    void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs)
        throws SAXException
    {
        // The current value is the fallback, so a missing "v" keeps the default or the value
        // loaded before.
        _value = attrs.getIntValue("v", _value);
    }

    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        Block result = ctx.getBlockFactory().newBlock();

        result.setOrCreateProperty("v", "Integer", _value);

        return result;
    }
}
