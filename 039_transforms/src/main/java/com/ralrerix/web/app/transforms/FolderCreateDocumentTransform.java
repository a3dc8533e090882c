/*
 * Renders a folder's children as clickable tiles for starting a new document, along with the
 * hidden and select inputs that go with the open-object event 3104. renderObject sends ordinary
 * objects to div tiles whose click calls selectBlankDocument with an object ID and a view mode.
 * Objects of type 8, and shortcuts pointing at one, go to renderFolderObject, which emits an
 * anchor instead. renderButtonOptions writes the hidden blank input, then the mode option, then
 * the parent folder ID input. Every input name comes from getArgumentName, so the argument
 * remapping there shapes the submitted form.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

/**
 * CreateDocumentTransform render a list of objects and run event
 * based on chosen created mode: blank or HTML
 */
public class FolderCreateDocumentTransform extends FolderCreateReportXHTMLTransform {

	/**
	 * Passed as the source class in every trace and warning call in this transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderCreateDocumentTransform";

	@Override
	public void initializeTransform(Transformable transformable) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"initializeTransform",transformable);
		}
		// The parent runs first, so the two descriptors set below win over anything the parent
		// initialization leaves in these fields.
		super.initializeTransform(transformable);
		// The default title and description of the blank object.
		_blankObjectName = getDescriptor(3181); 
		_blankObjectDesc = getDescriptor(3076);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"initializeTransform");
		}

	}
	
	@Override
	protected void renderFormInputInfo(MarkupOutput markupOutput, WebEvent webEvent) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFormInputInfo", new Object[]{markupOutput, webEvent});
		}
		//no input element needs to be rendered
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormInputInfo");
		}
	}

	@Override
	public boolean hasCreateBlankObjectPrivileges() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasCreateBlankObjectPrivileges");
		}
		 // Blank creation is never gated here; the result is always true, whatever the bean's
		 // features are.
		 Boolean blankPrivileges = Boolean.TRUE;
		 if(Log.logger.isLoggable(Level.FINE)){
			 Log.logger.exiting(CLASS_NAME, "hasCreateBlankObjectPrivileges", blankPrivileges);
		 }
		 return blankPrivileges;
	}

	@Override
	public boolean hasCreateReportPrivileges() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasCreateDocumentPrivileges");
		}

		//Check both feature flags to see if the user can create a new HTML Document
		boolean available = _bean.isFeatureAvailable("documents-design-mode") && _bean.isFeatureAvailable("document-execution");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasCreateDocumentPrivileges", available);
		} 
		return available;
	}
	
	@Override
	public boolean isEmptyList(){
		try{
			return isEmptyList(getSortedChildUnits());
		}catch(WebObjectsException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isEmptyList", "Could not obtain list of children to display for this folder: " + e.getMessage(), e);
		}catch(WebBeanException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isEmptyList", "Could not obtain list of children to display for this folder: " + e.getMessage(), e);
		}

		// Reached only when fetching the sorted children threw and the warning was logged, so a
		// folder whose children cannot be read is treated as empty.
		return true;
	}
	
	@Override
	@Deprecated
	public boolean isEmptyList(WebDisplayUnits units){
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"isEmptyList", units);
		}
		// The list counts as empty only when both counts are zero or below. For example, counts of
		// 0 and 2 give false.
		Boolean empty = units.getObjectCount(55) <= 0 && units.getObjectCount(8) <= 0 ? Boolean.TRUE : Boolean.FALSE;
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"isEmptyList", empty);
		}
		return empty;
	}

	@Override
	protected WebEvent getOpenObjectEvent() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getOpenObjectEvent");
		}
		// Every tile, hidden input and argument name in this transform is built from this event
		// ID, so changing it changes the whole form.
		WebEvent webEvent = this.getFolderBean().getWebEvent(3104);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getOpenObjectEvent", webEvent);
		}
		return webEvent;
	}

	/**
	 * Renders input hidden 'blank' and options for Design Mode
	 * @param markupOutput instance of MarkupOutput represents the markup generated for the GUI
	 */
	@Override
	public void renderButtonOptions(MarkupOutput markupOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderButtonOptions", markupOutput);
		}
		// May be null. In that case getArgumentName returns an empty string, so the hidden input's
		// name becomes just "blank_", and the design mode option is skipped.
		WebEvent openObjectEvent = getOpenObjectEvent();	

		// hidden 'blank' input, always checked
		InputTag input = HTMLHelper.newInputHidden("blank_" + getArgumentName(openObjectEvent, 3017), String.valueOf(1), newNamespaceEncoder());
		input.setChecked(true);
		input.render(markupOutput);
		
