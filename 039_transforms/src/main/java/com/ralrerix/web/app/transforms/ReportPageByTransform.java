/*
 * Renders a report's page-by area as an editor panel. The panel's title bar shows the output of
 * the bean's "ReportStylePageByInfo" style. Its body lists each page-by unit with a label, pivot
 * and remove buttons, and either a dropdown of elements or the current element as text.
 * initializeProperties must run before transformForRequestSuccessful, because it sets the display
 * mode and feature flags that isOpen and the render methods read. In view mode renderPageBy walks
 * the grid's page headers; when getDesignMode() is 1, renderPageByInDesignMode walks axis 3 of the
 * template. DHTML output writes span attributes and img tags with cmdid/cmdvl values; other output
 * wraps the strip in a table and form and writes event anchors or input images.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.EditorImpl;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Reports only a center area, and every render hook draws the same page-by strip through
 * renderPageBy.
 */
@Deprecated
public class ReportPageByTransform extends AbstractReportGridTransform {
	/**
	 * Used as the source class name in every entering, exiting and logp call below.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportPageByTransform";

	//Internel flag to set the Pageby display mode: 0:do not display, 1:info only, 2: present for pivoting and replacing all pageby elements
	private int DISPLAY_NONE = 0;
	/**
	 * The modes are compared by value against _displayMode; only initializeProperties picks one.
	 */
	private int DISPLAY_INFO_ONLY = 1;
	private int DISPLAY_ALL = 2;

	/**
	 * Starts at DISPLAY_NONE, so isOpen returns false until initializeProperties has run, unless
	 * getDesignMode() is 1.
	 */
	private int _displayMode = DISPLAY_NONE;

	/**
	 * Created and registered in the constructor; showPageByDetails is read through isTrue in
	 * showPageByDetails().
	 */
	protected FormalParameter automaticPageBy;
	protected FormalParameter showPageByDetails;
	protected FormalParameter imgApply;

	/**
	 * Null until initializeCss runs; used as the CSS class of the plain-text spans in both render
	 * paths.
	 */
	private String _cssPageByText;

	/**
	 * When false, renderPageByHeaders shows only the current element's name; when true it builds a
	 * select list of all elements.
	 */
	private boolean _isSwitchPagebyElementAllowed;
	/**
	 * True only when the report bean has "auto-pageby" and its output format is 2. It makes a
	 * non-DHTML select submit on change and suppresses the separate apply image button.
	 */
	private boolean _autoPageBy;

	/**
	 * Set by renderPageBy (event 6005) and renderPageByInDesignMode (event 6008), and read by
	 * renderPageByHeaders, which emits its select only when this is non-null. It must therefore be
	 * assigned before the headers are rendered.
	 */
	private WebEvent pagebyEvent = null;

	public ReportPageByTransform() {
		// Registers the three parameters specific to this transform with their defaults: both
		// flags are false and the image name is a file name.
		automaticPageBy = addFormalParameter("autoPageBy", 4, Boolean.FALSE, "This is the flag used in the transform to specify whether the dropdown lists will submit form immediately when user changes it.");
		showPageByDetails = addFormalParameter("showPageByDetails", 4, Boolean.FALSE, "This is the flag used in the transform to specify whether to show or hide the page by section.");
		imgApply = addFormalParameter("imgApply", 1, "IconCheck_colored.gif", "This is the image name for apply image used in the transform");
		// Names the client-side script class used for this component.
		scriptClass.setValue("mstrPageByImpl");
		
		// Marks the transform's own parameters and the inherited pivot, remove, rename,
		// context-menu and drag-and-drop parameters as usable.
		setAnnotation(automaticPageBy, FormalParameterAnnotation.USABLE);
		setAnnotation(showPageByDetails, FormalParameterAnnotation.USABLE);
		setAnnotation(imgApply, FormalParameterAnnotation.USABLE);
		setAnnotation(contextMenuName, FormalParameterAnnotation.USABLE);
		setAnnotation(isContextMenuEnabled, FormalParameterAnnotation.USABLE);
		setAnnotation(isDragAndDropEnabled, FormalParameterAnnotation.USABLE);
		setAnnotation(showPivotPara, FormalParameterAnnotation.USABLE);
		setAnnotation(showPivotRMC, FormalParameterAnnotation.USABLE);
		setAnnotation(showRemovePara, FormalParameterAnnotation.USABLE);
		setAnnotation(showRemoveRMC, FormalParameterAnnotation.USABLE);
		setAnnotation(showRenameRMC, FormalParameterAnnotation.USABLE);
	}

	public void initializeCss() {
		// The FINE check skips building entering/exiting records, and their argument arrays, when
		// tracing is off.
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}

