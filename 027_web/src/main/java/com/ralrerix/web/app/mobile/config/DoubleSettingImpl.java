package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * A single setting holding a double. It is read from the XML attribute "v" and written to a block as
 * the Double property "v".
 */
class DoubleSettingImpl
{
    private double _value;

    DoubleSettingImpl(double value)
    {
        _value = value;
    }

    private DoubleSettingImpl(DoubleSettingImpl src)
    {
        this._value = src._value;
    }

    DoubleSettingImpl getCopy()
    {
        return new DoubleSettingImpl(this);
    }

    void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs)
        throws SAXException
    {
        // The current value is the fallback, so a missing "v" keeps the default or the value
        // loaded before.
        _value = getDoubleValue(attrs, _value);
    }

    private static double getDoubleValue(AttributesXt attrs, double defaultValue)
        throws SAXException
    {
        String value = attrs.getStrValue("v", null);
        if (value == null || value.length() == 0)
        {
            return defaultValue;
        }
        try
        {
            return Double.parseDouble(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new SAXException("Invalid number in attribute v: " + value);
        }
    }

    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        Block result = ctx.getBlockFactory().newBlock();

        result.setOrCreateProperty("v", "Double", _value);

        return result;
    }
}
