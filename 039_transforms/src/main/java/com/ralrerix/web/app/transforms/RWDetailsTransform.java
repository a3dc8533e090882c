package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PathBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDataSetDetails;
import com.ralrerix.web.objects.rw.RWDetails;
import com.ralrerix.web.objects.rw.RWDocumentDetails;
import com.ralrerix.web.objects.rw.RWMessage;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.owasp.encoder.Encode;

public class RWDetailsTransform extends AbstractRWTransform implements LayoutTransform {
	// constants for flags:
	// Document Details Display Level Flags

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_NAME            = 1;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_DESCRIPTION     = 2;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_SERVER_NAME     = 4;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_OWNER           = 8;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_DATASET_INFO    = 16;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_PATH            = 32;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_MESSAGE_ID      = 128;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_DOCUMENT_ID     = 256;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int LEVEL_ALL             = -1;

	// Dataset Details Display Level Flags

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_MESSAGE_ID = 1;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_REPORT_ID = 2;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_STATUS    = 4;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_CREATED_INFO = 8;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_LAST_UPDATE_INFO = 16;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_START_TIME = 32;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_FINISH_TIME = 64;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_OWNER     = 128;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_SERVER_NAME = 512;

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final int DATASET_LEVEL_ALL       = -1;

	// DEFINE LEVEL OF DISPLAY
	// Define flag dialog level

	/**
	 * This transforms formal parameters (by default, it is set to {@link #LEVEL_ALL}) it's a list which may include one or more bitflags listed below,
	 * signifying which piece of information to display
	 * <br/>
	 * <table border="1">
	 * <caption></caption>
	 * <tbody>
	 * <tr>
	 * <td>Constant</td>
	 * <td>Description</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_NAME          </td>
	 * <td>Display the document name</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_DESCRIPTION   </td>
	 * <td>Display the document description</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_SERVER_NAME   </td>
	 * <td>Display the server name</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_OWNER         </td>
	 * <td>Display the owner name</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_DATASET_INFO  </td>
	 * <td>Display the dataset information</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_PATH          </td>
	 * <td>Display the location where the document is stored in the repository</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_MESSAGE_ID    </td>
	 * <td>Display the message ID</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_DOCUMENT_ID   </td>
	 * <td>Display the ID of the document whose details are represented</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">LEVEL_ALL           </td>
	 * <td></td>
	 * </tr>
	 * </tbody>
	 * </table>
	 */
	@Deprecated
	public FormalParameter documentDisplayLevelFlag;

	/**
	 * This transforms formal parameters (by default, it is set to {@link #DATASET_LEVEL_ALL}) it's a list which may include one or more
	 * bitflags listed below, signifying which piece of information to display
	 * <br/>
	 * <table border="1">
	 * <caption></caption>
	 * <tbody>
	 * <tr>
	 * <td>Constant</td>
	 * <td>Description</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_MESSAGE_ID         </td>
	 * <td>Display the message id</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_REPORT_ID       </td>
	 * <td>Display the report id</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_STATUS          </td>
	 * <td>Display the status of the data set instance</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_CREATED_INFO    </td>
	 * <td>Display the creation time of the data set message.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_LAST_UPDATE_INFO</td>
	 * <td>Display the last modification time of the data set message.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_START_TIME      </td>
	 * <td>Display the start date and time of the data set request.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_FINISH_TIME     </td>
	 * <td>Display the end date and time when the instance has finished executing.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_OWNER           </td>
	 * <td>Display whom this data set instance belongs to.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_SERVER_NAME     </td>
	 * <td>Display the name of the server.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap="nowrap">DATASET_LEVEL_ALL             </td>
	 * <td></td>
	 * </tr>
	 * </tbody>
	 * </table>
	 */
	@Deprecated
	public FormalParameter datasetDisplayLevelFlag;

