/*
 * Triggers a server refresh of a cube instance through the report server of the shared server
 * session. It passes the caller's session ID, fixed result and status flags, and the given table
 * actions. Library exceptions from the session or server call are rewrapped as HandlerException.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

/**
 *
 * REST Handler to publish a cube
 *
 */
public class PublishCubeRESTHandler {

    public static String process(WebObjectsFactory factory, String instanceID, List<TableAction> tableActions)
            throws HandlerException {
        String message = null;
        try {
            int ResultFlag = 384;
            int statusFlags = 33685504;
            // The refresh is tied to the caller's session through the factory's session ID, and
            // instanceID names the cube instance; tableActions is forwarded unchanged.
            DSSXMLClassFactory.getServerSessionInstance().getReportServer()
                    .Refresh(factory.getIServerSession().getSessionID(), instanceID, ResultFlag, statusFlags, null, null, null, null, null, null, -1,
                              new IntWrapper(), tableActions);
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        } catch (MSTRWebAPIException e) {
            throw new HandlerException(e);
        }
        return message;
    }

}
