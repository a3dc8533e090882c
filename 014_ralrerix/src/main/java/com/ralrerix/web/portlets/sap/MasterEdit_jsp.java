/*
 * Renders the master portlet's edit page as HTML written straight to the portal response: a script
 * block, then a credential form, then a content settings form, then a hidden iframe.
 * renderEditPage takes a SettingBean and a ResourceBundle from the request node and stores the
 * bundle in the resourceBundle field, which getLocalizedString reads, so the field must be set
 * before any label lookup. Saved settings from the bean preselect form controls through
 * isValueEquals and getOptionsHTML, and free-text values pass through MSTRPortletHelper.encodeXSS
 * before they go into attribute values. Both forms post to the bean's RETURN_URI and are told
 * apart by a hidden form_action field, while isMaster switches on the master-only scripts and the
 * target portlet row.
 */
package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.MSTRPortletHelper;
import com.ralrerix.web.portlets.SettingBean;
import com.ralrerix.web.portlets.UserParameterHelper;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;

import java.io.IOException;
import java.io.Writer;
import java.util.ResourceBundle;

/**
 * Has no constructor logic and no state besides the bundle field; all output comes from one call
 * to renderEditPage per request.
 */
public class MasterEdit_jsp
{
    /**
     * Holds the bundle loaded by the latest renderEditPage call and is read by getLocalizedString;
     * it stays null until a render has run, so a lookup made before that call fails with a
     * NullPointerException.
     */
    ResourceBundle resourceBundle = null;

    /**
     * Turns a numeric resource id into a bundle key with Integer.toHexString, for example 255
     * becomes "ff"; toHexString treats the int as unsigned, so a negative id gives an eight-digit
     * key. ResourceBundle.getString throws MissingResourceException when the key is absent, which
     * would stop the page part way through writing.
     */
    private String getLocalizedString(int id)
    {
        return resourceBundle.getString(Integer.toHexString(id));
    }

    /**
     * The master portlet's page picks the portlets it sends to; Edit_jsp, the page of a plain
     * portlet, leaves that out.
     */
    protected boolean isMaster()
    {
        // Returning true here turns on all three master-only branches in renderEditPage (the
        // master edit script, the load handler for the drop-down and the target portlet row) and
        // writes isMaster="true" on the closing iframe.
        return true;
    }

    /**
     * Compares textually, not numerically: the int is turned into its decimal string and matched
     * against the trimmed value, so " 2 " matches 2 but "02" does not. The value must not be null,
     * since trim is called on it.
     */
    private boolean isValueEquals(String value, int valueToCompare)
    {
        return Integer.toString(valueToCompare).equals(value.trim());
    }

