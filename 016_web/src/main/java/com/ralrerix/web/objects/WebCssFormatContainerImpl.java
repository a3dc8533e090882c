/*
 * Holds a CSS class name for a grid element and resolves it through the report grid factory. A
 * non-empty class is looked up in the factory's CSS handler to get a format or property group, and
 * otherwise the grid's default format or property sets are returned. The class is set and read
 * through package-level accessors.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * WebCssFormatContainerImpl Internal Use Only.
 * 
 */
abstract class WebCssFormatContainerImpl implements WebCssFormatContainer
{
    
    WebReportGridFactory gridFactory;
    
    public WebCssFormatContainerImpl(WebReportGridFactory gridFactory)
    {
        this.gridFactory = gridFactory;
    }
    
    
    public String getCssClass()
    {
        
        // Appends the CSS helper's suffix to the stored class name on each call.
        return this.cssClass + gridFactory.getCSSHelper().getSuffix();
    }

	@Deprecated
	public WebPropertyGroup getFormatPropertySets() throws WebObjectsException
	{
        if(StringUtils.isNotEmpty(cssClass))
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
        if (StringUtils.isNotEmpty(cssClass)) {
            return gridFactory.getCSSHandler().getFormat(cssClass);
        } else {
            return gridFactory.getWebReportGrid().getDefaultFormat();
        }
    }
    
    void setCssClassInternal(String cssClass)
    {
        this.cssClass = cssClass;
    }
    
    String getCssClassInternal()
    {
        return this.cssClass;
    }
    
    private String cssClass;

}
