/*
 * Renders a schedule-selection preferences form backed by an AssociatedSchedulesBean found as the
 * "schedule" child of the PreferencesBean. initializeTransform must run first: it stores both
 * beans and prepares a SchedulesGUIRenderer, which the type and cart render methods delegate to.
 * The form opens for the save event and closes after hidden inputs naming the save and cancel
 * events. The save event is looked up once and cached.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PreferencesBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.AssociatedSchedulesBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;

/**
 * Delegates schedule drawing to a SchedulesGUIRenderer that is set up once during initialization.
 */
public class PreferencesScheduleTransform extends PreferencesGeneralTransform 
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesScheduleTransform";

	/**
	 * Created and prepared in initializeTransform. Until then it is null, and both delegating
	 * render methods would throw.
	 */
	private SchedulesGUIRenderer sgr;

	private PreferencesBean _prefsBean;
	private AssociatedSchedulesBean _scheduleBean;
	private WebEvent _saveEvent;

    /**
     * Requires a PreferencesBean; any other Transformable fails the cast with ClassCastException.
     */
    public void initializeTransform(Transformable theTransformable) 
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform",
                                theTransformable);
        }

        super.initializeTransform(theTransformable);

		_prefsBean = (PreferencesBean)theTransformable;
		_scheduleBean = (AssociatedSchedulesBean) _prefsBean.getChild("schedule");

		// The renderer learns the request argument names from the save event, so its inputs are
		// submitted as arguments of that event. prepareToRender runs only after the bean and both
		// properties are set.
		sgr = new SchedulesGUIRenderer(getAppContext());
		sgr.setScheduleBean(_scheduleBean);
		sgr.setProperty("scheduleTypeArgName", 
						getEventSave().getArgumentName(411201));
		sgr.setProperty("selectedSchedulesArgName", 
						getEventSave().getArgumentName(411202));
		sgr.prepareToRender();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }
    
	public void renderScheduleTypes(MarkupOutput out) {
		sgr.renderScheduleTypes(out);
	}
	
	public void renderScheduleShoppingCart(MarkupOutput out) {
		out.append("<div class='scheduleCartWrapper'>");
		sgr.renderScheduleShoppingCart(out);
		out.append("</div>");
	}
	
	public void renderSave(MarkupOutput output)
    {
        // Render the Save button
		WebEvent saveEvent = getEventSave();
        // If no save event was found, no button is written at all.
        if (saveEvent != null) {
			InputTag saveBtn = HTMLHelper.newInputSubmit(
                                        String.valueOf(saveEvent.getID()),
                                        getDescriptor(118),
                                        newNamespaceEncoder());
			saveBtn.setCssClass("mstrButton");
            saveBtn.render(output);
        }
    }
	
	public void renderCancel(MarkupOutput output) {
        // Render the Cancel button
		WebEvent cancelEvent = getEventCancel();
        // A missing cancel event likewise suppresses the button.
        if (cancelEvent != null) {
			InputTag cancelBtn = HTMLHelper.newInputSubmit(
                                        String.valueOf(cancelEvent.getID()),
                                        this.getDescriptor(221),
                                        newNamespaceEncoder());
			cancelBtn.setCssClass("mstrButton");
            cancelBtn.render(output);
        }
	}
	
	/**
	 * Looks up event 411201 on the schedule bean on first use and caches it. It returns null when
	 * the bean is null, and keeps retrying on later calls while the result stays null.
	 */
	public WebEvent getEventSave() {
		if(_saveEvent == null && _scheduleBean != null) {
			_saveEvent = _scheduleBean.getWebEvent(411201);
		}
		return _saveEvent;
	}

	/**
	 * Not cached, and it reads _scheduleBean directly, so it needs initializeTransform to have
	 * run.
	 */
	public WebEvent getEventCancel() {
		return _scheduleBean.getWebEvent(3170);
	}
	
	// Render the hidden HTML elements that specify which WebEvents to fire.
    public void renderHiddenInputs(MarkupOutput output)
    {
        // The list always holds two entries, save then cancel, either of which may be null.
        ArrayList events = new ArrayList();

		events.add(getEventSave());
		events.add(getEventCancel());
		
		HTMLHelper.generateHiddenInputsForEventList(
													output,
													getContainerServices(),
													0,
													events,
													false,
													1,
													newNamespaceEncoder());
    }

	/**
	 * Opens the form using the cached save event from getEventSave.
	 */
	public void renderFormStart(MarkupOutput output, WebEvent theSaveEvent) {
        getEventManager().generateOpenFormForEvent(output, indent, getEventSave());
	}
	
	public void renderFormEnd(MarkupOutput output, WebEvent theSaveEvent) {
		// Hidden event inputs are written before the closing tag so they are submitted with the
		// form.
		renderHiddenInputs(output);
		output.append("</FORM>\n\n");
	}
	
	public void renderUpdateConfirmation(MarkupOutput output) {
		// The save message appears only when the bean's XML status equals 3.
		if(_scheduleBean.getXMLStatus() == 3) {
			renderSaveMessage(output);
		}
	}
	
	public void renderWarning(MarkupOutput output) {
		// Writes a div with an empty inline style and the warning CSS class, holding descriptor
		// text as its child.
		Tag warningTag = getTagsFactory().newDivTag();
		warningTag.setStyle("");
		warningTag.setCssClass("mstrScheduleWarning");
		warningTag.addTextChild(getDescriptor(9275));
		warningTag.render(output);
	}

}
