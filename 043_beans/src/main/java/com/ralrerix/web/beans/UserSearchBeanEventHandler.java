package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebSearch;

/**
 * Event handler of a UserSearchBean (handler type 131072): 131072001 searches the users and
 * groups whose name matches the pattern of argument 131072003 and shows the result; 131072002
 * clears the search and hides the result. Other events get the generic handling.
 */
class UserSearchBeanEventHandler extends SysEventHandler implements EnumEventHandlerTypes
{
    /* Event IDs */
    private static final int EVENT_SEARCH = 131072001;
    private static final int EVENT_CLEAR = 131072002;

    /* Argument ID of the name pattern */
    private static final int ARG_NAME_PATTERN = 131072003;

    UserSearchBeanEventHandler()
    {
        super();
        setHandlerType(HANDLER_TYPE_USER_SEARCH);
    }

    /**
     * Initializes the events of the handler type.
     */
    protected void initEvents()
    {
        if (isInitialized())
        {
            return;
        }
        initEvents(HANDLER_TYPE_USER_SEARCH);
    }

    /**
     * The events are read from the configuration on first use.
     */
    public WebEvent getWebEvent(int eventID)
    {
        initEvents();
        return super.getWebEvent(eventID);
    }

    public boolean processRequest(RequestKeys keys) throws WebException
    {
        initEvents();
        UserSearchBean bean = (UserSearchBean) getWebComponent();
        WebEvent event = (bean != null && keys != null) ? getWebEvent(keys) : null;
        if (event == null)
            return super.processRequest(keys);
        switch (event.getID())
        {
        case EVENT_SEARCH:
        {
            String pattern = event.getArgumentValue(ARG_NAME_PATTERN);
            validateRequiredArgument(event.getArgumentName(ARG_NAME_PATTERN), pattern);
            WebSearch search = bean.getSearchObject().getSearchObject();
            search.setNamePattern(pattern);
            bean.setShowResult(true);
            return true;
        }
        case EVENT_CLEAR:
            bean.getSearchObject().clear();
            bean.setShowResult(false);
            return true;
        default:
            return super.processRequest(keys);
        }
    }

    public Class getSupportedWebComponentType()
    {
        return UserSearchBean.class;
    }
}
