/*
 * Renders a confirmation dialog, inside a form posting the bean's save event, for a schedule bean
 * that has a duplicate or mobile duplicate subscription. The successful state logs a warning and
 * then renders the same markup as the waiting state. initializeTransform must run first, because
 * every render step and the save, cancel and return event getters read the schedule bean it
 * stores. Those three events are fetched once and cached in private fields. renderFormStart and
 * renderFormEnd open and close the form around the dialog and share the indent counter, raising
 * and lowering it by one.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

/**
 * Provides view and behavior for overwrite confirmation when saving a Web Schedule object.
 * <p>
 * Supported bean:
 * <ul>
 * <li>ScheduleBean
 * </ul>
 * <p>
 * View Mode: <OL>
 * <LI>WAITING_FOR_USER_INPUT: Displays save and cancel buttons to save and cancel this bean.</LI>
 * <LI>{@link com.ralrerix.web.beans.RequestStates#SUCCESSFUL SUCCESSFUL}: Logs a warning and renders the same view as WAITING_FOR_USER_INPUT.</LI>
 * </OL>
 * <p>
 * Formal Parameters:<ul>
 *   <li>{@link #FP_IMG_GRAPH FP_IMG_GRAPH}
 *   <li>{@link #FP_IMG_GRID FP_IMG_GRID}
 *   <li>{@link #FP_IMG_DOCUMENT FP_IMG_DOCUMENT}
 * </ul>
 *
 * @deprecated
 */
@Deprecated
public class ScheduleOverwriteTransform extends AbstractAppTransform {

	////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////
	/** Class name. */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ScheduleOverwriteTransform";

	// Data Members
	ScheduleBean _scheduleBean = null;

	// Formal Parameters
	/**
	 * Name of the graph image.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static final String FP_IMG_GRAPH = "graphImage";
	/**
	 * Name of the regular grid image.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static final String FP_IMG_GRID = "gridImage";
	/**
	 * Name of the grid-graph image.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static final String FP_IMG_GRID_GRAPH = "gridGraphImage";
	/**
	 * Name of the document image.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static final String FP_IMG_DOCUMENT = "documentImage";
	
	/**
	 * Name of the RW document image.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static final String FP_IMG_RW_DOCUMENT = "rwDocumentImage";
	/**
	 * Name of the datamart image.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static final String FP_IMG_DATAMART = "datamartImage";
	
	/**
	 * Style name handed to the object-info GUI component in renderObjectInfo; its default is
	 * "SubsObjectInfoStyle" and it is the only parameter here annotated USABLE.
	 */
	public FormalParameter objectInfoStyle;
	public static final String FP_OBJECT_INFO_STYLE = "objectInfoStyle";

	// View modes
	/** View Mode: Grid mode. **/
	public final int VIEW_MODE_GRID = 0;
	/** View Mode: Graph mode. **/
	public final int VIEW_MODE_GRAPH = 1;
	/** View Mode: Grid-Graph mode. **/
	public final int VIEW_MODE_GRID_GRAPH = 2;
	/** View Mode: Document mode. **/
	public final int VIEW_MODE_DOCUMENT = 3;

	@Deprecated
	public FormalParameter graphImage;
	@Deprecated
	public FormalParameter gridGraphImage;
	@Deprecated
	public FormalParameter gridImage;
	@Deprecated
	public FormalParameter datamartImage;
	@Deprecated
	public FormalParameter documentImage;
	@Deprecated
	public FormalParameter rwDocumentImage;

	// ///////////////////////////////////////////////////////////////////
	// Constructors and initialization
	// ///////////////////////////////////////////////////////////////////

