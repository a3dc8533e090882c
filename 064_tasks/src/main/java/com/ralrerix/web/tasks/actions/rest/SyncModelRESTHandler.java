/*
 * Synchronizes the model of one table in a report instance by calling syncModel on the instance's
 * manipulator with an action mode and a list of table actions. It first sets the same fixed
 * execution and result flags as the mapping handlers, then returns the resulting message ID.
 * Lookup and validation exceptions are rewrapped as HandlerException.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.dataimport.TableAction;

import java.util.List;

public class SyncModelRESTHandler {

    public static String process(WebObjectsFactory factory, String instanceId, String tableName, int actionMode)
            throws HandlerException {
    	// Short form that passes null as the table actions list to the full overload.
    	return process(factory,instanceId,tableName,actionMode,null);
    }
    
    public static String process(WebObjectsFactory factory, String instanceId, String tableName, int actionMode, List<TableAction> tableActions)
            throws HandlerException {
        try {
            WebReportSource source = factory.getReportSource();
            WebReportInstance instance = source.getInstance(instanceId);
            WebReportManipulation manipulation = instance.getReportManipulator();
            // The flags are set before syncModel so the sync runs with them; the values match
            // those in the mapping handlers.
            manipulation.setExecutionFlags(17301504);
            manipulation.setResultFlags(1234833824);
            // actionMode and tableActions are passed through unchanged, and only the message ID of
            // the resulting instance is returned.
            return manipulation.syncModel(tableName, actionMode, tableActions).getMessageID();
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        } catch (WebReportValidationException e) {
            throw new HandlerException(e);
        }
    }
}
