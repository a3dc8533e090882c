/*
 * Answers feature queries for the optimized interactive document view. resolveFeature returns
 * fixed true or false values for a set of view-mode names. It computes a few others from the
 * visualization registry, the current document instance, a user privilege or a server feature
 * flag, and passes every other name to the RWContainerFeatures parent. The two overrides always
 * report design mode and flash view media as off. isLiveConnectWithCubeEnabled reads the active
 * session from the application context before it queries the object server.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

public class RWOIVMFeatures extends RWContainerFeatures {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWOIVMFeatures";

	 /**
	  * Package-private, so only classes in this package create it; the web component is passed to
	  * the parent unchanged.
	  */
	 RWOIVMFeatures(WebComponent wc) throws MSTRUncheckedException {
		super(wc);
	}
	 
	@Override
	protected boolean isDesignMode() {
		return false;
	}
	@Override
	protected boolean isFlashViewMedia() {
		return false;
	}

	/**
	 * Returns true only when the server both has the given feature flag ID and reports
	 * Engine/LiveConnectWithCache enabled for the active session's ID; the && skips the second
	 * query when the flag does not exist. Either checked server error is logged as a warning and
	 * yields false instead of propagating.
	 */
	public boolean isLiveConnectWithCubeEnabled() {
		String methodName = "isLiveConnectWithCubeEnabled";
		boolean isLiveConnectWithCube = false;
		WebIServerSession session = _appContext.getAppSessionManager().getActiveSession();
		IDSSXMLObjectServer objectServer = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
		try {
			if (objectServer.isFeatureFlagExisted(session.getSessionID(), "E920AE31F1734BAD8022C426B3050701") && 
				objectServer.IsFeatureEnabled(session.getSessionID(), "Engine/LiveConnectWithCache")) {
				isLiveConnectWithCube = true;
			}
		} catch (WebObjectsException | MSTRWebAPIException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Get isLiveConnectWithCubeFlag failed.", e);
		}
		return isLiveConnectWithCube;
	}
	
	@Override
	public boolean resolveFeature(String name) {
		// The mode names get fixed answers, so this object always reports the optimized
		// interactive mode and check-execute-mode as on, and the editable, static, flash and
		// analysis modes as off.
		if (name.equals("rw-editable-view-mode-eplus")) {
			return false;
		} else if (name.equals("rw-optimized-interactive-view-mode")) {
			return true;
		} else if (name.equals("check-execute-mode")) {
			return true;
		} else if (name.equals("rw-static-view-mode")) {
			return false;
		} else if (name.equals("rw-flash-view-mode")) {
			return false;
		} else if (name.equals("document-flash-visualizations-available")) {
			// Both visualization checks need two things: a matching visualization among the page
			// manager's registered ones for the active session, and the bean's own
			// visualization-enabled feature. They differ only in the second argument, 50 versus
			// 51.
			return Visualizations.areVisualizationsAvailable(4, 50,
					_appContext.getPageManager().getVisualizations().getAllVisualizations(), _appContext
							.getAppSessionManager().getActiveSession())
					&& getRWBean().isFeatureAvailable("visualization-enabled");
		} else if (name.equals("document-ajax-visualizations-available")) {
			return Visualizations.areVisualizationsAvailable(4, 51,
					_appContext.getPageManager().getVisualizations().getAllVisualizations(), _appContext
							.getAppSessionManager().getActiveSession())
					&& getRWBean().isFeatureAvailable("visualization-enabled");
		} else if (name.equals("show-document-visualizations-pulldown")) {
			// Defaults to true so the pulldown still shows if the instance or its settings can't
			// be read. Otherwise it shows only when the selected visualization string contains a
			// comma: "A,B" gives true and "A" gives false.
			boolean showVisualizationsPulldown = true;
			try {
				showVisualizationsPulldown = getRWBean().getRWInstance().getVisualizationSettings()
						.getSelectedVisualization().indexOf(",") != -1;
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeature",
						"Failed to retrieve WebVisualizationsSettings.");
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeature", "Failed to retrieve RWInstance.");
			}

			return showVisualizationsPulldown;
		} else if (name.equals("rw-analysis-view-mode")) {
			return false;
		} else if (name.equals("modify-grid-level-in-documents")) {
			// Decided only by the user privilege check for 127; no document state is consulted.
			return checkUserPrivilege(127);
		} else if (name.equals("live-connect-with-cache-enabled")) {
			return isLiveConnectWithCubeEnabled();
		} else {
			return super.resolveFeature(name);
		}
	}

}