	/** Default Constructor. */
	public ScheduleOverwriteTransform() {
		// The CSS file is set to the subscriptions stylesheet, and the cssFile parameter is then
		// annotated IGNORED further down.
		cssFile.setValue("Subscriptions.css"); //$NON-NLS-1$
		
		// Each image parameter is registered with a default file name and a description, then
		// marked deprecated below with a note that CSS class names now supply the image.
		graphImage = addFormalParameter(FP_IMG_GRAPH, 1, "graph_big.gif", //$NON-NLS-1$
				"Name of the image used to display when overwriting a graph report subscription."); //$NON-NLS-1$
		gridImage = addFormalParameter(FP_IMG_GRID, 1, "report_big.gif", //$NON-NLS-1$
				"Name of the image used to display when overwriting a grid report subscription."); //$NON-NLS-1$
		gridGraphImage = addFormalParameter(FP_IMG_GRID_GRAPH, 1, "gridGraphIconForHelp.gif", //$NON-NLS-1$
				"Name of the image used to display when overwriting a grid-graph report subscription."); //$NON-NLS-1$
		datamartImage = addFormalParameter(FP_IMG_DATAMART, 1, "datamart_big.gif", //$NON-NLS-1$
				"Name of the image used to display when overwriting a datamart report subscription."); //$NON-NLS-1$
		documentImage = addFormalParameter(FP_IMG_DOCUMENT, 1, "document_big.gif", //$NON-NLS-1$
				"Name of the image used to display when overwriting a document subscription."); //$NON-NLS-1$
		rwDocumentImage = addFormalParameter(FP_IMG_RW_DOCUMENT, 1, "rwdocument_big.gif", //$NON-NLS-1$
				"Name of the image used to display when overwriting a document subscription."); //$NON-NLS-1$

		objectInfoStyle = addFormalParameter(FP_OBJECT_INFO_STYLE, 1, "SubsObjectInfoStyle",
				"Formal parameter: Indicate which style should be used for rendering the object information");

		setAnnotation(objectInfoStyle, FormalParameterAnnotation.USABLE);

		setAnnotation(cssFile, FormalParameterAnnotation.IGNORED);

		setDeprecated(graphImage, "The image is now defined by css class name");
		setDeprecated(gridImage, "The image is now defined by css class name");
		setDeprecated(gridGraphImage, "The image is now defined by css class name");
		setDeprecated(datamartImage, "The image is now defined by css class name");
		setDeprecated(documentImage, "The image is now defined by css class name");
		setDeprecated(rwDocumentImage, "The image is now defined by css class name");
		
	}

	// ///////////////////////////////////////////////////////////////////
	// Transform methods
	// ///////////////////////////////////////////////////////////////////

