/*
 * Contract for an editor bean that holds an output level, a prompt position and a set of attribute
 * elements, and exposes a prompts bean and a project browser component. The attributes go in as
 * one delimited string and come out as parsed elements.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.WebComponent;

public interface MetricQualLevelEditorBean extends ViewBeanParserBean {
	public abstract void setOutputLevel(int paramInt);

	public abstract int getOutputLevel();

	public abstract void setDimtyAttributes(String paramString);

	public abstract CartElements getDimtyAttributes();

	public abstract void setPromptPosition(int paramInt);

	public abstract int getPromptPosition();

	/**
	 * @link aggregation
	 * @undirected
	 * @clientCardinality 1
	 * @supplierCardinality 1
	 */
	public abstract PromptsBean getPromptsBean();

	public abstract WebComponent getProjectBrowserBean();
}