    /**
     * Builds one option element for the locale selects; the option is marked selected only when
     * its value equals the saved one. For example getOptionsHTML(1036, 1036, id) gives an option
     * with value "1036" and the selected attribute, while a saved value of 0 leaves it unmarked.
     * The label text is the bundle string, written as is.
     */
    private String getOptionsHTML(int locale, int selectedLocale,
        int stringResource)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<option ").append("value=\"").append(locale).append("\" ");
        if (locale == selectedLocale)
        {
            sb.append("selected ");
        }
        sb.append(">").append(getLocalizedString(stringResource)).append("</option>\n");
        return sb.toString();
    }

    /**
     * Writes the whole page in a fixed order, and later parts depend on earlier ones: the
     * descriptor object must exist before the external scripts are included, and the bundle field
     * must be set before the first getLocalizedString call. Any IOException from the writer
     * propagates to the caller, leaving a partly written page.
     */
    public void renderEditPage(IPortalComponentRequest request,
        IPortalComponentResponse response) throws IOException
    {
        Writer writer = response.getWriter();

        // Assumes the request node carries a SettingBean under this key; if it is missing, the
        // cast yields null and the first bean.get call below fails.
        SettingBean bean = (SettingBean) request.getNode()
                                                .getValue("PORTLET_SETTING_BEAN");
        //load the resources data
        resourceBundle = (ResourceBundle) request.getNode().getValue("RESOURCE_BUNDLE");

        //			get parameters from bean
        String action = bean.get("RETURN_URI");
        // All four script URLs share the portal's web resource path as prefix, so they resolve
        // against the component's deployed resources rather than the page URL.
        String cookieUtilsURL = new StringBuffer().append(request.getWebResourcePath())
                                                  .append("/javascript/cookiesUtils.js")
                                                  .toString();
        String mstrPortletURL = new StringBuffer().append(request.getWebResourcePath())
                                                  .append("/javascript/mstrPortlet.js")
                                                  .toString();
        String mstrPortletEditURL = new StringBuffer().append(request.getWebResourcePath())
                                                      .append("/javascript/mstrPortletEdit.js")
                                                      .toString();
        String mstrPortletMasterEditURL = new StringBuffer().append(request.getWebResourcePath())
                                                            .append("/javascript/mstrPortletMasterEdit.js")
                                                            .toString();

        // Fixed to "SAP", which decides the portlet title check in the content form below.
        String portal_type = "SAP";
        
    
///////////////////////////////////Script block //////////////////////////////////////////////////
writer.write("\r\n");
writer.write("\r\n");
writer.write("<script>\r\n");
writer.write("\r\n");
// The descriptor object is created as a page global before the script tags below include the
// external files, so it already exists when those files run.
writer.write("mstrPortletDescriptors = new Object();\r\n");
writer.write("\r\n");
writer.write("//descriptors used in external javascript files.\r\n");
// Each setting name is written as a JavaScript string value, so the scripts can refer to the same
// names that the form fields below use as their name attributes.
writer.write("mstrPortletDescriptors['type']='");
writer.write("RalreRix Content Type");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['folderNameType']='");
writer.write("RalreRix Folder Name Type");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['folderName']='");
writer.write("RalreRix Folder Name");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['reportName']='");
writer.write("RalreRix Report Name");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['reportNameType']='");
writer.write("RalreRix Report Name Type");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['reportViewMode']='");
writer.write("RalreRix Report View Mode");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['htmlDocNameType']='");
writer.write("RalreRix HTML Document Name Type");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['htmlDocName']='");
writer.write("RalreRix HTML Document Name");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['docNameType']='");
writer.write("RalreRix Document Name Type");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['docName']='");
writer.write("RalreRix Document Name");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['promptedReportName']='");
writer.write("RalreRix Prompted Report Name");
writer.write("';\r\n");
writer.write("\r\n");
// These codes equal the radio values used in the content form below: folder 1, report 0, document
// 6 and prompted report 7.
writer.write("mstrPortletDescriptors['folder']='");
writer.write("1");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['report']='");
writer.write("0");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['htmlDoc']='");
writer.write("5");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['doc']='");
writer.write("6");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['prompt']='");
writer.write("7");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['targetPortlet']='");
writer.write("Target Portlet");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['portletTitle']='");
writer.write("Portlet Title");
writer.write("';\r\n");
// Match the option values of the name-type selects below, where 2 means an ID and 1 means a name.
writer.write("mstrPortletDescriptors['id']='");
writer.write("2");
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['name']='");
writer.write("1");
writer.write("';\r\n");
writer.write("\r\n");
writer.write("\r\n");
writer.write("//localized strings\r\n");
// The validation and window texts are looked up in the bundle at render time and placed inside
// single-quoted literals, so the scripts get them in the page's language.
writer.write("mstrPortletDescriptors['logonCannotBeEmpty']='");
writer.write(getLocalizedString(-2147203065));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['passwordCannotBeEmpty']='");
writer.write(getLocalizedString(-2147203064));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['titleError']='");
writer.write(getLocalizedString(-2147203059));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['reportNameCannotBeEmpty']='");
writer.write(getLocalizedString(-2147203063));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['folderNameCannotBeEmpty']='");
writer.write(getLocalizedString(-2147203062));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['docCannotBeEmpty']='");
writer.write(getLocalizedString(-2147203061));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['htmlDocCannotBeEmpty']='");
writer.write(getLocalizedString(-2147203060));
writer.write("';\r\n");
writer.write("mstrPortletDescriptors['newWindow']='");
writer.write(getLocalizedString(-2147479504));
writer.write("';\r\n");
writer.write("\r\n");
writer.write("</script>");
writer.write("\r\n");
// The shared cookie, portlet and edit scripts load for every edit page; only the master edit
// script below is conditional.
writer.write("<script language='javascript' src='");
writer.write(cookieUtilsURL);
writer.write("'></script>\r\n");
writer.write("<script language='javascript' src='");
writer.write(mstrPortletURL);
writer.write("'></script>\r\n");
writer.write("<script language='javascript' src='");
writer.write(mstrPortletEditURL);
writer.write("'></script>\r\n");
// The master script defines the drop-down builder that both the load handler and the target
// portlet select's onfocus attribute call.
if (isMaster()) {
writer.write("<script language='javascript' src='");
writer.write(mstrPortletMasterEditURL);
writer.write("'></script>\r\n");
}
writer.write("\r\n");
writer.write("\r\n");
writer.write("<script language='javascript' >\r\n");
writer.write("    //lift domain\r\n");
writer.write("    mstrPortlet.liftDomain();\r\n");
writer.write("\r\n");
// Emits a cookie assignment whose name is the bean's "mstrwid" value, with an empty value and an
// expiry in the past, so the browser drops that cookie when this script runs.
writer.write("document.cookie= \"");
writer.write(bean.get("mstrwid"));
writer.write("=; path=/; expires=Thu, 01-Jan-70 00:00:01 GMT\";\r\n");
// Places the edit window at the top-left corner of the screen and sizes it to 800 by 800 pixels.
writer.write("window.moveTo(0, 0);\r\n");
writer.write("window.resizeTo(800,800);\r\n");
writer.write("</script>\r\n");
writer.write("\r");
writer.write("\n");
// Registers the drop-down builder for the window's load event, using addEventListener when the
// browser has it and attachEvent otherwise, so the list gets filled without the user focusing it.
if (isMaster()) {
writer.write("<script>\r\n");
writer.write("//Build the drop-down\r\n");
writer.write("if(window.addEventListener) { //Firefox\r\n");
writer.write("    window.addEventListener('load', mstrPortletMasterEdit.buildTargetPortletDropDown, false);\r\n");
writer.write("}\r\n");
writer.write("else if(window.attachEvent) { //IE\r\n");
writer.write("    window.attachEvent('onload', mstrPortletMasterEdit.buildTargetPortletDropDown);\r\n");
writer.write("}\r\n");
writer.write("</script>");
writer.write("\r");
writer.write("\n");
}
////////////////////////////////// End of script block /////////////////////////////////////////////////

            //Credential block
            
            String userID 	= bean.get("UID");
    		// The four locale settings arrive as strings; only their parsed int forms are used, to
    		// preselect options in the locale selects.
    		String dataLocale		= bean.get("DataLocale");
    		String displayLocale	= bean.get("DisplayLocale");
    		String metadataLocale 	= bean.get("MetadataLocale");
    		String warehouseDataLocale	= bean.get("WarehouseDataLocale");
    		
    		// A value that is missing or not a number leaves the int at 0, because
    		// Integer.parseInt throws NumberFormatException for null and for text such as "abc",
    		// and each catch block below ignores it. A 0 then preselects the 0 option in the
    		// matching select.
    		int dataLocaleInt = 0;
    		int displayLocaleInt = 0;
    		int metadataLocaleInt = 0;
    		int warehouseDataLocaleInt = 0;
    		try
    		{
    			dataLocaleInt = Integer.parseInt(dataLocale);
    		}catch(Exception e)
    		{
    			
    		}
    		try
    		{
    			displayLocaleInt = Integer.parseInt(displayLocale);
    		}catch(Exception e)
    		{
    			
    		}
    		try
    		{
    			metadataLocaleInt = Integer.parseInt(metadataLocale);
    		}catch(Exception e)
    		{
    			
    		}
    		try
    		{
    			warehouseDataLocaleInt = Integer.parseInt(warehouseDataLocale);
    		}catch(Exception e)
    		{
    			
    		}
    		
    		// These flags decide which parts of the credential form are written; hasException adds
    		// an error line above the table.
    		boolean isLetUserSelectLocales = false;
    		boolean isPasswordRequired = false;
    		boolean hasException = false;
    		
    		// The flags are computed in this order: isLetUserSelectLocales is set before the auth
    		// mode is parsed, so it keeps its value even when parsing fails. On a failure
    		// isPasswordRequired stays false and hasException becomes true. For example, auth mode
    		// "16" makes the password fields appear, "8" leaves them out, and a missing mode sets
    		// the error flag.
    		try
    		{
    			isLetUserSelectLocales = "1".equals(bean.get("Let User Select Locales"));
    			int authMode = Integer.parseInt(bean.get("RalreRix Authentication Mode"));
    			// these authentication modes need no logon fields
    			if (!(authMode==2
    					||authMode==8
    					||authMode==128
    					||authMode==64)) 
    			{
    				isPasswordRequired = true;
    			}
    		}
    		catch(Exception e)
    		{
    			hasException = true;
    		}
            
writer.write("\r\n");
writer.write("\r\n");
// Posts back to the bean's RETURN_URI; the onSubmit handler passes the UID and PWD field values to
// validateCredentials, and a false result stops the submission.
writer.write("<form method=\"POST\" action=\"");
writer.write(action);
writer.write("\" onSubmit=\"return mstrPortletEdit.validateCredentials(this.");
writer.write("UID");
writer.write(".value,this.");
writer.write("PWD");
writer.write(".value);\">\r\n");
// The hidden form_action value "credential" tells this form apart from the content form below,
// which posts to the same URI with "usersetting".
writer.write("<input type=\"hidden\" name=\"");
writer.write("form_action");
writer.write("\" value=\"");
writer.write("credential");
writer.write("\" />\r\n");
writer.write("\r\n");

    		// Show Error Message if exception occurred when getting setting
    		if (hasException)
    		{
    	
// The error text is written as bare text inside the form, ahead of the div, between line breaks.
writer.write("\r");
writer.write("\n");
writer.write(getLocalizedString(-2147203067));
writer.write("\r");
writer.write("\n");
    		}
    		
writer.write("\r\n");
writer.write("<div class=\"mstrPortlet\">\r\n");

    		// The table, with its submit and reset buttons, is only written when at least one
    		// section has something to show; otherwise the form holds just the hidden field and
    		// any error text.
    		if (isLetUserSelectLocales || isPasswordRequired)
    		{
    	
writer.write("\r\n");
writer.write("<table width=\"100%\" border=\"1\" >\r\n");
writer.write("\r\n");

    		if (isPasswordRequired)
    		{
writer.write("\r\n");
writer.write("<tr> \r\n");
writer.write("    <td width=\"100%\" colspan=\"2\" height=\"23\"><b>");
writer.write(getLocalizedString(-2147479533));
writer.write("</b>\r\n");
writer.write("    </td> \r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr> \r\n");
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479552));
writer.write("</td> \r\n");
writer.write("     <td width=\"50%\" height=\"23\"> \r\n");
writer.write("    <input value=\"");
// The saved user ID is prefilled after encoding, while the password field below is always written
// with an empty value, so a saved password never appears in the page.
writer.write(MSTRPortletHelper.encodeXSS(userID));
writer.write("\" name=\"");
writer.write("UID");
writer.write("\" size=\"40\" >\r\n");
writer.write("    </td> \r\n");
writer.write("</tr>\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\"> ");
writer.write(getLocalizedString(-2147479551));
writer.write(" </td> \r\n");
writer.write("    <td width=\"50%\" height=\"23\"> \r\n");
writer.write("    <input type=\"password\" name=\"");
writer.write("PWD");
writer.write("\" value=\"");
writer.write("");
writer.write("\" size=\"40\">\r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");

	}
    		
