/*
 * Style mapper whose conditions are met only when the request's web component is a
 * PromptsContainerBean whose useWebBlocks() returns true.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.transform.StyleMapper;
import com.ralrerix.web.transform.StyleMapperResult;
import com.ralrerix.web.transform.StyleMapperResultImpl;
import com.ralrerix.web.transform.StyleRequestContext;

public class PromptsContainerGUIStyleMapper implements StyleMapper 
{
	public PromptsContainerGUIStyleMapper()
	{
	}
	
	public StyleMapperResult mapStyle(String styleName, StyleRequestContext context, String defaultStyleName) 
	{
	
		// Starts unmet, so a null context, null component or another component type returns it
		// unchanged.
		StyleMapperResultImpl result = new StyleMapperResultImpl(false, null);
		if (context != null && context.getWebComponent() != null)
		{
		
			WebComponent targetCxt = context.getWebComponent();
			if (targetCxt instanceof PromptsContainerBean)
				result.setWereConditionsMet(((PromptsContainerBean) targetCxt).useWebBlocks());
		}
		return result; 
	}
}
