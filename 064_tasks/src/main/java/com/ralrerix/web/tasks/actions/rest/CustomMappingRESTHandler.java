/*
 * Applies custom mappings to a report instance's source tables, either one named table with one
 * MappingCreator or a list of creators at once. Both overloads follow the same sequence. Each
 * fetches the report source, looks up the instance by ID, sets the same fixed execution and result
 * flags, runs the mapping and returns the new message ID. Lookup and validation failures are
 * rewrapped as HandlerException.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.models.MappingCreator;

import java.util.List;

public class CustomMappingRESTHandler {

    /**
     * Single-table form: tableName selects which source table the creator's mapping is applied to.
     */
    public static String process(WebObjectsFactory factory, String tableName, MappingCreator mcreator, String instanceId)
            throws HandlerException {
        try {
            WebReportSource source = factory.getReportSource();
            WebReportInstance instance = source.getInstance(instanceId);
            WebReportManipulation manipulation = instance.getReportManipulator();
            // The flags must be set before customMappingForEmmaSourceTable runs, since that call
            // is what executes on the manipulator.
            manipulation.setExecutionFlags(17301504);
            manipulation.setResultFlags(1234833824);
            return manipulation.customMappingForEmmaSourceTable(tableName, mcreator).getMessageID();
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        } catch (WebReportValidationException e) {
            throw new HandlerException(e);
        }
    }

    /**
     * Multi-table form: the whole list goes to one manipulator call, so the batch yields a single
     * message ID rather than one per creator.
     */
    public static String process(WebObjectsFactory factory, List<MappingCreator> mcreators, String instanceId)
            throws HandlerException {
        try {
            WebReportSource source = factory.getReportSource();
            WebReportInstance instance = source.getInstance(instanceId);
            WebReportManipulation manipulation = instance.getReportManipulator();
            manipulation.setExecutionFlags(17301504);
            manipulation.setResultFlags(1234833824);
            return manipulation.customMappingForEmmaSourceTables(mcreators).getMessageID();
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        } catch (WebReportValidationException e) {
            throw new HandlerException(e);
        }
    }

}
