package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebFunction;

import java.util.Iterator;

public interface FunctionEditorBean
    extends TemplateElementsBean
{
    /**
     * Returns an iterator over the function folders offered in the editor.
     */
    public abstract Iterator getFolderList();

    public abstract void setSelectedFunctionId(String id);

    public abstract String getSelectedFunctionId();

    public abstract void setSelectedCategoryIndex(int catIndex);

    public abstract int getSelectedCategoryIndex();

    /**
     * Selects a function by its position. The id setter selects it by id instead.
     */
    public abstract void setSelectedFunctionIndex(int funcIndex);

    public abstract int getSelectedFunctionIndex();

    public abstract WebFunction getSelectedFunction();
}
