/*
 * A WebNode whose function code and function type can be read and whose function can be set.
 */
package com.ralrerix.web.objects;

public interface WebOperatorNode
    extends WebNode
{

    public abstract int getFunctionType();

    public abstract int getFunction();

    public abstract void setFunction(int i)
        throws IllegalArgumentException;
}
