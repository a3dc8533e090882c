package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebPrompt;

/**
 * Element prompt bean of a prompt definition that edits the default answer of the prompt, the
 * elements the prompt preselects. The answer as it was before the edits is kept until accept or
 * cancel.
 */
class DefaultAnswerElementsPromptBeanImpl extends PromptDefElementsPromptBeanImpl
{
    private WebElements _originalAnswer = null;

    public DefaultAnswerElementsPromptBeanImpl(WebPrompt prompt, PromptsSource ps, PromptsBeanImpl pb)
    {
        super(prompt, ps, pb);
    }

    WebElements getCurrentAnswer()
    {
        return _webElementsPrompt.getDefaultAnswer();
    }

    /**
     * @param create when true, an original is first copied from the default answer if there is
     *            none yet
     */
    WebElements getOriginalAnswer(boolean create)
    {
        if (_originalAnswer == null && create)
        {
            _originalAnswer = copyOf(getCurrentAnswer());
        }
        return _originalAnswer;
    }

    void clearOriginalAnswer()
    {
        _originalAnswer = null;
    }

    /**
     * @return a new element list of the origin of the prompt holding the IDs and display names of
     *         the elements given
     */
    WebElements copyOf(WebElements elements)
    {
        WebElements copy = getSessionInfo().getFactory().getObjectSource().newElements(_webElementsPrompt.getOrigin());
        if (elements != null)
        {
            for (int i = 0; i < elements.size(); i++)
            {
                copy.add(elements.get(i).getElementID(), elements.get(i).getDisplayName());
            }
        }
        return copy;
    }
}
