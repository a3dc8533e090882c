package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * A single setting holding a string. It is read from the XML attribute "v" and written to a block as
 * the String property "v".
 */
class StringSettingImpl
{
    private String _value;

    StringSettingImpl(String value)
    {
        _value = value;
    }

    private StringSettingImpl(StringSettingImpl src)
    {
        this._value = src._value;
    }

    String getValue()
    {
        return _value;
    }

    StringSettingImpl getCopy()
    {
        return new StringSettingImpl(this);
    }

    void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs)
        throws SAXException
    {
        // The current value is the fallback, so a missing "v" keeps the default or the value
        // loaded before.
        _value = attrs.getStrValue("v", _value);
    }

    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        Block result = ctx.getBlockFactory().newBlock();

        result.setOrCreateProperty("v", "String", _value);

        return result;
    }
}
