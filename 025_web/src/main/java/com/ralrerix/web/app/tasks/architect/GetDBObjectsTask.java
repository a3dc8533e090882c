/*
 * Builds one JSON object in the primary output from up to four sub-tasks, chosen by bits of the
 * flags parameter. Bit 1 adds DBMS data, bit 2 ODBC drivers, bit 4 DSNs and bit 8 database
 * properties. The DBMS sub-task writes to separate markup, which is converted from XML to JSON and
 * appended under "DBMS". The other three sub-tasks write straight into the same output after their
 * key has been appended. A TaskInternalException passes through unchanged, and any other exception
 * becomes a TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.GetDBMSTask;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.json.XML;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetDBObjectsTask extends AbstractAppTask {
    private static final String PARAM_TYPE_FILTER = "typeFilter";
    private static final String PARAM_FLAGS = "flags";
    /**
     * These are bit values that combine with OR. optAll is 15, that is 1|2|4|8, which is also the
     * default of the flags parameter.
     */
    public static final int optDBMS = 1;
    public static final int optODBC = 2;
    public static final int optDSNs = 4;
    public static final int optDBProps = 8;
    public static final int optAll = 15;
    private TaskParameterMetadata typeFilterParam;
    private TaskParameterMetadata flagsParam;

    public GetDBObjectsTask() {
        super("This task searches for all the DB objects available in the session object");
        addSessionStateParam(false, null);
        this.typeFilterParam = addParameterMetadata("typeFilter", "limit the returned dbroles to the ones with db types contained in the array, if the array is empty, all are returned", false, "", "string", (String)null);
        this.flagsParam = addParameterMetadata("flags", "Options flags", false, 15, "int",  null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        try {
            RequestKeys keys = context.getRequestKeys();
            // flags arrives as a string. A non-numeric value throws NumberFormatException, which
            // the final catch wraps in a TaskException. For example, flags 5 selects DBMS (5&1)
            // and DSNs (5&4) only.
            int flags = Integer.parseInt(this.flagsParam.getValue(keys));
            output.getPrimaryContent(true).append("{");
            Object t;

            JSONObject jsonObject;
            if((flags & 1) == 1) {
                t = new GetDBMSTask();
                MarkupOutput markup = WebBeanFactory.getInstance().newMarkupOutput();
                // The typeFilter value, "" by default, is placed in the request keys before
                // GetDBMSTask reads from the same context.
                keys.add("typeFilter", this.typeFilterParam.getValue(keys));
                ((GetDBMSTask)t).processRequest(context, markup);
                // The sub-task's XML markup is converted to a JSONObject, and that object is
                // rebuilt from its own string as it is appended.
                jsonObject = XML.toJSONObject(markup.getCopyAsString());
                output.getPrimaryContent(true).append("\"DBMS\":" + new JSONObject(jsonObject.toString()) + ",");
            }

            if((flags & 2) == 2) {
                t = new GetODBCDriversTask();
                output.getPrimaryContent(true).append("\"Drivers\":");
                ((GetODBCDriversTask)t).processRequest(context, output);
                // A comma follows each of the first three sections so that the next key can be
                // appended after it.
                output.getPrimaryContent(true).append(",");
            }

            if((flags & 4) == 4) {
                t = new GetODBCDSNsTask();
                output.getPrimaryContent(true).append("\"DSNs\":");
                ((GetODBCDSNsTask)t).processRequest(context, output);
                output.getPrimaryContent(true).append(",");
            }

            if((flags & 8) == 8) {
                t = new DBPropertiesTask();
                output.getPrimaryContent(true).append("\"DBInfo\":");
                ((DBPropertiesTask)t).processRequest(context, output);
            }

            output.getPrimaryContent(true).append("}");
        } catch (TaskInternalException e) {
            // A TaskInternalException is rethrown as it is, so the general catch below does not
            // wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }
}
