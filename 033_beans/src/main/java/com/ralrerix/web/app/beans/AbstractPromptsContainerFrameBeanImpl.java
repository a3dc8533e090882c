/*
 * Frame container that finds its PromptsContainerBean child, caches it, initializes it from the
 * prompts bean, and reports whether any prompts are open.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;

abstract class AbstractPromptsContainerFrameBeanImpl extends AbstractFrameContainerBean implements PromptsContainerFrameBean
{
	private PromptsContainerBean _promptsContainerBean;
	
	public PromptsContainerBean getPromptsContainerBean()
	{
		// A null search result is not cached, so the search repeats until a child is found.
		if( _promptsContainerBean == null )
		{
			_promptsContainerBean = (PromptsContainerBean) searchChildByClass( PromptsContainerBean.class );
		}
		
		return _promptsContainerBean;
	}

	/**
	 * Initializes the prompts container bean with the prompts bean and collects its data.
	 * 
	 * @throws WebBeanException 
	 */
	protected void initializePromptsContainerBean() throws WebBeanException
	{
		PromptsContainerBean promptsContainerBean = getPromptsContainerBean();
		// init must run before collectData, and a prompts container child must exist at this
		// point.
		promptsContainerBean.init( getPromptsBean() );
		promptsContainerBean.collectData();
	}
	
	public boolean hasOpenPrompts()
	{
		int openPromptsCount = 0;
		PromptsBean promptsBean = getPromptsBean();
		try{
			// Any positive count means true; an exception leaves the count at zero, giving false.
			openPromptsCount =  promptsBean.getCount( 2 );
		}catch(WebBeanException e){
		}
		return openPromptsCount > 0;
	}
	
	protected WebEventHandler newDefaultEventHandler()
	{
		return new SysEventHandler();
	}

}
