/*
 * Looks up a report instance by ID and sets fixed execution and result flags on its manipulator.
 * It then applies the given mapping operations to one object of the named table and returns the
 * message ID of the result. Lookup and validation exceptions are rewrapped as HandlerException, so
 * callers deal with a single type.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.models.MappingOperation;

import java.util.List;

/**
 *
 * REST Handler to change mapping on specific instance
 *
 */
public class ChangeMappingRESTHandler {
    public static String process(WebObjectsFactory factory, String tableName, String objectID, List<MappingOperation> mappings, String instanceID)
            throws HandlerException {
        try {
            WebReportSource source = factory.getReportSource();
            WebReportInstance instance = source.getInstance(instanceID);
            WebReportManipulation manipulation = instance.getReportManipulator();
            // Both flag setters run before changeMapping so the change executes with them;
            // CustomMappingRESTHandler and SyncModelRESTHandler set this same pair.
            manipulation.setExecutionFlags(17301504);
            manipulation.setResultFlags(1234833824);
            // The manipulation call returns an instance, and only its message ID is handed back to
            // the caller.
            return manipulation.changeMapping(tableName, objectID, mappings).getMessageID();
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        } catch (WebReportValidationException e) {
            throw new HandlerException(e);
        }
    }
}
