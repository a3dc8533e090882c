/*
 * One property with a numeric ID, name and type, and a current value beside a default, switched by
 * a use-default flag. It also has a dirty flag and a save step that can throw WebObjectsException.
 */
package com.ralrerix.web.objects;

public interface WebProperty
{

    public abstract int getID();

    public abstract String getName();

    public abstract int getType();

    public abstract boolean getUseDefault();

    public abstract void setUseDefault(boolean flag);

    public abstract String getDefaultValue();

    public abstract String getValue();

    public abstract void setValue(String s);

    public abstract boolean isDirty();

    public abstract void save()
        throws WebObjectsException;
}
