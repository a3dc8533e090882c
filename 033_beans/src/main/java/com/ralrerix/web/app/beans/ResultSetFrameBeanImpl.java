package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;

/**
 * A container bean holding a result set bean and its prompts.
 */
class ResultSetFrameBeanImpl extends AbstractPromptsContainerFrameBeanImpl implements ResultSetFrameBean {
    
	/**
	 * Cached after the first child search; stays null, and is searched again, while no child
	 * matches.
	 */
	private ResultSetBean _resultSetBean;

	/**
	 * @label The Report bean
	 * @exclude
	 */
	public ResultSetBean getResultSetBean() {
		if (_resultSetBean == null) {
			_resultSetBean = (ResultSetBean)searchChildByClass(ResultSetBean.class);
		}

		return _resultSetBean;
	}

    /**
     * @exclude
     */
	public PromptsBean getPromptsBean() 
	{
		// Throws NullPointerException when no ResultSetBean child exists.
		return getResultSetBean().getPromptsBean();
	}

    /**
     * @exclude
     */
	public void collectData() throws WebBeanException 
	{
		// Status 6 means the result set is waiting for user input, so the prompts container is set
		// up only then.
		super.collectData();
		// initialize prompts when the result set is waiting for user input
		if (getResultSetBean().getXMLStatus() == 6)
		{
			initializePromptsContainerBean();
		}
	}

}
