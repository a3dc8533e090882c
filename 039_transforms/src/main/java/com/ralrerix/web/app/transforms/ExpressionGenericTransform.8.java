package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Locale;

public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform {

	protected String _formName = "feForm";

	private String _imageFolder;

	private boolean _isCalendarButtonShown;

	private Editor _editor;

	protected WebEvent _multiEvent;
	protected WebEvent _applyEvent;
	private String _andDescriptor;
	private String _orDescriptor;
	private String _andNotDescriptor;
	private String _orNotDescriptor;

	protected ExpressionBean _expressionBean;

	protected FormalParameterImpl _titleParam;

	private StringBuilder initScripts = new StringBuilder();

	protected void renderJavascript(MarkupOutput out) {
		if (isDHTML) {
			addDynamicScriptFile("Calendar.js", "CalendarScript");
			// Script for filter editor
			addDynamicScriptFile("Filter2.js", "Filter2Script");
			addDynamicScriptFile("mstrFilterEditorImpl.js", "mstrFilterEditorImplScript");

			renderRegisterBone(out);

			if (isEditable()) {
				final GGCalendar cal = getCalendar();
				if (_isCalendarButtonShown && isDHTML) {

					// This id is built the same way as "attrFormQualId" in setBoneProperties, so
					// the calendar button and the bone refer to the same element.
					WebEvent restoreStateEvent = getEventTargetExpressionBean().getWebEvent(262144016);
					String idAttributeName = restoreStateEvent.getArgumentName(262144029) + "_"
							+ getExpressionBean().getName();
					cal.showOrHideCalendarButton(out, idAttributeName);
					cal.updateOperator(out, "functionAndFunctionTypeCombo_" + getExpressionBean().getName());
				}
				cal.displayDescriptors(out);

			}
		}
	}

	@Override
	protected void setBoneProperties(JsonGenerator json) {
		json.setProperty("editMode", _expressionBean.getExpressionEditMode());
		json.setProperty("features", getFeaturesJsonGenerator());
		json.setProperty("isEditable", isEditable());

		// Attribute form qualifications (edit modes 3, 5) send both a function and an id element
		// name; metric qualifications (6, 7) send only the function name. Each name is an argument
		// name of event 262144016, then "_", then the bean name, so "fn" and bean "f1" give
		// "fn_f1".
		if (isAttrFormQual() || isMetricQual()) {
			WebEvent restoreStateEvent = getEventTargetExpressionBean().getWebEvent(262144016);
			String idAttributeName;
			if (isAttrFormQual()) {
				idAttributeName = restoreStateEvent.getArgumentName(262144030) + "_"
						+ getExpressionBean().getName();
				json.setProperty("attrFormQualFunction", idAttributeName);
				idAttributeName = restoreStateEvent.getArgumentName(262144029) + "_"
						+ getExpressionBean().getName();
				json.setProperty("attrFormQualId", idAttributeName);
			} else {
				idAttributeName = restoreStateEvent.getArgumentName(262144030) + "_"
						+ getExpressionBean().getName();
				json.setProperty("attrFormQualFunction", idAttributeName);
			}

		}

		// Left out when no init script was collected.
		if (initScripts.length() > 0) {
			json.setProperty("initScripts", initScripts.toString());
		}
		final ExpressionBean expressionBean = getExpressionBean();

		// Without a bean only the base properties are written.
		if (expressionBean == null) {
			super.setBoneProperties(json);
			return;
		}
		// Only the direct children of the root are searched. For the child whose key matches the
		// active operator node, its last child is sent under "dd" if it is a dynamic date node of
		// data type 14, 15 or 16. The inner "dd" key holds the dynamic day, not the whole date.
		final WebNode rootNode = expressionBean.getExpression().getRootNode();

		if (rootNode.getLastChild() != null) {
			for (int i = 0; i < rootNode.getChildCount(); i++) {
				WebNode webNode = rootNode.getChild(i);
				if (webNode.getKey() == expressionBean.getActiveOperatorNodeKey()) {
					WebNode node = webNode.getLastChild();
					if (node instanceof WebTimeNode) {
						WebTimeNode timeNode = (WebTimeNode) node;
						if ((timeNode != null)
								&& ((timeNode.getDataType() == 14)
										|| (timeNode.getDataType() == 16)
										|| (timeNode.getDataType() == 15))
								&& timeNode.isDynamicDate()) {
							JsonGenerator dateValJson = new JsonGenerator();
							dateValJson.setProperty("tp", timeNode.getDataType());
							dateValJson.setProperty("dyt", timeNode.getDynamicTimeType());
							dateValJson.setProperty("do", timeNode.getDynamicDayOffset());
							dateValJson.setProperty("dmo", timeNode.getDynamicMonthOffset());
							dateValJson.setProperty("dm", timeNode.getDynamicMonth());
							dateValJson.setProperty("dd", timeNode.getDynamicDay());
							dateValJson.setProperty("dw", timeNode.getDynamicWeek());
							dateValJson.setProperty("dow", timeNode.getDynamicDayOfWeek());
							dateValJson.setProperty("txt", timeNode.getText());
							dateValJson.setProperty("dr", timeNode.getTime());
							dateValJson.setProperty("dh", timeNode.getDynamicHour());
							dateValJson.setProperty("dmi", timeNode.getDynamicMinute());
							json.setProperty("dd", dateValJson);
						}

					}
				}
			}

		}
		super.setBoneProperties(json);
	}

	private boolean isAttrFormQual() {
		return (getExpressionBean().getExpressionEditMode() == 5)
				|| (getExpressionBean().getExpressionEditMode() == 3);
	}

	private boolean isMetricQual() {
		return (getExpressionBean().getExpressionEditMode() == 7)
				|| (getExpressionBean().getExpressionEditMode() == 6);
	}

	private JsonGenerator getFeaturesJsonGenerator() {
		JsonGenerator featuresGen = new JsonGenerator();
		featuresGen.setProperty("is-view-report", isViewReport());
		return featuresGen;
	}

	@Override
	protected String getBoneId() {
		// The client bone is looked up by the bean name plus "_pane".
		return getBeanName() + "_pane";
	}

	public WebEvent getAddElementsEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144005);
	}

	public WebEvent getRemoveElementsEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144006);
	}

	public WebEvent getElemsSearchEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144009);
	}

	public WebEvent getFirstPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144028);
	}

	public WebEvent getLastPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144029);
	}

	public WebEvent getPrevPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144027);
	}

	public WebEvent getNextPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144026);
	}

	public WebEvent getApplyEvent() {
		return _applyEvent;
	}

	@Override
	public WebEvent getCancelEvent() {
		return getExpressionBean().getWebEvent(262144015);
	}

	public WebEvent getHelpEvent() {
		return null;
	}

	public WebEvent getCloseEvent() {
		// Each call sets argument 6034 to the bean name. The result is null when the bean has no
		// such event.
		final WebEvent event = getEventTargetExpressionBean().getWebEvent(6012);
		if (event != null) {
			event.setArgumentValue(6034, getBeanName());
		}
		return event;
	}

	public WebEvent getCancelAllEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144024);
	}

	public WebEvent getEditEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144002);
	}

	protected WebEvent getDeleteEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144021);
	}

	public WebEvent getAddConditionEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144001);
	}

	public WebEvent getClearAllEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144007);
	}

	public WebEvent getCreateSubexpressionEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144003);
	}

	public WebEvent getToggleAQFormElemsEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144004);
	}

	public WebEvent getToggleQualExprEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144008);
	}

	public WebEvent getToggleOperatorEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144010);
	}

	public ExpressionBean getExpressionBean() {
		return _expressionBean;
	}

	protected ExpressionBean getEventTargetExpressionBean() {
		return getExpressionBean();
	}

	protected boolean isViewFilter() {
		return getFilterType() == 2 || getFilterType() == 6;
	}

	/**
	 * Serialises one entry per event, and args[i] belongs to webEvents[i], so args needs at least
	 * webEvents.length rows. The optional restore-state entry goes first. Here its argument is
	 * given by name, while the script variant gives it by id.
	 */
	protected final String generateMultiEventArgumentString(WebEvent[] webEvents, String[][] args,
			boolean insertRestoreStateEvent) {
		FlatStateSerializer ser = new FlatStateSerializer();
		ArrayList lst = new ArrayList();
		if (insertRestoreStateEvent) {
			WebEvent evt = getRestoreStateEvent();
			if (evt != null) {
				String str = getSingleMultiEventArgumentString(evt, new String[] {
						evt.getArgumentName(262144036), "0" });
				lst.add(str);
			}
		}
		for (int i = 0; i < webEvents.length; i++) {
			lst.add(getSingleMultiEventArgumentString(webEvents[i], args[i]));
		}
		ser.addValues(lst);
		return ser.getState();
	}

	protected final String generateMultiEventArgumentString(WebEvent webEvent, String[] args,
			boolean insertRestoreStateEvent) {
		return generateMultiEventArgumentString(new WebEvent[] { webEvent }, new String[][] { args },
				insertRestoreStateEvent);
	}

	/**
	 * Writes one submitUpdateManagerEvent call into sb. When asked, a separate call for the
	 * restore-state event comes first, with argument 262144036 set to "0". It recurses with false,
	 * so that extra call is written only once.
	 */
	protected final void generateUpdateManagerEventJSString(StringBuffer sb, String callerName, WebEvent ev,
			String[] args, boolean insertRestoreStateEvent) {

		if (insertRestoreStateEvent) {
			WebEvent evt = getRestoreStateEvent();
			if (evt != null) {
				String newArgs[] = new String[] { String.valueOf(262144036), "0" };
				generateUpdateManagerEventJSString(sb, getEventTargetExpressionBean().getPath(), evt, newArgs, false);
			}
		}
		// args holds argument ids at even indices and their values at odd indices
		sb.append(" submitUpdateManagerEvent(this, '");
		sb.append(callerName);
		sb.append("', ");
		sb.append(ev.getID());
		sb.append(", [");
		if (args != null) {
			// Ids go in unquoted and values in single quotes. For example, args {"5","x","7","y"}
			// gives [5, 7], ['x', 'y'], and null args give two empty lists.
			for (int i = 0; i < args.length; i = i + 2) {
				if (i != 0)
					sb.append(", ");
				sb.append(args[i]);
			}
		}
		sb.append("], [");
		if (args != null) {
			for (int i = 1; i < args.length; i = i + 2) {
				if (i != 1)
					sb.append(", ");
				sb.append("'" + args[i] + "'");
			}
		}
		sb.append("]);");
	}

	protected String getBeginJavaScriptCall() {
		return "javascript:" + getOnClickJavaScript();
	}

	protected String getSpecailBeginJavaScriptCall() {
		return "javascript:" + getValidateJavaScript() + getOnClickJavaScript();
	}

	protected String getOnClickJavaScript() {
		return "";
	}

	protected String getValidateJavaScript() {
		return "";
	}

	/**
	 * Cached after the first call and cleared by initExpressionBeanTransform. Without an app
	 * context the relative path "../images/" is used.
	 */
	protected String getImageFolder() {
		if (_imageFolder == null) {
			final AppContext appContext = getAppContext();
			if (appContext != null) {
				_imageFolder = appContext.getResourcesFolder("Image");
			} else {
				_imageFolder = "../images/";
			}
		}
		return _imageFolder;
	}

	/**
	 * Otherwise the parent chain is walked up to the first ReportBean. Null comes back when there
	 * is none or when any exception is thrown.
	 */
	protected WebWorkingSet getWorkingSet() {
		try {
			if (_expressionBean.getExpressionBeanType() == 9) {
				// A derived element bean holds its own working set
				return ((DerivedElementBean) _expressionBean).getWorkingSet();
			}
			WebComponent parent = _expressionBean.getParent();
			while (parent != null) {
				if (parent instanceof ReportBean) {
					return ((ReportBean) parent).getReportInstance().getWorkingSet();
				}
				parent = parent.getParent();
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	protected WebFolder getAvailableObjectsFolder() {
		WebWorkingSet workingset = getWorkingSet();
		if (workingset != null) {
			try {
				WebFolder availableAttributesFolder = workingset.getWorkingSetObjects(1, -1);
				return availableAttributesFolder;
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform",
						"getAvailableObjectsFolder", e.getMessage());
			}
		}
		return null;
	}

	protected boolean isFilterEmpty(WebExpression expression) {
		return ExpressionHelper.isFilterEmpty(expression);
	}

	protected boolean isViewReport() {
		if (_expressionBean != null) {
			if (_expressionBean.getParent() != null && _expressionBean.getParent() instanceof ReportBean) {
				return ((ReportBean) _expressionBean.getParent()).isFeatureAvailable("is-view-report");
			}
		}
		return false;
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * The working-set alias wins. A null or empty alias, or an IllegalArgumentException, falls
	 * back to the display name.
	 */
	protected String getObjectAlias(WebObjectInfo objectInfo) {
		String s = null;
		WebWorkingSet workingset = getWorkingSet();
		if (workingset != null) {
			try {
				s = workingset.getAlias(objectInfo);
			} catch (IllegalArgumentException e) {
				// Fall back to the display name below.
			}
		}
		if (s == null || s.length() == 0)
			s = objectInfo.getDisplayName();
		return s;
	}

	/**
	 * Must run before the operator labels or the multi and apply events are read. It also clears
	 * the cached image folder and the calendar flag. The browser locale id is parsed as an integer
	 * LCID. A null or non-numeric id makes the labels upper-case with English rules.
	 */
	protected void initExpressionBeanTransform(ExpressionBean expressionBean) {
		_expressionBean = expressionBean;
		_imageFolder = null;
		_isCalendarButtonShown = false;
		Locale vLocale = null;
		AppContext context = getAppContext();
		String lcid = context.getBrowserLocaleId();
		try {
			vLocale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(lcid));
		} catch (NumberFormatException ignored) {
			vLocale = Locale.ENGLISH;
		}
		// Labels are upper-cased with the browser locale's rules. A missing descriptor falls back
		// to the fixed English word.
		if (getDescriptor(701) != null) {
			_andDescriptor = getDescriptor(701).toUpperCase(vLocale);
		} else {
			_andDescriptor = "AND";
		}

		if (getDescriptor(2201) != null) {
			_orDescriptor = getDescriptor(2201).toUpperCase(vLocale);
		} else {
			_orDescriptor = "OR";
		}
		if (getDescriptor(2458) != null) {
			_andNotDescriptor = getDescriptor(2458).toUpperCase(vLocale);
		} else {
			_andNotDescriptor = "AND NOT";
		}
		if (getDescriptor(2459) != null) {
			_orNotDescriptor = getDescriptor(2459).toUpperCase(vLocale);
		} else {
			_orNotDescriptor = "OR NOT";
		}

		// Without an event-target bean both events stay as they were, so getApplyEvent can return
		// null.
		if (getEventTargetExpressionBean() != null) {
			_multiEvent = getEventTargetExpressionBean().getWebEvent(1024001);
			_applyEvent = getEventTargetExpressionBean().getWebEvent(262144023);
		}

	}

	/**
	 * Bean types 1 and 8 map to 2, types 2 and 7 map to 1, and 6 maps to 6; every other type maps
	 * to 3. isViewFilter counts 2 and 6.
	 */
	protected int getFilterType() {
		switch (_expressionBean.getExpressionBeanType()) {
		case 1:
		case 8:
			return 2;

		case 2:
		case 7:
			return 1;

		case 6:
			return 6;

		default:
			return 3;
		}
	}

	protected String getBeanName() {
		return _expressionBean.getName();
	}

	@Override
	protected String getBeanPath() {
		return _expressionBean.getPath();
	}

	/**
	 * Only bean type 1 applies automatically, and then isApplyCancelEnabled is false.
	 */
	public boolean getAutoApply() {
		if (_expressionBean.getExpressionBeanType() == 1) {
			return true;
		}
		return false;
	}

	public boolean isAutoSynchronizeEnabled() {
		return getAutoApply();
	}

	public boolean isUpdateManagerEnabled() {
		return false;
	}

	public boolean isApplyCancelEnabled() {
		return (!isAutoSynchronizeEnabled()) && isEditable();
	}

	protected boolean showCloseButton() {
		return false;
	}

	protected boolean isMetricDimtyTooltipEnabled() {
		return false;
	}

	protected int getBeanStateLevel() {
		return 1;
	}

	/**
	 * Built once and then reused. The title comes from _titleParam as it is at the first call.
	 */
	protected Editor getEditor() {
		if (_editor == null) {
			_editor = GuiElementFactory.getInstance().newEditor(getAppContext());
			_editor.setWebComponent(_bean);
			_editor.setImageBasePath(getImageFolder());
			_editor.setTitle(getStringFromDescriptorFP(_titleParam));
		}
		return _editor;
	}

	protected boolean isFilterEditorFrameEmpty() {
		return isFilterEmpty(getExpressionBean().getExpression());
	}

	/**
	 * The empty editable, empty read-only and non-empty frames each get their own CSS class.
	 */
	protected String getContentTableClass() {
		if (isFilterEditorFrameEmpty()) {
			if (isEditable()) {
				return "mstrFilterEditorEditableEmpty";
			} else {
				return "mstrFilterEditorEmpty";
			}
		} else {
			return "mstrFilterEditor";
		}
	}

	public WebEvent getRestoreStateEvent() {
		WebEvent restoreStateEvent = null;
		// Only edit modes 3 to 7 have a restore-state event. Any other mode returns null, and the
		// generators then leave that entry out.
		switch (getExpressionBean().getExpressionEditMode()) {
		case 3:
			restoreStateEvent = getExpressionBean().getWebEvent(262144016);
			break;
		case 4:
			restoreStateEvent = getExpressionBean().getWebEvent(262144017);
			break;
		case 5:
			restoreStateEvent = getExpressionBean().getWebEvent(262144018);
			break;
		case 6:
			restoreStateEvent = getExpressionBean().getWebEvent(262144019);
			break;
		case 7:
			restoreStateEvent = getExpressionBean().getWebEvent(262144020);
			break;
		}
		return restoreStateEvent;
	}

	protected void setFormName(String formName) {
		_formName = formName;
	}

	protected String getFormName() {
		return _formName;
	}

	protected void renderDottedLine(MarkupOutput out) {
		// A four-column row holding a one-pixel-high separator table
		Tag groupRowTag = getTagsFactory().newRowTag();
		Tag groupCellTag = getTagsFactory().newCellTag();
		groupRowTag.addChild(groupCellTag);
		groupCellTag.setAttribute("colspan", "4");
		Tag groupTableTag = getTagsFactory().newTableTag();
		groupCellTag.addChild(groupTableTag);
		groupTableTag.setAttribute("width", "100%");
		groupTableTag.setAttribute("cellspacing", "0");
		groupTableTag.setAttribute("cellpadding", "0");
		groupTableTag.setAttribute("border", "0");
		groupTableTag.setCssClass("mstrIconEditBackground");
		Tag rowTag = getTagsFactory().newRowTag();
		groupTableTag.addChild(rowTag);
		Tag cellTag = getTagsFactory().newCellTag();
		rowTag.addChild(cellTag);
		cellTag.setAttribute("height", "1");
		ImageTag imageTag = getTagsFactory().newImageTag();
		imageTag.setSrc(_imgBlank);
		imageTag.setWidth("1");
		imageTag.setHeight("1");
		cellTag.addChild(imageTag);
		groupRowTag.render(out);
	}

	/**
	 * Indexes 1 to 4 pick the AND, OR, AND NOT and OR NOT labels set in
	 * initExpressionBeanTransform. Any other index gives an empty string.
	 */
	public String getOperatorName(int index) {
		String ret = "";
		switch (index) {
		case 1:
			ret = _andDescriptor;
			break;
		case 2:
			ret = _orDescriptor;
			break;
		case 3:
			ret = _andNotDescriptor;
			break;
		case 4:
			ret = _orNotDescriptor;
			break;
		}
		return ret;
	}

	/**
	 * Maps an operator node to the index getOperatorName reads. Function 19 gives 1, or 3 when the
	 * root is a function-21 operator; function 20 gives 2, or 4 in the same case. Any other
	 * function number is returned as it is, and a null node gives -1.
	 */
	private int getOperatorType(WebOperatorNode operatorNode, WebNode filterRootNode) {
		int vOperatorType = -1;
		if (operatorNode == null)
			return vOperatorType;
		vOperatorType = operatorNode.getFunction();
		switch (operatorNode.getFunction()) {
		case 19:
			vOperatorType = 1;
			/* check "not" before "and" */
			if (filterRootNode.getNodeType() == 4) {
				if (((WebOperatorNode) filterRootNode).getFunction() == 21) {
					vOperatorType = 3;
				}
			}
			break;
		case 20:
			vOperatorType = 2;
			/* check "not" before "or" */
			if (filterRootNode.getNodeType() == 4) {
				if (((WebOperatorNode) filterRootNode).getFunction() == 21) {
					vOperatorType = 4;
				}
			}
			break;
		default:
			break;
		}
		return vOperatorType;
	}

	/**
	 * Replaces the first "##" in descriptor 2583 with the braced alias list. With "Objects: ##"
	 * and aliases Region and Year, the result is "Objects: {Region, Year}". It is empty when there
	 * is no working set or the folder is empty.
	 */
	protected String getTooltipReportObjects() {
		String s = "";
		if (getWorkingSet() != null) {
			WebFolder availableObjectsFolder = getAvailableObjectsFolder();
			if (availableObjectsFolder != null && availableObjectsFolder.size() > 0) {
				StringBuffer sbObjectNames = new StringBuffer();
				sbObjectNames.append("{");
				for (int i = 0; i < availableObjectsFolder.size(); i++) {
					WebObjectInfo subobjectInfo = availableObjectsFolder.get(i);
					if (subobjectInfo.getDisplayUnitType() == 4) {
						// Objects of display unit type 4 are left out of the list.
						continue;
					}
					// The buffer holds only "{" (length 1) until the first name goes in, so the
					// separator comes before every name except the first.
					if (sbObjectNames.length() > 1) {
						sbObjectNames.append(", ");
					}
					sbObjectNames.append(getObjectAlias(subobjectInfo));
				}
				sbObjectNames.append("}");
				String toolTipStr = getDescriptor(2583);
				int index = toolTipStr.indexOf("##");
				s = toolTipStr.substring(0, index);
				s = s + sbObjectNames.toString();
				s = s + toolTipStr.substring(index + "##".length());
			}
		}
		return s;
	}

	/**
	 * True only for a shortcut node (expression type 13, node type 5) whose target is a filter
	 * (type 1) with no expression, no root node or no sub-expressions. Anything else gives false.
	 */
	private boolean isEmbeddedFilterEmpty(WebNode node) {
		boolean vEmpty = false;
		if (node != null && ((node.getExpressionType() == 13) && (node.getNodeType() == 5))) {
			WebShortcutNode shortcutNode = (WebShortcutNode) node;
			WebObjectInfo ref = shortcutNode.getTarget();
			if (ref != null && ref.getType() == 1) {
				WebFilter embeddedFilter = (WebFilter) ref;
				if (embeddedFilter.getExpression() == null || embeddedFilter.getExpression().getRootNode() == null
						|| embeddedFilter.getExpression().getSubExpressionCount() == 0) {
					vEmpty = true;
				}
			}
		}
		return vEmpty;
	}
}
