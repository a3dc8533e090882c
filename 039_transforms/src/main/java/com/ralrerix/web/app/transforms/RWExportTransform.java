package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.StreamingContext;

/**
 * Retrieves the binary data from a RWBean and renders it to the markup output
 * based on the RWBean's execution mode.
 * 
 * <h3>Formal Parameters</h3>
 * <ul>
 * <li><b>contentType:</b> (optional) <br>
 * The content type to set to the MarkupOutput.</li>
 * </ul>
 */

public class RWExportTransform extends AbstractExportTransform {

	// Logging details
	private static final String CLASS_NAME = RWExportTransform.class.getName();

	/**
	 * Optional; an empty string means no content type is forced on the export helper.
	 */
	protected FormalParameter _contentType = addFormalParameter("contentType", 1, "", "Defines the content type to set to the MarkupOutput.");

	private RWBean _rwb;

	public RWExportTransform() {
		setAnnotation(_contentType, FormalParameterAnnotation.USABLE);

		// remove the inherited parameters which are not applicable (not used)
		setAnnotation(appliesTo, FormalParameterAnnotation.NOT_USED);
		setAnnotation(cssFile, FormalParameterAnnotation.NOT_USED);
		setAnnotation(cssPrefix, FormalParameterAnnotation.NOT_USED);
		setAnnotation(dragMode, FormalParameterAnnotation.NOT_USED);
		setAnnotation(iframeEnabled, FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientation, FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientationsAllowed, FormalParameterAnnotation.NOT_USED);
		setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
		setAnnotation(type, FormalParameterAnnotation.NOT_USED);
		setAnnotation(width, FormalParameterAnnotation.NOT_USED);
		setAnnotation(extraInput, FormalParameterAnnotation.NOT_USED);
		setAnnotation(extraUrl, FormalParameterAnnotation.NOT_USED);
		setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	public String getDescription() {
		return ("Retrieves the binary data from the RWInstance and appends it to the markup output base ont eh execution mode of the RWBean");
	}

	@Override
	public void initializeTransform(Transformable t) {
		super.initializeTransform(t);
		_rwb = (RWBean) t;
	}

	@Override
	public void renderShell(MarkupOutput output) {
		checkStatus(output);
	}

	/**
	 * Gets the binary data to be exported from the instance and sends this
	 * data to the <code>output</code>, or streams it directly to the container
	 * when an output stream is available.
	 * 
	 * @param output The MarkupOutput to render to
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		String methodName = "transformForRequestSuccessful";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { output });
		}

		RWInstance instance = null;
		WebObjectInfo obj = null;
		try {
			instance = _rwb.getRWInstance();
			obj = _rwb.getObjectInfo();
			// Get the selected export format for this page if one exists
			ExportFormat selectedFormat = getExportFormat();
			String charset = "";
			if (selectedFormat != null)
				charset = selectedFormat.getCharset(getAppContext());

			if (getContainerServices().hasOutputStream()) {
				// Set up the destination stream for the data coming from the IServer
				StreamingContext destinationContext = null;
				// Data goes straight through unless the format is CSV or Excel plaintext in a
				// charset other than UnicodeLittle; with no selected format it always goes
				// straight through.
				if ("UnicodeLittle".equals(charset) || selectedFormat == null || !selectedFormat.isCsvOrExcelWithPlaintext(getAppContext())) {
					// Unicode or non-plaintext exports send the data directly
					// through to the container.
					destinationContext = new IServerPlaintextExportStreamingContext(output);
				} else {
					// Formatted plaintext export: set up the output headers and a
					// transcoding streaming context.
					setupExportHeaders(output);
					// Only the transcoding path writes export headers here, before any data is
					// streamed.
					destinationContext = new TranscodingStreamingContext(getAppContext().getContainerServices(), charset);
				}

				try {
					// Run the export
					instance.sendExportData(destinationContext);
				} catch (Exception e) {
					Log.logger.throwing(CLASS_NAME, methodName, e);
					// rethrow only while the output can still be redirected
					if (destinationContext.canRedirect()) {
						// Once output has been committed and can no longer be redirected, the
						// error is only logged, and what was already streamed stays in place.
						throw e;
					}
				}
			} else {
				appendBinaryExportData(output, instance.getExportData());
			}
		} catch (Exception e) {
			// Defaults used when the instance or object info could not be read: execution mode 1
			// and no toolbar.
			int executionMode = 1;
			boolean displayToolbar = false;
			if (instance != null && obj != null) {
				executionMode = instance.getExecutionMode();
				// Check the available view modes of the object
				int availableViewModes = obj.getViewMediaSettings().getAvailableModes();
				// The toolbar counts as shown when any bit in the mask 0x2800 is set in the
				// available view modes.
				if ((availableViewModes & 0x2800) != 0) {
					displayToolbar = true;
				}
			}
			if (e instanceof MSTRCheckedException) {
				int errorCode = ((MSTRCheckedException) e).getErrorCode();
				// This error code always redirects to the error page, whatever the execution mode.
				if (errorCode == -2147211976) {
					// redirect to the error page for this error code
					RWTransformHelper.redirectToDisplayError(output, _rwb, getAppContext(), getEventManager(), errorCode);
					Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, getErrorMessage(e));
				} else if (executionMode == 3 && displayToolbar) {
					switch (errorCode) {
						case -2147467259:
						case -2147210366:
							RWTransformHelper.redirectToDisplayError(output, _rwb, getAppContext(), getEventManager(), errorCode);
							break;
						case -2147210365: {
							String message = e.getMessage();
							if (StringUtils.isNotEmpty(message)) {
								Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, message);
							}

							RWTransformHelper.redirectToDisplayError(output, _rwb, getAppContext(), getEventManager(), errorCode);
							break;
						}
						default:
							// redirect if the cause carries a specific error code
							if (e.getCause() instanceof MSTRCheckedException) {
								int causeErrCode = ((MSTRCheckedException) e.getCause()).getErrorCode();
								if (causeErrCode == -2147206497) {
									RWTransformHelper.redirectToDisplayError(output, _rwb, getAppContext(), getEventManager(), causeErrCode);
									break;
								}
							}
							// pass-through to display error icon
							displayError(output, CLASS_NAME, null, e, getErrorTitle(e), getErrorMessage(e), true);
							break;
					}
				} else {
					// pass-through to display error icon
					displayError(output, CLASS_NAME, null, e, getErrorTitle(e), getErrorMessage(e), true);
				}
			} else {
				// pass-through to display error icon
				displayError(output, CLASS_NAME, null, e, getErrorTitle(e), getErrorMessage(e), true);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	/**
	 * Sets up the ExportBeanHelper for this transform
	 * 
	 * @return the export helper set up for the current RWBean properties
	 */
	@Override
	protected ExportBeanHelper getExportBeanHelper() {

		ExportBeanHelper eh = new ExportBeanHelper();

		eh.setExportFormat(getExportFormat());

		// Only a non-empty contentType parameter overrides the helper's content type.
		if (getStringValue(_contentType).length() > 0) {
			eh.setContentType(getStringValue(_contentType));
		}

		try {
			eh.setFileName(_rwb.getDisplayName());
		} catch (WebBeanException webexc) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setupExpoertHeaders", "Error getting RWD's name to resolve the file name", webexc);
			// If the display name cannot be read, the export file is named "Document".
			eh.setFileName("Document");
		}

		return eh;
	}

