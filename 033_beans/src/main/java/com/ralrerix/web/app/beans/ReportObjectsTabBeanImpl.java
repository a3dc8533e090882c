/*
 * Builds the label of a report-objects tab from its descriptor text. When the target report bean
 * reports the "is-view-report" feature and has a non-empty cube name, that name is HTML-encoded
 * and appended after ": ". In every other case, including a failing lookup, only the descriptor is
 * shown, and no label id is supplied.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;

import javax.annotation.CheckForNull;

/**
 * The Report Objects Tab
 */
class ReportObjectsTabBeanImpl extends TabBeanImpl implements ReportObjectsTabBean {
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.TabBeanImpl#getTabLabelId()
	 */
	@Override
	public String getTabLabelId() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.TabBeanImpl#getTabLabel()
	 */
	@Override
	public String getTabLabel() {
		if (isViewReport()) {
			try {
				ReportBean reportBean = getReportBean();
				if (reportBean != null) {
					String cubeName = reportBean.getReportInstance().getCubeName();
					if (StringUtils.isNotEmpty(cubeName)) {
							// For example, a descriptor "Report Objects" and a cube named Sales
							// give "Report Objects: " followed by the encoded name.
							return getDescriptor(_descriptionId) + ": " + HTMLHelper.encode(cubeName);
					}
				}
			}
			catch (WebBeanException e) {
				// Ignore
			}
		}
		
		return getDescriptor(_descriptionId);
	}
	
	// Used to determine if this report is on top of a Cube or Report.
	private boolean isViewReport() {
		ReportBean reportBean = getReportBean();
		if (reportBean != null) {
			return reportBean.isFeatureAvailable("is-view-report");
		}
		return false;
	}

	@CheckForNull
	private ReportBean getReportBean() {
		// A null or non-report target yields null, which isViewReport treats as not a view report.
		if (getTargetBean() instanceof ReportBean) {
			return (ReportBean)getTargetBean();
		}
		return null;
	}
}
