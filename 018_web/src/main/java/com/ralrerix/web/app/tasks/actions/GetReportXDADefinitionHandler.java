/*
 * Fetches a report's XDA definition or its attribute group information from the server as XML and
 * returns it with line breaks escaped. process has two paths. With a report ID it sends a braj
 * command keyed by rid, and no instance is opened. Otherwise it opens the named instance, can poll
 * it until one of four status values comes back, and then sends bagij when attributeGroupId is
 * "-1" or braj keyed by mid in all other cases. The two instance-based commands retry once after a
 * status poll on error -2147206497; the rid command has no retry. basicXMLBbuilder supplies the
 * shared st/sst/st/cmd envelope to all three.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetReportXDADefinitionHandler {

	public String process(WebObjectsFactory woFactory, String sinstance, String sreportID, String clientSpace, String brf, String btps, String dppf, String amf, String ix, String waitForCompletion, String tableId, String attributeGroupId, String attributeIds, int requestType) throws TaskException {

		WebReportSource reportSource = null;
		WebReportInstance instance = null;
		
		try {

			String sessionID = woFactory.getIServerSession().getSessionID(false);
			String xmlResponse;

			// A non-null report ID takes priority, and sinstance, waitForCompletion and
			// attributeGroupId are then not read.
			if (sreportID != null) {
				
				xmlResponse = GetReportXDADefinitionCommand2( sessionID, sreportID, clientSpace, tableId, brf, btps, dppf, amf, ix, requestType);
			} 
			else {

				reportSource = woFactory.getReportSource();
				instance = reportSource.getInstance(sinstance);

				// The comparison is exact and case-sensitive, so only the string "true" makes the
				// call wait; "True" does not.
				if (waitForCompletion.compareTo("true") == 0) {
					// wait until the report is completed
					boolean status = true;
					// This loop calls pollStatusOnly repeatedly with no pause between calls, and
					// it exits only when the returned status is one of 1, 2, 3 or 21.
					while(status == true) {

						// stop polling once the status is 1, 2, 3 or 21
						int res = instance.pollStatusOnly();
						if (    res == 1 || 
								res == 21 || 
								res == 3 || 
								res == 2) {
							status = false;
						}
					}
				}
				
				// Only the exact value "-1" selects the attribute group request; attributeIds is
				// used only on that path.
				if (StringUtils.isEqual(attributeGroupId, "-1")) {
					xmlResponse = GetAttributeGroupInfoCommand( sessionID, sinstance, clientSpace, tableId, brf, btps, dppf, amf, ix, instance, attributeIds, requestType);
				}
				else {
					xmlResponse = GetReportXDADefinitionCommand( sessionID, sinstance, clientSpace, tableId, brf, btps, dppf, amf, ix, instance, requestType);
				}
			}
			
			// The same escaping is applied on all paths: CRLF becomes literal backslash r
			// backslash n, and a lone LF becomes backslash n.
			xmlResponse = xmlResponse.replace("\r\n", "\\r\\n").replace("\r\n", "\\n").replace("\n", "\\n");
			return xmlResponse;

		} catch (WebObjectsException ex) {
			throw new TaskException( ex );
		}
	}

	public String GetReportXDADefinitionCommand( String sessionID, String sinstance, String clientSpace, String tableId, String brf, String btps, String dppf, String amf, String ix, WebReportInstance instance, int requestType) throws TaskException {

		XMLBuilder xmlBuilder = basicXMLBbuilder();
		xmlBuilder.addChild("braj");

		XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);

		// tbid and ix are written only when non-empty, brf is always written, and btps, dppf and
		// amf are skipped only when null, so an empty string for them still produces an empty
		// attribute.
		if ((tableId != null) && (!StringUtils.isEmpty(tableId))) {
			xmlBuilder.addAttribute("tbid", tableId);
		}

		xmlBuilder.addAttribute("mid", sinstance);
		xmlBuilder.addAttribute("brf", brf);
		if (btps != null)
			xmlBuilder.addAttribute("btps", btps);

		if (dppf != null)
			xmlBuilder.addAttribute("dppf", dppf);

		if (amf != null)
			xmlBuilder.addAttribute("amf", amf);

		if ((ix != null) && (!StringUtils.isEmpty(ix))) {
			xmlBuilder.addAttribute("ix", ix);
		}
		
		// The client space is sent as an idspaces/idspace child with tp set to 1, and only when it
		// is non-empty.
		if ((clientSpace != null) && (!StringUtils.isEmpty(clientSpace))) {
			xmlBuilder.addChild("idspaces");
			xmlBuilder.addChild("idspace");
			xmlBuilder.addAttribute("tp", 1);
			xmlBuilder.addAttribute("v", clientSpace);
		}

		xmlBuilder.closeAll();

		try {
			// requestType is passed to the server together with DO_NOT_ATTEMPT_FAILOVER. The retry
			// below uses the overload without the failover argument.
			String xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, requestType, new IntWrapper(), new StringWrapper(), IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);
			return xmlResponse;
		}  
		catch ( MSTRWebAPIException ex ) {

			int ec = ex.getErrorCode();
			// The report instance from process is polled once before the single resend; any other
			// error code, or a failed resend, becomes a TaskException.
			if ( ec == -2147206497) {
				// poll the report status once, then retry the command
			
				String xmlResponse;
				try {
					instance.pollStatusOnly();
					
					xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, requestType, new IntWrapper(), new StringWrapper());
					return xmlResponse;
				}
				catch (WebObjectsException e) {
					throw new TaskException( e );
				}
				catch (MSTRWebAPIException e) {
					throw new TaskException( e );
				}
			}

			throw new TaskException( ex );
		}
	}

	/**
	 * Builds the same bagij shape as the cube attribute group handler, with one at element per
	 * comma-separated ID, and also passes requestType to the server.
	 */
	public String GetAttributeGroupInfoCommand( String sessionID, String sinstance, String clientSpace, String tableId, String brf, String btps, String dppf, String amf, String ix, WebReportInstance instance, String attributeIds, int requestType) throws TaskException {
		XMLBuilder xmlBuilder = basicXMLBbuilder();
		xmlBuilder.addChild("bagij");

		XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);

		if ((tableId != null) && (!StringUtils.isEmpty(tableId))) {
			xmlBuilder.addAttribute("tbid", tableId);
		}

		xmlBuilder.addAttribute("mid", sinstance);
		
		xmlBuilder.addChild("ats");
		String[] attributes = StringUtils.split(attributeIds, ",");
		for(int x=0; x<attributes.length; ++x) {
			xmlBuilder.addChildTo("ats", "at");
			xmlBuilder.addAttribute("oid", attributes[x]);
		}

		xmlBuilder.closeAll();

		try {
			String xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, requestType, new IntWrapper(), new StringWrapper(), IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);
			return xmlResponse;
		}  
		catch ( MSTRWebAPIException ex ) {

			int ec = ex.getErrorCode();
			if ( ec == -2147206497) {
				// poll the report status once, then retry the command
			
				String xmlResponse;
				try {
					instance.pollStatusOnly();
					
					xmlResponse = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, requestType, new IntWrapper(), new StringWrapper());
					return xmlResponse;
				}
				catch (WebObjectsException e) {
					throw new TaskException( e );
				}
				catch (MSTRWebAPIException e) {
					throw new TaskException( e );
				}
			}

			throw new TaskException( ex );
		}
	}

	/**
	 * Identifies the report by rid instead of an instance mid and takes no instance, so it has no
	 * poll-and-retry path and wraps every server error right away.
	 */
	public String GetReportXDADefinitionCommand2(String sessionID, String sreportID, String clientSpace, String tableId, String brf, String btps, String dppf, String amf, String ix, int requestType) throws TaskException {
		XMLBuilder xmlBuilder = basicXMLBbuilder();
		xmlBuilder.addChild("braj");


		XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);

		xmlBuilder.addAttribute("rid", sreportID);
		
		// Unlike the other two builders, tbid here is tested only through isNotEmpty.
		if (StringUtils.isNotEmpty(tableId))
			xmlBuilder.addAttribute("tbid", tableId);

		xmlBuilder.addAttribute("brf", brf);
		if (btps != null)
			xmlBuilder.addAttribute("btps", btps);

		if (dppf != null)
			xmlBuilder.addAttribute("dppf", dppf);

		if (amf != null)
			xmlBuilder.addAttribute("amf", amf);

		if ((ix != null) && (!StringUtils.isEmpty(ix))) {
			xmlBuilder.addAttribute("ix", ix);
		}

		if ((clientSpace != null) && (!StringUtils.isEmpty(clientSpace))) {
			xmlBuilder.addChild("idspaces");
			xmlBuilder.addChild("idspace");
			xmlBuilder.addAttribute("tp", 1);
			xmlBuilder.addAttribute("v", clientSpace);
		}

		xmlBuilder.closeAll();

		try {
			String xmlResponse = DSSXMLClassFactory.getServerSessionInstance()
					.sendXMLCommand(xmlBuilder.toString(), sessionID, null, 0L, requestType, 
							new IntWrapper(), new StringWrapper());
			return xmlResponse;
		}  
		catch ( MSTRWebAPIException ex ) {
			throw new TaskException( ex );
		}
	}
	
	/**
	 * The cmd element is left open so that each caller's next addChild places its command element
	 * inside it.
	 */
	private XMLBuilder basicXMLBbuilder() {
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("sst");
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("cmd");
		return xmlBuilder;
	}

}