	/**
	 * Holds the name of the style used to show the document path.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public FormalParameter documentPathStyle;

	public static final String FP_DOCUMENT_DISPLAY_LEVEL  = "documentDisplayLevelFlag";
	public static final String FP_DATASET_DISPLAY_LEVEL   = "datasetDisplayLevelFlag";
	public static final String FP_DOCUMENT_PATH_STYLE     = "documentPathStyle";

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWDetailsTransform";

	private static final String RK_ALLOW_EXECUTE_DOCUMENT = "allowExecute";
	private static final String RK_EXPAND_ADVANCED_DETAILS = "expandAdvancedDetails";
	private RWMessage _rwMessage = null;
	private RWDocumentDetails _rwDetails;
	private List _datasetDetails;
	// _expandAdvancedDetails holds true when user requested to toggle
	// expand/collapse the advanced details
	private boolean _expandAdvancedDetails = false;

	public RWDetailsTransform() {
		super();

		_expandAdvancedDetails = false;
		// The CSS file and prefix are blanked and marked as ignored below, so this transform
		// renders with unprefixed class names unless a caller sets _cssPrefix otherwise.
		cssFile.setValue("");
		cssPrefix.setValue("");
		// A default of -1 has every bit set, so every display flag counts as on until a markup
		// narrows it. For example, -1 & 16 = 16.
		documentDisplayLevelFlag = addFormalParameter(FP_DOCUMENT_DISPLAY_LEVEL, 2, LEVEL_ALL, "Indicates the level of information to use when displaying the report writing document item.");
		datasetDisplayLevelFlag = addFormalParameter(FP_DATASET_DISPLAY_LEVEL, 2, DATASET_LEVEL_ALL, "Indicates the level of information to use when displaying a data set item.");
		documentPathStyle = addFormalParameter(FP_DOCUMENT_PATH_STYLE, 1, "", "The name of the style used to show the report writing document path.");

		setAnnotation(documentDisplayLevelFlag, FormalParameterAnnotation.USABLE);
		setAnnotation(datasetDisplayLevelFlag, FormalParameterAnnotation.USABLE);
		setAnnotation(documentPathStyle, FormalParameterAnnotation.USABLE);
		setAnnotation(cssFile, FormalParameterAnnotation.IGNORED);
		setAnnotation(cssPrefix, FormalParameterAnnotation.IGNORED);
	}

	@Override
	public void initializeTransform(Transformable inTransformable) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", inTransformable);
		}

		super.initializeTransform(inTransformable);
		RequestKeys requestKeys = getRequestKeys();
		if (requestKeys != null && requestKeys.getValue(RK_EXPAND_ADVANCED_DETAILS) != null) {
			// Only the exact string "true" expands the area. Any other value collapses it. When
			// the key is absent, the current value, false by default, is kept.
			_expandAdvancedDetails = requestKeys.getValue(RK_EXPAND_ADVANCED_DETAILS).compareTo("true") == 0;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	@Override
	public void transformForRequestInError(MarkupOutput inOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestInError", new Object[] { inOutput });
		}

		String description = "";
		// The two descriptors are joined by a space and end with a newline, so an error
		// description appended to them starts on its own line.
		String additionalInfo = getDescriptor(640) + " " + getDescriptor(641) + "\n";

		// Three cases are handled: expired jobs get their own section, other bean errors show
		// their message after the generic text, and a missing error info object shows only the
		// generic text.
		WebBeanError beanError = getRWBean().getErrorInfo();
		if (beanError != null) {
			int errorCode = beanError.getErrorCode();
			
			Tag tag = null;
			if (isJobExpired(errorCode)) {
				String errorTitle = getErrorTitle(errorCode);
				renderJobExpiredSection(inOutput, errorTitle,tag);
			}
			else {
				Throwable exception = beanError.getCause();
				// A cause that is a Throwable but not an Exception is passed on as null.
				Exception e = (exception instanceof Exception) ? (Exception) exception : null;
				description = beanError.getErrorMessage();
				displayError(inOutput, CLASS_NAME, "transformForRequestInError", e, getDescriptor(813), additionalInfo + description);
			}
		}
		else {
			displayError(inOutput, CLASS_NAME, "transformForRequestInError", null, getDescriptor(813), additionalInfo);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
		}
	}

	@Override
	public void transformForRequestWaitingForUserInput(MarkupOutput inOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestWaitingForUserInput", new Object[] { inOutput });
		}
		// Waiting and processing states render exactly like a successful request.
		transformForRequestSuccessful(inOutput);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestWaitingForUserInput");
		}
	}

	@Override
	public void transformForRequestProcessing(MarkupOutput inOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestProcessing", inOutput);
		}
		transformForRequestSuccessful(inOutput);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestProcessing");
		}
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput inOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", inOutput);
		}
		try {

			// The message must be loaded before the details, and both before any rendering. Every
			// getter below reads these fields and falls back to the message when the details are
			// null.
			initializeRWDocumentMessage();
			initializeRWDetails();
			// For XML status 3, a layout rendering is tried first. If it handles the output, the
			// method returns early and logs the exit itself, keeping the entering and exiting
			// traces paired.
			if (getRWBean().getXMLStatus() == 3) {
				if (renderLayout(inOutput)) {
					if (Log.logger.isLoggable(Level.FINE)) {
						Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
					}
					return;
				}
			}

			// This default markup is built only when no layout rendered the details. Each section
			// div is always emitted, even when its content ends up empty, so the CSS structure
			// stays stable.
			Tag tag = getTagsFactory().newDivTag();
			tag.setCssClass(_cssPrefix + "reportDetails");
			//Line 1. Document Name (this may be empty in case of a message or path doesn't exist)
			Tag nameNode = tag.addChild("div");
			nameNode.setCssClass(_cssPrefix + "name");

			// The name is guarded here, while description, owner, server, message id and document
			// id check their own flags inside their render methods.
			if (checkLevel(LEVEL_NAME, documentDisplayLevelFlag)) {
				// render document name might be empty in case of a message or path doesn't exist
				renderName(nameNode.getContent());
			}

			//Line 2. Document Description (this may be empty)
			Tag descriptionNode = tag.addChild("div");
			descriptionNode.setCssClass(_cssPrefix + "description");
			// render document description
			renderDescription(descriptionNode.getContent());

			//Line 3. Document Owner name
			Tag ownerNode = tag.addChild("div");
			ownerNode.setCssClass(_cssPrefix + "owner");
			// render owner
			renderOwner(ownerNode.getContent());

			//Line 4. Document path. This may be empty in case of a message or invalid document dossier GUID.
			Tag pathNode = tag.addChild("div");
			pathNode.setCssClass(_cssPrefix + "reportPath");
			// render path
			if (checkLevel(LEVEL_PATH, documentDisplayLevelFlag)) {
				renderPath(pathNode.getContent());
			}

			//Line 5. Server Name. This may be empty in case of a bad GUID or message.
			Tag serverNode = tag.addChild("div");
			serverNode.setCssClass(_cssPrefix + "server");
			// render server name may be null
			renderServerName(serverNode.getContent());

			//Line 6. Message ID.
			Tag msgNode = tag.addChild("div");
			msgNode.setCssClass(_cssPrefix + "msgID");
			//render message id
			renderMessage(msgNode.getContent());

			//Line 7. Document ID.
			Tag docNode = tag.addChild("div");
			docNode.setCssClass(_cssPrefix + "docID");
			//render the specified guid which can be a dossier guid or a message guid
			renderDocumentID(docNode.getContent());

			// Line 8. Datasets information.
			Tag childrenNode = tag.addChild("div");
			childrenNode.setCssClass(_cssPrefix + "children");
			WebMessages childMessages = getChildrenMessages();
			// A null result means the child messages could not be read, so no dataset rows are
			// rendered.
			if (childMessages != null) {
				for (int i = 0; i < childMessages.size(); i++) {
					WebMessage msg = (WebMessage) childMessages.get(i);
					//It renders the data set name
					Tag imageNode = tag.addChild("div");
					imageNode.setCssClass(_cssPrefix + "name");
					renderDataSetName(imageNode.getContent(), msg);

					//If there is an owner is rendered
					Tag ownerNodes = tag.addChild("div");
					ownerNodes.setCssClass(_cssPrefix + "owner");
					renderDataSetOwner(ownerNodes.getContent(), msg);
					//It renders the start time
					Tag startNode = tag.addChild("div");
					startNode.setCssClass(_cssPrefix + "start");
					renderDataSetStartTime(startNode.getContent(), msg);
					//It renders the finish time
					Tag finishNode = tag.addChild("div");
					finishNode.setCssClass(_cssPrefix + "finish");
					renderDataSetFinishTime(finishNode.getContent(), msg);
					//It renders the server name
					Tag servernameNode = tag.addChild("div");
					servernameNode.setCssClass(_cssPrefix + "server");
					renderDataSetServerName(servernameNode.getContent(), msg);
					//It renders the message id
					Tag messageidNode = tag.addChild("div");
					messageidNode.setCssClass(_cssPrefix + "msgID");
					renderDataSetMessageID(messageidNode.getContent(), msg);
					//It renders the Report ID
					Tag reportNode = tag.addChild("div");
					reportNode.setCssClass(_cssPrefix + "reportID");
					renderDataSetID(reportNode.getContent(), msg);
					//It renders the status
					Tag statusNode = tag.addChild("div");
					statusNode.setCssClass(_cssPrefix + "status");
					renderDataSetStatus(statusNode.getContent(), msg);
					//It renders the CreationTime
					Tag creationtimeNode = tag.addChild("div");
					creationtimeNode.setCssClass(_cssPrefix + "mct");
					renderDataSetMessageCreated(creationtimeNode.getContent(), msg);
					//It renders the ModificationTime
					Tag modificationtimeNode = tag.addChild("div");
					modificationtimeNode.setCssClass(_cssPrefix + "mlu");
					renderDataSetMessageUpdated(modificationtimeNode.getContent(), msg);
				}
			}

			tag.render(inOutput);

		}
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "EXCEPTION", e);
			displayError(inOutput, CLASS_NAME, "transformForRequestSuccessful", e);
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "EXCEPTION", e);
			displayError(inOutput, CLASS_NAME, "transformForRequestSuccessful", e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * Renders the name of the document. When execution is allowed, the name is rendered as a link that executes the document.
	 */
	public void renderName(MarkupOutput ioOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderName", ioOutput);
		}
		// Nothing, not even the label, is rendered when neither the details nor the message could
		// be loaded.
		if(getRWDetails()!= null || getRWDocumentMessage() != null){
 			WebEvent event = null;
			Tag nameNode = getTagsFactory().newTag("label");
			nameNode.addTextChild(getDescriptor(228));
			nameNode.render(ioOutput);

			boolean shouldExecute = false;
			RequestKeys requestKeys = getRequestKeys();
			if (requestKeys != null && requestKeys.getValue(RK_ALLOW_EXECUTE_DOCUMENT) != null) {
				// Only the exact value "1" enables the link that executes the document. A missing
				// key or any other value renders plain text.
				shouldExecute = requestKeys.getValue(RK_ALLOW_EXECUTE_DOCUMENT).compareTo("1") == 0;
			}
			if (shouldExecute) {
				// Full document details take priority. The message is used only when the details
				// are unavailable.
				if (getRWDetails() != null) {
					event = getExecuteDocumentEvent(getRWDetails());
				}
				else{
					event = getExecuteDocumentEvent(getRWDocumentMessage());
				}
			}

			Tag anchor = null;
			MarkupOutput imageOutput = ioOutput;
			if (event != null) {
				anchor = generateAnchor(event);
				// When the HTML view mode feature is absent, the link opens in the target that
				// ExportBeanHelper chooses for this bean.
				if(! isFeatureAvailable("document-html-view-mode")){
					anchor.setAttribute("target", ExportBeanHelper.getExportAnchorTarget(_bean));
				}
				// With an event, the name span is rendered inside the anchor and the anchor is
				// written afterwards. Without an event, the span goes straight into the output.
				imageOutput = anchor.getContent();
			}

			Tag imageNode = getTagsFactory().newSpanTag();
			imageNode.addTextChild(getMessageName());
			imageNode.render(imageOutput);

			if (anchor != null) {
				anchor.render(ioOutput);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderName");
		}
	}

	/**
	 * Render JavaScript to toggle the advanced area details.
	 * @param ioOutput The output markup where this value will be rendered.
	 * @param dataset The data set details. This can be null.
	 */
	public void renderToggleAdvancedArea(MarkupOutput ioOutput, RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderToggleAdvancedArea", dataset);
		}