writer.write("\r\n");
writer.write("\r\n");

    		// Each of the four selects lists the same thirteen values in the same order, each with
    		// the same label, and only the parsed setting differs. For example, a saved
    		// DisplayLocale of "1036" preselects the 1036 option, while a value not in the list,
    		// such as "9999", marks no option, and the browser then shows the first one.
    		if (isLetUserSelectLocales)
    		{
    			// option values are Windows locale ids, 0 stands for the default locale
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("<td> ");
writer.write(getLocalizedString(-2147479550));
writer.write("</td>\r\n");
writer.write("<td align=left>\r\n");
writer.write("    <select name=\"");
writer.write("DisplayLocale");
writer.write("\" size=\"1\" >\r\n");
writer.write("    ");
writer.write(getOptionsHTML(0, displayLocaleInt, -2147479546));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1031, displayLocaleInt, -2147479545));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(3082, displayLocaleInt, -2147479544));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1033, displayLocaleInt, -2147479543));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2057, displayLocaleInt, -2147479542));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1036, displayLocaleInt, -2147479537));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1040, displayLocaleInt, -2147479541));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1041, displayLocaleInt, -2147479540));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1042, displayLocaleInt, -2147479536));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1046, displayLocaleInt, -2147479539));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1053, displayLocaleInt, -2147479535));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2052, displayLocaleInt, -2147479538));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1028, displayLocaleInt, -2147479534));
writer.write("\r\n");
writer.write("    \r\n");
writer.write("</select>\r\n");
writer.write("</td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("<td> ");
writer.write(getLocalizedString(-2147479507));
writer.write("</td>\r\n");
writer.write("<td align=left><select name=\"");
writer.write("DataLocale");
writer.write("\" size=\"1\"  >\r\n");
writer.write("    \r\n");
writer.write("    ");
writer.write(getOptionsHTML(0, dataLocaleInt, -2147479546));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1031, dataLocaleInt, -2147479545));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(3082, dataLocaleInt, -2147479544));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1033, dataLocaleInt, -2147479543));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2057, dataLocaleInt, -2147479542));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1036, dataLocaleInt, -2147479537));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1040, dataLocaleInt, -2147479541));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1041, dataLocaleInt, -2147479540));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1042, dataLocaleInt, -2147479536));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1046, dataLocaleInt, -2147479539));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1053, dataLocaleInt, -2147479535));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2052, dataLocaleInt, -2147479538));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1028, dataLocaleInt, -2147479534));
writer.write("\r\n");
writer.write("\r\n");
writer.write("</select>\r\n");
writer.write("</td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("<td> ");
writer.write(getLocalizedString(-2147479494));
writer.write("</td>\r\n");
writer.write("<td align=left>\r\n");
writer.write("    <select name=\"");
writer.write("MetadataLocale");
writer.write("\" size=\"1\" >\r\n");
writer.write("    ");
writer.write(getOptionsHTML(0, metadataLocaleInt, -2147479546));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1031, metadataLocaleInt, -2147479545));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(3082, metadataLocaleInt, -2147479544));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1033, metadataLocaleInt, -2147479543));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2057, metadataLocaleInt, -2147479542));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1036, metadataLocaleInt, -2147479537));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1040, metadataLocaleInt, -2147479541));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1041, metadataLocaleInt, -2147479540));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1042, metadataLocaleInt, -2147479536));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1046, metadataLocaleInt, -2147479539));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1053, metadataLocaleInt, -2147479535));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2052, metadataLocaleInt, -2147479538));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1028, metadataLocaleInt, -2147479534));
writer.write("\r\n");
writer.write("    \r\n");
writer.write("</select>\r\n");
writer.write("</td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("<td> ");
writer.write(getLocalizedString(-2147479493));
writer.write("</td>\r\n");
writer.write("<td align=left>\r\n");
writer.write("    <select name=\"");
writer.write("WarehouseDataLocale");
writer.write("\" size=\"1\" >\r\n");
writer.write("    ");
writer.write(getOptionsHTML(0, warehouseDataLocaleInt, -2147479546));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1031, warehouseDataLocaleInt, -2147479545));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(3082, warehouseDataLocaleInt, -2147479544));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1033, warehouseDataLocaleInt, -2147479543));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2057, warehouseDataLocaleInt, -2147479542));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1036, warehouseDataLocaleInt, -2147479537));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1040, warehouseDataLocaleInt, -2147479541));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1041, warehouseDataLocaleInt, -2147479540));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1042, warehouseDataLocaleInt, -2147479536));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1046, warehouseDataLocaleInt, -2147479539));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1053, warehouseDataLocaleInt, -2147479535));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(2052, warehouseDataLocaleInt, -2147479538));
writer.write("\r\n");
writer.write("    ");
writer.write(getOptionsHTML(1028, warehouseDataLocaleInt, -2147479534));
writer.write("\r\n");
writer.write("    \r\n");
writer.write("</select>\r\n");
writer.write("</td>\r\n");
writer.write("</tr>\r\n");

	}
    		
