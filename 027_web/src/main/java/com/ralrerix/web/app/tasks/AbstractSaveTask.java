package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.tasks.config.TaskParameterMetadataImpl;

/**
 * <p>
 * AbstractSaveTask is the parent class of all tasks that are in charge of
 * creating or saving objects. All "Save" tasks provide a common set of
 * parameters, and they all require a Web session state in order to execute.
 * </p>
 */
public class AbstractSaveTask extends BeanTask {
	/** Name of the object ID of the folder to be saved in */
	public static final String PARAM_NAME_FOLDER_ID = "folderID";

	/** Name of the report name when saved */
	public static final String PARAM_NAME_REPORT_NAME = "objName";

	/** Name of the report description when saved */
	public static final String PARAM_NAME_REPORT_DESC = "objDesc";

	/** Name of the combined SaveAs flags */
	public static final String PARAM_NAME_SAVEAS_FLAGS = "saveAsFlags";

	protected TaskParameterMetadata folderIDParam;
	protected TaskParameterMetadata nameParam;
	protected TaskParameterMetadata descParam;
	protected TaskParameterMetadata flagsParam;

	/**
	 * Creates a <code>AbstractSaveTask</code> object and configures its input
	 * parameters.
	 */
	public AbstractSaveTask() {
		// A superclass may already have registered the session state parameter. In that case it is
		// made required in place instead of being registered a second time. The cast assumes that
		// parameter is a TaskParameterMetadataImpl.
		if (this.sessionStateParam != null) {
			((TaskParameterMetadataImpl) this.sessionStateParam)
					.setRequired(true);
		} else {
			addSessionStateParam(true, null);
		}
	}

	/**
	 * Invoked to register the {@link TaskParameterMetadata} objects.
	 * 
	 * @param tpm
	 *            The newly added {@link TaskParameterMetadata} object.
	 */
	@Override
	protected void registerParameterMetadata(TaskParameterMetadata tpm) {
		// Fields are bound by parameter name, so they are set whichever class declares the
		// parameter. Parameters with other names only go through the superclass registration.
		super.registerParameterMetadata(tpm);

		if (tpm.getName().equals(PARAM_NAME_FOLDER_ID)) {
			this.folderIDParam = tpm;
		}

		if (tpm.getName().equals(PARAM_NAME_REPORT_NAME)) {
			this.nameParam = tpm;
		}

		if (tpm.getName().equals(PARAM_NAME_REPORT_DESC)) {
			this.descParam = tpm;
		}

		if (tpm.getName().equals(PARAM_NAME_SAVEAS_FLAGS)) {
			this.flagsParam = tpm;
		}

		// Binds the inherited msgIDParam field. "msgID" has no constant in this class.
		if (tpm.getName().equals("msgID")) {
			this.msgIDParam = tpm;
		}
	}

	/**
	 * Returns a {@link com.ralrerix.web.objects.WebFolder} object that
	 * represents the folder where the object created by this task would be
	 * saved. The folder ID is specified in the following
	 * parameter: {@link #PARAM_NAME_FOLDER_ID}
	 * 
	 * @param req
	 *            {@link RequestKeys} instance.
	 * @param bean
	 *            {@link ObjectBean} instance.
	 * @return The retrieved {@link WebFolder} object.
	 */
	protected WebFolder getWebFolder(RequestKeys req, ObjectBean bean)
			throws TaskRequestMalformedException {
		try {
			WebObjectSource src = getWebObjectsFactory(bean).getObjectSource();
			// Setting the bean's flags and fetching the folder run under one lock on the source,
			// so another thread using the same source cannot change the flags between the two
			// calls.
			synchronized (src) {
				src.setFlags(bean.getFlags());
				// 8 is the folder object type
				return (WebFolder) src.getObject(this.folderIDParam
						.getValue(req), 8);
			}
		} catch (WebObjectsException e) {
			// Lookup failures are reported to the caller as a malformed request that carries the
			// server message.
			throw new TaskRequestMalformedException(
					"Cannot retrieve the parent folder based on its object id: "
							+ e.getMessage());
		}
	}

	protected WebObjectsFactory getWebObjectsFactory(WebBean bean) {
		WebSessionInfo si = bean.getSessionInfo();
		// Without session info there is no factory to return. This fails fast with
		// IllegalStateException rather than a NullPointerException further down.
		if (si == null)
			throw new IllegalStateException("Null IServer session info.");
		return si.getFactory();
	}

	/**
	 * Not supported; always throws.
	 * 
	 * @param ctx
	 *            {@link TaskRequestContext} object that provides all input
	 *            parameters and context.
	 * @param mo
	 *            {@link MarkupOutput} object used to produce the resulting
	 *            markup.
	 * @throws TaskException
	 *             Always thrown.
	 */
	public void processRequest(TaskRequestContext ctx, MarkupOutput mo)
			throws TaskException {
		throw new TaskConfigurationException(
				"This method is deprecated and not supported anymore.");
	}
}
