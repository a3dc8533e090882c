package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * Asks the server for the catalog of objects a web service source offers. The command is the
 * source information command GetWebServiceURLHandler sends, for the "oasrc" source of the DB
 * role and source account; the OAuth code and the Google Analytics and BigQuery selections are
 * passed as "stkn" name/value tokens named after the task's request parameters.
 */
public class GetWebServiceCatalogHandler
{
    public static String process(WebObjectsFactory factory, String flags, String dbRoleID, String sourceAccountID,
            String bigQueryProjectID, String bigQueryDatasetID, String bigQueryTableID,
            String gaAccountID, String gaWebPropertyID, String authCode) throws HandlerException
    {
        String sessionID;
        try {
            sessionID = factory.getIServerSession().getSessionID(false);
        } catch (WebObjectsException ex) {
            throw new HandlerException(ex);
        }

        XMLBuilder xmlbuilder = new XMLBuilder();
        xmlbuilder.addChild("st");
        xmlbuilder.addChild("sst");
        xmlbuilder.addChild("st");
        xmlbuilder.addChild("cmd");
        xmlbuilder.addChild("gsrcinf");
        XMLUtils.appendResolvedSessionId(sessionID, xmlbuilder);
        xmlbuilder.addAttribute("fg", flags);
        xmlbuilder.addChild("oasrc");
        xmlbuilder.addAttribute("dbrid", dbRoleID);
        if (StringUtils.isNotEmpty(sourceAccountID)) {
            xmlbuilder.addAttribute("said", sourceAccountID);
        }
        xmlbuilder.addChild("sinf");
        xmlbuilder.addAttribute("cn", 4);
        addToken(xmlbuilder, "code", authCode);
        addToken(xmlbuilder, "gaAccountID", gaAccountID);
        addToken(xmlbuilder, "gaWebPropertyID", gaWebPropertyID);
        addToken(xmlbuilder, "gbqpid", bigQueryProjectID);
        addToken(xmlbuilder, "dsid", bigQueryDatasetID);
        addToken(xmlbuilder, "tbid", bigQueryTableID);
        xmlbuilder.closeAll();

        try {
            return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlbuilder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
        } catch (MSTRWebAPIException wapiEx) {
            throw new HandlerException(wapiEx);
        }
    }

    /**
     * Adds one "stkn" token; empty values are left out.
     */
    private static void addToken(XMLBuilder xmlbuilder, String name, String value)
    {
        if (StringUtils.isNotEmpty(value)) {
            xmlbuilder.addChild("stkn");
            xmlbuilder.addAttribute("n", name);
            xmlbuilder.addAttribute("v", value);
            xmlbuilder.closeElement();
        }
    }
}