writer.write("\r\n");
writer.write("\r\n");
// The one pair of submit and reset buttons is shared by both sections of the credential table.
writer.write("<tr><td width=\"100%\" colspan=\"2\" align=\"center\" height=\"23\">\r\n");
writer.write("<input type=\"submit\" value=\"");
writer.write(getLocalizedString(-2147479548));
writer.write("\">\r\n");
writer.write("<input type=\"reset\" value=\"");
writer.write(getLocalizedString(-2147479547));
writer.write("\"></td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("</table>\r\n");
writer.write("</div>\r\n");
}
    		             
writer.write("\r\n");
writer.write("\r\n");
writer.write("</form>\r\n");

    		
            // These settings fill the content form; each is read once here and used in one or more
            // places below.
            String mstrType = bean.get("RalreRix Content Type");
            String mstrPromptedReportName = bean.get("RalreRix Prompted Report Name");
            String folderName = bean.get("RalreRix Folder Name");
            String promptedReportNameType = bean.get("RalreRix Prompted Report Name Type"); 
            String folderNameType = bean.get("RalreRix Folder Name Type"); 
            String reportName = bean.get("RalreRix Report Name");
            String htmlDocName = bean.get("RalreRix Document Name");
            String reportNameType = bean.get("RalreRix Report Name Type"); 
            String htmlDocNameType = bean.get("RalreRix Document Name Type");
            String reportViewMode = bean.get("RalreRix Report View Mode");
            String reportVisualizationMode = bean.get("RalreRix Report Visualization");
            String docViewMode = bean.get("RalreRix Document View Mode");
            String portletTitle = bean.get("Portlet Title"); 
            String project = bean.get("RalreRix Project");
            // Lowercasing lets "TRUE" or "True" still count as checked by the exact "true" tests
            // below; Scrolling, by contrast, is compared without any case change.
            String showSendTo =  bean.get("Show SendTo Menu").toLowerCase();
            String targetPortlet = bean.get("Target Portlet");
            String enableAll4SendAs = bean.get("Enable All for Send as Filter").toLowerCase();
            String scrolling = bean.get("Scrolling");
            String width = bean.get("Width");
            String height = bean.get("Height");

