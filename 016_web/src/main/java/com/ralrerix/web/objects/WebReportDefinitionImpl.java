/*
 * Lazily fetches two user cube flags for this report definition from the object server and caches
 * them. isPublished and isSupportDDA trigger the fetch on first use. The SAX handler then passes
 * both flags to setUserCubeDIInfo, which stores them and marks them as loaded. If the request or
 * the parse fails, only a warning is logged, the flags keep their defaults, and the next read
 * tries again.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

public class WebReportDefinitionImpl extends WebAnnotatableImpl {

	private boolean published;
	private boolean supportDDA;
	/**
	 * Set only by setUserCubeDIInfo. While it stays false, every flag read sends another server
	 * request, including when the response has no matching cube.
	 */
	private boolean hasPopulatedCubeInfo = false;

	WebReportDefinitionImpl(WebObjectsFactory webFactory, String id, int type) {
		super(webFactory, id, type);
	}

	@Override
	WebLinkCache getLinkCache() {
		return WebLinkCaches.getInstance().getReportAnnotationsLinkCache();
	}
	
	
	public boolean isPublished(){
		populateUserCubeInfo();
		return published;
	}
	
	public void populateUserCubeInfo(){
		if (!hasPopulatedCubeInfo){
			setupUserCubeDIInfo();
		}
	}
	
	public boolean isSupportDDA(){
		if (!hasPopulatedCubeInfo){
			setupUserCubeDIInfo();
		}
        return supportDDA;
	}
	
	public void setUserCubeDIInfo(boolean newPublished, boolean newSupportDDA){
		published = newPublished;
		supportDDA = newSupportDDA;
		hasPopulatedCubeInfo = true;
	}

	// Requests the user cube info for this report and parses the response.
	private void setupUserCubeDIInfo(){
	    IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
	    
	    String[] cubeGUIDs = new String[1];
	    // Only this report's ID is requested, and the handler still skips any cube element whose
	    // cube_id differs.
	    cubeGUIDs[0] = this.getID();
	    int CUBE_VIEWDEFN_GUID = 4;

		try {
			String xmlStr = objectServer.GetUserDICubeInfo(factory
					.getIServerSession().getSessionID(), cubeGUIDs,
					CUBE_VIEWDEFN_GUID);
            WebUtils.parseXML(xmlStr, new CubeInfoHandler());
		} catch (MSTRWebAPIException e) {
			Log.logger.logp(Level.WARNING, "WebReportDefinitionImpl",
                    "setupUserCubeDIInfo", e.getMessage());
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "WebReportDefinitionImpl",
                    "setupUserCubeDIInfo", e.getMessage());
		} catch (SAXException e) {
			Log.logger.logp(Level.WARNING, "WebReportDefinitionImpl",
                    "setupUserCubeDIInfo", e.getMessage());
		}
	}
	

	
	private class CubeInfoHandler extends WebObjectHandlerBase {

		CubeInfoHandler() {
		}

		CubeInfoHandler(SAXSupport sax) {
			super(sax);
		}

		@Override
		protected void doStartElement(String id, String name, String type,
				AttributesXt attrs)
				throws SAXException {
			                                                      
			if ("cube".equals(name)) {
				String cubeID = attrs.getStrValue("cube_id", "");
				if (cubeID.equals(getID())) {
					// A non-empty sz attribute marks the report as published. A dda value of 1 or
					// 3 means DDA support, while a missing value (-1) or any other value means
					// none; for example, dda="3" gives true.
					boolean userSpecificInstance = !(attrs.getStrValue("sz", "").equals("")); 
					int daValue = attrs.getIntValue("dda", -1);
					setUserCubeDIInfo(userSpecificInstance,  (daValue == 1) || (daValue == 3));
				}
			}
		} // end doStartElement

		protected void doEndElement(String id, String name, String type)
				throws SAXException {
		}
	}

}
