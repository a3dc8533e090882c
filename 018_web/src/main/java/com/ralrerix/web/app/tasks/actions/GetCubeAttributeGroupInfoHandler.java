/*
 * Builds a bagij command that asks the server for attribute group information on one report
 * instance, sends it over the current session and returns the reply with its line breaks written
 * as escape text. process opens the instance and reads the session ID, then
 * getAttributeGroupInfoCommand builds and sends the XML. The instance is used only when the server
 * answers with error code -2147206497: its status is polled once and the same XML is sent again.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetCubeAttributeGroupInfoHandler {

	public static String process(WebObjectsFactory factory, String reportId, String tableId, String attributeIds) throws HandlerException {

		WebReportSource reportSource = factory.getReportSource();
		WebReportInstance instance = null;
		
		try {
			// The instance is looked up here only so that the retry path in
			// getAttributeGroupInfoCommand has something to poll.
			instance = reportSource.getInstance(reportId);
			String sessionId = factory.getIServerSession().getSessionID(false);
			String xml = getAttributeGroupInfoCommand( sessionId, reportId, tableId, instance, attributeIds );
			// A CRLF pair becomes the four characters backslash r backslash n, and a lone LF
			// becomes backslash n, so the reply "a\r\nb\nc" holds no real line breaks afterwards.
			xml = xml.replace("\r\n", "\\r\\n").replace("\r\n", "\\n").replace("\n", "\\n");
			return xml;
		}
		catch (WebObjectsException ex) {
			throw new HandlerException( ex );
		}
	}

	private static String getAttributeGroupInfoCommand( String sessionId, String reportId, String tableId, WebReportInstance instance, String attributeIds ) throws HandlerException {

		// The envelope nests st, sst, st, cmd and bagij in that order; the session ID, tbid and
		// mid are set while bagij is the open element, before ats is added.
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("sst");
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("cmd");
		xmlBuilder.addChild("bagij");

		XMLUtils.appendResolvedSessionId(sessionId, xmlBuilder);

		// tbid is left out entirely when the table ID is null or empty, and mid is always written.
		if ((tableId != null) && (!StringUtils.isEmpty(tableId))) {
			xmlBuilder.addAttribute("tbid", tableId);
		}

		xmlBuilder.addAttribute("mid", reportId);
		
		xmlBuilder.addChild("ats");
		// The IDs are split on commas, so "a1,b2" yields two at elements under ats, with oid a1
		// and oid b2.
		String[] attributes = StringUtils.split(attributeIds, ",");
		for(int x=0; x<attributes.length; ++x) {
			xmlBuilder.addChildTo("ats", "at");
			xmlBuilder.addAttribute("oid", attributes[x]);
		}

		xmlBuilder.closeAll();

		try {
			// The first attempt passes DO_NOT_ATTEMPT_FAILOVER.
			String xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionId, null, 0L, new IntWrapper(), new StringWrapper(), IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);
			return xmlResponse;
		}
		catch ( MSTRWebAPIException ex ) {

			int ec = ex.getErrorCode();
			// This code gets exactly one retry after a single status poll, and a failure of that
			// retry is wrapped as it is. Any other error code is wrapped below without a retry.
			if ( ec == -2147206497) {
				// poll the report status once, then retry the command
			
				String xmlResponse;
				try {
					instance.pollStatusOnly();
					
					xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionId, null, 0L, new IntWrapper(), new StringWrapper());
					return xmlResponse;
				}
				catch (WebObjectsException e) {
					throw new HandlerException( e );
				}
				catch (MSTRWebAPIException e) {
					throw new HandlerException( e );
				}
			}

			throw new HandlerException( ex );
		}
	}
}
