/*
 * Declares an app component that gives access to a prompts container and a prompts bean, and
 * reports whether open prompts exist.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptsBean;

public interface PromptsContainerFrameBean extends AppComponent {

	public abstract PromptsContainerBean getPromptsContainerBean();
	
	public abstract boolean hasOpenPrompts();
	
	public abstract PromptsBean getPromptsBean();

}
