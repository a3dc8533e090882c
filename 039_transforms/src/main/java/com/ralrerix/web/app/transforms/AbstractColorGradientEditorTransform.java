/*
 * Renders the HTML for a color gradient editor. The output has two color dropdowns backed by a
 * system picker, a shading style list drawn by subclasses, a 2x2 grid of preview boxes, a custom
 * shading form, and then the picker itself. initializeTransform must run before rendering, because
 * it stores the bean cast to ColorGradientEditorBean and registers the client script.
 * renderEditorContents first lets the subclass fill the protected gradient fields, then sends
 * those fields and the bean's selections to the client as bone properties, and then builds the
 * markup. For each value, a bean selection (a non-null color or a number above -1) wins over the
 * field default.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.ColorGradientEditorBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutListElement;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public abstract class AbstractColorGradientEditorTransform extends AbstractEditorTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform";

	/**
	 * Set only by initializeTransform; setBoneProperties and the render methods dereference it, so
	 * calling them before initialization throws a NullPointerException.
	 */
	private ColorGradientEditorBean _cgBean = null;
	
	/**
	 * Defaults used when the bean holds no selection; getCurrentGradientValues, which is abstract
	 * and called first in renderEditorContents, is where subclasses can replace them.
	 */
	protected String _color1 = "FFFFFF";
	protected String _color2 = "FFFFFF";
	/**
	 * 14 matches the value of the first option in the transition type select built by
	 * renderCustomShadingSection.
	 */
	protected int _transitionType = 14;
	protected int _shadingStyle = 1;
	protected int _angle = 0;
	protected int _xOffset = 0;
	protected int _yOffset = 0;
	/**
	 * -1 means no preview is chosen; selPreview is sent only when this field or the bean's preview
	 * is above -1.
	 */
	protected int _currentPreview = -1;

	
	/**
	 * The value (default "colorPicker") serves as the picker lookup key, the rendered picker
	 * element id and the togglePicker argument, which keeps the dropdowns and the picker tied to
	 * the same id.
	 */
	public FormalParameter colorPickerName = addFormalParameter("colorPickerName", 1, "colorPicker", "Indicates the id of a system picker that contains the possible color options.");
	public static final String FP_COLOR_PICKER_NAME = "colorPickerName";
	/**
	 * Filled lazily by getColorPicker; it stays null while there is no app context or no picker
	 * with that name, and then the lookup is retried on each call.
	 */
	private ShortcutList _colorPicker;

	/**
	 * Used as cmdid attributes and as id suffixes, so client script can map each control back to a
	 * gradient property.
	 */
	protected static final String PROPERTY_SHADING_STYLE ="shadingStyle";
	protected static final String PROPERTY_TRANSITION_TYPE ="transitionType";
	protected static final String PROPERTY_ANGLE ="angle";
	protected static final String PROPERTY_XOFFSET ="xOffset";
	protected static final String PROPERTY_YOFFSET ="yOffset";
	
	protected static final String SHADING_STYLE_HORIZONTAL="Horizontal";
	protected static final String SHADING_STYLE_VERTICAL="Vertical";
	protected static final String SHADING_STYLE_DIAGONALUP="DiagonalUp";
	protected static final String SHADING_STYLE_DIAGONALDOWN="DiagonalDown";
	protected static final String SHADING_STYLE_FROMCORNER="FromCorner";
	protected static final String SHADING_STYLE_FROMCENTER="FromCenter";
	protected static final String SHADING_STYLE_CUSTOM="Custom";

	
	public AbstractColorGradientEditorTransform() {
		setAnnotation(colorPickerName, FormalParameterAnnotation.USABLE);
	}
	
	@Override
	public void initializeTransform(Transformable bean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		}
		super.initializeTransform(bean);
		// The cast throws ClassCastException if any other Transformable is passed in.
		this._cgBean = (ColorGradientEditorBean) bean;
		// For a script class "Foo", this registers file "Foo.js" under the name "FooScript".
		addDynamicScriptFile(getScriptClass()+".js", getScriptClass()+"Script");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
	
	/**
	 * Writes the current field values under plain keys and adds the "sel" keys only for values the
	 * bean holds. Example: bean preview 2 gives selPreview 2; bean -1 and field 3 gives selPreview
	 * 3; both -1 omit the key.
	 */
	protected void setBoneProperties() {
		JsonGenerator generator = getClientSideHelper().getBonePropertiesGenerator(); 
		generator.setProperty("boneId", this._cgBean.getParentBoneID());
		generator.setProperty("controlId", this._cgBean.getControlID());
		generator.setProperty("color1", this._color1);
		generator.setProperty("color2", this._color2);
		generator.setProperty("shadingStyle", this._shadingStyle);
		generator.setProperty("transitionType", this._transitionType);
		generator.setProperty("transitionType", 14);
		generator.setProperty("angle", this._angle);
		generator.setProperty("xOffset", this._xOffset);
		generator.setProperty("yOffset", this._yOffset);
		// A null color means the user has made no choice, so no selcolor key is sent.
		if (this._cgBean.getColor1() != null){
			generator.setProperty("selcolor1", this._cgBean.getColor1());
		}
		if (this._cgBean.getColor2() != null){
			generator.setProperty("selcolor2", this._cgBean.getColor2());
		}
		if (this._cgBean.getCurrentPreview() > -1){
			generator.setProperty("selPreview",  this._cgBean.getCurrentPreview());
		} else if (this._currentPreview > -1) {
			generator.setProperty("selPreview",  this._currentPreview);
		}
		if (this._cgBean.getShadingStyle() > -1){
			generator.setProperty("selShadingStyle",  this._cgBean.getShadingStyle());
		}
		if (this._cgBean.getTransitionType() > -1){
			generator.setProperty("selTransitionType",  this._cgBean.getTransitionType());
		}
	}
	
	
	/**
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#renderEditorContents(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void renderEditorContents(MarkupOutput output) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		}
		
		// fill initial values
		this.getCurrentGradientValues();
		this.setBoneProperties();
		
		// The header table is rendered before this wrapper, so the output reads header, then the
		// two color rows.
		TableTag wrappertable = getTagsFactory().newTableTag();
		wrappertable.setCssClass("colorSection");

		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.addTextChild(getDescriptor(4880));

		cell.setCssClass("sectionHeader");
		cell = row.addCell();
		cell.addChild("hr");
		table.render(output);
		
		row = wrappertable.addRow();
		
		cell = row.addCell();
		cell.addTextChild(getDescriptor(4881));
		
		cell = row.addCell();
				
		// With no bean color the field default is shown; the same value feeds both the color
		// attribute and the swatch style.
		if (this._cgBean.getColor1()==null) {
			renderColorDropdown(cell.getContent(), "color1", this._color1, getColorPicker());
		} else {
			renderColorDropdown(cell.getContent(), "color1", this._cgBean.getColor1(), getColorPicker());
		}
		
		
		row = wrappertable.addRow();
		
		cell = row.addCell();
		cell.addTextChild(getDescriptor(4882));
		cell = row.addCell();
				
		if (this._cgBean.getColor2()==null) {
			renderColorDropdown(cell.getContent(), "color2", this._color2, getColorPicker());
		} else {
			renderColorDropdown(cell.getContent(), "color2", this._cgBean.getColor2(), getColorPicker());
		}
		
		wrappertable.render(output);		
		
		// shading style section
		TableTag table2 = getTagsFactory().newTableTag();
		row = table2.addRow();
		cell = row.addCell();
		cell.addTextChild(getDescriptor(4948));
		cell.setCssClass("sectionSSHeader");
		cell = row.addCell();
		cell.addChild("hr");
		table2.render(output);
		
		TableTag ShadingStylestable = getTagsFactory().newTableTag();

		ShadingStylestable.setCssClass("shadingStylesSection");
		
		row = ShadingStylestable.addRow();
		cell = row.addCell();
		// The left cell holds the subclass-drawn style choices; the right cell holds both sections
		// that depend on the style.
		renderShadingStylesSection(cell.getContent());
		cell = row.addCell();
		// both sections are rendered; the shading style decides which one is shown
		renderVariantsSection(cell.getContent());
		renderCustomShadingSection(cell.getContent());
		ShadingStylestable.render(output);


		// Rendered once, after both dropdowns; both dropdowns open this same picker by its id.
		renderColorPicker(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
		}

	}

	public String getDescription() {
		return null;
	}


	/**
	 * Helper for subclass style lists. Ids join the transform id, "shadingStyle" and the value:
	 * for id "W1" and value "Horizontal", the radio is "W1shadingStyleHorizontal" and its label is
	 * "W1shadingStyleHorizontal_label". The label's for attribute points at that radio id.
	 */
	protected void renderSingleShadingStyle(MarkupOutput output, String description, String value, boolean isSelected){
		// Rendered after the label, so each radio and label pair ends its own line.
		Tag br = getTagsFactory().newTag("br");
		String tId = this.getID();
		
		//add a radio button
		InputTag	inputradio	= HTMLHelper.newInputRadio(tId + PROPERTY_SHADING_STYLE + value, value, isSelected, this.newNamespaceEncoder());	
		inputradio.setAttribute("cmdid", PROPERTY_SHADING_STYLE);
		inputradio.setAttribute("id", tId + PROPERTY_SHADING_STYLE + value);
		inputradio.setAttribute("onclick", "return ralrerix.bone('" + getID() + "').showShadingStyle(this)");
		inputradio.render(output);
		
		//add descriptor
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", tId + PROPERTY_SHADING_STYLE + value);
		labelTag.setAttribute("id", tId + PROPERTY_SHADING_STYLE + value + "_label");
		labelTag.addTextChild("&nbsp;");
		labelTag.addTextChild(description);
		labelTag.render(output);
		br.render(output);
	}

	
	/**
	 * renders the colorDropdown
	 * 
	 * @param output
	 */
	public void renderColorDropdown(MarkupOutput output, String colorPropertyName, String selIndex, ShortcutList cpickerList) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderColorDropdown", new Object[] { output, colorPropertyName, selIndex, cpickerList });

		// If the picker list is null, this returns the fallback message span, and the color
		// attribute and swatch are still added to it.
		Tag colorDR = getDropDownTag(colorPropertyName, selIndex, cpickerList, "colorpicker");
		colorDR.setAttribute("color", selIndex);

		//add the color span
		Tag colSpan = colorDR.addChild("span");
		colSpan.setAttribute("style", "background-color: "+ selIndex + ";");
		//render dropdown tag
		colorDR.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderColorDropdown");
		}
		
	}

	/**
	 * Returns either the message span (when the list is null) or a clickable span. For getID()
	 * "W1", property "color1" and picker "colorPicker", the span id is "W1color1" and its onclick
	 * calls togglePicker with "colorPicker" and "color1".
	 */
	private Tag getDropDownTag(String columnPropertyEntry, String selUid, ShortcutList list, String type) {
		if (list == null) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDropDownTag",
					"Picker could not be found. Please make sure the pageConfig includes a Picker with this name.");
			Tag divTag = getTagsFactory().newSpanTag();
			divTag.getContent().append(getDescriptor(3216));
			return divTag;
		}

		Tag dropDownButton = getTagsFactory().newSpanTag();
		String id = getID() + columnPropertyEntry;
		String idParam = getStringValue(colorPickerName);
		dropDownButton.setAttribute("onclick", "ralrerix.bone('" + getID() +"').togglePicker(true,'" + idParam + "',this,'"+ columnPropertyEntry + "');");
		dropDownButton.setAttribute("cmdid", columnPropertyEntry	);
		// cmdtp and cmdpk go with cmdid so that client code can read the control's type and its
		// picker id from the element.
		dropDownButton.setAttribute("cmdtp", "3");
		dropDownButton.setAttribute("cmdpk", idParam);
		dropDownButton.setId(id);
		dropDownButton.setCssClass(_cssPrefix + "mstrPulldown");
		dropDownButton.setAttribute("type", type);

		return dropDownButton;
	}
	
	/**
	 * Renders the Static shortcut list as a color picker.
	 * 
	 * @param output
	 */
	protected void renderColorPicker(MarkupOutput output) {
		// The element id is the colorPickerName value, the same id that the dropdowns pass to
		// togglePicker.
		ShortcutListElement pickerList = GuiElementFactory.getInstance().newShortcutList(getAppContext());
		pickerList.setId(getStringValue(colorPickerName));
    	pickerList.setShortcutList(getColorPicker());
    	pickerList.setWebComponent(_bean);  
    	pickerList.setGroupCss("mstrColorPicker");
    	pickerList.setIncludeSubItems(false);
        pickerList.renderElement(output);
	}
	
	
	/**
	 * Gets the system color picker.
	 * 
	 * The Picker is looked up once from the page manager and kept for later calls.
	 * 
	 * @return The Picker by the specified id.
	 */
	public ShortcutList getColorPicker() {

        if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "getColorPicker", "Property value");
        }
        
		// Without an app context, this returns null and caches nothing; getDropDownTag turns a
		// null list into the message span.
		if (this._colorPicker == null && this.getAppContext() != null) {
			this._colorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(colorPickerName));
		}

		return _colorPicker;
	}	
	
	
	/**
	 * Renders the Custom Shading section visible if Custom style is selected else hidden.
	 * 
	 * @param output
	 */
	protected void renderCustomShadingSection(MarkupOutput output) {
		// Shading style 7 shows this section; renderVariantsSection applies the opposite classes,
		// so only one of the two is visible at a time.
		Tag div0 = getTagsFactory().newDivTag();
		div0.setId("CustomShadingSection");
		if (this._shadingStyle != 7) {
			div0.setCssClass("hide");
		} else {
			div0.setCssClass("show");
		}
		
		TableTag innerTable = getTagsFactory().newTableTag();
		innerTable.setCssClass("customShading");

		RowTag row = innerTable.addRow();
		row.addCell().addTextChild(getDescriptor(4883));
		
		Tag selectTransitionType = row.addCell().addChild("select");
		// if beanvalue is selected use that else initialised value.
		int localtransitionType = this._cgBean.getTransitionType();
		if (localtransitionType == -1) {
			localtransitionType = this._transitionType;
		}
		
		selectTransitionType.setAttribute("id", this.getID() + PROPERTY_TRANSITION_TYPE);
		selectTransitionType.setAttribute("cmdid", PROPERTY_TRANSITION_TYPE);
		selectTransitionType.setAttribute("value", Integer.toString(localtransitionType));
		// An option is marked selected only when it equals the value; a value other than 14, 10 or
		// 9 leaves no option marked, although the select's value attribute still holds it.
		selectTransitionType.addChild(generateOptionTag(getDescriptor(4888), Integer.toString(14), localtransitionType == 14 ));
		selectTransitionType.addChild(generateOptionTag(getDescriptor(4862), Integer.toString(10), localtransitionType == 10 ));
		selectTransitionType.addChild(generateOptionTag(getDescriptor(4889), Integer.toString(9), localtransitionType == 9 ));
		
		row = innerTable.addRow();
		row.addCell().addTextChild(getDescriptor(4884));
		CellTag cell = row.addCell();
		// if beanvalue is selected use that else initialised value.
		Tag inputField_Angle = null;
		// The test is > -1 rather than > 0, so an angle of 0 from the bean is kept.
		if (this._cgBean.getAngle() > -1) {
			inputField_Angle = HTMLHelper.newInputText(
					PROPERTY_ANGLE, 
					Integer.toString(this._cgBean.getAngle()), 
					"5", 
					"", 
					this.newNamespaceEncoder());
		} else {
			inputField_Angle = HTMLHelper.newInputText(
					PROPERTY_ANGLE, 
					Integer.toString(this._angle), 
					"5", 
					"", 
					this.newNamespaceEncoder());
		}
		
		
		inputField_Angle.setCssClass("mstrInputText");
		// The bounds are written only as attributes and as the "(0-359)" hint; nothing in this
		// method clamps the value.
		inputField_Angle.setAttribute("DTY", "1");
		inputField_Angle.setAttribute("MIN", "0");
		inputField_Angle.setAttribute("MAX", "359");
		inputField_Angle.setAttribute("FLD", "Angle");
		cell.addChild(inputField_Angle);
		// lblCell is the same cell, so the range hint follows the input in that cell.
		CellTag lblCell = cell;
		lblCell.addTextChild("(0-359)");
		
		row = innerTable.addRow();
		row.addCell().addTextChild(getDescriptor(4885));
		cell = row.addCell();
		// if beanvalue is selected use that else initialised value.
		Tag inputField_XOffset = null;
		// Same fallback as the angle: bean value if above -1, else the field, with a 0-100 range.
		if (this._cgBean.getXOffset() > -1) {
			inputField_XOffset = HTMLHelper.newInputText(
					PROPERTY_XOFFSET, 
					Integer.toString(this._cgBean.getXOffset()), 
					"5", 
					"", 
					this.newNamespaceEncoder());
		} else {
			inputField_XOffset = HTMLHelper.newInputText(
					PROPERTY_XOFFSET, 
					Integer.toString(this._xOffset), 
					"5", 
					"", 
					this.newNamespaceEncoder());
		}		
		
		inputField_XOffset.setCssClass("mstrInputText");
		inputField_XOffset.setAttribute("DTY", "1");
		inputField_XOffset.setAttribute("MIN", "0");
		inputField_XOffset.setAttribute("MAX", "100");
		inputField_XOffset.setAttribute("FLD", "X Offset");
		
		cell.addChild(inputField_XOffset);		
		lblCell = cell;
		lblCell.addTextChild("(0-100)");
		
		row = innerTable.addRow();
		row.addCell().addTextChild(getDescriptor(4886));
		cell = row.addCell();
		// if beanvalue is selected use that else initialised value.
		Tag inputField_YOffset = null;

		// Same fallback as the X offset.
		if (this._cgBean.getYOffset() > -1) {
			inputField_YOffset = HTMLHelper.newInputText(
					PROPERTY_YOFFSET, 
					Integer.toString(this._cgBean.getYOffset()), 
					"5", 
					"", 
					this.newNamespaceEncoder());
		} else {
			inputField_YOffset = HTMLHelper.newInputText(
					PROPERTY_YOFFSET, 
					Integer.toString(this._yOffset), 
					"5", 
					"", 
					this.newNamespaceEncoder());
		}		
		
		
		inputField_YOffset.setCssClass("mstrInputText");
		inputField_YOffset.setAttribute("DTY", "1");
		inputField_YOffset.setAttribute("MIN", "0");
		inputField_YOffset.setAttribute("MAX", "100");
		inputField_YOffset.setAttribute("FLD", "Y Offset");
		
		
		cell.addChild(inputField_YOffset);		
		lblCell = cell;
		lblCell.addTextChild("(0-100)");
		
		// The table is added as a child so that the show or hide class on div0 controls the whole
		// form.
		div0.addChild(innerTable);
		
		div0.render(output);
	}
	
	/**
	 * It generates standard option tag for drop down
	 * @param description :  this will be text displayed to end user
	 * @param code : code for the description
	 * @param isSelected : express whether it is selected or not true if selected else false
	 * @return option tag
	 */
	private Tag generateOptionTag(String description, String code, boolean isSelected){
		// Adds the selected attribute only for a true flag, so at most the caller's matching
		// option carries it.
		Tag optionTag = getTagsFactory().newTag("option");
		optionTag.addTextChild(description);
		optionTag.setAttribute("value",code);
		if(isSelected){
			optionTag.setAttribute("selected", "selected");
		}

		return optionTag;
	}
	
	/**
	 * Renders the four preview boxes, hidden if Custom style is selected.
	 * 
	 * @param output
	 */
	protected void renderVariantsSection(MarkupOutput output) {
		// Shown for every shading style except 7.
		Tag div0 = getTagsFactory().newDivTag();
		div0.setId("VariantsSection");
		if (this._shadingStyle != 7) {
			div0.setCssClass("show");
		} else {
			div0.setCssClass("hide");
		}
		div0.addTextChild(getDescriptor(4887));
		
		TableTag variantsBoxesTable = getTagsFactory().newTableTag();
		variantsBoxesTable.setCssClass("variantsBoxes");

		RowTag row = variantsBoxesTable.addRow();
		
		CellTag cell0 = row.addCell();
		CellTag cell1 = row.addCell();
		
		// A single cell spanning both columns sits between the two rows of boxes, forming the 2x2
		// grid.
		CellTag CellSep = variantsBoxesTable.addRow().addCell();
		CellSep.setColSpan("2");
		CellSep.setId("previewSeparator");
		
		row = variantsBoxesTable.addRow();
		
		CellTag cell2 = row.addCell();
		CellTag cell3 = row.addCell();
		
		// All four boxes share one onclick handler, which receives the clicked element; the ids
		// previewBox1 to previewBox4 are what tell them apart.
		Tag div1 = getTagsFactory().newDivTag();
		div1.setId("previewBox1");
		div1.setCssClass("preview");
		div1.setAttribute("onclick","return ralrerix.bone('"+ getID() + "').onPreviewSelect(this)");
		
		
		Tag div2 = getTagsFactory().newDivTag();
		div2.setId("previewBox2");
		div2.setCssClass("preview");
		div2.setAttribute("onclick","return ralrerix.bone('"+ getID() + "').onPreviewSelect(this)");
		
		Tag div3 = getTagsFactory().newDivTag();
		div3.setId("previewBox3");
		div3.setCssClass("preview");
		div3.setAttribute("onclick","return ralrerix.bone('"+ getID() + "').onPreviewSelect(this)");
		
		Tag div4 = getTagsFactory().newDivTag();
		div4.setId("previewBox4");
		div4.setCssClass("preview");
		div4.setAttribute("onclick","return ralrerix.bone('"+ getID() + "').onPreviewSelect(this)");
		
		
		cell0.addChild(div1);
		cell1.addChild(div2);
		cell2.addChild(div3);
		cell3.addChild(div4);
		
		
		div0.addChild(variantsBoxesTable);
		
		div0.render(output);
	}
	
	/**
	 * Draws the shading style choices into the left cell; subclasses can use
	 * renderSingleShadingStyle for each option.
	 */
	protected abstract void renderShadingStylesSection(MarkupOutput output);

	/**
	 * Called first in renderEditorContents, before the bone properties are built.
	 */
	protected abstract void getCurrentGradientValues();
}
