/*
 * Declares a persistable app component that holds prompt app beans, built by one init overload
 * from a whole PromptsBean or by the other from a single PromptBean. It also carries display
 * settings such as web blocks and a mobile flag.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.WebBeanException;

import java.util.List;

public interface PromptsContainerBean extends AppComponent, Persistable {

	final public static String STYLE_NAME_PROPERTY = "PSXSL";
	final public static String DEFAULT_STYLE_VALUE = "DefaultPSXSL";

	void init(PromptsBean promptsBean) throws WebBeanException;
	void init(PromptBean promptBean) throws WebBeanException;

	PromptsBean getPromptsBean();

	List<PromptAppBean> getPromptAppBeans();
	void setPromptsLoaded(boolean promptsLoaded);

	boolean isShowRequiredPromptsFirst();

	boolean useWebBlocks();
	void setUseWebBlocks(boolean useWebBlocks);

	int getCurrentPromptAppBeanIndex();

	public void setMobile(boolean isMobile);
	public boolean isMobile();
}
