package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Renders each available display unit as a checkbox; the checked units become the prompt answer.
 */
public class PromptCheckboxTransform extends AbstractPromptObjectTransform implements LayoutTransform {
	
	private static final String CLASS_NAME = PromptCheckboxTransform.class.getName();
	
	/**
	 * Caches the complexity result for the transform's lifetime; null means not yet computed.
	 */
	private Boolean _isAnswerComplex = null;

	/**
	 * Set the css for the transform.
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}
		super.initializeCss();
		_globalCss = "prmCheckbox";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
	}
	
	/**
	 * Overridden to determine if the existing prompt answers are complex (unparseable)
	 *
	 * @return true if the prompt answer is complex
	 */
	public boolean isAnswerComplex() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isAnswerComplex");
		}
		
		// Computed once; later changes to the prompt answer are not reflected.
		if (_isAnswerComplex == null) {
			WebPrompt webPrompt = getPrompt().getWebPrompt();
			WebDisplayUnits availableUnits = getAvailableDisplayUnits();
			// assume the answer is not complex until it can be proven that it is
			_isAnswerComplex = Boolean.FALSE;
			
			// With no available units the answer is never complex, even when an answer exists.
			if (availableUnits != null) {
				if (webPrompt instanceof WebObjectsPrompt) {
					WebFolder answerFolder = ((WebObjectsPrompt) webPrompt).getAnswer();
					
					if (answerFolder != null && answerFolder.getChildCount() > 0) {
						Enumeration<?> enumeration = answerFolder.elements();
						
						// The loop stops at the first answer item missing from the available
						// units, since one such item is enough to make the answer complex.
						while (enumeration.hasMoreElements() && !_isAnswerComplex) {
							if (!availableUnits.containsObject((WebDisplayUnit) enumeration.nextElement())) {
								_isAnswerComplex = Boolean.TRUE;
							}
						}
					}
				} else if (webPrompt instanceof WebElementsPrompt) {
					WebElements answerElements = ((WebElementsPrompt) webPrompt).getAnswer();
					
					if (answerElements != null && answerElements.size() > 0) {
						Enumeration<?> enumeration = answerElements.elements();
						
						while (enumeration.hasMoreElements() && !_isAnswerComplex) {
							if (!availableUnits.containsObject((WebDisplayUnit) enumeration.nextElement())) {
								_isAnswerComplex = Boolean.TRUE;
							}
						}
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
		}
		
		return _isAnswerComplex.booleanValue();
	}

	public boolean canTransform(Transformable dataObject) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "canTransform", new Object[] { dataObject });
		}
		
		boolean supportPrompt = false;

		// Only prompt types 4 and 2 are accepted, and only once the superclass has accepted the
		// object; the cast relies on that check.
		if (super.canTransform(dataObject)) {
			final int promptType = ((PromptObject) dataObject).getWebPrompt().getPromptType();
			
			supportPrompt = (promptType == 4
								 || promptType == 2);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(supportPrompt));
		}
		
		return supportPrompt;
	}

	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		
		final String desc = "This transform renders each available item with a checkbox, items checked become the answer.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", desc);
		}
		
		return desc;
	}
	
	/**
	 * Method setExtraArguments.
	 * 
	 * Set the hidden field for the reuse mode.
	 *
	 */
	protected void setExtraArguments() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setExtraArguments");
		}
		
		// Call AbstractPromptObjectTransform's setExtraArguments
		super.setExtraArguments();
		
		// A complex answer keeps the reuse mode set by the superclass, so the existing answer is
		// not replaced by checkbox state it cannot show.
		if (!isAnswerComplex()) {
			// if we have no answer or the answer is simple (i.e. does not
			// refer to anything more than the checkbox can handle), then
			// set the reuse mode so the checkbox values are taken as they now are.
			setArgumentValue(8237, String.valueOf(1));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setExtraArguments");
		}
	}

	/**
	 * Overridden to render the available display units each with a checkbox before it.
	 * The checkbox's label is the display name of the available unit.
	 * 
	 * @param out The output buffer to send the markup
	 */
	public void renderPromptContent(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPromptContent", out);
		}
		
		// The built-in markup is a fallback used only when no layout rendered.
		if (!renderLayout(out)) {
			
			final WebDisplayUnits availableUnits = getAvailableDisplayUnits(); 
			final String paramName = getArgumentName(8214);
			final boolean isAnswerComplex = isAnswerComplex();
			
			Tag divTag = getTagsFactory().newDivTag();
			divTag.setCssClass(_cssPrefix + _globalCss);
			
			// availableUnits is not null-checked here, unlike in getPromptsList.
			for (int i = 0; i < availableUnits.size(); i++) {
				
				WebDisplayUnit unit = availableUnits.get( i );
				
				Tag tag = divTag.addChild("div");
				// Determine how to encode the name:
				
				final String encodedName = HTMLHelper.encode( unit.getDisplayName() );
				
				renderPromptCheckbox( tag.getContent(), unit, paramName, isAnswerComplex, encodedName );
				renderDisplayNameLabel( tag.getContent(), unit, encodedName );
			}
			
			// add a spacer div tag before rendering
			Tag spacer = divTag.addChild("div");
			spacer.setCssClass(_cssPrefix + "mstrSpacer");
			
			divTag.render(out);

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPromptContent");
		}
	}

	/**
	 * Overridden to return the list of all available units on the prompt. 
	 */
	public ArrayList getPromptsList() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPromptsList");
		}
		
		final WebDisplayUnits availableUnits = getAvailableDisplayUnits();
		ArrayList list = new ArrayList();
		// Returns a new list each call; empty when there are no available units.
		list.clear();
		
		if (availableUnits != null && !availableUnits.isEmpty()) {
			for (int i = 0; i < availableUnits.size(); i++) {
				list.add(availableUnits.get(i));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPromptsList", list);
		}

		return list;
	}

	/**
	 * Renders the display name label for the given display unit.
	 * 
	 * This method simply calls {@link #renderDisplayNameLabel(MarkupOutput, WebDisplayUnit, String)}
	 * with a null for displayName, which will tell renderDisplayNameLabel(...) to fetch it from the display unit.
	 * 
	 * @param out the MarkupOutput to render to
	 * @param unit the WebDisplayUnit holding the display name of the checkbox
	 */
	public void renderDisplayNameLabel(MarkupOutput out, WebDisplayUnit unit) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDisplayNameLabel", new Object[] { out, unit });
		}

		renderDisplayNameLabel(out, unit, null);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDisplayNameLabel");
		}
	}
	
	/**
	 * Overridden to render the display name label for this transform inside an HTML 'label' tag.
	 * 
	 * Renders only the display name.
	 * 
	 * @param out the MarkupOutput to render to
	 * @param unit the WebDisplayUnit holding the display name of the checkbox
	 * @param encodedDisplayName may optional give a pre-encoded display name.
	 * 
	 * Note: if encodedDisplayName is null, then the display name will be
	 * fetched from the display unit and properly encoded. 
	 */
	public void renderDisplayNameLabel(MarkupOutput out, WebDisplayUnit unit, String encodedDisplayName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDisplayNameLabel", new Object[] { out, unit, encodedDisplayName });
		}
		
		// Output format 4 draws the name inside the checkbox's own label, so a second label here
		// would duplicate it.
		if (getPromptsBean().getOutputFormat() == 4) {
			return;
		}
		
		// Determine how to encode the name:
		if (encodedDisplayName == null) {
			encodedDisplayName = HTMLHelper.encode( unit.getDisplayName() );
		}

		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.addTextChild(encodedDisplayName);
		labelTag.render(out);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDisplayNameLabel");
		}	
	}

	/**
	 * Renders the checkbox for the given display unit.
	 * 
	 * This method simply calls {@link #renderPromptCheckbox(MarkupOutput, WebDisplayUnit, String, boolean, String)}
	 * with a null for displayName, which will tell renderPromptCheckbox(...) to fetch it from the display unit.
	 * It also simply passes in null for the paramName, and determines the isAnswerComplex itself.
	 * 
	 * @param out the MarkupOutput to render to
	 * @param unit the WebDisplayUnit holding the display name of the checkbox
	 */
	public void renderPromptCheckbox(MarkupOutput out, WebDisplayUnit unit) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPromptCheckbox", new Object[] { out, unit });
		}
		
		renderPromptCheckbox(out, unit, null, isAnswerComplex(), null);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPromptCheckbox");
		}
	}

	/**
	 * Renders the checkbox for the given display unit.
	 * 
	 * @param out The MarkupOutput to render the checkbox to.
	 * @param unit The display unit to render the checkbox for.
	 * @param paramName The name to give the checkbox.
	 * @param isAnswerComplex if true, the checkbox is rendered unchecked
	 * @param encodedDisplayName may optional give a pre-encoded display name.
	 * 
	 * Note: if encodedDisplayName is null, then the display name will be
	 * fetched from the display unit as it is. 
	 */
	public void renderPromptCheckbox(MarkupOutput out, WebDisplayUnit unit, String paramName, boolean isAnswerComplex, String encodedDisplayName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPromptCheckbox", new Object[] { out, unit, paramName, encodedDisplayName });
		}

		// Fall back to the unit's display name:
		if (encodedDisplayName == null) {
			encodedDisplayName = unit.getDisplayName();
		}
		
		// Null defaults to the same argument name renderPromptContent uses, so every checkbox
		// submits under one parameter.
		if (paramName == null) {
			paramName = getArgumentName(8214);
		}
		
		String value = "";
		boolean isSelected = false;
		
		// With a null unit the value stays empty and the box unchecked, but the display-name
		// fallback above has already dereferenced unit.
		if (unit != null) {
			// The value packs ID, unit type and name joined by "~"; for example ID "A1", type 12
			// and name "East" give "A1~12~East".
			value = unit.getID() + "~" + unit.getDisplayUnitType() + "~" + encodedDisplayName;
		    
            isSelected = unit.isSelected();
		}
		
		// A complex answer renders every box unchecked, so a partial selection is never presented
		// as the full answer.
		InputTag checkbox = HTMLHelper.newInputCheck(paramName, value, (isSelected && !isAnswerComplex), newNamespaceEncoder());
		
		// Format 4 wraps the checkbox and its name in one label; other formats leave the label to
		// renderDisplayNameLabel.
		if (getPromptsBean().getOutputFormat() == 4) {			
		    Tag label = getTagsFactory().newTag("label");
		    
            label.addChild(checkbox);
            label.addTextChild(encodedDisplayName);
            label.render(out);
		} else {
		    checkbox.render(out);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPromptCheckbox");
		}
	}

}
