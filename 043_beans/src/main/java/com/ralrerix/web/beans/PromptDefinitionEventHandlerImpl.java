package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebPrompt;

/**
 * Event handler of a PromptDefinitionBean (handler type 4097): sets the title, description,
 * required flag, minimum and maximum of the prompt and the data type of a constant prompt, and
 * cancels the edits of the default answer and available list prompt beans (4097017); the editable
 * object events 1048576002 (save) and 1048576003 (start a new prompt) and the object events go as
 * in the other editable object handlers.
 */
class PromptDefinitionEventHandlerImpl extends ObjectEventHandlerImpl implements EnumEditableObjectBeanEvents, EnumEventHandlerTypes
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.PromptDefinitionEventHandlerImpl";

    /* Event IDs */
    private static final int EVENT_SET_REQUIRED = 4097002;
    private static final int EVENT_SET_MIN = 4097003;
    private static final int EVENT_SET_MAX = 4097004;
    private static final int EVENT_SET_TITLE = 4097005;
    private static final int EVENT_SET_DESCRIPTION = 4097006;
    private static final int EVENT_SET_CONSTANT_DATA_TYPE = 4097009;
    private static final int EVENT_CANCEL_PROMPT_BEAN = 4097017;
    private static final int EVENT_SAVE = 1048576002;
    private static final int EVENT_NEW = 1048576003;

    /* Argument ID: the value the event sets */
    private static final int ARG_VALUE = 4097023;

    PromptDefinitionEventHandlerImpl()
    {
        super();
        setHandlerType(HANDLER_TYPE_PROMPT_DEFINITION);
    }

    /**
     * The events are read from the configuration on first use.
     */
    public WebEvent getWebEvent(int eventID)
    {
        initEvents();
        return super.getWebEvent(eventID);
    }

    public boolean processRequest(RequestKeys requestKeys) throws WebException
    {
        initEvents();
        PromptDefinitionBean bean = (PromptDefinitionBean) getWebComponent();
        WebEvent event = (bean != null && requestKeys != null) ? getWebEvent(requestKeys) : null;
        if (event == null)
            return super.processRequest(requestKeys);
        try
        {
            switch (event.getID())
            {
            case EVENT_SET_REQUIRED:
            {
                String value = getRequiredValue(event);
                bean.getWebPrompt().setRequired("1".equals(value) || Boolean.valueOf(value).booleanValue()); //$NON-NLS-1$
                return true;
            }
            case EVENT_SET_MIN:
                bean.getWebPrompt().setMin(event.getArgumentValue(ARG_VALUE));
                return true;
            case EVENT_SET_MAX:
                bean.getWebPrompt().setMax(event.getArgumentValue(ARG_VALUE));
                return true;
            case EVENT_SET_TITLE:
                bean.getWebPrompt().setTitle(getRequiredValue(event));
                return true;
            case EVENT_SET_DESCRIPTION:
                bean.getWebPrompt().setMeaning(event.getArgumentValue(ARG_VALUE));
                return true;
            case EVENT_SET_CONSTANT_DATA_TYPE:
                bean.setConstantPromptDataType(parseInt(getRequiredValue(event)));
                return true;
            case EVENT_CANCEL_PROMPT_BEAN:
                cancel(bean.getDefaultAnswerPromptBean());
                cancel(bean.getAvailableListPromptBean());
                return true;
            case EVENT_SAVE:
                bean.save();
                return true;
            case EVENT_NEW:
                bean.InitAsNew();
                return true;
            default:
                return super.processRequest(requestKeys);
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new WebException(e);
        }
    }

    /**
     * Puts back the answer a prompt definition prompt bean had before its edits.
     */
    private static void cancel(PromptBean promptBean)
    {
        if (promptBean instanceof PromptBeanImpl.PromptDefPromptBean)
        {
            ((PromptBeanImpl.PromptDefPromptBean) promptBean).cancel();
        }
    }

    private String getRequiredValue(WebEvent event) throws WebException
    {
        String value = event.getArgumentValue(ARG_VALUE);
        validateRequiredArgument(event.getArgumentName(ARG_VALUE), value);
        return value;
    }

    private int parseInt(String value) throws WebException
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            WebException we = new WebException("Illegal data type " + value, e); //$NON-NLS-1$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "parseInt", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
            throw we;
        }
    }

    public Class getSupportedWebComponentType()
    {
        return PromptDefinitionBean.class;
    }
}
