/*
 * Reports whether the current user holds each privilege type number listed in a comma-separated
 * request parameter. processRequest requires a server session from the sessionState key and parses
 * every type before querying any. It then asks the session's factory about each type in order and
 * writes one privilege element per type inside a privileges element.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

public class CheckUserPrivilegesTask extends AbstractBaseTask {

    private static final String PARAM_NAME_PRIVILEGE_TYPES =
        "privilegeTypes";

    private final TaskParameterMetadata privilegeTypesTaskParam;

    public CheckUserPrivilegesTask() {
        super("This task checks the user's privileges.");
        addSessionStateParam(false, null);

        privilegeTypesTaskParam = addParameterMetadata(PARAM_NAME_PRIVILEGE_TYPES,
                "The type collection of the privileges which needs to be checked. Multiple types should be jointed by comma \",\". ",
                true, null, "simplestring", null);
    }

    @Override
    public void processRequest(TaskRequestContext taskRequestContext,
            MarkupOutput markupOutput) throws TaskException {

        // Casts to BaseTaskRequestContext; any other context implementation throws
        // ClassCastException.
        BaseTaskRequestContext context = (BaseTaskRequestContext) taskRequestContext;

        RequestKeys keys = context.getRequestKeys();

        checkForRequiredParameters(keys);

        WebIServerSession webIServerSession =
            context.getWebIServerSession("sessionState", null);

        if (webIServerSession == null)
        {
            throw new TaskRequestMalformedException(
                    "Unable to obtain I-Server session.");
        }

        String privilTypesStr = privilegeTypesTaskParam.getValue(keys);
        // split drops trailing empty entries, but empty or space-padded entries inside the list
        // fail parsing: "3,7," gives two types, while "3, 7" fails on " 7".
        String[] stringArray = privilTypesStr.split(",");

        int typeCount = stringArray.length;

        int[] typeArray = new int[typeCount];
        // i is declared outside the loop so the catch can name the entry that failed.
        int i = 0;
        try
        {
            for (; i < typeCount; i++)
            {
                typeArray[i] = Integer.parseInt(stringArray[i]);
            }
        }
        catch (NumberFormatException e)
        {
            throw new TaskInternalException(0,
                String.format("Invalid privilege type: \"%s\".", stringArray[i]));
        }

        XMLBuilder builder = new XMLBuilder();
        
        builder.addChild("privileges");

        // For "3,7" when only 3 is granted, the output is a privileges element holding privilege
        // type=3 value=1 and then privilege type=7 value=0, in request order.
        for (int j = 0; j < typeCount; j++)
        {
            builder.addChild("privilege");
            builder.addAttribute("type", typeArray[j]);

            try
            {
                if (webIServerSession.getFactory().checkUserPrivilege(typeArray[j]))
                {
                    builder.addAttribute("value", "1");
                }
                else
                {
                    builder.addAttribute("value", "0");
                }
            }
            catch (WebObjectsException e)
            {
                // A failing check aborts the whole task, and no partial XML is written because the
                // output is appended only at the end.
                throw new TaskInternalException(e);
            }
            builder.closeElement();
        }
        builder.closeAll();
        markupOutput.append(builder.getBuffer().toString());
    }
}