		if (this._bean.isFeatureAvailable("documents-design-mode") && openObjectEvent != null) {
			// Report mode is preselected only when the modify-report-list feature is on and
			// isDesignModeOptionChecked agrees; otherwise the HTML option gets selected below.
			renderDesignModeOption(markupOutput, openObjectEvent, this._bean.isFeatureAvailable("modify-report-list") && isDesignModeOptionChecked());
		}

		renderParentFolderIdInput(markupOutput);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderButtonOptions");
		}
	}

	@Override
	protected void renderDesignModeOption(MarkupOutput markupOutput, WebEvent openObjectEvent, boolean presentInRMode) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderDesignModeOption", new Object[]{markupOutput, openObjectEvent, String.valueOf(presentInRMode)});
		}
		
		// With the feature on, the user chooses between value 1 and value 0. The label's for
		// attribute matches the select's id, so clicking the label focuses the select.
		if (isFeatureAvailable("document-html-view-mode")) {
			String designModeName = openObjectEvent.getArgumentName(3017);
			Tag labelTag = getTagsFactory().newTag("label");
			labelTag.setAttribute("class", "mstrReportDesignMode");
			labelTag.setAttribute("for", designModeName);
			labelTag.addTextChild(getDescriptor(14800));
			labelTag.render(markupOutput);


			SelectTag selectTag = getTagsFactory().newSelectTag();
			selectTag.setAttribute("id", designModeName);
			selectTag.setAttribute("name", designModeName);
			Tag optionReportViewTag = selectTag.addOption();
			optionReportViewTag.setAttribute("value", String.valueOf(1));
			// Exactly one option gets the selected attribute. If presentInRMode is true, "1" is
			// preselected; if false, "0" is.
			if (presentInRMode) {
				optionReportViewTag.setAttribute("selected", "");
			}
			optionReportViewTag.addTextChild(getDescriptor(1901));

			Tag optionHTMLViewTag = selectTag.addOption();
			optionHTMLViewTag.setAttribute("value", String.valueOf(0));
			if (!presentInRMode) {
				optionHTMLViewTag.setAttribute("selected", "");
			}
			optionHTMLViewTag.addTextChild(getDescriptor(4691));
			
			selectTag.render(markupOutput);
		}
		else {
			// Without the feature there is no choice, and the same argument is still submitted,
			// fixed at 1.
			InputTag input = HTMLHelper.newInputHidden(getArgumentName(openObjectEvent, 3017), String.valueOf(1), newNamespaceEncoder());
			input.render(markupOutput);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDesignModeOption");
		}
	}

	/**
	 * Returns the name of the argument given by the WebEventArgument. This may
	 * be different that then name of the attribute being represented.
	 *
	 * @param webEvent a WebEvent which contains arguments
	 * @param argument the argument ID
	 * @return String the argument name
	 */
	@Override
	protected String getArgumentName(WebEvent webEvent, int argument) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getArgumentName", new Object[]{webEvent, String.valueOf(argument)});
		}

		// Stays empty when webEvent is null, so callers still get a string to build attribute
		// names from.
		String argumentName = "";

		if (webEvent != null) {
			if(webEvent.getID() == 3104){
				switch(argument){
					case 1001:
						// For event 3104, a request for argument 1001 is answered with the name of
						// argument 3001. Any other argument, or any other event, uses the parent's
						// mapping unchanged.
						argumentName = super.getArgumentName(webEvent, 3001);
						break;
					default:
						argumentName = super.getArgumentName(webEvent, argument);
				}
			} else{
				argumentName = super.getArgumentName(webEvent, argument);
			}
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getArgumentName", argumentName);
		}
		
		return argumentName;
	}

	@Override
	public void renderObject(MarkupOutput markupOutput, WebObjectInfo obj) {
		final String localMethodName = "renderObject";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, localMethodName, new Object[]{markupOutput, obj});
		}
		if (obj != null) {
			WebObjectInfo shortcutTargetObject = null;

			// retrieve the target of a shortcut if necessary
			if (obj.getType() == 18) {
				WebShortcut shortcut = (WebShortcut) obj;
				shortcutTargetObject = shortcut.getTarget();
			}

			// Renders a tile unless the object or its shortcut target has type 8; those go to
			// renderFolderObject instead.
			if (obj.getType() != 8
					&& (shortcutTargetObject == null || shortcutTargetObject
							.getType() != 8)) {
				Tag divTag = getTagsFactory().newDivTag();
				divTag.setCssClass("mstrVtList");
				divTag.setAttribute("title", getObjectDescription(obj));

				// Add the most powerful mode which is available
				int mode = getMostPowerfulAvailableMode(obj);

				divTag.setAttribute(getArgumentName(getOpenObjectEvent(), 3158), String.valueOf(mode));
				String objectID = (shortcutTargetObject != null) ? shortcutTargetObject.getID() : obj.getID();
				divTag.setAttribute("onclick", "selectBlankDocument(this, '" + objectID +
						"')");

				// image
				Tag iconDiv = divTag.addChild("div");
				iconDiv.setCssClass("mstrVtListImg mstrLargeIconView");
				Tag iconSpan = iconDiv.addChild("SPAN");
				// Splits on the first underscore only. A name such as "x_y_z" gives "x" for the
				// main icon class and "y_z" for a nested span, while a name without an underscore
				// yields one part and no nested span.
				String[] cssNames = getCssName(obj).split("_", 2);
				iconSpan.setCssClass("mstrIcon-lg mstrIcon-lg-" + cssNames[0]);
				if (cssNames.length == 2) {
					Tag iconSubSpan = iconSpan.addChild("SPAN");
					iconSubSpan.setCssClass(cssNames[1]);
				}

				// text
				Tag textDiv = divTag.addChild("div");
				textDiv.setCssClass("mstrVtListTxt");
				// The title and visible name still come from the shortcut object, not from its
				// target.
				textDiv.addTextChild(getObjectName(obj), true);

				divTag.render(markupOutput);
			} else {
				renderFolderObject(markupOutput, obj);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, localMethodName);
		}
	}

	/**
	 * Like renderObject, but it skips type 8 objects entirely, does no shortcut resolution, adds
	 * an id of "vt_" plus the object ID, and leaves the image div without icon spans.
	 */
	public void renderDashboardObject(MarkupOutput markupOutput, WebObjectInfo obj) {
		final String localMethodName = "renderDashboardObject";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, localMethodName, new Object[]{markupOutput, obj});
		}

		if (obj != null && obj.getType() != 8) {
			// Object
			Tag divTag = getTagsFactory().newDivTag();
			divTag.setAttribute("id", "vt_" + obj.getID());
			divTag.setCssClass("mstrVtList");
			divTag.setAttribute("title", getObjectDescription(obj));

			// Add the most powerful mode which is available
			int mode = getMostPowerfulAvailableMode(obj);

			divTag.setAttribute(getArgumentName(getOpenObjectEvent(), 3158), String.valueOf(mode));
			divTag.setAttribute("onclick", "selectBlankDocument(this, '" + obj.getID() + "')");
			Tag imageDiv = divTag.addChild("div");
			imageDiv.setCssClass("mstrVtListImg");
			// text
			Tag textDiv = divTag.addChild("div");
			textDiv.setCssClass("mstrVtListTxt");
			textDiv.addTextChild(getObjectName(obj), true);

			divTag.render(markupOutput);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, localMethodName);
		}
	}

	private void renderFolderObject(MarkupOutput markupOutput, WebObjectInfo obj){
		// The icon classes are read before a shortcut is replaced by its target, so the icon
		// follows the shortcut, while the anchor's event, title and name follow the target.
		String[] cssNames = getCssName(obj).split("_", 2);
		if (obj.getType() == 18) {
			WebShortcut shortcut = (WebShortcut) obj;
			obj = shortcut.getTarget();
		}

		// The tile is built as an anchor from the object's own event, so clicking it follows that
		// event rather than calling selectBlankDocument.
		Tag aTag = generateAnchor(getEvent(obj));
		aTag.setCssClass("mstrVtList");
		aTag.setAttribute("title", getObjectDescription(obj));
		// image
		Tag iconDiv = aTag.addChild("div");
		iconDiv.setCssClass("mstrVtListImg mstrLargeIconView");
		Tag iconSpan = iconDiv.addChild("SPAN");
		iconSpan.setCssClass("mstrIcon-lg mstrIcon-lg-" + cssNames[0]);
		if (cssNames.length == 2) {
			Tag iconSubSpan = iconSpan.addChild("SPAN");
			iconSubSpan.setCssClass(cssNames[1]);
		}
		// text
		Tag textDiv = aTag.addChild("div");
		textDiv.setCssClass("mstrVtListTxt");
		textDiv.addTextChild(getObjectName(obj), true);
		aTag.render(markupOutput);
	}

	private int getMostPowerfulAvailableMode(WebObjectInfo obj) {
	     int mode = 1; // default value
	     // A bit mask. Bit value 4 outranks 2, which outranks 1.
	     int availableMode = obj.getViewMediaSettings().getAvailableModes();

	     // modes are checked from the most powerful down
	     if (availableMode != 0) {
	       // Example: a mask of 6 (bits 4 and 2) gives 4, a mask of 3 gives 2, and a mask of 8
	       // matches no tested bit and keeps the default of 1, as does 0.
	       if ((availableMode & 4) > 0) {
	          mode = 4;
	     } else if ((availableMode & 2) > 0) {
	          mode = 2;
	     } else if ((availableMode & 1) > 0) {
	          mode = 1;
	        }
	      }
	      return mode;
	   }

}