		Tag script = getTagsFactory().newScriptTag();
		// The second argument is the dataset's position in getDatasets(). It is an empty string
		// when the list or the dataset is null, and "-1" when the dataset is not in the list. The
		// same index suffix is built by the button id and by getAdvancedDivId(dataset), so all
		// three must stay in step. For example, index 2 gives "toggleAdvancedArea(false,'2')", a
		// button id "<eventID>_2" and a div id "expandAdvancedDetails_div_2".
		script.addTextChild("toggleAdvancedArea(false,'" + (getDatasets() != null && dataset != null ? getDatasets().indexOf(dataset) : "") + "');");
		script.render(ioOutput);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderToggleAdvancedArea");
		}
	}

	/**
	 * Renders a button for the user to expand/collapse the advanced detail.
	 * 
	 * @param ioOutput
	 *            The output markup where this value will be rendered.
	 */
	public void renderAdvancedDetailsButton(MarkupOutput ioOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedDetailsButton", ioOutput);
		}

		renderAdvancedDetailsButton(ioOutput, !isAdvancedAreaExpanded(), null);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedDetailsButton");
		}
	}

	/**
	 * Renders a button for the user to expand/collapse the advanced detail for the specific data set instance.
	 * @param ioOutput The output markup where this value will be rendered.
	 * @param dataset the data set details.
	 */
	public void renderAdvancedDetailsButton(MarkupOutput ioOutput, RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedDetailsButton", dataset);
		}

		renderAdvancedDetailsButton(ioOutput, !isAdvancedAreaExpanded(), dataset);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedDetailsButton");
		}
	}

	/**
	 * Renders the javascript for the toggle advanced area details button.
	 * @param ioOutput The output markup where this value will be rendered.
	 */
	public void renderAdvancedAreaJavaScript(MarkupOutput ioOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedAreaJavaScript", ioOutput);
		}
			Tag script = getTagsFactory().newScriptTag();
			MarkupOutput output = script.getContent();
			output.append("function toggleAdvancedArea(show, advancedAreaId) {\n");
			output.append("  var descriptor = '" + getDescriptor(3516) + "';\n");
			output.append("  var jsToggle = 'displayObj(obj);';\n");
			// The click handler is rebuilt on every toggle so that the next click does the
			// opposite. Showing installs a handler that hides, and hiding installs one that shows.
			// The area id is carried along so that the same dataset block is targeted.
			output.append("  var toggleFunctionStr = (advancedAreaId)? 'toggleAdvancedArea(false, \"'+advancedAreaId +'\")':'toggleAdvancedArea(false)';\n");
			output.append("  var jsOnClick = new Function('e', toggleFunctionStr);\n");
			// When hiding, the label switches to descriptor 3515 and the area is removed instead
			// of displayed. This mirrors the expand and collapse labels that
			// renderAdvancedDetailsButton picks.
			output.append("  if (!show) {\n");
			output.append("    descriptor = '" + getDescriptor(3515) + "';\n");
			output.append("    jsToggle = 'removeObj(obj);';\n");
			output.append("    toggleFunctionStr = (advancedAreaId)? 'toggleAdvancedArea(true, \"'+advancedAreaId+'\")':'toggleAdvancedArea(true)';\n");
			output.append("    jsOnClick = new Function('e', toggleFunctionStr);\n");
			output.append("  }\n");
			// Without a show-details event no button exists, so only the div toggle is emitted.
			WebEvent showDetailsEvent = getShowDetailsEvent();
			
			if (showDetailsEvent != null) {
				// The button id pattern must match the one in renderAdvancedDetailsButton: the
				// event ID, then "_", then the index or nothing. With no area id the script looks
				// for "<eventID>_", which is the id rendered for a null dataset.
				output.append("  var buttonId = (advancedAreaId)? '"+showDetailsEvent.getID()+"_'+advancedAreaId:'" + showDetailsEvent.getID()+ "_';\n");
				output.append("  var obj = document.getElementById(buttonId);\n");
				output.append("  if (obj) {\n");
				output.append("    obj.value = descriptor;\n");
				output.append("    obj.onclick = jsOnClick;\n");
				output.append("  }\n");
			}
			// An empty area id is falsy in the script, so the bare getAdvancedDivId() prefix is
			// used. That matches getAdvancedDivId(null), which returns the prefix without an
			// index.
			output.append(" var advancedDivId = (advancedAreaId)? '" + getAdvancedDivId() + "'+advancedAreaId:'" + getAdvancedDivId() + "';\n");
			output.append("  obj = document.getElementById(advancedDivId);\n");
			output.append("  if (obj) {\n");
			output.append("     eval(jsToggle);\n");
			output.append("  }\n");
			output.append("}\n");
			script.render(ioOutput);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedAreaJavaScript");
		}
	}

	/**
	 * Renders a button for the user to expand/collapse the advanced detail.
	 * 
	 * @param ioOutput
	 *            The output markup where this value will be rendered.
	 * @param expand
	 *            {@code true} if the advanced area is to be expanded, or {@code false} if the advanced area is to be collapsed.
	 * @param dataset the data set details.
	 */
	public void renderAdvancedDetailsButton(MarkupOutput ioOutput, boolean expand, RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdvancedDetailsButton", ioOutput);
		}
		
		WebEvent showDetailsEvent = getShowDetailsEvent();
		if (showDetailsEvent != null) {
			String descriptor = getDescriptor(3515);
			if (!expand) {
				descriptor = getDescriptor(3516);
			}
			// render form and event
			Tag formNode = getEventManager().generateForm(_bean);
			//If dhtml is enable then renderer as a button
			InputTag buttonNode = HTMLHelper.newInputSubmit(String.valueOf(showDetailsEvent.getID()) + "_" + (getDatasets() != null && dataset != null ? getDatasets().indexOf(dataset) : ""), descriptor, newNamespaceEncoder());
			buttonNode.setCssClass("mstrButton");
			formNode.addChild(buttonNode);
			if (isDhtml()) {
				buttonNode.setType("button");
				// In DHTML mode the button toggles on the client and never posts. The first click
				// uses the negation of the state read from the request, whatever value was passed
				// as expand.
				buttonNode.setAttribute("onclick", "toggleAdvancedArea(" + !isAdvancedAreaExpanded() + ",'" + (getDatasets() != null && dataset != null ? getDatasets().indexOf(dataset) : "") + "');");
			}
			else {
				// Without DHTML the form posts the requested state as a request key, which
				// initializeTransform reads on the next request.
				formNode.addChild(HTMLHelper.newInputHidden(RK_EXPAND_ADVANCED_DETAILS, String.valueOf(expand), newNamespaceEncoder()));
			}
			// The event's hidden inputs are added after the button, inside the same form, so that
			// submitting it fires the show-details event.
			HTMLHelper.generateHiddenInputsForEvent(formNode.getContent(), newHiddenInputBuilder(), 0, showDetailsEvent);

			formNode.render(ioOutput);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdvancedDetailsButton");
		}
	}

	/**
	 * Retrieves the name of the message.
	 * 
	 * @return The name of the document, or "" if there was a problem retrieving the name.
	 */
	public String getMessageName() {
		String messageName = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageName");
		}
		if (getRWDetails() != null) {
			// The names returned here are already HTML-encoded, so callers must not encode them
			// again.
			messageName = HTMLHelper.encode(getRWDetails().getName());
		}
		else if(getRWDocumentMessage() != null) {
			messageName = HTMLHelper.encode(getRWDocumentMessage().getDisplayName());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageName");
		}
		return messageName;
	}

	/**
	 * Retrieves the name of the document.
	 * 
	 * @return The name of the document, or "" if there was a problem retrieving the name.
	 */
	public String getObjectName() {
		String objectName = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectName");
		}
		if (getRWDetails() != null) {
			objectName = HTMLHelper.encode(getRWDetails().getObjectName());
		}else if(getRWDocumentMessage() != null) {
			objectName = HTMLHelper.encode(getRWDocumentMessage().getDisplayName());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectName");
		}
		return objectName;
	}

	/**
	 * Retrieves the ID of the message.
	 * 
	 * @return The message ID.
	 */
	public String getMessageID() {
		String messageID = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageID");
		}
		// The message ID comes from the details only for XML status 3. In every other case it is
		// taken from the message, and it is null if neither is available.
		if (getRWBean().getXMLStatus() == 3 && getRWDetails() != null) {
			messageID = getRWDetails().getMessageId();
		}
		else if(getRWDocumentMessage() != null) {
			messageID = getRWDocumentMessage().getID();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageID");
		}
		return messageID;
	}

	/**
	 * Retrieves the document message creation time.
	 * 
	 * @return The message creation time, or null if the document details could not be retrieved.
	 */
	public String getMessageCreationTime() {
		String messageCreationTime = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageCreationTime");
		}
		if (getRWDetails() != null) {
			messageCreationTime = getRWDetails().getMessageCreationTime();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageCreationTime");
		}
		return messageCreationTime;
	}

	/**
	 * Retrieves the document message modification time.
	 * 
	 * @return The message modification time, or null if the document details could not be retrieved.
	 */
	public String getMessageModificationTime() {
		String messageModificationTime = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageModificationTime");
		}
		if (getRWDetails() != null) {
			messageModificationTime = getRWDetails().getMessageModificationTime();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageModificationTime");
		}
		return messageModificationTime;
	}

	/**
	 * Retrieves the ID of the job executed by the Web server.
	 * 
	 * @return The job ID.
	 */
	public String getJobID() {
		String jobId = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getJobID");
		}
		if (getRWDetails() != null) {
			jobId = getRWDetails().getJobId();
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getJobID");
		}
		return jobId;
	}

	/**
	 * Retrieves the owner of the report writing document.
	 * 
	 * @return The document owner.
	 */
	public String getOwner() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getOwner");
		}
		String owner = null;
		// The owner follows the same status-3 rule. The message fallback uses the object creator,
		// and both values are HTML-encoded.
		if (getRWBean().getXMLStatus() == 3 && getRWDetails() != null) {
			owner = HTMLHelper.encode(getRWDetails().getOwner());
		}else if(getRWDocumentMessage() != null){
			owner = HTMLHelper.encode((getRWDocumentMessage().getObjectCreator()));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getOwner");
		}
		return owner;
	}

	/**
	 * Retrieves the description of the report writing document.
	 * 
	 * @return The document description or null if there was a problem retrieving it.
	 */
	public String getRWDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getRWDescription");
		}
		String description = null;
		if (getRWBean().getXMLStatus() == 3 && getRWDetails() != null) {
			description = getRWDetails().getDescription();
		}else if(getRWDocumentMessage() != null){
			description = getRWDocumentMessage().getObjectDescription();
		}

		// HTML in description compliance
		if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0")) {
			description = HTMLHelper.encode(description);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getRWDescription");
		}
		return description;
	}

	/**
	 * Retrieves the modified time of the report writing document.
	 * 
	 * @return The document modified time.
	 */
	public String getModifiedInformation() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getModifiedInformation");
		}

		String modified = null;
		if (getRWDetails() != null) {
			modified = getRWDetails().getModifiedTime();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getModifiedInformation");
		}
		return modified;
	}

	/**
	 * Retrieves the description of the status of the document.
	 * 
	 * @return The document status.
	 */
	public String getDocumentStatus() {
		String status = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDocumentStatus");
		}
		if (getRWDetails() != null) {
			status = getDocumentStatus(getRWDetails().getRequestStatus());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDocumentStatus");
		}
		return status;
	}

	/**
	 * Retrieves the start time of the report run.
	 * 
	 * @return The report start time.
	 */
	public String getStartTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getStartTime");
		}
		String startTime = null;
		if (getRWDetails() != null) {
			startTime = getRWDetails().getMessageStartTime();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStartTime");
		}
		return startTime;
	}

	/**
	 * Retrieves the finish time of the report run.
	 * 
	 * @return The report finish time.
	 */
	public String getFinishTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFinishTime");
		}
		String finishTime = null;
		if (getRWDetails() != null) {
			finishTime = getRWDetails().getMessageFinishTime();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFinishTime");
		}
		return finishTime;
	}

	/**
	 * Retrieves the ID of the report writing document.
	 * 
	 * @return The document ID.
	 */
	public String getDocumentID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDocumentID");
		}

		String docID = "";

		// Outside status 3, the ID comes from the bean. On failure the result stays an empty
		// string, not null.
		if (getRWBean().getXMLStatus() == 3 && getRWDetails() != null) {
			docID = getRWDetails().getId();
		}
		else { // In this case is a message, the guid that it is received is a message guid.
			try {
				docID = getRWBean().getObjectID();
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentID", "Could not retrieve server name", e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDocumentID");
		}
		return docID;
	}

	/**
	 * Retrieves the name of the project that contains the report writing document.
	 * 
	 * @return The project name.
	 */
	public String getProjectName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getProjectName");
		}
		String projectName = "";
		if (getPathBean() != null) {
			projectName = HTMLHelper.encode(getPathBean().getProjectName());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getProjectName");
		}
		return projectName;
	}

	/**
	 * Retrieves the ancestor folders of the document, starting at minIndex.
	 * 
	 * @param minIndex
	 *            The lowest ancestor index to include.
	 * @return The ancestor folders of the document from minIndex upward.
	 */
	public List getObjectPathFolderAncestors(int minIndex) {
		 // This uses the details loaded for the current request, which may be null, giving an
		 // empty list.
		 return getObjectPathFolderAncestors(minIndex,getRWDetails());
	}

	/**
	 * The server name of the document.
	 * 
	 * @return The document server name, or null if there was a problem retrieving it.
	 */
	public String getServerName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getServerName");
		}

		String serverName = null;
		if (getRWBean().getXMLStatus() == 3 && getRWDetails() != null) {
			serverName = getRWDetails().getServerName();
		}
		else { // In this case is a message, so they're using the default behavior
			// Outside status 3, the server name falls back to the active session when the bean
			// context is an AppContext. With any other context it stays null.
			BeanContext beanContext = _bean.getBeanContext();
			if (beanContext instanceof AppContext) {
				serverName = ((AppContext) beanContext).getAppSessionManager().getActiveSession().getServerName();
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getServerName", serverName);
		}
		return HTMLHelper.encode(serverName);
	}

	/**
	 * Retrieves the HTML DIV ID responsible for rendering the advanced details area.
	 * 
	 * @return The HTML DIV ID responsible for rendering the advanced details area.
	 */
	public String getAdvancedDivId() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAdvancedDivId");
		}
		String id = getAdvancedDivId(null);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAdvancedDivId");
		}
		return id;
	}

	/**
	 * Retrieves the data sets of this document.
	 * 
	 * @return The list of data set details, or null if the document details could not be retrieved.
	 */
	public List getDatasets() {

		// A loaded list is cached for the lifetime of the transform. A null result is not cached,
		// so it is retried on every call.
		if (_datasetDetails != null) {
			return _datasetDetails;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDatasets");
		}
		if (getRWDetails() != null) {
			_datasetDetails = getRWDetails().getDataSetDetails();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDatasets");
		}
		return _datasetDetails;
	}

	/**
	 * Retrieves the ancestor folders of the parent folder of a document.
	 * 
	 * @param details
	 *            The document details.
	 * @return The ancestor folders, or null if the document has no parent folder.
	 */
	public SimpleList getAncestors(RWDetails details) {
		SimpleList ancestors = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAncestors", details);
		}
		// The details argument must not be null. Null is returned when there is no parent folder.
		if (details.getParentFolder() != null) {
			ancestors = details.getParentFolder().getAncestors();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			if (ancestors != null) {
				Log.logger.exiting(CLASS_NAME, "getAncestors", ancestors.toString());
			}
			else {
				Log.logger.exiting(CLASS_NAME, "getAncestors", "null");
			}
		}
		return ancestors;
	}

	/**
	 * Retrieves the name of the ancestor.
	 * 
	 * @param ancestor
	 *            The folder to extract the name.
	 * @return The name of the ancestor folder of the dataset.
	 */
	public String getAncestorName(WebFolder ancestor) {
		String name = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAncestorName", ancestor);
		}
		try {
			// Checking if it is a special folder
			name = FolderPathRenderHelper.getSpecialFolderName(ancestor, getAppContext(), ancestor.isRoot(), getProjectName());
			// If is not a special folder, check for a shortcut
			if (name == null) {
				name = HTMLHelper.encode(ShortcutHelper.getEffectiveName(getAppContext(), ancestor));
			}
		}
		catch (WebObjectsException e) {
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAncestorName");
		}
		return name;
	}

	/**
	 * Retrieves the WebEvent that needs to be executed to execute the document.
	 * 
	 * @return The WebEvent to execute the document.
	 */
	@Override
	public WebEvent getWebReexecuteEvent() {
		// The re-execute event is taken from the root bean, not from this bean.
		return getRWBean().getRoot().getWebEvent(2048001);
	}

	/**
	 * Returns true if the advanced area is expanded
	 * @return true if the advanced area is expanded
	 */
	public boolean isAdvancedAreaExpanded() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isAdvancedAreaExpanded");
		}
		boolean ret = false;
		ret = _expandAdvancedDetails;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isAdvancedAreaExpanded", String.valueOf(ret));
		}
		return ret;
	}

	/**
	 * Obtains the prefixed class name to be used  in the HTML/CSS.
	 * @param cssClassName The non prefixed class name to be used as the HTML/CSS class name. 
	 * @return  The prefixed class name to be used  in the HTML/CSS.
	 */
	public String getCssClassName(String cssClassName){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getCssClassName", cssClassName);
		}
		// The prefix is prepended as-is. Since the constructor blanks it, the unprefixed name
		// comes back unless _cssPrefix is set elsewhere.
		String newCssClassName = _cssPrefix + cssClassName;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getCssClassName");
		}
		return newCssClassName;
	}
	
	/**
	 * Obtains the ID of the report dataset.
	 * @param dataset The data set.
	 * @return The ID of the report dataset.
	 */
	public String getReportID(RWDataSetDetails dataset) {
		String reportId = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportID", dataset);
		}
		if (dataset != null) {
			reportId = dataset.getId();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportID");
		}
		return reportId;
	}
	/**
	 * Obtains the ID of the report dataset message.
	 * @param dataset The data set.
	 * @return The ID of the report dataset message.
	 */
	public String getMessageID(RWDataSetDetails dataset) {
		String messageId = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageID", dataset);
		}
		if (dataset != null) {
			messageId = dataset.getMessageId();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageID");
		}
		return messageId;
	}

	/**
	 * Obtains the time when this data set message was created.
	 * @param dataset The data set.
	 * @return The time when this data set message was created.
	 */
	public String getMessageCreationTime(RWDataSetDetails dataset) {
		String messageCreationTime = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageCreationTime", dataset);
		}
		if (dataset != null) {
			messageCreationTime = dataset.getMessageCreationTime();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageCreationTime");
		}
		return messageCreationTime;
	}

	/**
	 * Obtains the time when this data set message was last modified.
	 * @param dataset The data set.
	 * @return The time when this data set message was last modified.
	 */
	public String getMessageModificationTime(RWDataSetDetails dataset) {
		String messageModificationTime = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMessageModificationTime", dataset);
		}
		if (dataset != null) {
			messageModificationTime = dataset.getMessageModificationTime();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMessageModificationTime");
		}
		return messageModificationTime;
	}

	/**
	 * Obtains the type of report represented by this data set instance.
	 * @param dataset The data set.
	 * @return The  type of report represented by this data set instance.
	 */
	public String getReportType(RWDataSetDetails dataset) {
		String reportType = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportType", dataset);
		}
		if (dataset != null) {
			reportType = String.valueOf(dataset.getReportType());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportType");
		}
		return reportType;
	}
	/**
	 * Obtains the ID of the job executed by the Web server.
	 * @param dataset The data set.
	 * @return The ID of the job executed by the Web server.
	 */
	public String getJobID(RWDataSetDetails dataset) {
		String jobId = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getJobID", dataset);
		}
		if (dataset != null) {
			jobId = dataset.getJobId();
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getJobID");
		}
		return jobId;
	}

	/**
	 * Obtains the time when this data set was last modified.
	 * @param dataset The data set.
	 * @return The time when this data set was last modified.
	 */
	public String getModifiedInformation(RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getModifiedInformation", dataset);
		}

		String modified = null;
		if (dataset != null) {
			modified = dataset.getModifiedTime();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getModifiedInformation");
		}
		return modified;
	}
	/**
	 * Obtains the start time for the dataset
	 * @param dataset The data set.
	 * @return The start time for the dataset
	 */
	public String getStartTime(RWDataSetDetails dataset) {	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getStartTime", dataset);
		}
		String startTime = null;
		if (dataset != null) {
			startTime = dataset.getMessageStartTime();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStartTime");
		}
		return startTime;
	}
	/**
	 * Obtains the finish time of the data set dataset instance.
	 * @param dataset The data set.
	 * @return The finish time of the data set dataset instance.
	 */
	public String getFinishTime(RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFinishTime", dataset);
		}
		String finishTime = null;
		if (dataset != null) {
			finishTime = dataset.getMessageFinishTime();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFinishTime");
		}
		return finishTime;
	}
	
	/**
	 * Get the path to the given document
	 * @param startIndex The position where the path will start.
	 * @param details The document details.
	 * @return the document path.
	 */
	@SuppressWarnings("unchecked")
	public List getObjectPathFolderAncestors(int startIndex,RWDetails details) {
		List<Object> objectPath = new ArrayList<Object>();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectPathFolderAncestors",details);
		}

		// A null details object yields an empty, modifiable list. This early return skips the exit
		// trace.
		if(details == null){
			return objectPath;
		}
		
		if (details.getParentFolder() != null) {
			try {
				boolean pushFolder = true;
				WebFolder folder = null;
				Stack<WebFolder> foldersStack = new Stack<WebFolder>();
				// Never updated, so hidden folders are never skipped.
				int v = -1;
				SimpleList ancestors = getAncestors(details);
				if (ancestors != null && ancestors.size() > 0) {
					// Going thru the ancestors from the top down to startIndex.
					for (int index = ancestors.size() - 1; index >= startIndex; index--) {
						pushFolder = true;
						folder = (WebFolder) ancestors.item(index);
						// A non-null name marks a special folder. When that folder is pushed, the
						// loop stops, so nothing below it is added to the path.
						String name = FolderPathRenderHelper.getSpecialFolderName(folder, getAppContext(), folder.isRoot(), getProjectName());
						boolean hiddenFolder = FolderPathRenderHelper.isHiddenFolder(folder, name);
						if (hiddenFolder && v == index - 1 && v >= 0) {
							pushFolder = false;
						}
						if (pushFolder) {
							foldersStack.push(folder);
							// Since we are displaying a relative path, we shouldn't show the ancestors beyond this folder
							if (name != null) {
								break;
							}
						}
					}
					// Popping reverses the push order, so the returned list starts with the lowest
					// visited index. For example, pushing indices 3, 2, 1 yields the path [1, 2,
					// 3]. If the loop broke at index 2, the path is [2, 3].
					while (!foldersStack.isEmpty()) {
						objectPath.add(foldersStack.pop());
					}
					return objectPath;
				}
				// This is reached only when there are no ancestors. The stack is still empty here
				// and is returned as the List, since Stack is a List.
				return foldersStack;
			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectPathFolderAncestors", "EXCEPTION", e);
			}
			finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, "getObjectPathFolderAncestors", objectPath.toString());
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectPathFolderAncestors", objectPath.toString());
		}
		return objectPath;
	}
	
	/**
	 * Obtains the document/report name.
	 * @param dataset The data set.
	 * @return The document/report name.
	 */
	public String getReportName(RWDataSetDetails dataset) {
		String reportName = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportName", dataset);
		}
		if (dataset != null) {
			reportName = HTMLHelper.encode(dataset.getName());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportName");
		}
		return reportName;
	}
	/**
	 * Obtains the report/document description.
	 * @param dataset The data set.
	 * @return The report/document description.
	 */
	public String getReportDescription(RWDataSetDetails dataset) {
		String reportDescription = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportDescription", dataset);
		}
		if (dataset != null) {
			reportDescription = dataset.getDescription();
			// HTML in description compliance
			if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0")) {
				reportDescription = HTMLHelper.encode(reportDescription);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportDescription");
		}
		return reportDescription;
	}
	
	/**
	 * Obtains the owner of the document/report.
	 * @param dataset The data set.
	 * @return The owner of the document/report.
	 */
	public String getReportOwner(RWDataSetDetails dataset) {
		String reportOwner = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportOwner", dataset);
		}
		if (dataset != null) {
			reportOwner = HTMLHelper.encode(dataset.getOwner());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportOwner");
		}
		return reportOwner;
	}
	/**
	 * Obtains the execution status description of the document/report.
	 * @param dataset The data set.
	 * @return The execution status description of the document/report.
	 */
	public String getReportStatus(RWDataSetDetails dataset) {
		String reportStatus = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportStatus", dataset);
		}
		if (dataset != null) {
			reportStatus = getDatasetStatus(dataset.getRequestStatus());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportStatus");
		}
		return reportStatus;
	}
	
	/**
	 * Check if the advanced area should be render expanded
	 * @return true if it should be rendered expanded.
	 */
	public boolean shouldRenderAdvancedAreaExpanded(){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "shouldRenderAdvancedAreaExpanded");
		}
		boolean ret = false;
		// In DHTML mode the area is always rendered expanded, so that the client-side toggle can
		// collapse it.
		ret = isAdvancedAreaExpanded() || isDhtml();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "shouldRenderAdvancedAreaExpanded");
		}
		return ret;
	}
	/**
	 * Obtains the total rows in the dataset.
	 * @param dataset The data set.
	 * @return The total rows in the dataset.
	 */
	public int getTotalRows(RWDataSetDetails dataset){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTotalRows", dataset);
		}
		int totalRows = 0;
		if (dataset != null) {
			totalRows = dataset.getTotalRows();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTotalRows");
		}
		return totalRows;
	}
	/**
	 * Obtains the total columns in the dataset.
	 * @param dataset The data set.
	 * @return The total columns in the dataset.
	 */
	public int getTotalColumns(RWDataSetDetails dataset){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTotalColumns", dataset);
		}
		int totalColumns = 0;
		if (dataset != null) {
			totalColumns = dataset.getTotalColumns();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTotalColumns");
		}
		return totalColumns;
	}
	/**
	 * Obtains the server name where this dataset instance resides.
	 * @param dataset The data set.
	 * @return The server name where this dataset instance resides.
	 */
	public String getServerName(RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getServerName", dataset);
		}
		String serverName = null;
		if (dataset != null) {
			serverName = dataset.getServerName();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getServerName");
		}
		return serverName;
	}

	/**
	 * Retrieves the HTML DIV ID responsible for rendering the advanced details area.
	 * @param dataset The data set details. This can be null.
	 * @return The HTML DIV ID responsible for rendering the advanced details area.
	 */
	public String getAdvancedDivId(RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAdvancedDivId", dataset);
		}
		String id = "expandAdvancedDetails_div_";

		if (dataset != null) {
			id += (getDatasets() != null && dataset != null ? getDatasets().indexOf(dataset) : "");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAdvancedDivId");
		}
		return id;
	}
	/**
	 * Obtains the dataset report details.
	 * @param dataset The data set.
	 * @return The dataset report details.
	 */
	public String getReportDetails(RWDataSetDetails dataset){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportDetails", dataset);
		}
		String reportDetails = null;
		if (dataset != null) {
			reportDetails = dataset.getReportDetails();
			final String description = dataset.getDescription();
			// HTML in description compliance
			if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0")) {
				// When HTML in descriptions is not allowed, the whole details text is encoded.
				// Otherwise the description is passed to encodeExcludeSubStr along with the
				// details text.
				reportDetails = HTMLHelper.encode(reportDetails);
			}
			else {
				reportDetails = HTMLHelper.encodeExcludeSubStr(description, reportDetails);
			}
			// Check for line breaks & replace with <BR>
			reportDetails = reportDetails.replace("\n", "<br>");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportDetails");
		}
		return reportDetails;
	}
	/**
	 * Obtains the datasets/report SQL code.
	 * @param dataset The data set.
	 * @return The datasets/report SQL code.
	 */
	public String getReportSQL(RWDataSetDetails dataset) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportSQL", dataset);
		}
		String sql = null;
		if (dataset != null) {
			// The SQL is HTML-encoded. A null dataset or an empty SQL string shows descriptor 1097
			// instead.
			sql = Encode.forHtml(dataset.getSQL());
		}
		if (StringUtils.isEmpty(sql)) {
			sql = getDescriptor(1097);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportSQL");
		}
		return sql;
	}

	public String getDescription() {
		String description = "This transform renders the details information of a RWBean.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
		}
		return description;
	}

	@Override
	public boolean canTransform(Transformable anyObject) {
		return supports(anyObject);
	}
	/**
	 * Renders the message's Id
	 * 
	 * @param output
	 *            The output markup where this value will be rendered.
	 */
	public void renderMessage(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMessage", output);
		}

		if (checkLevel(LEVEL_MESSAGE_ID, documentDisplayLevelFlag)) {
			renderSingleProperty(output, getDescriptor(80), getMessageID());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMessage");
		}
	}

	/**
	 * Render the document owner into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 */
	public void renderOwner(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOwner", output);
		}

		// Should not render label if it is empty.
		if (checkLevel(LEVEL_OWNER, documentDisplayLevelFlag) && StringUtils.isNotEmpty(getOwner())) {
			renderSingleProperty(output, getDescriptor(60) + ":", getOwner());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOwner");
		}
	}

	/**
	 * Render the server name into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 */
	public void renderServerName(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderServerName", output);
		}

		if (checkLevel(LEVEL_SERVER_NAME, documentDisplayLevelFlag)) {
			renderSingleProperty(output, getDescriptor(36) + ":", getServerName());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderServerName");
		}
	}

	/**
	 * Render the ID of the document into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 */
	public void renderDocumentID(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDocumentID", output);
		}

		if (checkLevel(LEVEL_DOCUMENT_ID, documentDisplayLevelFlag)) {
			renderSingleProperty(output, getDescriptor(3333) + ":", getDocumentID());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDocumentID");
		}
	}
	/**
	 * Render the description of the document into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 */
	public void renderDescription(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDescription", output);
		}
		String description = getRWDescription();
		if (checkLevel(LEVEL_DESCRIPTION, documentDisplayLevelFlag) && StringUtils.isNotEmpty(description)) {
			// HTML in description compliance
			if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0")) {
				description = HTMLHelper.encode(description);
			}
			renderSingleProperty(output, getDescriptor(643), description);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDescription");
		}
	}

	/**
	 * Render the path of the document into the given output
	 * 
	 * @param ioOutput
	 *            the output where the HTML content will be rendered.
	 */
	public void renderPath(MarkupOutput ioOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPath", ioOutput);
		}

		if (checkLevel(LEVEL_PATH, documentDisplayLevelFlag)) {
			Tag pathNode = getTagsFactory().newTag("label");
			pathNode.addTextChild(getDescriptor(651));
			pathNode.render(ioOutput);

			Tag imageNode = getTagsFactory().newSpanTag();
			imageNode.addChild(getDocumentPath());
			imageNode.render(ioOutput);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPath");
		}
	}
	/**
	 * Render for a dataset the start time of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetStartTime(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetStartTime", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_START_TIME, datasetDisplayLevelFlag)) {
			if (msg.getRequestStartTime() != null && msg.getRequestStartTime().length() > 0) {
				renderSingleProperty(output, getDescriptor(188) + ":", msg.getRequestStartTime());
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetStartTime");
		}
	}

	/**
	 * Render for a dataset the finish time of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetFinishTime(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetFinishTime", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_FINISH_TIME, datasetDisplayLevelFlag)) {
			String messageFinishTime = "";
			// Since && binds tighter than ||, the actual time is shown only when the status is 1
			// or 3 and the finish time is non-empty. Every other case shows descriptor 3755.
			if (msg.getRequestStatus() != 1 && msg.getRequestStatus() != 3
					|| msg.getRequestFinishTime() == null || msg.getRequestFinishTime().length() <= 0) {
				messageFinishTime = getDescriptor(3755);
			}
			else {
				messageFinishTime = HTMLHelper.encode(msg.getRequestFinishTime());
			}

			renderSingleProperty(output, getDescriptor(655), messageFinishTime);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetFinishTime");
		}
	}

	/**
	 * Render for a dataset the server name of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 * @deprecated with no replacement, legacy markups may still use {@link #DATASET_LEVEL_SERVER_NAME}
	 */
	@Deprecated
	public void renderDataSetServerName(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetServerName", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_SERVER_NAME, datasetDisplayLevelFlag)) {
			// This reads the document's server name, not a value from the message, so every
			// dataset row shows the same server.
			if (getServerName() != null) {
				renderSingleProperty(output, getDescriptor(36) + ":", getServerName());
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetServerName");
		}
	}
	/**
	 * Render for a dataset the message id of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetMessageID(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetMessageID", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_MESSAGE_ID, datasetDisplayLevelFlag)) {
			String caption = null;
			String messageId = msg.getID();
			// Empty or null IDs render nothing, label included.
			if (messageId != null && messageId.length() > 0) {
				renderSingleProperty(output, getDescriptor(80), messageId);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetMessageID");
		}
	}
	/**
	 * Render for a dataset the object id of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetID(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetID", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_REPORT_ID, datasetDisplayLevelFlag)) {
			String caption = null;
			String objectId = msg.getObjectID();
			if (objectId != null && objectId.length() > 0) {
				renderSingleProperty(output, getDescriptor(77), objectId);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetID");
		}
	}
	/**
	 * Render for a dataset the creation time information of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetMessageCreated(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetMessageCreated", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_CREATED_INFO, datasetDisplayLevelFlag)) {
			if (msg.getCreationTime() != null && msg.getCreationTime().length() > 0) {
				renderSingleProperty(output, getDescriptor(652), HTMLHelper.encode(msg.getCreationTime()));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetMessageCreated");
		}
	}

	/**
	 * Render for a dataset the last modification time information of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetMessageUpdated(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetMessageUpdated", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_LAST_UPDATE_INFO, datasetDisplayLevelFlag)) {
			if (msg.getModificationTime() != null && msg.getModificationTime().length() > 0) {
				renderSingleProperty(output, getDescriptor(653), HTMLHelper.encode(msg.getModificationTime()));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetMessageUpdated");
		}
	}
	/**
	 * Render for a dataset the name of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            The datase message spec.
	 */
	public void renderDataSetName(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetName", output);
		}

		if (msg != null) {
			Tag datasetNameNode = getTagsFactory().newTag("label");
			datasetNameNode.addTextChild(getDescriptor(78));
			datasetNameNode.render(output);

			Tag datasetNode = getTagsFactory().newSpanTag();
			// The display name is passed with the second argument true, unlike the other values,
			// which are encoded before rendering.
			datasetNode.addTextChild(msg.getDisplayName(), true);
			datasetNode.render(output);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetName");
		}
	}
	/**
	 * Render the data set owner of the document into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the message spec.
	 */
	public void renderDataSetOwner(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetOwner", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_OWNER, datasetDisplayLevelFlag)) {
			if (msg.getObjectCreator() != null && msg.getObjectCreator().length() > 0) {
				renderSingleProperty(output, getDescriptor(60) + ":", HTMLHelper.encode(msg.getObjectCreator()));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetOwner");
		}
	}
	/**
	 * Render for a data set the status of the data set into the given output
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param msg
	 *            the data set message spec.
	 */
	public void renderDataSetStatus(MarkupOutput output, WebMessage msg) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataSetStatus", new Object[] { output, msg });
		}

		if (msg != null && checkLevel(DATASET_LEVEL_STATUS, datasetDisplayLevelFlag)) {
			renderSingleProperty(output, getDescriptor(187) + ":", getDatasetStatus(msg.getRequestStatus()));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataSetStatus");
		}
	}
	/**
	 * Checks whether the given flag is set in the document display level.
	 * 
	 * @param levelFlag
	 *            The flag to check, for example {@link #LEVEL_MESSAGE_ID} or {@link #LEVEL_DOCUMENT_ID}.
	 * @return true if the flag is set.
	 */
	@Deprecated
	public boolean checkLevel(int levelFlag) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "checkLevel", String.valueOf(levelFlag));
		}
		boolean result = checkLevel(levelFlag, documentDisplayLevelFlag);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Checks if at least one of the flags LEVEL_SERVER_NAME | LEVEL_MESSAGE_ID | LEVEL_DOCUMENT_ID is on.
	 * 
	 * @deprecated
	 * @return true if at least one of the flags LEVEL_SERVER_NAME | LEVEL_MESSAGE_ID | LEVEL_DOCUMENT_ID is on, false otherwise.
	 */
	@Deprecated
	public boolean isAdvancedAreaVisible() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isAdvancedAreaVisible");
		}
		// The area counts as visible if any of the three advanced flags is set.
		boolean result = checkLevel(LEVEL_SERVER_NAME, documentDisplayLevelFlag) || checkLevel(LEVEL_MESSAGE_ID, documentDisplayLevelFlag) || checkLevel(LEVEL_DOCUMENT_ID, documentDisplayLevelFlag);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isAdvancedAreaVisible", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Retrieves the messages for each individual child.
	 * 
	 * @deprecated
	 * @return The child messages, or null in case of error.
	 */
	@Deprecated
	public WebMessages getChildrenMessages() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getChildrenMessages");
		}
		WebMessages childrenMsg = null;
		RWMessage rwDocumentMessage = getRWDocumentMessage();
		if (rwDocumentMessage != null) {
			try {
				childrenMsg = rwDocumentMessage.getChildMessages();
			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getChildrenMessages", "Child messages could not be obtained (" + e + "): " + e.getMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getChildrenMessages", childrenMsg);
		}
		return childrenMsg;
	}



	/**
	 * Retrieves the {@link WebEvent} used to show the document details.
	 * 
	 * @return The {@link WebEvent} used to show the document details, or null if the bean has no parent.
	 */
	protected WebEvent getShowDetailsEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getShowDetailsEvent");
		}
		WebEvent event = null;
		// Without a parent bean, no event is returned and no button or button script is rendered.
		if (_bean.getParent() != null) {
			event = _bean.getWebEvent(3105);
			if (event != null) {
				// setting the message id of the document
				event.setArgumentValue(3010, getRWDocumentMessage().getID());
				RequestKeys requestKeys = getRequestKeys();
				// When the request carries no allowExecute value, "0" is passed, so the details
				// page opened by the event does not offer execution.
				event.setArgumentValue(3016, (requestKeys != null && requestKeys.getValue(RK_ALLOW_EXECUTE_DOCUMENT) != null ? requestKeys.getValue(RK_ALLOW_EXECUTE_DOCUMENT): "0"));
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getShowDetailsEvent", event);
		}
		return event;
	}

	/**
	 * Used for accessing the RWMessage instance
	 * 
	 * @return the RWMessage instance if it was retrieved, null otherwise.
	 */
	protected RWMessage getRWDocumentMessage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getRWDocumentMessage", "Property value", _rwMessage);
		}
		return _rwMessage;
	}

	/**
	 * Used for accessing the RWDetails instance
	 * 
	 * @return the RWDetails instance if it was retrieved, null otherwise.
	 */
	protected RWDocumentDetails getRWDetails() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getRWDetails", "Property value", _rwDetails);
		}
		return _rwDetails;
	}

	/**
	 * Initialises the RWDocumentMessage for future use.
	 * 
	 * @throws WebBeanException
	 *             There was a problem looking for the RWBean.
	 * @throws WebObjectsException
	 *             There was a problem retrieving the RWMessage.
	 */
	protected void initializeRWDocumentMessage() throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeRWDocumentMessage");
		}
		try {
			// The fields are overwritten on each call. Any exception propagates to the caller,
			// which renders it as an error.
			_rwMessage = getRWBean().getRWInstance().getMessage(true);
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "initializeRWDocumentMessage");
			}
		}
	}

	/**
	 * Initialises the RWDetails for future use.
	 * 
	 * @throws WebBeanException
	 *             There was a problem looking for the RWBean.
	 * @throws WebObjectsException
	 *             There was a problem retrieving the document details.
	 */
	protected void initializeRWDetails() throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeRWDetails");
		}
		try {
			_rwDetails = getRWBean().getRWInstance().getDocumentDetails();
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "initializeRWDetails");
			}
		}
	}

	/**
	 * Retrieves the WebEvent to execute the document.
	 * 
	 * @param details
	 *            The document details.
	 * @return The WebEvent to execute the document.
	 */
	protected WebEvent getExecuteDocumentEvent(RWDetails details) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getExecuteDocumentEvent", details);
		}

		WebEvent event = null;
		String docId= details.getId();
		String msgId =details.getMessageId();
		// In HTML view mode the event comes from the root bean and carries the document ID,
		// message ID and the value 1. Otherwise the event from code 3103 gets 3 for argument 3115.
		if(isFeatureAvailable("document-html-view-mode")){
			event = _bean.getRoot().getWebEvent(2048001);
			if (event != null) {
				event.setArgumentValue(2048001, docId);
				event.setArgumentValue(2048002, msgId);
				event.setArgumentValue(2048092, String.valueOf(1));
			}
		} else{
			event = _bean.getRoot().getWebEvent(3103);
			if (event != null) {
				event.setArgumentValue(3115, String.valueOf(3));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getExecuteDocumentEvent", event);
		}
		return event;
	}

	/**
	 * Gets the description of the status of the {@link RWDataSetDetails} dataset.
	 * @param status the dataset status.
	 * @return The description of the status of the {@link RWDataSetDetails} dataset
	 */
	protected String getDatasetStatus(int status) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDatasetStatus", String.valueOf(status));
		}
		String statusDescription = "";
		// Codes without a case, such as 11, 12, 18 and 20, yield an empty description. Codes 19
		// and 21 share the same text.
		switch (status) {
			case 0:
				statusDescription = getDescriptor(2371);
				break;
			case 1:
				statusDescription = getDescriptor(196);
				break;
			case 2:
				statusDescription = getDescriptor(197);
				break;
			case 3:
				statusDescription = getDescriptor(96);
				break;
			case 4:
				statusDescription = getDescriptor(198);
				break;
			case 5:
				statusDescription = getDescriptor(3681);
				break;
			case 6:
				statusDescription = getDescriptor(3682);
				break;
			case 7:
				statusDescription = getDescriptor(201);
				break;
			case 8:
				statusDescription = getDescriptor(93);
				break;
			case 9:
				statusDescription = getDescriptor(202);
				break;
			case 10:
				statusDescription = getDescriptor(203);
				break;
			case 13:
				statusDescription = getDescriptor(204);
				break;
			case 14:
				statusDescription = getDescriptor(205);
				break;
			case 15:
				statusDescription = getDescriptor(206);
				break;
			case 16:
				statusDescription = getDescriptor(3754);
				break;
			case 17:
				statusDescription = getDescriptor(208);
				break;
			case 19:
			case 21:
				statusDescription = getDescriptor(2372);
				break;
			case 22:
				statusDescription = getDescriptor(2374);
				break;
			default:
				statusDescription = "";
				break;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDatasetStatus", statusDescription);
		}
		return statusDescription;

	}
	/**
	 * Retrieves the WebEvent to execute the document of the given message.
	 * 
	 * @param message
	 *            A RWMessage.
	 * @return The WebEvent to execute the specified message.
	 */
	protected WebEvent getExecuteDocumentEvent(RWMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getExecuteDocumentEvent", message);
		}

		WebEvent event = null;
		String msgID = message.getID();
		String docID = message.getObjectID();
		if(isFeatureAvailable("document-html-view-mode")){
			// This overload takes the event from this bean rather than the root bean. It passes
			// the message ID as argument 2048001 and the document ID as 2048002.
			event = _bean.getWebEvent(2048001);
			if (event != null) {
				event.setArgumentValue(2048001, msgID);
				event.setArgumentValue(2048002, docID);
			}
		} else{
			event = _bean.getWebEvent(3103);
			if (event != null) {
				event.setArgumentValue(3115, String.valueOf(3));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getExecuteDocumentEvent", event);
		}
		return event;
	}
	/**
	 * Retrieves the document {@link TransformInstance} to use to render the path of the report/document.
	 * @param rwBean A RWBean. This inner transform will be added to this RWBean.
	 * @return The {@link TransformInstance} to use to render the path of the report/document
	 * @deprecated with no replacement
	 */
	@Deprecated
	protected TransformInstance getRWDocumentPathTransform(RWBean rwBean) {
		String pathTransformName = getStringValue(documentPathStyle);
		TransformInstance pathTransformInstance = null;

		if (StringUtils.isNotEmpty(pathTransformName)) {
			pathTransformInstance = BeanHelper.addStyle(rwBean, pathTransformName);
		}

		// If no style was configured, or adding it failed, a default path transform is attached,
		// keyed by the bean name plus "_MSTRDefaultTransform". A key clash is only logged, and the
		// instance is still returned.
		if (pathTransformInstance == null) {// If still null
			pathTransformInstance = rwBean.addTransform(new ObjectPathXHTMLTransform());
			try {
				pathTransformInstance.setKey(rwBean.getName() + "_MSTRDefaultTransform");
			}
			catch (KeyAlreadyExistsException kaee) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getRWDocumentPathTransform", "Key could not be defined for default transform", kaee);
			}
		}

		return pathTransformInstance;
	}

	/**
	 * Render the specified label and value to the given output.
	 * 
	 * @param output
	 *            the output where the HTML content will be rendered.
	 * @param label
	 *            The label content
	 * @param value
	 *            the value content
	 */

	private void renderSingleProperty(MarkupOutput output, String label, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSingleProperty", new Object[] { output, label, value });
		}
		Tag node = getTagsFactory().newTag("label");
		node.addTextChild(label);
		node.render(output);
		Tag valueNode = getTagsFactory().newSpanTag();
		valueNode.addTextChild(value);
		valueNode.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSingleProperty");
		}
	}

	/**
	 * Retrieves the PathBean transform using the specified style. Renders the document path.
	 * 
	 * @return A MarkupOutput that contains the document full path.
	 */
	private MarkupOutput getDocumentPath() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDocumentPath");
		}
		WebBeanFactory wbf = WebBeanFactory.getInstance();
		MarkupOutput output = wbf.newMarkupOutput();

		PathBean pathBean = getPathBean();
		// A null result here leaves the path span in renderPath without path content.
		if (pathBean == null) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPath", "Cannot find PathBean");
			return null;
		}
		Transformable transformable = pathBean;

		String styleName = getStringValue(documentPathStyle);

		// No path is rendered unless the documentPathStyle parameter names a style. Its default is
		// an empty string.
		if (StringUtils.isEmpty(styleName)) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPath", "The style specified as  formal parameter '" + FP_DOCUMENT_PATH_STYLE + "' is empty");
			return null;
		}

		// The style has to be registered on the PathBean before transform can look it up by name.
		BeanHelper.addStyle(transformable, styleName);
		try {
			MarkupOutput markupOutput = transformable.transform(styleName);
			output.append(markupOutput);

		}
		catch (IllegalArgumentException iae) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPath", "Error transforming the PathBean with style: '" + styleName + "'.", iae);
		}
		catch (IllegalStateException ise) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPath", "Error transforming the PathBean with style: '" + styleName + "'.", ise);
		}
		catch (TransformDoesNotExistException tdnee) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPath", "Error transforming the PathBean with style: '" + styleName + "'.", tdnee);
		}
		catch (KeyDoesNotExistException kdnee) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPath", "Error transforming the PathBean with style: '" + styleName + "'.", kdnee);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDocumentPath", output);
		}
		return output;
	}

	/**
	 * Retrieves the PathBean added to the root bean.
	 * 
	 * @return The PathBean added to the root bean. Null if there is a problem retrieving it.
	 */
	private PathBean getPathBean() {
		PathBean pathBean = null;
		// The PathBean is found by class among the root bean's children. The result is null if
		// there is none.
		pathBean = (PathBean) _bean.getRoot().getChildByClass(PathBean.class);
		return pathBean;
	}

}
