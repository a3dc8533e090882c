package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebPrompt;

/**
 * Prompt bean whose answer is read and written straight on the wrapped WebConstantPrompt.
 */
class ConstantPromptBeanImpl extends PromptBeanImpl implements ConstantPromptBean {

	private WebConstantPrompt _webConstantPrompt;

	private static final String CLASS_NAME =  "com.ralrerix.web.beans.ConstantPromptBeanImpl";	

	public ConstantPromptBeanImpl(int index,
									  WebPrompt webPrompt,
									  PromptsSource promptsSource,
									  PromptsBeanImpl promptsBean) {

		super (index,
			   webPrompt,
			   promptsSource,
			   promptsBean);

		setWebEventHandler (new ConstantPromptEventHandlerImpl());
		// The cast throws ClassCastException when webPrompt is not a WebConstantPrompt.
		this._webConstantPrompt = (WebConstantPrompt) webPrompt;

	}

	/** 
	 * <p>
	 * Gets the value of the answer of this constant prompt.
	 * </p>
	 */
	public String getAnswer() {		
		return _webConstantPrompt.getAnswer();		
	}

	/**
	 * Sets the value of the answer of this constant prompt.
	 */
	public void setAnswer(String value) {		
		_webConstantPrompt.setAnswer (value);		
	}
    
    
}
