package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDrillAction;
import com.ralrerix.web.objects.WebDrillActions;
import com.ralrerix.web.objects.WebDrillElements;
import com.ralrerix.web.objects.WebDrillInstance;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplateUnit;

/**
 * <code>WebDrillInstance</code> proxy for the ReportBean.  In fact,
 * a drilled ReportBean is still the same bean except for extra drill
 * information.
 */
class DrillInstanceProxy implements WebDrillInstance {
	
//	------------------------------------------------------------------------
//	MEMBER VARIABLES
//	------------------------------------------------------------------------

	/**
	 * the WebDrillInstance object
	 */
	private WebDrillInstance _wdi;
	
	/**
	 * ReportBeanImpl object
	 */
	private ReportBeanImpl _rb;

//	------------------------------------------------------------------------
//	CONSTRUCTOR
//	------------------------------------------------------------------------

	/**
	 * A DrillInstanceProxy member variable. The proxy constructor accepts
	 * a WebDrillInstance object as its parameter.  If the WebDrillInstance object
	 * or the ReportBean is null, this proxy constructor will throw an
	 * IllegalArgumentException.
	 *
	 * @param	wdi The WebDrillInstance object.
	 * @param	rb The ReportBean object.
	 */
	DrillInstanceProxy(WebDrillInstance wdi, ReportBean rb) {
		// Both arguments are required: drill and renaming read the bean's inbox setting, session
		// and name fields.
		if (wdi == null) {
			throw new IllegalArgumentException("Null WebDrillInstance.");
		}
		if (rb == null) {
			throw new IllegalArgumentException("Null ReportBean.");
		}
		_wdi = wdi;
		_rb = (ReportBeanImpl)rb;
	}

//	------------------------------------------------------------------------
//	WebDrillInstance INTERFACE - DELEGATE
//	------------------------------------------------------------------------

	public WebReportInstance drill() throws WebObjectsException {
		// The id of the report instance before the drill.
		String oldMessageID = _wdi.getBaseInstance().getMessageID();

		// The message ID is captured before the drill so the result can be compared with the
		// instance that was already there.
		WebReportInstance retWri = _wdi.drill();

		// Save the new report instance into inbox if it is not the report
		// instance having been saved before the drill.
		if (_rb.getSaveToInbox() && !oldMessageID.equals(retWri.getMessageID())) {
			// Only a new instance is saved to the inbox; when the ID is unchanged the drill
			// returned the instance that was already there.
			InboxBean iBean = (InboxBean)BeanFactory.getInstance().newBean("InboxBean");
			iBean.setSessionInfo(_rb.getSessionInfo());
			try {
				// A failed inbox save is ignored so the drill result is still returned.
				iBean.saveToInbox(retWri.getMessageID(), retWri.getStateID());
			} catch (WebBeanException e) {
				// skip this exception
			}
		}

		// The result is registered on the report bean and the bean's name is rebuilt from the
		// drill actions.
		return this.getProxyRenamed(retWri);
	}

	public WebReportInstance drill(String key) throws WebObjectsException,
																										IllegalArgumentException {
		return this.getProxyRenamed( _wdi.drill(key));
	}

	public WebTemplateUnit getDrillTemplateUnit() throws WebObjectsException {
		return _wdi.getDrillTemplateUnit();
	}

	public void setDrillTemplateUnit(WebTemplateUnit wTemUnit) {
		_wdi.setDrillTemplateUnit(wTemUnit);
	}

	public void setDrillTemplateUnit(int parseIndex, int templateID) {
		_wdi.setDrillTemplateUnit(parseIndex, templateID);
	}

	public WebDrillElements getDrillElements() {
		return _wdi.getDrillElements();
	}

	public WebReportInstance getBaseInstance() {
		// The base instance is handed back through the bean, so callers get the bean's version of
		// it rather than the raw object.
		return _rb.setReportInstance(_wdi.getBaseInstance(), true);
	}

	public String getDrillXML() throws WebObjectsException {
		return _wdi.getDrillXML();
	}

	public WebDrillActions getDrillActions() {
		return _wdi.getDrillActions();
	}

	public void loadActionsFromDrillPath(int driftPathIndex) throws
																		 IllegalArgumentException,
																		 WebObjectsException {
		_wdi.loadActionsFromDrillPath(driftPathIndex);
	}

	public void loadActionsFromDrillPath(WebDrillPath wdp) {
		_wdi.loadActionsFromDrillPath(wdp);
	}

	public WebDrillMap getDrillMap() throws WebObjectsException {
		return _wdi.getDrillMap();
	}

	/**
	 * Obtain the name of the report after it is drilled.
	 *
	 * @param	originName	The name of the report before it is drilled.
	 *
	 * @return String	The name of the report after it is drilled.
	 */
	private String getDrilledReportName(String originName) {
		// the format of the drilled report is:
		// <origin report name>-><drilled name1>-><drilled name2>...
		StringBuffer strBuf = new StringBuffer(originName);
		WebDrillActions wdas = this.getDrillActions();
		int iDa = 0;
		String curLabel = null;
		WebDrillAction wda = null;
		// Each named action adds a segment, e.g. "Sales" with actions "Year" and "Quarter" gives
		// "Sales->Year->Quarter"; null entries and unnamed actions are skipped.
		while (iDa < wdas.size()) {
			wda = wdas.get(iDa);
			if (wda != null) {
				// an unnamed drill action of type 11 clears the object ID and the name
				if (wda.getDrillType()  == 11 &&
				    (wda.getName() == null || wda.getName().length() == 0)) {
					// replace the object ID to null
					_rb._objectID = null;
					// set the report name to null
					strBuf = null;
					// Stops at the first unnamed type 11 action, so the object ID and the name are
					// cleared no matter what comes after it.
					break;
				}
				// drill action without the defined name does not show up on the new
				// drilled report name.
				curLabel = wda.getName();
				if (curLabel != null && curLabel.length() > 0) {
					strBuf.append("->" + curLabel);
				}
			}
			iDa++;
		}
		// Null means the drilled report has no name.
		return ( strBuf == null )? null:strBuf.toString();
	}

	/**
	 * Obtain the new ReportInstanceProxy for the new report after drill.
	 *
	 * @param	wri	The new WebReportInstance object, the result of drilling.
 	 *
 	 * @return	ReportInstanceProxy	The new ReportInstanceProxy.
	 */
	private WebReportInstance getProxyRenamed(WebReportInstance wri) {
		// 1. The results of the drilldown page
		WebReportInstance ret = _rb.setReportInstance(wri, false);

		// set the applyChanges to an initial status.
		_rb.clearApplyChangesOnCollectData();

		// 2. Iterate over the drill actions to come up with
		// the name for the drilled report.
		try {
	 		// The bean is registered first, so getObjectName here reads the bean after the drill
	 		// result has been set on it.
	 		_rb._objectName = this.getDrilledReportName(_rb.getObjectName());
		} catch (WebBeanException wbe) {
	 		// If the name cannot be read, the name is built from an empty base, e.g. "->Year".
	 		_rb._objectName = this.getDrilledReportName("");
		}

		return ret;
	}

    public void setFilterOnPageBy(boolean onPageBy){
		    _wdi.setFilterOnPageBy(onPageBy);
    }
    
    public boolean getFilterOnPageBy(){
    	return _wdi.getFilterOnPageBy();
    }
}
