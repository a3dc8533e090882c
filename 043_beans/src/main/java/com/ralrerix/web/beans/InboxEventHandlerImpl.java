package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

/**
 * Dispatches the events of an InboxBean (handler type 16), as the inbox transforms post them:
 * 16002 removes the messages whose IDs are the values of argument 16205, 16008 sorts by the field
 * of argument 16209 in the order of argument 16210 ("true" for ascending), 16014 makes the message
 * of argument 16226 editable for renaming, 16015 renames it to the title of argument 16227 and
 * 16016 cancels the renaming. Other events are not handled here.
 */
class InboxEventHandlerImpl extends SysEventHandler
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.InboxEventHandlerImpl";

    InboxEventHandlerImpl()
    {
        this.setHandlerType(16);
    }

    public boolean processRequest(RequestKeys keys) throws WebException
    {
        InboxBean bean = (InboxBean) getWebComponent();
        if (bean == null)
        {
            WebException we = new WebException("There is no InboxBean associated with this event handler");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
            throw we;
        }
        WebEvent event = getWebEvent(keys);
        if (event == null)
            return false;
        try
        {
            switch (event.getID())
            {
            case 16002:
                return handleRemove(bean, event);
            case 16008:
                return handleSort(bean, event);
            case 16014:
                return handleEditRename(bean, event);
            case 16015:
                return handleRename(bean, event);
            case 16016:
                bean.cancelRename();
                return true;
            default:
                return super.processRequest(keys);
            }
        }
        catch (WebBeanException e)
        {
            throw new WebException(e);
        }
    }

    /**
     * @return false when no message is selected
     */
    private boolean handleRemove(InboxBean bean, WebEvent event) throws WebBeanException
    {
        boolean removed = false;
        int count = event.getArgumentValueCount(16205);
        for (int i = 0; i < count; i++)
        {
            String messageID = event.getArgumentValue(16205, i);
            if (StringUtils.isNotEmpty(messageID))
            {
                bean.removeInboxMessage(messageID);
                removed = true;
            }
        }
        if (removed)
            ((WebBean) bean).setStale(true);
        return removed;
    }

    /**
     * @throws WebException if the sort field is not a number
     */
    private boolean handleSort(InboxBean bean, WebEvent event) throws WebException
    {
        String field = event.getArgumentValue(16209);
        validateRequiredArgument(event.getArgumentName(16209), field);
        try
        {
            bean.setSortField(Integer.parseInt(field.trim()));
        }
        catch (NumberFormatException e)
        {
            throw new WebException("Invalid sort field: " + field, e);
        }
        String ascending = event.getArgumentValue(16210);
        if (StringUtils.isNotEmpty(ascending))
            bean.setSortAscending("true".equalsIgnoreCase(ascending.trim()));
        return true;
    }

    private boolean handleEditRename(InboxBean bean, WebEvent event) throws WebException
    {
        String messageID = event.getArgumentValue(16226);
        validateRequiredArgument(event.getArgumentName(16226), messageID);
        bean.setRenameEditable(messageID);
        return true;
    }

    private boolean handleRename(InboxBean bean, WebEvent event) throws WebException, WebBeanException
    {
        String title = event.getArgumentValue(16227);
        validateRequiredArgument(event.getArgumentName(16227), title);
        bean.rename(title);
        return true;
    }
}
