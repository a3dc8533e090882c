package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebPrompt;

/**
 * Element prompt bean of a prompt definition that edits the available list of the prompt, the
 * elements offered to choose from (its suggested answers), in the way the default answer bean
 * edits the default answer.
 */
class AvailableElementsPromptBeanImpl extends DefaultAnswerElementsPromptBeanImpl
{
    public AvailableElementsPromptBeanImpl(WebPrompt prompt, PromptsSource ps, PromptsBeanImpl pb)
    {
        super(prompt, ps, pb);
    }

    WebElements getCurrentAnswer()
    {
        return _webElementsPrompt.getSuggestedAnswers();
    }
}