	/**
	 * Called each time this transform is invoked. Performs any necessary per-request initialization.
	 * 
	 * @param bean : The bean being transformed by this instance for this request.
	 */
	@Override
	public void initializeTransform(Transformable bean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean); //$NON-NLS-1$
		}

		super.initializeTransform(bean);

		// The cast throws ClassCastException for any other bean type, matching
		// getSupportedBeanType. Until this assignment runs, the event getters return null.
		_scheduleBean = (ScheduleBean) bean;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform"); //$NON-NLS-1$
		}
	}

	/**
	 * Logs a warning and renders the same markup as when waiting for user input.
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		// The warning is logged on every call in this state, and the markup that follows is
		// identical to the waiting-for-input view.
		Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "The bean '" + _scheduleBean.getName()
				+ "' was in succesfull state. The page will not go back to the subscriptions list.");

		transformForRequestWaitingForUserInput(output);
	}

	/**
	 * Overrides superclass implementation to render the overwrite confirmation inside the form for saving this bean.
	 */
	@Override
	public void transformForRequestWaitingForUserInput(MarkupOutput output) {
		renderFormStart(output);

		// The hand-built dialog is produced only when renderLayout returns false. The form start
		// and end always wrap the output either way.
		if (!renderLayout(output)) {
			Tag dialog = getTagsFactory().newDivTag();
			dialog.setCssClass(_cssPrefix + "mstrPanelPortrait");
			dialog.setId("divSubsConfirmOverwrite");

			// Dialog structure: a titlebar div, a body div holding the message div, then a
			// buttonbar div. CSS classes carry _cssPrefix so skins can restyle them.
			Tag title = dialog.addChild("div");
			title.setCssClass(_cssPrefix + "titlebar");
			renderTitle(title.getContent());

			Tag container = dialog.addChild("div");
			container.setCssClass(_cssPrefix + "body");

			Tag message = container.addChild("div");
			message.setCssClass(_cssPrefix + "message");

			// The first child div is left empty. Text for each section goes into the content of
			// the message div.
			message.addChild("div");
			MarkupOutput divContent = message.getContent();

			// The regular and mobile duplicate sections are independent, so the message may hold
			// one, both or neither. With neither, the dialog shows only the title and the buttons.
			WebSchedule duplicate = _scheduleBean.getDuplicate();
			if (duplicate != null) {
				renderMessageTitle(divContent);
				renderObjectInfo(divContent);
				Tag scheduleDiv = message.addChild("div");
				scheduleDiv.setCssClass(_cssPrefix + "schedule");
				renderTriggerInfo(scheduleDiv.getContent(), duplicate);
				// The message content is fetched again after the schedule child div is added, and
				// the duplicate text and question are written to that value.
				divContent = message.getContent();
				renderDuplicateMessage(divContent);
				renderAreYouSure(divContent);
			}

			WebSchedule mobileDuplicate = _scheduleBean.getMobileDuplicate();
			if (mobileDuplicate != null) {
				// A paragraph break is inserted only when both sections render, separating the
				// mobile section from the one above it.
				if (_scheduleBean.getDuplicate() != null) {
					divContent.append("<p>");
				}
				renderMessageTitle(divContent);
				renderObjectInfo(divContent);
				Tag scheduleDiv = message.addChild("div");
				scheduleDiv.setCssClass(_cssPrefix + "schedule");
				renderTriggerInfo(scheduleDiv.getContent(), mobileDuplicate);
				divContent = message.getContent();
				renderMobileMessage(divContent);
				renderAreYouSure(divContent);
			}

			Tag buttonBar = dialog.addChild("div");
			buttonBar.setCssClass(_cssPrefix + "buttonbar");
			renderExecuteButtons(buttonBar.getContent());
			dialog.render(output);
		}

		renderFormEnd(output);
	}

	public void renderMessageTitle(MarkupOutput output) {
		Tag div = getTagsFactory().newDivTag();
		div.addTextChild(getDescriptor(1120));
		div.render(output);
	}

	/**
	 * Writes the duplicate text and then the mobile text unconditionally, without checking which
	 * duplicates the bean holds.
	 */
	public void renderMessageFooter(MarkupOutput output) {
		renderDuplicateMessage(output);
		renderMobileMessage(output);
	}

	public void renderDuplicateMessage(MarkupOutput output) {
		Tag div = getTagsFactory().newDivTag();
		div.addTextChild(getDescriptor(3187));
		div.addTextChild(getDescriptor(3188));
		div.render(output);
	}

	public void renderMobileMessage(MarkupOutput output) {
		Tag div = getTagsFactory().newDivTag();
		try {
			// Picks one pair of texts when the target is a ReportBean and the other pair for any
			// other target, with a non-breaking space between the two parts. If getTarget throws,
			// no child is added, the warning is logged and an empty div is still rendered.
			if (_scheduleBean.getTarget() instanceof ReportBean) {
				div.addTextChild(getDescriptor(5012));
				div.addTextChild("&nbsp;");
				div.addTextChild(getDescriptor(5014));
			} else {
				div.addTextChild(getDescriptor(5013));
				div.addTextChild("&nbsp;");
				div.addTextChild(getDescriptor(5015));
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMobileMessage", "Could not retrieve object information.", e);
		}
		div.render(output);
	}

	public void renderAreYouSure(MarkupOutput output) {
		Tag div = getTagsFactory().newDivTag();
		div
				.addTextChild(getDescriptor(1118));
		div.render(output);
	}

	public void renderTitle(MarkupOutput output) {
		Tag title = getTagsFactory().newSpanTag();
		title.setCssClass(_cssPrefix + "title");
		title.addTextChild(getDescriptor(3179));
		title.render(output);
	}

	public void renderObjectInfo(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] params = { output };
			Log.logger.entering(CLASS_NAME, "renderObjectInfo", params); //$NON-NLS-1$
		}

		// Target stays null when getTarget throws, and the component is then given that null
		// target.
		ObjectBean target = null;
		try {
			target = _scheduleBean.getTarget();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderObjectInfo", "Could not retrieve object information.", e);
		}

		GuiElementFactory elementFactory = GuiElementFactory.getInstance();
		GuiComponent objectInfo = elementFactory.newGuiComponent();

		objectInfo.setName("object_info");
		objectInfo.setWebComponent(target);
		objectInfo.setStyle(getStringValue(objectInfoStyle));
		output.append(objectInfo.renderElement());
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderObjectInfo"); //$NON-NLS-1$
		}
	}

	/**
	 * Uses the trigger selected on the bean, resolved through getTrigger, rather than the trigger
	 * of a duplicate schedule.
	 */
	public void renderTriggerInfo(MarkupOutput output) {
		renderTriggerInfo(output, getTrigger());
	}

	public void renderTriggerInfo(MarkupOutput output, WebSchedule schedule) {
		renderTriggerInfo(output, schedule.getTrigger());
	}

	/**
	 * Writes a label, a colon and a span with the trigger's display name. It writes nothing at all
	 * when the trigger is null.
	 */
	private void renderTriggerInfo(MarkupOutput output, WebScheduleTrigger trigger) {
		if (trigger != null) {
			Tag label = getTagsFactory().newTag("label");
			label.addTextChild(getDescriptor(1085));
			label.addTextChild(":");
			label.render(output);

			Tag info = getTagsFactory().newSpanTag();
			info.addTextChild(trigger.getDisplayName(), true);
			info.render(output);
		}
	}

	/**
	 * Renders save and cancel buttons.
	 */
	public void renderExecuteButtons(MarkupOutput output) {
		WebEvent save = getSaveEvent();
		WebEvent cancel = getCancelEvent();

		if (save != null) {
			// The argument is set on the cached save event object, so it persists across later
			// calls on this instance. The second argument is added only when the bean is mobile
			// enabled.
			save.setArgumentValue(512006, "1"); //$NON-NLS-1$
			if (_scheduleBean.isMobileEnabled()) {
				save.setArgumentValue(5120016, "1");
			}
			// The submit button's name is the event ID as a string, encoded by a new namespace
			// encoder, so submitting it fires that event.
			InputTag button = HTMLHelper.newInputSubmit(String.valueOf(save.getID()), getDescriptor(673),
					newNamespaceEncoder());

			button.setCssClass("mstrButton");
			button.render(output);

		}

		if (cancel != null) {
			InputTag button = HTMLHelper.newInputSubmit(String.valueOf(cancel.getID()), getDescriptor(221),
					newNamespaceEncoder());

			button.setCssClass("mstrButton");
			button.render(output);

		}
	}

	/**
	 * Takes the first ID in the bean's selected triggers and does a linear search of the available
	 * triggers for an equal ID. For example, selected ["T2"] against available [T1, T2] returns T2
	 * on the second pass. Returns null when nothing is selected, nothing matches, or a
	 * WebBeanException is thrown.
	 */
	WebScheduleTrigger getTrigger() {
		WebScheduleTrigger trigger = null;
		try {
			SimpleList triggers = _scheduleBean.getAvailableTriggers();
			if (_scheduleBean.getTriggers().size() > 0) {
				String triggerID = (String) _scheduleBean.getTriggers().item(0);
				if (triggers.size() > 0) {
					for (int i = 0; i < triggers.size(); i++) {
						WebScheduleTrigger currentTrigger = (WebScheduleTrigger) triggers.item(i);
						if (currentTrigger.getID().equals(triggerID)) {
							trigger = currentTrigger;
							break;
						}
					}
				}
			}
		} catch (WebBeanException e) {
			trigger = null;
		}

		return trigger;
	}

	/**
	 * Renders form based on the bean's form event.
	 * 
	 * @param output The output object to write this transform's contents to.
	 */
	public void renderFormStart(MarkupOutput output) {
		// Opens the form for the save event at the current indent. The increment must be balanced
		// by the decrement in renderFormEnd, so the two must be called in pairs.
		getEventManager().generateOpenFormForEvent(output, indent, getSaveEvent());
		output.append("\n");
		indent++;
	}

	/**
	 * Renders the hidden event inputs and closes the form.
	 * 
	 * @param output The output object where to write contents.
	 */
	public void renderFormEnd(MarkupOutput output) {
		// The list holds cancel, save and return in that order, and may contain null entries when
		// a getter returns null.
		ArrayList hiddenEvents = new ArrayList();
		hiddenEvents.add(getCancelEvent());
		hiddenEvents.add(getSaveEvent());
		hiddenEvents.add(getReturnEvent());

		// Undoes the increment made in renderFormStart before the closing markup is written.
		indent--;

		if (getReturnEvent() != null) {
			// A hidden input named with the return event ID and valued "1" is written only when a
			// return event exists.
			InputTag input = HTMLHelper.newInputHidden(String.valueOf(getReturnEvent().getID()), "1", newNamespaceEncoder());
			input.render(output);
		}

		HTMLHelper.generateHiddenInputsForEventList(output, getContainerServices(), 0, hiddenEvents, false, 1,
				newNamespaceEncoder());
		if (getSaveEvent() != null) {
			// Runs after the hidden inputs are generated and sets default state level 1 on the
			// save event's source. It is skipped when there is no save event.
			getSaveEvent().getSource().setDefaultStateLevel(1);
		}

		// Closes the form opened in renderFormStart, followed by a blank line.
		output.append("</FORM>\n");
		output.append("\n");
	}

	public WebEvent getSaveEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSaveEvent"); //$NON-NLS-1$
		}
		// Lazy fetch: while no bean is bound, this returns null and tries again on the next call.
		// Once set, the event stays cached because nothing in this class clears _saveEvent,
		// including initializeTransform.
		if ((_saveEvent == null) && (_scheduleBean != null)) {
			_saveEvent = _scheduleBean.getWebEvent(512001);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSaveEvent", _saveEvent); //$NON-NLS-1$
		}

		return _saveEvent;
	}

	@Override
	public WebEvent getCancelEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCancelEvent"); //$NON-NLS-1$
		}
		// Same lazy caching as getSaveEvent, applied to the cancel event.
		if ((_cancelEvent == null) && (_scheduleBean != null)) {
			_cancelEvent = _scheduleBean.getWebEvent(512004);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCancelEvent", _cancelEvent); //$NON-NLS-1$
		}
		return _cancelEvent;
	}

	public WebEvent getReturnEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReturnEvent"); //$NON-NLS-1$
		}
		// Same lazy caching as getSaveEvent, applied to the return event that renderFormEnd writes
		// as a hidden input.
		if ((_returnEvent == null) && (_scheduleBean != null)) {
			_returnEvent = _scheduleBean.getWebEvent(3026);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReturnEvent", _returnEvent); //$NON-NLS-1$
		}
		return _returnEvent;
	}

	/**
	 * Caches filled on first successful lookup by the matching getters and read through them
	 * everywhere else.
	 */
	private WebEvent _saveEvent;
	private WebEvent _cancelEvent;
	private WebEvent _returnEvent;

	/**
	 * Returns the class type that is supported by this transform.
	 * 
	 * @return The class type supported by this transform.
	 */
	@Override
	public Class getSupportedBeanType() {
		// The framework uses this type to decide which beans this transform accepts, which
		// guarantees the cast in initializeTransform.
		return ScheduleBean.class;
	}

	public String getDescription() {
		return "Renders the overwrite confirmation for saving Web Subscriptions.";
	}

}
