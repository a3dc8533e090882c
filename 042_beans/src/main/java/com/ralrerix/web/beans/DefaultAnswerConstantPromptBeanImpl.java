/*
 * A constant prompt bean whose answer reads and writes the prompt's default answer instead of a
 * regular answer, handling its events with a ConstantPromptEventHandlerImpl.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebPrompt;

class DefaultAnswerConstantPromptBeanImpl
  extends ConstantPromptBeanImpl
{
  private static final String CLASS_NAME = "com.ralrerix.web.beans.ConstantPromptBeanImpl";
  private WebConstantPrompt _webConstantPrompt;
  
  public DefaultAnswerConstantPromptBeanImpl(WebPrompt prompt, PromptsSource ps, PromptsBeanImpl pb) {
    super(0, prompt, ps, pb);
    setWebEventHandler(new ConstantPromptEventHandlerImpl());
    
    // The cast requires the given prompt to be a WebConstantPrompt, or construction fails with
    // ClassCastException.
    this._webConstantPrompt = ((WebConstantPrompt)this.webPrompt);
  }
  
  @Override
  public String getAnswer() {
    return this._webConstantPrompt.getDefaultAnswer();
  }
  
  @Override
  public void setAnswer(String answer) {
    this._webConstantPrompt.setDefaultAnswer(answer);
  }
}
