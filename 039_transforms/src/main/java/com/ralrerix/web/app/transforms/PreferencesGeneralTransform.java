package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GUIOperator;
import com.ralrerix.web.app.beans.PageHistoryItem;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.CartFontStyles;
import com.ralrerix.web.app.gui.CartImpl;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.SimpleCartElement;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessageInfo;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.FeatureInfo;
import com.ralrerix.web.objects.ServerDefBypassAclCache;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLocaleObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectLookup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebServerDef;
import com.ralrerix.web.objects.localization.EnumLocalizationType;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.objects.localization.WebLocalizationManager;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceAllowableValue;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Display the preferences that apply to RalreRix Web in general.
 * <ul>
 * <li/> 508 accessibility
 * <li/> Maximum elements to fetch
 * <li/> Maximum objects to fetch
 * <li/> Size of working set
 * <li/> Maximum search results
 * <li/> Automatic refresh reports
 * <li/> Administrator contact info
 * <li/> Time zone
 * <li/> Maximum wait time
 * <li/> Start page
 * </ul>
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class PreferencesGeneralTransform extends PreferencesGenericTransform implements EnumWebPreferences {
	protected FormalParameter folderBeanName; // used for the start page feature, the bean name of the FolderBean used
												// for displaying folders
	protected FormalParameter reportBeanName; // used for the start page feature, the bean name of the ReportBean used
												// for displaying reports
	protected FormalParameter reportFrameBeanName; // used for the start page feature, the bean name of the ReportFrame
													// used for displaying reports
	protected FormalParameter documentBeanName; // used for the start page feature, the bean name of the DocumentBean
												// used for displaying documents
	protected FormalParameter rwDocumentBeanName; // used for the start page feature, the bean name of the RWBean used
													// for displaying report writing documents
	protected FormalParameter sharedPageName; // used for the start page feature, the page name for the shared page
	protected FormalParameter createPageName; // used for the start page feature, the page name for the create report
												// page
	protected FormalParameter myPageName; // used for the start page feature, the page name for the my page
	protected FormalParameter reportPageName; // used for the start page feature, the page name for the report page
	protected FormalParameter documentPageName; // used for the start page feature, the page name for the document page
	protected FormalParameter rwDocumentPageName; // used for the start page feature, the page name for the report
													// writing document page
	protected FormalParameter availableSize; // used for font style feature, the size of Available listbox in the
												// fontStyle cart.
	protected FormalParameter selectedSize; // used for font style feature, the size of Selected listbox in the fontStyle
											// cart.
	@Deprecated
	protected FormalParameter addImage;
	@Deprecated
	protected String _addImage;
	@Deprecated
	protected FormalParameter removeImage;
	@Deprecated
	protected String _removeImage;
	@Deprecated
	protected FormalParameter upImage;
	@Deprecated
	protected String _upImage;
	@Deprecated
	protected FormalParameter downImage;
	@Deprecated
	protected String _downImage;

	protected FormalParameter fontNamePickerName;

	protected FormalParameter startPagesPickerName;

	protected FormalParameter timeZonesPickerName; // the name of the ShortcutList containing the time zones

	protected FormalParameter colorThemePickerName;
	{
		// The initializer runs before the constructor, which is why the constructor can annotate
		// this parameter on its first line.
		colorThemePickerName = addFormalParameter(
				"colorThemePickerName",
				1,
				"colorThemePicker",
				"Indicates the name of the system picker that contains the color theme names that shall be displayed to the user as possible options for color themes to use on the application.");
	}

	protected FormalParameter searchObjectTypesPickerName; // the object types to be available
															// in search preferences

	protected FormalParameter html5VIPageName; // used for the start page feature, the page name for the html5 vi page.

	protected FormalParameter oivmPageName; // used for the start page feature, the page name for the oivm page.

	public static final String FP_FOLDER_BEAN_NAME = "folderBeanName";
	public static final String FP_REPORT_BEAN_NAME = "reportBeanName";
	public static final String FP_REPORT_FRAME_BEAN_NAME = "reportFrameBeanName";
	public static final String FP_DOCUMENT_BEAN_NAME = "documentBeanName";
	public static final String FP_RW_DOCUMENT_BEAN_NAME = "rwDocumentBeanName";
	public static final String FP_SHARED_PAGE_NAME = "sharedPageName";
	public static final String FP_CREATE_PAGE_NAME = "createPageName";
	public static final String FP_MY_PAGE_NAME = "myPageName";
	public static final String FP_REPORT_PAGE_NAME = "reportPageName";
	public static final String FP_DOCUMENT_PAGE_NAME = "documentPageName";
	public static final String FP_RW_DOCUMENT_PAGE_NAME = "rwDocumentPageName";
	public static final String FP_AVAILABLE_SIZE = "availableSize";
	public static final String FP_SELECTED_SIZE = "selectedSelectSize";
	public static final String FP_ADD_IMAGE = "addImage";
	public static final String FP_REMOVE_IMAGE = "removeImage";
	public static final String FP_UP_IMAGE = "upImage";
	public static final String FP_DOWN_IMAGE = "downImage";
	public static final String FP_FONT_NAME_PICKER_NAME = "fontNamePickerName";
	public static final String FP_START_PAGES_PICKER_NAME = "startPagesPickerName";
	public static final String FP_TIME_ZONES_PICKER_NAME = "timeZonesPickerName";
	public static final String FP_COLOR_THEME_PICKER_NAME = "colorThemePickerName";
	public static final String FP_SEARCH_OBJECT_TYPES_PICKER_NAME = "searchObjectTypesPickerName";

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesGeneralTransform";

	// Constants
	public static final String PREFERENCE_ALLOW_OVERWRITE_WITHOUT_WARNING = "0";
	public static final String PREFERENCE_ALLOW_OVERWRITE_WITH_WARNING = "1";
	public static final String PREFERENCE_DISALLOW_OVERWRITE = "2";

	public static final String FP_HTML5_VI_PAGE_NAME = "html5viPageName";
	public static final String FP_OIVM_PAGE_NAME = "oivmPageName";

	// the ShortcutList containing the fontNames
	private ShortcutList fontNamePicker;

	// the ShortcutList containing the start pages
	private ShortcutList startPagesPicker;

	// the ShortcutList containing the time zones
	private ShortcutList timeZonePicker;

	// the ShortcutList containing the Color Theme list
	private ShortcutList colorThemePickerSCList;

	// the ShortList containing the object types for search
	private ShortcutList searchObjectTypesPicker;

	public PreferencesGeneralTransform() {
		// Every parameter is marked USABLE right after creation so that it can be set from
		// configuration.
		setAnnotation(this.colorThemePickerName, FormalParameterAnnotation.USABLE);

		fontNamePickerName = addFormalParameter(
				FP_FONT_NAME_PICKER_NAME,
				1,
				"fontPicker",
				"Indicates the name of the system picker that contains the font names that shall be displayed to the user as possible options for fonts to use on the application.");
		setAnnotation(fontNamePickerName, FormalParameterAnnotation.USABLE);

		startPagesPickerName = addFormalParameter(
				FP_START_PAGES_PICKER_NAME,
				1,
				"startPagesPicker",
				"Indicates the name of the system picker that contains the start pages that shall be displayed to the user as possible start pages in the application.");
		setAnnotation(startPagesPickerName, FormalParameterAnnotation.USABLE);

		timeZonesPickerName = addFormalParameter(
				FP_TIME_ZONES_PICKER_NAME,
				1,
				"timeZonesPicker",
				"Indicates the name of the system picker that contains the time zones that shall be displayed to the user as possible options for time zones in preferences section of the application.");
		setAnnotation(timeZonesPickerName, FormalParameterAnnotation.USABLE);

		searchObjectTypesPickerName = addFormalParameter(FP_SEARCH_OBJECT_TYPES_PICKER_NAME,
				1, "searchObjectTypesPicker",
				"Indicates the name of the system picker that contains all available object types to be used in Search preferences section of the application.");
		setAnnotation(searchObjectTypesPickerName, FormalParameterAnnotation.USABLE);

		folderBeanName = addFormalParameter(
				FP_FOLDER_BEAN_NAME,
				1,
				"fb",
				"Specifies the name of the bean that displays the folders' contents. Used on the 'Default start page' section of the preferences.");
		setAnnotation(folderBeanName, FormalParameterAnnotation.USABLE);

		reportBeanName = addFormalParameter(
				FP_REPORT_BEAN_NAME,
				1,
				"rb",
				"Specifies the name of the bean that displays the reports' content. Used on the 'Default start page' section of the preferences.");
		setAnnotation(reportBeanName, FormalParameterAnnotation.USABLE);

		reportFrameBeanName = addFormalParameter(
				FP_REPORT_FRAME_BEAN_NAME,
				1,
				"frame",
				"Specifies the name of the bean that contains the report bean and other editor/toolbar beans. Used on the 'Default start page' section of the preferences.");
		setAnnotation(reportFrameBeanName, FormalParameterAnnotation.USABLE);

		documentBeanName = addFormalParameter(
				FP_DOCUMENT_BEAN_NAME,
				1,
				"db",
				"Specifies the name of the bean that displays the documents' content. Used on the 'Default start page' section of the preferences.");
		setAnnotation(documentBeanName, FormalParameterAnnotation.USABLE);

		rwDocumentBeanName = addFormalParameter(
				FP_RW_DOCUMENT_BEAN_NAME,
				1,
				"rwb",
				"Specifies the name of the bean that displays the report writing documents' content. Used on the 'Default start page' section of the preferences.");
		setAnnotation(rwDocumentBeanName, FormalParameterAnnotation.USABLE);

		sharedPageName = addFormalParameter(
				FP_SHARED_PAGE_NAME,
				1,
				"shared",
				"Specifies the name of the page that displays the contents of Shared Reports, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(sharedPageName, FormalParameterAnnotation.USABLE);

		createPageName = addFormalParameter(
				FP_CREATE_PAGE_NAME,
				1,
				"create",
				"Specifies the name of the page that displays the contents of Create Reports, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(createPageName, FormalParameterAnnotation.USABLE);

		myPageName = addFormalParameter(
				FP_MY_PAGE_NAME,
				1,
				"my",
				"Specifies the name of the page that displays the contents of My Reports, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(myPageName, FormalParameterAnnotation.USABLE);

		reportPageName = addFormalParameter(
				FP_REPORT_PAGE_NAME,
				1,
				"report",
				"Specifies the name of the page that displays the reports' contents, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(reportPageName, FormalParameterAnnotation.USABLE);

		documentPageName = addFormalParameter(
				FP_DOCUMENT_PAGE_NAME,
				1,
				"document",
				"Specifies the name of the page that displays the documents' contents, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(documentPageName, FormalParameterAnnotation.USABLE);

		rwDocumentPageName = addFormalParameter(
				FP_RW_DOCUMENT_PAGE_NAME,
				1,
				"rwd",
				"Specifies the name of the page that displays the report writing documents' contents, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(rwDocumentPageName, FormalParameterAnnotation.USABLE);

		// Type 2 with default 5 rows; the value is later cast to Integer for the font cart.
		availableSize = addFormalParameter(
				FP_AVAILABLE_SIZE,
				2,
				5,
				"Specifies the size of the Available listbox of the shopping cart used to select the application's fonts. Used on the 'Font style' section of the preferences.");
		setAnnotation(availableSize, FormalParameterAnnotation.USABLE);

		selectedSize = addFormalParameter(
				FP_SELECTED_SIZE,
				2,
				5,
				"Specifies the size of the Selected listbox of the shopping cart used to select the application's fonts. Used on the 'Font style' section of the preferences.");
		setAnnotation(selectedSize, FormalParameterAnnotation.USABLE);

		html5VIPageName = addFormalParameter(FP_HTML5_VI_PAGE_NAME, 1, "Html5Vi",
				"Specifies the name of the page that displays the html5 vi dashboard contents, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(html5VIPageName, FormalParameterAnnotation.USABLE);

		oivmPageName = addFormalParameter(FP_OIVM_PAGE_NAME, 1, "oivm",
				"Specifies the name of the page that displays the oivm document contents, as defined on the Page Configuration File. Used on the 'Default start page' section of the preferences.");
		setAnnotation(oivmPageName, FormalParameterAnnotation.USABLE);

	}

	/**
	 * Renders the table with all the general preference sections.
	 * 
	 * @param output
	 *            HTML output string buffer
	 */
	@Override
	public void transformBody(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformBody", output);
		}
		// Every section writes its own rows into this single two-column table. Each divider spans
		// both columns, so a section must emit exactly one label cell and one value cell per row.
		output.append("<TABLE CELLSPACING=0 CELLPADDING=2 class=\"preferenceList\">\n");

		renderStartSection(output);

		output.append("  <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		renderLocaleSection(output);

		output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		// Admins always see the DHTML section; other users see it only if the project allows it.
		if (isAdminLevel() || canDisplayUserDhtml()) {
			renderDhtmlSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
		}

		render508Section(output);

		output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		// Hidden under accessibility or mode "2". See canDisplayDropDownMenus.
		if (canDisplayDropDownMenus()) {
			renderDropDownMenusSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
		}

		// Data display, search, refresh, fetch, wait and contact are all admin-level sections.
		if (isAdminLevel()) {
			renderDataDisplaySection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

			renderSearchSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

			renderRefreshReportSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

			renderIncrementalFetchSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

			renderWaitSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

			renderContactSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		}

		renderFontStyleSection(output);
		output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		renderOutputFormatsSection(output);
		output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		// NCS appears only for admins and only when the nc-configured feature is present. The
		// save-as warning is admin-only.
		if (isAdminLevel()) {
			if (isNCConfigured()) {
				renderNCSEnableSection(output);

				output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
			}

			renderSaveAsVersionWarningSection(output);

			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
		}

		// The last section has no trailing divider before the table closes.
		renderKeepInCartSection(output);
		output.append("</TABLE>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformBody");
		}
	}

	/**
	 * Render the specified preferences. In the case of the "hideMyReports", "accessibility", and "pdfPrint" preferences, no label is
	 * rendered by the rendering function.
	 * 
	 * @param preferenceName
	 *            name of preference to render
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	@Override
	@Deprecated
	public void renderPreference(String preferenceName, MarkupOutput output) {
		if (preferenceName.equals("startPageName")) {
			// Each name maps to exactly one renderer; unknown names render nothing.
			renderStart(output);
		} else if (preferenceName.equals("locale")) {
			renderLocale(output);
		} else if (preferenceName.equals("units")) {
			renderUnits(output);
		} else if (preferenceName.equals("sLoc")) {
			renderServerLocale(output);
		} else if (preferenceName.equals("timeZone")) {
			renderTimeZone(output);
		} else if (preferenceName.equals("useDHTML")) {
			renderUseDhtml(output);
		} else if (preferenceName.equals("allowUseDHTML")) {
			renderAllowDhtml(output);
		} else if (preferenceName.equals("accessibility")) {
			render508(output);
		} else if (preferenceName.equals("ddMenu")) {
			renderDropDownMenus(output);
		} else if (preferenceName.equals("maxSearchResults")) {
			renderMaxSearch(output);
		} else if (preferenceName.equals("maxSort")) {
			renderMaxSort(output);
		} else if (preferenceName.equals("searchWorkingSet")) {
			renderWorkingSet(output);
		} else if (preferenceName.equals("reportReexecute")) {
			renderRefreshReport(output);
		} else if (preferenceName.equals("elementsBlockCount")) {
			renderElementsIncrementalFetch(output);
		} else if (preferenceName.equals("objectsBlockCount")) {
			renderObjectsIncrementalFetch(output);
		} else if (preferenceName.equals("maxWaitTime")) {
			renderWait(output);
		} else if (preferenceName.equals("adminInfo")) {
			renderContact(output);
		} else if (preferenceName.equals("fontFamilyOption")) {
			renderFontStyleOption(output);
		} else if (preferenceName.equals("fontFamily")) {
			renderFontStyle(output);
		} else if (preferenceName.equals("fontSize")) {
			renderFontSize(output);
		} else if (preferenceName.equals("trimWarehouseData")) {
			renderTrimWarehouseData(output);
		} else if (preferenceName.equals("exportReuseNewWindow")) {
			renderExportReuseNewWindow(output);
		} else if (preferenceName.equals("enableNCS")) {
			renderNCS(output);
		} else if (preferenceName.equals("cartItemKeptInCartAvailable")) {
			renderKeepInCart(output);
		} else if (preferenceName.equals("useEmbeddedFilter")) {
			renderUseEmbeddedFilters(output);
		}
	}

	public void renderKeepInCart(MarkupOutput output) {
		// Checkbox-plus-hidden pattern: the hidden "0" with the same name is always posted, so an
		// unchecked box still submits a value. This relies on the preference handler taking the
		// checked value when both arrive.
		HTMLHelper.newInputCheck("cartItemKeptInCartAvailable", "1",
				"1".equals(getPreference("cartItemKeptInCartAvailable")), newNamespaceEncoder()).render(output);
		HTMLHelper.newInputHidden("cartItemKeptInCartAvailable", "0", newNamespaceEncoder()).render(output);
		// Checkbox text.
		renderPreferenceBodyText("cartItemKeptInCartAvailable", getDescriptor(3881), output);
	}

	/**
	 * Render the Start section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderStartSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderStartSection", output);
		}
		output.append("  <TR>\n");

		output.append("    <TD VALIGN=TOP>");
		// Header for the start page choice.
		renderPreferenceHeader("startPageRadio", getDescriptor(259), output);
		output.append("</TD>\n");

		output.append("    <TD>\n");

		renderPreference("startPageName", output);

		output.append("    </TD>\n");

		output.append("  </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderStartSection");
		}

	}

	/**
	 * Render the Data Display section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderDataDisplaySection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDataDisplaySection", new Object[] { output });
		}

		output.append("  <TR>\n");

		output.append("    <TD VALIGN=TOP>");
		// The data display section holds only the trim option.
		renderPreferenceHeader("trimWarehouseData", getDescriptor(3158), output);
		output.append("</TD>\n");

		output.append("    <TD>\n");

		renderPreference("trimWarehouseData", output);

		output.append("    </TD>\n");

		output.append("  </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDataDisplaySection");
		}

	}

	/**
	 * Render the Start section as it should appear in the preferences list. This consists of a choice of "last object ran" and a custom start
	 * folder/page.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderStart(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderStart", new Object[] { output });
		}

		StringBuffer lastObjectRun = new StringBuffer();

		MarkupOutput lastRunOutput = WebBeanFactory.getInstance().newMarkupOutput();
		MarkupOutput startPageOptionsOutput = WebBeanFactory.getInstance().newMarkupOutput();

		// Runs first because it fills lastObjectRun, and the emptiness of that buffer decides
		// which radios appear below. Its markup goes to a side buffer so that it can be placed
		// after the start page list.
		renderLastObjectRunOption(lastRunOutput, lastObjectRun);

		// Get preference values for start page name and ID
		String startPageName = getPreference("startPageName");
		String startPageValue = getPreference("startPage");
		// An empty buffer means no last-run object.
		boolean showLastRun = (lastObjectRun.toString().length() > 0);

		// Get list of available start pages
		if (startPagesPicker == null) {
			startPagesPicker = getPreferencesBean().getAppContext().getPageManager().getSystemPickerList()
					.getPicker(getStringValue(startPagesPickerName));
		}

		// Element id and name are both "startPage".
		Tag select = getTagsFactory().newSelectTag();
		select.setAttribute("id", "startPage");
		select.setAttribute("name", "startPage");

		boolean checkStartPagePreference = false;

		// Set start pages
		Tag options[] = HTMLHelper.generateComboOptions(_bean.getRoot(), null, startPagesPicker, startPageValue, true);
		if (options != null) {

			for (int i = 0; i < options.length; i++) {
				// Do not show the search page (3040) if search is not enabled
				if (isFeatureAvailable("object-search")
						|| (Integer.valueOf(options[i].getAttribute("value")).intValue() != 3040)) {
					select.addChild(options[i]);
					// Records whether the saved start page is one of the listed options. That flag
					// decides whether the radio buttons and the custom-folder line are shown.
					if (!checkStartPagePreference && startPageValue.equals(options[i].getAttribute("value"))) {
						checkStartPagePreference = true; // preference value is a valid start page
					}
				}
			}
		}

		// Rendered to a side buffer so it can follow the optional radio.
		select.render(startPageOptionsOutput);

		// The radio button is only needed when there is a last run or the preference is not a listed start page
		boolean showStartPage = showLastRun || !checkStartPagePreference;
		// The list radio is preselected when the saved page is listed, or when there is no custom
		// name to point at.
		boolean useStartPage = checkStartPagePreference || (startPageName == null) || (startPageName.length() == 0);

		if (showStartPage) {
			HTMLHelper.newInputRadio("startPageSource", "0", useStartPage, newNamespaceEncoder()).render(output);
		}

		// The start page list is written after the optional radio.
		output.append(startPageOptionsOutput);// display start page

		// The hidden field keeps the custom name through a resubmit.
		HTMLHelper.newInputHidden("startPageName", startPageName, newNamespaceEncoder()).render(output);

		// A saved start page outside the list is treated as a custom folder and shown as a second
		// checked radio with its name. With an empty name, nothing is shown for it.
		if (!checkStartPagePreference) {
			output.append("      <BR>\n");
			// custom folder if exists
			if ((startPageName != null) && (startPageName.length() > 0)) {

				HTMLHelper.newInputRadio("startPageSource", "2", true, newNamespaceEncoder()).render(output);
				renderPreferenceBodyText("startPage", getDescriptor(241)
						+ "&nbsp;<SPAN CLASS=\"highlighted\">" + HTMLHelper.encode(startPageName) + "</SPAN>", output);

				// The custom id and name are posted back separately so that the custom choice can
				// be saved again unchanged.
				HTMLHelper.newInputHidden("startPageCustom", startPageValue, newNamespaceEncoder()).render(output);
				HTMLHelper.newInputHidden("startPageCustomName", startPageName, newNamespaceEncoder()).render(output);

			}
		}

		// The last-run choice comes last.
		if (showLastRun) {
			output.append("      <BR>\n");
			// showing last run options
			output.append(lastRunOutput);
			// Text follows the radio written by the side buffer.
			renderPreferenceBodyText("startPage", lastObjectRun.toString(), output);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderStart");
		}

	}

	/**
	 * Render the color theme section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	@Deprecated
	public void renderColorTheme(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderColorTheme", new Object[] { output });
		}

		// Delegates to the drop-down.
		renderColorThemeDropDownList(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderColorTheme");
		}

	}

	/**
	 * Render the color theme drop down list.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderColorThemeDropDownList(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderColorThemeDropDownList", new Object[] { output });
		}

		String colorThemeValue = getPreference("colorTheme");

		Tag selectTag = getTagsFactory().newSelectTag();

		// Id matches the preference name.
		selectTag.setId("colorTheme");

		if (isFeatureAvailable("dhtml")) {
			// In DHTML mode the theme previews live by changing the body class.
			selectTag.setAttribute("onchange", "document.body.className = 'mstrWeb ' + this.value + ' mstrDHTML';");
		}

		// Cached once per instance. The getPreferencesBean null check below comes after this line,
		// which already dereferences it.
		if (colorThemePickerSCList == null) {
			colorThemePickerSCList = getPreferencesBean().getAppContext().getPageManager().getSystemPickerList()
					.getPicker(getStringValue(colorThemePickerName));
		}

		if (getPreferencesBean() != null) {
			// The saved theme is preselected.
			Tag options[] = HTMLHelper.generateComboOptions(getPreferencesBean(), null, colorThemePickerSCList, colorThemeValue);
			if (options != null) {
				for (int i = 0; i < options.length; i++) {
					selectTag.addChild(options[i]);
				}
			}
		}

		// Rendered even when empty.
		selectTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderColorThemeDropDownList");
		}

	}
	
	
	public void renderColorThemePreview (MarkupOutput output) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderColorThemePreview", new Object[] { output });
		}
		
		// Root of the preview.
		Tag body = getTagsFactory().newDivTag();
		body.setId("colorThemePreviewContentDiv");
		body.setCssClass("mstrThemePreviewContentDiv");
		
		// Starburst
		Tag starburstContainer = body.addChild("div");
		// Logo area.
		starburstContainer.setAttribute("id", "mstrStarburst");
		starburstContainer.setCssClass("mstrLogo");
		
		// Header with sample shortcuts.
		Tag header = body.addChild("div");
		header.setCssClass("mstrHeader");
		
		// Shortcuts
		header.addTextChild(
		"<div class='mstrShortcuts'>" +
			
				" <span class='mstrShortcut'><a href='#'>" +
				getDescriptor(2) +
				"</a></span>" +

				" <span class='mstrShortcut'><a href='#'>" +
				getDescriptor(3) +
				"</a></span>" +

				" <span class='mstrShortcut'><a href='#'> ... </a></span>" +
			" <span class='mstrShortcutSelected'><a href='#'>" +
			getDescriptor(862) +
			"</a></span>" +
		"</div>");
		
		// Path
		Tag path = body.addChild("div");
		// Path bar.
		path.setCssClass("mstrPath");
		
		// Toolbar icons; Forward is disabled.
		path.addTextChild("<span class=\"mstrIcon-tb\" name=\"tbHome\" title=\"Home\" id=\"tbHome\"></span>" +
				  "<span class=\"mstrIcon-tb\" name=\"tbBack0\" title=\"Back\" id=\"tbBack0\"></span>" +
				  "<span disabled=\"true\" class=\"mstrIcon-tb disabled\" name=\"tbForward0\" title=\"Forward\" id=\"tbForward0\"></span>" +
				  "<span class=\"mstrIcon-tb\" name=\"tbReturn\" title=\"Up\" id=\"tbReturn\"></span>"				
		
		);
		
		
		// Sample path text.
		path.addTextChild(
				"<div class='mstrPathText'>" +
					"<span class='mstrPathFirst'>" +
					getDescriptor(2930) +
					"</span>" +
					"<span class='mstrPathLast'> > " +
					getDescriptor(284) +
					"</span>" +
				"</div>");
		
		
		// Toolbar
		Tag toolbar = body.addChild("div");
		// Sample toolbar with one selected item.
		toolbar.setCssClass("mstrListBlockToolbarListContainer");
		Tag grid = toolbar.addChild("div");
		grid.setCssClass("mstrListBlockToolbarItem");
		grid.addTextChild("<table cellspacing=\"0\"><tbody>" +
				"<tr>" +
					"<td class=\"left\"></td>" +
					"<td class=\"mstrListBlockToolbarItemName\">" +
						"<div class=\"\">" +
						getDescriptor(1) +
						"</div>" +
					"</td>" +
				"<td class=\"right\"></td>" +
				"</tr></tbody></table>");
		
		Tag grid2 = toolbar.addChild("div");
		grid2.setCssClass("mstrListBlockToolbarItem");
		grid2.addTextChild("<table cellspacing=\"0\"><tbody>" +
		"<tr>" +
			"<td class=\"left\"></td>" +
			"<td class=\"mstrListBlockToolbarItemName\">" +
				"<div class=\"\">" +
				getDescriptor(1900) +
				"</div>" +
			"</td>" +
		"<td class=\"right\"></td>" +
		"</tr></tbody></table>");
		
		Tag item = toolbar.addChild("div");
		// The selected item differs from the rest only by its class.
		item.setCssClass("mstrListBlockToolbarItemSelected");
		item.addTextChild("<table cellspacing=\"0\"><tbody>" +
				"<tr>" +
					"<td class=\"left\"></td>" + 
					"<td class=\"mstrListBlockToolbarItemName\">" + 
						"<div class=\"\">" +
						getDescriptor(1910) +
						"</div>" +
					"</td>" +
			"<td class=\"right\"></td>" +
			"</tr></tbody></table>");
		
		Tag item2 = toolbar.addChild("div");
		item2.setCssClass("mstrListBlockToolbarItem");
		item2.addTextChild("<table cellspacing=\"0\"><tbody>" +
				"<tr>" +
					"<td class=\"left\"></td>" +
					"<td class=\"mstrListBlockToolbarItemName\">" +
						"<div class=\"\">" +
						getDescriptor(114) +
						"</div>" +
					"</td>" +
				"<td class=\"right\"></td>" +
				"</tr></tbody></table>");
		
		Tag item3 = toolbar.addChild("div");
		item3.setCssClass("mstrListBlockToolbarItem");
		item3.addTextChild("<table cellspacing=\"0\"><tbody>" +
				"<tr>" +
					"<td class=\"left\"></td>" + 
					"<td class=\"mstrListBlockToolbarItemName\">" + 
						"<div class=\"\">" +
						getDescriptor(115) +
						"</div>" +
					"</td>" +
				"<td class=\"right\"></td>" +
				"</tr></tbody></table>");

		
		// Docks
		Tag docks = body.addChild("div");
		// Sample docks.
		docks.setCssClass("mstrVerticalDocks");
		
		// Accordion
		Tag accordion = docks.addChild("div");
		// Accordion panel.
		accordion.setId("accordion_AccordionTabManagerStyle");
		accordion.setCssClass("mstrDockLeft");
		
		// accordion title
		Tag accNav = accordion.addChild("div");
		accNav.setCssClass("mstrPanelTitleBar");
		Tag accTitle = accNav.addChild("div");
		accTitle.setCssClass("mstrPanelTitle");
		// Title text.
		accTitle.addTextChild(getDescriptor(1908));
		
		Tag accSetupButtons = accNav.addChild("div");
		accSetupButtons.setCssClass("mstrPanelTitleButtonBar");
		
		Tag helpIcon = accSetupButtons.addChild("img");
		helpIcon.setCssClass("mstrIcon-btn mstrIcon-btnHelp");
		// Transparent image with icons drawn by class.
		helpIcon.setAttribute("src", "../images/1ptrans.gif");
		Tag closeIcon = accSetupButtons.addChild("img");
		closeIcon.setCssClass("mstrIcon-btn mstrIcon-btnClose");
		closeIcon.setAttribute("src", "../images/1ptrans.gif");
		
		// accordion content
		Tag accBrowser = accordion.addChild("div");
		// Browser area.
		accBrowser.setCssClass("mstrBrowser");
		
		Tag tabSet = accordion.addChild("div");
		// Tab strip.
		tabSet.setCssClass("mstrTabSet");
		Tag selectedSpan = tabSet.addChild("span");
		selectedSpan.setCssClass("mstrTabSetTabSelected");
		// The selected tab is listed first.
		selectedSpan.addTextChild("<span name='workingSet' id='workingSet'>" +
				getDescriptor(1951) +
				"</span>");
		
		Tag tab = tabSet.addChild("span");
		tab.setCssClass("mstrTabSetTab");
		tab.addTextChild("<span name='objectBrowser' id='objectBrowser'>" +
				getDescriptor(1952) +
				"</span>");
		Tag tab2 = tabSet.addChild("span");
		tab2.setCssClass("mstrTabSetTab");
		tab2.addTextChild("<span name='relatedReports' id='relatedReports'>" +
				getDescriptor(3783) +
				"</span>");
		
		// portraitPanel
		Tag panelPortrait1 = docks.addChild("div");
		// Portrait panel.
		panelPortrait1.setCssClass("mstrPanelPortrait");
		
		Tag titleBar = panelPortrait1.addChild("div");
		titleBar.setCssClass("mstrPanelTitleBar");
		Tag panelName1 = titleBar.addChild("div");
		panelName1.setCssClass("mstrPanelTitle");
		
		panelName1.addTextChild(getDescriptor(4780));
		
		// The same button bar tag is added to the accordion, the panel and the dialog.
		titleBar.addChild(accSetupButtons);
		// Empty panel body.
		panelPortrait1.addChild("div").setCssClass("mstrPanelBody");
		
		
		
		// dialog
		Tag dialog = docks.addChild("div");
		// Sample dialog.
		dialog.setCssClass("mstrDialogBone");
		
		Tag dialogHeader = dialog.addChild("div");
		dialogHeader.setCssClass("mstrDialogTitleBar");
		
		Tag dialogTitle = dialogHeader.addChild("div");
		dialogTitle.setCssClass("mstrDialogTitle");
		// Dialog title.
		dialogTitle.addTextChild(getDescriptor(4780));
		
		dialogHeader.addChild(accSetupButtons);
		
		Tag dialogBody = dialog.addChild("div");
		// Empty body.
		dialogBody.setCssClass("mstrDialogBody");
		
		Tag dialogFooter = dialog.addChild("div");
		// Button bar.
		dialogFooter.setCssClass("mstrDialogButtonBar");
		
		// OK button in the sample dialog.
		Tag ok = getTagsFactory().newInputButtonTag();
		ok.setCssClass("mstrButton");
		// Button label.
		ok.setAttribute("value", getDescriptor(1442));
		dialogFooter.addChild(ok);
		
		// The whole preview is written once at the end.
		body.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderColorThemePreview");
		}
		
	}
	
	public Tag renderColorThemePreviewZoom (MarkupOutput output, Tag body) {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderColorThemePreviewZoom", new Object[] { output });
		}
		
		
		Tag script = getTagsFactory().newScriptTag();
		
		// Client helpers for zoom and tooltip.
		script.addTextChild(
				"var bodyCssClasses; \r\n" + 
				"var intv; \r\n" +
				"var i= 0; \r\n" +
				"var IE = document.all ? true:false; \r\n" +
				"function anniZoomIn() { \r\n" +
				"\ti = i + 5; \r\n" +
				"\tdocument.getElementById('mstrThemeCurtain').style.width = i + '%'; \r\n" + 
				"\tdocument.getElementById('mstrThemeCurtain').style.height= i + '%'; \r\n" +
				"\tif (i >= 80) { i = 0; clearInterval(intv); } \r\n" +
				"\treturn true; \r\n" +
				"};\r\n" +
				" function showPreviewTooltip(e, text) { \r\n" +
				"\tvar tempX = 0; \r\n" +
				"\tvar tempY = 0; \r\n" +
				"\tif (IE) { \r\n" + 
				"    \t\ttempX = event.clientX + document.body.scrollLeft; \r\n" + 
				"    \t\ttempY = event.clientY + document.body.scrollTop;  \r\n" +
				"  \t} else { \r\n" +
				"\t\ttempX = e.pageX;  \r\n" + 
				"    \t\ttempY = e.pageY;  \r\n" +
				"  \t};  \r\n" +
				"\tdocument.getElementById('themePreviewTooltip').style.left = tempX + 15 + 'px'; \r\n" + 
				"\tdocument.getElementById('themePreviewTooltip').style.top = tempY + 'px'; \r\n" +
				"\tdocument.getElementById('themePreviewTooltip').style.display = 'block';  \r\n" +
				"\tdocument.getElementById('themePreviewTooltip').firstChild.innerHTML = text; \r\n" +
				"};\r\n" +
				"  \r\n" +
				"function hidePreviewTooltip() {  \r\n" +
				"\tdocument.getElementById('themePreviewTooltip').style.display = 'none';  \r\n" + 
				"};\r\n");
		
		// Clicking copies the preview into the curtain and grows it by 5% per tick up to 80%,
		// where the interval stops and the counter resets for the next click.
		body.setAttribute("onclick", "document.getElementById('mstrThemeCurtain').innerHTML=this.innerHTML; document.getElementById('mstrThemeCurtainContainer').style.display='block';intv = setInterval('anniZoomIn()', 1);");
		// Tooltip follows the mouse.
		body.setAttribute("onmousemove", "showPreviewTooltip(event, 'click to zoon in');");
		// Hides the tooltip.
		body.setAttribute("onmouseout", "hidePreviewTooltip();");
		
		Tag curtainContainer = getTagsFactory().newDivTag();
		// Container hidden until a click.
		curtainContainer.setId("mstrThemeCurtainContainer");
		
		// Inner curtain.
		Tag body2 = curtainContainer.addChild("div");

		body2.setId("mstrThemeCurtain");
		body2.setCssClass("mstrThemePreview");
		
		// Placeholder content, replaced on click.
		body2.addTextChild("curtain");
		
		// Tooltip text.
		body2.setAttribute("onmousemove", "showPreviewTooltip(event, 'click to close');");
		// Hides the tooltip.
		body2.setAttribute("onmouseout", "hidePreviewTooltip();");
		// Clicking the curtain closes it and hides the tooltip.
		body2.setAttribute("onclick", "this.parentNode.style.display='none'; hidePreviewTooltip();");
		
		Tag tooltip = getTagsFactory().newDivTag();
		// Tooltip box.
		tooltip.setId("themePreviewTooltip");
		// The tooltip's first child is the box whose text the script replaces.
		tooltip.addTextChild("<div class='mstrPanelTitleBar'></div>");
		
		// The script must come before the body so that its functions exist when the handlers run.
		script.render(output);
		// Body after the script.
		body.render(output);
		// Curtain after the body.
		curtainContainer.render(output);
		// Tooltip last.
		tooltip.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderColorThemePreviewZoom");
		}
		
		// The body is returned so that the caller can reuse the tag the handlers were attached to.
		return body;
	}

	/**
	 * Generate a WebEvent that can be used for opening a folder. This event can be used in the click attribute of a hyperlink.
	 * 
	 * @param fb
	 *            FolderBean that is open
	 * @param pageName
	 *            the start page to navigate to after loading a folder
	 * @return the event which is partially constructed, if any of the required folder information is empty, we return null.
	 */
	public WebEvent generateOpenFolderEvent(FolderBean fb, String pageName) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenFolderEvent", new Object[] { fb, pageName });
		}

		// Returns null when there is no event or folder, or when the id cannot be read.
		WebEvent event = null;

		// create the event
		event = _bean.getWebEvent(2001);

		if ((event != null) && (fb != null)) {

			try {
				// If reading the folder id throws, the event is dropped instead of being returned
				// with a missing argument.
				event.setArgumentValue(1001, fb.getObjectID());
			} catch (Exception ex) {
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "generateOpenFolderEvent",
								"Folder ID could not be obtained. Event for opening folder will not be generated since otherwise it will have incomplete arguments: "
										+ ex.getMessage());
				event = null;
			}

			// Page type is added only when a page name was given.
			if ((event != null) && (pageName != null)) {
				// Add arguments to specify the page type to navigate to after loading the start folder
				String pageType = String.valueOf(7);
				// Page type defaults to 7, and the my and create pages map to 20 and 16. These are
				// the same codes that renderSharedReports reads back from the "lsf" session value.
				if (pageName.equals(myPageName.getValue())) {
					pageType = String.valueOf(20);
				} else if (pageName.equals(createPageName.getValue())) {
					pageType = String.valueOf(16);
				}

				event.setArgumentValue(2023, pageType);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenFolderEvent", event);
		}

		// Null on failure.
		return event;
	}

	/**
	 * Generate a WebEvent that can be used for opening a Report. This event can be used in the click attribute of a hyperlink.
	 * 
	 * @param rb
	 *            ReportBean that is open
	 * @param rfb
	 *            ReportFrame that is open
	 * @return construct the event, if any of the required Report information is empty, we return null.
	 */
	public WebEvent generateOpenReportEvent(ReportBean rb, ReportFrameBean rfb) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenReportEvent", new Object[] { rb, rfb });
		}

		WebEvent event = null;

		// Construct event
		event = _bean.getWebEvent(3005);
		// A null report bean gives the bare event without arguments.
		if ((event != null) && (rb != null)) {

			try {
				event.setArgumentValue(3001, rb.getObjectID());

			} catch (Exception ex) {
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "generateOpenReportEvent",
								"Report ID could not be obtained. Event for running report will not be generated since otherwise it will have incomplete arguments: "
										+ ex.getMessage());
				event = null;
			}
			if (event != null) {
				// View mode is always set. Design mode is added only when a frame bean is
				// supplied.
				event.setArgumentValue(3005, String.valueOf(rb.getViewMode()));
				if (rfb != null) {
					event.setArgumentValue(3017, String.valueOf(rfb.getDesignMode()));
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenReportEvent", event);
		}
		// Null on failure.
		return event;
	}

	/**
	 * Generate a WebEvent that can be used for opening a Document This event can be used in the click handler of a hyperlink.
	 * 
	 * @param doc
	 *            DocumentBean that is open
	 * @return construct the event, if any of the required Report information is empty, we return null.
	 */
	public WebEvent generateOpenDocumentEvent(DocumentBean doc) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenDocumentEvent", doc);
		}

		WebEvent event = null;

		// Construct event
		event = _bean.getWebEvent(32001);
		// A null document bean returns the event without its id.
		if ((event != null) && (doc != null)) {

			try {
				event.setArgumentValue(1001, doc.getObjectID());

			} catch (Exception ex) {
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "generateOpenDocumentEvent",
								"Document ID could not be obtained. Event for opening document "
										+ "will not be generated since otherwise it will have incomplete arguments: " + ex.getMessage());
				event = null;
			}

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenDocumentEvent", event);
		}
		// Null on failure.
		return event;
	}

	/**
	 * Generate a WebEvent that can be used for opening a Standalone Report Writing Document This event can be used in the click handler of a
	 * hyperlink.
	 * 
	 * @param doc
	 *            RWBean that is open
	 * @return construct the event, if any of the required Report information is empty, we return null.
	 */
	public WebEvent generateOpenRWDocumentEvent(RWBean doc) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOpenRWDocumentEvent", doc);
		}

		WebEvent event = null;

		// Construct event
		event = _bean.getWebEvent(2048001);
		// Same rule for RW documents.
		if ((event != null) && (doc != null)) {

			try {
				// The RW event reuses the same id for the event and for its object-id argument.
				event.setArgumentValue(2048001, doc.getObjectID());
			} catch (Exception ex) {
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "generateOpenRWDocumentEvent",
								"Document ID could not be obtained. Event for opening document "
										+ "will not be generated since otherwise it will have incomplete arguments: " + ex.getMessage());
				event = null;
			}

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOpenRWDocumentEvent", event);
		}
		// Null on failure.
		return event;
	}

	public WebEvent generateOpenHTML5VIDashboardEvent(RWBean doc) {
		WebEvent event = null;

		event = _bean.getWebEvent(3140);
		// Same rule for the dashboard event.
		if ((event != null) && (doc != null)) {

			try {
				// This event carries the document id under the same argument id as the RW document
				// event.
				event.setArgumentValue(2048001, doc.getObjectID());
			} catch (Exception ex) {
				Log.logger
						.logp(
								Level.WARNING,
								CLASS_NAME,
								"generateOpenHTML5VIDashboardEvent",
								"Document ID could not be obtained. Event for opening document "
										+ "will not be generated since otherwise it will have incomplete arguments: " + ex.getMessage());
				event = null;
			}
		}
		// Null on failure.
		return event;
	}

	/**
	 * Render the Shared Reports section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	@Deprecated
	public void renderSharedReportsSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSharedReportsSection", output);
		}

		output.append("    <TR>\n");

		// Label cell then value cell, the same layout as every other section.
		output.append("      <TD VALIGN=TOP>");
		// The header text gets a colon appended.
		renderPreferenceHeader("sharedReportsFolderID", getDescriptor(2569) + ":", output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		renderPreference("sharedReportsFolderID", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSharedReportsSection");
		}

	}

	/**
	 * Render the Shared Reports as it should appear in the preferences list. This consists of choices of "root folder" as the Shared Reports
	 * folder, last folder visited, or a custom Shared Reports folder.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	@Deprecated
	public void renderSharedReports(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSharedReports", new Object[] { output });
		}

		boolean showLastFolder, showFolder;
		String lastFolder = null;
		String currentFolderID;

		// Let's look first at the session w/the last folder visited
		String lastFolderName = null;

		// Raw session value.
		String lastFolders = getPreferencesBean().getAppContext().getBrowserSettings().getSessionValue("lf");
		if (lastFolders != null) {
			StringTokenizer strTok = new StringTokenizer(lastFolders, ":");
			// The session value "lf" is expected as "id:encodedName". Any other token count leaves
			// lastFolder null, so no last-folder radio is shown.
			if (strTok.countTokens() == 2) {
				lastFolder = strTok.nextToken();
			}
		}

		// Display the last folder visited if there is a last folder in the session
		// and it is not the same as the shared reports folder,
		// so that we don't display the last folder in 2 different places
		showLastFolder = (lastFolder != null) && !lastFolder.equals(getPreference("sharedReportsFolderID"));

		// Display the previously custom selected folder if it exists
		currentFolderID = getPreference("sharedReportsFolderID");
		// A non-empty id means a custom folder is set.
		showFolder = ((currentFolderID != null) && (currentFolderID.length() > 0));

		// With no alternative to choose from, the "root" choice is posted as a hidden field
		// instead of a single lone radio.
		if (showLastFolder || showFolder) {
			HTMLHelper
					.newInputRadio("sharedReportsFolderID", "", (getPreference("sharedReportsFolderID").length() == 0),
							newNamespaceEncoder()).render(output);
		} else {
			InputTag hidden = HTMLHelper.newInputHidden("sharedReportsFolderID", "", newNamespaceEncoder());
			// Checked when no custom folder is stored.
			hidden.setChecked((getPreference("sharedReportsFolderID").length() == 0));
			hidden.render(output);
		}

		// Root folder label.
		renderPreferenceBodyText("sharedReportsFolderID", getDescriptor(2570), output);
		output.append("<BR>\n");

		// show what the shared reports folder is set to if set

		currentFolderID = getPreference("sharedReportsFolderID");
		// Re-read before display.
		if ((currentFolderID != null) && (currentFolderID.length() > 0)) {

			String currentFolderName = getPreference("sharedReportsFolderName");

			// The current folder radio is checked.
			HTMLHelper.newInputRadio("sharedReportsFolderID", currentFolderID, true, newNamespaceEncoder())
					.render(output);

			output.append("&nbsp;");
			// Name shown highlighted and encoded.
			renderPreferenceBodyText("sharedReportsFolderID",
					getDescriptor(2571) + ": <SPAN CLASS=\"highlighted\">" + HTMLHelper.encode(currentFolderName)
							+ "</SPAN>", output);
			// Line break after the current folder.
			output.append("<BR>\n");
		}

		// show the last folder if it is not already displayed as the folder itself
		if ((lastFolders != null) && (lastFolders.length() > 0)) {

			StringTokenizer strTok = new StringTokenizer(lastFolders, ":");
			// Empty name unless decoding succeeds.
			lastFolderName = "";
			if (strTok.countTokens() == 2) {

				String lastFolderID = strTok.nextToken();
				try {
					// The name part is URL-encoded in the session value. If decoding fails the
					// name stays empty, but the radio is still shown.
					lastFolderName = WebURLDecoder.decode(strTok.nextToken(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// A decode failure is only logged.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSharedReports", e.getMessage());
				}

				// Skipped when it equals the current shared folder.
				if (!lastFolderID.equals(getPreference("sharedReportsFolderID"))) {
					HTMLHelper.newInputRadio("sharedReportsFolderID", lastFolderID, false, newNamespaceEncoder())
							.render(output);

					// Last folder checkbox and text
					String lastFolderTypeTmp = getPreferencesBean().getAppContext().getBrowserSettings()
							.getSessionValue("lsf");
					// A known "lsf" page type replaces the folder name with the matching top-level
					// label, e.g. type 20 maps to "mstrWeb.3".
					if ((lastFolderTypeTmp != null) && (lastFolderTypeTmp.length() > 0)) {
						if (lastFolderTypeTmp.equals(String.valueOf(7))) {
							lastFolderName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.2");
						} else if (lastFolderTypeTmp.equals(String.valueOf(20))) {
							lastFolderName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.3");
						} else if (lastFolderTypeTmp.equals(String.valueOf(16))) {
							lastFolderName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.5");
						} else if (lastFolderTypeTmp.equals(String.valueOf(60))) {
							lastFolderName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.2918");
						}
					}

					// The name travels with the id so that choosing this radio also saves a
					// readable folder name.
					HTMLHelper.newInputHidden("sharedReportsFolderName", lastFolderName, newNamespaceEncoder())
							.render(output);
					output.append("&nbsp;");
					// Last folder label plus the encoded name.
					renderPreferenceBodyText("sharedReportsFolderID",
							getDescriptor(2572) + ": <SPAN CLASS=\"highlighted\">"
									+ HTMLHelper.encode(lastFolderName) + "</SPAN>", output);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSharedReports");
		}

	}

	/**
	 * Render the locale (language) section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderLocaleSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLocaleSection", output);
		}

		// Style class shared by every label cell in the locale sub-table.
		String BODY_TEXT_CLASS = "prefs-content-text";

		output.append("  <TR>\n");
		output.append("    <TD VALIGN=TOP>");
		// Locale
		renderPreferenceHeader("locale", getDescriptor(1341), output);
		output.append(":   </TD>\n");
		output.append("    <TD>\n");

		output.append("      <TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 ID=\"locale-section\">\n");

		output.append("<TR>\n");
		Tag localeLabelCell = getTagsFactory().newCellTag();
		localeLabelCell.setCssClass(BODY_TEXT_CLASS);
		// Label and control go into separate cells of one row, so the label column lines up across
		// languages, units and time zones.
		renderLanguageHeader(localeLabelCell.getContent());
		localeLabelCell.render(output);
		Tag localePickCell = getTagsFactory().newCellTag();
		renderLanguageDropDownList(localePickCell.getContent());
		localePickCell.render(output);
		output.append("</TR>\n");

		output.append("<TR>\n");
		// Server Locale
		Tag sLocLabelCell = getTagsFactory().newCellTag();
		sLocLabelCell.setCssClass(BODY_TEXT_CLASS);
		renderServerLocaleHeader(sLocLabelCell.getContent());
		sLocLabelCell.render(output);
		Tag sLocPickCell = getTagsFactory().newCellTag();
		renderServerLocaleDropDownList(sLocPickCell.getContent());
		sLocPickCell.render(output);
		output.append("</TR>\n");

		output.append("<TR>\n");
		// Units
		Tag unitsLabelCell = getTagsFactory().newCellTag();
		unitsLabelCell.setCssClass(BODY_TEXT_CLASS);
		renderUnitsHeader(unitsLabelCell.getContent());
		unitsLabelCell.render(output);
		Tag unitsPickCell = getTagsFactory().newCellTag();
		renderUnitsDropDownList(unitsPickCell.getContent());
		unitsPickCell.render(output);
		output.append("</TR>\n");

		output.append("<TR>\n");
		// Time zone
		Tag tZoneLabelCell = getTagsFactory().newCellTag();
		tZoneLabelCell.setCssClass(BODY_TEXT_CLASS);
		renderTimeZoneHeader(tZoneLabelCell.getContent());
		tZoneLabelCell.render(output);
		Tag tZonePickCell = getTagsFactory().newCellTag();
		renderTimeZoneDropDownList(tZonePickCell.getContent());
		tZonePickCell.render(output);
		output.append("</TR>");

		output.append("       </TABLE>\n");
		output.append("    </TD>\n");
		output.append("   </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLocaleSection");
		}
	}

	/**
	 * Render the locale (language) section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderLocale(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLocale", new Object[] { output });
		}

		// Locale
		renderLanguageHeader(output);
		// Header then list.
		renderLanguageDropDownList(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLocale");
		}

	}

	/**
	 * Render the language drop down list, specified by a HTML drop down list. The first option is the default language.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderLanguageDropDownList(MarkupOutput output) {
		Messages messages = getPreferencesBean().getAppContext().getMessages();

		// Sized from the catalog entry count.
		String[][] languages = new String[messages.getMessagesManager().getMessageInfo().size()][2];
		int i = 0;

		Locale displayLocale = getDisplayLocale();

		// get supported locales
		Locale[] locales = getLocales(messages.getMessagesManager());

		// the first item should be the default locale
		addDefaultLocale2Options(languages, messages);

		addLocales2Options(languages, messages, locales, displayLocale);

		// Slot 0 holds the default locale, which is listed first.
		HTMLHelper.generateComboBox(output, 0, "locale", languages, getPreference("locale"));

	}

	/**
	 * Render the language header.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderLanguageHeader(MarkupOutput output) {

	}

	/**
	 * Render the units as it should appear in the preferences list. The units are displayed as a HTML drop down list.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderUnits(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderUnits", new Object[] { output });
		}

		// Units
		renderUnitsHeader(output);
		// Header then list.
		renderUnitsDropDownList(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderUnits");
		}

	}

	/**
	 * Render the units drop down list, specified by a HTML drop down list (select)
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderUnitsDropDownList(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderUnitsDropDownList", new Object[] { output });
		}

		String[][] units = new String[7][2];

		// default setting
		units[0][0] = "0";
		// Units "0" is the default. The option order differs from the numeric codes, so code 2 is
		// listed before code 1.
		units[0][1] = getDescriptor(959);

		units[1][0] = "2";
		units[1][1] = getDescriptor(3710);

		units[2][0] = "1";
		units[2][1] = getDescriptor(3707);

		units[3][0] = "3";
		units[3][1] = getDescriptor(3703);

		units[4][0] = "4";
		units[4][1] = getDescriptor(3704);

		units[5][0] = "5";
		units[5][1] = getDescriptor(3705);

		units[6][0] = "6";
		units[6][1] = getDescriptor(3706);

		// Combo named "units".
		HTMLHelper.generateComboBox(output, 0, "units", units, getPreference("units"));

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderUnitsDropDownList");
		}

	}

	/**
	 * Render the units header.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderUnitsHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderUnitsHeader", new Object[] { output });
		}

		renderPreferenceBodyText("units", getDescriptor(3084), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderUnitsHeader");
		}
	}

	/**
	 * Render the Server Locale as it should appear in the preferences list. The locales are displayed as a HTML drop down list.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderServerLocale(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderServerLocale", new Object[] { output });
		}

		// Locale
		renderServerLocaleHeader(output);
		// Header then list.
		renderServerLocaleDropDownList(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderServerLocale");
		}

	}

	/**
	 * Render the server locale drop down list, specified by a HTML drop down list. The first option is the default locale.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderServerLocaleDropDownList(MarkupOutput output) {
		Messages messages = getPreferencesBean().getAppContext().getMessages();

		int i = 0;

		Locale displayLocale = getDisplayLocale();

		// get supported locales
		Locale[] locales = getLocales(messages.getMessagesManager());

		// One extra slot holds the default entry at index 0.
		String[][] localeIDs = new String[locales.length + 1][2];

		// the first item should be the default locale
		addDefaultLocale2Options(localeIDs, messages);

		addLocales2Options(localeIDs, messages, locales, displayLocale);

		// The saved value preselects the option.
		HTMLHelper.generateComboBox(output, 0, "sLoc", localeIDs, getPreference("sLoc"));

		// Only admins see the note about the saved level.
		if (isAdminLevel()) {
			output.append("<BR/>");
			// Admin note.
			renderPreferenceBodyNote(output, "sLoc", getDescriptor(4632));
		}
	}


    // Messages label.
    public void renderMessagesLocaleHeader(MarkupOutput output) {
        renderPreferenceBodyText(output, "localeMsgs", getDescriptor(5777) + ":");
    }

    // Messages list.
    public void renderMessagesLocaleDropDownList(MarkupOutput output) {
        // The active session is needed by the localization manager.
        WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
        // Manager for the active session.
        WebLocalizationManager manager = WebLocalizationFactory.getInstance().createManager(session);
        Messages messages = getPreferencesBean().getAppContext().getMessages();
        Locale[] locales = null;
        int i = 0;

        Locale displayLocale = getDisplayLocale();

        // get supported locales
        Map availLocales;
        try{
            // Type 8 is passed as given.
            availLocales = manager.getAvailableLocales(8, session);
            // The map may hold locales for several localization types; only the MESSAGES entry
            // feeds this list.
            locales = (Locale[])availLocales.get(EnumLocalizationType.MESSAGES);
        }catch(WebObjectsException ex){
            // If the localization lookup fails, only the default entry is shown.
            locales = new Locale[] {};
        }

        // Same layout as the other locale lists: slot 0 is the default, followed by one slot per
        // locale.
        String[][] localeIDs = new String[locales.length + 1][2];

        // the first item should be the default locale
        addDefaultLocale2Options(localeIDs, messages);

        addLocales2Options(localeIDs, messages, locales, displayLocale);

        // Same for the messages locale.
        HTMLHelper.generateComboBox(output, 0, "localeMsgs", localeIDs, getPreference("localeMsgs"));

        if(isAdminLevel()) {
            output.append("<BR/>");
            // The note uses the "sLoc" key.
            renderPreferenceBodyNote(output, "sLoc", getDescriptor(4632));
        }
    }

	// Locales from the catalog.
	private static Locale[] getLocales(MessagesManager messagesManager) {
		ArrayList listLCID = messagesManager.getMessageInfo().getKeyList();
		// the first key is skipped, it is not a locale id
		Locale[] locales = new Locale[listLCID.size() - 1];

		try {
			for (int i = 0; i < locales.length; i++) {
				// Every key after the first must parse as an integer LCID. On the first failure
				// the exception is logged and the loop stops; the slots not yet filled stay null.
				int lcid = Integer.parseInt((String) listLCID.get(i + 1));
				locales[i] = LocaleInfo.convertLCIDToJavaLocale(lcid);
			}
		} catch (Exception ex) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getLocales", "EXCEPTION", ex);
		}
		// May contain nulls after a parse failure.
		return locales;
	}

    /**
     * Render the metadata locale drop down list. The first option is the default locale.
     *
     * @param output HTML output string buffer
     */
    public void renderMetadataLocaleDropDownList(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderMetadataLocaleDropDownList", new Object[] { output });
        }

        try {
            WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
            // The call result is not used. Any WebObjectsException it or the lookup throws sends
            // control to the catch below, which renders nothing.
            session.getMetadataWebLocale();
            // Project metadata locales.
            Locale[] locales = WebProjectLookup.getInstance().getProjectMetadataLocales(session);

            String[][] localeIDs = new String[locales.length + 1][2];

            Messages messages = getPreferencesBean().getAppContext().getMessages();

            Locale displayLocale = getDisplayLocale();

            // the first item should be the default locale
            addDefaultLocale2Options(localeIDs, messages);

            addLocales2Options(localeIDs, messages, locales, displayLocale);

            // Same for the metadata locale.
            HTMLHelper.generateComboBox(output, 0, "localeMD", localeIDs, getPreference("localeMD"));

            if (isAdminLevel())
            {
                output.append("<BR/>");
                // Admin note.
                renderPreferenceBodyNote("localeMD", getDescriptor(4632), output);
            }
        } catch (WebObjectsException we) {
            // On a session lookup failure the drop-down is omitted entirely, and the finally block
            // still logs the exit.
            return;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "renderMetadataLocaleDropDownList");
            }
        }
    }

	/**
	 * Fills the options array after the default entry with the given locales, sorted by display name.
	 * 
	 * @param languages
	 * @param messages
	 * @param locales
	 * @param displayLocale
	 */
	private void addLocales2Options(String[][] languages, Messages messages,
            Locale[] locales, Locale displayLocale) {
		// The same manager is created for each call.
		WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
        WebLocalizationManager manager =
                WebLocalizationFactory.getInstance().createManager(session);
        Map availableLocales;
        try {
            // Lookup keyed by Locale.
            availableLocales = manager.getServerAvailableLocalesLookup();
        }catch (WebObjectsException ex) {
            // If the server lookup fails, every locale falls back to catalog or JDK names instead
            // of aborting the whole drop-down.
            availableLocales = Collections.EMPTY_MAP;
        }


        for (int i=0; i < locales.length; i++) {
		    // Lookup is by the Java Locale itself. A locale the server does not report falls back
		    // to the message catalog entry, and then to the JDK display name in the browser's
		    // language.
		    WebLocaleObjectInfo localeObjInfo = (WebLocaleObjectInfo)availableLocales.get(locales[i]);
			// The option value is the numeric LCID as a string, which is the form the catalog keys
			// and the saved preference use.
			String lcid = String.valueOf(ErrorMsgLib.convertJavaLocaleToLCID(locales[i]));
			String message = null;
			if (localeObjInfo!=null) {
			    message = localeObjInfo.getDisplayName();
			} else {
    			// get message from message info
    			MessageInfo msgInfo = (MessageInfo) messages.getMessagesManager().getMessageInfo().get(lcid);
    			if (msgInfo != null)
    			{
    				// Name precedence: localized descriptor id first, then the literal
    				// description, then the JDK name, so that an entry with blank fields still
    				// gets a label.
    				if (StringUtils.isNotEmpty(msgInfo.getDescId())) {
    					message = messages.getString(msgInfo.getDescId());
    				} else if (StringUtils.isNotEmpty(msgInfo.getDesc())) {
    					message = msgInfo.getDesc();
    				} else {
    					// JDK name in the browser language.
    					message = locales[i].getDisplayName(displayLocale);
    				}
    			}
    			else
    			{
    				// JDK name in the browser language.
    				message = locales[i].getDisplayName(displayLocale);
    			}
			}
			// Entries are written from slot 1 on because slot 0 is reserved for the default locale
			// added earlier. The caller must therefore size the array at least locales.length + 1.
			languages[i+1][0] = lcid;
			languages[i+1][1] = message;

			// sort the languages alphabetically
			sortLocaleOptions(languages, i+1);
		}
	}

    /**
     * @param languages
     * @param idx
     */
    private static void sortLocaleOptions(String[][] languages, int idx) {
		// Index 1 is the first real locale, so there is nothing to compare it with; index 0 holds
		// the default entry and must stay in place.
		if (idx > 1)
		{
			// compare this item with the previous one
			// this is called from the for loop above, so all the previous items are in ascending order
			String currID = languages[idx][0];
			String currMsg = languages[idx][1];
			// Insertion step for the options built so far: slots 1..idx-1 are already sorted, so
			// the new entry at idx is swapped upward while its text sorts before its neighbour's.
			// Slot 0 is never touched because the recursion stops at idx 1, which keeps the
			// default locale first. For example, with slots 1..2 holding "English" and "German", a
			// new "French" at slot 3 swaps once and stops, giving English, French, German. A null
			// message is left where it lands.
			if (currMsg!=null && currMsg.compareTo(languages[idx-1][1]) < 0)
			{
			    languages[idx][0] = languages[idx-1][0];
			    languages[idx][1] = languages[idx-1][1];
				languages[idx-1][0] = currID;
				languages[idx-1][1] = currMsg;

				// we've changed the order, so check again to push this item up in the list
				sortLocaleOptions(languages, idx-1);
			}
		}

	}

    /**
     * Adds the pair (locale id, locale name) of the default locale to the options array.
     *
     * @param options an array of strings
     * @param messages the application messages
     */
    private void addDefaultLocale2Options(String[][] options, Messages messages) {
        // The default locale is looked up under the preference's own default key, and that key
        // becomes the option value. When the catalog has no such entry, only the label is set and
        // the value slot stays null.
        MessageInfo msgInfo = (MessageInfo)messages.getMessagesManager().getMessageInfo().get(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT);
        if ( msgInfo != null ) {
            options[0][0] = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
            // A descriptor id wins over plain text.
            if( StringUtils.isNotEmpty(msgInfo.getDescId()) ) {
                options[0][1] = messages.getString(msgInfo.getDescId());
            } else {
                options[0][1] = msgInfo.getDesc();
            }
        }else{
            // Without a catalog entry, only the label is set.
            options[0][1] = getDescriptor(959);
        }
    }

    /**
     * Looks for the language of the browser and detects the locale for this language.
     */
    private Locale getDisplayLocale() {
        Locale displayLocale = null;
        try {
            // The browser locale id is a numeric LCID string. Anything that does not parse falls
            // back to the JVM default locale, so the display names are always in some language.
            displayLocale = LocaleInfo.convertLCIDToJavaLocale(Integer.parseInt(getPreferencesBean().getAppContext().getBrowserLocaleId()));
        } catch (NumberFormatException e) {
            // The JVM default is the fallback.
            displayLocale = Locale.getDefault();
        }
        // Never null.
        return displayLocale;
    }

    /**
     * Render the warehouse data locale drop down list. The first option is the default locale.
     *
     * @param output HTML output string buffer
     *
     */
    public void renderWarehouseDataLocaleDropDownList(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderWarehouseDataLocaleDropDownList", new Object[] { output });
        }

        try {
		    WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
	        // Same pattern as the metadata list: if the session cannot supply warehouse data
	        // locales, nothing is rendered.
	        session.getWarehouseDataWebLocale();
            // Project warehouse locales.
            Locale[] locales = WebProjectLookup.getInstance().
                    getProjectWarehouseDataLocales(session);

            String[][] localeIDs = new String[locales.length + 1][2];

            Messages messages = getPreferencesBean().getAppContext().getMessages();

            Locale displayLocale = getDisplayLocale();

            // the first item should be the default locale
            addDefaultLocale2Options(localeIDs, messages);

            addLocales2Options(localeIDs, messages, locales, displayLocale);

            // Same for the warehouse locale.
            HTMLHelper.generateComboBox(output, 0, "localeWHD", localeIDs, getPreference("localeWHD"));

            if (isAdminLevel())
            {
                output.append("<BR/>");
                // Admin note.
                renderPreferenceBodyNote("localeWHD", getDescriptor(4632), output);
            }
        } catch (WebObjectsException we) {
            // Leaving here still runs the finally block, so the FINE exit trace stays paired with
            // its entry.
            return;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "renderWarehouseDataLocaleDropDownList");
            }
        }
    }

	/**
	 * Render a dynamic update button. If dhtml is enabled for this transform, this is a pure client side button. othervise, this will set a
	 * server side event.
	 * 
	 * @param output
	 *            the markupoutput where we should put this button
	 * @param settingName
	 *            the name of the setting. This is a unique identifier.
	 * @param visibleLabelID
	 *            the Id of the label when the setting is visible. This translation will be internal.
	 * @param hiddenLabelID
	 *            the Id of the label when the setting is hidden. This translation will be internal.
	 * @deprecated Use {@link #renderDynamicControlButton(MarkupOutput, String, String, String, int)} instead.
	 */
	@Deprecated
	public void renderDynamicControlButton(MarkupOutput output, String settingName, String visibleLabelID, String hiddenLabelID) {
		// Fixed event id used by the older signature. Two controlled buttons on one page built
		// through this overload would share it.
		renderDynamicControlButton(output, settingName, visibleLabelID, hiddenLabelID, 25009);
	}

	/**
	 * Render a dynamic update button. If dhtml is enabled for this transform, this is a pure client side button. othervise, this will set a
	 * server side event.
	 * 
	 * @param output
	 *            the markupoutput where we should render the control button
	 * @param settingName
	 *            the name of the setting. This is a unique identifier.
	 * @param visibleLabelID
	 *            the Id of the label when the setting is visible. This translation will be internal.
	 * @param hiddenLabelID
	 *            the Id of the label when the setting is hidden. This translation will be internal.
	 * 
	 * @param eventID
	 *            unique ID assigned to this controlled div. Must be unique in a page.
	 */
	public void renderDynamicControlButton(MarkupOutput output, String settingName, String visibleLabelID, String hiddenLabelID, int eventID) {
		Tag output2 = getTagsFactory().newInputSubmitTag();
		output2.setCssClass("mstrButton");
		// The current visibility decides the caption and the toggle direction.
		boolean visible = this.getPreferencesBean().getSettingVisibility(settingName);
		if (visible) {
			// The caption shows the action for the current state.
			output2.setAttribute("value", getDescriptor(visibleLabelID));
		} else {
			output2.setAttribute("value", getDescriptor(hiddenLabelID));
		}

		// In DHTML mode the button toggles on the client. A hidden input with the event id as its
		// element id marks the controlled block, and the label pair lets the script swap the
		// caption.
		if (isDhtml()) {
			Tag input = getTagsFactory().newInputHiddenTag();

			input.setId(String.valueOf(eventID));
			input.setAttribute("value", "DHTML Hidden Button");
			// Marker input for the client script.
			input.render(output);

			output2.setAttribute("at", settingName);
			output2.setAttribute("lv", getDescriptor(visibleLabelID));
			output2.setAttribute("lh", getDescriptor(hiddenLabelID));
			// Handler toggles visibility without a round trip.
			output2.setAttribute("onclick", "return switchVisible(event);");
		} else {
			// The event id comes from the caller and must be unique on the page.
			WebEvent btn = this.getPreferencesBean().getWebEvent(eventID);
			// The setting name tells the handler which block to toggle.
			btn.setArgumentValue(25030, settingName);
			// The server-side event asks for the opposite state: "0" to hide if visible now, "1"
			// to show if hidden.
			btn.setArgumentValue(25031, visible ? "0" : "1");
			// Hidden inputs carry the event and its two arguments.
			HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, btn, true);
			// The submit button's id is the event id, so the generated hidden inputs and the
			// button submit together as one event.
			output2.setId(String.valueOf(btn.getID()));
		}

		// The button is rendered after its hidden inputs.
		output2.render(output);
	}

	/**
	 * Get the descriptors for a controlled div tag. The descriptors include styles and ids.
	 * 
	 * @param divID
	 *            the ID of this div. The "id" attribute will be this same. Must be unique on a page.
	 * @return a Map storing the descriptions of a div. This is normally used as attributes for a Div Tag
	 */
	public Map getControlledDivAttr(String divID) {
		Map descriptor = new HashMap();

		descriptor.put("id", divID);

		String style;

		// Only a visible div gets the "visibility" attribute, set to "1"; a hidden div has no such
		// entry at all.
		if (this.getPreferencesBean().getSettingVisibility(divID)) {
			style = "display:block;";
			descriptor.put("visibility", "1");
		} else {
			style = "display:none;";
		}

		descriptor.put("style", style);
		// Keys are "id", "style", and "visibility" when visible.
		return descriptor;
	}

	/**
	 * Render the server locale header.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderServerLocaleHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderServerLocaleHeader", new Object[] { output });
		}

		// Uses the "locale" key even for the server locale label.
		renderPreferenceBodyText("locale", getDescriptor(2444), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderServerLocaleHeader");
		}
	}

	/**
	 * Render the metadata locale header.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderMetadataLocaleHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMetadataLocaleHeader", new Object[] { output });
		}

		// Result is unused; the call is made before the header is rendered.
		getAppContext().getAppSessionManager().getActiveSession().getMetadataWebLocale();
		renderPreferenceBodyText("localeMD", getDescriptor(5154) + ":", output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMetadataLocaleHeader");
		}
	}

	/**
	 * Render the warehouse data locale header.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderWarehouseDataLocaleHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderWarehouseDataLocaleHeader", new Object[] { output });
		}

		// Same for the warehouse header.
		getAppContext().getAppSessionManager().getActiveSession().getWarehouseDataWebLocale();
		renderPreferenceBodyText("localeWHD", getDescriptor(5525) + ":", output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderWarehouseDataLocaleHeader");
		}
	}

	/**
	 * @see com.ralrerix.web.app.transforms.PreferencesGenericTransform #renderSaveMessageText()
	 */
	@Override
	public void renderSaveMessageText(MarkupOutput output) {
		super.renderSaveMessageText(output);
		// Users who must log in get an extra note.
		if (!isAdminLevel() && getPreferencesBean().isLoginRequired()) {
			// The note is wrapped in line breaks.
			output.append("<br/>" + getDescriptor(4631) + "<br/>");
		}
	}

	/**
	 * Render the Time Zone as it should appear in the preferences list.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderTimeZone(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTimeZone", new Object[] { output });
		}

		renderTimeZoneHeader(output);
		// Header then list.
		renderTimeZoneDropDownList(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTimeZone");
		}

	}

	/**
	 * Render the time zone drop down list.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderTimeZoneDropDownList(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTimeZoneDropDownList", new Object[] { output });
		}

		// Get list of available time zones
		if (timeZonePicker == null) {
			// Cached after the first lookup, like the other pickers.
			timeZonePicker = getPreferencesBean().getAppContext().getPageManager().getSystemPickerList()
					.getPicker(getStringValue(timeZonesPickerName));
		}

		Tag selectTag = getTagsFactory().newSelectTag();

		selectTag.setAttribute("id", "timeZone");
		selectTag.setAttribute("name", "timeZone");

		// Set time zones with current preference value
		if (_bean != null) {
			// Options are built only when a bean is present; otherwise the select renders empty.
			Tag options[] = HTMLHelper.generateComboOptions(_bean, getPreferencesBean().getAppContext(), timeZonePicker,
					getPreference("timeZone"));
			if (options != null) {
				for (int i = 0; i < options.length; i++) {
					selectTag.addChild(options[i]);
				}
			}
		}
		// Render html
		selectTag.render(output);

		// The admin note explains the level a value is saved at; users do not see it.
		if (isAdminLevel()) {
			output.append("<BR/>");
			// Admin note.
			renderPreferenceBodyNote(output, "timeZone", getDescriptor(4632));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTimeZoneDropDownList");
		}

	}

	/**
	 * Render the TimeZone header.
	 * 
	 * @param output
	 *            HTML output string buffer
	 * 
	 */
	public void renderTimeZoneHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTimeZoneHeader", new Object[] { output });
		}

		// Display TimeZone Header
		renderPreferenceBodyText("timeZone", getDescriptor(2603) + ":", output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTimeZoneHeader");
		}
	}

	/**
	 * Render the DHTML section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderDhtmlSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDhtmlSection", output);
		}

		output.append("    <TR>\n");
		output.append("      <TD VALIGN=TOP>");
		// Header for the DHTML row.
		renderPreferenceHeader("useDHTML", getDescriptor(1981), output);
		output.append("      </TD>\n");

		output.append("      <TD VALIGN=TOP>");
		renderPreference("useDHTML", output);

		if (isAdminLevel()) {
			output.append("\n<p>\n");
			// Only admins can grant users the DHTML choice.
			renderPreference("allowUseDHTML", output);
			output.append("</p>");
		}
		output.append("      </TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDhtmlSection");
		}

	}

	/**
	 * Can the user display DHTML?
	 * 
	 * @return boolean
	 */
	public boolean canDisplayUserDhtml() {
		// Read at the project level, so only an administrator's project setting can grant users
		// the DHTML choice.
		String value = getPreference("allowUseDHTML", EnumPreferenceLevels.PROJECT);
		// Only "1" allows it.
		return "1".equals(value);
	}

	/**
	 * Render the DHTML usage drop down list.
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	public void renderUseDhtml(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderUseDhtml", new Object[] { output });
		}

		// Non-admin users see the selector only when the project-level preference allows it; the
		// user-level value is not consulted.
		if (isAdminLevel()
				|| "1".equals(getPreference("allowUseDHTML", EnumPreferenceLevels.PROJECT))) {
			// Label before the select.
			renderPreferenceBodyText(output, "useDHTML", getDescriptor(129));
			output.append("&nbsp;");
			// Code "3" is listed before "2", and only these two codes are offered.
			String [][] dhtmlPreferenceValues =  {
					{"3", getDescriptor(219)},
					{"2", getDescriptor(218)}
			};
			String dhtmlPreferenceValue;
			// with accessibility enabled the HTML mode is shown
			if ("1".equals(getPreference("accessibility"))) {
        		// With accessibility on, the selector always shows mode "2" whatever is saved,
        		// consistent with canDisplayDropDownMenus treating "2" as the non-DHTML mode.
        		dhtmlPreferenceValue = "2";
        	} else {
        		dhtmlPreferenceValue = getPreference("useDHTML");
        	}
			// The select shows the value chosen above.
			HTMLHelper.generateComboBox(output, 0, "useDHTML", 
					dhtmlPreferenceValues, dhtmlPreferenceValue);
			
			output.append("          <BR />\n");
			output.append("          ");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderUseDhtml");
		}

	}

	/**
	 * Render the check box that allows users to choose DHTML.
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	public void renderAllowDhtml(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAllowDhtml", new Object[] { output });
		}

		output.append("          ");

		// Same checkbox-plus-hidden pattern, so unchecking is saved.
		HTMLHelper.newInputCheck("allowUseDHTML", "1", "1".equals(getPreference("allowUseDHTML")), newNamespaceEncoder())
				.render(output);
		HTMLHelper.newInputHidden("allowUseDHTML", "0", newNamespaceEncoder())
				.render(output);
		// Space before the text.
		output.append("&nbsp;");
		renderPreferenceBodyText("useDHTML", getDescriptor(881), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAllowDhtml");
		}

	}

	/**
	 * Render the 508 preference as it should appear in the preferences list.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void render508Section(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "render508Section", output);
		}

		output.append("    <TR>\n");
		output.append("      <TD VALIGN=TOP>");
		renderPreferenceHeader("accessibility", getDescriptor(1882), output);
		output.append("</TD>\n");

		output.append("      <TD VALIGN=TOP>\n        ");
		// The accessibility checkbox goes inside the value cell.
		renderPreference("accessibility", output);
		output.append("      </TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "render508Section");
		}

	}

	/**
	 * Render the 508 preference as it should appear in the preferences list.
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	public void render508(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "render508", new Object[] { output });
		}

		// 508 compliant accessibility check box
		HTMLHelper.newInputCheck("accessibility", "1", ("1".equals(getPreference("accessibility"))), newNamespaceEncoder())
				.render(output);
		// Hidden fallback.
		HTMLHelper.newInputHidden("accessibility", "0", newNamespaceEncoder()).render(
				output);
		// Checkbox text.
		renderPreferenceBodyText("accessibility", getDescriptor(1883), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "render508");
		}

	}

	/**
	 * Render the Warehouse data preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderTrimWarehouseData(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTrimWarehouseData", new Object[] { output });
		}

		// Hidden "0" follows the box so that an unchecked state still posts.
		HTMLHelper.newInputCheck("trimWarehouseData", "1", ("1".equals(getPreference("trimWarehouseData"))), newNamespaceEncoder())
				.render(output);
		// Hidden fallback.
		HTMLHelper.newInputHidden("trimWarehouseData", "0", newNamespaceEncoder())
				.render(output);
		// Checkbox text.
		renderPreferenceBodyText("trimWarehouseData", getDescriptor(3159), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTrimWarehouseData");
		}

	}

	/**
	 * Render the DropdownMenus preference section.
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	public void renderDropDownMenusSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDropDownMenusSection", output);
		}

		output.append("    <TR>\n");
		output.append("      <TD VALIGN=TOP>");
		renderPreferenceHeader("ddMenu", getDescriptor(2221), output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		// Single checkbox.
		renderPreference("ddMenu", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDropDownMenusSection");
		}

	}

	/**
	 * Can the user display DropDown menus?
	 * 
	 * @return boolean
	 */
	public boolean canDisplayDropDownMenus() {
		// Drop-down menus are offered only when accessibility is off and the mode is not "2".
		return (!"1".equals(getPreference("accessibility"))
				&& (!"2".equals(getPreference("useDHTML"))));
	}

	/**
	 * Render the drop down menus preference.
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	public void renderDropDownMenus(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDropDownMenus", new Object[] { output });
		}

		// Same pattern.
		HTMLHelper.newInputCheck("ddMenu", "1", ("1".equals(getPreference("ddMenu"))), newNamespaceEncoder())
				.render(output);
		// Hidden fallback.
		HTMLHelper.newInputHidden("ddMenu", "0", newNamespaceEncoder())
				.render(output);

		output.append(" ");
		// Checkbox text.
		renderPreferenceBodyText("ddMenu", getDescriptor(2294), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDropDownMenus");
		}

	}

	/**
	 * Render the Hide My Reports section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	@Deprecated
	public void renderHideMyReportsSection(MarkupOutput output) {

		String key = "hideMyReports";

		// This section draws its own divider above, unlike the others.
		output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		renderPreferenceHeader(key, getDescriptor(3) + ":", output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		// Dispatch has no branch for this name, so the value cell stays empty.
		renderPreference("hideMyReports", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

	}

	/**
	 * Render the Hide My Reports preference.
	 * 
	 * @param output
	 *            HTML output
	 * 
	 */
	@Deprecated
	public void renderHideMyReports(MarkupOutput output) {

		String key = "hideMyReports";
		String value = getPreference(key);
		HTMLHelper
				.newInputCheck(key, "1", (value != null) && value.equals("1"), newNamespaceEncoder())
				.render(output);
		// Null-safe check; missing counts as unchecked.
		HTMLHelper.newInputHidden(key, "0", newNamespaceEncoder()).render(output);
		// Checkbox text.
		renderPreferenceBodyText(key, getDescriptor(2445), output);
	}

	/**
	 * Render the Sort Restrict preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderMaxSort(MarkupOutput output) {

		// Label before the field.
		renderPreferenceBodyText(output, "maxSort", getDescriptor(5806));
		output.append("&nbsp;");
		// Two-character field, so values are limited to 99 in the browser.
		HTMLHelper.newInputText("maxSort", getPreference("maxSort"), "2", "2",
				newNamespaceEncoder()).render(output);

	}

	/**
	 * Render the Search section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderSearchSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchSection", output);
		}

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Both search fields sit in a nested table under one header.
		this.renderPreferenceHeader("maxSearchResults", getDescriptor(10) + ":", output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");

		output.append("         <TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 ID=\"search-section\">");
		output.append("           <TR><TD>");
		this.renderPreference("maxSearchResults", output);
		output.append("           </TD></TR>");

		output.append("           <TR><TD>");
		this.renderPreference("searchWorkingSet", output);
		output.append("           </TD></TR>\n");

		output.append("         </TABLE>");
		output.append("      </TD>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchSection");
		}

	}

	/**
	 * Render the WorkingSet preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderWorkingSet(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderWorkingSet", new Object[] { output });
		}

		// Label before the field.
		renderPreferenceBodyText("searchWorkingSet", getDescriptor(100), output);
		output.append("&nbsp;");
		// Four characters, up to 9999.
		HTMLHelper.newInputText("searchWorkingSet", getPreference("searchWorkingSet"), "4",
				"4", newNamespaceEncoder()).render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderWorkingSet");
		}

	}

	/**
	 * Render the Max Search preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderMaxSearch(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMaxSearch", new Object[] { output });
		}

		// Label before the field.
		renderPreferenceBodyText("maxSearchResults", getDescriptor(975), output);
		output.append("&nbsp;");
		// Three characters, up to 999.
		HTMLHelper.newInputText("maxSearchResults", getPreference("maxSearchResults"), "3", "3",
				newNamespaceEncoder()).render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMaxSearch");
		}

	}

	/**
	 * Render the quick search configuration preference.
	 * 
	 * @param output
	 *            the output we render the quick search config into
	 */
	public void renderQuickSearch(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderQuickSearch", new Object[] { output });
		}

		// The client handler enables or disables the listed dependent inputs when quick search is
		// toggled, mirroring the server-side disabling.
		this.renderCheckBox(output, "enableQuickSearch", "toggleDependentInputsStatus('enableQuickSearch', ['enableSearchAutoComplete','searchAutoCompleteDelay','enableGridViewSearch']);");
		Tag mQuickSearchTag = this.getTagsFactory().newTag("label");
		mQuickSearchTag.setAttribute("for", "enableQuickSearch");
		mQuickSearchTag.addTextChild(this.getDescriptor(8964));
		mQuickSearchTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderQuickSearch");
		}
	}

	/**
	 * Render the auto-completion configuration preference.
	 * 
	 * @param output
	 *            the output we render the autoComplete config into
	 */
	public void renderAutoComplete(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAutoComplete", new Object[] { output });
		}

		// Preselected only when the saved value is exactly "1".
		InputTag input = HTMLHelper.newInputCheck("enableSearchAutoComplete", "1",
				("1".equals(getPreference("enableSearchAutoComplete"))), newNamespaceEncoder());

		// Auto-complete depends on quick search. When quick search is off, both inputs are
		// disabled, so the browser does not submit them.
		Boolean quickSearchEnabled = "1".equalsIgnoreCase(getPreference("enableQuickSearch"));
		if (!quickSearchEnabled) {
			input.setAttribute("disabled", "disabled");
		}

		input.render(output);

		HTMLHelper.newInputHidden("enableSearchAutoComplete", "0", newNamespaceEncoder()).render(output);

		Tag mAutoCompleteTag = this.getTagsFactory().newTag("label");
		mAutoCompleteTag.setAttribute("for", "enableSearchAutoComplete");
		mAutoCompleteTag.addTextChild(this.getDescriptor(9051));
		mAutoCompleteTag.render(output);

		// Field of size 4 with at most 4 characters.
		InputTag inputDelay = HTMLHelper.newInputText("searchAutoCompleteDelay", getPreference("searchAutoCompleteDelay"),
				"4", "4", newNamespaceEncoder());

		if (isDhtml()) {
			// Clicking the delay field ticks auto-complete, because a delay only has meaning with
			// it on.
			inputDelay.setAttribute("onclick", "document.getElementById('enableSearchAutoComplete').checked = 1;");
		}

		String msg = this.getDescriptor(7883);
		// The longer placeholder must be replaced first. Replacing "##" first would eat part of
		// "###", e.g. "###" would become "0#".
		msg = msg.replace("###", "9999");
		msg = msg.replace("##", "0");
		// The range hint is shown as the tooltip.
		inputDelay.setAttribute("title", msg);

		if (!quickSearchEnabled) {
			inputDelay.setAttribute("disabled", "disabled");
		}

		// The delay label nests inside the auto-complete label.
		Tag tsearchAutoCompleteDelayTag = mAutoCompleteTag.addChild("label");

		tsearchAutoCompleteDelayTag.addTextChild(this.getDescriptor(9050));
		// An invalid stored delay highlights both the label and the field, so the user sees which
		// value was rejected.
		if (!this.getPreferencesBean().isValidPreference("searchAutoCompleteDelay")) {
			tsearchAutoCompleteDelayTag.setCssClass("mstrStandardHighlighted");
			inputDelay.setCssClass("mstrStandardHighlighted");
		}
		inputDelay.render(output);
		// Label text comes after the field.
		tsearchAutoCompleteDelayTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAutoComplete");
		}
	}

	/**
	 * Render the enable grid view search configuration preference.
	 * 
	 * @param output
	 *            the output we render the enable grid view search into
	 */
	public void renderEnableGridViewSearch(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEnableGridViewSearch", new Object[] { output });
		}

		// No client handler for this box.
		this.renderCheckBox(output, "enableGridViewSearch", "");

		Tag mGridViewSearchTag = this.getTagsFactory().newTag("label");
		mGridViewSearchTag.setAttribute("for", "enableGridViewSearch");
		mGridViewSearchTag.addTextChild(this.getDescriptor(9231));
		mGridViewSearchTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEnableGridViewSearch");
		}
	}

	/**
	 * Render the searchObjectTypes for grid view preference.
	 * 
	 * @param output
	 */
	public void renderGridSearchObjectTypes(MarkupOutput output) {
		// Offered only in DHTML mode.
		if (isDhtml()) {
			renderAsChecklist(output, "gridSearchObjectTypes",
					"ralrerix.updateGridSearchObjectsPrefValue(this, event)");
		}
	}

	/**
	 * Render the searchObjectTypes for quick search preference.
	 * 
	 * @param output
	 */
	public void renderSearchObjectTypes(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypes", new Object[] { output });
		}

		// label followed by the cart with the object types that can be included in the search
		if (isDhtml()) {
			Tag searchObjectsTag = this.getTagsFactory().newTag("label");
			searchObjectsTag.addTextChild(this.getDescriptor(538));
			searchObjectsTag.render(output);
			renderSearchObjectTypesCart(output);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypes");
		}
	}

	/**
	 * This method generates and renders a Cart.
	 * 
	 * @param output
	 */
	private void renderSearchObjectTypesCart(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypesCart", output);
		}

		CartImpl searchObjectTypesCart = new CartImpl();
		// The bean context must be an AppContext for this cast.
		searchObjectTypesCart.setAppContext((AppContext) _bean.getBeanContext());
		searchObjectTypesCart.initializeCart();

		searchObjectTypesCart.setProperty("searchAvailable", Boolean.FALSE);
		searchObjectTypesCart.setProperty("incrementalFetchAvailable", Boolean.FALSE);
		searchObjectTypesCart.setProperty("outputMode", Boolean.TRUE);
		// Fixed sizes of 8 rows each, independent of the font cart parameters.
		searchObjectTypesCart.setProperty("availableSize", 8);
		searchObjectTypesCart.setProperty("selectedSize", 8);
		searchObjectTypesCart.setProperty("optionTitleValue", Boolean.TRUE);
		searchObjectTypesCart.setProperty("showEmptyDescriptor", Boolean.TRUE);
		searchObjectTypesCart.setProperty("availableLabel", this.getDescriptor(513));
		searchObjectTypesCart.setProperty("selectedLabel", this.getDescriptor(514));

		searchObjectTypesCart.setProperty("availableArgumentName", "availableObjectsList");
		searchObjectTypesCart.setProperty("selectedArgumentName", "selectedObjectsList");

		// Only single add and remove are offered; add-all, remove-all and reordering are off.
		searchObjectTypesCart.setProperty("addAllAvailable", Boolean.FALSE);
		searchObjectTypesCart.setProperty("removeAllAvailable", Boolean.FALSE);
		searchObjectTypesCart.setProperty("upAndDownAvailable", Boolean.FALSE);

		String hiddenInputName = "searchObjectTypes";
		// Each cart action is a client function name followed by quoted argument names. The hidden
		// input name lets the script keep the posted list in step with the cart.
		searchObjectTypesCart.setProperty("addArgumentList", new String[] {
				"AddItemsToList",
				"'" + searchObjectTypesCart.getProperty("availableArgumentName") + "'",
				"'" + searchObjectTypesCart.getProperty("selectedArgumentName") + "'",
				"'" + hiddenInputName + "'" });

		searchObjectTypesCart.setProperty("addAllArgumentList", new String[] {
				"AddAllItemsToList",
				"'" + searchObjectTypesCart.getProperty("availableArgumentName") + "'",
				"'" + searchObjectTypesCart.getProperty("selectedArgumentName") + "'",
				"'" + hiddenInputName + "'" });

		searchObjectTypesCart.setProperty("removeArgumentList", new String[] {
				"RemoveItemsFromList",
				"'" + searchObjectTypesCart.getProperty("availableArgumentName") + "'",
				"'" + searchObjectTypesCart.getProperty("selectedArgumentName") + "'",
				"'" + hiddenInputName + "'" });

		searchObjectTypesCart.setProperty("removeAllArgumentList", new String[] {
				"RemoveAllItemsToList",
				"'" + searchObjectTypesCart.getProperty("availableArgumentName") + "'",
				"'" + searchObjectTypesCart.getProperty("selectedArgumentName") + "'",
				"'" + hiddenInputName + "'" });

		// The script is included in both modes; the globals below are added only in DHTML mode.
		HTMLHelper.generateDynamicScript(output, getAppContext(), "Cart.js", "cartScript");
		if (isDhtml()) {

			StringBuilder sb = new StringBuilder();
			sb
					.append("var sHiddenName = '"
							+ hiddenInputName
							+ "';\n");
			// Separator for the posted list, matching the comma split used when reading the
			// preference back.
			sb.append("var CART_UNIT_SEPARATOR = ',';\n");
			ClientSideHelper.addInlineScript(output, getAppContext(), sb);
		}

		// render a hidden element, containing current preference value, a
		// selected item names.
		HTMLHelper.newInputHidden(hiddenInputName, getSearchObjectTypesFromPreference(), newNamespaceEncoder()).render(output);

		// Available and selected sets are computed from the same preference.
		searchObjectTypesCart.renderCart(output, getAvailableSearchObjectTypes(), getSelectedSearchObjectTypes());

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypesCart");
		}
	}

	/**
	 * Gets the List of available objects (as Shortcuts) for selection in the Search pane.
	 * 
	 * @return
	 */
	private ShortcutList getAvailableSearchObjectTypesPicker() {
		if (searchObjectTypesPicker == null) {
			searchObjectTypesPicker = getPreferencesBean().getAppContext().getPageManager().getSystemPickerList()
					.getPicker(getStringValue(searchObjectTypesPickerName));
		}
		// Cached after the first lookup.
		return searchObjectTypesPicker;
	}

	/**
	 * This method loads the object types from the "searchObjectTypes" preference.
	 * 
	 * @return preference value as string
	 */
	private String getSearchObjectTypesFromPreference() {
		// Raw saved value; may be null.
		return getPreference("searchObjectTypes");
	}

	/**
	 * This method is used by the Cart to show which object types are not included in the Selected List and, therefore, can be added.
	 * 
	 * @return CartElements as Available object types
	 */
	private CartElements getAvailableSearchObjectTypes() {
		CartElements availableObjects = null;
		ShortcutList objectPicker = getAvailableSearchObjectTypesPicker();

		// Returns null rather than an empty set when the picker is missing or empty.
		if (objectPicker != null && objectPicker.size() > 0) {
			availableObjects = new CartElements();
			for (int i = 0; i < objectPicker.size(); i++) {
				Shortcut shortcut = (Shortcut) objectPicker.get(i);
				// Types already selected are left out of the available list.
				if (isObjectTypeInSelectedList(shortcut) == false) {
					availableObjects.add(new SimpleCartElement(getDescriptor(shortcut.getDescriptorID()), shortcut.getName()));
				}
			}
		}

		// Null when there are no types.
		return availableObjects;
	}

	/**
	 * This method is used by the Cart to show which object types are selected.
	 * 
	 * @return CartElements as Selected object types
	 */
	private CartElements getSelectedSearchObjectTypes() {

		CartElements selectedObjectTypes = new CartElements();
		String objectTypesAsString;
		ShortcutList objectPicker = getAvailableSearchObjectTypesPicker();
		objectTypesAsString = getSearchObjectTypesFromPreference();
		if (objectTypesAsString != null) {

			// "-1" selects all the available object types
			if (objectTypesAsString.equals("-1")) {
				for (int i = 0; i < objectPicker.size(); i++) {
					Shortcut shortcut = (Shortcut) objectPicker.get(i);
					selectedObjectTypes.add(new SimpleCartElement(getDescriptor(shortcut.getDescriptorID()), shortcut.getName()));
				}
			} else {
				// Otherwise the value is a comma list of shortcut names; names the picker does not
				// know are skipped silently.
				String values[] = StringUtils.split(objectTypesAsString, ",");
				for (int i = 0; i < values.length; i++) {
					Shortcut shortcut = objectPicker.getShortcut(values[i]);
					if (shortcut != null) {
						selectedObjectTypes.add(new SimpleCartElement(getDescriptor(shortcut.getDescriptorID()), shortcut.getName()));
					}
				}
			}
		}

		// Never null, possibly empty.
		return selectedObjectTypes;
	}

	/**
	 * If object type is already selected. To check if an object type is already in the Selected list or not, check if custom value exists or
	 * it's a default install.
	 * 
	 * @param object
	 *            - object type to check
	 * @return true/false based on object type presence in the list
	 */
	private boolean isObjectTypeInSelectedList(Shortcut object) {

		String values;
		values = getSearchObjectTypesFromPreference();
		if (values != null) {
			// "-1" counts every type as selected.
			if (values.equals("-1")) {
				return true;
			}
			String[] idsToCheck = StringUtils.split(values, ",");
			for (int j = 0; j < idsToCheck.length; j++) {
				// Names are compared exactly, with no trimming.
				if (object.getName().equals(idsToCheck[j])) {
					return true;
				}
			}
		}
		// A null preference means nothing is selected.
		return false;
	}

	/**
	 * Render the Refresh Report preference section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderRefreshReportSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderRefreshReportSection", output);
		}

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Two radios, "0" and "1"; any other saved value checks neither.
		renderPreferenceHeader("reportReexecute", getDescriptor(1014), output);
		output.append("      </TD>");

		output.append("      <TD VALIGN=TOP>");
		renderPreference("reportReexecute", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderRefreshReportSection");
		}

	}

	/**
	 * Render the Refresh Report preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderRefreshReport(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderRefreshReport", new Object[] { output });
		}

		// First choice.
		HTMLHelper.newInputRadio("reportReexecute", "0",
				"0".equals(getPreference("reportReexecute")), newNamespaceEncoder()).render(output);
		output.append("&nbsp;");
		renderPreferenceBodyText("reportReexecute", getDescriptor(1015), output);

		output.append("<BR>\n");

		// Second choice.
		HTMLHelper.newInputRadio("reportReexecute", "1",
				"1".equals(getPreference("reportReexecute")), newNamespaceEncoder()).render(output);
		output.append("&nbsp;");
		renderPreferenceBodyText("reportReexecute", getDescriptor(3759), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderRefreshReport");
		}

	}

	/**
	 * Render the report creation configuration preference.
	 * 
	 * @param output
	 *            the output we render the report creation config into
	 */
	public void renderReportCreation(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderReportCreation", new Object[] { output });
		}

		// Only "1" means design mode; any other or missing value shows the standard mode.
		boolean isDesignMode = "1".equalsIgnoreCase(getPreference("reportCreationViewMode"));

		Tag webReportCreationViewModeTag = this.getTagsFactory().newTag("label");
		webReportCreationViewModeTag.setAttribute("for", "reportCreationViewMode");
		webReportCreationViewModeTag.addTextChild(this.getDescriptor(15136));
		webReportCreationViewModeTag.render(output);

		SelectTag webReportCreationViewModeSelectTag = this.getTagsFactory().newSelectTag();

		webReportCreationViewModeSelectTag.setAttribute("id", "reportCreationViewMode");
		webReportCreationViewModeSelectTag.setAttribute("name", "reportCreationViewMode");

		// The design option is added only with the design-mode feature. Otherwise the first option
		// becomes the standard mode, so the select is never empty.
		Tag option1 = webReportCreationViewModeSelectTag.addOption();
		if (_bean.isFeatureAvailable("design-mode")) {
			option1.setAttribute("value", "1");
			if (isDesignMode) {
				option1.setAttribute("selected", "");
			}
			option1.addTextChild(this.getDescriptor(1901));
			option1 = webReportCreationViewModeSelectTag.addOption();
		}

		option1.setAttribute("value", "0");
		// Standard mode is preselected when design is not chosen or not available, so a saved
		// design value without the feature falls back to standard.
		if (!isDesignMode || !_bean.isFeatureAvailable("design-mode")) {
			option1.setAttribute("selected", "");
		}
		option1.addTextChild(this.getDescriptor(309));

		webReportCreationViewModeSelectTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderReportCreation");
		}
	}

	/**
	 * Render the connector web base URL edit field preference.
	 * 
	 * @param output
	 *            the output we render the connectorWebBaseURL into
	 */
	public void renderConnectorWebBaseURL(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderConnectorWebBaseURL", new Object[] { output });
		}

		// render the input field with size 70
		HTMLHelper.newInputText("connectorWebBaseURL", getPreference("connectorWebBaseURL"),
				"70", "", newNamespaceEncoder()).render(output);

		output.append("<BR>\n");
		// Example base URL format shown after the field.
		renderPreferenceBodyText(output, "connectorWebBaseURL", getDescriptor(3993)
				+ " http://host_name:port/CommunityConnectors/");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderConnectorWebBaseURL");
		}
	}

	/**
	 * Render the library web base URL edit field preference.
	 * 
	 * @param output
	 *            the output we render the libraryWebBaseURL into
	 */
	public void renderLibraryWebBaseURL(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLibraryWebBaseURL", new Object[] { output });
		}

		// render the input field with size 70
		HTMLHelper.newInputText("consumerWebBaseURL", getPreference("consumerWebBaseURL"),
				"70", "", newNamespaceEncoder()).render(output);
		// Help link after the field.
		Tag link = getTagsFactory().newAnchorTag();
		// Help opens in a named new window.
		link.setAttribute("target", "_new");
		// Points to the library activation help page.
		link.setAttribute("href",
				HelpHelper.getHelpLink("library", getAppContext(), "library_activation.htm"));
		// Styled as a doc link.
		link.setCssClass("docLink");
		// Link text.
		link.addTextChild(getDescriptor(14730));
		link.render(output);
		output.append("<BR>\n");
		// Same for the library URL.
		renderPreferenceBodyText(output, "consumerWebBaseURL", getDescriptor(3993)
				+ " http://host_name:port/RalreRixLibrary/");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLibraryWebBaseURL");
		}
	}

	/**
	 * Render the Incremental Fetch section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderIncrementalFetchSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderIncrementalFetchSection", output);
		}


		output.append("    <TR>\n");
		output.append("      <TD VALIGN=TOP>");

		// The header descriptor marks its line break with "##", which is turned into a BR here.
		renderPreferenceHeader("elementsBlockCount", StringUtils.replaceString(getDescriptor(2446), "##", "<BR />"), output);
		output.append("      </TD>");

		output.append("      <TD VALIGN=TOP>");

		output.append("       <TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 ID=\"inc-fetch-section\">");
		// Elements fetch
		output.append("         <TR><TD>");
		renderPreference("elementsBlockCount", output);
		output.append("         </TD></TR>");

		// Objects fetch
		output.append("         <TR><TD>");
		renderPreference("objectsBlockCount", output);
		output.append("         </TD></TR>");
		output.append("         <TR><TD VALIGN=TOP>");

		// A single note covers both fetch inputs, placed after the objects input.
		renderPreferenceBodyNote("objectsBlockCount", getDescriptor(1004), output);
		output.append("         </TD></TR>");

		output.append("       </TABLE>");
		output.append("      </TD>");

		output.append("     </TR>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderIncrementalFetchSection");
		}

	}

	/**
	 * Render the Elements Fetch preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderElementsIncrementalFetch(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElementsIncrementalFetch", new Object[] { output });
		}

		// Label before the field.
		renderPreferenceBodyText("elementsBlockCount", getDescriptor(2447), output);
		output.append("&nbsp;");
		// Four characters, up to 9999.
		HTMLHelper.newInputText("elementsBlockCount", getPreference("elementsBlockCount"), "4",
				"4", newNamespaceEncoder()).render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElementsIncrementalFetch");
		}

	}

	/**
	 * Render the Objects Fetch preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderObjectsIncrementalFetch(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderObjectsIncrementalFetch", new Object[] { output });
		}

		// Label before the field.
		renderPreferenceBodyText("objectsBlockCount", getDescriptor(2448), output);
		output.append("&nbsp;");
		HTMLHelper.newInputText("objectsBlockCount", getPreference("objectsBlockCount"), "4",
				"4", newNamespaceEncoder()).render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderObjectsIncrementalFetch");
		}

	}

	/**
	 * Render the Wait section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderWaitSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderWaitSection", output);
		}

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Colon appended.
		renderPreferenceHeader("maxWaitTime", getDescriptor(622) + ":", output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		renderPreference("maxWaitTime", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderWaitSection");
		}

	}

	/**
	 * Render the Max Wait preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderWait(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderWait", new Object[] { output });
		}

		output.append("&nbsp;");
		// Label before the field.
		renderPreferenceBodyText("maxWaitTime", getDescriptor(842), output);
		output.append("&nbsp;&nbsp;&nbsp;");
		// Four characters; the unit label follows the field.
		HTMLHelper.newInputText("maxWaitTime", getPreference("maxWaitTime"), "4", "4",
				newNamespaceEncoder()).render(output);
		output.append("&nbsp;");
		// Unit after the field.
		renderPreferenceBodyText("maxWaitTime", getDescriptor(98), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderWait");
		}

	}

	/**
	 * Render the Contact section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderContactSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderContactSection", output);
		}

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Header for the contact text area.
		renderPreferenceHeader("adminInfo", getDescriptor(101), output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		renderPreference("adminInfo", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderContactSection");
		}

	}

	/**
	 * Render the Contact preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderContact(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderContact", new Object[] { output });
		}

		// The saved text is HTML-encoded before it goes into the text area, so markup in it shows
		// as text.
		HTMLHelper.generateTEXTAREA(output, 0, "adminInfo",
				HTMLHelper.encode(getPreference("adminInfo")), 30, 4, "");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderContact");
		}

	}

	/**
	 * Render the Filter Editor section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderFilterEditorSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFilterEditorSection", output);
		}
		String useEmbeddedFilterEditor = "useEmbeddedFilter";

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Dispatch maps this name to renderUseEmbeddedFilters.
		renderPreferenceHeader(useEmbeddedFilterEditor, getDescriptor(2573), output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		renderPreference(useEmbeddedFilterEditor, output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFilterEditorSection");
		}

	}

	public void renderUseEmbeddedFilters(MarkupOutput output) {
		String key = "useEmbeddedFilter";
		// Same pattern.
		HTMLHelper.newInputCheck(key, "1", "1".equals(getPreference(key)), newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden(key, "0", newNamespaceEncoder()).render(output);
        output.append(" ");
		// Checkbox text.
		renderPreferenceBodyText(key, getDescriptor(2574), output);
	}

	/**
	 * Render the Font Style section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderFontStyleSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFontStyleSection", output);
		}

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Three parts in order: option, font list, size.
		renderPreferenceHeader("fontFamily", getDescriptor(2723), output);
		output.append("</TD>");
		output.append("      <TD VALIGN=TOP>");
		// render generic font style
		renderPreference("fontFamilyOption", output);
		// render fontStyle
		renderPreference("fontFamily", output);
		// render font size
		renderPreference("fontSize", output);
		output.append("</TD></TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFontStyleSection");
		}

	}

	/**
	 * Render the Font Style Option preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderFontStyleOption(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFontStyleOption", new Object[] { output });
		}
		// Section intro text.
		Tag div = getTagsFactory().newDivTag();
		div.addTextChild(getDescriptor(3230));
		div.render(output);
		// Radio button for "use generic font styles"
		output.append("<div>");
		// The fontFamilyOption radios are "0" for generic and "1" for custom.
		HTMLHelper.newInputRadio("fontFamilyOption", "0",
				"0".equalsIgnoreCase(getPreference("fontFamilyOption")), newNamespaceEncoder())
				.render(output);
		Tag labelTag = getTagsFactory().newTag("label");
		// The label points at the option name.
		labelTag.setAttribute("for", "fontFamilyOption");
		labelTag.addTextChild(getDescriptor(2296));
		labelTag.render(output);
		output.append("</div>\n");

		// Radio button for "use custom font" , configured by user.
		output.append("<div>");
		HTMLHelper.newInputRadio("fontFamilyOption", "1",
				"1".equalsIgnoreCase(getPreference("fontFamilyOption")), newNamespaceEncoder())
				.render(output);

		// Custom option text.
		renderPreferenceBodyText("fontFamily", getDescriptor(2133), output);

		output.append("</div>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFontStyleOption");
		}
	}

	/**
	 * Render the font style preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderFontStyle(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFontStyle", new Object[] { output });
		}

		// Delegates to the cart.
		renderFontShoppingCart(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFontStyle");
		}

	}

	/**
	 * Render the font size preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderFontSize(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFontSize", new Object[] { output });
		}
		// Radio button for "use generic font size"
		Tag tag = getTagsFactory().newDivTag();
		// Size intro text.
		tag.addTextChild(getDescriptor(2724));
		tag.render(output);
		output.append("<div>");
		// Same two-choice scheme for the font size.
		HTMLHelper.newInputRadio("fontSizeOption", "0",
				"0".equalsIgnoreCase(getPreference("fontSizeOption")), newNamespaceEncoder())
				.render(output);
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", "fontSizeOption");
		labelTag.addTextChild(getDescriptor(2296));
		labelTag.render(output);
		output.append("</div>\n");
		// Radio button for "use custom font size", configurated by user.
		output.append("<div>");
		HTMLHelper.newInputRadio("fontSizeOption", "1",
				"1".equalsIgnoreCase(getPreference("fontSizeOption")), newNamespaceEncoder())
				.render(output);

		// Custom size label.
		renderPreferenceBodyText("fontSize", getDescriptor(2133), output);

		// custom font size textbox.
		output.append("&nbsp;");
		output.append("<span>");
		// Locale for number formatting comes from the browser-server setting.
		String localeID = getAppContext().getBrowserServerLocaleId();
		// The stored size is localized for the browser's server locale, e.g. a decimal point may
		// appear as a comma in locales that use one.
		HTMLHelper.newInputText("fontSize", OptionsHelper.localizeDouble(getPreference("fontSize"), localeID), "3",
				"3", newNamespaceEncoder()).render(output);
		output.append("</span>");
		output.append("</div>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFontSize");
		}

	}

	/**
	 * Render the "output formats options" section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderOutputFormatsSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOutputFormatsSection", output);
		}

		// Render Print preference
		renderPreference("pdfPrint", output);
		output.append("<BR />\n");
		// Render Export to new Window preference
		renderPreference("exportReuseNewWindow", output);
		// Render Full screen mode behavior for documents
		renderFullScreenModeBehaviorDocuments(output);
		// Render Full screen mode behavior for reports
		renderFullScreenModeBehaviorReports(output);

		// These close tags end a row whose opening tags are written inside the rendered
		// preferences, not in this method.
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOutputFormatsSection");
		}

	}

	// Descriptor-only labels for the full-screen selects.
	public void renderFullScreenModeDescriptorReports(MarkupOutput output) {
		Tag tag = getTagsFactory().newSpanTag();
		tag.addTextChild(getDescriptor("mstrWeb.4656"));
		tag.render(output);
	}

	public void renderFullScreenModeBehaviorReports(MarkupOutput output) {
		// Read once per render.
		String status = getPreference("fullScreenModeReports");
		Tag tag = getTagsFactory().newSpanTag();

		SelectTag select = getTagsFactory().newSelectTag();
		// The id matches the preference name.
		select.setId("fullScreenModeReports");

		// Options are ordered 2, 1, 0; an unknown status preselects none.
		Tag content2 = select.addOption();
		content2.setAttribute("value", "2");
		// status is read from the preference and is not checked for null before equals.
		if (status.equals("2")) {
			content2.setAttribute("selected", "1");
		}
		content2.addTextChild(getDescriptor("mstrWeb.4661"));

		Tag content1 = select.addOption();
		content1.setAttribute("value", "1");
		if (status.equals("1")) {
			content1.setAttribute("selected", "1");
		}
		content1.addTextChild(getDescriptor("mstrWeb.4662"));

		Tag content0 = select.addOption();
		content0.setAttribute("value", "0");
		if (status.equals("0")) {
			content0.setAttribute("selected", "1");
		}
		content0.addTextChild(getDescriptor("mstrWeb.4663"));

		// The select goes inside the wrapper before the wrapper is rendered.
		select.render(tag.getContent());
		tag.render(output);
	}

	public void renderFullScreenModeDescriptorDocuments(MarkupOutput output) {
		Tag tag = getTagsFactory().newSpanTag();
		tag.addTextChild(getDescriptor("mstrWeb.4657"));
		tag.render(output);
	}

	public void renderFullScreenModeBehaviorDocuments(MarkupOutput output) {
		// Same for documents.
		String status = getPreference("fullScreenModeDocuments");
		Tag tag = getTagsFactory().newDivTag();

		SelectTag select = getTagsFactory().newSelectTag();
		// Same for documents.
		select.setId("fullScreenModeDocuments");

		// Same order and rule for documents.
		Tag content2 = select.addOption();
		content2.setAttribute("value", "2");
		if (status.equals("2")) {
			content2.setAttribute("selected", "1");
		}
		content2.addTextChild(getDescriptor("mstrWeb.4658"));

		Tag content1 = select.addOption();
		content1.setAttribute("value", "1");
		if (status.equals("1")) {
			content1.setAttribute("selected", "1");
		}
		content1.addTextChild(getDescriptor("mstrWeb.4659"));

		Tag content0 = select.addOption();
		content0.setAttribute("value", "0");
		if (status.equals("0")) {
			content0.setAttribute("selected", "1");
		}
		content0.addTextChild(getDescriptor("mstrWeb.4660"));

		// A div wrapper here, a span for reports.
		select.render(tag.getContent());
		tag.render(output);
	}

	/**
	 * Render the PDF Print configuration preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderPDFPrint(MarkupOutput output) {

		// render only if HTML printing is enabled and the print feature is available
		if (isFeatureAvailable("print") && "1".equals(getPreference("enableHTMLPrinting"))) {
			// Same pattern, rendered only under the conditions above.
			HTMLHelper
					.newInputCheck("pdfPrint", "1", "1".equals(getPreference("pdfPrint")), newNamespaceEncoder())
					.render(output);
			// Hidden fallback.
			HTMLHelper.newInputHidden("pdfPrint", "0", newNamespaceEncoder()).render(
					output);
			output.append(" ");
			// Checkbox text.
			renderPreferenceBodyText("pdfPrint", getDescriptor(3091), output);
		}
	}

	/**
	 * Render the Export to new window configration preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderExportReuseNewWindow(MarkupOutput output) {
		HTMLHelper.newInputCheck("exportReuseNewWindow", "1",
				"1".equals(getPreference("exportReuseNewWindow")), newNamespaceEncoder())
				.render(output);
		// The same pattern applies to each of these boolean preferences.
		HTMLHelper.newInputHidden("exportReuseNewWindow", "0", newNamespaceEncoder())
				.render(output); // If the box is not checked the field value will be 0
		output.append(" ");
		// Checkbox text.
		renderPreferenceBodyText("exportReuseNewWindow", getDescriptor(3486),
				output);
	}

	/**
	 * Render the NCS Enable section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderNCSEnableSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNCSEnableSection", output);
		}

		output.append("    <TR>\n");

		output.append("      <TD VALIGN=TOP>");
		// Colon appended.
		renderPreferenceHeader("enableNCS", getDescriptor(2351) + ":", output);
		output.append("</TD>");

		output.append("      <TD VALIGN=TOP>");
		renderPreference("enableNCS", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNCSEnableSection");
		}

	}

	public boolean isNCConfigured() {
		// Feature flag check.
		return isFeatureAvailable("nc-configured");
	}

	/**
	 * Render the NCS Enable preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderNCS(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNCS", output);
		}

		HTMLHelper.newInputCheck("enableNCS", "1", "1".equals(getPreference("enableNCS")), newNamespaceEncoder())
				.render(output);
		// Same pattern.
		HTMLHelper.newInputHidden("enableNCS", "0", newNamespaceEncoder()).render(output);
		output.append(" ");
		// Checkbox text.
		renderPreferenceBodyText("enableNCS", getDescriptor(3601), output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNCS");
		}

	}


	/**
	 * @see #renderSaveAsVersionWarningSection(MarkupOutput)
	 */
	public void renderSaveAs8iWarningSection(MarkupOutput output) {
	    // Kept as an alias of the version-neutral method.
	    renderSaveAsVersionWarningSection(output);

	}

    public void renderSaveAsVersionWarningSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSaveAsVersionWarningSection", output);
        }
                    
        output.append("    <TR>\n");
        
        output.append("      <TD VALIGN=TOP>");
        // An empty preference name is used because the header has no single matching preference.
        renderPreferenceHeader("", this.getDescriptor(3848) + ":", output);
        output.append("</TD>");
        
        output.append("<TD ALIGN=TOP>");
        // Control in the value cell.
        renderSaveAsVersionWarning(output);
        output.append("</TD>");
        
        output.append("    </TR>\n");
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSaveAsVersionWarningSection");
        }
    }

    // Same alias for the control itself.
    public void renderSaveAs8iWarning(MarkupOutput output) {
        renderSaveAsVersionWarning(output);
    }

    public void renderSaveAsVersionWarning(MarkupOutput output) {
        // Active session.
        WebIServerSession session =  getPreferencesBean().getAppContext().getAppSessionManager().getActiveSession();
        
        // Null until loaded.
        WebPropertySet webPropertySet = null;
        // Null until read.
        String defaultVal = null;
        
        // Default retrieval of the preference value should be from the project property
        String name = "ReportSaveAs8iWarning";
        
        try
        {
            // The project property is the primary source. If it cannot be read, the user
            // preference of the same name below is used instead.
            webPropertySet = session.getFactory().getProjectSource().getProjectProperties("DefaultProjectProperties");
        }
        catch(WebObjectsException e)
        {
            // A failure is logged and the preference fallback is used.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderSaveAsVersionWarning", "Error in retrieving property set: DefaultProjectProperties", e);
        }

        if(webPropertySet != null)
        {
            try
            {
                // A missing property name throws IllegalArgumentException, and the fallback is
                // used.
                defaultVal = webPropertySet.getItemByName(name).getValue();
            }  
            catch(IllegalArgumentException iae)
            {
                // Logged only.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderSaveAsVersionWarning", "Error in retrieving property " + name + " from property set DefaultProjectProperties", iae);
            }
        }
        // An empty or missing project value falls back to the preference.
        if (StringUtils.isEmpty(defaultVal))
            defaultVal = getPreference(name);
        try
        {
            // Values 0 to 2.
            String[][] options =
            {
                {"0", getDescriptor(3842)},
                {"1", getDescriptor(3843)},
                {"2", getDescriptor(3844)},
            };
            // The major version, the first dot-separated part, is put into the label, e.g.
            // "10.4.1" gives "10".
            String[] versionList = this.getAppContext().getAppSessionManager().getActiveSession().getWebVersion().split("\\.");
            
            // One row, two cells.
            TableTag preferenceTableTag = this.getTagsFactory().newTableTag();
            
            RowTag preferenceRowTag = preferenceTableTag.addRow();
            
            // The first "##" becomes the major version.
            preferenceRowTag.addCell().addTextChild((this.getDescriptor(3841)).replaceFirst("##",versionList[0]));
            
            // Second cell holds the combo.
            MarkupOutput optionCellOutput = preferenceRowTag.addCell().getContent();
            // The project value or the preference preselects the option.
            HTMLHelper.generateComboBox(optionCellOutput, 0, name, options, defaultVal);
            
            // Rendered at the end.
            preferenceTableTag.render(output);
        }
        catch(IllegalArgumentException iae)
        {
            // Logged only.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderSaveAsVersionWarning", "Error in retrieving property " + name + " from property set DefaultProjectProperties", iae);
        }
    }

    /**
	 * Render the keep in cart section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	public void renderKeepInCartSection(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderKeepInCartSection", output);
		}

		output.append("    <TR>\n");
		output.append("      <TD VALIGN=TOP>");
		// Header for the keep-in-cart checkbox.
		renderPreferenceHeader("cartItemKeptInCartAvailable", getDescriptor(3880), output);
		output.append("</TD>");
		output.append("<TD VALIGN=TOP>");
		this.renderPreference("cartItemKeptInCartAvailable", output);
		output.append("</TD>\n");

		output.append("    </TR>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderKeepInCartSection");
		}

	}

	/**
	 * Render the Ralrerix Mobile Terminal Access section. Renders nothing.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	@Deprecated
	public void renderMMTAccessSection(MarkupOutput output) {

	}

	/**
	 * Does the user have the Ralrerix Mobile Terminal Access privilege?
	 * 
	 * @return always false
	 */
	@Deprecated
	public boolean hasMMTAccess() {
		// Always false, so every MMT renderer in this class outputs nothing.
		return false;
	}

	/**
	 * Render the MMT preference.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	@Deprecated
	public void renderMMTAccessOption(MarkupOutput output) {

	}

	/**
	 * Render the MMT address section.
	 * 
	 * @param output
	 *            HTML output string buffer.
	 */
	@Deprecated
	public void renderMMTAddress(MarkupOutput output) {

	}

	// Only delegates; no images of its own.
	@Override
	public void initializeImages() {
		// Parent images only.
		super.initializeImages();
	}

	/**
	 * Set the font name Shortcut List.
	 * 
	 * @param fontNamePicker
	 *            the property value
	 */
	public void setFontNamePicker(ShortcutList fontNamePicker) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFontNamePicker", "Property value", fontNamePicker);
		}
		// Replaces the cached picker used by the font cart.
		this.fontNamePicker = fontNamePicker;
	}

	/**
	 * Set the start pages Shortcut List.
	 * 
	 * @param startPagesPicker
	 *            the property value
	 */
	public void setStartPagesPicker(ShortcutList startPagesPicker) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setStartPagesPicker", "Property value", startPagesPicker);
		}
		// Replaces the cached start page picker.
		this.startPagesPicker = startPagesPicker;
	}

	/**
	 * Set the time zone list.
	 * 
	 * @param timeZonePicker
	 *            the property value
	 */
	public void setTimeZonePicker(ShortcutList timeZonePicker) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTimeZonePicker", "Property value", timeZonePicker);
		}
		// Replaces the cached time zone picker.
		this.timeZonePicker = timeZonePicker;
	}

	/**
	 * Render a last object run into the last object run string buffer.
	 * 
	 * @param output
	 *            the output to add changed objects to
	 * @param lastObjectRun
	 *            a string buffer that stores object names
	 * @param event
	 *            the webevent used to construct the hidden input buffers
	 * @param displayName
	 *            the name of the object
	 * @param objectType
	 *            such as report, folder or document
	 */
	public void renderSingleLastObjectRun(MarkupOutput output, StringBuffer lastObjectRun, WebEvent event, String displayName,
			String objectType) {
		// A null event means the object id could not be read; in that case no hidden fields or
		// radio are written, and lastObjectRun stays empty.
		if (event != null) {
			// Set URI object to avoid coding URL changes
			ParameterBuilder uriObj = newURIBuilder();
			// The event is serialized into a URI, and that URI is the value saved as the start
			// page when this radio is chosen.
			uriObj.addEventInfo(event, 352, 0);
			String uri = uriObj.toString();
			lastObjectRun.append(objectType);
			lastObjectRun.append("&nbsp;<SPAN CLASS=\"highlighted\">");
			lastObjectRun.append(HTMLHelper.encode(displayName));
			lastObjectRun.append("</SPAN>");

			// Construct hidden field available to submit form
			HTMLHelper.newInputHidden("startPageCurrent", uri, newNamespaceEncoder()).render(output);
			HTMLHelper.newInputHidden("startPageCurrentName", displayName, newNamespaceEncoder()).render(output);
			// Radio value "1" marks the last-run source. It is never preselected, so the user must
			// pick it explicitly.
			HTMLHelper.newInputRadio("startPageSource", "1", false, newNamespaceEncoder()).render(output);

		}

	}

	/**
	 * Render the last object run as a start page option, if exists.
	 * 
	 * @param output
	 *            the output to add changed objects to
	 * @param lastObjectRun
	 *            a string buffer that stores object names
	 */
	public void renderLastObjectRunOption(MarkupOutput output, StringBuffer lastObjectRun) {
		// Nothing is rendered unless the bean context is an AppContext with browser settings.
		WebEvent event;
		StringRequestKeys state = null;

		// Get the App context
		BeanContext appContext = _bean.getBeanContext();
		// The instanceof check already excludes null.
		if ((appContext != null) && (appContext instanceof AppContext)) {
			AppContext gc = (AppContext) appContext;

			// The browser settings provide the session used to restore beans below.
			if (gc.getBrowserSettings() != null) {

				String pageName = "";
				String pageState = "";
				String pageTitle = "";
				String pageTitleID = "";

				// The root must be a ServletWebComponent.
				ServletWebComponent webFactory = (ServletWebComponent) _bean.getRoot();
				// peekPage(-1) reads the previous page in the history, which is the page the user
				// came from before preferences.
				PageHistoryItem item = webFactory.getPageHistoryList().peekPage(-1);

				// No history item leaves the name empty and the state blank.
				if (item != null) {
					pageName = item.getName();
					pageState = item.getState();
					pageTitle = item.getTitle();
					pageTitleID = item.getTitleID();
				}

				// check the descriptor to get the page title for the current page being rendered
				if (StringUtils.isNotEmpty(pageTitleID)) {
					// The descriptor replaces the stored title.
					pageTitle = getDescriptor(pageTitleID);
				}

				// The state string is parsed into keys per bean name.
				if (pageState != null) {
					state = new StringRequestKeys(pageState);
				}

				// Both the page name and its state are required. Without them no last-run option
				// is offered.
				if ((pageName != null) && (state != null)) {
					// Initialize the start bean
					if (pageName.equals(sharedPageName.getValue()) || pageName.equals(myPageName.getValue())
							|| pageName.equals(createPageName.getValue())) {
						// A missing entry for the folder bean means no last-run option.
						String fbState = state.getValue((String) folderBeanName.getValue());
						if (fbState != null) {
							// Bean created by its registered name.
							FolderBean folderBean = (FolderBean) BeanFactory.getInstance().newBean("FolderBean");
							folderBean.setBeanContext(gc);
							folderBean.setSessionInfo(getPreferencesBean().getAppContext().getBrowserSettings()
									.getSession());
							// The bean is rebuilt from the serialized state of the bean named by
							// the folderBeanName parameter, which must match the name used on that
							// page.
							folderBean.restoreState(fbState);

							event = generateOpenFolderEvent(folderBean, pageName);
							// Folder option labeled with its type descriptor.
							renderSingleLastObjectRun(output, lastObjectRun, event, pageTitle, getDescriptor(237));
						}
					} else if (pageName.equals(reportPageName.getValue())) {
						// The report state is required; the frame state is optional.
						String rbState = state.getValue((String) reportBeanName.getValue());
						String rfState = state.getValue((String) reportFrameBeanName.getValue());

						if (rbState != null) {
							// Report and frame beans are created together.
							ReportBean reportBean = (ReportBean) BeanFactory.getInstance().newBean("ReportBean");
							ReportFrameBean rfb = (ReportFrameBean) BeanFactory.getInstance().newBean("ReportFrameBean");
							reportBean.setBeanContext(gc);
							reportBean.setSessionInfo(getPreferencesBean().getAppContext().getBrowserSettings().getSession());
							reportBean.restoreState(rbState);

							rfb.setBeanContext(gc);
							// The frame state may be absent. It is passed to restoreState as read;
							// only the report bean state is required before an event is built.
							rfb.restoreState(rfState);
							event = generateOpenReportEvent(reportBean, rfb);
							// Report option.
							renderSingleLastObjectRun(output, lastObjectRun, event, pageTitle, getDescriptor(193));
						}

					} else if (pageName.equals(documentPageName.getValue())) {

						// The document bean's entry is required.
						String rbState = state.getValue((String) documentBeanName.getValue());
						if (rbState != null) {
							// Document bean.
							DocumentBean documentBean = (DocumentBean) BeanFactory.getInstance().newBean("DocumentBean");
							documentBean.setBeanContext(gc);
							documentBean.setSessionInfo(getPreferencesBean().getAppContext().getBrowserSettings().getSession());
							documentBean.restoreState(rbState);
							event = generateOpenDocumentEvent(documentBean);
							// Document option.
							renderSingleLastObjectRun(output, lastObjectRun, event, pageTitle, getDescriptor(195));
						}
					} else if ((pageName.equals(this.rwDocumentPageName.getValue()) && this.isFeatureAvailable("document-html-view-mode"))
							|| pageName.equals(this.oivmPageName.getValue())
							|| (pageName.equals(this.html5VIPageName.getValue()) && this.isFeatureAvailable("ive-execution"))) {

						// The RW bean name is shared by all three RW-type pages.
						String rbState = state.getValue((String) this.rwDocumentBeanName.getValue());
						if (rbState != null) {
							// RW bean.
							RWBean rwBean = (RWBean) BeanFactory.getInstance().newBean("RWBean");
							rwBean.setBeanContext(gc);
							rwBean.setSessionInfo(getPreferencesBean().getAppContext().getBrowserSettings().getSession());
							rwBean.restoreState(rbState);
							// HTML5 VI dashboards use their own event; the other two pages share
							// the RW document event.
							if (pageName.equals(this.html5VIPageName.getValue())) {
								event = generateOpenHTML5VIDashboardEvent(rwBean);
							} else {
								event = generateOpenRWDocumentEvent(rwBean);
							}
							// RW documents share the document label.
							renderSingleLastObjectRun(output, lastObjectRun, event, pageTitle, getDescriptor(195));

						}
					}
				}

			}
		}

	}

	/**
	 * Given a string containing font names separated by commas, this method returns an Enumeration containing them.
	 * 
	 * @param selectedFontTypes
	 *            - a string containing a set of font names separated by commas.
	 * @return - an enumeration of font names in the string.
	 */
	private Enumeration getSelectedFontTypes(String selectedFontTypes) {
		ArrayList fontTypes = new ArrayList();
		// Null or empty input gives an empty enumeration, meaning no fonts are selected.
		if ((selectedFontTypes != null) && (selectedFontTypes.length() > 0)) {
			String values[] = StringUtils.split(selectedFontTypes, ",");
			for (int i = 0; i < values.length; i++) {
				// Duplicates are kept as given.
				fontTypes.add(values[i]);
			}
		}
		// The enumeration follows the list order, which is the saved order.
		return Collections.enumeration(fontTypes);
	}

	/**
	 * Generates and renders the shopping cart used to choose the application fonts.
	 */
	public void renderFontShoppingCart(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFontShoppingCart", output);
		}

		// create a Cart and set up basic properties.
		CartFontStyles cart = GuiElementFactory.getInstance().newCartFontStyles((AppContext) _bean.getBeanContext());

		cart.setWebComponent(_bean);
		cart.initializeCart();
		// All argument names below come from this one event.
		WebEvent updateEvent = getUpdateEvent();

		// The size parameters must hold Integer values, or the casts fail.
		cart.setProperty("availableSize", (Integer) this.availableSize.getValue());

		cart.setProperty("selectedSize", (Integer) this.selectedSize.getValue());

		// Cart argument names come from the update event, so add, remove and reorder posts are
		// read by that event.
		cart.setProperty("addArgumentName", updateEvent.getArgumentName(25022));
		cart.setProperty("removeArgumentName", updateEvent.getArgumentName(25023));

		cart.setProperty("incrementalFetchAvailable", Boolean.FALSE);
		cart.setProperty("upArgumentName", updateEvent.getArgumentName(25024));
		cart.setProperty("downArgumentName", updateEvent.getArgumentName(25025));

		// The cart works on the client in DHTML mode and through server round trips otherwise.
		cart.setProperty("outputMode", isDhtml() ? Boolean.TRUE : Boolean.FALSE);

		cart.setProperty("selectedArgumentName", updateEvent.getArgumentName(25027));
		cart.setProperty("availableArgumentName", updateEvent.getArgumentName(25026));

		cart.setProperty("addArgumentList", new String[] { "AddOptionsToList",
				"'" + updateEvent.getArgumentName(25026) + "'",
				"'" + updateEvent.getArgumentName(25027) + "'", });

		cart.setProperty("removeArgumentList", new String[] { "RemoveOptionsFromList",
				"'" + updateEvent.getArgumentName(25027) + "'", });

		cart.setProperty("moveSelectedUp", new String[] { "MoveOptionsInListUp",
				"'" + updateEvent.getArgumentName(25027) + "'", });

		cart.setProperty("moveSelectedDown", new String[] { "MoveOptionsInListDown",
				"'" + updateEvent.getArgumentName(25027) + "'", });

		// render the selected values
		String selectedValues = getPreference("fontFamily");
		Enumeration selectedFontTypes = getSelectedFontTypes(selectedValues);
		// Include the scripts

		HTMLHelper.generateDynamicScript(output, getPreferencesBean().getAppContext(), "AdminOptions.js", "adminOptionsScript");
		if (isDhtml()) {

			StringBuilder sb = new StringBuilder();
			// Client globals used by the included script: the default label for an empty list, and
			// the hidden field that collects the selection.
			sb.append("var sDefaultDescriptor = '" + getDescriptor(267) + "';\n");
			sb.append("var sHiddenName = 'fontFamily';");
			ClientSideHelper.addInlineScript(output, getAppContext(), sb);
		}
		// hidden field to submit
		HTMLHelper.newInputHidden("fontFamily", selectedValues, newNamespaceEncoder()).render(output);

		// Set the list of fonts on the cart
		if (fontNamePicker == null) {
			fontNamePicker = getPreferencesBean().getAppContext().getPageManager().getSystemPickerList()
					.getPicker(getStringValue(fontNamePickerName));
		}

		// render the available values and selected values.
		cart.renderCart(output, fontNamePicker, selectedFontTypes);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFontShoppingCart");
		}
	}

	public void renderEnableVisEditor(MarkupOutput output) {
		HTMLHelper.newInputCheck("enableVisEditor", "1",
				"1".equals(getPreference("enableVisEditor")), newNamespaceEncoder()).render(output);
		// Same pattern.
		HTMLHelper.newInputHidden("enableVisEditor", "0", newNamespaceEncoder()).render(output);
		// Checkbox text.
		renderPreferenceBodyText(output, "enableVisEditor", getDescriptor(4931));
	}

    // Three radios in one group.
    public void renderSaveAsOptions(MarkupOutput output) {
        {
            Tag labelTag = this.getTagsFactory().newDivTag();
            // All three radios share one name, so they form a single group holding values 1 to 3.
            String mPageName = String.valueOf("saveAsAdvFltTempPromptOptions1");
            // Value 1.
            labelTag.addChild(HTMLHelper.newInputRadio(mPageName, "1",
                    "1".equals(getPreference("saveAsAdvFltTempPromptOptions1")), newNamespaceEncoder()));
            Tag displayPageNameTag = labelTag.addChild("label");
            // All three labels share the same for/id values.
            displayPageNameTag.setAttribute("for", mPageName + "1");
            displayPageNameTag.setAttribute("id", mPageName + "1_label");
            // First label.
            displayPageNameTag.addTextChild(getDescriptor(3666));
            // Each radio is wrapped in its own div.
            labelTag.render(output);
        }

        {
            Tag labelTag = this.getTagsFactory().newDivTag();
            // Same name.
            String mPageName = String.valueOf("saveAsAdvFltTempPromptOptions1");
            // Value 2.
            labelTag.addChild(HTMLHelper.newInputRadio(mPageName, "2",
                    "2".equals(getPreference("saveAsAdvFltTempPromptOptions1")), newNamespaceEncoder()));
            Tag displayPageNameTag = labelTag.addChild("label");
            displayPageNameTag.setAttribute("for", mPageName + "1");
            displayPageNameTag.setAttribute("id", mPageName + "1_label");
            // Second label.
            displayPageNameTag.addTextChild(getDescriptor(3667));
            // Same.
            labelTag.render(output);
        }

        {
            Tag labelTag = this.getTagsFactory().newDivTag();
            // Same name.
            String mPageName = String.valueOf("saveAsAdvFltTempPromptOptions1");
            // Value 3.
            labelTag.addChild(HTMLHelper.newInputRadio(mPageName, "3",
                    "3".equals(getPreference("saveAsAdvFltTempPromptOptions1")), newNamespaceEncoder()));
            Tag displayPageNameTag = labelTag.addChild("label");
            displayPageNameTag.setAttribute("for", mPageName + "1");
            displayPageNameTag.setAttribute("id", mPageName + "1_label");
            // Third label.
            displayPageNameTag.addTextChild(getDescriptor(3668));
            // Same.
            labelTag.render(output);
        }
    }

    public void renderSavePromptedReportAs(MarkupOutput output, String preferenceID, String prefToBeHidden) {
        // Drop-down built from the factory.
        SelectTag savePromptedReportAsTag = this.getTagsFactory().newDropDownBoxTag();

        // The id is mapped to its enumeration value when known, and is otherwise used as given, so
        // both forms of the name work.
        String enumPreferenceName = ReflectionHelper.getEnumerationValue(preferenceID);
        if (enumPreferenceName == null) {
            enumPreferenceName = preferenceID;
        }

        // The id carries the preference name.
        savePromptedReportAsTag.setId(enumPreferenceName);

        // Value "2" is listed first.
        Tag selectOptionTag = savePromptedReportAsTag.addOption();
        selectOptionTag.addTextChild(getDescriptor(7981));
        selectOptionTag.setAttribute("VALUE", "2");

        // The first option's visibility also depends on this value.
        if ("2".equals(getPreference("saveAsAdvKeepPrompt1"))) {
            selectOptionTag.setAttribute("selected", "1");
            // Choosing option "2" also marks the save-as options block visible, so that block
            // renders open on the same page.
            this.getPreferencesBean().setSettingVisibility("mstrSaveAsOptions", "1");

        }
        selectOptionTag = savePromptedReportAsTag.addOption();
        selectOptionTag.addTextChild(getDescriptor(7982));
        selectOptionTag.setAttribute("VALUE", "1");

        // Second option.
        if ("1".equals(getPreference("saveAsAdvKeepPrompt1"))) {
            selectOptionTag.setAttribute("selected", "1");
        }

        // Same client toggle as the controlled buttons.
        savePromptedReportAsTag.setAttribute("onchange", "return switchVisible(event);");
        // The "at" attribute names the block that switchVisible toggles when the choice changes.
        savePromptedReportAsTag.setAttribute("at", prefToBeHidden);
        savePromptedReportAsTag.render(output);

    }

    public void renderAskBeforeSaveChanges(MarkupOutput output, String preferenceID) {
        // Same here.
        SelectTag askBeforeSaveChangesTag = this.getTagsFactory().newDropDownBoxTag();
        String enumPreferenceName = ReflectionHelper.getEnumerationValue(preferenceID);
        // The preference is read with the mapped name before the fallback below. The equals calls
        // that follow require a non-null value.
        String pref = getPreference(enumPreferenceName);
        if (enumPreferenceName == null) {
            enumPreferenceName = preferenceID;
        }

        // Same rule here.
        askBeforeSaveChangesTag.setId(enumPreferenceName);
        // Values 1, 0 and 2, in display order.
        Tag option = askBeforeSaveChangesTag.addOption();
        option.addTextChild(getDescriptor(9761));
        option.setAttribute("VALUE", "1");
        // The saved value must be non-null here.
        if (pref.equals("1")) {
            option.setAttribute("selected", "1");
        }
        option = askBeforeSaveChangesTag.addOption();
        option.addTextChild(getDescriptor(118));
        option.setAttribute("VALUE", "0");
        // Second choice.
        if (pref.equals("0")) {
            option.setAttribute("selected", "1");
        }
        option = askBeforeSaveChangesTag.addOption();
        option.addTextChild(getDescriptor(628));
        option.setAttribute("VALUE", "2");
        // Third choice.
        if (pref.equals("2")) {
            option.setAttribute("selected", "1");
        }

        askBeforeSaveChangesTag.render(output);

    }

	// Project level.
	public boolean enableAutomaticSessionRecovery() {
		// Read at project level. A null value would throw here instead of meaning "off".
		return getPreference("enableAutomaticSessionRecovery", EnumPreferenceLevels.PROJECT).equals("1");
	}

	// Warning option.
	public void renderWarningSessionTimeout(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderWarningSessionTimeout", new Object[] { output });
        }
        
        // The checkbox comes first, then the sentence around the text box.
        renderCheckBox(output, "enableWarningSessionTimeout");

        // the description is split around the text box
        String[] strings = getDescriptor(11870).split("#");
        // Exactly two parts are required.
        if (strings.length == 2) {
            // Span highlighted when the value is invalid.
            Tag tag = getTagsFactory().newSpanTag();
            if (!getPreferencesBean().isValidPreference("timeBeforeSessionTimeoutWarning")) {
                tag.setCssClass("mstrStandardHighlighted");
            }
            tag.addTextChild(strings[0]);
            tag.render(output);
            
            // Box width.
            String size = "5";
            // Size 5, with at most 10 characters.
            renderTextBox(output, "timeBeforeSessionTimeoutWarning", size, "10");
            
            // Second part of the sentence, after the box.
            tag = getTagsFactory().newSpanTag();
            if (!getPreferencesBean().isValidPreference("timeBeforeSessionTimeoutWarning")) {
                tag.setCssClass("mstrStandardHighlighted");
            }
            tag.addTextChild(strings[1]);
            tag.render(output);
            
            // On an invalid value, the default and maximum are shown as hints.
            if (!getPreferencesBean().isValidPreference("timeBeforeSessionTimeoutWarning")) {
                AppContext context = getAppContext();
                
                // 30 is the suggested default shown in the hint.
                String defaultTime = "30";
                // The largest allowed warning time is one less than the session idle limit, so the
                // warning always fires before the session expires. For example, a limit of 30
                // allows up to 29.
                String maxTime = String.valueOf(BeanHelper.getMaxSessionIdleTime(context, context.getAppSessionManager().getActiveSession()) - 1);
                
                output.append("&nbsp;");
                // "###" in each descriptor becomes the number.
                renderPreferenceBodyText(output, "timeBeforeSessionTimeoutWarning", StringUtils.replaceString(getDescriptor(3766), "###", defaultTime));
                // An encoded comma separates the two hints.
                output.append("&#44;&nbsp;");
                renderPreferenceBodyText(output, "timeBeforeSessionTimeoutWarning", StringUtils.replaceString(getDescriptor(3765), "###", maxTime));
            }
        }

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderWarningSessionTimeout");
		}
	}

	// Two idle limits.
	public void renderMaxSessionIdleTime(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderMaxSessionIdleTime", new Object[] { output });
        }

		WebServerDef serverDef = null;
		// Context for the session and container.
		AppContext context = getAppContext();
		// Active session used as the cache key.
		WebIServerSession session = context.getAppSessionManager().getActiveSession();
		// The cache lookup can fail; the server default below is then kept.
		try {
			serverDef = (WebServerDef) ServerDefBypassAclCache.getInstance().get(
					session);
		} catch (CacheException ce) {
		    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMaxSessionIdleTime", "Server definition could not be obtained: " + ce.getMessage());
		}

		// server default, in seconds
		int serverMaxIdle = 600;
		// Without a definition, 600 is kept.
		if (serverDef != null) {
			// Setting 70 must hold a numeric string, or parseInt throws.
			serverMaxIdle = Integer.parseInt(serverDef.getServerSettings()
					.getItemByID(70).getValue());
		}

		Tag tag = getTagsFactory().newSpanTag();
		// The descriptor's "##" becomes the minute count.
		tag.addTextChild(getDescriptor(11871).replace("##",
				String.valueOf(serverMaxIdle / 60)));
		// Second-level style.
		tag.setCssClass("secondLevel");
		tag.render(output);
		// Line break between the two limits.
		getTagsFactory().newTag("br").render(output);

		// The container's idle time is treated as seconds and shown in whole minutes, rounding
		// down (e.g. 90 seconds shows as 1).
		int maxIdle = context.getContainerServices().getSessionMaxIdleTime();
		tag = getTagsFactory().newSpanTag();
		// Same substitution for the container limit.
		tag.addTextChild(getDescriptor(11872).replace("##",
				String.valueOf(maxIdle / 60)));
		// Same style.
		tag.setCssClass("secondLevel");
		tag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMaxSessionIdleTime");
		}
	}
	

    // Overrides the parent for the two operator preferences.
    @Override
    protected List getAllowableValues(String allowableValues){
        List list = null;
        // Get the operators based on the type of query
        GUIOperator[] operators;
        
        // Only these two allowable-value keys are built here; every other key goes to the parent.
        if("com.ralrerix.web.objects.EnumWebPreferences.WebPreferenceMQDefaultOperator".equals(allowableValues)){
            // Operator set 2 for this preference; set 1 for the other.
            operators = ExpressionHelper.getOperators(2, getAppContext().getMessages());
        }
        else if("com.ralrerix.web.objects.EnumWebPreferences.WebPreferenceAQHQDefaultOperator".equals(allowableValues)){
            operators = ExpressionHelper.getOperators(1, getAppContext().getMessages());            
        }
        else{
            // Every other preference defers to the parent.
            return super.getAllowableValues(allowableValues);
        }
        
        list = new ArrayList();
        for (int i = 0; i < operators.length; i++) {
            // One allowable value per operator, with the display name as its label.
            PreferenceAllowableValue pav = new PreferenceAllowableValue();
            String value;
            // Function type 1 stores "function,type". Other types append the sort direction, "-1"
            // for ascending and "0" otherwise, e.g. "5,2,-1".
            if (operators[i].getFunctionType() == 1) {
                value = operators[i].getDSSFunction() + "," + operators[i].getFunctionType();
            } else {
                // other function types also carry the ascending flag
                value = operators[i].getDSSFunction() + "," + operators[i].getFunctionType() + 
                        "," + (operators[i].isAscending() ? "-1" : "0");
            }
            // Value as built above.
            pav.setValue(value);
            // Label.
            pav.setDescription(operators[i].getDisplayName());
            list.add(pav);
        }
        // A new list is built on every call.
        return list;
        
    }

    /**
     * Render the hierarchical sort section.
     * 
     * @param output
     *            HTML output string buffer.
     */
    public void renderHierarchicalSort(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(CLASS_NAME, "renderHierarchicalSort", new Object[] { output });
        }
    
        // Label with a colon.
        renderPreferenceBodyText(output, "hierarchicalSort", getDescriptor(13153) + ": ");
        
        // Built from the shared factory instance rather than this transform's own factory.
        SelectTag dropDownBoxTag = TagsFactory.getInstance().newDropDownBoxTag();
    
        dropDownBoxTag.setId("hierarchicalSort");
    
        HashList options = new HashList();
        // Value "1" and value "2" are the only choices; the saved value preselects one of them.
        options.add("1", getDescriptor(62));
        options.add("2", getDescriptor(13154));
    
        dropDownBoxTag.addOptions(
                options, getPreference("hierarchicalSort"));
    
        // Rendered after the label text.
        dropDownBoxTag.render(output);
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHierarchicalSort");
        }
    }
    

	/**
	 * Renders the list of non-internal features, each with its status selector and links.
	 * 
	 * @param output
	 */
	public void renderFeatureInfoList(MarkupOutput output) {
        // Full list, including internal features.
        ArrayList featureInfos = getPreferencesBean().getFeatureInfos().getFeatureInfos(); 
		// An empty feature list writes nothing, not even the title.
		if (featureInfos.size() > 0)
		{
			renderFeatureInfotitle(output);
			Tag tr = getTagsFactory().newTag("tr");
			Tag td = getTagsFactory().newTag("td");
			td.setAttribute("colspan", "2");
			// Inner table inside a two-column cell.
			TableTag table = getTagsFactory().newTableTag();
			renderTableHeader(table);
			int index = 1;
			// Visits every feature, but shows only the non-internal ones.
			for (int i = 0; i < featureInfos.size(); i++) {
				FeatureInfo featureInfo = (FeatureInfo) featureInfos.get(i);
				// Internal features are skipped, and index counts only shown features, so the
				// numbering has no gaps.
				if (featureInfo.getIsInternal() == 0)
				{
					// Each feature takes three rows: name and description, status, links. The name
					// cell spans all three.
					renderFeatureNameAndDesc(table, featureInfo, index++);
					renderFeatureStatus(table, featureInfo);
					renderFeatureHyperlinks(table, featureInfo);
				}
			}
			td.addChild(table);
			tr.addChild(td);
			// Rendered once, after all features are added.
			tr.render(output);
			// Divider after the list.
			renderSpliterLine(output);	
		}
	}

	// Title rows.
	private void renderFeatureInfotitle(MarkupOutput output)
    {
        // Title row, then a warning row.
        Tag tr = getTagsFactory().newTag("tr");
        Tag td = getTagsFactory().newTag("td");   
        Tag titleSpan = getTagsFactory().newTag("span");
        titleSpan.setCssClass("prefs-input");
        // Title text.
        titleSpan.addTextChild(getDescriptor(14726));
        td.addChild(titleSpan);
        tr.addChild(td);          
        tr.render(output);
       
        Tag warningTr = getTagsFactory().newTag("tr");
        Tag warningtd = getTagsFactory().newTag("td");   
       
        Tag warningSpan = getTagsFactory().newTag("span");
        warningSpan.setCssClass("prefs-input");
        // Warning text in orange.
        warningSpan.addTextChild(getDescriptor(16687));
        warningSpan.setAttribute("style", "color:orange");
        warningtd.addChild(warningSpan);
        warningTr.addChild(warningtd);          
        warningTr.render(output);
    }

	// Divider.
	private void renderSpliterLine(MarkupOutput output)
	{
		// Divider spanning both columns.
		Tag tr = getTagsFactory().newTag("tr");
		Tag td = getTagsFactory().newTag("td");
		td.setAttribute("colspan", "2");

		Tag hr = getTagsFactory().newTag("hr");
		// Thin rule.
		hr.setAttribute("style", "height: 1px");
		td.addChild(hr);
		tr.addChild(td);
		tr.render(output);
	}

	// The header has three cells, for the number, status and links, and only the status header has
	// a class.
	private void renderTableHeader(Tag table) {
		Tag tr = getTagsFactory().newTag("tr");
		// Number column header.
		Tag th = getTagsFactory().newTag("th");
		// empty for feature#
		tr.addChild(th);

		// Status header.
		Tag statusTh = getTagsFactory().newTag("th");
		statusTh.setCssClass("fiStatus-header");
		tr.addChild(statusTh);

		// Links header.
		th = getTagsFactory().newTag("th");
		// empty for help and feedback
		tr.addChild(th);
		// Header row first.
		table.addChild(tr);
	}

	// Name row.
	private void renderFeatureNameAndDesc(Tag table, FeatureInfo featureInfo, int index) {
		Tag tr = getTagsFactory().newTag("tr");
		Tag td = getTagsFactory().newTag("td");
		// Three rows, matching the status and links rows added next.
		td.setAttribute("rowspan", "3");
		td.setCssClass("fiTitle");
		Tag span = getTagsFactory().newTag("span");

		// Numbers start at 1.
		span.addTextChild(index + ". " + cleanText(featureInfo.getName()) );
		td.addChild(span);
		tr.addChild(td);

		td = getTagsFactory().newTag("td");
		// The description spans the two remaining columns.
		td.setAttribute("colspan", "2");
		span = getTagsFactory().newTag("span");
		// Description cleaned the same way as the name.
		span.addTextChild(cleanText(featureInfo.getDesc()));
		td.addChild(span);
		tr.addChild(td);

		// Name row appended.
		table.addChild(tr);
	}

    // Disclaimer row.
    private void renderFeatureDisclaimer(Tag table, FeatureInfo featureInfo) {
        Tag tr = getTagsFactory().newTag("tr");
        Tag td = getTagsFactory().newTag("td");
        td.setAttribute("colspan", "2");
        // Colspan 2.
        Tag span = getTagsFactory().newTag("span");

        // Text is added as given, without the cleanText processing.
        span.addTextChild(featureInfo.getDisclaim());
        td.addChild(span);
        tr.addChild(td);

        table.addChild(tr);
    }

    // Status row.
    private void renderFeatureStatus(Tag table, FeatureInfo featureInfo) {
		Tag tr = getTagsFactory().newTag("tr");
		Tag td = getTagsFactory().newTag("td");
		// Status label.
		Tag span = getTagsFactory().newTag("span");
        span.addTextChild(getDescriptor(14729));
		td.addChild(span);
		tr.addChild(td);

		td = getTagsFactory().newTag("td");
		span = getTagsFactory().newTag("span");
		// Drop-down per feature.
		SelectTag select = getTagsFactory().newDropDownBoxTag();
		int status = featureInfo.getStatus();
		// The select id is the feature id, so the posted value is keyed by feature.
		select.setId(featureInfo.getID());

		Tag option = select.addOption();
		option.addTextChild(getDescriptor(6030));
		// Status 1 and 2 are the only options; any other status leaves the first shown.
		option.setAttribute("value", String.valueOf(1));
		if (status == 1)
		{
			option.setAttribute("selected", "1");
		}

        option = select.addOption();
        option.addTextChild(getDescriptor(6031));
        option.setAttribute("value", String.valueOf(2));
        if (status == 2)
        {
            option.setAttribute("selected", "1");
        }

        // Users without the administrator feature see the status but cannot change it.
        if (isFeatureAvailable("administrator") == false) {
            // Disabled selects are not submitted.
            select.setAttribute("disabled", "disabled");
            // Tooltip shown on the disabled select.
            select.setAttribute("title", "You don't have privilege to change feature flag, please contact administrator");
        }

        span.addChild(select);
		td.addChild(span);
		tr.addChild(td);
		// Status row appended.
		table.addChild(tr);
	}

    // Links row.
    private void renderFeatureHyperlinks(Tag table, FeatureInfo featureInfo) {
        // help link
        Tag tr = getTagsFactory().newTag("tr");
        Tag td = getTagsFactory().newTag("td");
        // Help link per feature.
        Tag helpLink = getTagsFactory().newAnchorTag();
        helpLink.setAttribute("target", "_new");
        // The help URL is HTML-encoded because it goes into an attribute; the feedback URL below
        // is used as given.
        helpLink.setAttribute("href", HTMLHelper.encode(
                HelpHelper.getHelpLink("helpUser", this.getAppContext(),
                        featureInfo.getHelpURL())));
        helpLink.setCssClass("docLink");
        helpLink.addTextChild(getDescriptor(14730));
        td.addChild(helpLink);
        tr.addChild(td);

        td = getTagsFactory().newTag("td");
        Tag feedbackLink = getTagsFactory().newAnchorTag();
        feedbackLink.setAttribute("target", "_new");
        String feedbackURL =  featureInfo.getFeedbackURL();
        // A feature with no feedback URL links to the public community site.
        if (StringUtils.isNotEmpty(feedbackURL) == false) {
            feedbackURL =  "https://community.ralrerix.com";
        }

        // External link.
        feedbackLink.setAttribute("href", feedbackURL);
        // Fixed-size feedback image.
        ImageTag image = getTagsFactory().newImageTag(); 
        image.setAttribute("src", "images/feedback.png"); 
        // Fixed size.
        image.setAttribute("width", "83");
        image.setAttribute("height","18");
        feedbackLink.addChild(image);
        td.addChild(feedbackLink);
        tr.addChild(td);
        // Links row appended.
        table.addChild(tr);
    }

	// Marker replacement.
	private String cleanText(String disclaim) {
		// A leading "(*n)" marker is replaced by a localized label, e.g. "(*12) Beta" becomes "("
		// + label + ") Beta". The name must be non-null.
		if (disclaim.startsWith("(*")) {
            // The digits after "*" are dropped.
            disclaim = disclaim.replaceFirst("\\*[0-9]*\\)", getDescriptor(15026)+ ") ");
		}
		// Returned unchanged when there is no marker.
		return disclaim;
	}

}