	/**
	 * Return the ExportFormat for the RW document. Will be null if none is set
	 * on the App Context.
	 * 
	 * @return The format to be used for this RW document export.
	 */
	private ExportFormat getExportFormat() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getExportFormat");
		}

		ExportFormat selectedFormat = null;

		if (_rwb != null && _rwb.getBeanContext() instanceof AppContext) {
			AppContext appCtx = (AppContext) _rwb.getBeanContext();
			ExportFormatList exportFormatList = appCtx.getPageManager().getExportFormatList();

			// preference for the RW document
			// is to find the format based on the execution mode.
			ExportFormat exportFormat = null;
			String rwdExecutionMode = String.valueOf(_rwb.getExecutionMode());
			// The first RWBean format whose execution mode string equals the bean's mode is
			// chosen; null entries are skipped, and no match returns null.
			for (int i = 0; i < exportFormatList.size(); i++) {

				exportFormat = (ExportFormat) exportFormatList.get(i);
				if (exportFormat != null) {

					if ("RWBean".equals(exportFormat.getBeanType())) {
						if (rwdExecutionMode.equals(exportFormat.getExecutionMode())) {
							selectedFormat = exportFormat;
							break;
						}
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getExportFormat", selectedFormat);
		}

		return selectedFormat;
	}

	/*
	 * Transform interface methods
	 */

	@Override
	public Class getSupportedBeanType() {
		return RWBean.class;
	}
}
