package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

/**
 * Renders an element selection control as a series of radio buttons or check
 * boxes.
 */
class RWCheckAndRadioControlRenderer extends AbstractRWSelectorControlRenderer {
	// Logging details
	private static final String CLASS_NAME = RWCheckAndRadioControlRenderer.class.getName();

	/**
	 * Set in prepareToRender, so every radio or check box rendered for one control slice shares
	 * this name; radio buttons that share a name form one exclusive group.
	 */
	private String nameAttr;

	/**
	 * Creates a new element selector control renderer
	 * 
	 * @param owner the RW transform that owns this control renderer.
	 */
	RWCheckAndRadioControlRenderer(RWLayoutTransform owner) {
		super(owner);
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractRWControlRenderer#prepareToRender(com.ralrerix.web.objects.rw.RWObject)
	 */
	@Override
	protected void prepareToRender(RWObject rwObj) {
		super.prepareToRender(rwObj);

		// add serialized control slice ID to the name attribute to differentiate
		// the controls when the same control is duplicated on the page.
		nameAttr = ctlDef.getKey() + "_" + transform.getCtlSliceId();
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractRWSelectorControlRenderer#renderElement(com.ralrerix.web.objects.rw.RWGroupByElement, com.ralrerix.web.objects.rw.RWControlDef, com.ralrerix.web.tags.Tag, boolean)
	 */
	@Override
	protected void renderElement(RWGroupByElement element, RWControlDef def, Tag activeElemGroupTag, boolean allElemsSelected) throws UnmodifiableException {
		InputTag input;

		// Style 4 renders check boxes so several elements can be chosen; every other style renders
		// radio buttons.
		if (ctlStyle == 4) {
			input = getTagsFactory().newInputCheckTag();
		} else {
			input = getTagsFactory().newInputRadioTag();
		}

		// Create a 'nobr' tag that surrounds the input and its text so both
		// stay together.
		Tag nobrEleAndLabel = getTagsFactory().newTag("nobr");

		String name = nameAttr;
		String id = def.getKey() + "_" + element.getID();
		// In interactive HTML mode name and id both take the element-select event argument, so
		// each input carries its own name instead of the shared group name.
		if (isInteractiveHtmlMode()) {
			name = id = getElementIDArg(getElemSelectEvent());
		}

		input.setAttribute("name", name);
		input.setAttribute("id", id);
		if (isStaticHtmlExport()) {
			input.setAttribute("disabled", "true");
		}

		input.setValue(getElementID(element));

		// When all elements are selected every input starts checked, whatever isSelected returns
		// for the element.
		if (allElemsSelected || isSelected(element)) {
			input.setChecked(true);
			// In a static export an excluding control still shows its chosen elements checked, but
			// struck through in red, so the reader can see they are left out.
			if (isStaticHtmlExport() && !def.getInclude()) {
				nobrEleAndLabel.setStyle("text-decoration:line-through;color:red;");
			}
		}

		activeElemGroupTag.addChild(nobrEleAndLabel);

		Tag label = getTagsFactory().newTag("label");

		// In 508 mode the input goes inside the label so that screen readers
		// associate the text with the radio button or checkbox.
		if (transform.is508()) {
			// Here the input is not a child of the nobr tag; it reaches the page only through the
			// label added below.
			label.addChild(input);
		} else {
			nobrEleAndLabel.addChild(input);
		}

		boolean elementAllowHtml = true;
		String elementName = getElementDisplayName(element);
		try {
			// Element names are HTML-encoded unless the system preference is exactly "1"; a failed
			// preference read leaves the name unencoded and HTML allowed.
			elementAllowHtml = StringUtils.isEqual("1", PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("allowHTMLOnSelector"));
			if (!elementAllowHtml) {
				elementName = new BasicHTMLEncoder().encodeForAllowHtmlOnSelector(elementName);
			}
		} catch (PreferencesException pe) {
		}
		label.addTextChild(elementName, elementAllowHtml);
		label.setAttribute("sn", "itemList");
		// for design mode apply the text style inline
		if (isDesignMode) {
			StringBuilder style = new StringBuilder("style='");
			generateCtlTextStyle(style);
			style.append("'");
			label.setStyle(style.toString());
		}

		// Apply css class to indicate element is selected
		if (allElemsSelected || isSelected(element)) {
			label.setCssClass("selected");
			nobrEleAndLabel.setCssClass("selected");
		}

		// Mark every element other than @All with the "nAll" css class.
		if (!"u;".equals(element.getID())) {
			String cssClass = nobrEleAndLabel.getCssClass();
			// Appends to any class already set, e.g. "selected" becomes "selected nAll"; with none
			// set the result is " nAll".
			cssClass = (StringUtils.isEmpty(cssClass) ? "" : cssClass) + " " + "nAll";
			nobrEleAndLabel.setCssClass(cssClass);
		}
		// Added last so the label follows the input, or wraps it in 508 mode.
		nobrEleAndLabel.addChild(label);
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractRWControlRenderer#generateControlStyle(java.lang.StringBuilder)
	 */
	@Override
	protected void generateControlStyle(StringBuilder style) {
		// Outside design mode the text style goes into a shared CSS rule; design mode instead
		// applies it inline on each label.
		if (!isDesignMode) {
			style.append(".").append(ctlDef.getKey()).append(" label {\n");
			generateCtlTextStyle(style);
			style.append("white-space: nowrap;");
			style.append("}\n");
			addRule(ctlDef.getKey() + "_item");
		}

		// horizontal alignment goes to the TD tag itself
		if (!isDesignMode || orientation == 0) {
			style.append(".").append(ctlDef.getKey()).append(" td {\n");
			generateCtlStyleProperty(style, "FormattingAlignment", "Horizontal");
			style.append("}\n");
			addRule(ctlDef.getKey() + "_td");
		}
	}
}
