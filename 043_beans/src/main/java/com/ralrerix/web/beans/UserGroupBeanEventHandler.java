/*
 * Routes a request to the attached group bean. A bean must be attached, and the event is read from
 * the request keys. Events other than the block move go to the generic handling, and parse or bean
 * failures are rethrown as WebException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;

/**
 * Dispatches the events of a UserGroupBean (handler type 8192): 8192002 moves the list of members
 * to the block whose number is argument 8192004. Other events are not handled here.
 */
class UserGroupBeanEventHandler extends SysEventHandler
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.UserGroupBeanEventHandler";

    UserGroupBeanEventHandler()
    {
        this.setHandlerType(8192);
    }

    /**
     * Returns false when getWebEvent finds no event in the keys. The bean check runs first, so a
     * missing bean throws even then.
     */
    public boolean processRequest(RequestKeys keys) throws WebException
    {
        UserGroupBean bean = (UserGroupBean) getWebComponent();
        if (bean == null)
        {
            WebException we = new WebException("There is no UserGroupBean associated with this event handler");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
            throw we;
        }
        WebEvent event = getWebEvent(keys);
        if (event == null)
            return false;
        if (event.getID() != 8192002)
            return super.processRequest(keys);

        String block = event.getArgumentValue(8192004);
        validateRequiredArgument(event.getArgumentName(8192004), block);
        try
        {
            // Trimming lets " 3 " parse, while a value like "abc" fails here and is rethrown with
            // the raw text.
            bean.gotoBlock(Integer.parseInt(block.trim()));
        }
        catch (NumberFormatException e)
        {
            throw new WebException("Invalid block number: " + block, e);
        }
        catch (MSTRCheckedException e)
        {
            throw new WebException(e);
        }
        return true;
    }

    public Class getSupportedWebComponentType()
    {
        return UserGroupBean.class;
    }
}
