/*
 * Declares a collection of a transform's formal parameters that can be counted, added to, tested
 * for, fetched and removed by position or by name; additions take the concrete
 * FormalParameterImpl.
 */
package com.ralrerix.web.transform;

public interface FormalParameters {

    public void addFormalParameter(FormalParameterImpl formalParam) throws IllegalArgumentException;

    public int getCount();

    public FormalParameter getFormalParameter(int index) throws IndexOutOfBoundsException;

    public FormalParameter getFormalParameter(String name) throws IllegalArgumentException;

    public boolean containsFormalParameter(String name);

    public FormalParameter removeFormalParameter(String parameterName);

    public FormalParameter removeFormalParameter(int parameterIndex);
}
