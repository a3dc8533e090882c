/*
 * Wraps one boolean that starts from a given default, can be overwritten from the v attribute of
 * an XML element, can be copied, and is written as a block holding a Boolean property named v.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class BooleanSettingImpl
{
    private boolean _value;

    BooleanSettingImpl(boolean value)
    {
        _value = value;
    }

    private BooleanSettingImpl(BooleanSettingImpl src)
    {
        this._value = src._value;
    }

    BooleanSettingImpl getCopy()
    {
        // Returns a new instance with the same value, so loading into either object later leaves
        // the other unchanged.
        return new BooleanSettingImpl(this);
    }

    void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs)
        throws SAXException
    {
        _value = XMLHelper.getBoolValue(attrs, "v", _value);
    }

    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        Block result = ctx.getBlockFactory().newBlock();

        result.setOrCreateProperty("v", "Boolean", _value);

        return result;
    }
}
