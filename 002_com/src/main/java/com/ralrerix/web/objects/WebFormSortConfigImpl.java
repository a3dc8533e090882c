package com.ralrerix.web.objects;

/**
 * holds the attribute and form of an attribute form sort.
 */
class WebFormSortConfigImpl extends WebSortConfigImpl implements WebFormSortConfig
{

    private WebObjectInfo target;

    private WebAttributeForm form;

    WebFormSortConfigImpl()
    {
        // attribute form sort
        sortType = 2;
    }

    public WebObjectInfo getTarget()
    {
        return target;
    }

    public void setTarget(WebObjectInfo target)
    {
        this.target = target;
    }

    public WebAttributeForm getForm()
    {
        return form;
    }

    public void setForm(WebAttributeForm form)
    {
        this.form = form;
    }

    /**
     * The attribute unit and the form are each written only when set, the unit the same way the
     * metric sort writes its metric.
     */
    void appendSortSpecificDelta(RWDelta delta)
    {
        if (target != null)
        {
            delta.addValueTag("unit_id", target.getID());
            delta.addValueTag("unit_type", target.getType());
        }
        if (form != null)
        {
            delta.addValueTag("form_id", form.getID());
        }
    }
}