//////////////////////////////////// Content block //////////////////////////////////////////
writer.write("\r\n");
writer.write("\r\n");
// Sends the whole form to validateContent and posts to the same RETURN_URI as the credential form;
// the hidden field below marks it as "usersetting".
writer.write("<form method=\"POST\" action=\"");
writer.write(action);
writer.write("\" onSubmit=\"return mstrPortletEdit.validateContent(this);\">\r\n");
writer.write("<input type=\"hidden\" name=\"");
writer.write("form_action");
writer.write("\" value=\"");
writer.write("usersetting");
writer.write("\" />\r\n");
writer.write("\r\n");
writer.write("<table width=100% border=1 >\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"100%\" colspan=\"2\" height=\"23\">\r\n");
writer.write("    <b>");
writer.write(getLocalizedString(-2147479532));
writer.write("</b>\r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
  	
            // The title row is written only when portal_type is not "SAP".
            if (!"SAP".equals(portal_type))
            {
            	
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("    ");
writer.write(getLocalizedString(-2147479506));
writer.write("\r\n");
writer.write("    </td>\r\n");
writer.write("    <td><input name=\"");
writer.write("Portlet Title");
writer.write("\" value=\"");
writer.write(MSTRPortletHelper.encodeXSS(portletTitle));
writer.write("\" size=\"40\" /></td>\r\n");
writer.write("</tr>\r\n");

            }
        	
// All the content-type radios share one name, so the browser lets only one stay checked; which one
// starts checked is set by comparing mstrType with each radio's value (7, 1, 2, 3, 0 and 6). For
// example, a saved type of "6" checks the document radio further down.
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("    \t<input type=\"radio\" \r\n");
writer.write("        ");
 if (isValueEquals(mstrType, 7)){
writer.write(" checked ");
}
writer.write("\r\n");
writer.write("        value=\"");
writer.write("7");
writer.write("\" \r\n");
writer.write("        name=\"");
writer.write("RalreRix Content Type");
writer.write("\"\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479503));
writer.write("\r\n");
writer.write("        \r\n");
writer.write("    </td>\r\n");
writer.write("    \r\n");
writer.write("    \r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("      <select name=\"");
writer.write("RalreRix Prompted Report Name Type");
writer.write("\">\r\n");
// Only the ID option can carry the selected attribute; for any other saved value, such as "1", no
// option is marked and the browser shows the first option, Name.
writer.write("          <option label=\"Name\" value=\"");
writer.write("1");
writer.write("\" >\r\n");
writer.write("          ");
writer.write(getLocalizedString(-2147479520));
writer.write("</option>\r\n");
writer.write("          \r\n");
writer.write("          <option label=\"ID\" value=\"");
writer.write("2");
writer.write("\" \r\n");
writer.write("        ");
 if (isValueEquals(promptedReportNameType, 2)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("         > ");
writer.write(getLocalizedString(-2147479519));
writer.write(" </option>\r\n");
writer.write("      </select>\r\n");
writer.write("      <input value=\"");
// The saved prompted report name is encoded before it goes into the value attribute, as every
// free-text value in this form is.
writer.write(MSTRPortletHelper.encodeXSS(mstrPromptedReportName));
writer.write("\" name=\"");
writer.write("RalreRix Prompted Report Name");
writer.write("\" size=\"40\">\r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
writer.write("        \r\n");
writer.write("<tr>\r\n");
writer.write("     <td width=\"50%\" height=\"23\"><input type=\"radio\" \r\n");
writer.write("        ");
 // The folder radio uses value 1, the same code as the folder descriptor written in the script
 // block.
 if (isValueEquals(mstrType, 1)){
writer.write(" checked ");
}
writer.write("\r\n");
writer.write("        value=\"");
writer.write("1");
writer.write("\" name=\"");
writer.write("RalreRix Content Type");
writer.write("\">");
writer.write(" ");
writer.write(getLocalizedString(-2147479529));
writer.write("\r\n");
writer.write("     </td>\r\n");
writer.write("     <td width=\"50%\" height=\"23\">       \r\n");
writer.write("     <select name=\"");
writer.write("RalreRix Folder Name Type");
writer.write("\">\r\n");
writer.write("          <option label=\"Name\" value=\"");
writer.write("1");
writer.write("\" >");
writer.write(getLocalizedString(-2147479520));
writer.write(" </option>\r\n");
writer.write("          <option label=\"ID\" value=\"");
writer.write("2");
writer.write("\" \r\n");
writer.write("        ");
 // Same Name and ID pattern as the prompted report select: ID is preselected only for a saved
 // value of 2.
 if (isValueEquals(folderNameType, 2)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("         > ");
writer.write(getLocalizedString(-2147479519));
writer.write(" </option>\r\n");
writer.write("      </select> <input value=\"");
writer.write(MSTRPortletHelper.encodeXSS(folderName));
writer.write("\"\r\n");
writer.write("            name=\"");
writer.write("RalreRix Folder Name");
writer.write("\" size=\"40\">\r\n");
writer.write("     </td>\r\n");
writer.write("</tr>\r\n");
writer.write("        \r\n");
writer.write("<tr>\r\n");
writer.write("     <td width=\"50%\" height=\"23\"><input type=\"radio\" \r\n");
writer.write("         ");
 // The two radios with values 2 and 3 have no name input beside them; they fill only the left cell
 // of their row.
 if (isValueEquals(mstrType, 2)){
writer.write(" checked ");
}
writer.write("\r\n");
writer.write("          value=\"");
writer.write("2");
writer.write("\" name=\"");
writer.write("RalreRix Content Type");
writer.write("\"> ");
writer.write(getLocalizedString(-2147479528));
writer.write("</td>\r\n");
writer.write("</tr>\r\n");
writer.write("        \r\n");
writer.write("<tr>\r\n");
writer.write("     <td width=\"50%\" height=\"23\"><input type=\"radio\" \r\n");
writer.write("        ");
 if (isValueEquals(mstrType, 3)){
writer.write(" checked ");
}
writer.write("\r\n");
writer.write("        value=\"");
writer.write("3");
writer.write("\" name=\"");
writer.write("RalreRix Content Type");
writer.write("\"> ");
writer.write(getLocalizedString(-2147479527));
writer.write("</td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\"><input type=\"radio\" \r\n");
writer.write("        ");
 // The report radio uses value 0, so a saved type of " 0 " also checks it, because isValueEquals
 // trims before comparing.
 if (isValueEquals(mstrType, 0)){
writer.write(" checked ");
}
writer.write("\r\n");
writer.write("        value=\"");
writer.write("0");
writer.write("\" name=\"");
writer.write("RalreRix Content Type");
writer.write("\"");
writer.write(">");
writer.write(" ");
writer.write(getLocalizedString(-2147479530));
writer.write("\r\n");
writer.write("    </td>\r\n");
writer.write("    \r\n");
writer.write("    \r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("      <select name=\"");
writer.write("RalreRix Report Name Type");
writer.write("\">\r\n");
writer.write("          <option value=\"");
writer.write("1");
writer.write("\" >\r\n");
writer.write("          ");
writer.write(getLocalizedString(-2147479520));
writer.write("</option>\r\n");
writer.write("          \r\n");
writer.write("          <option value=\"");
writer.write("2");
writer.write("\" \r\n");
writer.write("        ");
 // The report name type follows the same rule as the other name-type selects: only a saved 2 moves
 // the selection off Name.
 if (isValueEquals(reportNameType, 2)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("         >");
writer.write(getLocalizedString(-2147479519));
writer.write("</option>\r\n");
writer.write("      </select>\r\n");
writer.write("      <input value=\"");
writer.write(MSTRPortletHelper.encodeXSS(reportName));
writer.write("\" name=\"");
writer.write("RalreRix Report Name");
writer.write("\" size=\"40\">\r\n");
// View mode options are 1, 2 and 3; a saved value outside those marks none, and the browser shows
// the first.
writer.write("      <select name=\"");
writer.write("RalreRix Report View Mode");
writer.write("\">\r\n");
writer.write("        <option value=\"1\" \r\n");
writer.write("        ");
 if (isValueEquals(reportViewMode, 1)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479518));
writer.write("</option>\r\n");
writer.write("        <option value=\"2\" \r\n");
writer.write("        ");
 if (isValueEquals(reportViewMode, 2)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479517));
writer.write("</option>\r\n");
writer.write("        <option value=\"3\" \r\n");
writer.write("        ");
 if (isValueEquals(reportViewMode, 3)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479516));
writer.write("</option>\r\n");
writer.write("        </select>\r\n");
writer.write("        \r\n");
// Visualization options are 0, 50 and 51, compared as decimal text against the saved setting.
writer.write("        <select name=\"");
writer.write("RalreRix Report Visualization");
writer.write("\">\r\n");
writer.write("        <option value=\"0\" \r\n");
writer.write("        ");
 if (isValueEquals(reportVisualizationMode, 0)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479489));
writer.write("</option>\r\n");
writer.write("        <option value=\"50\" \r\n");
writer.write("        ");
 if (isValueEquals(reportVisualizationMode, 50)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479498));
writer.write("</option>\r\n");
writer.write("        <option value=\"51\" \r\n");
writer.write("        ");
 if (isValueEquals(reportVisualizationMode, 51)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479499));
