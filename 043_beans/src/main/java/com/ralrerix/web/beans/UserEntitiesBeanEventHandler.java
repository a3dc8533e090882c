package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

/**
 * Dispatches the events of a UserEntitiesBean (handler type 16384): 16384001 deletes the user or
 * group whose ID is argument 16384201, 16384002 moves to the block whose number is argument
 * 16384202. Other events are not handled here.
 */
class UserEntitiesBeanEventHandler extends SysEventHandler
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.UserEntitiesBeanEventHandler";

    UserEntitiesBeanEventHandler()
    {
        this.setHandlerType(16384);
    }

    public boolean processRequest(RequestKeys keys) throws WebException
    {
        UserEntitiesBean bean = (UserEntitiesBean) getWebComponent();
        if (bean == null)
        {
            WebException we = new WebException("There is no UserEntitiesBean associated with this event handler");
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
            case 16384001:
                return handleDelete(bean, event);
            case 16384002:
                return handleGoToBlock(bean, event);
            default:
                return super.processRequest(keys);
            }
        }
        catch (MSTRCheckedException e)
        {
            throw new WebException(e);
        }
    }

    /**
     * Deletes the listed user or group; the list is read again afterwards.
     *
     * @return false when no listed entity has the ID
     */
    private boolean handleDelete(UserEntitiesBean bean, WebEvent event) throws WebException, WebBeanException
    {
        String id = event.getArgumentValue(16384201);
        validateRequiredArgument(event.getArgumentName(16384201), id);
        for (int i = 0; i < bean.size(); i++)
        {
            UserEntityBean entity = bean.get(i);
            if (StringUtils.isEqual(id, entity.getObjectID()))
            {
                entity.delete();
                ((WebBean) bean).setStale(true);
                return true;
            }
        }
        return false;
    }

    /**
     * @throws WebException if the block number is not a number
     */
    private boolean handleGoToBlock(UserEntitiesBean bean, WebEvent event) throws WebException, MSTRCheckedException
    {
        String block = event.getArgumentValue(16384202);
        validateRequiredArgument(event.getArgumentName(16384202), block);
        try
        {
            bean.gotoBlock(Integer.parseInt(block.trim()));
        }
        catch (NumberFormatException e)
        {
            throw new WebException("Invalid block number: " + block, e);
        }
        return true;
    }

    public Class getSupportedWebComponentType()
    {
        return UserEntitiesBean.class;
    }
}
