/*
 * Renders the form controls of a visualization-properties editor (checkboxes, text boxes, text
 * areas, hidden inputs, select boxes, radio groups, color-picker dropdowns and tabs), binding each
 * control to a named property by using that name as its id and marking it with visprop="1".
 * initializeTransform must run before any rendering: it takes the editor bean, sorts its target
 * into report, view or RW beans, and reads grid data and the template from them. Every control
 * reads its current value from the editor bean's visProps through getVisPropValue, and each one
 * falls back to its default value in its own way. transformForRequestSuccessful renders the layout
 * first, then the picker lists that the color dropdowns collected, then the scripts.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.VisualizationPropertiesEditorBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutListElement;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class VisualizationPropertiesTransform extends AbstractAppTransform
		implements LayoutTransform {
	/**
	 * Id of the client-side bone. The onclick handlers built in renderTabs and getDropDownTag
	 * repeat the same literal, so changing this constant does not change those strings.
	 */
	private static final String VIS_PROPS_EDITOR_ID = "visPropsEditor_VisualizationPropertiesEditorStyle";
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.VisualizationPropertiesTransform";
	/**
	 * Filled on the first getColorPicker call that finds a picker, and reused after that.
	 */
	private ShortcutList _colorPicker;
	VisualizationPropertiesEditorBean _editorBean;
	protected ReportBean _rb;
	protected ViewBean _vb;
	protected RWBean _rwb;
	private WebGridData _wgd = null;
	protected WebTemplate _template;
	/**
	 * Pickers keyed by name. addPicker fills this list while dropdowns are built, and
	 * renderPickers drains it. The list is created in initializeTransform, so that method must run
	 * before any rendering.
	 */
	private HashList<String, ShortcutList> _pickersList;
	/**
	 * Names the system picker that getColorPicker looks up. The default is "colorPicker".
	 */
	protected FormalParameter colorPickerName = addFormalParameter(
			"colorPickerName", 1, "colorPicker",
			"Indicates the id of a system picker that contains the possible color options.");
	public static final String FP_COLOR_PICKER_NAME = "colorPickerName";

	public VisualizationPropertiesTransform() {
		setAnnotation(this.colorPickerName, FormalParameterAnnotation.USABLE);
	}

	/**
	 * If resolving the beans or the grid data fails, the error is logged as a warning and
	 * swallowed. Any fields not reached yet stay null and rendering carries on.
	 */
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		this._editorBean = ((VisualizationPropertiesEditorBean) this._bean);
		this._pickersList = new HashList();
		// Registers dropdown.js as a client script dependency before any markup is produced.
		getClientSideHelper().addScriptDependency("dropdown.js", "dropDown");
		try {
			Transformable targetBean = (Transformable) this._editorBean
					.getTargetBean();
			initBeans(targetBean);
			initGridData();
		} catch (WebBeanException e) {
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
							"initializeTransform", "Bean in not initiated state: "
									+ this._bean.getName());
		} catch (WebObjectsException e) {
			Log.logger
					.logp(Level.WARNING,
							"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
							"initializeTransform", "Bean in not initiated state: "
									+ this._bean.getName());
		}
	}

	/**
	 * A report bean supplies itself and its view bean. A view bean supplies itself and its parent,
	 * if that parent is a report or RW bean. An RW bean supplies only itself. Any other type
	 * leaves all three fields null.
	 */
	private void initBeans(Transformable bean) throws WebBeanException {
		if ((bean instanceof ReportBean)) {
			this._rb = ((ReportBean) bean);
			this._vb = this._rb.getViewBean();
		} else if ((bean instanceof ViewBean)) {
			this._vb = ((ViewBean) bean);
			if ((this._vb.getParent() instanceof ReportBean)) {
				this._rb = ((ReportBean) this._vb.getParent());
			}
			if ((this._vb.getParent() instanceof RWBean)) {
				this._rwb = ((RWBean) this._vb.getParent());
			}
		} else if ((bean instanceof RWBean)) {
			this._rwb = ((RWBean) bean);
		}
	}

	/**
	 * Report data is preferred; otherwise the view instance's grid data is used. The template is
	 * read only when a view bean exists, so an RW-only target leaves it null for getWebTemplate to
	 * resolve later.
	 */
	private void initGridData() throws WebObjectsException, WebBeanException {
		if (this._rb != null) {
			this._wgd = this._rb.getReportData();
		} else if (this._vb != null) {
			if (this._vb.getViewInstance() == null) {
				throw new WebBeanException("View Instance is Empty");
			}
			this._wgd = this._vb.getViewInstance().getGridData();
		}
		if (this._vb != null)
			this._template = this._vb.getViewInstance().getTemplate();
	}

	protected VisualizationPropertiesEditorBean getEditorBean() {
		return this._editorBean;
	}

	/**
	 * Lazy resolution runs only for RW documents. If there is an active view key and a view bean,
	 * that view's template is used; otherwise the template comes from the first unit that
	 * findUnitsByType(52) returns. On an error the method logs and returns null. Because _template
	 * stays null, the next call tries again.
	 */
	protected WebTemplate getWebTemplate() {
		if ((this._template == null) && (this._rwb != null)) {
			try {
				if ((StringUtils.isNotEmpty(this._editorBean.getActiveViewKey()))
						&& (this._editorBean.getViewBean() != null)) {
					this._template = this._editorBean.getViewBean().getViewInstance()
							.getTemplate();
				} else {
					RWUnitDef[] gridGraphs = this._rwb.getRWInstance()
							.getDefinition().findUnitsByType(52);
					if (gridGraphs.length > 0) {
						this._template = ((RWGridGraphDef) gridGraphs[0])
								.getViewInstance().getTemplate();
					}
				}
			} catch (WebBeanException e) {
				Log.logger
						.logp(Level.SEVERE,
								"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
								"getWebTemplate",
								"(" + e.getErrorCode() + ") "
										+ "Error while trying to find the first grid in document: "
										+ e.getMessage());
			} catch (WebObjectsException e) {
				Log.logger
						.logp(Level.SEVERE,
								"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
								"getWebTemplate",
								"(" + e.getErrorCode() + ") "
										+ "Error while trying to find the first grid in document: "
										+ e.getMessage());
			}
		}
		return this._template;
	}

	/**
	 * If renderLayout returns false, nothing else is rendered and a runtime exception is thrown.
	 * Pickers come after the layout because the layout's color dropdowns are what fill
	 * _pickersList.
	 */
	public void transformForRequestSuccessful(MarkupOutput output) {
		if (!renderLayout(output)) {
			throw new WebAppRuntimeException("No Layout defined for this transform");
		}
		renderPickers(output);
		renderJavascript(output);
	}

	protected boolean isOpen() {
		return true;
	}

	protected boolean isDialog() {
		return false;
	}

	/**
	 * For a script class "X", this loads "X.js" with the name "XScript". An empty class skips the
	 * file, but the bone is registered either way.
	 */
	protected void renderJavascript(MarkupOutput output) {
		String scriptClass = getScriptClass();
		if (StringUtils.isNotEmpty(scriptClass)) {
			addDynamicScriptFile(scriptClass + ".js", scriptClass + "Script");
		}
		renderRegisterBone(output);
	}

	public String getDescription() {
		return "Renders the content of the Visualization Properties Editor";
	}

	public void renderCheckbox(MarkupOutput output, String visProp) {
		renderCheckbox(output, visProp, "");
	}

	/**
	 * The attributes string uses the "name^value|name^value" form parsed by getHashListFromString.
	 */
	public void renderCheckbox(MarkupOutput output, String visProp,
			String attributes) {
		renderCheckbox(output, visProp, getHashListFromString(attributes));
	}

	public void renderCheckbox(MarkupOutput output, String visProp,
			HashList<String, String> attributes) {
		renderCheckbox(output, visProp, attributes, null);
	}

	public void renderCheckbox(MarkupOutput output, String visProp,
			String attributes, String defaultValue) {
		renderCheckbox(output, visProp, getHashListFromString(attributes),
				defaultValue);
	}

	/**
	 * The submitted value is always "1". The box is checked only when the stored value equals "1",
	 * or, when the stored value is null or empty, when the default does. For example, stored "0"
	 * gives an unchecked box, and stored "" with default "1" gives a checked one. The extra
	 * attributes are set after id and visprop.
	 */
	public void renderCheckbox(MarkupOutput output, String visProp,
			HashList<String, String> attributes, String defaultValue) {
		InputTag input = getTagsFactory().newInputCheckTag();

		String value = getVisPropValue(visProp);
		if (StringUtils.isEmpty(value)) {
			value = defaultValue;
		}

		input.setId(visProp);
		input.setAttribute("visprop", "1");
		input.setValue("1");
		input.setChecked("1".equals(value));
		setExtraAttributesOnInput(attributes, input);
		input.render(output);
	}

	/**
	 * Passes "" as both the attributes and the default, so an absent property shows an empty box.
	 * The overloads with three arguments pass a null default.
	 */
	public void renderTextbox(MarkupOutput output, String visProp) {
		renderTextbox(output, visProp, "", "");
	}

	public void renderTextbox(MarkupOutput output, String visProp,
			String attributes) {
		renderTextbox(output, visProp, getHashListFromString(attributes));
	}

	public void renderTextbox(MarkupOutput output, String visProp,
			HashList<String, String> attributes) {
		renderTextbox(output, visProp, attributes, null);
	}

	public void renderTextbox(MarkupOutput output, String visProp,
			String attributes, String defaultValue) {
		renderTextbox(output, visProp, getHashListFromString(attributes),
				defaultValue);
	}

	/**
	 * The default is used only when the property is absent, so a stored empty string is kept. The
	 * extra attributes are set before renderInput assigns id, visprop and value.
	 */
	public void renderTextbox(MarkupOutput output, String visProp,
			HashList<String, String> attributes, String defaultValue) {
		InputTag input = getTagsFactory().newInputTextTag();
		String value = getVisPropValue(visProp);
		if (value == null) {
			value = defaultValue;
		}
		setExtraAttributesOnInput(attributes, input);
		renderInput(output, input, visProp, value);
	}

	public void renderTextarea(MarkupOutput output, String visProp) {
		renderTextarea(output, visProp, "");
	}

	public void renderTextarea(MarkupOutput output, String visProp,
			String attributes) {
		renderTextarea(output, visProp, getHashListFromString(attributes));
	}

	public void renderTextarea(MarkupOutput output, String visProp,
			HashList<String, String> attributes) {
		renderTextarea(output, visProp, attributes, null);
	}

	public void renderTextarea(MarkupOutput output, String visProp,
			String attributes, String defaultValue) {
		renderTextarea(output, visProp, getHashListFromString(attributes),
				defaultValue);
	}

	/**
	 * The value goes in as a text child rather than an attribute. When both the stored value and
	 * the default are null, no text child is added. Unlike renderTextbox, id and visprop are set
	 * after the extra attributes.
	 */
	public void renderTextarea(MarkupOutput output, String visProp,
			HashList<String, String> attributes, String defaultValue) {
		Tag inputTag = getTagsFactory().newTag("textarea");
		String value = getVisPropValue(visProp);
		if (value == null) {
			value = defaultValue;
		}
		setExtraAttributesOnInput(attributes, inputTag);
		inputTag.setId(visProp);
		inputTag.setAttribute("visprop", "1");
		if (value != null) {
			inputTag.addTextChild(value, true);
		}
		inputTag.render(output);
	}

	public void renderHiddenInput(MarkupOutput output, String visProp) {
		renderHiddenInput(output, visProp, null, null);
	}

	public void renderHiddenInput(MarkupOutput output, String visProp,
			String attributes) {
		renderHiddenInput(output, visProp, null,
				getHashListFromString(attributes));
	}

	/**
	 * Here a non-null defaultValue takes precedence over the stored value, and the stored value is
	 * read only when defaultValue is null. renderColorPicker relies on this to pass in its value
	 * with the '#' prefix.
	 */
	public void renderHiddenInput(MarkupOutput output, String visProp,
			String defaultValue, HashList<String, String> attributes) {
		InputTag input = getTagsFactory().newInputHiddenTag();
		setExtraAttributesOnInput(attributes, input);
		if (defaultValue == null) {
			defaultValue = getVisPropValue(visProp);
		}
		renderInput(output, input, visProp, defaultValue);
	}

	/**
	 * Options use the "key^label|key^label" form. Labels that are descriptors are resolved through
	 * getElementsList.
	 */
	public void renderSelectBox(MarkupOutput output, String visProp,
			String options) {
		renderSelectBox(output, visProp, getElementsList(options));
	}

	public void renderSelectBox(MarkupOutput output, String visProp,
			HashList<String, String> options) {
		renderSelectBox(output, visProp, options, (HashList) null,
				(String) null);
	}

	public void renderSelectBox(MarkupOutput output, String visProp,
			String options, String attributes) {
		renderSelectBox(output, visProp, getElementsList(options),
				getHashListFromString(attributes), (String) null);
	}

	public void renderSelectBox(MarkupOutput output, String visProp,
			HashList<String, String> options, HashList<String, String> attributes) {
		renderSelectBox(output, visProp, options, attributes, (String) null);
	}

	public void renderSelectBox(MarkupOutput output, String visProp,
			String options, String attributes, String defaultValue) {
		renderSelectBox(output, visProp, getElementsList(options),
				getHashListFromString(attributes), defaultValue);
	}

	/**
	 * The default replaces the stored value only when the stored value is empty and the default is
	 * not null. Options keep list order, take the key as their value and get an HTML-encoded
	 * label. For example, options "a^One|b^Two" with no stored value and default "b" mark the
	 * second option selected. If no key matches, no option is marked. The extra attributes are
	 * applied last, after the fixed max-width style.
	 */
	public void renderSelectBox(MarkupOutput output, String visProp,
			HashList<String, String> options, HashList<String, String> attributes,
			String defaultValue) {
		SelectTag input = getTagsFactory().newSelectTag();
		String value = getVisPropValue(visProp);
		if (StringUtils.isEmpty(value) && (defaultValue != null)) {
			value = defaultValue;
		}
		input.setId(visProp);
		input.setAttribute("visprop", "1");
		input.setAttribute("style", "max-width:189px");
		for (int i = 0; i < options.size(); i++) {
			Tag option = input.addOption();
			String optionVal = (String) options.getKey(i);
			option.addTextChild(HTMLHelper.encode((String) options.get(i)));
			option.setAttribute("value", optionVal);
			if ((value != null) && (value.equals(optionVal))) {
				option.setAttribute("selected", "1");
			}
		}
		setExtraAttributesOnInput(attributes, input);
		input.render(output);
	}

	public void renderRadio(MarkupOutput output, String visProp, String options) {
		renderRadio(output, visProp, getElementsList(options), (HashList) null);
	}

	public void renderRadio(MarkupOutput output, String visProp,
			HashList<String, String> options) {
		renderRadio(output, visProp, options, (HashList) null);
	}

	public void renderRadio(MarkupOutput output, String visProp, String options,
			String attributes) {
		renderRadio(output, visProp, getElementsList(options),
				getHashListFromString(attributes));
	}

	public void renderRadio(MarkupOutput output, String visProp,
			HashList<String, String> options, HashList<String, String> attributes) {
		renderRadio(output, visProp, options, attributes, (String) null);
	}

	public void renderRadio(MarkupOutput output, String visProp, String options,
			String attributes, String defaultValue) {
		renderRadio(output, visProp, getElementsList(options),
				getHashListFromString(attributes), defaultValue);
	}

	/**
	 * Turns descriptor resolution on for option labels. Attribute strings leave it off.
	 */
	private HashList<String, String> getElementsList(String elements) {
		return getHashListFromString(elements, true);
	}

	/**
	 * The value falls back to the default and then to the first option's key. For example, options
	 * "h^Horizontal|v^Vertical" with nothing stored and no default check "h". Every radio shares
	 * the id visProp and sits in its own nowrap div with an unencoded label. Empty options render
	 * nothing.
	 */
	public void renderRadio(MarkupOutput output, String visProp,
			HashList<String, String> options, HashList<String, String> attributes,
			String defaultValue) {
		String value = getVisPropValue(visProp);
		if (StringUtils.isEmpty(value)) {
			value = defaultValue;
		}
		if ((StringUtils.isEmpty(value)) && (options.size() > 0)) {
			value = (String) options.getKey(0);
		}
		for (int i = 0; i < options.size(); i++) {
			Tag div = getTagsFactory().newDivTag();
			div.setStyle("white-space:nowrap;");
			InputTag radio = getTagsFactory().newInputRadioTag();
			radio.setId(visProp);
			radio.setAttribute("visprop", "1");
			radio.setValue((String) options.getKey(i));
			setExtraAttributesOnInput(attributes, radio);
			if (value.equals(options.getKey(i))) {
				radio.setChecked(true);
			}
			div.addChild(radio);
			div.addTextChild((String) options.get(i));
			div.render(output);
		}
	}

	public String getStyleShellDiv() {
		// Adds top padding to the shell style from the superclass.
		return super.getStyleShellDiv() + ";padding-top:5px";
	}

	public void renderColorPicker(MarkupOutput output, String visProp) {
		renderColorPicker(output, visProp, "");
	}

	/**
	 * Stored colors have no '#', so one is added for display: "FF0000" becomes "#FF0000". A stored
	 * "" stays "", and an absent property takes the default unchanged. The hidden input's getValue
	 * expression, input.value.substring(1), drops the first character again when the value is read
	 * on the client.
	 */
	public void renderColorPicker(MarkupOutput output, String visProp,
			String defaultValue) {
		String value = getVisPropValue(visProp);
		if (value == null) {
			value = defaultValue;
		} else if (!value.equals("")) {
			value = "#" + value;
		}
		renderColorDropdown(output, visProp, value, getColorPicker());
		HashList atts = new HashList();
		atts.add("getValue", "input.value.substring(1)");
		renderHiddenInput(output, visProp, value, atts);
	}

	/**
	 * Splits the names on commas and numbers the tabs from 1. For example, "General,Colors" gives
	 * VisPropsTb1 with the selected class and VisPropsTb2 with the plain tab class. Tab 1 is
	 * always the selected one.
	 */
	public void renderTabs(MarkupOutput output, String tabNames) {
		int currentTab = 1;
		String[] tabNamesList = tabNames.split(",");
		for (int i = 0; i < tabNamesList.length; i++) {
			int id = i + 1;
			String tabName = tabNamesList[i];
			if (isDescriptor(tabName)) {
				tabName = getDescriptor(tabName);
			}
			Tag tab = getTagsFactory().newSpanTag();
			tab.setId("VisPropsTb" + id);
			tab.setAttribute("curTab", String.valueOf(id));
			tab.setAttribute("nowrap", "1");
			tab.setAttribute(
					"onclick",
					"ralrerix.bone('"
							+ "visPropsEditor_VisualizationPropertiesEditorStyle"
							+ "').setCurrentTab(this)");
			tab.setAttribute("class", id == currentTab ? "mstrTabSetTabSelected"
					: "mstrTabSetTab");
			tab.setAttribute("ty", "tab");
			tab.addTextChild(tabName);
			tab.render(output);
		}
	}

	/**
	 * Expects an RW document, since _rwb is dereferenced without a check (see isRW). The first
	 * option has an empty value. Every grid or graph unit follows, except the one whose id equals
	 * the active view key, with a label from getTemplateName. If the lookup throws, the error is
	 * logged, the empty option is left unmarked, and the select is rendered with whatever options
	 * were added before the failure.
	 */
	public void renderSecondaryDataProvidersSelectbox(MarkupOutput output,
			String visProp) {
		SelectTag selectBox = getTagsFactory().newSelectTag();
		String value = getVisPropValue(visProp);
		selectBox.setId(visProp);
		selectBox.setAttribute("sdp", "1");
		selectBox.setAttribute("visprop", "1");
		Tag option = selectBox.addOption();
		option.addTextChild(getDescriptor(181));
		option.setAttribute("value", "");
		// Records whether any grid option matched the stored value.
		boolean tun = false;
		try {
			RWUnitDef[] gridGraphs = this._rwb.getRWInstance().getDefinition()
					.findUnitsByType(52);
			for (int i = 0; i < gridGraphs.length; i++) {
				RWGridGraphDef gridDef = (RWGridGraphDef) gridGraphs[i];
				String key = gridDef.getID();
				if (key.equals(this._editorBean.getActiveViewKey()))
					continue;
				String name = getTemplateName(gridDef);
				Tag gridOption = selectBox.addOption();
				gridOption.addTextChild(name);
				gridOption.setAttribute("value", key);
				if ((value != null) && (value.equals(key))) {
					gridOption.setAttribute("selected", "1");
					tun = true;
				}
			}
			// no grid matched the stored value: select the empty option
			if (!tun)
				option.setAttribute("selected", "1");
		} catch (WebObjectsException e) {
			Log.logger
					.logp(Level.SEVERE,
							"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
							"renderSecondaryDataProviderSelectBox",
							"(" + e.getErrorCode() + ") "
									+ "Error while trying to find grid objects in document: "
									+ e.getMessage());
		} catch (WebBeanException e) {
			Log.logger
					.logp(Level.SEVERE,
							"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
							"renderSecondaryDataProviderSelectBox",
							"(" + e.getErrorCode() + ") "
									+ "Error while trying to find grid objects in document: "
									+ e.getMessage());
		}
		// The client runs this expression, on the bone found through getBoneId(), to validate the
		// chosen provider for this property.
		selectBox.setAttribute("isValid",
				"ralrerix.bone('" + getBoneId()
						+ "').validateSecondaryDataProvider('" + visProp + "')");
		selectBox.render(output);
	}

	/**
	 * A null list is ignored. Attributes are set in list order, each as a name and a string value.
	 */
	protected void setExtraAttributesOnInput(
			HashList<String, String> attributes, Tag input) {
		if (attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				input.setAttribute((String) attributes.getKey(i),
						(String) attributes.get(i));
			}
		}
	}

	protected String getTemplateName(RWGridGraphDef gridDef) {
		// Reads the Name property of the FormattingAppearance group from the unit's format,
		// passing "~" as the third argument.
		return gridDef.getFormat().getValue("FormattingAppearance", "Name", "~");
	}

	protected HashList<String, String> getHashListFromString(String options) {
		return getHashListFromString(options, false);
	}

	// parses "name^value|name^value" pairs; entries without a value are skipped
	private HashList<String, String> getHashListFromString(String options,
			boolean resolveDescrs) {
		// Only the first two '^' parts are used, so "a^b^c" yields a=b, while "a^" and "a" are
		// skipped. When resolveDescrs is set, the value is replaced by getDescriptor's text for
		// it.
		HashList nameValueList = new HashList();

		if (StringUtils.isNotEmpty(options)) {
			String[] nameValue = options.split("\\|");
			for (int i = 0; i < nameValue.length; i++) {
				String[] parts = nameValue[i].split("\\^");
				if (parts.length > 1) {
					String value = parts[1];
					if ((resolveDescrs) && (isDescriptor(value))) {
						value = getDescriptor(value);
					}
					nameValueList.add(parts[0], value);
				}
			}
		}
		return nameValueList;
	}

	/**
	 * Returns true only when the value contains a dot and getDescriptor's result for it does not
	 * contain the value itself. getDescriptor is called even for values without a dot, such as
	 * "Colors", which return false.
	 */
	protected boolean isDescriptor(String value) {
		String descr = getDescriptor(value);
		return (value.contains(".")) && (!descr.contains(value));
	}

	/**
	 * Looks the picker up in the page manager's system picker list under the colorPickerName
	 * value. A null result is not cached, so later calls try the lookup again. Without an app
	 * context the method returns null.
	 */
	protected ShortcutList getColorPicker() {
		if ((this._colorPicker == null) && (getAppContext() != null)) {
			this._colorPicker = getAppContext().getPageManager().getSystemPickerList()
					.getPicker(getStringValue(this.colorPickerName));
		}
		return this._colorPicker;
	}

	/**
	 * The value must be non-null. It becomes the color attribute, and it sets a background-color
	 * style only when it contains no comma. When it equals "-2" (compared ignoring case), the
	 * swatch also shows descriptor 5774.
	 */
	protected void renderColorDropdown(MarkupOutput output, String visProp,
			String value, ShortcutList picker) {
		Tag button = getDropDownTag(visProp, picker, "colorpicker");
		button.setAttribute("color", value);
		Tag textBox = button.addChild("span");
		if (value.indexOf(",") < 0) {
			textBox.setAttribute("style", "background-color: " + value + ";");
		}
		textBox.setCssClass("visPropsColorPicker");
		if (value.equalsIgnoreCase(String.valueOf(-2))) {
			textBox.addTextChild(getDescriptor(5774));
		}
		button.render(output);
	}

	/**
	 * With no picker, this logs a severe error and returns a span that holds only descriptor 3216.
	 * That span has no handlers and registers nothing. Otherwise the picker is registered for
	 * renderPickers, and the span toggles it on click. The span's cmd and hiddeninput attributes
	 * tie it to the hidden input whose id is paramName.
	 */
	private Tag getDropDownTag(String paramName, ShortcutList picker, String type) {
		Tag button;
		if (picker == null) {
			Log.logger
					.logp(Level.SEVERE,
							"com.ralrerix.web.app.transforms.VisualizationPropertiesTransform",
							"getDropDownTag",
							"Picker could not be found. Please make sure the pageConfig includes a Picker with this name.");
			button = getTagsFactory().newSpanTag();
			button.getContent().append(getDescriptor(3216));
			return button;
		}
		addPicker(picker);

		button = getTagsFactory().newSpanTag();
		String id = "visPropsEditor_VisualizationPropertiesEditorStyle" + paramName;
		String pickerName = getPickerId(picker);
		button.setAttribute("onclick",
				"ralrerix.bone('"
						+ "visPropsEditor_VisualizationPropertiesEditorStyle"
						+ "').togglePicker(true,'" + pickerName + "',this);");
		button.setAttribute("cmdid", paramName);
		button.setAttribute("cmdtp", "3");
		button.setAttribute("cmdpk", pickerName);
		button.setAttribute("hiddeninput", paramName);
		button.setId(id);
		button.setCssClass(this._cssPrefix + "mstrPulldown");
		button.setAttribute("type", type);

		return button;
	}

	/**
	 * The picker's name is used as its client id, both in the dropdown onclick and in the element
	 * that renderPickers writes, so the two always match.
	 */
	private String getPickerId(ShortcutList picker) {
		String elementId = picker.getName();

		return elementId;
	}

	private void addPicker(ShortcutList picker) {
		// Deduplicates by name: the first picker with a given name is kept, so several color
		// properties share one rendered list.
		if ((picker != null) && (!this._pickersList.containsKey(picker.getName()))) {
			this._pickersList.add(picker.getName(), picker);
		}
	}

	/**
	 * Writes nothing when no dropdown registered a picker. Otherwise every collected picker is
	 * rendered as a shortcut list inside one "mstrPickers" div, without sub-items.
	 */
	private void renderPickers(MarkupOutput output) {
		if (this._pickersList.size() > 0) {
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass("mstrPickers");
			for (int i = 0; i < this._pickersList.size(); i++) {
				ShortcutListElement element = GuiElementFactory.getInstance()
						.newShortcutList(getAppContext());

				ShortcutList picker = (ShortcutList) this._pickersList.get(i);
				element.setId(getPickerId(picker));
				element.setShortcutList(picker);

				element.setWebComponent(this._bean);

				element.setGroupCss("mstrPickers");
				element.setIncludeSubItems(false);
				element.renderElement(div.getContent());
			}
			div.render(output);
		}
	}

	private void renderInput(MarkupOutput output, InputTag input, String visProp,
			String value) {
		input.setId(visProp);
		input.setAttribute("visprop", "1");
		input.setValue(value);
		input.render(output);
	}

	/**
	 * Returns null both when visProps is null and when the key is absent. That lets callers tell
	 * an absent property apart from a stored empty string.
	 */
	protected String getVisPropValue(String visProp) {
		String value = null;
		HashList visProps = this._editorBean.getVisProps();
		if ((visProps != null) && (visProps.containsKey(visProp))) {
			value = (String) visProps.get(visProp);
		}
		return value;
	}

	protected void setBoneProperties(JsonGenerator jsonGen) {
		// Sends the editor's properties JSON to the client-side bone, then adds the superclass's
		// properties.
		jsonGen.setProperty("visProps", this._editorBean.getVisPropsJson());
		super.setBoneProperties(jsonGen);
	}

	public boolean isRW() {
		return this._rwb != null;
	}
}