writer.write("</option>\r\n");
writer.write("        </select>\r\n");
writer.write("        \r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
writer.write("        \r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\"><input type=\"radio\" \r\n");
writer.write("        ");
 // The document radio uses value 6, the same code as the doc descriptor in the script block.
 if (isValueEquals(mstrType, 6)){
writer.write(" checked ");
}
writer.write("\r\n");
writer.write("        value=\"");
writer.write("6");
writer.write("\" name=\"");
writer.write("RalreRix Content Type");
writer.write("\"");
writer.write(">");
writer.write(" ");
writer.write(getLocalizedString(-2147479524));
writer.write("</td>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("      <select name=\"");
writer.write("RalreRix Document Name Type");
writer.write("\">\r\n");
writer.write("          <option value=\"");
writer.write("1");
writer.write("\"");
writer.write(" ");
writer.write(">");
writer.write(getLocalizedString(-2147479520));
writer.write("</option>\r\n");
writer.write("          <option value=\"");
writer.write("2");
writer.write("\"  \r\n");
writer.write("        ");
 if (isValueEquals(htmlDocNameType, 2)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("         >");
writer.write(getLocalizedString(-2147479519));
writer.write("</option>\r\n");
writer.write("      </select> \r\n");
writer.write("      <input value=\"");
writer.write(MSTRPortletHelper.encodeXSS(htmlDocName));
writer.write("\" name=\"");
writer.write("RalreRix Document Name");
writer.write("\" size=\"40\">\r\n");
// Document view mode offers 0, 50 and 51. Its 0 option uses the same bundle label as the 0 option
// of the locale lists, and 50 and 51 share their labels with the report visualization select.
writer.write("      <select name=\"");
writer.write("RalreRix Document View Mode");
writer.write("\">\r\n");
writer.write("        <option value=\"0\" \r\n");
writer.write("        ");
 if (isValueEquals(docViewMode , 0)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479546));
writer.write("</option>\r\n");
writer.write("        <option value=\"50\" \r\n");
writer.write("        ");
 if (isValueEquals(docViewMode, 50)){
writer.write(" selected ");
}
writer.write("\r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479498));
writer.write("</option>\r\n");
writer.write("        <option value=\"51\" \r\n");
writer.write("        ");
 if (isValueEquals(docViewMode, 51)){
writer.write(" selected ");
}
writer.write(" \r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479499));
writer.write("</option>\r\n");
writer.write("      </select>\r\n");
writer.write("      \r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
writer.write("        \r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"100%\" colspan=\"2\" height=\"23\"><b>");
writer.write(getLocalizedString(-2147479531));
writer.write("</b></td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
// Height and width are free text, prefilled from the bean after encoding; this page applies no
// numeric check to them.
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479523));
writer.write("</td>\r\n");
writer.write("    <td width=\"50%\" height=\"23\"><input value=\"");
writer.write(MSTRPortletHelper.encodeXSS(height));
writer.write("\" name=\"");
writer.write("Height");
writer.write("\" size=\"40\"></td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479522));
writer.write("</td>\r\n");
writer.write("    <td width=\"50%\" height=\"23\"><input value=\"");
writer.write(MSTRPortletHelper.encodeXSS(width));
writer.write("\" name=\"");
writer.write("Width");
writer.write("\" size=\"40\"></td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");
writer.write("<tr>\r\n");
// Scrolling uses exact, case-sensitive matches against "auto", "yes" and "no", so a saved "Yes"
// would preselect nothing and the browser would show auto.
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479521));
writer.write("</td>\r\n");
writer.write("    <td width=\"50%\" height=\"23\"><select name=\"");
writer.write("Scrolling");
writer.write("\">\r\n");
writer.write("        <option label=\"auto\" value=\"auto\" \r\n");
writer.write("        ");
 if ("auto".equals(scrolling)){
writer.write(" selected ");
}
writer.write(" \r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479513));
writer.write("</option>\r\n");
writer.write("        <option label=\"yes\" value=\"yes\" \r\n");
writer.write("        ");
 if ("yes".equals(scrolling)){
writer.write(" selected ");
}
writer.write(" \r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479515));
writer.write("</option>\r\n");
writer.write("        <option label=\"no\" value=\"no\" \r\n");
writer.write("        ");
 if ("no".equals(scrolling)){
writer.write(" selected ");
}
writer.write(" \r\n");
writer.write("        >");
writer.write(getLocalizedString(-2147479514));
writer.write("</option> \r\n");
writer.write("        </select></td>\r\n");
writer.write("</tr>\r\n");
writer.write("\r\n");

            // The template name and default value go to
            // UserParameterHelper.renderPersonalParameter, and its returned markup is written as
            // is between the table rows.
            String formatName = bean.get("Personal User Parameter Template");
        	String defaultValue = bean.get("Personal User Parameter");

        
writer.write("      \r\n");
writer.write("        ");
writer.write(UserParameterHelper.renderPersonalParameter(formatName, defaultValue));
writer.write("\r\n");
 
        
writer.write("        \r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"100%\" colspan=\"2\" height=\"23\"><b>");
writer.write(getLocalizedString(-2147479496));
writer.write(":</b></td>\r\n");
writer.write("</tr>\r\n");
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479497));
writer.write("</td> \r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
// The checkbox submits "true" only when checked; an unchecked box sends no field at all, as HTML
// forms do.
writer.write("        <input value=\"true\" name=\"");
writer.write("Show SendTo Menu");
writer.write("\" type=\"checkbox\"\r\n");
writer.write("        ");
 if ("true".equals(showSendTo)){
writer.write(" checked");
}
writer.write("\r\n");
writer.write("        >Yes\r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
// The target select starts with a single option holding the saved target, and it carries the
// project and current target as its project and tportlet attributes. The drop-down builder runs on
// focus as well as on page load.
if (isMaster()) {
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479495));
writer.write("</td>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("        <select name=\"");
writer.write("Target Portlet");
writer.write("\" \r\n");
writer.write("            onfocus=\"mstrPortletMasterEdit.buildTargetPortletDropDown()\"\r\n");
writer.write("            project=\"");
writer.write(MSTRPortletHelper.encodeXSS(project));
writer.write("\" tportlet=\"");
writer.write(MSTRPortletHelper.encodeXSS(targetPortlet));
writer.write("\">\r\n");
writer.write("            <option label=\"");
writer.write(MSTRPortletHelper.encodeXSS(targetPortlet));
writer.write("\" value=\"");
writer.write(MSTRPortletHelper.encodeXSS(targetPortlet));
writer.write("\">");
writer.write(MSTRPortletHelper.encodeXSS(targetPortlet));
writer.write("</option>\r\n");
writer.write("        </select>\r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
}
// Works like the SendTo checkbox: it is checked only when the lowercased setting equals "true".
writer.write("<tr>\r\n");
writer.write("    <td width=\"50%\" height=\"23\">");
writer.write(getLocalizedString(-2147479364));
writer.write("</td> \r\n");
writer.write("    <td width=\"50%\" height=\"23\">\r\n");
writer.write("        <input value=\"true\" name=\"");
writer.write("Enable All for Send as Filter");
writer.write("\" type=\"checkbox\"\r\n");
writer.write("        ");
 if ("true".equals(enableAll4SendAs)){
writer.write(" checked");
}
writer.write("\r\n");
writer.write("        >Yes\r\n");
writer.write("    </td>\r\n");
writer.write("</tr>\r\n");
writer.write("<tr>\r\n");
writer.write("        <td width=\"100%\" colspan=\"2\" align=\"center\" height=\"23\">\r\n");
// Same localized submit and reset labels as in the credential form.
writer.write("        <input type=\"submit\" value=\"");
writer.write(getLocalizedString(-2147479548));
writer.write("\"> \r\n");
writer.write("        <input type=\"reset\" value=\"");
writer.write(getLocalizedString(-2147479547));
writer.write("\"></td>\r\n");
writer.write("</tr>\r\n");
writer.write("</table>\r\n");
writer.write("</form>\r\n");
// This hidden zero-size iframe carries the title, project and isMaster as attributes in the
// page. It loads nothing, because src is empty.
writer.write("<iframe type=\"ralrerix.portlet.iframe\"\r\n");
writer.write("        title=\"");
writer.write(MSTRPortletHelper.encodeXSS(portletTitle));
writer.write("\"\r\n");
writer.write("        src=\"\"\r\n");
writer.write("        height=\"0\"\r\n");
writer.write("        width=\"0\"\r\n");
writer.write("        border=\"0\"\r\n");
writer.write("        style=\"display:none\" \r\n");
writer.write("        project=\"");
writer.write(MSTRPortletHelper.encodeXSS(project));
writer.write("\"\r\n");
// String concatenation turns the boolean into "true" or "false" for the isMaster attribute.
writer.write("        isMaster=\"" + isMaster() + "\"\r\n");
writer.write(">\r\n");
writer.write("</iframe>");
}
}
