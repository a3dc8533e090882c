package com.ralrerix.web.ipa.utils;

/**
 * One threshold of a counter: a condition (the expression, such as "&gt;"), the value it compares
 * with and the color shown when it holds. Keyed by its expression within its definition.
 */
public class IPAEnvironmentThreshold extends IPAChild {
    public static final String NODE_THRESHOLD = "thr";
    public static final String ATT_CONDITION  = "cond";
    public static final String ATT_VALUE      = "v";
    public static final String ATT_COLOR      = "color";

    public IPAEnvironmentThreshold() {
        setNodeName( NODE_THRESHOLD );
    }

    public String getCondition() {
        return getStrAttribute( ATT_CONDITION );
    }

    public void setCondition( String condition ) {
        setStrAttribute( ATT_CONDITION, condition );
    }

    /**
     * A missing or unreadable value counts as 0.
     */
    public float getValue() {
        String value = getStrAttribute( ATT_VALUE );
        try {
            return ( value == null ) ? 0f : Float.parseFloat( value );
        } catch ( NumberFormatException e ) {
            return 0f;
        }
    }

    public void setValue( float value ) {
        setStrAttribute( ATT_VALUE, Float.toString( value ) );
    }

    public String getColor() {
        return getStrAttribute( ATT_COLOR );
    }

    public void setColor( String color ) {
        setStrAttribute( ATT_COLOR, color );
    }
}
