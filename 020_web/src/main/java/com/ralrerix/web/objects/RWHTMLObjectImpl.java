/*
 * Exposes an HTML unit's content: getValue reads the HTML type from the unit's definition and
 * returns either the hyperLink or value field, or a format setting when that field is empty.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWHTMLObject;

class RWHTMLObjectImpl extends RWObjectImpl implements RWHTMLObject
{
    RWHTMLObjectImpl(RWUnitDefImpl def)
    {
        super( def );
    }


    RWHTMLDefImpl getHTMLDefImpl() { return (RWHTMLDefImpl)getDefImpl(); }

    /**
     * Returns the value field as text, or null when unset, without any format fallback.
     */
    public String getRawDataValue()
    {
        return value == null ? null : value.toString();
    }

    @Override
	public Object getValue()
    {
        Object result = null;
        int vtype = getHTMLDefImpl().getHTMLType();
        // falls back to the format property when the object has no own value
        switch (vtype)
        {
            // Type 0 returns the URL, taken from the FormattingHTML format when hyperLink is
            // empty.
            case 0:
                result = StringUtils.isEmpty( hyperLink ) ?
                        getDefImpl().getFormat().getValue( "FormattingHTML", "URL", "" ) :
                            hyperLink;
                break;
            // Type 1 returns HTML text the same way.
            case 1:
                result = StringUtils.isEmpty( value ) ?
                        getDefImpl().getFormat().getValue( "FormattingHTML", "HTMLText", "" ) :
                            value;
                break;
            // Any other HTML type fails instead of returning null.
            default:
                throw new IllegalStateException( "Unknown FormattingHTML HTMLType: " + vtype );
        }
        return result;
    }
}
