package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * PromptsSubscriptionTransform is used to render Prompt objects inside a
 * prompt container that is contained in a schedule or subscription.
 * <p>
 * The <code>PromptsSubscriptionTransform</code> class uses the
 * <code>MarkupOutput</code> interface to render markup.
 */
public class PromptsSubscriptionTransform extends PromptsClassicTransform 
{
	private WebEvent _cancelEvent;
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptsSubscriptionTransform";
	
	/**
	 * The constructor indicates that the "formID" transform-level parameter
	 * is not used in this transform.
	 */
	public PromptsSubscriptionTransform () {
		
		// the formID parameter is not used in the Create Subscription prompts rendering
		setAnnotation (formID, FormalParameterAnnotation.NOT_USED);
	}


	/**
	 * Render the starting point for a Prompt container form. In DHTML mode,
	 * when the prompt summary is not viewable, a script with the prompt
	 * argument names is rendered.
	 *
	 * @param out The <code>MarkupOutput</code> object being used to render markup.
	 */
	public void renderFormStart (MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderFormStart", out);

		// The script is written only in DHTML mode when the prompt summary is hidden. It gives
		// client-side script the request argument names and the pin limit.
		if (isDhtmlMode && !isPromptSummaryViewable ()) {
			int pinnableCount = 0;
			try
			{
				// If the count fails, the error is logged and the pin limit stays at 0, so the
				// script is still rendered.
				pinnableCount = getPromptsBean().getCount( 63 );
			}
			catch (WebBeanException e)
			{

				// log error and continue
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFormStart", 
						 		"(" + e.getErrorCode() + ") Error obtaining prompt count information: " + e.getMessage());
			}

			Tag scriptTag = getTagsFactory().newScriptTag ();

			// The argument names are inserted between single quotes without escaping, so they must
			// not contain quote characters.
			scriptTag.addTextChild("promptJSAnswerName = '"
				+ getAnswerEvent ().getArgumentName (8214) + "';\n");

			scriptTag.addTextChild("promptJSListBoxName = '"
				+ getAnswerEvent ().getArgumentName (8216) + "';\n");

			scriptTag.addTextChild("promptJSDimensionName = '"
				+ getAnswerEvent ().getArgumentName (8219) + "';\n");

			scriptTag.addTextChild("promptJSMaxPin = "
				+ String.valueOf(pinnableCount) + ";\n");
			
			scriptTag.addTextChild("promptJSFuncName = '"
				+ getAnswerEvent ().getArgumentName (8222) + "';\n");

			// Render the tag
			scriptTag.render (out);
		}
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderFormStart");
	}

	
	/**
	 * Render the end of the Prompt container form.
	 *
	 * @param out The <code>MarkupOutput</code> object being used to render markup.
	 */
	public void renderFormEnd (MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderFormEnd", out);
		
		// In one-by-one display mode without a summary, the root folder browser state has to be
		// carried in a hidden field.
		if (!showPromptSummary () && isOneByOneDisplayMode()) {
			renderRootFolderBrowserHiddenValue (out);
		}

		// add the hidden variable to indicate that the prompts have been loaded
		InputTag promptsLoadedTag = HTMLHelper.newInputHidden("promptLoaded", "1", newNamespaceEncoder());
		promptsLoadedTag.render(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderFormEnd");
	}

	/**
	 * Return the "cancel" WebEvent.
	 *
	 * @return WebEvent
	 */
	protected WebEvent getCancelEvent () {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getCancelEvent");

		// The event is resolved once and then cached. A schedule parent and a subscription parent
		// each use their own cancel event, and any other parent falls back to the superclass.
		if (_cancelEvent == null) {
			// it could be a schedule or subscription container;
			// pick the cancel event of the parent bean
			if (getPromptsBean().getParent() instanceof ScheduleBean) 
				_cancelEvent = getPromptsBean().getWebEvent (512004);
			else if (getPromptsBean().getParent() instanceof SubscriptionBean) 
				_cancelEvent = getPromptsBean().getWebEvent (256004);
			else _cancelEvent = super.getCancelEvent();
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getCancelEvent", _cancelEvent);
		
		return _cancelEvent;
	}


	/**
	 * Renders the form action buttons by delegating to
	 * renderCancelSubscription().
	 *
	 * @param out
	 *            The <code>MarkupOutput</code> object that can be used to
	 *            output results.
	 */
	public void renderExecuteButtons (MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderExecuteButtons", out);

		renderCancelSubscription (out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderExecuteButtons");
	}

	/**
	 * Renders the finish button and, if there is a cancel event, the cancel button.
	 *
	 * @param out The <code>MarkupOutput</code> object being used to render the buttons.
	 */
	public void renderCancelSubscription (MarkupOutput out) 
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderCancelSubscription", out);
		
		WebEvent cancelEv = getCancelEvent ();

		// The finish button is always rendered. The cancel button follows only when a cancel event
		// exists, and it is named by that event's ID.
		InputTag button = HTMLHelper.newInputSubmit(getAnswerEvent().getArgumentName(8211),
				                      				getDescriptor(1442),
				                      				newNamespaceEncoder());
		button.setCssClass("mstrButton");
		button.render(out);

		if (cancelEv != null) {
		    button = HTMLHelper.newInputSubmit (String.valueOf (cancelEv.getID ()), getDescriptor (221),
		    																newNamespaceEncoder());
		    button.setCssClass("mstrButton");
		    button.render(out);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderCancelSubscription");
	}
}
