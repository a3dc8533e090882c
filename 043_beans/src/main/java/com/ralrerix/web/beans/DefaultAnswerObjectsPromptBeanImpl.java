package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Object prompt bean of a prompt definition that edits the default answer of the prompt, the
 * objects the prompt preselects. The objects of the answer before the edits are kept until accept
 * or cancel.
 */
class DefaultAnswerObjectsPromptBeanImpl extends ObjectPromptBeanImpl implements PromptBeanImpl.PromptDefPromptBean
{
    private WebObjectsPrompt _webObjectsPrompt;

    private List _originalAnswer = null;

    public DefaultAnswerObjectsPromptBeanImpl(WebPrompt prompt, PromptsSource ps, PromptsBeanImpl pb)
    {
        super(0, prompt, ps, pb);
        _webObjectsPrompt = (WebObjectsPrompt) prompt;
    }

    public WebFolder getAnswer()
    {
        return _webObjectsPrompt.getDefaultAnswer();
    }

    public void clearAnswer()
    {
        keepOriginalAnswer();
        getAnswer().clear();
    }

    public void addObject(WebObjectInfo info)
    {
        keepOriginalAnswer();
        getAnswer().add(info);
    }

    public void removeObject(int index)
    {
        keepOriginalAnswer();
        getAnswer().removeItemByKey(index);
    }

    public WebDisplayUnits getSelectedItems()
    {
        try
        {
            if (!_webObjectsPrompt.hasDefaultAnswer() || getAnswer().size() == 0)
            {
                return null;
            }
            return getAnswer().getChildUnits();
        }
        catch (WebObjectsException e)
        {
            setValidationInfo(new WebBeanErrorImpl(e));
            return null;
        }
    }

    /**
     * Keeps the objects of the default answer before the first edit since the last accept or
     * cancel.
     */
    private void keepOriginalAnswer()
    {
        if (_originalAnswer == null)
        {
            _originalAnswer = new ArrayList();
            WebFolder answer = getAnswer();
            for (int i = 0; i < answer.size(); i++)
            {
                _originalAnswer.add(answer.get(i));
            }
        }
    }

    public void accept()
    {
        _originalAnswer = null;
    }

    /**
     * Puts back the objects the default answer had before the edits.
     */
    public void cancel()
    {
        if (_originalAnswer != null)
        {
            WebFolder answer = getAnswer();
            answer.clear();
            for (int i = 0; i < _originalAnswer.size(); i++)
            {
                answer.add((WebObjectInfo) _originalAnswer.get(i));
            }
        }
        _originalAnswer = null;
    }
}
