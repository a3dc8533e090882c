/*
 * Holds an ordered collection of formal parameters keyed by name, so each can be fetched by
 * position or by name. Adding rejects unnamed parameters and duplicate names, which keeps names
 * unique within the collection.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;

class FormalParametersImpl implements FormalParameters {
    /**
     * Maps each parameter name to its FormalParameterImpl; index order follows the order of add
     * calls.
     */
    private HashList paramList;

    protected FormalParametersImpl() {
        paramList = new HashList();
    }

    public void addFormalParameter(FormalParameterImpl formalParam)
        throws IllegalArgumentException
    {
        String name = formalParam.getName();
        // An empty name leads to the "missing a name" error in the else branch, before any
        // duplicate check.
        if (!StringUtils.isEmpty(name)) {
            // Does this parameter already exist? if so, it's an error.
            if(paramList.containsKey(name)) {
                throw new IllegalArgumentException("Parameter '" + name + "' " +
                                                   "already exists.");
            }

            // Otherwise, add the parameter to the end of the list.
            paramList.add(name, formalParam);
        } else {
            throw new IllegalArgumentException("A formal parameter is missing" +
                                               " a name");
        }
    }

    public int getCount() {
        return paramList.size();
    }

    public FormalParameter getFormalParameter(int index)
        throws IndexOutOfBoundsException
    {
        // Index checking is already done by list.get().
        FormalParameter param = (FormalParameter)paramList.get(index);
        return param;
    }

    public FormalParameter getFormalParameter(String name)
        throws IllegalArgumentException
    {
        // Unlike the index variant, an unknown name is reported as IllegalArgumentException.
        if(!paramList.containsKey(name)) {
            throw new IllegalArgumentException("Parameter '" + name + "' does" +
                                               " not exist in our collection.");
        }

        FormalParameter param = (FormalParameter)paramList.get(name);
        return param;
    }

    public boolean containsFormalParameter(String name) {
        return this.paramList.containsKey(name);
    }

    public FormalParameter removeFormalParameter(String parameterName) {
        // Returns whatever HashList.remove yields for the name, with no existence check.
        return (FormalParameter)this.paramList.remove(parameterName);
    }

    public FormalParameter removeFormalParameter(int parameterIndex) {
        return (FormalParameter)this.paramList.remove(parameterIndex);
    }
}