		super.initializeCss();
		// Built from the shared prefix; a prefix "abc" gives "abcpageby-text".
		_cssPageByText = _cssPrefix + "pageby-text";
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
	}

	public void initializeProperties() {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeProperties");
		}

		// Superclass properties are initialized before the bean, design mode and features are read
		// here.
		super.initializeProperties();

		ReportBean reportBean = getReportBean();
		// Design mode 1 is copied into reportDesignModePara; any other mode leaves that parameter
		// untouched.
		if (getDesignMode() == 1) {
			this.reportDesignModePara.setValue(1);
		} 

		// The switch flag is read from _bean, while the auto flag is read from the report bean
		// together with its output format.
		_isSwitchPagebyElementAllowed = _bean.isFeatureAvailable("switch-pageby-element");
		_autoPageBy = reportBean.isFeatureAvailable("auto-pageby") && reportBean.getOutputFormat() == 2;

		// determine the display mode
		if (_bean.isFeatureAvailable("switch-pageby-element")) {
			if (isPageByEmpty(reportBean)) {
				if (showPageByDetails()) {
					_displayMode = DISPLAY_INFO_ONLY;
				} 
				else {
					_displayMode = DISPLAY_NONE;
				}
			} 
			else {
				if (showPageByDetails()) {
					_displayMode = DISPLAY_ALL;
				} 
				else {
					_displayMode = DISPLAY_INFO_ONLY;
				}
			}
		} 
		else {
			if(isPageByEmpty(reportBean)) {
				_displayMode = DISPLAY_NONE;
			} 
			else {
				_displayMode = DISPLAY_INFO_ONLY;
			}
		}

		// Clears the inherited width parameter so that no width value is set for this area.
		width.setValue("");

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeProperties");
		}
	}

	/**
	 * determines whether the pageby element is empty or not
	 * @return true is pageby element is empty, false otherwise
	 */
	protected boolean isPageByEmpty(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isPageByEmpty", new Object[] {reportBean});
		}

		// Starts as true, so a null header set, an empty one, or a failure reading the grid all
		// count as empty.
		boolean retVal = true;
		try {
			// Any link of this chain that throws is caught below; only a non-null set with at
			// least one entry marks the page-by as non-empty.
			WebGridHeaders pageHeaders = reportBean.getReportData().getWebReportGrid().getPageHeaders();
			if(pageHeaders != null && pageHeaders.size() > 0) {
				retVal = false;
			}
		} 
		catch (WebObjectsException e) {
			// Failures are only logged at WARNING, and the method still returns true.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isPageByEmpty", "error description");
		}
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isPageByEmpty", "error description");
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isPageByEmpty", String.valueOf(retVal));
		}

		return retVal;
	}

	/**
	 * determines whether the area is open
	 * @return true if it's open
	 */
	protected boolean isOpen() {
		// Design mode 1 forces the area open even with DISPLAY_NONE, so design mode can show its
		// empty-axis message.
		return  _displayMode != DISPLAY_NONE || getDesignMode() == 1;
	}

	public void transformForRequestSuccessful(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{out});
		}

		ReportBean reportBean = getReportBean();

		// When the area is closed nothing is written apart from trace logging.
		if(isOpen()) {
			try {
				//====== create the editor container
				Editor editor = new EditorImpl();
				// Title text comes from descriptor 2103; the OR keeps the editor's existing
				// display flags and adds bit 0x20.
				editor.setTitle(getDescriptor(2103));
				editor.setDisplayFlags(editor.getDisplayFlags() | 0x20);

				// set up properties for the container.
				editor.setTitleCss("titlebar");
				editor.setTitleElementsCss(_cssPrefix + "pageby-title-elements"); 
				editor.setContentsCss("body");
				editor.setGlobalCss("mstrPanelPortrait");
				editor.setGlobalContentCss("pane");
				if (getDesignMode() == 1) {
					editor.setGlobalCss("mstrPanelPortrait");
				}
				editor.setSpaceAfterEditor(false);
				// Design mode 1 fills the contents from the template axis and sets no title
				// elements; view mode puts the page-by info output in the title bar.
				if (getDesignMode() == 1) {
					renderPageByInDesignMode(editor.getContents(), reportBean);
				}
				else{	        		
					MarkupOutput pageByTitleBar = WebBeanFactory.getInstance().newMarkupOutput();

					String pageByInfoStyle = "ReportStylePageByInfo";
					// The style is registered on the bean before transform looks it up by the same
					// name.
					BeanHelper.addStyle(reportBean, pageByInfoStyle);

					final MarkupOutput xml = reportBean.transform(pageByInfoStyle);
					pageByTitleBar.append(xml);

					editor.setTitleElements(pageByTitleBar);

					// Only DISPLAY_ALL fills the body; DISPLAY_INFO_ONLY leaves the panel showing
					// just the title bar info.
					if (_displayMode == DISPLAY_ALL) {
						renderPageBy(editor.getContents(), reportBean);
					}
				}
				// The editor is rendered only after its title elements and contents are filled, so
				// a failure before this point leaves the editor out of the output.
				out.append(editor.renderElement());

				// In DHTML the context-menu script follows the panel; getContextMenuManager can
				// return null when the bean context is not an AppContext.
				if (isDHTML) {
					ContextMenuManager m = getContextMenuManager();
					if (m != null) {
						out.append(m.getScriptOutput());
					}
				}
			} 
			catch (Exception e) {
				// Any exception from building the panel becomes an error message with descriptor
				// 811 and the exception text.
				displayError(out, 
						CLASS_NAME, 
						"transformForRequestSuccessful",
						e,
						getDescriptor(811), 
						e.getMessage());
			}
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	protected ContextMenuManager getContextMenuManager() {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getContextMenuManager");
		}

		// A null or empty contextMenuName falls back to the bean name plus "_PBM"; a bean named
		// "rb1" gives "rb1_PBM".
		String conmenuName = (String) contextMenuName.getValue();
		if(conmenuName == null || conmenuName.length() == 0) {
			conmenuName = _bean.getName() + "_PBM"; // use the default name.
		}
		// The name is always non-empty here. The lookup runs only while no manager is cached, so
		// the first manager found is reused on later calls, even if the name changes.
		if (conmenuName != null && conmenuName.length() > 0 && _contextMenuManager == null) {
			BeanContext beanContext = getReportBean().getBeanContext();

			// Only an AppContext supplies managers; otherwise the cached field, possibly null, is
			// returned.
			if (beanContext != null && beanContext instanceof AppContext) {
				_contextMenuManager = ((AppContext) beanContext).getContextMenuManager(conmenuName);
			}
		}

		ContextMenuManager retval = _contextMenuManager;

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getContextMenuManager", retval);
		}

		return retval;

	}

	/**
	 * Transform for Pivot/pagby in view mode
	 * @param out the output object
	 * @param bean the reportbean 
	 */
	private void renderPageBy(MarkupOutput out, ReportBean bean) {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPageBy", new Object[]{out, bean});
		}

		try {
			// A grid without page headers makes the loop below fail with an exception, which is
			// not among those caught here.
			WebGridHeaders pageHeaders = bean.getReportData().getWebReportGrid().getPageHeaders();
			// View mode uses event 6005; its argument names build the form name, the apply image
			// and the select ids.
			pagebyEvent = bean.getWebEvent(6005);
			// Outside DHTML the strip sits in one table cell inside a POST form for the event,
			// with the event's hidden inputs; the closing tags are appended after the loop.
			if (!isDHTML && pagebyEvent != null) {
				HTMLHelper.generateTABLE(out, 0, "100%", "0", "0", "0", "#EEEEEE", "");
				getEventManager().generateIframeOpenFormForEvent(out,
						0, pagebyEvent, pagebyEvent.getArgumentName(6007), "POST");
				HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, pagebyEvent);
				out.append("\n<TR>");
				out.append("\n<TD>");
			}
			// prevUnitIndex makes consecutive header levels of the same unit share one span.
			// displayPosition gives the span id and DPT value, and it is incremented only where
			// DPT is written.
			int prevUnitIndex = -1;
			int displayPosition = 1;
			for (int i=0;i<pageHeaders.size();i++) {
				WebHeaders pageHeader = pageHeaders.get(i);
				// Walks down the nested header levels: each level's current element supplies the
				// next level through getChildren, and the walk stops at a null level or a level
				// with no current element.
				while (pageHeader!=null) {
					WebHeader crtHeader = pageHeader.getCurrentElement();
					if (crtHeader==null) {
						break;
					}
					if (crtHeader.getUnitIndex()!=prevUnitIndex) {
						try {
							WebTitle title = crtHeader.getTitle();
							WebTemplateUnit unit = title.getWebTemplateUnit();
							String headerLabel = null;
							// dimension units are labelled by their first sub title
							if(unit.getUnitType() == 2 && title.getGridSubTitles().size() > 0) {
								WebSubTitle subTitle = title.getGridSubTitles().get(0);
								headerLabel = subTitle.getName();
							}else{
								headerLabel = unit.getAlias();
							}
							out.append("<span id=\"pbk");
							out.append(String.valueOf(displayPosition));
							out.append("\"");
							// DHTML spans carry the attributes read by client script: drag targets
							// when drag-and-drop is on, axis 3, display position, style and the
							// "pbel" type.
							if (isDHTML) {
								if (isDragAndDropEnabled()) {
									out.append(" DG=\"TRUE\" TG=\"TRUE\"");
								}
								out.append(" AX=\"3\" DPT=\"" + String.valueOf(displayPosition++) + "\" STY=\"ATT\"");
								out.append(" ty=\"pbel\"");
								// A type 3 unit gets MH="TRUE" and empty oid/oty; other units get
								// their object ID and type from the helper.
								if (unit.getUnitType() == 3) {
									out.append(" MH=\"TRUE\" oid=\"\" oty=\"\"");
								} else {
									String objectID = ViewBeanTransformHelper.getObjectID(unit);
									int objectType = ViewBeanTransformHelper.getObjectType(unit);
									out.append(" oid=\"");
									out.append(objectID);
									out.append("\" oty=\"");
									out.append(String.valueOf(objectType));
									out.append("\"");
								}
								out.append(" DS=\"");
								// The label is XML-attribute-encoded for DS and HTML-encoded for
								// the visible label.
								out.append(XMLUtils.encodeXMLAttribute(headerLabel));
								out.append("\" ");
								if (isContextMenuEnabled()) {
									buildContextMenuForPageByItem(out, bean, crtHeader.getTitle());
								}
								out.append(" class=\"pgby\" nowrap=\"1\" onmouseover=\"this.className='pgby pgbyHover'\" onmouseout=\"this.className='pgby'\" >");
							}else {
								out.append(" class=\"pgby\" nowrap=\"1\" onmouseover=\"this.className='pgby pgbyHover'\" onmouseout=\"this.className='pgby'\" >");
							}
							out.append("<label>");
							out.appendHtml(headerLabel);
							out.append("</label>&nbsp;");
							renderPageByTitle(out, bean, crtHeader.getTitle());
							// Recorded before the headers are rendered, so the next header of this
							// unit is skipped even if rendering fails partway.
							prevUnitIndex = crtHeader.getUnitIndex();
							// Receives the current level's header collection, whose elements fill
							// the dropdown.
							renderPageByHeaders(out, crtHeader.getTitle(), pageHeader);
							out.append("</span>");
						}
						catch (WebObjectsException e) {
							// A failure on one header is logged and the walk continues with the
							// next level.
							Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPageBy", "Cannot render header " + crtHeader.getDisplayName(), e);
						}
					}
					pageHeader = crtHeader.getChildren();
				}
			}
			// The apply image is shown only when switching is allowed, selects do not submit on
			// their own, and the event exists; it is named by argument 6009 and sized 22 by 21.
			if (_isSwitchPagebyElementAllowed && !_autoPageBy && pagebyEvent != null) {
				InputTag inputTag = HTMLHelper.newInputImage(pagebyEvent.getArgumentName(6009), _imgShiftLeft, "22", "21", getDescriptor(2143), newNamespaceEncoder());
				inputTag.setAttribute("align", "absmiddle");
				inputTag.render(out);
			}
			if (!isDHTML) {
				out.append("\n</TD>");
				out.append("\n</TR>");
				out.append("\n</FORM>");
				out.append("\n</TABLE>");
			}
		}
		catch (WebObjectsException e) {
			// Failures reading the grid or its headers show an error message with descriptor 811
			// in place of the strip.
			displayError(out, 
					CLASS_NAME, 
					"renderPageBy",
					e,
					getDescriptor(811), 
					e.getMessage());
		}
		catch (WebBeanException e) {
			displayError(out, 
					CLASS_NAME, 
					"renderPageBy",
					e,
					getDescriptor(811), 
					e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPageBy");
		}
	}

	/**
	 * Transform for Pivoting buttons in view mode
	 * @param out the output object
	 * @param title WebTitle
	 * @param bean the reportbean 
	 */
	private void renderPageByTitle(MarkupOutput out, ReportBean bean,
			WebTitle title) throws WebObjectsException {
		// Reused for each button; each non-DHTML button is rendered only when its own event lookup
		// returns non-null.
		WebEvent pivotEvent = null;
		if(showPivot()){
			// Holds getDesignMode() != 1 and is passed as the last argument to every event helper.
			boolean isInDsgnerMode = getDesignMode() != 1;
			int position = title.getPosition();
			// The left button is omitted for the first unit. DHTML emits an img with cmdid "move"
			// and cmdvl "l" for client script; otherwise a pivot event moves the unit from axis 3,
			// position p, to axis 3, position p-1 (position 2 goes to 1), wrapped in an anchor.
			if (!title.isFirst()) {
				if (isDHTML) {
					Tag imgNode = TagsFactory.getInstance().newImageTag();
					imgNode.setAttribute("src", _imgShiftLeft);
					imgNode.setAttribute("title", getDescriptor(142));
					imgNode.setAttribute("cmdid", "move");
					imgNode.setAttribute("cmdvl", "l");
					imgNode.render(out);
				}
				else {
					pivotEvent = ReportTransformHelper.getSinglePivotEvent(bean, String.valueOf(3), String.valueOf(position), String.valueOf(3), String.valueOf(position-1), isInDsgnerMode);
					if (pivotEvent != null) {
						getEventManager().generateIframeOpenAnchor(out, pivotEvent);
						ImageTag imgNode = getTagsFactory().newImageTag();
						imgNode.setSrc(_imgShiftLeft);
						imgNode.setWidth("16");
						imgNode.setHeight("16");
						imgNode.setAlt(getDescriptor(142));
						imgNode.render(out);
						HTMLHelper.generateCloseAnchor(out);
					}
				}
			}
			// The right button is omitted for the last unit and targets position p+1; position 2
			// goes to 3.
			if (!title.isLast()) {
				if (isDHTML) {
					Tag imgNode = TagsFactory.getInstance().newImageTag();
					imgNode.setAttribute("src", _imgShiftRight);
					imgNode.setAttribute("title", getDescriptor(143));
					imgNode.setAttribute("cmdid", "move");
					imgNode.setAttribute("cmdvl", "r");
					imgNode.render(out);
				}
				else {
					pivotEvent = ReportTransformHelper.getSinglePivotEvent(bean, String.valueOf(3), String.valueOf(position), String.valueOf(3), String.valueOf(position+1), isInDsgnerMode);
					if (pivotEvent != null) {
						getEventManager().generateIframeOpenAnchor(out, pivotEvent);
						ImageTag imgNode = getTagsFactory().newImageTag();
						imgNode.setSrc(_imgShiftRight);
						imgNode.setWidth("16");
						imgNode.setHeight("16");
						imgNode.setAlt(getDescriptor(143));
						imgNode.render(out);
						HTMLHelper.generateCloseAnchor(out);
					}
				}
			}
			// Always shown while pivoting is on: the non-DHTML event moves the unit from axis 3 to
			// axis "1", position "1", and DHTML uses cmdvl "tr".
			if (isDHTML) {
				Tag imgNode = TagsFactory.getInstance().newImageTag();
				imgNode.setAttribute("src", _imgShiftLeftDown);
				imgNode.setAttribute("title", getDescriptor(137));
				imgNode.setAttribute("cmdid", "move");
				imgNode.setAttribute("cmdvl", "tr");
				imgNode.render(out);
			}
			else {
				pivotEvent = ReportTransformHelper.getSinglePivotEvent(bean, "3", String.valueOf(position), "1", "1", isInDsgnerMode);
				if (pivotEvent != null) {
					getEventManager().generateIframeOpenAnchor(out, pivotEvent);
					ImageTag imgNode = getTagsFactory().newImageTag();
					imgNode.setSrc(_imgShiftLeftDown);
					imgNode.setWidth("16");
					imgNode.setHeight("16");
					imgNode.setAlt(getDescriptor(137));
					imgNode.render(out);
					HTMLHelper.generateCloseAnchor(out);
				}
			}
			// Same as above but to axis "2", position "1", with cmdvl "tc".
			if (isDHTML) {
				Tag imgNode = TagsFactory.getInstance().newImageTag();
				imgNode.setAttribute("src", _imgShiftRightDown);
				imgNode.setAttribute("title", getDescriptor(141));
				imgNode.setAttribute("cmdid", "move");
				imgNode.setAttribute("cmdvl", "tc");
				imgNode.render(out);
			}
			else {
				pivotEvent = ReportTransformHelper.getSinglePivotEvent(bean, "3", String.valueOf(position), "2", "1", isInDsgnerMode);
				if (pivotEvent != null) {
					getEventManager().generateIframeOpenAnchor(out, pivotEvent);
					ImageTag imgNode = getTagsFactory().newImageTag();
					imgNode.setSrc(_imgShiftRightDown);
					imgNode.setWidth("16");
					imgNode.setHeight("16");
					imgNode.setAlt(getDescriptor(141));
					imgNode.render(out);
					HTMLHelper.generateCloseAnchor(out);
				}
			}
			// With "web-remove-from-grid" the event removes the unit at axis 3 and this position,
			// with tip 2214. Otherwise it removes from the working set, using all metrics for a
			// type 3 title or the title's target for others, with tip 2216.
			if (showRemove()) {
				String removeTip = getDescriptor(2214); 
				if (bean.isFeatureAvailable("web-remove-from-grid")) { 
					pivotEvent = ReportTransformHelper.getRemoveTemplateUnitEvent(bean, String.valueOf(3), String.valueOf(position), isInDsgnerMode);
				}
				else{
					try {
						if (title.getType() == 3) {
							pivotEvent = ReportTransformHelper.getRemoveWorkingSetAllMetricsEvent(bean, isInDsgnerMode);
						} 
						else {
							pivotEvent = ReportTransformHelper.getRemoveWorkingSetUnitEvent(bean, title.getTarget(), isInDsgnerMode);
						}
					}
					catch (WebObjectsException e) {
					}
					removeTip = getDescriptor(2216); 
				}								
				if (isDHTML){
					Tag imgNode = TagsFactory.getInstance().newImageTag();
					imgNode.setAttribute("src", _imgRemove);
					imgNode.setAttribute("title", removeTip);
					imgNode.setAttribute("cmdid", "rmv");
					imgNode.setAttribute("cmdvl", "x");
					imgNode.render(out);
				}
				else {
					if (pivotEvent != null) {
						getEventManager().generateIframeOpenAnchor(out, pivotEvent);
						ImageTag imgNode = getTagsFactory().newImageTag();
						imgNode.setSrc(_imgRemove);
						imgNode.setWidth("16");
						imgNode.setHeight("16");
						imgNode.setAlt(removeTip);									
						imgNode.render(out);
						HTMLHelper.generateCloseAnchor(out);
					}
				}
			}

		}
		// Written even when pivoting is hidden, so a space always separates the buttons from the
		// element list.
		out.append("&nbsp;");
	}

	/**
	 * the dropdown list or hyper text of current pagebys element
	 * @param out the output object
	 * @param title WebTitle
	 * @param headers WebHeaders
	 */
	private void renderPageByHeaders(MarkupOutput out, WebTitle title, WebHeaders headers){
		// Null headers produce no output for this unit.
		if (headers != null) {
			// Without switching, only the current element's display name is shown, HTML-appended
			// into a span with the page-by text class.
			if (!_isSwitchPagebyElementAllowed) {
				Tag spanTag = TagsFactory.getInstance().newSpanTag();
				spanTag.setCssClass(_cssPageByText);
				spanTag.getContent().appendHtml(headers.getCurrentElement().getDisplayName());
				spanTag.render(out);
			}
			else {
				//add oid to help context menu when metrics is on pageby
				boolean isMergedMetrics = Boolean.FALSE;
				try {
					isMergedMetrics = title.getWebTemplateUnit().getUnitType() == 3;
				} catch (WebObjectsException e) {
					Log.logger.log(Level.WARNING, e.getMessage());

				}
				WebHeader crtHeader = null;
				// The select is emitted only when both the title and the event exist; otherwise
				// this unit gets no element list.
				if (title != null && pagebyEvent != null) {
					int index = title.getPosition();
					Tag selectTag = TagsFactory.getInstance().newSelectTag();
					selectTag.setAttribute("size", "1");
					// The id combines event argument 6008 with the unit's position, giving one
					// select per page-by unit.
					selectTag.setId(pagebyEvent.getArgumentName(6008, index));
					// Outside DHTML with auto page-by, changing the selection submits the form
					// named by argument 6007, unless the chosen option's value is -1.
					if ((_autoPageBy&&!isDHTML)) {
						StringBuffer strBuf = new StringBuffer("");
						strBuf.append("\"var oForm = getObj('");
						strBuf.append(pagebyEvent.getArgumentName(6007));
						strBuf.append("');  if (this.options[this.selectedIndex].value != -1 ) submitForm(oForm);\"");
						selectTag.setAttribute("onChange", strBuf.toString());
					}
					for (int j = 0; j < headers.size(); j++) {
						crtHeader = headers.get(j);
						Tag optionTag = selectTag.addChild("option");
						optionTag.setAttribute("value", index + "\u001F" + crtHeader.getWebElement().getID());
						// Marks the grid's current element as the initial selection.
						if (crtHeader.isCurrentElement()) {
							optionTag.setAttribute("selected", "1");
						}
						if (isMergedMetrics) {
							// The cast assumes that every header of a type 3 unit is a
							// WebMetricHeader.
							optionTag.setAttribute("oid", ((WebMetricHeader)crtHeader).getWebMetric().getID());
						}
						optionTag.addTextChild(crtHeader.getDisplayName(), true);
					}
					selectTag.render(out);
				} 

			}
		}
	}

	/**
	 * Transform for pageby in designer mode
	 * @param out the output object
	 * @param bean the reportbean 
	 */
	private void renderPageByInDesignMode(MarkupOutput out, ReportBean bean) {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPageByInDesignMode", new Object[]{out, bean});
		}

		//retrieve WebObject infomation
		WebTemplate template = null;
		WebAxis axis = null;
		int axisSize = 0;
		WebTemplateUnit unit = null;
		int position = 0;
		// Design mode reads units from axis 3 of the report instance's template instead of from
		// grid headers.
		try {
			template = bean.getReportInstance().getTemplate();
			axis = template.getAxis(3);
			axisSize = axis.size();
		} 
		catch (WebObjectsException e) {
			// On failure the error is shown, the exit is logged, and the method returns without
			// writing the strip.
			displayError(out, 
					CLASS_NAME, 
					"renderPageByInDesignMode",
					e,
					getDescriptor(811), 
					"Error when getting WebObject info");

			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.exiting(CLASS_NAME, "renderPageByInDesignMode");
			}
			return;
		}
		catch (WebBeanException e) {
			displayError(out, 
					CLASS_NAME, 
					"renderPageByInDesignMode",
					e,
					getDescriptor(811), 
					"Error when getting WebObject info");

			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.exiting(CLASS_NAME, "renderPageByInDesignMode");
			}
			return;
		}
		// Design mode uses event 6008; its arguments 6014 and 6015 prefix the button input names
		// below.
		pagebyEvent = bean.getWebEvent(6008);
		if (!isDHTML && pagebyEvent != null) {
			HTMLHelper.generateTABLE(out, 0, "100%", "0", "0", "0", "#EEEEEE", "");
			getEventManager().generateIframeOpenFormForEvent(out, 0, pagebyEvent, pagebyEvent.getArgumentName(6007), "POST");
			// The hidden inputs get the extra isDHTML and 2 arguments, and the event source's
			// default state level is set to 2.
			HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, pagebyEvent, isDHTML, 2);
			pagebyEvent.getSource().setDefaultStateLevel(2);
			out.append("\n<TR>");
			out.append("\n<TD>");
		}

		// An empty axis shows only the descriptor 2020 text in a page-by text span.
		if (axisSize == 0) {
			Tag spanTag = TagsFactory.getInstance().newSpanTag();
			spanTag.setCssClass(_cssPageByText);
			spanTag.getContent().appendHtml(getDescriptor(2020));
			spanTag.render(out);
		}
		else if (pagebyEvent != null) {
			StringBuffer temp = new StringBuffer();
			String pivotEventMoveTo = pagebyEvent.getArgumentName(6014);
			String pivotEventRemove = pagebyEvent.getArgumentName(6015);
			for (int i = 0; i < axisSize; i++) {
				unit = axis.get(i);
				position = unit.getPosition();

				// The alias wins when non-empty; otherwise the unit name is used.
				String headerLabel = "";
				if(unit.getAlias().length() > 0){
					headerLabel = unit.getAlias();
				}
				else{
					headerLabel = unit.getName();
				}


				out.append("<span id=\"pbk");
				// Span ids are 1-based by loop index; the first unit gets "pbk1".
				out.append(String.valueOf(i+1));
				out.append("\"");
				if (isDHTML) {
					if (isDragAndDropEnabled()) {
						out.append(" DG=\"TRUE\" TG=\"TRUE\"");
					}
					out.append(" AX=\"3\" DPT=\"" + String.valueOf(i+1) + "\" STY=\"ATT\"");
					out.append(" ty=\"pbel\"");
					// For the type 3 unit, mid lists every template metric as ID|encoded name
					// joined by "~"; metrics "m1" Sales and "m2" Cost give "m1|Sales~m2|Cost".
					if (unit.getUnitType() == 3) {
						out.append(" MH=\"TRUE\" oid=\"\" oty=\"\"");
						StringBuffer allMetricsWithNames = new StringBuffer("");
						WebTemplateMetrics metrics = template.getTemplateMetrics();
						for (int k = 0; k < metrics.size(); k++) {
							try {
								WebMetric currentMetric = metrics.get(k).getMetric();
								allMetricsWithNames.append(currentMetric.getID() + "|" + HTMLHelper.encode(currentMetric.getDisplayName()) + "~");
							}
							catch (IndexOutOfBoundsException e) {
								// A metric that cannot be read is logged and left out of the list.
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPageByInDesignMode", e.getMessage());
							}
						}
						if (allMetricsWithNames.length() > 0) {
							// mid is omitted entirely when no metric was read.
							allMetricsWithNames.deleteCharAt(allMetricsWithNames.length()-1); //trim the last tilde sign
							out.append(" mid=\"" + allMetricsWithNames.toString() + "\"");
						}
					} 
					else {
						StringBuffer crtAttrFormIDs = new StringBuffer();
						StringBuffer crtAttrFormUseNames = new StringBuffer();
						String objectID = "";
						String attrFormTypes = "";
						String separator = "";

						if (unit.getUnitType() == 1) {
							WebAttributeForms forms = null;
							WebAttributeForm  currentForm = null;
							WebTemplateAttribute crtAttr = (WebTemplateAttribute) unit.getTarget();
							forms = crtAttr.getForms();
							for (int k = 0; forms != null && k < forms.size(); k++) {
								currentForm = forms.get(k);
								crtAttrFormIDs.append(separator + XMLUtils.encodeXMLAttribute(currentForm.getID()));
								crtAttrFormUseNames.append(separator + XMLUtils.encodeXMLAttribute(currentForm.getUseName()));
								separator = "\u001F";
							}
							
							try {
								// A failure building the form list is logged and leaves FRMLIST
								// out.
								attrFormTypes = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(bean.getReportInstance().getWorkingSet(), crtAttr, false);
							} catch (Exception e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPageByInDesignMode", e.getLocalizedMessage());
							}
						}  
						objectID = ViewBeanTransformHelper.getObjectID(unit);
						int objectType = ViewBeanTransformHelper.getObjectType(unit);
						out.append(" oid=\"");
						out.append(objectID);
						out.append("\" oty=\"");
						out.append(String.valueOf(objectType));
						out.append("\"");

						// FRMID and FRMNAME are written only when the attribute has at least one
						// form.
						if (crtAttrFormIDs.length() > 0) {
							out.append(" FRMID=\"");
							out.append(crtAttrFormIDs.toString());
							out.append("\" FRMNAME=\"");
							out.append(crtAttrFormUseNames.toString());
							out.append("\"");
						}

						if (attrFormTypes.length() > 0) {
							out.append(" FRMLIST=\"");
							out.append(attrFormTypes);
							out.append("\"");
						}
					}
					out.append(" DS=\"");
					// Here DS is written with appendHtml rather than the XML-attribute encoding
					// used in view mode.
					out.appendHtml(headerLabel);
					out.append("\" ");
					if (isContextMenuEnabled()) {
						// The unit is passed directly, skipping the WebTitle lookup used in view
						// mode.
						buildContextMenuForPageByItem(out, bean, unit);
					}
				}

				// Written in both output kinds; in DHTML it follows the attributes above.
				out.append(" class=\"pgby\" nowrap=\"1\" onmouseover=\"this.className='pgby pgbyHover'\" onmouseout=\"this.className='pgby'\" >");

				out.append("<label>");
				out.appendHtml(headerLabel);
				out.append("</label>&nbsp;");

				//begin show buttons
				temp = null;
				if(showPivot()){

					// Positions run from 1 to axisSize: the left button needs position > 1 and the
					// right one needs position < axisSize.
					if (position > 1) {
						if (isDHTML) {
							Tag imgNode = TagsFactory.getInstance().newImageTag();
							imgNode.setAttribute("src", _imgShiftLeft);
							imgNode.setAttribute("title", getDescriptor(142));
							imgNode.setAttribute("cmdid", "move");
							imgNode.setAttribute("cmdvl", "l");
							imgNode.render(out);
						}
						else {
							// The input name is prefix + "3,p,3,p-1"; with prefix P at position 2
							// it is "P3,2,3,1".
							temp = new StringBuffer(20);
							temp.append(pivotEventMoveTo);
							temp.append(3);
							temp.append(",");
							temp.append(String.valueOf(position)); //current axis and position
							temp.append(",");
							temp.append(3); //move to area
							temp.append(",");
							temp.append(String.valueOf(position-1)); //target position in pagebys
							HTMLHelper.newInputImage(temp.toString(), _imgShiftLeft, "16", "16", getDescriptor(142), newNamespaceEncoder()).render(out);
						}
					}

					if (position < axisSize) {
						if (isDHTML) {
							Tag imgNode = TagsFactory.getInstance().newImageTag();
							imgNode.setAttribute("src", _imgShiftRight);
							imgNode.setAttribute("title", getDescriptor(143));
							imgNode.setAttribute("cmdid", "move");
							imgNode.setAttribute("cmdvl", "r");
							imgNode.render(out);
						}
						else {
							// The same pattern targets p+1; at position 2 it is "P3,2,3,3".
							temp = new StringBuffer(20);
							temp.append(pivotEventMoveTo);
							temp.append(3);
							temp.append(",");
							temp.append(String.valueOf(position)); //current axis and position
							temp.append(",");
							temp.append(3); //move to area
							temp.append(",");
							temp.append(String.valueOf(position+1)); //target position in pagebys
							HTMLHelper.newInputImage(temp.toString(), _imgShiftRight, "16", "16", getDescriptor(143), newNamespaceEncoder()).render(out);
						}
					}

					if (isDHTML) {
						Tag imgNode = TagsFactory.getInstance().newImageTag();
						imgNode.setAttribute("src", _imgShiftLeftDown);
						imgNode.setAttribute("title", getDescriptor(137));
						imgNode.setAttribute("cmdid", "move");
						imgNode.setAttribute("cmdvl", "tr");
						imgNode.render(out);
					}
					else {
						// The target is axis 1, position 1; at position 2 it is "P3,2,1,1".
						temp = new StringBuffer(20);
						temp.append(pivotEventMoveTo);
						temp.append(3);
						temp.append(",");
						temp.append(String.valueOf(position)); //current axis and position
						temp.append(",");
						temp.append(1); //move to area
						temp.append(",");
						temp.append(1); //target position
						HTMLHelper.newInputImage(temp.toString(), _imgShiftLeftDown, "16", "16", getDescriptor(137), newNamespaceEncoder()).render(out);
					}

					if (isDHTML) {
						Tag imgNode = TagsFactory.getInstance().newImageTag();
						imgNode.setAttribute("src", _imgShiftRightDown);
						imgNode.setAttribute("title", getDescriptor(141));
						imgNode.setAttribute("cmdid", "move");
						imgNode.setAttribute("cmdvl", "tc");
						imgNode.render(out);
					}
					else {
						// The target is axis 2, position 1; at position 2 it is "P3,2,2,1".
						temp = new StringBuffer(20);
						temp.append(pivotEventMoveTo);
						temp.append(3);
						temp.append(",");
						temp.append(String.valueOf(position)); //current axis and position
						temp.append(",");
						temp.append(2); //move to area
						temp.append(",");
						temp.append(1); //target position
						HTMLHelper.newInputImage(temp.toString(), _imgShiftRightDown, "16", "16", getDescriptor(141), newNamespaceEncoder()).render(out);
					}
					if (showRemove()) {
						temp = null;
						String removeTip = null;
						// The tip follows the same feature split as view mode: 2214 with grid
						// removal and 2216 without.
						if (bean.isFeatureAvailable("web-remove-from-grid")) {
							removeTip = getDescriptor(2214); 
						} else {
							removeTip = getDescriptor(2216); 
						}
						if (isDHTML) {
							Tag imgNode = TagsFactory.getInstance().newImageTag();
							imgNode.setAttribute("src", _imgRemove);
							imgNode.setAttribute("title", removeTip);
							imgNode.setAttribute("cmdid", "rmv");
							imgNode.setAttribute("cmdvl", "x");
							imgNode.render(out);
						}
						else {
							// With grid removal the name is prefix + "3,p". Otherwise it is the
							// unit's object ID info and type info joined by a comma, or
							// "null,null" for the type 3 unit.
							temp = new StringBuffer(20);
							temp.append(pivotEventRemove);
							if (bean.isFeatureAvailable("web-remove-from-grid")) {
								temp.append(3);
								temp.append(",");
								temp.append(String.valueOf(position)); //current axis and position
							} else {
								if (unit.getUnitType() != 3) {
									temp.append(ReportTransformHelper.getObjectIDInfo(unit));
									temp.append(",");
									temp.append(ReportTransformHelper.getObjectTypeInfo(unit));
								} else {
									temp.append("null,null");
								}
							} 
							HTMLHelper.newInputImage(temp.toString(), _imgRemove, "16", "16", removeTip, newNamespaceEncoder()).render(out);
						}
					}
				}
				out.append("</span>");
			}
			if (!isDHTML) {
				out.append("\n</TD>");
				out.append("\n</TR>");
				out.append("\n</FORM>");
				out.append("\n</TABLE>");
			}
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPageByInDesignMode");
		}
	}

	/**
	 * determines should the pageby details be shown
	 * @return true if it shoud be, false otherwise
	 */
	protected boolean showPageByDetails() {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "showPageByDetails");
		}

		// Reflects only the showPageByDetails parameter, evaluated through isTrue.
		boolean retVal = isTrue(showPageByDetails);

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "showPageByDetails", String.valueOf(retVal));
		}

		return retVal ;
	}

	private void buildContextMenuForPageByItem(MarkupOutput out, ReportBean bean, WebTitle title) {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "buildContextMenuForPageByItem", new Object[]{out, bean, title});
		}

		WebTemplateUnit unit = null;
		try {
			// Resolves the title's template unit and delegates; if the lookup fails, the failure
			// is logged and no menu trigger is written.
			unit = title.getWebTemplateUnit();
			buildContextMenuForPageByItem(out, bean, unit);
		} 
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildContextMenuForPageByItem", "Cannot retrieve template unit from WebTitle", e);
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "buildContextMenuForPageByItem");
		}
	}

	private void buildContextMenuForPageByItem(MarkupOutput out, ReportBean bean, WebTemplateUnit unit) {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "buildContextMenuForPageByItem", new Object[]{out, bean, unit});
		}

		try {
			ContextMenuManager cmm = getContextMenuManager();
			// Without a manager nothing is written; the finally block still logs the exit.
			if (cmm == null) {
				return;
			}

			ContextMenu contextMenu = cmm.getMenu(); 

			// The key is used for renaming; the total is the template's axis 3 size, which bounds
			// the move items.
			int position = unit.getPosition();
			int key = unit.getKey();
			int totalItem = bean.getReportInstance().getTemplate().getAxis(3).size();

			// With three units, position 1 sets only isReachFront and position 3 sets only
			// isReachBack.
			boolean isReachFront = position == 1;
			boolean isReachBack = position == totalItem;

			if (showPivotRMC()) {
				ReportTransformHelper.generateMoveContextMenu(out, bean, 3, position, isReachFront, isReachBack, "edtPageBy", contextMenu, cmm, getEventManager());
			}

			// remove this pageby element 
			if (showRemoveRMC()) {
				// Remove items follow the same split as the remove buttons: grid removal by axis
				// and position, or working-set removal of all metrics or of this unit's object.
				if (bean.isFeatureAvailable("web-remove-from-grid")) {
					ReportTransformHelper.generateRemoveContextMenu(out, bean, 3, position,
							"edtPageBy", contextMenu, getEventManager());
				} else {
					if (unit.getUnitType() == 3) {
						ReportTransformHelper.generateRemoveWorkingSetAllMetricsContextMenu(out, bean, getDesignMode() != 1, "", isIFrameEnabled(), contextMenu, getEventManager());
					} 
					else {
						ReportTransformHelper.generateRemoveWorkingSetUnitContextMenu(out, bean, getObjectInfo(unit), getDesignMode() != 1, "", isIFrameEnabled(), contextMenu, getEventManager());
					}
				}
			}

			// rename of this pageby element 
			if (showRenameRMC()) {
				// The type 3 unit gets no rename item.
				if (unit.getUnitType() != 3) {
					ReportTransformHelper.generateRenameContextMenu(out, bean, key, "", isIFrameEnabled(), contextMenu, getEventManager());
				}
			}
			
			// Outside design mode 1, a type 3 unit can add the shortcut-metrics menu when the view
			// bean has "insert-new-metric", keyed by the metric currently shown on the page-by
			// axis.
			if (getDesignMode()!=1) {
				if (unit.getUnitType() == 3) { //pageby metric            	
					ViewBean viewBean = bean.getViewBean();
					if (viewBean.isFeatureAvailable("insert-new-metric")) {
						//pageby metric
						ViewBeanTransformHelper.generateShortcutMetricsContextMenu(viewBean, getCurrentMetricID(bean), contextMenu, getContextMenuManager(), getEventManager(), isIFrameEnabled());
					}
				}
			}

			// The trigger is written inside the span's opening tag, next to the other attributes.
			out.append(contextMenu.getTriggerString());
		} 
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildContextMenuForPageByItem", "Could not generate context menus for unit " + unit.getAlias(), e);
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "buildContextMenuForPageByItem", "Could not generate context menus for unit " + unit.getAlias(), e);
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.exiting(CLASS_NAME, "buildContextMenuForPageByItem");
			}
		}
	}

	/**
	 * Walks the same header chain as renderPageBy and returns the ID of the first current header
	 * of type 4. It returns "" for a null bean, missing headers, or no metric header.
	 */
	private static String getCurrentMetricID(ReportBean reportBean)  throws WebBeanException, WebObjectsException{
		String retVal = "";
		if (reportBean != null) {
			WebGridHeaders pageHeaders = reportBean.getReportData().getWebReportGrid().getPageHeaders();
			if (pageHeaders != null && pageHeaders.size() > 0) {
				for (int i = 0; i < pageHeaders.size(); i++) {
					WebHeaders headers = pageHeaders.get(i);
					while (headers != null) {
						WebHeader crtHeader = headers.getCurrentElement();
						if (crtHeader != null) {
							// metric header
							if (crtHeader.getHeaderType() == 4) {
								return ((WebMetricHeader)crtHeader).getWebMetric().getID();
							}
							headers = crtHeader.getChildren();
						}
						else {
							break;
						}
					}
				}
			}
		}

		return retVal;
	}


	/**
	 * Maps unit types 1, 2, 4 and 5 to their object info; any other type, such as 3, returns null.
	 */
	private WebObjectInfo getObjectInfo(WebTemplateUnit unit) {
		WebObjectInfo objInfo = null;
		switch (unit.getUnitType()) {
		case 1:
			WebTemplateAttribute crtAttr = (WebTemplateAttribute) unit.getTarget();
			objInfo = crtAttr.getAttributeInfo();
			break;
		case 2:
			WebTemplateDimension crtDim = (WebTemplateDimension) unit.getTarget();
			objInfo = crtDim.getDimensionInfo();
			break;
		case 4:
			WebTemplateCustomGroup crtCGroup = (WebTemplateCustomGroup) unit.getTarget();
			objInfo = crtCGroup.getCustomGroupInfo();
			break;
		case 5:
			WebTemplateConsolidation crtCons = (WebTemplateConsolidation) unit.getTarget();
			objInfo = crtCons.getConsolidationInfo();
			break;
		}
		return objInfo;
	}

	/**
	 * returns the short description of transform
	 * @return the description
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		// A fixed text that does not depend on the bean or parameters.
		String retVal =  "This is the Transform that makes a normal grid view of Report Bean.";

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getDescription", retVal);
		}

		return retVal;
	}	

	protected boolean isDesignMode(){
		// Always false, independent of getDesignMode(), which is what the render paths check.
		return false;
	}

	public void renderCenter(MarkupOutput out, ReportBean bean) {
		// All four render hooks draw the same view-mode strip, so empty and populated reports look
		// alike here.
		renderPageBy(out, bean);
	}

	public void renderEmptyCase(MarkupOutput out, ReportBean bean) {
		renderPageBy(out, bean);
	}

	public void renderData(MarkupOutput out, ReportBean bean) {
		renderPageBy(out, bean);
	}

	public void renderLayout(MarkupOutput out, ReportBean bean) {
		renderPageBy(out, bean);
	}

	/**
	 * Only the center area is reported, matching the single strip produced by the hooks.
	 */
	public boolean hasTop() {
		return false;
	}

	public boolean hasLeft() {
		return false;
	}

	public boolean hasRight() {
		return false;      
	}

	public boolean hasBottom() {
		return false;   
	}

	public boolean hasCenter() { 
		return true; 
	}
}
