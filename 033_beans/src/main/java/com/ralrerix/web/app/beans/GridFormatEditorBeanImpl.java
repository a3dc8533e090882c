/*
 * Builds and keeps the state of a grid formatting dialog for a report template, with font, number,
 * lines and alignment tabs. initEditor sets the DHTML flag, turns image names into paths, and sets
 * up the form and the header of target and level combos. renderEditorContent then builds a tab
 * control and hands one tab body to a display method picked by _currentTab. Each display method
 * reads the current values through GridFormatHelper for the target axis, position and level, and
 * writes inputs named after web event arguments. doCollectData loads the pickers and normalizes
 * the target, and doFlatState saves and restores the target fields and the tab in a fixed order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.SystemPickerList;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.TabControlHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatContainer;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;

/**
 * The implementation of the <code>GridFormatEditorBean</code> interface.
 */
class GridFormatEditorBeanImpl extends AbstractFrameEditorBean implements
		GridFormatEditorBean {
	/**
	 * Source class name given to every entering, exiting and logp call in this class.
	 */
	private final static String CLASS_NAME = "com.ralrerix.web.app.beans.GridFormatEditorBeanImpl";

	/** Picker names */
	private final static String FONT_COLORS_PICKER = "fontColorPicker";

	private final static String FILL_COLORS_PICKER = "fillColorPicker";

	private final static String FONT_SIZES_PICKER = "sizePicker";

	private final static String FONT_NAMES_PICKER = "fontPicker";

	/**
	 * Each picker name is a key passed to SystemPickerList.getPicker in doCollectData: the border
	 * picker fills the style combos of the lines tab, and the date, time and fraction pickers fill
	 * the special format list of the number tab.
	 */
	private final static String BORDER_STYLES_PICKER_NAME = "borderPicker";

	private final static String DATE_PICKER_NAME = "datePicker";

	private final static String TIME_PICKER_NAME = "timePicker";

	private final static String FRACTION_PICKER_NAME = "fractionPicker";

	/**
	 * Sentinel for "no category chosen yet": while _numCategory holds it, displayNumberTab reads
	 * the category from the format objects instead. It lies outside every category value the
	 * number tab handles (-9999, -2 and 0 to 9).
	 */
	private final static int NUMBER_CATEGORY_NOT_ASSIGNED = 9999;

	/**
	 * Initial tab value, which matches no tab key added in renderEditorContent. The render switch
	 * sends it to the font tab through its default branch, and setHelpEventInformation gives it
	 * the general help topic.
	 */
	private final static int CURRENT_TAB_NOT_ASSIGNED = -1;

	/** Variables */
	private String imgBlank = "1ptrans.gif";

	/**
	 * Every image field holds a bare file name until adjustImageSources prefixes the image
	 * resource folder during initEditor.
	 */
	private String imgCheckColored = "IconCheck_colored.gif";

	private String imgAlignLeft = "alignLeft_sample.gif";

	private String imgAlignCenter = "alignCenter_sample.gif";

	private String imgAlignRight = "alignRight_sample.gif";

	private String imgAlignFill = "alignFill_sample.gif";

	private String imgAlignTop = "alignTop_sample.gif";

	private String imgAlignMiddle = "alignMiddle_sample.gif";

	private String imgAlignBottom = "alignBottom_sample.gif";

	private String imgCheckBoxOn = "check_on.gif";

	private String imgCheckBoxOff = "check_off.gif";

	private String imgCheckBoxConflict = "Check_conflict.gif";

	private String imgFillIcon = "fillIcon.gif";

	private String imgTextColorIcon = "textColorIcon.gif";

	private String imgBordersNone = "borders_none.gif";

	private String imgBordersAll = "borders_all.gif";

	private String imgBordersCustom = "borders_custom.gif";

	private String imgCheckBoxSelected = "checkBoxSelected.gif";

	private String imgCheckBoxUnselected = "checkBoxUnselected.gif";

	/**
	 * Axis of the formatted object. getTemplateObjects pairs 1 with rows, 2 with columns and 3
	 * with pages. For a metric it holds the metric index instead, with the position set to -1. A
	 * negative value means unset and is resolved in doCollectData and getGridFormatObject.
	 */
	private int _targetAxis;

	/**
	 * Position within the axis: 0 selects the axis as a whole, a positive value is a 1-based unit
	 * index, and a negative value selects a metric (see getGridFormatObject).
	 */
	private int _targetPosition;

	/**
	 * Chooses which WebFormat of the container is edited: in getGridFormatObject 1 is the header
	 * format, 3 the subtotal header, 4 the subtotal grid, and any other value the grid format.
	 * doCollectData turns 3 and 4 back into 2 for metrics.
	 */
	private int _targetLevel;

	/**
	 * Category chosen by the user on the number tab; unlike the target setters, its setter does
	 * not invalidate the children state.
	 */
	private int _numCategory;

	/**
	 * Picks the tab body that renderEditorContent builds and the help topic. initEditor forces it
	 * to 1 when grid formatting is unavailable, and doFlatState saves it.
	 */
	private int _currentTab;

	/**
	 * A private member indicating whether the output format is DHTML or
	 * not.
	 */
	private boolean DHTML;

	/**
	 * Pickers
	 */
	private ShortcutList borderPicker = null;

	/**
	 * Each picker stays null until doCollectData fetches it from the system picker list, unless a
	 * setter supplied one first. The value is passed as is to HTMLHelper.generateComboOptions.
	 */
	private ShortcutList fontPicker = null;

	private ShortcutList sizePicker = null;

	private ShortcutList fillColorPicker = null;

	private ShortcutList fontColorPicker = null;

	private ShortcutList datePicker = null;

	private ShortcutList timePicker = null;

	private ShortcutList fractionPicker = null;

	/**
	 * Starts on axis 1, position 0, which is the first entry getTemplateObjects lists when grid
	 * formatting is on. The level starts at the grid level 2, with no number category and no tab
	 * chosen yet.
	 */
	GridFormatEditorBeanImpl() {
		_targetAxis = 1;
		_targetPosition = 0;
		_targetLevel = 2;
		_numCategory = NUMBER_CATEGORY_NOT_ASSIGNED;
		_currentTab = CURRENT_TAB_NOT_ASSIGNED;
	}

	/**
	 * Method that checks if the bean is enabled.
	 */
	@Override
	public boolean isEnabled() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isEnabled");
		}

		// Both features must be available. The second isFeatureAvailable call runs even when the
		// first returns false, because it stands on the left of && and is evaluated before enabled
		// is tested.
		boolean enabled = isFeatureAvailable("enable-grid-format-editor");
		enabled = isFeatureAvailable("show-grid-format-editor")
				&& enabled;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(enabled));
		}

		return enabled;
	}

	/**
	 * Method that returns the title of the dialog
	 */
	@Override
	public String getTitle() {
		// The title is a localized descriptor looked up by its number.
		String retVal = getDescriptor(2026);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTitle", "Property value", retVal);
		}

		return retVal;
	}

	/**
	 * Initializes the editor with the form, the styles, the header and the
	 * help information.
	 *
	 * @param editor
	 *            The editor to initialize
	 */
	@Override
	public void initEditor(Editor editor) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initEditor", editor);
		}

		// The base initialization runs first, so the global CSS set on the next line replaces any
		// the base class set.
		super.initEditor(editor);
		editor.setGlobalCss("mstrPanelPortrait");

		// When disabled, the editor keeps only the base setup: no form, title elements or help
		// topic is set.
		if (isEnabled()) {
			StringBuffer onSubmitStr = new StringBuffer();

			// Every render method reads the DHTML field, so initEditor must run before
			// renderEditorContent. Output format 2 is the only value treated as DHTML.
			DHTML = getOutputFormat() == 2;
			// The image paths need the app context, so they are adjusted here rather than in the
			// constructor.
			adjustImageSources();

			// Only the number tab is available without grid formatting
			if (!isFeatureAvailable("grid-graph-formatting")) {
				// The only tab added without this feature is 1 (see renderEditorContent), so the
				// selection is moved there to match.
				_currentTab = 1;
			}

			// Client-side numeric validation on submit is attached only for the number tab in
			// DHTML, because only that tab renders the bounded decimal places field.
			if (_currentTab == 1 && DHTML) {
				onSubmitStr
						.append(" ONSUBMIT=\"appendPageState(this); return validateNumericInput(this);\" ");
			}

			// The root bean's name is the first argument to setForm. The submit handler string
			// stays empty unless the number tab condition above appended one.
			editor.setForm(getRoot().getName(), "POST", "gridFormatEditorForm",
					"", onSubmitStr.toString());
			editor.setContentsCss("gridEditor-editor-contents");
			editor.setGlobalContentCss("gridEditor-editor-global-content pane");
			// The header reads DHTML to choose between auto-submitting combos and an image button,
			// so it must be built after DHTML is set above.
			editor.setTitleElements(generateHeader());
			// Build the help information
			setHelpEventInformation(editor);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initEditor");
		}
	}

	/**
	 * Called to render the block of information within the Editor. This method
	 * adds a tabControl element containing the tabs with the content for each
	 * tab
	 *
	 * @param html
	 *            Instance of the <code>MarkupOutput</code> to output the HTML
	 *            content to.
	 */
	@Override
	public void renderEditorContent(MarkupOutput html) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditorContent", html);
		}
		if (isEnabled()) {
			// Collects the body of the selected tab; it becomes the tab control's contents near
			// the end of this method.
			MarkupOutput moTab = WebBeanFactory.getInstance()
					.newMarkupOutput();

			TabControlHelper myTab = new TabControlHelper(getAppContext());

			myTab.setExtraUrl(getExtraUrl());
			myTab.setExtraInput(getExtraInput());
			myTab.setEventManager(getEventManager());

			// Start and end client timings bracket the building of the tab body; the end call
			// comes after generateOutput.
			ClientLog.logStartTime("GridFormatEditor", moTab);

			if (DHTML) {
				// insert the javascript into the dhtml page
				HTMLHelper.generateDynamicScript(html, getAppContext(),
						"FormatEditor.js", "formatEditorScript");

				// Slots 0 and 20 to 23 of the client-side descriptor array get localized strings.
				// Slots 20 and 21 use the same descriptors as format levels 3 and 4 in
				// getFormatLevels.
				StringBuilder input = new StringBuilder();
				input.append("asDescriptors[0] = '")
						.append(getDescriptor(2377))
						.append("';\n");
				input
						.append("asDescriptors[20] = '")
						.append(getDescriptor(2034))
						.append("';\n");
				input
						.append("asDescriptors[21] = '")
						.append(getDescriptor(2035))
						.append("';\n");
				input
						.append("asDescriptors[22] = '")
						.append(getDescriptor(2376))
						.append("';\n");
				input
						.append("asDescriptors[23] = '")
						.append(getDescriptor(2559))
						.append("';\n");

				// The script goes into moTab, not html, so it travels inside the tab contents.
				ClientSideHelper.addInlineScript(moTab, getAppContext(), input);
			}

			// If this event is null, the four builders stay empty, every tab gets an empty link
			// string, and the tab control keeps its own form and DHTML defaults.
			WebEvent event = getWebEvent(29001);
			ParameterBuilder eventArgs0 = newURIBuilder();
			ParameterBuilder eventArgs1 = newURIBuilder();
			ParameterBuilder eventArgs2 = newURIBuilder();
			ParameterBuilder eventArgs3 = newURIBuilder();

			/*
			 * Creates actions for clicking on the different tabs. The actions
			 * are calling the event handler for the grid format editor.
			 * Tabs: 0 font, 1 number, 2 lines, 3 alignment.
			 */
			if (event != null) {
				// One flag mask is used for all four tab links: 880 for plain HTML and 368 for
				// DHTML.
				int eventFlags = 880;

				if (DHTML) {
					eventFlags = 368;
				}

				// A single event object is reused. Its tab argument is overwritten before each
				// addEventInfo call, so each set-and-add pair must stay together and in this
				// order, or a tab would carry another tab's index.
				event.setArgumentValue(29001, String
						.valueOf(0));
				eventArgs0.addEventInfo(event, eventFlags, 0);

				event.setArgumentValue(29001, String
						.valueOf(1));
				eventArgs1.addEventInfo(event, eventFlags, 0);

				event.setArgumentValue(29001, String
						.valueOf(2));
				eventArgs2.addEventInfo(event, eventFlags, 0);

				event.setArgumentValue(29001, String
						.valueOf(3));
				eventArgs3.addEventInfo(event, eventFlags, 0);

				myTab.setUseForm(false);

				myTab.setUseDHTML(DHTML);
			}

			String spacerLeft = "&nbsp;&nbsp;";

			// Tabs 0, 2 and 3 need grid formatting, while tab 1 (number) is always added. This
			// matches initEditor forcing _currentTab to 1 when the feature is off.
			if (isFeatureAvailable("grid-graph-formatting")) {
				myTab.addTab(String.valueOf(0),
						getDescriptor(2027),
						eventArgs0.toString(), spacerLeft, spacerLeft);
			}

			myTab.addTab(String.valueOf(1),
					getDescriptor(2028), eventArgs1.toString(),
					spacerLeft, spacerLeft);

			if (isFeatureAvailable("grid-graph-formatting")) {
				myTab.addTab(String.valueOf(2),
						getDescriptor(2029),
						eventArgs2.toString(), spacerLeft, spacerLeft);
				myTab.addTab(String.valueOf(3),
						getDescriptor(2030),
						eventArgs3.toString(), spacerLeft, spacerLeft);
			}

			myTab.setTabAlignment(1);
			myTab.setStyleTab("gridEditor-selected-tab",
					"gridEditor-unselected-tab");
			myTab.setStyleText("gridEditor-selected-text-tab",
					"gridEditor-unselected-text-tab");
			myTab.setImageCellStyle("gridEditor-image-cell",
					"gridEditor-image-cell");
			myTab.setStyleUnselectedLastTab("gridEditor-tab");
			myTab.setBorderPadding(0);

			// The selected key is the tab index as text. The initial -1 matches no added tab,
			// while the body below still renders the font tab.
			myTab.setSelectedTab(String.valueOf(_currentTab));

			// Without an app context the tab control keeps its default image base path.
			if (getAppContext() != null) {
				myTab.setBasePath(getAppContext().getResourcesFolder("Image"));
			}

			moTab
					.append("<TABLE CELLPADDING=0 CELLSPACING=0 width=100% class=\"mstrTabContainer\">");
			moTab.append("<TR><TD>");

			// Values other than 1, 2 and 3 fall to the font tab, including 0 and the unassigned
			// -1.
			switch (_currentTab) {
			case 1:
				displayNumberTab(moTab);
				break;
			case 2:
				displayBorderTab(moTab);
				break;
			case 3:
				displayCellTab(moTab);
				break;
			default:
				displayFontTab(moTab);
				break;
			}

			moTab.append("</TD></TR>");
			moTab.append("</TABLE>");
			// Finishing the tab control
			myTab.setContents(moTab);
			// An inline frame is used only when this bean wants one and frames are enabled.
			myTab.setUseIFrame(getUseIFrame() && isIFrameEnabled());

			// Adding the resulting HTML to the content
			html.append(myTab.generateOutput());

			ClientLog.logEndTime("GridFormatEditor", moTab);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditorContent");
		}
	}

	/**
	 * Handles the collection and storage of properties. When the editor is
	 * open, initializes the pickers and validates the target.
	 */
	@Override
	public void doCollectData() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doCollectData");
		}

		// The picker and target normalization runs only for an enabled, open editor. In that case
		// the base doCollectData is not called; otherwise only the base version runs.
		if (isEnabled() && isOpen()) {
			// Init the pickers
			AppContext myContext = getAppContext();

			// A missing context, page manager or picker list leaves every picker as it was,
			// possibly null.
			if (myContext != null && myContext.getPageManager() != null) {
				SystemPickerList pickerList = myContext.getPageManager()
						.getSystemPickerList();
				if (pickerList != null) {
					// Each picker is fetched only while its field is null, so a picker given
					// through a setter, or fetched on an earlier call, is kept.
					if (borderPicker == null) {
						borderPicker = pickerList
								.getPicker(BORDER_STYLES_PICKER_NAME);
					}
					if (fontPicker == null) {
						fontPicker = pickerList.getPicker(FONT_NAMES_PICKER);
					}
					if (sizePicker == null) {
						sizePicker = pickerList.getPicker(FONT_SIZES_PICKER);
					}
					if (fillColorPicker == null) {
						fillColorPicker = pickerList
								.getPicker(FILL_COLORS_PICKER);
					}
					if (fontColorPicker == null) {
						fontColorPicker = pickerList
								.getPicker(FONT_COLORS_PICKER);
					}
					if (timePicker == null) {
						timePicker = pickerList.getPicker(TIME_PICKER_NAME);
					}
					if (datePicker == null) {
						datePicker = pickerList.getPicker(DATE_PICKER_NAME);
					}
					if (fractionPicker == null) {
						fractionPicker = pickerList
								.getPicker(FRACTION_PICKER_NAME);
					}
				}
			}

			// Initialize the target if not set
			if (_targetAxis < 0) {
				_targetAxis = 1;
				_targetPosition = 0;
			}

			// A negative position means a metric, and getFormatLevels offers levels 3 and 4 only
			// for positions of 0 or more. A metric target on a subtotal level therefore falls back
			// to level 2. Example: axis 2, position -1, level 4 becomes level 2.
			if (_targetPosition < 0
					&& (_targetLevel == 3 || _targetLevel == 4)) {
				_targetLevel = 2;
			}

			// Unit types 6 and 7 are rejected here with the same test that setTargetAxisPosition
			// applies to request input.
			int targetUnitType = GridFormatHelper.getUnitType(_targetAxis,
					_targetPosition);

			/*
			 * Reset the target back to the default when its unit type
			 * cannot be selected
			 */
			if (targetUnitType == 7
					|| targetUnitType == 6) {
				_targetAxis = 1;
				_targetPosition = 0;
			}
		} else {
			super.doCollectData();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doCollectData");
		}
	}

	/**
	 * Each target getter and setter logs the property value at FINE. The setters also call
	 * invalidateChildrenState after assigning.
	 */
	@Override
	public int getCurrentTab() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentTab", "Property value", String.valueOf(_currentTab));
		}

		return this._currentTab;
	}

	@Override
	public void setCurrentTab(int currentTab) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentTab", "Property value", String.valueOf(currentTab));
		}

		// doFlatState restores through this setter and the target setters, so a restore also
		// invalidates the children state once per field.
		_currentTab = currentTab;
		invalidateChildrenState();
	}

	@Override
	public int getTargetAxis() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetAxis", "Property value", String.valueOf(_targetAxis));
		}

		return this._targetAxis;
	}

	@Override
	public void setTargetAxis(int targetAxis) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetAxis", "Property value", String.valueOf(targetAxis));
		}

		_targetAxis = targetAxis;
		invalidateChildrenState();
	}

	@Override
	public int getTargetPosition() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetPosition", "Property value", String.valueOf(_targetPosition));
		}

		return this._targetPosition;
	}

	@Override
	public void setTargetPosition(int targetPosition) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetPosition", "Property value", String.valueOf(targetPosition));
		}

		_targetPosition = targetPosition;
		invalidateChildrenState();
	}

	@Override
	public int getTargetLevel() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetLevel", "Property value", String.valueOf(_targetLevel));
		}

		return this._targetLevel;
	}

	@Override
	public void setTargetLevel(int targetLevel) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetLevel", "Property value", String.valueOf(targetLevel));
		}

		_targetLevel = targetLevel;
		invalidateChildrenState();
	}

	/**
	 * Parses an "axis,position" code as built by generateAxisPositionCode, such as "1,3" or "2,-1"
	 * for a metric. Null, empty or comma-less input, or a comma at index 0, leaves the target
	 * unchanged. So do codes whose unit type is 6 or 7. Only axis and position change: the level
	 * is untouched and, unlike the single setters, invalidateChildrenState is not called.
	 */
	@Override
	public void setTargetAxisPosition(String targetAxisPosition) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setTargetAxisPosition", targetAxisPosition);
		}

		if ((targetAxisPosition != null) && (targetAxisPosition.length() > 0)) {
			int commaIndex = targetAxisPosition.indexOf(",");
			if (commaIndex > 0) {
				// The unit type check parses both parts with fallback 1, but the stored position
				// below falls back to 0. Example: "2,x" is checked as getUnitType(2, 1) yet stored
				// as axis 2, position 0.
				int targetUnitType = GridFormatHelper.getUnitType(
						HTTPHelper.fixInt(targetAxisPosition.substring(0,
								commaIndex), 1),
						HTTPHelper.fixInt(targetAxisPosition
								.substring(commaIndex + 1),
								1));
				// A rejected code leaves both target fields as they were.
				if (!(targetUnitType == 7 || targetUnitType == 6)) {
					_targetAxis = HTTPHelper.fixInt(targetAxisPosition
							.substring(0, commaIndex),
							1);
					_targetPosition = HTTPHelper.fixInt(targetAxisPosition
							.substring(commaIndex + 1),
							0);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setTargetAxisPosition");
		}
	}

	/**
	 * Joins the two parts with a comma and no checks: (1, 3) gives "1,3" and a metric (2, -1)
	 * gives "2,-1". A null part becomes the text "null" under Java string concatenation. These
	 * codes are the keys of the target combo in generateHeader.
	 */
	static public String generateAxisPositionCode(String axis, String position) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateAxisPositionCode", new Object[] {
					axis, position });
		}

		String code = axis + "," + position;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateAxisPositionCode", code);
		}

		return code;
	}

	/**
	 * Int form of the code builder; it converts both numbers to text and delegates to the String
	 * overload.
	 */
	static public String generateAxisPositionCode(int axis, int position) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateAxisPositionCode", new Object[] {
					String.valueOf(axis), String.valueOf(position) });
		}

		String code = generateAxisPositionCode(String.valueOf(axis), String
				.valueOf(position));

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateAxisPositionCode", code);
		}

		return code;
	}

	@Override
	public int getNumberCategory() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getNumberCategory", "Property value", String.valueOf(_numCategory));
		}

		return this._numCategory;
	}

	/**
	 * Stores the category without invalidating the children state. The value is not part of
	 * doFlatState.
	 */
	@Override
	public void setNumberCategory(int numCategory) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setNumberCategory", "Property value", String.valueOf(numCategory));
		}

		_numCategory = numCategory;
	}

	/**
	 * A picker set here survives doCollectData, which only fills fields that are still null.
	 */
	@Override
	public void setBorderPicker(ShortcutList borderPicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setBorderPicker", "Property value", borderPicker);
		}

		this.borderPicker = borderPicker;
	}

	@Override
	public void setDatePicker(ShortcutList datePicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDatePicker", "Property value", datePicker);
		}

		this.datePicker = datePicker;
	}

	@Override
	public void setFillColorPicker(ShortcutList fillColorPicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFillColorPicker", "Property value", fillColorPicker);
		}

		this.fillColorPicker = fillColorPicker;
	}

	@Override
	public void setFontColorPicker(ShortcutList fontColorPicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFontColorPicker", "Property value", fontColorPicker);
		}

		this.fontColorPicker = fontColorPicker;
	}

	@Override
	public void setFontPicker(ShortcutList fontPicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFontPicker", "Property value", fontPicker);
		}

		this.fontPicker = fontPicker;
	}

	@Override
	public void setFractionPicker(ShortcutList fractionPicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFractionPicker", "Property value", fractionPicker);
		}

		this.fractionPicker = fractionPicker;
	}

	@Override
	public void setSizePicker(ShortcutList sizePicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setSizePicker", "Property value", sizePicker);
		}

		this.sizePicker = sizePicker;
	}

	@Override
	public void setTimePicker(ShortcutList timePicker) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTimePicker", "Property value", timePicker);
		}

		this.timePicker = timePicker;
	}

	@Override
	protected void setHelpEventInformation(Editor editor) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHelpEventInformation", editor);
		}

		// The help type is always "user"; only the topic depends on the tab, and -1 or an unknown
		// tab gets the general dialog topic.
		editor.setHelpType("user");
		switch (_currentTab) {
		case 1:
			editor.setHelpTopic("Format_Template_dialog_Number.htm");
			break;
		case 2:
			editor.setHelpTopic("Format_Template_dialog_Color_Lines.htm");
			break;
		case 3:
			editor.setHelpTopic("Format_Template_dialog_Alignment.htm");
			break;
		case 0:
			editor.setHelpTopic("Format_Template_dialog_Font.htm");
			break;
		default:
			editor.setHelpTopic("Format_Template_dialog.htm");
			break;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHelpEventInformation");
		}
	}

	/**
	 * Writes the bean's properties into a <code>FlatStateSerializer</code> or
	 * reads the properties from a <code>FlatStateTokenizer</code>. The order
	 * within this method should always be maintained.
	 *
	 * @param serializer
	 *            A <code>FlatStateSerializer</code> to write the object to.
	 *            This parameter may be <code>null</code> if a
	 *            <code>FlatStateTokenizer</code> is provided.
	 * @param flags
	 *            An integer containing a bit-mask of flags indicating the
	 *            serialization settings.
	 * @param tokenizer
	 *            A <code>FlatStateTokenizer</code> to read the object values
	 *            from when no serializer is provided.
	 *
	 * @see FlatStateSerializer
	 * @see FlatStateTokenizer
	 */
	@Override
	protected void doFlatState(FlatStateSerializer serializer, int flags,
			FlatStateTokenizer tokenizer) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] {
					serializer, String.valueOf(flags), tokenizer });
		}

		// The base state is handled first, so this bean's four ints follow it in the stream.
		// Reading must consume them at the same point.
		super.doFlatState(serializer, flags, tokenizer);

		// A non-null serializer means storing; otherwise the tokenizer must be non-null and is
		// read. The four ints go out and come back as axis, position, level, then tab, so a new
		// field must be added at the same place in both branches. _numCategory, DHTML and the
		// pickers are not saved.
		boolean storing = (serializer != null);

		if (storing) {
			// Write to the serializer

			serializer.addInt(_targetAxis);

			serializer.addInt(_targetPosition);

			serializer.addInt(_targetLevel);

			serializer.addInt(_currentTab);
		} else {
			// Read from the tokenizer

			this.setTargetAxis(tokenizer.nextInt());

			this.setTargetPosition(tokenizer.nextInt());

			this.setTargetLevel(tokenizer.nextInt());

			this.setCurrentTab(tokenizer.nextInt());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doFlatState");
		}
	}

	/**
	 * Plain HTML form of the font style controls. Each of bold, italic, underline and strikeout
	 * gets a combo laid out two per row. A style whose value is "-2", the default that
	 * displayFontTab passes to getComparedPropertyValue, gets a combo with a third blank option so
	 * that value can appear selected.
	 */
	private void displayFontStylesHTML(MarkupOutput html,
			String boldArgName, String boldValue, String italicArgName,
			String italicValue, String underlineArgName,
			String underlineValue, String strikeoutArgName,
			String strikeoutValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayFontStylesHTML", new Object[] {
					html, boldArgName, boldValue, italicArgName,
					italicValue, underlineArgName, underlineValue,
					strikeoutArgName, strikeoutValue });
		}

		// Both option tables map "1" and "0" to the same two descriptors. Only the three-row table
		// adds the "-2" row, shown as a non-breaking space.
		String[][] offOnDefaultValues = new String[3][2];
		String[][] offOnValues = new String[2][2];
		String defVal = String.valueOf(-2);

		offOnDefaultValues[0][0] = String.valueOf(1);
		offOnDefaultValues[0][1] = getDescriptor(219);
		offOnDefaultValues[1][0] = String.valueOf(0);
		offOnDefaultValues[1][1] = getDescriptor(218);
		offOnDefaultValues[2][0] = String.valueOf(-2);
		offOnDefaultValues[2][1] = "&nbsp;";

		offOnValues[0][0] = String.valueOf(1);
		offOnValues[0][1] = getDescriptor(219);
		offOnValues[1][0] = String.valueOf(0);
		offOnValues[1][1] = getDescriptor(218);

		html.append("<TABLE>");
		html.append("<TR>");
			html.append("<TD>");
				html.append(getDescriptor(2039));
			html.append("</TD>");
			html.append("<TD>");
				// Each style chooses its table on its own. Example: bold "-2" and italic "1" give
				// a three-option bold combo and a two-option italic combo.
				if (defVal.equals(boldValue)) {
					HTMLHelper.generateComboBox(html, 0, boldArgName,
							offOnDefaultValues, boldValue, "");
				} else {
					HTMLHelper.generateComboBox(html, 0, boldArgName,
							offOnValues, boldValue, "");
				}
			html.append("</TD>");
			html.append("<TD ROWSPAN=2>");
				// A 10x3 blank image acts as horizontal spacing in a cell spanning both rows.
				ImageTag img = TagsFactory.getInstance().newImageTag();
				img.setSrc(imgBlank);
				img.setWidth("10");
				img.setHeight("3");
				img.render(html);
			html.append("<TD>");
				html.append(getDescriptor(2040));
			html.append("</TD>");
			html.append("<TD>");
				if (defVal.equals(italicValue)) {
					HTMLHelper.generateComboBox(html, 0, italicArgName,
							offOnDefaultValues, italicValue, "");
				} else {
					HTMLHelper.generateComboBox(html, 0, italicArgName,
							offOnValues, italicValue, "");
				}
			html.append("</TD>");
		html.append("</TR>");
		html.append("<TR>");
			html.append("<TD>");
				html.append(getDescriptor(2041));
			html.append("</TD>");
			html.append("<TD>");
				if (defVal.equals(underlineValue)) {
					HTMLHelper.generateComboBox(html, 0, underlineArgName,
							offOnDefaultValues, underlineValue, "");
				} else {
					HTMLHelper.generateComboBox(html, 0, underlineArgName,
							offOnValues, underlineValue, "");
				}
			html.append("</TD>");
			html.append("<TD>");
				html.append(getDescriptor(2042));
			html.append("</TD>");
			html.append("<TD>");
				if (defVal.equals(strikeoutValue)) {
					HTMLHelper.generateComboBox(html, 0, strikeoutArgName,
							offOnDefaultValues, strikeoutValue, "");
				} else {
					HTMLHelper.generateComboBox(html, 0, strikeoutArgName,
							offOnValues, strikeoutValue, "");
				}
			html.append("</TD>");
		html.append("</TR>");
		html.append("</TABLE>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayFontStylesHTML");
		}
	}

	/**
	 * DHTML form of the font style controls: each style becomes an image checkbox from
	 * generateOnOffDefaultCheckBox, carrying its value in a hidden input. Values that fixInt
	 * cannot read become -2. Bold and italic call their own sample update script, while underline
	 * and strikeout share one.
	 */
	private void displayFontStylesDHTML(MarkupOutput html,
			String boldArgName, String boldValue, String italicArgName,
			String italicValue, String underlineArgName,
			String underlineValue, String strikeoutArgName,
			String strikeoutValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayFontStylesDHTML", new Object[] {
					html, boldArgName, boldValue, italicArgName,
					italicValue, underlineArgName, underlineValue,
					strikeoutArgName, strikeoutValue });
		}

		html.append("<TABLE>");
		html.append("<TR>");
			html.append("<TD>");
				html.append(getDescriptor(2039));
			html.append("</TD>");
			html.append("<TD NOWRAP>");
				generateOnOffDefaultCheckBox(html,
						boldArgName, HTTPHelper.fixInt(
								boldValue, -2),
								"updateSampleFontBold(this)");
				html.append("&nbsp;&nbsp;");
			html.append("</TD>");
			html.append("<TD>");
				html.append(getDescriptor(2040));
			html.append("</TD>");
			html.append("<TD NOWRAP>");
				generateOnOffDefaultCheckBox(html,
						italicArgName, HTTPHelper.fixInt(
								italicValue, -2),
								"updateSampleFontItalic(this)");
				html.append("&nbsp;&nbsp;");
			html.append("</TD>");
			html.append("<TD>");
				html.append(getDescriptor(2041));
			html.append("</TD>");
			html.append("<TD NOWRAP>");
				generateOnOffDefaultCheckBox(html,
						underlineArgName, HTTPHelper.fixInt(
								underlineValue, -2),
								"updateSampleFontUnderlineStrikeout()");
				html.append("&nbsp;&nbsp;");
			html.append("</TD>");
			html.append("<TD>");
				html.append(getDescriptor(2042));
			html.append("</TD>");
			html.append("<TD NOWRAP>");
				generateOnOffDefaultCheckBox(html,
						strikeoutArgName, HTTPHelper.fixInt(
								strikeoutValue, -2),
								"updateSampleFontUnderlineStrikeout()");
			html.append("</TD>");
		html.append("</TR>");

		// The script name passed here matches the one given to generateDynamicScript in
		// renderEditorContent; the call asks the client to run updateAllFontStyles once that
		// script is loaded.
		ClientSideHelper.addInlineScript(html, getAppContext(), new StringBuilder(
				"loadInit('formatEditorScript', 'updateAllFontStyles();');"));
		html.append("</TABLE>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayFontStylesDHTML");
		}
	}

	/**
	 * Renders the font tab: name and size selects, fill and text color selects with icons, a
	 * sample cell in DHTML, and the style controls. Each control is named after an argument of the
	 * font event and preset with the value compared across the target's format objects.
	 */
	private void displayFontTab(MarkupOutput html) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayFontTab", html);
		}

		// Without this event nothing but the log calls runs, and the tab body stays empty.
		WebEvent event = getWebEvent(29003);

		if (event != null) {
			String fontNameArgName = event
					.getArgumentName(29004);
			String fontSizeArgName = event
					.getArgumentName(29005);
			String fontColorArgName = event
					.getArgumentName(29010);
			String fontBoldArgName = event
					.getArgumentName(29006);
			String fillColorArgName = event
					.getArgumentName(29012);
			String fontItalicArgName = event
					.getArgumentName(29007);
			String fontUnderlineArgName = event
					.getArgumentName(29009);
			String fontStrikeoutArgName = event
					.getArgumentName(29008);
			String templateStyleArgName = event
					.getArgumentName(29043);

			// May initialize the target axis and position
			getGridFormatObject();

			// The same format object list and target fields are passed to every
			// getComparedPropertyValue call below, each with "-2" as its default.
			ArrayList formatObjects = GridFormatHelper.getGridFormatObjectsArray(
					getTargetBean(), _targetAxis, _targetPosition,
					_targetLevel);

			String formattingSection = "FormattingFont";
			String defVal = String.valueOf(-2);

			String fontName = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Name", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			String fontSize = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Size", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			// The color comes back as decimal text, is parsed with a -2 fallback, and is converted
			// to an HTML hex string. The blank "-2" option added for the font color select later
			// appears only if that converted string equals "-2".
			String fontColor = convertColorDecimalToHex(HTTPHelper.fixInt(
					GridFormatHelper.getComparedPropertyValue(
							getTargetBean(), formatObjects,
							formattingSection, "Color",
							defVal, _targetAxis,
							_targetPosition, _targetLevel),
							-2));

			String fontBold = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Bold", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			String fontItalic = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Italic", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			String fontUnderline = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Underline", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			String fontStrikeout = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Strikeout", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			String reportStyle = "";
			// The target bean is cast to ReportBean, so a target of another type throws
			// ClassCastException here.
			ReportBean targetReportBean = (ReportBean) getTargetBean();

			// With the old style ignored, the template style hidden input carries an empty string.
			if (!BeanHelper.ignoreOldStyle(targetReportBean)) {
				reportStyle = ReportTransformHelper
						.getReportStyleLocalizedName(targetReportBean);
			}

			String fillColor = convertColorDecimalToHex(HTTPHelper.fixInt(
					GridFormatHelper.getComparedPropertyValue(
							getTargetBean(), formatObjects,
							"FormattingPatterns",
							"FillColor", defVal, _targetAxis,
							_targetPosition, _targetLevel),
							-2));

			// The unit type argument is set before generateHiddenInputsForEvent runs, so it is
			// written into the hidden inputs. Moving this after that call would leave it out of
			// the form.
			event.setArgumentValue(
					29031,
					String.valueOf(GridFormatHelper.getUnitType(
							_targetAxis, _targetPosition)));

			HTMLHelper.generateHiddenInputsForEvent(html,
					newHiddenInputBuilder(),
					0, event, true);
			HTMLHelper.newInputHidden(templateStyleArgName, reportStyle,
					newNamespaceEncoder()).render(html);

			html.append("<TABLE CELLPADDING=0 CELLSPACING=0>");
				html.append("<TR>");
					html.append("<TD COLSPAN=5>");
						// One spacer image is reused and resized before each render. Its last
						// width and height persist, so a later render without new sizes repeats
						// them. Example: the render before the font color select reuses the 3x1
						// size set before the fill color select.
						ImageTag img = TagsFactory.getInstance().newImageTag();
						img.setSrc(imgBlank);
						img.setWidth("1");
						img.setHeight("8");
						img.render(html);
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD ROWSPAN=5>");
					img.setWidth("10");
					img.setHeight("3");
					img.render(html);
					html.append("</TD>");
					html.append("<TD>");
					html.append(getDescriptor(2172));
					html.append("</TD>");
					html.append("<TD>");
						// This one attribute map goes to all four selects in this cell, so in
						// DHTML each of them carries the same onchange script.
						HashList map = new HashList();
						if (DHTML) {
							map.add("onchange",
							"updateSampleFontFamily(this.value);");
						}

						Tag fontNameCombo = generateSelect(fontNameArgName,
								"1", map);

						// The extra "-2" option is added before the picker options, so it comes
						// first in the list and appears only when the values differ or are unset.
						if (defVal.equals(fontName)) {
							Tag opt = fontNameCombo.addChild("option");
							opt.addTextChild(getDescriptor(2179));
							opt.setAttribute("value", String
									.valueOf(-2));
						}

						// Options come from the font picker with the current value passed in, so
						// generateComboOptions can mark the matching entry.
						Tag[] fontNameOptions = HTMLHelper
								.generateComboOptions(this,
										getAppContext(), fontPicker, fontName);
						addOptionsToSelect(fontNameCombo, fontNameOptions);

						fontNameCombo.render(html);

						// SIZE
						Tag fontSizeCombo = generateSelect(fontSizeArgName,
								"1", map);

						if (defVal.equals(fontSize)) {
							Tag opt = fontSizeCombo.addChild("option");
							opt.addTextChild(getDescriptor(2178));
							opt.setAttribute("value", String
									.valueOf(-2));
						}

						Tag[] fontSizeOptions = HTMLHelper
								.generateComboOptions(this,
										getAppContext(), sizePicker, fontSize);
						addOptionsToSelect(fontSizeCombo, fontSizeOptions);

						fontSizeCombo.render(html);

						// Fill and text color selects each follow a 16x15 icon whose alt text is a
						// localized descriptor.
						ImageTag fillIconImg = TagsFactory.getInstance().newImageTag();
						fillIconImg.setSrc(imgFillIcon);
						fillIconImg.setWidth("16");
						fillIconImg.setHeight("15");
						fillIconImg.setAlt(getDescriptor(2186));
						fillIconImg.setAttribute("align", "absmiddle");
						fillIconImg.render(html);

						img.setWidth("3");
						img.setHeight("1");
						img.render(html);

						Tag fillColorCombo = generateSelect(
								fillColorArgName, "1", map);

						if (defVal.equals(fillColor)) {
							Tag opt = fillColorCombo.addChild("option");
							opt.addTextChild("");
							opt.setAttribute("value", String
									.valueOf(-2));
						}

						Tag[] fillColorOptions = HTMLHelper
								.generateComboOptions(this,
										getAppContext(), fillColorPicker,
								fillColor);

						addOptionsToSelect(fillColorCombo, fillColorOptions);
						fillColorCombo.render(html);

						ImageTag textColorIconImg = TagsFactory.getInstance().newImageTag();
						textColorIconImg.setSrc(imgTextColorIcon);
						textColorIconImg.setWidth("16");
						textColorIconImg.setHeight("15");
						textColorIconImg.setAlt(getDescriptor(2187));
						textColorIconImg.setAttribute("align", "absmiddle");
						textColorIconImg.render(html);

						img.render(html);
						Tag fontColorCombo = generateSelect(
								fontColorArgName, "1", map);

						if (defVal.equals(fontColor)) {
							Tag opt = fontColorCombo.addChild("option");
							opt.addTextChild("");
							opt.setAttribute("value", String
									.valueOf(-2));
						}

						Tag[] fontColorOptions = HTMLHelper
								.generateComboOptions(this,
										getAppContext(),
										fontColorPicker, fontColor);
						addOptionsToSelect(fontColorCombo,
								fontColorOptions);
						fontColorCombo.render(html);
					html.append("</TD>");
					// Wide spacer column between the controls and the sample, spanning three rows.
					html.append("<TD ROWSPAN=3>");
					img.setWidth("20");
					img.setHeight("3");
					img.render(html);
					html.append("</TD>");

					// The sample cell with id txtSample is written only in DHTML; plain HTML has
					// no live preview.
					if (DHTML) {
						html.append("<TD ROWSPAN=3 VALIGN=TOP>");
							html.append(getDescriptor(2036));
							html.append("<BR />");

							html.append("<TABLE CLASS=gridEditor-sample BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
							html.append("<TR><TD ID=txtSample STYLE=\"height:50; width:100; TEXT-ALIGN: center;border: 1pt solid #CCCCCC\">");
							html.append(getDescriptor(2037));
							html.append("</TD></TR>");
							html.append("</TABLE>");
							html.append("<BR />");
						html.append("</TD>");
					}
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD VALIGN=TOP>");
					img.setWidth("1");
					img.setHeight("16");
					img.render(html);
					html.append("</TD>");
					html.append("<TD>");
						// Both renderers take the same arguments in the same order and differ only
						// in the controls they emit.
						if (DHTML) {
							displayFontStylesDHTML(html,
									fontBoldArgName, fontBold,
									fontItalicArgName, fontItalic,
									fontUnderlineArgName,
									fontUnderline,
									fontStrikeoutArgName,
									fontStrikeout);
						} else {
							displayFontStylesHTML(html,
									fontBoldArgName, fontBold,
									fontItalicArgName, fontItalic,
									fontUnderlineArgName,
									fontUnderline,
									fontStrikeoutArgName,
									fontStrikeout);
						}
					html.append("</TD>");
				html.append("</TR>");
			html.append("</TABLE>");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayFontTab");
		}
	}

	/**
	 * One alignment choice: a 23x23 picture above a radio button. All radios of one group share
	 * argName, so the browser lets only one be checked at a time, and the group submits the value
	 * of the checked one.
	 */
	private void displayAlignTableCell(MarkupOutput html, String image,
			String altText, String argName, String value, boolean isChecked) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayAlignTableCell", new Object[] {
					html, image, altText, argName, value,
					String.valueOf(isChecked) });
		}

		html.append("<TD VALIGN=BOTTOM ALIGN=CENTER>");
			ImageTag img = TagsFactory.getInstance().newImageTag();
			img.setSrc(image);
			img.setWidth("23");
			img.setHeight("23");
			img.setAlt(altText);
			img.setAttribute("align", "absmiddle");
			img.render(html);
			html.append("<BR />");
			HTMLHelper.newInputRadio(argName, String.valueOf(value),
					isChecked, newNamespaceEncoder()).render(html);
		html.append("</TD>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayAlignTableCell");
		}
	}

	/**
	 * Renders the alignment tab: horizontal and vertical radio groups, each with an extra
	 * "default" radio when values are mixed, plus the text wrap control, which is a checkbox in
	 * DHTML and a combo otherwise.
	 */
	private void displayCellTab(MarkupOutput html) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayCellTab", html);
		}

		// The event object is read here under the name fe; all argument names for this tab come
		// from it, and a null event renders nothing.
		WebEvent fe = getWebEvent(29004);
		if (fe != null) {
			String alignHArgName = fe
					.getArgumentName(29013);
			String alignVArgName = fe
					.getArgumentName(29014);
			String textWrapArgName = fe
					.getArgumentName(29015);

			String reportStyle = "";
			ReportBean targetReportBean = (ReportBean) getTargetBean();

			if (!BeanHelper.ignoreOldStyle(targetReportBean)) {
				reportStyle = ReportTransformHelper
						.getReportStyleLocalizedName(targetReportBean);
			}
			String templateStyleArgName = fe
					.getArgumentName(29043);

			ArrayList formatObjects = GridFormatHelper.getGridFormatObjectsArray(
					getTargetBean(), _targetAxis, _targetPosition,
					_targetLevel);

			String formattingSection = "FormattingAlignment";
			// Unlike the font tab, the alignment values use an empty default. They are then parsed
			// with a -2 fallback, so any value fixInt cannot read is treated as -2 and brings out
			// the extra radio below.
			String defVal = "";

			String horizontalAlign = GridFormatHelper
					.getComparedPropertyValue(getTargetBean(), formatObjects,
							formattingSection, "Horizontal",
							defVal, _targetAxis, _targetPosition, _targetLevel);

			String verticalAlign = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"Vertical", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			int intHorizontalAlign = HTTPHelper.fixInt(horizontalAlign,
					-2);
			int intVerticalAlign = HTTPHelper.fixInt(verticalAlign,
					-2);

			// Text wrap keeps "-2" as its default text, which the two display branches below test
			// for directly.
			String textWrap = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects,
					formattingSection,
					"TextWrap",
					String.valueOf(-2), _targetAxis,
					_targetPosition, _targetLevel);

			// The unit type is set on the event before the hidden inputs are generated, as on the
			// other tabs.
			int axisUnitType = GridFormatHelper.getUnitType(_targetAxis,
					_targetPosition);
			fe.setArgumentValue(
					29031,
					String.valueOf(axisUnitType));

			HTMLHelper.generateHiddenInputsForEvent(html,
					newHiddenInputBuilder(),
					0, fe, true);
			HTMLHelper.newInputHidden(templateStyleArgName, reportStyle,
					newNamespaceEncoder()).render(html);

			html.append("<TABLE CELLPADDING=2 CELLSPACING=0>");
				html.append("<TR>");
					html.append("<TD COLSPAN=16 HEIGHT=8>");
						ImageTag img = TagsFactory.getInstance().newImageTag();
						img.setSrc(imgBlank);
						img.setWidth("1");
						img.setHeight("8");
						img.render(html);
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD ROWSPAN=2>&nbsp;</TD>");
					html.append("<TD VALIGN=TOP>");
						html.append(getDescriptor(2066));
						html.append("<BR />");
					html.append("</TD>");

					// Horizontal alignment values are 2, 3, 4 and 6, and each radio is checked
					// when the parsed value matches. Example: a value of 3 checks only the center
					// radio.
					displayAlignTableCell(html, imgAlignLeft,
							getDescriptor(2194), alignHArgName,
							String.valueOf(2),
							intHorizontalAlign == 2);
					displayAlignTableCell(html, imgAlignCenter,
							getDescriptor(2193),
							alignHArgName,
							String.valueOf(3),
							intHorizontalAlign == 3);
					displayAlignTableCell(html, imgAlignRight,
							getDescriptor(2195), alignHArgName,
							String.valueOf(4),
							intHorizontalAlign == 4);
					displayAlignTableCell(html, imgAlignFill, "Justify",
							alignHArgName, String
									.valueOf(6),
							intHorizontalAlign == 6);

					// Width of the extra "default" radio column: 23 normally, 60 for the four
					// locale ids tested below.
					String align = "23";

					// Wider cells for the Japanese, Korean and Chinese locales
					String browserLocaleId = getAppContext()
							.getBrowserLocaleId();
					// getAppContext() and its locale id are used here without null checks.
					if (browserLocaleId.equals("1041") ||
							browserLocaleId.equals("1042") ||
							browserLocaleId.equals("2052") ||
							browserLocaleId.equals("1028")) {
						align = "60";
					}

					// The default radio appears only while the value is -2. After the user picks
					// another value, a re-render no longer offers it.
					if (intHorizontalAlign == -2) {
						html.append("<TD VALIGN=BOTTOM ALIGN=CENTER WIDTH=");
						html.append(align);
						html.append(">");
							html.append(getDescriptor(2296));
							html.append("<BR />");
							HTMLHelper.newInputRadio(alignHArgName, String
									.valueOf(-2),
									intHorizontalAlign == -2,
									newNamespaceEncoder()).render(html);
						html.append("</TD>");
					}
					html.append("<TD WIDTH=20>&nbsp;</TD>");

					html.append("<TD VALIGN=TOP>");
						html.append(getDescriptor(2069));
						html.append("<BR />");
					html.append("</TD>");

					// Vertical alignment values are 1, 2 and 3, tested against the parsed value in
					// the same way.
					displayAlignTableCell(html, imgAlignTop,
							getDescriptor(2256), alignVArgName,
							String.valueOf(1),
							intVerticalAlign == 1);
					displayAlignTableCell(html, imgAlignMiddle,
							getDescriptor(2067),
							alignVArgName,
							String.valueOf(2),
							intVerticalAlign == 2);
					displayAlignTableCell(html, imgAlignBottom,
							getDescriptor(2257),
							alignVArgName,
							String.valueOf(3),
							intVerticalAlign == 3);

					if (intVerticalAlign == -2) {
						html.append("<TD VALIGN=BOTTOM ALIGN=CENTER WIDTH=");
						html.append(align);
						html.append(">");
							html.append(getDescriptor(2296));
							html.append("<BR />");
							HTMLHelper.newInputRadio(alignVArgName, String
									.valueOf(-2),
									intVerticalAlign == -2,
									newNamespaceEncoder()).render(html);
						html.append("</TD>");
					}
					html.append("<TD WIDTH=20>&nbsp;</TD>");

					html.append("<TD NOWRAP VALIGN=TOP>");
						html.append(getDescriptor(2070));
						html.append(":&nbsp;");
					html.append("</TD>");
					html.append("<TD NOWRAP VALIGN=TOP>");
						// The DHTML checkbox gets no extra click script here, unlike the font
						// style checkboxes.
						if (DHTML) {
							generateOnOffDefaultCheckBox(html,
									textWrapArgName, HTTPHelper.fixInt(
											textWrap, -2),
									"");
						} else {
							// The combo gets a third, blank "-2" row only when text wrap is "-2".
							// Otherwise it offers just "1" and "0".
							String[][] values = null;
							if (String.valueOf(-2)
									.equals(textWrap)) {
								values = new String[3][2];
							} else {
								values = new String[2][2];
							}

							values[0][0] = String.valueOf(1);
							values[0][1] = getDescriptor(219);
							values[1][0] = String
									.valueOf(0);
							values[1][1] = getDescriptor(218);

							if (String.valueOf(-2).equals(
									textWrap)) {
								values[2][0] = String
										.valueOf(-2);
								values[2][1] = "&nbsp;";
							}

							// This call passes no extra attribute string, unlike the other
							// generateComboBox calls in this class.
							HTMLHelper.generateComboBox(html, 0,
									textWrapArgName, values, textWrap);
						}
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD COLSPAN=16 HEIGHT=8>");
						img.render(html);
					html.append("</TD>");
				html.append("</TR>");
			html.append("</TABLE>");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayCellTab");
		}
	}

	/**
	 * Based on the positional strings, this method will calculate the border
	 * level, which will be used later to figure out what fields should be
	 * disabled or enabled.
	 *
	 * @return 0 if no border is set, 1 if all borders are the same, 2 if the
	 *         borders differ, 3 if the bottom style has no value
	 */
	private int calculateBorderLevel(String bottomColor,
			String bottomStyle, String leftColor, String leftStyle,
			String rightColor, String rightStyle, String topColor,
			String topStyle) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "calculateBorderLevel", new Object[] {
					bottomColor, bottomStyle, leftColor, leftStyle,
					rightColor, rightStyle, topColor, topStyle });
		}

		// The tests run in order and the first match wins. A bottom style of "-2" gives 3 whatever
		// the other sides hold. All four styles "0" give 0. Identical colors and styles on all
		// sides give 1. Anything else gives 2. Example: every style "1" and every color "#000000"
		// gives 1, while top style "1" with the others "0" gives 2. Only the bottom style is
		// tested for "-2".
		int edit = 2;

		// Calculate the border structure
		if (bottomStyle.equals(String.valueOf(-2))) {
			edit = 3;
		} else if (bottomStyle.equals(String.valueOf(0))
				&& leftStyle.equals(String.valueOf(0))
				&& rightStyle.equals(String.valueOf(0))
				&& topStyle.equals(String.valueOf(0))) {
			edit = 0;
		} else if (bottomColor.equals(leftColor)
				&& leftColor.equals(rightColor)
				&& rightColor.equals(topColor)
				&& bottomStyle.equals(leftStyle)
				&& leftStyle.equals(rightStyle)
				&& rightStyle.equals(topStyle)) {
			edit = 1;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "calculateBorderLevel", String.valueOf(edit));
		}

		return edit;
	}

	/**
	 * Renders the lines tab: a radio group choosing none, all or custom borders (plus a mixed
	 * choice), style and color selects for all sides and for each side, and a 3x3 sample grid in
	 * DHTML. The preset radio comes from calculateBorderLevel.
	 */
	private void displayBorderTab(MarkupOutput html) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayBorderTab", html);
		}

		WebEvent fe = getWebEvent(29005);
		if (fe != null) {
			String bottomColorArgName = fe
					.getArgumentName(29027);
			String bottomStyleArgName = fe
					.getArgumentName(29026);
			String leftColorArgName = fe
					.getArgumentName(29023);
			String leftStyleArgName = fe
					.getArgumentName(29022);
			String rightColorArgName = fe
					.getArgumentName(29025);
			String rightStyleArgName = fe
					.getArgumentName(29024);
			String topColorArgName = fe
					.getArgumentName(29021);
			String topStyleArgName = fe
					.getArgumentName(29020);
			String allColorArgName = fe
					.getArgumentName(29030);
			String allStyleArgName = fe
					.getArgumentName(29029);
			String linesLevelArgName = fe
					.getArgumentName(29028);
			String templateStyleArgName = fe
					.getArgumentName(29043);

			// Each of the eight border values is compared across these format objects with "-2" as
			// the default; colors are converted to hex as on the font tab.
			ArrayList formatObjects = GridFormatHelper.getGridFormatObjectsArray(
					getTargetBean(), _targetAxis, _targetPosition,
					_targetLevel);

			String bottomColor = null;
			String bottomStyle = null;
			String leftColor = null;
			String leftStyle = null;
			String rightColor = null;
			String rightStyle = null;
			String topColor = null;
			String topStyle = null;

			String formattingSection = "FormattingBorder";
			String defVal = String.valueOf(-2);

			// Get the bottom border data
			bottomColor = convertColorDecimalToHex(HTTPHelper.fixInt(
					GridFormatHelper.getComparedPropertyValue(
							getTargetBean(), formatObjects,
							formattingSection,
							"BottomColor", defVal,
							_targetAxis, _targetPosition, _targetLevel),
							-2));

			bottomStyle = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"BottomStyle", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			// Get the left border data
			leftColor = convertColorDecimalToHex(HTTPHelper
					.fixInt(GridFormatHelper.getComparedPropertyValue(
							getTargetBean(), formatObjects,
							formattingSection, "LeftColor",
							defVal, _targetAxis, _targetPosition, _targetLevel),
							-2));

			leftStyle = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"LeftStyle", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			// Get the right border data
			rightColor = convertColorDecimalToHex(HTTPHelper.fixInt(
					GridFormatHelper.getComparedPropertyValue(
							getTargetBean(), formatObjects,
							formattingSection,
							"RightColor", defVal,
							_targetAxis, _targetPosition, _targetLevel),
							-2));

			rightStyle = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"RightStyle", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			// Get the top border data
			topColor = convertColorDecimalToHex(HTTPHelper.fixInt(
					GridFormatHelper.getComparedPropertyValue(
							getTargetBean(), formatObjects,
							formattingSection,
							"TopColor", defVal, _targetAxis,
							_targetPosition, _targetLevel),
							-2));

			topStyle = GridFormatHelper.getComparedPropertyValue(
					getTargetBean(), formatObjects, formattingSection,
					"TopStyle", defVal, _targetAxis,
					_targetPosition, _targetLevel);

			String reportStyle = "";
			ReportBean targetReportBean = (ReportBean) getTargetBean();

			if (!BeanHelper.ignoreOldStyle(targetReportBean)) {
				reportStyle = ReportTransformHelper
						.getReportStyleLocalizedName(targetReportBean);
			}

			// The level decides which radio is checked and whether the per-side color selects get
			// a blank "-2" option.
			int edit = calculateBorderLevel(bottomColor, bottomStyle,
					leftColor, leftStyle, rightColor, rightStyle, topColor,
					topStyle);

			// We might have to change it to display some styles
			String editStyle = String.valueOf(-2);
			// For levels 0 and 3 the "all sides" selects are preset with "-2". For levels 1 and 2
			// they show the top side's style and color. Example: four equal solid black sides give
			// level 1, so the "all" selects show the top values.
			String editColor = editStyle;
			switch (edit) {
			case 1:
			case 2:
				editStyle = topStyle;
				editColor = topColor;
				break;
			}

			// Set before the hidden inputs are written, as on the other tabs.
			fe.setArgumentValue(
					29031,
					String.valueOf(GridFormatHelper.getUnitType(
							_targetAxis, _targetPosition)));

			HTMLHelper.generateHiddenInputsForEvent(html,
					newHiddenInputBuilder(),
					0, fe, true);
			HTMLHelper.newInputHidden(templateStyleArgName, reportStyle,
					newNamespaceEncoder()).render(html);

			html.append("<TABLE CELLPADDING=2 CELLSPACING=0>");
				html.append("<TR>");
					html.append("<TD COLSPAN=9>");
						ImageTag img = TagsFactory.getInstance().newImageTag();
						img.setSrc(imgBlank);
						img.setWidth("1");
						img.setHeight("8");
						img.render(html);
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD ROWSPAN=7>");
					img.setWidth("10");
					img.setHeight("3");
					img.render(html);
					html.append("</TD>");
					html.append("<TD COLSPAN=8>");
						// The mixed radio, value 3, is rendered checked only when the level is 3.
						// Otherwise a spacer takes its place, so that choice disappears once the
						// sides agree.
						if (3 == edit) {
							InputTag radio = HTMLHelper.newInputRadio(linesLevelArgName, String
									.valueOf(3),
									3 == edit,
									newNamespaceEncoder());
							if (DHTML) {
								radio.setAttribute("onclick", "updateAllBorderStyles();");
							}
							radio.render(html);
							html.append(getDescriptor(2171));
						} else {
							img.render(html);
						}
					html.append("</TD>");

					// The two maps stay empty in plain HTML. In DHTML, the "all" row selects pick
					// border level 1 on click and the per-side selects pick level 2, and both
					// refresh the sample on change.
					HashList comboAttributes = new HashList();
					HashList comboAttributes2 = new HashList();

					if (DHTML) {
						html.append("<TD ROWSPAN=7 VALIGN=TOP>");
							html.append(getDescriptor(2036));
							html.append("<BR />");
							html
							.append("<TABLE STYLE=\"border: 1pt solid #DDDDDD\" CELLSPACING=0 CELLPADDING=0 WIDTH=100%>");
								html.append("<TR>");
									// Nine sample cells named cellSample1 to cellSample9 form a
									// 3x3 grid in reading order.
									html.append("<TD ID=cellSample1 NAME=cellSample1 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
									html.append("<TD ID=cellSample2 NAME=cellSample2 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
									html.append("<TD ID=cellSample3 NAME=cellSample3 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
								html.append("</TR>");
								html.append("<TR>");
									html.append("<TD ID=cellSample4 NAME=cellSample4 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
									html.append("<TD ID=cellSample5 NAME=cellSample5 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
									html.append("<TD ID=cellSample6 NAME=cellSample6 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
								html.append("</TR>");
								html.append("<TR>");
									html.append("<TD ID=cellSample7 NAME=cellSample7 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
									html.append("<TD ID=cellSample8 NAME=cellSample8 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
									html.append("<TD ID=cellSample9 NAME=cellSample9 HEIGHT=8 WIDTH=20>&nbsp;</TD>");
								html.append("</TR>");
								html.append("</TABLE>");
								html.append("<BR />");
							html.append("</TD>");

						comboAttributes.add("onchange", "updateAllBorderStyles();");
						comboAttributes.add("onclick", "selectBorderLevel(1);");

						comboAttributes2.add("onchange", "updateAllBorderStyles();");
						comboAttributes2.add("onclick", "selectBorderLevel(2);");
					}
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD>");
						// Each level radio is checked when its value equals edit, so exactly one
						// of 0, 1, 2 or 3 starts checked.
						InputTag radio = HTMLHelper.newInputRadio(linesLevelArgName, String
								.valueOf(0),
								0 == edit,
								newNamespaceEncoder());
						if (DHTML) {
							radio.setAttribute("onclick", "updateAllBorderStyles();");
						}
						radio.render(html);

						HTMLHelper.generateIMG(html, 0, imgBordersNone, 27, 27, "", 0,
								"absmiddle", "");
					html.append("</TD>");
					html.append("<TD COLSPAN=7>");
						html.append(getDescriptor(2057));
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD>");
						radio = HTMLHelper.newInputRadio(linesLevelArgName, String
								.valueOf(1),
								1 == edit,
								newNamespaceEncoder());
						if (DHTML) {
							radio.setAttribute("onclick", "updateAllBorderStyles();");
						}
						radio.render(html);

						HTMLHelper.generateIMG(html, 0, imgBordersAll, 27, 27, "", 0,
								"absmiddle", "");
					html.append("</TD>");
					html.append("<TD>");
						html.append(getDescriptor(2058));
					html.append("</TD>");
					html.append("<TD>");
						// The "all sides" style and color selects are preset from editStyle and
						// editColor; the colors come from the fill color picker.
						Tag allStyleCombo = generateSelect(allStyleArgName, "1",
								comboAttributes);

						Tag[] styleOptions = HTMLHelper.generateComboOptions(this,
								getAppContext(), borderPicker, editStyle);
						addOptionsToSelect(allStyleCombo, styleOptions);
						allStyleCombo.render(html);
					html.append("</TD>");
					html.append("<TD COLSPAN=5>");
						Tag allColorCombo = generateSelect(allColorArgName, "1",
								comboAttributes);
						Tag[] colorOptions = HTMLHelper.generateComboOptions(this,
								getAppContext(), fillColorPicker, editColor);
						addOptionsToSelect(allColorCombo, colorOptions);
						allColorCombo.render(html);
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD>");
						radio = HTMLHelper.newInputRadio(linesLevelArgName, String
								.valueOf(2),
								2 == edit,
								newNamespaceEncoder());
						if (DHTML) {
							radio.setAttribute("onclick", "updateAllBorderStyles();");
						}
						radio.render(html);

						ImageTag customImg = TagsFactory.getInstance().newImageTag();
						customImg.setSrc(imgBordersCustom);
						customImg.setWidth("27");
						customImg.setHeight("27");
						customImg.setAttribute("align", "absmiddle");
						customImg.render(html);
					html.append("</TD>");
					html.append("<TD COLSPAN=7>");
						html.append(getDescriptor(2056));
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD>&nbsp;</TD>");
					html.append("<TD>");
						html.append(getDescriptor(2061));
					html.append("</TD>");
					html.append("<TD>");
						Tag topStyleCombo = generateSelect(topStyleArgName, "1",
								comboAttributes2);
						Tag[] styleOptions2 = HTMLHelper.generateComboOptions(this,
								getAppContext(), borderPicker, topStyle);
						addOptionsToSelect(topStyleCombo, styleOptions2);
						topStyleCombo.render(html);
					html.append("</TD>");
					html.append("<TD>");
						Tag topColorCombo = generateSelect(topColorArgName, "1",
								comboAttributes2);
						// A blank "-2" color option is added only in custom mode (level 2) and
						// only for a side whose color is "-2". The same rule is repeated for
						// bottom, left and right.
						if (defVal.equals(topColor)
								&& edit == 2) {
							Tag opt = topColorCombo.addChild("option");
							opt.addTextChild("");
							opt.setAttribute("value", defVal);
						}

						Tag[] colorOptions2 = HTMLHelper.generateComboOptions(this,
								getAppContext(), fillColorPicker, topColor);
						addOptionsToSelect(topColorCombo, colorOptions2);
						topColorCombo.render(html);
					html.append("</TD>");
					html.append("<TD ROWSPAN=2>");
					img.render(html);
					html.append("</TD>");
					html.append("<TD>");
						html.append(getDescriptor(2062));
					html.append("</TD>");
					html.append("<TD>");
						Tag bottomStyleCombo = generateSelect(bottomStyleArgName, "1",
								comboAttributes2);
						Tag[] styleOptions3 = HTMLHelper.generateComboOptions(this,
								getAppContext(), borderPicker, bottomStyle);
						addOptionsToSelect(bottomStyleCombo, styleOptions3);
						bottomStyleCombo.render(html);
					html.append("</TD>");
					html.append("<TD>");
						Tag bottomColorCombo = generateSelect(bottomColorArgName, "1",
								comboAttributes2);
						if (defVal.equals(bottomColor)
								&& edit == 2) {
							Tag opt = bottomColorCombo.addChild("option");
							opt.addTextChild("");
							opt.setAttribute("value", defVal);
						}

						Tag[] colorOptions3 = HTMLHelper.generateComboOptions(this,
								getAppContext(), fillColorPicker, bottomColor);
						addOptionsToSelect(bottomColorCombo, colorOptions3);
						bottomColorCombo.render(html);
					html.append("</TD>");
				html.append("</TR>");
				html.append("<TR>");
					html.append("<TD>&nbsp;</TD>");
					html.append("<TD>");
						html.append(getDescriptor(2173));
					html.append("</TD>");
					html.append("<TD>");
						Tag leftStyleCombo = generateSelect(leftStyleArgName, "1",
								comboAttributes2);
						Tag[] styleOptions4 = HTMLHelper.generateComboOptions(this,
								getAppContext(), borderPicker, leftStyle);
						addOptionsToSelect(leftStyleCombo, styleOptions4);
						leftStyleCombo.render(html);
					html.append("</TD>");
					html.append("<TD>");
						Tag leftColorCombo = generateSelect(leftColorArgName, "1",
								comboAttributes2);
						if (defVal.equals(leftColor)
								&& edit == 2) {
							Tag opt = leftColorCombo.addChild("option");
							opt.addTextChild("");
							opt.setAttribute("value", defVal);
						}

						Tag[] colorOptions4 = HTMLHelper.generateComboOptions(this,
								getAppContext(), fillColorPicker, leftColor);
						addOptionsToSelect(leftColorCombo, colorOptions4);
						leftColorCombo.render(html);
					html.append("</TD>");
					html.append("<TD>");
						html.append(getDescriptor(2174));
					html.append("</TD>");
					html.append("<TD>");
						Tag rightStyleCombo = generateSelect(rightStyleArgName, "1",
								comboAttributes2);
						Tag[] styleOptions5 = HTMLHelper.generateComboOptions(this,
								getAppContext(), borderPicker, rightStyle);
						addOptionsToSelect(rightStyleCombo, styleOptions5);
						rightStyleCombo.render(html);
					html.append("</TD>");
					html.append("<TD>");
						Tag rightColorCombo = generateSelect(rightColorArgName, "1",
								comboAttributes2);
						if (defVal.equals(rightColor)
								&& edit == 2) {
							Tag opt = rightColorCombo.addChild("option");
							opt.addTextChild("");
							opt.setAttribute("value", defVal);
						}

						Tag[] colorOptions5 = HTMLHelper.generateComboOptions(this,
								getAppContext(), fillColorPicker, rightColor);
						addOptionsToSelect(rightColorCombo, colorOptions5);
						rightColorCombo.render(html);
					html.append("</TD>");
				html.append("</TR>");
			html.append("</TABLE>");

			// The sample grid is drawn once the format editor script has loaded, so it reflects
			// the preset values.
			if (DHTML) {
				// Initialize the border sample on load
				ClientSideHelper.addInlineScript(html, getAppContext(), new StringBuilder(
						"loadInit('formatEditorScript', 'updateAllBorderStyles();');"));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayBorderTab");
		}
	}

	/**
	 * Creates a select whose id is the given name. The attributes are copied from the map by
	 * index, so they keep the map's order, and a null map gives a select with only id and size.
	 */
	private Tag generateSelect(String name, String size, HashList attributes) {
		Tag select = TagsFactory.getInstance().newTag("select");

		select.setId(name);
		select.setAttribute("size", size);

		if (attributes != null) {
			for (int index = 0; index < attributes.size(); index++) {
				select.setAttribute((String) attributes.getKey(index),
						(String) attributes.get(index));
			}
		}

		return select;
	}

	/**
	 * Appends the options in array order; a null select or null array does nothing.
	 */
	private void addOptionsToSelect(Tag select, Tag[] options) {
		if (select != null && options != null) {
			for (int index = 0; index < options.length; index++) {
				select.addChild(options[index]);
			}
		}
	}

	/**
	 * Renders one category choice. The current category shows a static selected image and a hidden
	 * input carrying its value. Any other category becomes an image input named after the category
	 * argument plus the value: for value 4 the name ends in "4", for -2 in "-2". displayNumberTab
	 * finds such names by prefix to tell that a category was clicked.
	 */
	private void displayOneNumberCategoryInput(MarkupOutput html,
			WebEvent event, int value, String label, int formatCategory) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayOneNumberCategoryInput", new Object[] {
					html, event, String.valueOf(value), label,
					String.valueOf(formatCategory) });
		}

		if (value == formatCategory) {
			/*
			 * If this is the selected category, display a graphic to indicate
			 * this setting with no event
			 */
			HTMLHelper.generateIMG(html, 0, imgCheckBoxSelected, 11, 11, "", 0,
					"absmiddle", "");

			// Pass the selected category in a hidden
			HTMLHelper.newInputHidden(event
					.getArgumentName(29042),
					String.valueOf(value), newNamespaceEncoder())
					.render(html);
		} else {
			// Generate a user selectable image
			InputTag input = HTMLHelper.newInputImage(event
					.getArgumentName(29032)
					+ value, imgCheckBoxUnselected, "11", "11", "",
					newNamespaceEncoder());
			// Image inputs from a clicked category submit the request keys that displayNumberTab
			// matches by prefix.
			input.setCssClass("gridEditor-numeric-option");
			input.setAttribute("align", "absmiddle");
			input.render(html);
		}

		// A 4x17 spacer separates the marker from the label, and NOBR keeps the label on one line.
		ImageTag img = TagsFactory.getInstance().newImageTag();
		img.setSrc(imgBlank);
		img.setWidth("4");
		img.setHeight("17");
		img.render(html);

		html.append("<NOBR>");
		html.append(label);
		html.append("</NOBR>");
		html.append("<BR />");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayOneNumberCategoryInput");
		}
	}

	/**
	 * Lists the categories in this fixed order: -2, 9, then 0 to 7. Category 8 has no entry of its
	 * own, since displayNumberTab maps it to 7.
	 */
	private void displayAllNumberCategoryInputs(MarkupOutput html,
			int formatCategory) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayAllNumberCategoryInputs", new Object[] {
					html, String.valueOf(formatCategory) });
		}

		WebEvent fe = getWebEvent(29007);
		displayOneNumberCategoryInput(html, fe, -2,
				getDescriptor(2171), formatCategory);
		displayOneNumberCategoryInput(html, fe,
				9,
				getDescriptor(2378), formatCategory);
		displayOneNumberCategoryInput(html, fe, 0,
				getDescriptor(2050), formatCategory);
		displayOneNumberCategoryInput(html, fe, 1,
				getDescriptor(2051), formatCategory);
		displayOneNumberCategoryInput(html, fe, 2,
				getDescriptor(2052), formatCategory);
		displayOneNumberCategoryInput(html, fe, 3,
				getDescriptor(2170), formatCategory);
		displayOneNumberCategoryInput(html, fe, 4,
				getDescriptor(2053), formatCategory);
		displayOneNumberCategoryInput(html, fe, 5,
				getDescriptor(2054), formatCategory);
		displayOneNumberCategoryInput(html, fe, 6,
				getDescriptor(2055), formatCategory);
		displayOneNumberCategoryInput(html, fe, 7,
				getDescriptor(2056), formatCategory);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayAllNumberCategoryInputs");
		}
	}

	/**
	 * Writes a row with a four-line select of negative number styles for categories 0, 1 and 4.
	 * Options 1 to 4 are minus sign, red, parentheses, and red parentheses, and the red ones get
	 * an inline red color. Any other category produces an empty select.
	 */
	private void createComboForNegativeNumbers(MarkupOutput html,
			String argumentName, int formatCategory,
			int negativeNumberAttribute, String currencySymbol) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "createComboForNegativeNumbers", new Object[] {
					html, argumentName, String.valueOf(formatCategory),
					String.valueOf(negativeNumberAttribute),
					currencySymbol });
		}

		html.append("<TR>");
			html.append("<TD VALIGN=top>");
				html.append(getDescriptor(2044));
				html.append(":");
			html.append("</TD><TD>");
				// The select is written as raw markup, and only the argument name is escaped
				// through appendHtml.
				html.append("<SELECT SIZE=4 NAME=\"");
				html.appendHtml(argumentName);
				html.append("\" ");
				// For double-byte locales, use the Microsoft Sans Serif font
				if (getAppContext().isDoubleByte()) {
					html.append("STYLE=\"font-family: Microsoft Sans Serif;\" ");
				}

				html.append(">");

				// The localized word appended in brackets marks the red entries, since the option
				// text itself cannot show color in every browser list.
				String negativeItem = getDescriptor(2519);

				switch (formatCategory) {
				case 0:
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(1),
							"-1234", negativeNumberAttribute == 1,
							"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(2),
							"1234" + " [" + negativeItem + "]",
							negativeNumberAttribute == 2,
							"STYLE=\"color: #FF0000\"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(3),
							"(1234)",
									negativeNumberAttribute == 3,
									"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(4),
							"(1234)" + " [" + negativeItem + "]",
									negativeNumberAttribute == 4,
									"STYLE=\"color: #FF0000\"");
					break;
				case 1:
					// A null symbol becomes empty, so the currency samples fall back to the plain
					// number forms. Example: symbol "$" gives "$-1234", "$1234 [..]", "$(1234)"
					// and "$(1234) [..]".
					if (currencySymbol == null) {
						currencySymbol = "";
					}

					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(1),
							currencySymbol + "-1234",
							negativeNumberAttribute == 1,
							"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(2),
							currencySymbol + "1234" + " [" + negativeItem + "]",
							negativeNumberAttribute == 2,
							"STYLE=\"color: #FF0000\"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(3),
							currencySymbol + "(1234)",
							negativeNumberAttribute == 3,
							"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(4),
							currencySymbol + "(1234)" + " [" + negativeItem + "]",
							negativeNumberAttribute == 4,
							"STYLE=\"color: #FF0000\"");
					break;
				case 4:
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(1),
							"-123%",
							negativeNumberAttribute == 1,
							"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(2),
							"-123%" + " [" + negativeItem + "]",
							negativeNumberAttribute == 2,
							"STYLE=\"color: #FF0000\"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(3),
							"(123%)",
									negativeNumberAttribute == 3,
									"");
					HTMLHelper.generateOPTION(html, 0, String
							.valueOf(4),
							"(123%)" + " [" + negativeItem + "]",
									negativeNumberAttribute == 4,
									"STYLE=\"color: #FF0000\"");
					break;
				}

				html.append("</SELECT>");
			html.append("</TD>");
		html.append("</TR>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "createComboForNegativeNumbers");
		}
	}

	/**
	 * Adds a four-line select of predefined formats for the date (2), time (3) and fraction (5)
	 * categories, filled from the matching picker with the current format preselected. Other
	 * categories produce nothing here.
	 */
	private void displaySpecialFormatting(MarkupOutput html,
			AppContext context, int formatCategory, String argumentName,
			String formatting) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displaySpecialFormatting", new Object[] {
					html, context, String.valueOf(formatCategory),
					argumentName, formatting });
		}

		// Date, time and fraction categories
		if (formatCategory == 2
				|| formatCategory == 3
				|| formatCategory == 5) {
			String promptTypeDescriptor = getDescriptor(2043);

			html.append("<TR><TD VALIGN=top>");
				html.append(promptTypeDescriptor);
				html.append(":");
			html.append("</TD><TD>");

			// This select carries the special format argument, the same name used elsewhere on the
			// tab for the hidden or text inputs of other categories.
			Tag selectTag = generateSelect(argumentName, "4", null);

			Tag[] options = null;
			switch (formatCategory) {
			case 2:
				// Populate from the date picker
				options = HTMLHelper.generateComboOptions(this, context,
						datePicker, formatting);
				break;
			case 3:
				options = HTMLHelper.generateComboOptions(this, context,
						timePicker, formatting);
				break;
			case 5:
				// Populate from the fraction picker
				options = HTMLHelper.generateComboOptions(this, context,
						fractionPicker, formatting);
				break;
			}

			addOptionsToSelect(selectTag, options);
			selectTag.render(html);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displaySpecialFormatting");
		}
	}

	/**
	 * Renders the number tab. The category comes from the user's choice or the format objects. The
	 * other field values come from the first format object, or from the request once a category
	 * image was clicked. It then writes category choices on the left and category-specific inputs
	 * on the right, carrying fields that are not shown as hidden inputs.
	 */
	private void displayNumberTab(MarkupOutput html) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayNumberTab", html);
		}

		WebEvent fe = getWebEvent(29007);
		WebEvent pe = getWebEvent(29006);

		AppContext myContext = getAppContext();

		// Both events and the context are required; without request keys nothing is rendered
		// either.
		if (pe != null && fe != null && myContext != null) {
			if (myContext.getRequestKeys() != null) {
				String decimalArgName = fe
						.getArgumentName(29033);

				String negativeNumbersArgName = fe
						.getArgumentName(29034);
				String currencyArgName = fe
						.getArgumentName(29035);
				String currencyPositionArgName = fe
						.getArgumentName(29036);
				String specialFormatArgName = fe
						.getArgumentName(29037);
				String thousandsSeparatorArgName = fe
						.getArgumentName(29038);
				String templateStyleArgName = fe
						.getArgumentName(29043);

				ArrayList formatObjects = GridFormatHelper
						.getGridFormatObjectsArray(getTargetBean(),
								_targetAxis, _targetPosition, _targetLevel);
				// The first format object supplies the field values, so this assumes the list
				// holds at least one entry.
				WebFormat baseFormat = (WebFormat) formatObjects.get(0);
				String formattingSection = "FormattingNumber";
				int currentCategory = 0;

				if (_numCategory == NUMBER_CATEGORY_NOT_ASSIGNED) {
					currentCategory = HTTPHelper.fixInt(GridFormatHelper
							.getComparedPropertyValue(getTargetBean(),
									formatObjects, formattingSection,
									"Category", "", _targetAxis,
									_targetPosition, _targetLevel),
									-2);

					// Category 8 is handled as the custom category 7
					if (currentCategory == 8) {
						currentCategory = 7;
					}
				} else {
					currentCategory = _numCategory;
				}

				// Clicking a category image posts a key starting with the category argument name.
				// Its presence means the user is switching categories, so the fields below are
				// taken from the request rather than from the stored format.
				boolean hasModifications = false;
				String arg = fe.getArgumentName(29032);
				if (myContext.getRequestKeys().getKeyListByPrefix(arg).hasMoreElements()) {
					hasModifications = true;
				}

				String reportStyle = "";
				ReportBean targetReportBean = (ReportBean) getTargetBean();
				if (!BeanHelper.ignoreOldStyle(targetReportBean)) {
					reportStyle = ReportTransformHelper
							.getReportStyleLocalizedName(targetReportBean);
				}

				// The locale and two default descriptors are used as fallbacks for decimal places
				// and the currency symbol when the format has none.
				String localeToUse = GridFormatHelper
						.getNumberDateLocale(myContext);

				String defaultNullDescriptor = GridFormatHelper
						.getDefaultNumberDateDescriptor(myContext, localeToUse,
								"mstrWeb.2369");
				String defaultNumberDescriptor = GridFormatHelper
						.getDefaultNumberDateDescriptor(myContext, localeToUse,
								"mstrWeb.2472");

				String decimalPlaces = "";
				String negativeNumberFormat = "";
				String currencySymbol = "";
				String currencyPosition = "";
				String thousandsSeparator = "";
				String specialFormat = "";

				// Without modifications in the request, use the values of
				// the format object.
				if (!hasModifications) {
					// Without modifications, every field comes from the first format object, with
					// fallbacks: the default number descriptor for decimals, "1" for negatives,
					// "-2" for currency position, "0" for the separator, and "" for the format.
					decimalPlaces = GridFormatHelper
							.getPropertyValue(baseFormat, formattingSection,
									"DecimalPlaces",
									defaultNumberDescriptor);
					negativeNumberFormat = GridFormatHelper
							.getPropertyValue(
									baseFormat,
									formattingSection,
									"NegativeNumbers",
									String.valueOf(1));

					// The stored currency symbol is used only for categories 1 and 7; every other
					// category shows the default descriptor instead.
					switch (currentCategory) {
					case 1:
					case 7:
						currencySymbol = GridFormatHelper
								.getPropertyValue(baseFormat,
										formattingSection,
										"CurrencySymbol",
										defaultNullDescriptor);
						break;
					default:
						currencySymbol = defaultNullDescriptor;
						break;
					}

					currencyPosition = GridFormatHelper
							.getPropertyValue(baseFormat, formattingSection,
									"CurrencyPosition", String
											.valueOf(-2));
					thousandsSeparator = GridFormatHelper
							.getPropertyValue(baseFormat, formattingSection,
									"ThousandSeparator",
									"0");
					// A stored separator longer than one character drops its first character.
					// Example: "ab" becomes "b", while "1" stays.
					if (thousandsSeparator.length() > 1) {
						thousandsSeparator = thousandsSeparator.substring(1);
					}

					specialFormat = GridFormatHelper.getPropertyValue(
							baseFormat, formattingSection,
							"Format",
							"");
				} else {
					// With modifications, each field uses the request value for its argument when
					// present and the stored format value otherwise.
					decimalPlaces = HTTPHelper.fixString(myContext
							.getRequestKeys(), decimalArgName,
							GridFormatHelper.getPropertyValue(baseFormat,
									formattingSection,
									"DecimalPlaces",
									defaultNumberDescriptor));
					negativeNumberFormat = HTTPHelper.fixString(myContext
							.getRequestKeys(), negativeNumbersArgName,
							GridFormatHelper.getPropertyValue(baseFormat,
									formattingSection,
									"NegativeNumbers",
									String.valueOf(1)));
					currencySymbol = HTTPHelper.fixString(myContext
							.getRequestKeys(), currencyArgName,
							GridFormatHelper.getPropertyValue(baseFormat,
									formattingSection,
									"CurrencySymbol",
									defaultNullDescriptor));
					currencyPosition = HTTPHelper.fixString(myContext
							.getRequestKeys(), currencyPositionArgName,
							GridFormatHelper
									.getPropertyValue(
											baseFormat,
											formattingSection,
											"CurrencyPosition",
											String
											.valueOf(-2)));
					thousandsSeparator = HTTPHelper.fixString(myContext
							.getRequestKeys(), thousandsSeparatorArgName,
							GridFormatHelper.getPropertyValue(baseFormat,
									formattingSection,
									"ThousandSeparator",
									"0"));
					// Separator text from the request is cut differently: longer than two
					// characters keeps only the first, exactly two keeps the second. Example:
					// "abc" gives "a", "ab" gives "b", "a" stays.
					if (thousandsSeparator.length() > 2) {
						thousandsSeparator = thousandsSeparator.substring(0, 1);
					} else if (thousandsSeparator.length() > 1) {
						thousandsSeparator = thousandsSeparator.substring(1);
					}

					// For the custom category the format string is built from the request. The
					// category argument defaults to 9, and the separator, decimals, currency and
					// negative style come from the values gathered above. Other categories keep
					// the stored format string.
					if (currentCategory == 7) {
						// Construct the number format
						// from user's input
						specialFormat = GridFormatHelper
								.constructNumberFormat(
										String
										.valueOf(
												HTTPHelper.fixInt(myContext.getRequestKeys(),
														fe.getArgumentName(29042), 9)
										),
										thousandsSeparator, decimalPlaces,
										currencySymbol, currencyPosition,
										negativeNumberFormat,
										"");
					} else {
						specialFormat = GridFormatHelper
								.getPropertyValue(baseFormat,
										formattingSection,
										"Format",
										"");
					}
				}

				// The unit type is set before the hidden inputs are generated, as on the other
				// tabs.
				fe
				.setArgumentValue(
						29031,
						String.valueOf(GridFormatHelper.getUnitType(_targetAxis,	_targetPosition)));

				HTMLHelper.generateHiddenInputsForEvent(html, newHiddenInputBuilder(), 0, fe, true);

				HTMLHelper.newInputHidden(templateStyleArgName, reportStyle, newNamespaceEncoder()).render(html);

				// The cancel hidden inputs come from the second event with flags 352 and 1. A
				// further hidden input named by that event's id carries "1".
				ParameterBuilder cancelUri = newHiddenInputBuilder();
				cancelUri.addEventInfo(
						pe,
						352,
						1);
				html.append(cancelUri.toString());
				HTMLHelper.newInputHidden(String.valueOf(pe.getID()), "1",newNamespaceEncoder()).render(html);

				html.append("<TABLE CELLPADDING=2 CELLSPACING=0>");
					html.append("<TR>");
						html.append("<TD COLSPAN=4>");
						ImageTag img = TagsFactory.getInstance().newImageTag();
						img.setSrc(imgBlank);
						img.setWidth("1");
						img.setHeight("8");
						img.render(html);
						html.append("</TD>");
					html.append("</TR>");

					html.append("<TR>");
						html.append("<TD ROWSPAN=2>");
						img.setWidth("10");
						img.setHeight("3");
						img.render(html);
						html.append("</TD>");
					html.append("</TR>");

					html.append("<TR>");
						html.append("<TD VALIGN=top NOWRAP=1>");
							// Legend...
							html.append(getDescriptor(2045));
							html.append("<BR />");

							// Top level category choice
							displayAllNumberCategoryInputs(html, currentCategory);
						html.append("</TD>");

						html.append("<TD>");
						img.setWidth("10");
						img.setHeight("1");
						img.render(html);
						html.append("</TD>");

						html.append("<TD WIDTH=98% VALIGN=top>");
							html.append("<TABLE CELLSPACING=0 CELLPADDING=1 BORDER=0>");
								// Categories 0, 1, 4 and 6 show an editable decimal places field.
								// Other categories pass the value on as hidden so it survives a
								// category switch. -9999 passes only the category itself.
								switch (currentCategory) {
								case -9999:
									// Pass the category through as a hidden
									HTMLHelper.newInputHidden(
											fe
											.getArgumentName(29042),
											String
											.valueOf(-9999),
											newNamespaceEncoder())
											.render(html);
									break;
								case 0:
								case 1:
								case 4:
								case 6:
									html.append("<TR><TD>");
										html.append(getDescriptor(2046));
										html.append(":");
									html.append("</TD><TD>");
										InputTag input = HTMLHelper.newInputText(
												decimalArgName, decimalPlaces, "3",
												"2", newNamespaceEncoder());
										// The attributes mark the field as a whole number from 0
										// to 10 and give the localized field name, for the
										// client-side check set up as the form's submit handler in
										// initEditor.
										input.setAttribute("integer", "1");
										input.setAttribute("minvalue", "0");
										input.setAttribute("maxvalue", "10");
										input.setAttribute("field",
												getDescriptor(2046));
										input.render(html);
									html.append("</TD></TR>");
									break;
								default:
									if (currentCategory != -9999) {
										// Pass the decimal places through as
										// a hidden
										HTMLHelper.newInputHidden(
												decimalArgName, decimalPlaces,
												newNamespaceEncoder()).render(
										html);
									}

									break;
								}

								// Only category 1 shows the currency symbol field and the four-way
								// position combo with values 0 to 3. Every other category except
								// -9999 keeps the symbol in a hidden input.
								switch (currentCategory) {
								case 1:
									html.append("<TR><TD>");
										html.append(getDescriptor(2047));
										html.append(":");
									html.append("</TD><TD>");

										InputTag currencyInput = HTMLHelper.newInputText(
												currencyArgName, currencySymbol, "3",
												"5", newNamespaceEncoder());
										if (getAppContext().isDoubleByte()) {
											currencyInput
											.setStyle("font-family: Microsoft Sans Serif;");
										}

										currencyInput.render(html);
									html.append("</TD></TR>");

									html.append("<TR><TD>");
										html.append(getDescriptor(2048));
										html.append(":");
									html.append("</TD><TD>");

										String[][] curPosValues = new String[4][2];
										curPosValues[0][0] = String.valueOf(0);
										curPosValues[0][1] = getDescriptor(2167);
										curPosValues[1][0] = String.valueOf(1);
										curPosValues[1][1] = getDescriptor(2166);
										curPosValues[2][0] = String.valueOf(2);
										curPosValues[2][1] = getDescriptor(2183);
										curPosValues[3][0] = String.valueOf(3);
										curPosValues[3][1] = getDescriptor(2182);

										HTMLHelper.generateComboBox(html, 0,
												currencyPositionArgName, curPosValues,
												currencyPosition);
										html.append("</TD></TR>");
									break;
								default:
									if (currentCategory != -9999) {
										// Pass the currency symbol
										// through as a hidden
										HTMLHelper.newInputHidden(currencyArgName, currencySymbol, newNamespaceEncoder()).render(html);
									}
									break;
								}

								// Adds the predefined format list for categories 2, 3 and 5 and
								// nothing for the rest.
								displaySpecialFormatting(html, myContext, currentCategory,specialFormatArgName, specialFormat);

								// Categories -2, 9, 0, 1 and 4 carry the format string as hidden,
								// and 0, 1 and 4 also get the negative style list. Categories 2, 3
								// and 5 carry the negative style as hidden. 6 and 7 add nothing
								// here, and 7 gets its format as a text box below.
								switch (currentCategory) {
								case -2:
								case 9:
									HTMLHelper.newInputHidden(specialFormatArgName, specialFormat, newNamespaceEncoder()).render(html);
									break;
								case 0:
								case 1:
								case 4:
									createComboForNegativeNumbers(html, negativeNumbersArgName, currentCategory, HTTPHelper.fixInt(negativeNumberFormat, 0), currencySymbol);
									HTMLHelper.newInputHidden(specialFormatArgName, specialFormat, newNamespaceEncoder()).render(html);
									break;
								case 2:
								case 3:
								case 5:
									// The date, time and fraction categories
									// pass the negative number format through
									// as a hidden
									HTMLHelper.newInputHidden(negativeNumbersArgName,
											negativeNumberFormat, newNamespaceEncoder()).render(html);
									break;
								default:
									break;
								}

								html.append("<TR><TD VALIGN=top COLSPAN=2>");
									switch (currentCategory) {
									case 0:
										// The checkbox and the hidden "0" share one name, so an
										// unchecked box still submits "0" through the hidden
										// input.
										HTMLHelper.newInputCheck(thousandsSeparatorArgName,"1", "1".equals(thousandsSeparator),newNamespaceEncoder()).render(html);

										HTMLHelper.newInputHidden(thousandsSeparatorArgName, "0", newNamespaceEncoder()).render(html);
										html.append(getDescriptor(2049));
										break;
									// The custom category edits the format string directly in a
									// text field of width 20 and at most 255 characters.
									case 7:
										HTMLHelper.newInputText(specialFormatArgName, specialFormat,
												"20", "255", newNamespaceEncoder()).render(html);
										break;
									default:
										break;
									}
								html.append("</TD></TR>");
							html.append("</TABLE>");
						html.append("</TD>");
					html.append("</TR>");
				html.append("</TABLE>");
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayNumberTab");
		}
	}

	/**
	 * Builds the level combo entries as value keys to descriptors. Levels 5, 1 and 2 are always
	 * added in that order. Subtotal levels 3 and 4 are added only for a non-metric target
	 * (position 0 or more) when grid formatting is available.
	 */
	private HashList getFormatLevels() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFormatLevels");
		}

		HashList formatLevels = new HashList();

		boolean isNumberFormattingOnly = false;
		if (!isFeatureAvailable("grid-graph-formatting")
				&& isFeatureAvailable("number-formatting")) {
			isNumberFormattingOnly = true;
		}

		formatLevels.add(String.valueOf(5),
				getDescriptor(2461));
		formatLevels.add(String.valueOf(1),
				getDescriptor(2033));
		formatLevels.add(String.valueOf(2),
				getDescriptor(2175));

		if (_targetPosition >= 0 && !isNumberFormattingOnly) {
			formatLevels.add(String
					.valueOf(3),
					getDescriptor(2034));
			formatLevels.add(String
					.valueOf(4),
					getDescriptor(2035));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFormatLevels", formatLevels);
		}

		return formatLevels;
	}

	/**
	 * Builds the title bar: hidden inputs for the target event, a combo of template objects, and a
	 * combo of format levels. In DHTML each combo submits on change; otherwise an image input
	 * named "29002" is added for applying the choice.
	 */
	private MarkupOutput generateHeader() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateHeader");
		}

		MarkupOutput headerOutput = WebBeanFactory.getInstance()
				.newMarkupOutput();

		// With a null event both argument names stay empty strings, and the combos are written
		// with empty names.
		WebEvent event = getWebEvent(29002);
		String targetAxisPositionArgName = "";
		String targetLevelArgName = "";

		if (event != null) {
			targetAxisPositionArgName = event.getArgumentName(29002);
			targetLevelArgName = event
					.getArgumentName(29003);
		}

		headerOutput.append("<TABLE CELLPADDING=0 CELLSPACING=0>");
			HTMLHelper.generateHiddenInputsForEvent(headerOutput,
					newHiddenInputBuilder(),
					0, event, DHTML);

			headerOutput.append("<TR><TD NOWRAP>");
				headerOutput.append("&nbsp;&nbsp;&nbsp;&nbsp;");

				String onChange = "";
				if (DHTML) {
					onChange = " ONCHANGE=\"appendPageState(getObj('ObjectInformationForm')); submit();\" ";
				}

				// The preselected code comes from the current target, such as "1,0", and must
				// equal a key from getTemplateObjects to show as selected.
				HTMLHelper.generateComboBox(headerOutput, 0,
						targetAxisPositionArgName, getTemplateObjects(),
						getTargetAxisPosition(), onChange);
				headerOutput.append("&nbsp;");

				// The level is preselected by its text value, so a level not offered by
				// getFormatLevels (say 3 for a metric) matches no entry.
				HTMLHelper.generateComboBox(headerOutput, 0,
						targetLevelArgName, getFormatLevels(), String
						.valueOf(_targetLevel), onChange);

				if (!DHTML) {
					InputTag img = HTMLHelper.newInputImage("", imgCheckColored, "22", "21", "", newNamespaceEncoder());
					img.setAttribute("name", String.valueOf(29002));
					img.setAttribute("align", "absmiddle");
					img.render(headerOutput);
				}
			headerOutput.append("</TD></TR>");
		headerOutput.append("</TABLE>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateHeader", headerOutput);
		}

		return headerOutput;
	}

	/**
	 * Prefixes the image resource folder onto each image field's current value. Without an app
	 * context the bare file names remain.
	 */
	private void adjustImageSources() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "adjustImageSources");
		}

		if (getAppContext() != null) {
			String resourceImageLocation = getAppContext()
					.getResourcesFolder("Image");

			imgBlank = resourceImageLocation + imgBlank;
			imgCheckColored = resourceImageLocation + imgCheckColored;
			imgAlignLeft = resourceImageLocation + imgAlignLeft;
			imgAlignCenter = resourceImageLocation + imgAlignCenter;
			imgAlignRight = resourceImageLocation + imgAlignRight;
			imgAlignFill = resourceImageLocation + imgAlignFill;
			imgAlignTop = resourceImageLocation + imgAlignTop;
			imgAlignMiddle = resourceImageLocation + imgAlignMiddle;
			imgAlignBottom = resourceImageLocation + imgAlignBottom;
			imgCheckBoxOn = resourceImageLocation + imgCheckBoxOn;
			imgCheckBoxOff = resourceImageLocation + imgCheckBoxOff;
			imgCheckBoxConflict = resourceImageLocation + imgCheckBoxConflict;
			imgFillIcon = resourceImageLocation + imgFillIcon;
			imgTextColorIcon = resourceImageLocation + imgTextColorIcon;
			imgBordersNone = resourceImageLocation + imgBordersNone;
			imgBordersAll = resourceImageLocation + imgBordersAll;
			imgBordersCustom = resourceImageLocation + imgBordersCustom;
			imgCheckBoxSelected = resourceImageLocation
					+ imgCheckBoxSelected;
			imgCheckBoxUnselected = resourceImageLocation
					+ imgCheckBoxUnselected;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "adjustImageSources");
		}
	}

	/**
	 * Writes a 13x13 image toggle plus a hidden input holding the value under argName. Value -2
	 * shows the conflict image, 0 the off image, any other the on image. Example: argName "b" and
	 * value 1 give NAME and ID "b_image", CL "b", CV "1", and an onClick of
	 * toggleCheck(this,false); followed by the given script.
	 */
	private void generateOnOffDefaultCheckBox(MarkupOutput html,
			String argName, int value, String onClickScript) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOnOffDefaultCheckBox", new Object[] {
					html, argName, String.valueOf(value),
					onClickScript });
		}

		StringBuffer args = new StringBuffer();
		String img = "";

		switch (value) {
		case -2:
			img = imgCheckBoxConflict;
			break;
		case 0:
			img = imgCheckBoxOff;
			break;
		default:
			img = imgCheckBoxOn;
			break;
		}

		args.append("NAME=\"");
		args.append(argName);
		args.append("_image\" ID=\"");
		args.append(argName);
		args.append("_image\" CL=\"");
		args.append(argName);
		args.append("\" CV=\"");
		args.append(value);
		args.append("\" onClick=\"toggleCheck(this,");
		// Java prints the boolean as true only for the -2 state, so the client toggle knows
		// whether it starts from the mixed state.
		args.append(value == -2);
		args.append("); ");
		args.append(onClickScript);
		args.append("\"");
		HTMLHelper.generateIMG(html, 0, img, 13, 13, "", 0, "", args.toString());

		// The hidden input carries the same name as the argument, so the form submits the numeric
		// state under that name.
		HTMLHelper.newInputHidden(argName, String.valueOf(value), newNamespaceEncoder()).render(html);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOnOffDefaultCheckBox");
		}
	}

	/**
	 * Delegates the decimal to HTML hex conversion to GridFormatHelper.
	 */
	private String convertColorDecimalToHex(int colorValue) {
		return GridFormatHelper.convertColorDecimalToHTMLHex(colorValue);
	}

	/**
	 * Finds the format object for the current target, resolving an unset axis on the way. Position
	 * 0 takes the axis, a positive position a template unit, and a negative one the metric at the
	 * axis index. The level then picks header (1), subtotal header (3), subtotal grid (4) or grid
	 * format. It returns null when the template or container is missing.
	 */
	private WebFormat getGridFormatObject() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGridFormatObject");
		}

		WebFormat gridFormatObject = null;
		WebFormatContainer formatObject = null;
		WebTemplate template = null;

		template = GridFormatHelper
				.getGridTemplate((ReportBean) getTargetBean());

		if (template != null) {
			// With a non-negative axis the target fields are used as they are and never changed
			// here.
			if (_targetAxis >= 0) {
				if (_targetPosition == 0) {
					formatObject = GridFormatHelper.getAxis(template,
							_targetAxis);
				} else if (_targetPosition > 0) {
					formatObject = GridFormatHelper.getTemplateUnit(
							template, _targetAxis, _targetPosition);
				} else {
					formatObject = GridFormatHelper.getMetric(template,
							_targetAxis);
				}
			} else {
				// Use the first unit of rows, columns or pages, else the
				// first metric
				_targetAxis = 1;
				_targetPosition = 1;

				// An unset axis is resolved by trying unit 1 of rows, then columns, then pages,
				// and finally metric 0 with position -1. The target fields are left on the first
				// match, or on that last fallback even if it is null too.
				formatObject = GridFormatHelper.getTemplateUnit(template,
						_targetAxis, _targetPosition);

				if (formatObject == null) {
					_targetAxis = 2;

					formatObject = GridFormatHelper.getTemplateUnit(template,
							_targetAxis, _targetPosition);

					if (formatObject == null) {
						_targetAxis = 3;

						formatObject = GridFormatHelper.getTemplateUnit(
								template, _targetAxis, _targetPosition);

						if (formatObject == null) {
							_targetAxis = 0;
							_targetPosition = -1;

							formatObject = GridFormatHelper.getMetric(template,
									_targetAxis);
						}
					}
				}
			}
		}

		if (formatObject != null) {
			switch (_targetLevel) {
			case 1:
				gridFormatObject = formatObject.getHeaderFormat();
				break;
			case 3:
				gridFormatObject = formatObject.getSubtotalHeaderFormat();
				break;
			case 4:
				gridFormatObject = formatObject.getSubtotalGridFormat();
				break;
			default:
				gridFormatObject = formatObject.getGridFormat();
				break;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGridFormatObject", gridFormatObject);
		}

		return gridFormatObject;
	}

	/**
	 * Builds the entries of the target combo as "axis,position" codes mapped to display names.
	 * With grid formatting on, the list starts with the whole rows (1,0) and columns (2,0), then
	 * each unit of rows, columns and pages. Metrics come last as "index,-1". With number
	 * formatting only, just the metrics are listed.
	 */
	private HashList getTemplateObjects() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTemplateObjects");
		}

		HashList objectList = new HashList();
		WebTemplate template = GridFormatHelper
				.getGridTemplate((ReportBean) getTargetBean());

		// Number-only mode means grid formatting is off and number formatting is on, the same test
		// used in getFormatLevels.
		boolean isNumberFormattingOnly = false;

		if (!isFeatureAvailable("grid-graph-formatting")
				&& isFeatureAvailable("number-formatting")) {
			isNumberFormattingOnly = true;
		}
		if (template != null) {
			WebAxis axis = null;
			WebTemplateUnit unit = null;
			WebTemplateMetrics metrics = null;

			if (isNumberFormattingOnly == false) {
				objectList.add(
						generateAxisPositionCode(1,
								0), getDescriptor(2185));
				objectList.add(generateAxisPositionCode(
						2,
						0),	getDescriptor(2184));

				// Units of type 3 are skipped
				axis = template.getRows();
				for (int index = 0; index < axis.size(); index++) {
					unit = axis.get(index);

					if (unit
							.getUnitType() != 3) {
						// Positions are the unit's index plus one, counted before skipping, so
						// codes keep matching the axis order. Example: rows A, a unit of type 3,
						// and C give "1,1" for A and "1,3" for C.
						objectList.add(generateAxisPositionCode(
								1, index + 1), unit
								.getAlias());
					}
				}

				axis = template.getColumns();
				for (int index = 0; index < axis.size(); index++) {
					unit = axis.get(index);

					if (unit
							.getUnitType() != 3) {
						objectList.add(generateAxisPositionCode(
								2, index + 1), unit
								.getAlias());
					}
				}

				axis = template.getPages();
				for (int index = 0; index < axis.size(); index++) {
					unit = axis.get(index);

					if (unit
							.getUnitType() != 3) {
						objectList.add(generateAxisPositionCode(
								3, index + 1), unit
								.getAlias());
					}
				}
			}

			if (template.hasMetrics()) {
				metrics = template.getTemplateMetrics();
				for (int index = 0; index < metrics.size(); index++) {
					// The metric index goes where the axis normally sits, with -1 as the position.
					// Example: the second metric becomes "1,-1".
					objectList.add(generateAxisPositionCode(index, -1), metrics
							.get(index).getAlias());
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTemplateObjects", objectList);
		}

		return objectList;
	}

	/**
	 * Code of the current target, used to preselect the target combo in generateHeader.
	 */
	private String getTargetAxisPosition() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTargetAxisPosition");
		}

		String axisPosition = generateAxisPositionCode(_targetAxis,
				_targetPosition);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTargetAxisPosition", axisPosition);
		}

		return axisPosition;
	}

	/**
	 * Creates a new instance of GridFormatEditorEventHandlerImpl.
	 *
	 * @return GridFormatEditorEventHandlerImpl
	 */
	protected WebEventHandler newDefaultEventHandler() {
		// A new GridFormatEditorEventHandlerImpl instance is created on each call.
		return new GridFormatEditorEventHandlerImpl();
	}
}
