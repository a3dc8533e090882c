/*
 * Token read from a token stream, with a type, state, level, section type, string value and
 * optional object, plus elements that are null when it names none.
 */
package com.ralrerix.web.objects;

public interface WebToken {

    public int getSectionType();

    public void setSectionType(int i);

    public int getLevel();

    public WebObjectInfo getObject();

    public int getState();

    public int getType();

    public String getValue();

    public void setObject(WebObjectInfo o);

    public void setValue(String v);

    public void setType(int t);

    public void setLevel(int l);

    public void setState(int s);

    /**
     * The extra value and its type form a second pair, read and set apart from value and type.
     */
    public String getExtraValue();

    public String getExtraValueType();

    public void setExtraValue(String newValue);

    public void setExtraValueType(String newValueType);

    /**
     * The elements the token names, or null when it names none.
     */
    public WebElements getElements();
}
