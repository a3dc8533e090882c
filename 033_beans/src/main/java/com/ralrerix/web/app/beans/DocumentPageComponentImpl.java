/*
 * Supplies the document bean child as the result set, cached after the first lookup, and builds
 * re-prompt events from it: event 32310 with argument 32311 set to true, and cancel event 32006.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebEvent;

public class DocumentPageComponentImpl extends ResultSetPageComponentImpl {
	private ResultSetBean _bean;

	protected ResultSetBean getResultSetBean() {
		if (_bean == null) {
			_bean = (ResultSetBean) getChildByClass(DocumentBean.class);
		}
		return _bean;
	}

	protected WebEvent getRePromptEvent() {
		WebEvent myEvent = getResultSetBean().getWebEvent(32310);
		myEvent.setArgumentValue(32311, "true");
		return myEvent;
	}

	protected WebEvent getCancelRePromptEvent() {
		return getResultSetBean().getWebEvent(32006);
	}
}
