/*
 * Base for grid elements that carry a CSS class name and resolve their formatting through the grid
 * factory. When a class is set, property sets and format come from the factory's CSS handler keyed
 * by that name; otherwise the grid's defaults are used. setCssClassInternal stores the name as
 * given, and getCssClass appends the CSS helper's suffix on every read.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

abstract class WebCssFormatContainerImpl implements WebCssFormatContainer
{
    private String cssClass;

    WebReportGridFactory gridFactory;
   

    public WebCssFormatContainerImpl(WebReportGridFactory gridFactory)
    {
        this.gridFactory = gridFactory;
    }
   
  
    public String getCssClass()
    {
        return cssClass + gridFactory.getCSSHelper().getSuffix();
    }

    public WebPropertyGroup getFormatPropertySets() throws WebObjectsException
    {
        if (StringUtils.isNotEmpty(cssClass))
        {
            return gridFactory.getCSSHandler().getCss(cssClass);
        }
        else
        {
            return gridFactory.getWebReportGrid().getDefaultPropertySets();
        }
    }

    public WebFormat getCssFormat() throws WebObjectsException
    {
        if (StringUtils.isNotEmpty(cssClass))
        {
            return gridFactory.getCSSHandler().getFormat(cssClass);
        }
        else
        {
            return gridFactory.getWebReportGrid().getDefaultFormat();
        }
    }
    
    void setCssClassInternal(String cssClass)
    {
        this.cssClass = cssClass;
    }

    /**
     * Returns the stored name without the suffix, the same key the CSS handler lookups use.
     */
    String getCssClassInternal()
    {
        return cssClass;
    }

}
