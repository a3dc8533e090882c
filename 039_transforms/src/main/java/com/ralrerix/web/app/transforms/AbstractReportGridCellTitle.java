/*
 * Renders a report grid title (header) cell and decides which interactive actions it offers: sort,
 * rename, filter, drill, pivot, remove, derived elements and shortcut metrics. A cell is
 * initialized with either a WebTemplateUnit or a WebTitle. From whichever is set, a
 * TitleProperties snapshot is built lazily on first use, holding axis, 1-based position, key, unit
 * type and attribute-form position, and the pivot, remove, format and sort logic all read it. When
 * interactive view mode is on, rendering wraps the text in an anchor: a dashboard selector anchor
 * if the unit's control shows all, otherwise a drill anchor. Pivot buttons come from
 * PivotButtonInfo objects cached per event ID and are rendered as JavaScript spans in DHTML or as
 * form image inputs and event anchors otherwise. reset nulls all cached state, so the unit or
 * title must be set before properties or buttons are first requested.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * This class provides basic implementation for the 'title' cell in overall ReportGrid transform
 * 
 */
public abstract class AbstractReportGridCellTitle extends AbstractReportGridDisplayCell implements
    ReportGridCellTitle
{
    /**
     * Created on demand by getURLBuffer; generateDrillAnchor treats a non-empty buffer as
     * ready-made drill parameters instead of computing them from the drill path.
     */
    private StringBuffer _urlBuffer;
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportGridCellTitle";
    /**
     * Set by the init overloads that take a unit, or by setWebTemplateUnit; TitleProperties
     * prefers it over _title when both are present.
     */
    private WebTemplateUnit _unit = null;
    /**
     * Set only through setWebTitle; when null, control anchors, hyperlinks, drill anchors, sorting
     * and filtering are all unavailable.
     */
    private WebTitle _title = null;
    /**
     * Built once, on the first getTitleProperties call, from whichever of _unit or _title is set
     * at that moment, and kept until reset; changing the unit or title afterwards leaves its
     * values unchanged.
     */
    private TitleProperties _titleProperties;
    /**
     * Per-event-ID cache of pivot button descriptions, filled by getPivotButtonInfo; each entry's
     * request details were computed from TitleProperties when it was created.
     */
    private HashList<Integer, PivotButtonInfo> _pivotInfoManipulations;

    public AbstractReportGridCellTitle()
    {
        super();
    }

    @Override
    public void reset()
    {
        // Nulling every field here lets a reused instance rebuild its properties and pivot buttons
        // from the next unit or title, instead of reporting the previous cell's axis and position.
        super.reset();
        _urlBuffer = null;
        _unit = null;
        _title = null;
        _titleProperties = null;
        _pivotInfoManipulations = null;
    }

    @Deprecated
    protected StringBuffer getURLBuffer()
    {
        // Never returns null, so callers can test length without a null check.
        if (_urlBuffer == null)
        {
            _urlBuffer = new StringBuffer();
        }
        return _urlBuffer;
    }

    /**
     * This method initializes <code>AbstractReportGridCellTitle</code>object
     * 
     * @param dummyParm <code>FormalParameters</code>
     * @deprecated
     */
    @Override
    @Deprecated
    public void init(FormalParameters dummyParm)
    {
        // This overload sets neither unit nor title, so no text or description is assigned here.
        super.init(dummyParm);
        initCell();
    }

    @Override
    boolean isCurrentSelectorElement(RWControl control)
    {
        // The cast requires the control to be an RWSelectorControl; the result is whether its
        // current elements contain the literal "u;".
        return ((RWSelectorControl) control).getCurrentElements().contains("u;");
    }

    @Override
    RWControl getControl() throws WebObjectsException
    {
        // Null when no title is set; otherwise the control attached to the title's template unit,
        // which may itself be null.
        RWControl control = null;
        if (_title != null)
        {
            control = _title.getWebTemplateUnit().getControl();

        }
        return control;
    }

    /**
     * This method initializes the object for rendering title (in MSI Chameleon or report grid).
     * 
     * @param webComponent copied to super.init()
     * @param dummyParm <code>FormalParameters</code>
     * @deprecated
     */
    @Override
    @Deprecated
    public void init(WebComponent webComponent, FormalParameters dummyParm)
    {
        super.init(webComponent, dummyParm);
        initCell();
    }

    /**
     * This method initializes the object for rendering title (in MSI Chameleon or report grid).
     * 
     * @param beanContext <code>TransformContext</code>
     * @param webUnit WebUnit for title cell
     */
    @Override
    public void init(TransformContext beanContext, WebTemplateUnit webUnit)
    {
        // Order matters: the superclass and cell state are initialized first, and the unit is
        // stored before initTextAndDescription, which reads the unit passed in.
        super.init(beanContext);
        initCell();
        _unit = webUnit;

        initTextAndDescription(webUnit);
    }

    @Override
    protected void generateContent(MarkupOutput html)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateContent", html);
        }

        // An anchor is only considered when this feature is on and the output is not an HTML
        // export; in every other case the text is written straight to the output.
        boolean interactiveViewMode = getReportGridTransform().isFeatureAvailable("rw-interactive-view-mode-eplus");
        AnchorTag anchor = null;
        if (interactiveViewMode && !isHTMLExport())
        {
            anchor = generateElementAnchor();
        }
        // When an anchor exists, the text is generated into the anchor's content and the anchor is
        // rendered afterwards, so the label ends up inside the link; with no anchor it goes
        // directly into html.
        generateText(anchor != null ? anchor.getContent() : html);

        if (anchor != null)
        {
            anchor.render(html);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateContent");
        }
    }

    protected AnchorTag generateElementAnchor()
    {
        AnchorTag anchorElement = null;

        // The dashboard control anchor takes precedence; the drill anchor is only tried when no
        // control anchor could be built.
        anchorElement = generateControlAnchor();
        if (anchorElement == null)
        {
            anchorElement = generateDrillAnchor();
        }
        return anchorElement;
    }

    protected AnchorTag generateControlAnchor()
    {
        AnchorTag anchorElement = null;
        RWControl tempControl = null;
        WebTitle currentTitle = getWebTitle();

        // Without a title or with dashboard controls disabled, no control anchor is produced and
        // generateElementAnchor falls back to drilling.
        if (currentTitle == null || !isFeatureAvailable("enable-dashboard-controls"))
        {
            return null;
        }
        // Stays empty when the unit has no target, when its type matches no case, or when a lookup
        // throws before the switch finishes.
        String targetId = "";

        try
        {
            // If getControl throws, tempControl stays null and no anchor is built; if a later
            // target lookup throws, the control is kept and targetId keeps its last value.
            tempControl = currentTitle.getWebTemplateUnit().getControl();
            WebTemplateUnit templateUnit = currentTitle.getWebTemplateUnit();
            if (templateUnit.getTarget() != null)
            {
                // Type 3 uses the literal Metrics as its target ID; types 1, 4 and 5 cast the
                // target to attribute, custom group or consolidation and take the ID of its info
                // object, and a mismatched target would throw ClassCastException.
                switch (templateUnit.getUnitType())
                {
                case 3:
                    targetId = "Metrics";
                    break;
                case 1:
                    targetId = ((WebTemplateAttribute) templateUnit.getTarget()).getAttributeInfo().getID();
                    break;
                case 4:
                    targetId = ((WebTemplateCustomGroup) templateUnit.getTarget()).getCustomGroupInfo().getID();
                    break;
                case 5:
                    targetId = ((WebTemplateConsolidation) templateUnit.getTarget()).getConsolidationInfo().getID();
                    break;
                default:
                    targetId = "";
                    break;
                }
            }
        }
        catch (WebObjectsException e)
        {
            // eat the exception
        }
        // A selector anchor is offered only for a control that has targets and shows all elements;
        // otherwise null is returned and a drill anchor is tried instead.
        if (tempControl != null && tempControl.hasTargets() && tempControl.isShowAll())
        {

            if (isDhtml())
            {
                // In DHTML, we need fake anchor with href="#" to make mouse hand appear and let 'onclick'
                // event work.
                anchorElement = generateAnchor(null);
                anchorElement.setAttribute("href", "#");// $NON-NLS-1$
                // One-element array used as an out-parameter: it starts true, getTargetKeys may
                // change it, and its final value becomes the '1' or '0' argument in the onclick
                // script.
                boolean[] isSelectedParameter = new boolean[1];
                isSelectedParameter[0] = true;
                String targetKeys = getTargetKeys(tempControl, isSelectedParameter);
                // Builds a client call to applySelector with the target ID, control key, the
                // all-elements literal, target keys, selected flag, key context and the anchor
                // itself; for example targetId Metrics with the flag still true yields arguments
                // 'Metrics', key, 'OA:(All)', keys, '1', context.
                anchorElement.setAttribute("onclick", "ralrerix.bone('" + ((ReportGridDisplayCell.Context) getContext())
                    .getReportGridTransform().getBoneId() + "')"
                    + ".applySelector('" + targetId + "','" + tempControl.getKey() + "','"
                    + "OA:(All)" + "','" + targetKeys + "','"
                    + (isSelectedParameter[0] ? "1" : "0") + "','" + tempControl.getKeyContext()
                    + "', this);");
                // Both mouse handlers go through the same bone ID as onclick, so hover feedback
                // reaches the same client object that applies the selection.
                anchorElement.setAttribute("onmouseover", "ralrerix.bone('"
                    + ((ReportGridDisplayCell.Context) getContext()).getReportGridTransform().getBoneId() + "')"
                    + ".mouseOverSelector(this)");
                anchorElement.setAttribute("onmouseout", "ralrerix.bone('"
                    + ((ReportGridDisplayCell.Context) getContext()).getReportGridTransform().getBoneId() + "')"
                    + ".mouseOutSelector(this)");
            }
            else
            {
                // Outside DHTML the link posts a server event; this class's getSelectorEvent
                // override sets the same all-elements literal that the script path passes.
                WebEvent selectorEvent = getSelectorEvent();
                anchorElement = generateAnchor(selectorEvent);
            }
        }

        return anchorElement;
    }

    private boolean isTemplateMetrics()
    {
        // True only for a type 3 title when the showDrillDownOnly parameter is not set, so
        // canDrillAdvanced still allows advanced drilling on that title when drill-down-only is
        // requested.
        boolean templateMetrics = getWebTitle() != null && getWebTitle().getType() == 3 && !isFPTrue("showDrillDownOnly");
        return templateMetrics;
    }

    /**
     * Returns true if the template unit of the title has hyperlinks.
     */
    @Override
    public boolean canHyperLink()
    {
        // All four conditions must hold: some unit in the grid has hyperlinks, not in design mode,
        // a title is set, and output is DHTML; otherwise no lookup is done.
        if (!(getReportGridTransform().getHyperLinkHelper().hyperlinksExistOnUnits() && !isDesignMode() && _title != null && isDhtml()))
        {
            return false;
        }
        try
        {
            // get the hyperlinks for the attribute in question
            return _title.getWebTemplateUnit().getHyperLinks().size() > 0;
        }
        catch (WebObjectsException ex)
        {
            // A failure to read the unit's hyperlinks is treated as having none.
            return false;
        }
    }

    /**
     * Advanced drilling is not offered on the metrics title unless only drill down is shown.
     */
    @Override
    public boolean canDrillAdvanced()
    {
        return super.canDrillAdvanced() && !isTemplateMetrics();
    }

    @Override
    public boolean canSort()
    {
        // The superclass must allow sorting and a title must exist; types 1 and 2 are always
        // sortable, type 5 only when ReportTransformHelper reports new derived elements, and every
        // other type, including 3 and 4, is not.
        boolean canSort = super.canSort() && (getWebTitle() != null);
        if (canSort)
        {
            switch (getUnitType())
            {
            case 1:
            case 2:
                canSort = true;
                break;
            case 5:
                canSort = ReportTransformHelper.isNewDerivedElements(getWebTitle());
                break;
            default:
                canSort = false;
            }
        }
        return canSort;
    }

    @Override
    public WebEvent getRenameEvent()
    {
        // Both events are keyed by the unit key from TitleProperties, which defaults to 1 when
        // neither unit nor title supplied one.
        return super.getRenameEvent(getKey());
    }

    @Override
    public WebEvent getDerivedElementsEvent()
    {
        return super.getDerivedElementsEvent(getKey());
    }

    @Override
    public WebEvent getFilterOnEvent()
    {
        WebEvent evt = null;
        try
        {
            // Returns null when there is no title or the title has no target; a lookup failure is
            // logged as a warning and also yields null.
            WebObjectInfo target = getWebTitle() != null ? getWebTitle().getTarget() : null;
            if (target != null)
            {
                evt = getFilterOnEvent(target, getWebTitle().getWebTemplateUnit().getAlias());
            }
        }
        catch (WebObjectsException ex)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterOnEvent", ex.getMessage());
        }
        return evt;
    }

    @Override
    public boolean canFilterOn()
    {
        // Requires an attribute target (instanceof is false for null), superclass permission, and
        // either a view report or an attribute without derived elements in the working set; any of
        // the three caught exceptions leaves the answer false.
        boolean canFilterOn = false;
        try
        {
            WebObjectInfo targetObject = null;
            if (getWebTitle() != null)
            {
                targetObject = getWebTitle().getTarget();
            }
            WebWorkingSet ws = getWebWorkingSet();
            // Disable the Filter On for the grid cell with derived elements
            canFilterOn = (targetObject instanceof WebAttribute) && super.canFilterOn()
                && (isViewReport() || !GridTransformHelper.hasDerivedElements(targetObject, ws));
        }
        catch (WebObjectsException e)
        {
            // do nothing, return false
        }
        catch (WebBeanException e)
        {
            // do nothing, return false
        }
        catch (IllegalArgumentException e)
        {
            // do nothing, return false
        }
        return canFilterOn;
    }

    @Override
    protected boolean showRemoveFromReport()
    {
        // Starts from the superclass decision and only narrows it: a subtitle whose target is an
        // attribute ID form cannot be removed; if reading the target throws, the superclass value
        // stands.
        boolean showRemoveFromReport = super.showRemoveFromReport();

        try
        {
            if (showRemoveFromReport && getSubTitle() != null && getSubTitle().getTarget() instanceof WebAttributeForm)
            {
                showRemoveFromReport &= !((WebAttributeForm) getSubTitle().getTarget()).isIDForm();
            }
        }
        catch (WebObjectsException e)
        {
            // ignore
        }

        return showRemoveFromReport;
    }

    @Override
    public boolean canPivot(int eventID)
    {
        // we just need to check if the particular pivot button info is NULL or not
        int dummy = 0;
        // Only event IDs 1 to 5 produce a button info, so any other ID fails here; the info's own
        // validity, set from position limits when it was built, decides the rest.
        PivotButtonInfo pivotButtonInfo = getPivotButtonInfo(eventID);
        return super.canPivot(eventID) && pivotButtonInfo != null && pivotButtonInfo.isRequestValid();
    }

    @Override
    public boolean canModifyAttributeForm()
    {
        // Form modification is limited to type 1 units, whose target is cast to
        // WebTemplateAttribute elsewhere in this class.
        return super.canModifyAttributeForm() && (getUnitType() == 1);
    }

    @Override
    public boolean canRename()
    {
        // Unlike the other checks this does not consult the superclass: it needs a grid transform
        // that permits renaming and a unit type other than 2 or 3.
        return (getReportGridTransform() != null && getReportGridTransform().canRename()
            && getUnitType() != 3 && getUnitType() != 2);
    }

    @Override
    public WebEvent getOpenFormatEditorEvent()
    {
        WebEvent evt = super.getOpenFormatEditorEvent();
        return evt;
    }

    @Override
    public WebEvent getSetFormatEditorTargetEvent()
    {
        // No format target exists without a title, so unit-only cells never produce this event.
        if (getWebTitle() == null)
        {
            return null;
        }

        WebEvent evt = super.getSetFormatEditorTargetEvent();
        if (evt != null)
        {
            // Encodes the title as "axis,position", so a title on axis 1 at position 2 sends
            // "1,2".
            evt.setArgumentValue(72001, getWebTitle().getAxisType() + ","
                + getWebTitle().getPosition());
        }

        return evt;
    }

    private void initTextAndDescription(WebTemplateUnit webUnit)
    {
        // Type 3 units get a descriptor string, or a bare non-breaking space when hideMetricsLabel
        // is set, and never receive a description.
        if (webUnit.getUnitType() == 3)
        {
            if (!isFPTrue("hideMetricsLabel"))
            {
                setText(getDescriptor(1158));
            }
            else
            {
                // Passed unencoded because it is already an HTML entity and must reach the markup
                // as is.
                setText("&nbsp;");
            }
        }
        else
        {
            // A non-empty alias wins over the unit name, and both are HTML-encoded before being
            // stored as text.
            if (webUnit.getAlias() != null && webUnit.getAlias().length() > 0)
            {
                setText(HTMLHelper.encode(webUnit.getAlias()));
            }
            else
            {
                setText(HTMLHelper.encode(webUnit.getName()));
            }

            // Descriptions are only filled when this parameter equals 1; each case casts the
            // target to the class matching its type, and a type with no case leaves the
            // description unset.
            if (getFPIntValue("showDescriptionAsTooltip") == 1)
            {
                switch (webUnit.getUnitType())
                {
                case 1:
                    setDescription(HTMLHelper.encode(((WebTemplateAttribute) webUnit.getTarget()).getAttributeInfo()
                        .getDescription()));
                    break;
                case 2:
                    setDescription(HTMLHelper.encode(((WebTemplateDimension) webUnit.getTarget()).getDimensionInfo()
                        .getDescription()));
                    break;
                case 5:
                    setDescription(HTMLHelper.encode(((WebTemplateConsolidation) webUnit.getTarget())
                        .getConsolidationInfo().getDescription()));
                    break;
                case 4:
                    setDescription(HTMLHelper.encode(((WebTemplateCustomGroup) webUnit.getTarget())
                        .getCustomGroupInfo().getDescription()));
                    break;
                }
            }
        }
    }

    /**
     * These accessors all read the TitleProperties snapshot, so their values are fixed by
     * whichever unit or title was set when it was first built.
     */
    protected int getMaxPosition()
    {
        return (getTitleProperties().getMaxPosition());
    }

    protected int getPosition()
    {
        return (getTitleProperties().getPosition());
    }

    @Override
    public int getKey()
    {
        return (getTitleProperties().getKey());
    }

    public int getUnitType()
    {
        return (getTitleProperties().getUnitType());
    }

    protected boolean isFirst()
    {
        return (getTitleProperties().isFirst());
    }

    protected boolean isLast()
    {
        return (getTitleProperties().isLast());
    }

    /**
     * This method initializes the object for rendering title (in MSI Chameleon or report grid).
     * 
     * @param webComponent copied to super.init()
     * @param webUnit WebUnit for title cell
     * @param parms parameters copied to super.init()
     * @deprecated
     */
    @Override
    @Deprecated
    public void init(WebComponent webComponent, WebTemplateUnit webUnit, HashMap parms)
    {
        // Same sequence as the context-based init: superclass, cell state, store the unit, then
        // derive text from it.
        super.init(webComponent, parms);
        initCell();

        _unit = webUnit;

        initTextAndDescription(webUnit);
    }

    @Override
    public WebTemplateUnit getWebTemplateUnit()
    {
        return (_unit);
    }

    @Override
    public WebTitle getWebTitle()
    {
        return (_title);
    }

    /**
     * Return true if the title can define derived elements.
     */
    @Override
    public boolean canHaveDerivedElements()
    {
        // The baseline needs a type 1 unit, permission to define derived elements and no runtime
        // unit limit; with a title, the unit must also lack a unit limit and its attribute must
        // pass the info-level check.
        boolean result = getUnitType() == 1
            && canDefineDerivedElements() && !hasRuntimeUnitLimit();
        if (result && _title != null)
        {
            // Use the WebUnitLimit structure to determine if the selected attribute elements in the
            // grid can be derived elements or not.
            try
            {
                WebTemplateUnit wtu = _title.getWebTemplateUnit();
                if (wtu != null)
                {
                    result = result && !wtu.hasUnitLimit();
                    Object attorcons = wtu.getTarget();
                    if (attorcons instanceof WebTemplateAttribute)
                    {
                        WebObjectInfo wai = ((WebTemplateAttribute) attorcons).getAttributeInfo();
                        result = result && canHaveDerivedElements(wai);
                    }
                }
            }
            catch (WebObjectsException e)
            {
                // Ignore this exception.
            }
        }
        return result;
    }

    /**
     * Neither setter rebuilds TitleProperties or the pivot cache, so they must be called before
     * those are first used, or after reset.
     */
    protected void setWebTemplateUnit(WebTemplateUnit friends)
    {
        this._unit = friends;
    }

    protected void setWebTitle(WebTitle friends)
    {
        this._title = friends;
    }

    /**
     * Subclasses decide whether drilling is possible for the title; generateDrillAnchor builds
     * nothing when this returns false.
     */
    protected abstract boolean isDrillPathAvailable(WebTitle param);

    @Override
    protected void addContextMenuAttributes(Map attributes)
    {
        // Adds cde when derived elements are allowed, pthr when the report's derived-element
        // source mode for the attribute is 1, and olap when a document's derived attribute is
        // OLAP.
        addContextMenuAttributes(attributes, "title", 1);
        if (canHaveDerivedElements())
        {
            attributes.put("cde", "1");
            try
            {
                // Only report instances carry a derived-element source mode; other view instances
                // skip the pthr flag, and lookup failures are silently ignored.
                WebViewInstance webViewInstance = getViewBean().getViewInstance();
                if (webViewInstance instanceof WebReportInstance)
                {
                    WebTitle title = getWebTitle();
                    if (title != null)
                    {
                        WebObjectInfo wo = title.getTarget();
                        if (wo instanceof WebAttribute)
                        {
                            WebReportInstance report = (WebReportInstance) webViewInstance;
                            if (report.getDESourceMode((WebAttribute) wo) == 1)
                            {
                                attributes.put("pthr", "1");
                            }
                        }
                    }
                }
            }
            catch (WebBeanException e)
            {
                // ignore
            }
            catch (WebObjectsException e)
            {
                // ignore
            }
        }

        // The OLAP check needs both document mode and an RWViewBean, since the grid definition and
        // its data set come from that bean.
        if (isRW() && getViewBean() instanceof RWViewBean)
        {
            try
            {
                WebTitle webTitle = getWebTitle();
                WebObjectInfo target = null;
                if (webTitle != null)
                {
                    target = webTitle.getTarget();
                }

                if (target != null && target instanceof WebAttribute)
                {
                    WebWorkingSet ws = getWebWorkingSet();
                    // Only derived attributes of the working set are looked up among the data
                    // set's user attributes.
                    if (ws.isDerivedAttribute((WebAttribute) target))
                    {
                        RWGridGraphDef gdef = ((RWViewBean) getViewBean()).getGridGraphDef();
                        RWDataSet dataset = gdef.getDataSet();
                        if (dataset != null)
                        {
                            // The user attribute is found by the target's ID and cast to
                            // RWUserAttribute; a missing entry simply omits the olap flag.
                            RWUserAttribute derivedAttribute = (RWUserAttribute) dataset.getUserAttributes().get(target.getID());
                            if (derivedAttribute != null && derivedAttribute.isOLAP())
                            {
                                attributes.put("olap", "1");
                            }
                        }
                    }
                }
            }
            catch (WebBeanException e)
            {
                // Unlike the derived-element block above, failures here are logged as warnings
                // rather than ignored.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addContextMenuAttributes", "EXCEPTION", e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "addContextMenuAttributes", "EXCEPTION", e);
            }
        }
    }

    protected AnchorTag generateDrillAnchor()
    {
        // Returns null when there is no title, when the subclass reports no drill path, or when
        // neither an event nor non-empty parameters could be produced.
        AnchorTag anchorElement = null;
        boolean isDrillAvailable = false;
        boolean isInnerNavigation = false;
        String drillParams = "";
        WebTitle webTitle = getWebTitle();
        WebEvent evt = null;
        if (webTitle != null)
        {
            if (isDrillPathAvailable(webTitle))
            {
                isDrillAvailable = true;
            }

            if (isDrillAvailable)
            {
                // May be null when the title has no high-importance drill paths; it is passed on
                // as is to the parameter or event builders.
                WebDrillPath drillPathWithHighImportance = getDrillPathWithHighImportance();

                /*
                 * We have to decide if drill anchor will be built as event link or anchor with javascript
                 * call.
                 */
                if (getURLBuffer().length() == 0)
                {
                    // In DHTML the drill runs through a script call with computed parameters;
                    // otherwise a server drill event is built and used as the link.
                    if (isDhtml()) // drill anchor with javascript call
                    {
                        drillParams = getDrillParametersForDHTML(drillPathWithHighImportance, webTitle);
                        isInnerNavigation = true;
                    }
                    else
                    // drill anchor with event link
                    {
                        evt = getDrillEvent(drillPathWithHighImportance, null, webTitle);
                        isInnerNavigation = false;
                    }
                }
                else
                {
                    // A non-empty URL buffer overrides the computed path and always produces a
                    // script drill link.
                    drillParams = getURLBuffer().toString();
                    isInnerNavigation = true;
                }
            }
            // build drill anchor
            if (evt != null)
            {
                // An event link takes precedence; a script link needs both the script mode and
                // non-empty parameters, so for parameters P the handler becomes "return
                // Drill(P,'',this);".
                anchorElement = generateAnchor(evt);
            }
            else if (isInnerNavigation && StringUtils.isNotEmpty(drillParams))
            {
                anchorElement = generateAnchor(null);
                anchorElement.setAttribute("onclick", new StringBuffer("return Drill(").append(drillParams).append(
                    ",'',this);").toString());
            }
        }
        return anchorElement;
    }

    /**
     * Get drill paths to element with highest importance
     */
    @Override
    public WebDrillPath getDrillPathWithHighImportance()
    {
        // Null when the title, its drill map or the list of high-importance paths is missing;
        // otherwise the first path in that list.
        WebDrillPath drillPath = null;
        WebTitle webTitle = getWebTitle();
        if (webTitle != null && webTitle.getDrillMap() != null && webTitle.getDrillMap().getDrillPathsWithHighImportance() != null)
        {
            drillPath = webTitle.getDrillMap().getDrillPathsWithHighImportance().get(0);
        }
        return drillPath;
    }

    protected WebTemplate getGridTemplate() throws WebBeanException, WebObjectsException
    {
        // Exceptions from the view bean or instance propagate to the caller.
        return (getViewBean().getViewInstance().getTemplate());
    }

    /**
     * Generate button with javascript pivot handler: Main difference from static rendering is that
     * title unit remembers its position so, there is no need to pass parameters into javascript
     * handler to build an appropriate event..
     */
    private Tag generateJavaScriptPivotButton(int eventIDButtonType)
    {
        // Builds a span whose ID and extra CSS class are the button's JavaScript ID and whose
        // title is its tooltip; with no button info both are empty strings.
        Tag pivotSpan = null;
        String tooltip = "";

        PivotButtonInfo pivotButtonInfo = getPivotButtonInfo(eventIDButtonType);

        String buttonID = ""; // ID is in fact pivot icon code

        if (pivotButtonInfo != null)
        {
            tooltip = pivotButtonInfo.getTooltip();
            buttonID = pivotButtonInfo.getJavaScriptId();
        }

        pivotSpan = TagsFactory.getInstance().newSpanTag();
        pivotSpan.setId(buttonID);
        pivotSpan.setCssClass("mstrIconPivot" + " " + buttonID);
        pivotSpan.setAttribute("title", tooltip);
        pivotSpan.setAttribute("sty", "btn");

        return (pivotSpan);
    }

    private TitleProperties getTitleProperties()
    {
        // Lazily builds the snapshot; the constructor reads the outer instance's unit, title and
        // view bean at that moment.
        if (_titleProperties == null)
        {
            _titleProperties = new TitleProperties();
        }
        return _titleProperties;
    }

    private Tag generateFormPivotButton(int eventIDButtonType)
    {
        WebEvent evt = null;
        Tag form = null;

        // Argument names come from the view bean's event 6007; when that event is missing the
        // fallbacks pivot_ and remove_ are used.
        evt = getViewBean().getWebEvent(6007);

        StringBuffer source = new StringBuffer();

        String eventNameForPivot = "pivot_";
        String eventNameForRemove = "remove_";
        if (evt != null)
        {
            eventNameForPivot = evt.getArgumentName(6014);
            eventNameForRemove = evt.getArgumentName(6015);
        }

        PivotButtonInfo pivotButtonInfo = getPivotButtonInfo(eventIDButtonType);

        // Event ID 5 is the remove button; the other IDs encode a move from the current axis and
        // position to the button's destination.
        if (eventIDButtonType != 5)
        {
            if (pivotButtonInfo != null)
            {
                // With the fallback name, a unit at axis 1, position 2 whose increase button
                // targets position 3 on the same axis yields "pivot_1,2,1,3".
                source.append(eventNameForPivot);
                source.append(getTitleProperties().getAxis());
                source.append(",");
                source.append(getTitleProperties().getPosition());
                source.append(",");
                source.append(pivotButtonInfo.getNewAxis());
                source.append(",");
                source.append(pivotButtonInfo.getNewPosition());
                // Attribute form details are appended only for the increase and decrease buttons,
                // only when the button moves a form, and only when both IDs are non-empty.
                if (eventIDButtonType == 2
                    || eventIDButtonType == 1)
                {
                    // append the attribute form details when an attribute form is being moved
                    if (pivotButtonInfo.isForAttributeForm())
                    {
                        String attributeID = getTitleProperties().getAttributeId();
                        String formID = getTitleProperties().getAttributeFormId();
                        if (StringUtils.isNotEmpty(attributeID) && StringUtils.isNotEmpty(formID))
                        {
                            source.append(",");
                            source.append(attributeID);
                            source.append(",");
                            source.append(formID);
                            source.append(",");
                            source.append(pivotButtonInfo.getNewAttributeFormPosition());
                        }
                    }
                }
            }
        }
        else
        {
            // remove button if possible
            if (canRemoveFromGrid())
            {
                // Removing from the grid identifies the unit by axis and position, for example
                // "remove_1,2".
                source.append(eventNameForRemove);
                source.append(getTitleProperties().getAxis());
                source.append(",");
                source.append(getTitleProperties().getPosition());
            }
            // Remove from report
            else if (canRemoveFromReport())
            {
                // Removing from the report identifies the unit by object ID and type; type 3 units
                // keep the literal string null for both.
                String unitKey = "null";
                String unitTypeID = "null";

                if(getWebTemplateUnit().getUnitType() != 3){
                    unitKey = ViewBeanTransformHelper.getObjectIDInfo(getWebTemplateUnit());
                    unitTypeID = String.valueOf(ViewBeanTransformHelper.getObjectTypeInfo(getWebTemplateUnit()));
                }

                source.append(eventNameForRemove);
                source.append(unitKey);
                source.append(",");
                source.append(unitTypeID);
            }
        }

        // When neither remove path applies, the input name is an empty string; image and tooltip
        // fall back to empty strings when no button info exists.
        form = HTMLHelper.newInputImage(source.toString(), pivotButtonInfo != null ? pivotButtonInfo.getImageName()
            : "", String.valueOf(_pivotImgWidth), String.valueOf(_pivotImgHeight), pivotButtonInfo != null ? pivotButtonInfo.getTooltip()
            : "", newNamespaceEncoder());

        return (form);
    }

    @Override
    protected Tag generatePivotButton(int eventIDButtonType)
    {
        Tag tag = null;

        // Returns null unless canPivot allows the button; DHTML gets a script span, a unit-based
        // cell gets a form input, and a title-only cell gets an event anchor holding an image.
        if (canPivot(eventIDButtonType))
        {
            if (isDhtml())
            {
                tag = generateJavaScriptPivotButton(eventIDButtonType);
            }
            else
            {
                if (getWebTemplateUnit() != null)
                {
                    tag = generateFormPivotButton(eventIDButtonType);
                }
                else if (getWebTitle() != null)
                {
                    // Render the remove icon as well as the pivot icons in the title cell
                    WebEvent evt = null;

                    if (eventIDButtonType != 5)
                    {
                        // Non-remove buttons use getPivotEvent, which repeats the canPivot check
                        // and returns null if it fails.
                        evt = getPivotEvent(eventIDButtonType);
                    }
                    else
                    {
                        evt = getRemoveEvent();
                    }

                    if (evt != null)
                    {
                        String imgName = "";
                        String tooltip = "";

                        PivotButtonInfo pivotButtonInfo = getPivotButtonInfo(eventIDButtonType);

                        if (pivotButtonInfo != null)
                        {
                            imgName = pivotButtonInfo.getImageName();
                            tooltip = pivotButtonInfo.getTooltip();
                        }

                        // The image is nested inside the event anchor so clicking the icon fires
                        // the event; a null event means no button at all.
                        tag = getEventManager().generateAnchor(evt, isIframeEnabled());
                        tag.addChild(HTMLHelper.newImageTag(imgName, String.valueOf(_pivotImgWidth),
                            String.valueOf(_pivotImgHeight), tooltip));
                    }
                }
            }
        }

        return (tag);
    }

    /**
     * Constructs the event to remove an attribute/metric from the template or the working set.
     */
    protected WebEvent getRemoveEvent()
    {
        WebEvent evt = null;

        // True exactly when a title is set, and forwarded as that flag to every remove event built
        // below.
        boolean isViewReport = getWebTitle() != null;

        // If remove functionality is not enabled by formatting properties return.
        if (!isFPTrue("showRemove"))
        {
            return evt;
        }

        // The button is only built when removing from the grid or from the report is allowed.
        if (canRemoveFromGrid() || canRemoveFromReport())
        {
            // If the web-remove-from-grid feature is available or this is a document,
            // remove the unit from the template.
            if (isFeatureAvailable("web-remove-from-grid") || isRW())
            {
                // Template removal addresses the unit by the axis and position strings from
                // TitleProperties.
                evt =
                    ViewBeanTransformHelper.getRemoveTemplateUnitEvent(getViewBean(),
                        String.valueOf(getTitleProperties().getAxis()), String.valueOf(getTitleProperties().getPosition()),
                        isViewReport);
            }
            else
            {
                // 1. event for remove "All Metrics" from both resultset and working set.
                // 2. event for remove attribute or consolidation from the working set.
                try
                {
                    // "All Metrics" from both resultset and working set.
                    if (this.getWebTitle().getType() == 3)
                    {
                        // A type 3 title removes all metrics at once; other titles remove their
                        // target object from the working set.
                        evt = ViewBeanTransformHelper.getRemoveWorkingSetAllMetricsEvent(getViewBean(), isViewReport);
                    }
                    else
                    {
                        WebObjectInfo attributeOrConsolidation = getWebTitle().getTarget();
                        evt = ViewBeanTransformHelper.getRemoveWorkingSetUnitEvent(getViewBean(), attributeOrConsolidation, isViewReport);
                    }
                }
                catch (WebObjectsException e)
                {
                    // do nothing, return null
                }
            }
        }
        return evt;
    }

    protected WebEvent getPivotEvent(int pivotButtonEventID)
    {
        WebEvent evt = null;

        // Passing canPivot guarantees a non-null, valid button info below, so its destination
        // values replace the minus-one defaults.
        if (!canPivot(pivotButtonEventID))
        {
            return evt;
        }

        // Initialize to invalid values
        int newAxis = -1;
        // Minus one marks an unset axis and position until the button info supplies the
        // destination.
        int newPosition = -1;
        boolean isViewReport = getWebTitle() != null;
        int sourceAxis = getTitleProperties().getAxis();
        int sourcePosition = getTitleProperties().getPosition();

        // whether the forms of the attribute are being pivoted
        boolean pivotingAttrForms = false;

        // Based on the canPivot check done earlier, we know that this is a valid
        // pivot button event
        PivotButtonInfo pivotButtonInfo = getPivotButtonInfo(pivotButtonEventID);

        if (pivotButtonInfo != null)
        {
            newAxis = pivotButtonInfo.getNewAxis();
            newPosition = pivotButtonInfo.getNewPosition();
            pivotingAttrForms = pivotButtonInfo.isForAttributeForm();
        }

        if (pivotingAttrForms)
        { // pivot Forms of an attribute
            String attributeId = getTitleProperties().getAttributeId();
            String formId = getTitleProperties().getAttributeFormId();
            // Attribute form pivots move the form within its attribute rather than the unit on its
            // axis; the form position comes from the button info and is 1-based.
            int newFormPosition = pivotButtonInfo.getNewAttributeFormPosition();

            // The form event carries attribute ID, form ID, a literal true flag and the new form
            // position; a null event from the bean is returned as is.
            evt = getViewBean().getWebEvent(4096038);
            if (evt != null)
            {
                evt.setArgumentValue(4165, attributeId);
                evt.setArgumentValue(4166, formId);
                // always pivot with first form
                evt.setArgumentValue(4167, "true"); //$NON-NLS-1$
                // forms position starts with 1
                evt.setArgumentValue(4168, String.valueOf(newFormPosition));
            }
        }
        else
        {
            // A unit move carries source axis and position, destination position and axis, and the
            // view-report flag; decreasing position 2 on axis 1 sends 1, 2, 1, 1 and "true" when a
            // title is set.
            evt = getViewBean().getWebEvent(4096002);
            if (evt != null)
            {
                evt.setArgumentValue(4006, String.valueOf(sourceAxis));
                evt.setArgumentValue(4007, String.valueOf(sourcePosition));
                evt.setArgumentValue(4009, String.valueOf(newPosition));
                evt.setArgumentValue(4008, String.valueOf(newAxis));
                evt.setArgumentValue(4110, (isViewReport ? Boolean.TRUE
                    : Boolean.FALSE).toString());
            }
        }
        return evt;
    }

    @CheckForNull
    private PivotButtonInfo getPivotButtonInfo(int pivotEventID)
    {
        // The map is created on first use; entries are keyed by boxed event ID and shared by
        // canPivot, the button builders and getPivotEvent.
        PivotButtonInfo pivotButtonInfo = null;
        if (_pivotInfoManipulations == null)
        {
            _pivotInfoManipulations = new HashList<Integer, PivotButtonInfo>();
        }
        Integer key = Integer.valueOf(pivotEventID);
        pivotButtonInfo = _pivotInfoManipulations.get(key);

        if (pivotButtonInfo == null)
        {
            // Event IDs map to remove (5), decrease (2), increase (1), switch axis (3) and page-by
            // (4); the constructors defined in this class call initialize, which reads
            // TitleProperties and so builds it if needed.
            switch (pivotEventID)
            {
                case 5:
                    pivotButtonInfo = new RemovePivotButtonInfo(this);
                    break;
                case 2:
                    pivotButtonInfo = new DecreasePositionPivotButtonInfo(this);
                    break;
                case 1:
                    pivotButtonInfo = new IncreasePositionPivotButtonInfo(this);
                    break;
                case 3:
                    pivotButtonInfo = new SwitchAxisPivotButtonInfo(this);
                    break;
                case 4:
                    pivotButtonInfo = new PageByPivotButtonInfo(this);
                    break;
                default:
                    // We will return null
                    break;
            }
            // The result is stored whether or not a class matched, so an unknown ID stores null.
            _pivotInfoManipulations.add(key, pivotButtonInfo);
        }
        return pivotButtonInfo;
    }

    /**
     * This method produces a content for a tooltip element.
     * 
     * @return <code>String</code> with tooltip contents.
     */
    @Override
    protected String generateTooltipContent()
    {
        // Tooltips are suppressed in accessibility mode and for cells without a web object,
        // returning an empty string rather than null.
        if (!hasWebObject() || isAccessibilityMode())
        {
            return "";
        }

        return (buildGenericTooltipInformation());
    }

    /**
     * Return either or not a cell can have a link icon.
     */
    @Override
    protected boolean cellNeedsLink()
    {
        // Only titles can show a link icon, and only when their drill map has high-importance
        // paths.
        WebTitle title = getWebTitle();
        boolean cellNeedsLink = false;
        if (title != null)
        {
            cellNeedsLink = hasDrillPathsWithHighImportanceAvailable(title.getDrillMap());
        }
        return cellNeedsLink;
    }

    @Override
    public boolean canEditControl()
    {
        // Controls are editable only when isRW holds; the unit type plays no part.
        return isRW();
    }

    @Override
    protected WebEvent getSelectorEvent()
    {
        // Setting the all-elements literal on the server event keeps it consistent with the
        // onclick script built in generateControlAnchor.
        WebEvent evt = super.getSelectorEvent();
        if (evt != null)
        {
            evt.setArgumentValue(2048127, "OA:(All)");
        }
        return evt;
    }

    @Override
    protected boolean shouldHiliteOnServer()
    {
        // Mirrors the preconditions of generateControlAnchor, so server highlighting is requested
        // for the same show-all controls that get a selector anchor.
        WebTitle currentTitle = getWebTitle();

        if (currentTitle == null || !isFeatureAvailable("enable-dashboard-controls"))
        {
            return false;
        }

        RWControl tempControl = null;
        boolean showControl = false;

        if (currentTitle != null)
        {
            try
            {
                // A failure to read the control is treated as no control, so no highlighting is
                // requested.
                tempControl = getControl();
            }
            catch (WebObjectsException e)
            {
                // eat it
            }
            if (tempControl != null && tempControl.hasTargets() && tempControl.isShowAll())
            {
                return super.shouldHiliteOnServer();
            }
            else
            {
                return showControl;
            }
        }
        else
        {
            return showControl;
        }
    }

    @Override
    public boolean canAddShortcutMetric(int shortcutIndex)
    {
        // Indices 1 to 5 are the same ones getShortcutMetricMainFunction maps to a non-zero code;
        // any other index is refused.
        switch (shortcutIndex)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            return getUnitType() == 1;

        default:
            return false;
        }
    }

    @Override
    public WebEvent getAddShortcutMetricEvent(int shortcutIndex)
    {
        WebEvent evt = null;
        // A zero main function, returned for unknown indices, and any unit type other than 1 both
        // leave the event null.
        int mainFunction = getShortcutMetricMainFunction(shortcutIndex);
        if (getUnitType() == 1 && mainFunction != 0)
        {
            try
            {
                String attributeID;
                if (getWebTitle() != null)
                {
                    // The attribute ID comes from the title's target when a title exists,
                    // otherwise from the unit's attribute; the unit branch casts the target to
                    // WebTemplateAttribute.
                    attributeID = getWebTitle().getTarget().getID();
                }
                else
                {
                    attributeID = ((WebTemplateAttribute) getWebTemplateUnit().getTarget()).getAttributeInfo().getID();
                }
                // The ID is suffixed with a comma and 12, so attribute ID A becomes "A,12".
                attributeID = attributeID.concat(",").concat(String.valueOf(12));

                // Document grids also send the data set's source object and the grid's key and
                // tree type; a missing data set falls back to the default one, and with neither no
                // event is built.
                if (getViewBean() instanceof RWViewBean)
                {
                    RWGridGraphDef rwGridGraph = ((RWViewBean) getViewBean()).getGridGraphDef();
                    RWDataSet dataSet = rwGridGraph.getDataSet();
                    if (dataSet == null)
                    {
                        dataSet = rwGridGraph.getDefaultDataSet();
                    }
                    if (dataSet != null)
                    {
                        evt = getViewBean().getWebEvent(2048148);
                        if (evt != null)
                        {
                            evt.setArgumentValue(2048249, String.valueOf(mainFunction));
                            evt.setArgumentValue(2048251, attributeID);

                            evt.setArgumentValue(2048032, dataSet.getSourceObject().getID());
                            evt.setArgumentValue(2048033, String.valueOf(dataSet.getSourceObject().getType()));

                            evt.setArgumentValue(2048012, rwGridGraph.getKey());
                            evt.setArgumentValue(2048195, rwGridGraph.getTreeType());
                        }
                    }
                }
                else
                {

                    // Non-document views use a simpler event that carries only the main function
                    // and the attribute string.
                    evt = getViewBean().getWebEvent(4081);
                    if (evt != null)
                    {
                        evt.setArgumentValue(4235, String.valueOf(mainFunction));
                        evt.setArgumentValue(4237, attributeID);
                    }
                }
            }
            catch (WebObjectsException e)
            {
                // Exceptions are logged as warnings and the event built so far is returned, which
                // may be null.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAddShortcutMetricEvent", "EXCEPTION", e);
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAddShortcutMetricEvent", "EXCEPTION", e);
            }
        }
        return evt;
    }

    private int getShortcutMetricMainFunction(int shortcutIndex)
    {
        // Fixed table from shortcut index to the main function code placed in the event: 1 to 13,
        // 2 to 15, 3 to 16, 4 to 14, 5 to 12, anything else to 0.
        switch (shortcutIndex)
        {
        case 1:
            return 13;
        case 2:
            return 15;
        case 3:
            return 16;
        case 4:
            return 14;
        case 5:
            return 12;
        default:
            // unknown shortcut, no main function
            return 0;
        }
    }

    @Override
    protected void getCellAttributes(Map attribs)
    {
        // Superclass attributes are always kept; hde is added only for title attribute targets
        // that have derived elements, and any of the caught exceptions just omits it.
        super.getCellAttributes(attribs);
        try
        {
            if (getWebTitle() != null)
            {
                WebObjectInfo target = getWebTitle().getTarget();

                WebWorkingSet ws = getWebWorkingSet();
                if (target instanceof WebAttribute && GridTransformHelper.hasDerivedElements(target, ws))
                {
                    attribs.put("hde", "1");
                }
            }
        }
        catch (WebObjectsException e)
        {
            // do nothing
        }
        catch (WebBeanException e)
        {
            // do nothing
        }
        catch (IllegalArgumentException e)
        {
            // do nothing
        }
    }

    /**
     * Indicates whether a unit's runtime unit limit has been defined/set.
     * 
     * This method only applies if the enclosing document is interactive.
     * 
     * @return If the enclosing document is interactive and the corresponding unit has a runtime unit
     *         limit then the method returns <code>true</code>, <code>false</code> otherwise.
     */
    protected boolean hasRuntimeUnitLimit()
    {
        // Runtime limits are only checked when the view bean's parent is an RWBean and a title is
        // set; unit-only cells always report false.
        ViewBean viewBean;

        viewBean = getViewBean();
        if (viewBean.getParent() instanceof RWBean)
        {
            if (_title != null)
            {
                return _title.hasRuntimeUnitLimit();
            }
        }
        return false;
    }

    /**
     * Snapshot of the cell's place in the template, computed once in its constructor; positions
     * are 1-based, as the first-position test and the decrease button's position > 1 check show.
     */
    private class TitleProperties
    {
        private int _maxPos;
        private int _axis;
        private int _pos;
        private int _key;
        private int _unitType;
        private boolean _isFirst;
        private boolean _isLast;

        /**
         * Empty strings mean unknown; generateFormPivotButton appends form details only when both
         * IDs are non-empty.
         */
        private String _attributeId = "";
        private String _attributeFormId = "";

        // the current formPosition of current attribute form
        private int _attFormPosition;
        // the total length of all header form for current attribute
        private int _attFormMaxPosition;

        // does this cell corresponds to an attribute form?
        private boolean _isAttributeForm;

        /**
         * Shadows the outer CLASS_NAME so warnings from this inner class are logged under its own
         * name.
         */
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportGridCellTitle$TitleProperties";

        /**
         * @return Returns the _attributeId.
         */
        public String getAttributeId()
        {
            return _attributeId;
        }

        /**
         * @return Returns the _attributeFormId.
         */
        public String getAttributeFormId()
        {
            return _attributeFormId;
        }

        /**
         * @return Returns the attFormPosition.
         */
        public int getAttributeFormPosition()
        {
            return _attFormPosition;
        }

        /**
         * @return Returns the attFormMaxPosition.
         */
        public int getAttributeFormMaxPosition()
        {
            return _attFormMaxPosition;
        }

        /**
         * @return Returns the _axis.
         */
        public int getAxis()
        {
            return _axis;
        }

        /**
         * @return Returns the _isAttributeForm.
         */
        public boolean isAttributeForm()
        {
            return _isAttributeForm;
        }

        public int getMaxPosition()
        {
            return _maxPos;
        }

        public int getPosition()
        {
            return _pos;
        }

        public int getKey()
        {
            return _key;
        }

        public int getUnitType()
        {
            return _unitType;
        }

        public boolean isFirst()
        {
            return _isFirst;
        }

        public boolean isLast()
        {
            return _isLast;
        }

        public TitleProperties()
        {
            // These defaults remain when neither unit nor title is set, or when a lookup throws:
            // position and maximum 1, axis -1, key 1, type 0, form positions -1.
            _maxPos = 1;
            _axis = -1;
            _pos = 1;
            _key = 1;
            _unitType = 0;
            _isFirst = false;
            _isLast = false;

            _attFormPosition = -1;
            // the total length of all header form for current attribute
            _attFormMaxPosition = -1;

            _isAttributeForm = false;

            // Runs from the constructor, so every later getter returns values fixed at
            // construction.
            initializeProperties();
        }

        private void initializeProperties()
        {
            // Reads the outer cell's view bean, unit and title, so these must be set before
            // getTitleProperties is first called.
            AbstractReportGridCellTitle parentClass = AbstractReportGridCellTitle.this;

            ViewBean vb = parentClass.getViewBean();
            WebTemplateUnit unit = parentClass.getWebTemplateUnit();
            WebTitle webTitle = parentClass.getWebTitle();

            if (unit != null)
            {
                // A unit supplies axis, position, key and type directly without throwing; only the
                // axis size lookup can fail.
                _axis = unit.getAxisIndex();
                _pos = unit.getPosition();
                _key = unit.getKey();
                _unitType = unit.getUnitType();

                try
                {
                    // The maximum is the number of units on the same axis; if the lookup fails it
                    // stays 1, so a unit at position 3 would not count as last.
                    _maxPos = vb.getViewInstance().getTemplate().getAxis(unit.getAxisIndex()).size();
                }
                catch (WebBeanException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", e.getMessage());
                }
                catch (WebObjectsException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", e.getMessage());
                }

                // Form-level handling needs subtitles shown, a type 1 unit and the
                // set-attributeform-display feature.
                _isAttributeForm = parentClass.showSubtitle() && _unitType == 1
                    && parentClass.isFeatureAvailable("set-attributeform-display");

                // For a unit at position 3 on an axis of 3 units, isFirst is false and isLast is
                // true.
                _isFirst = _pos == 1;
                _isLast = _pos == _maxPos;

            }
            else if (webTitle != null)
            {
                // Title-based cells take first and last directly from the title instead of
                // comparing position with the axis size.
                _axis = webTitle.getAxisType();
                _pos = webTitle.getPosition();

                try
                {
                    // If reading the title's unit throws, key stays 1 and type stays 0, which also
                    // keeps attribute-form handling off.
                    _key = webTitle.getWebTemplateUnit().getKey();
                    _unitType = webTitle.getWebTemplateUnit().getUnitType();
                    _maxPos = vb.getViewInstance().getTemplate().getAxis(webTitle.getAxisType()).size();
                }
                catch (WebBeanException ex)
                {
                    // ignore
                }
                catch (WebObjectsException ex)
                {
                    // ignore
                }

                _isAttributeForm = parentClass.showSubtitle() && _unitType == 1
                    && parentClass.isFeatureAvailable("set-attributeform-display");

                _isFirst = webTitle.isFirst();
                _isLast = webTitle.isLast();
            }
            else
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties",
                    "Neither WebTemplateUnit nor WebTitle instances were provided for initialization.");
            }

            // Form details are filled only in attribute-form mode; both branches cast the unit's
            // target to WebTemplateAttribute, which type 1 implies.
            if (_isAttributeForm)
            {
                if (unit != null)
                {
                    WebTemplateAttribute attr = (WebTemplateAttribute) unit.getTarget();
                    _attributeId = attr.getAttributeInfo().getID();

                    // The subtitle index is 0-based while the stored form position is 1-based, so
                    // index 0 becomes position 1.
                    int subtitleIndex = parentClass.getSubtitleIndex(); // This index is 0-based

                    _attributeFormId = attr.getForms().get(subtitleIndex).getID();

                    // For a unit the maximum is the attribute's form count; the title branch below
                    // uses the number of grid subtitles instead.
                    int size = ((WebTemplateAttribute) unit.getTarget()).getForms().size();
                    _attFormMaxPosition = size;
                    _attFormPosition = subtitleIndex + 1;
                }
                else if (webTitle != null)
                {
                    WebTemplateUnit webTemplateUnit = null;
                    try
                    {
                        webTemplateUnit = webTitle.getWebTemplateUnit();
                    }
                    catch (WebObjectsException e)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeProperties", "EXCEPTION", e);
                    }
                    if (webTemplateUnit != null)
                    {
                        WebTemplateAttribute attr = (WebTemplateAttribute) webTemplateUnit.getTarget();
                        _attributeId = attr.getAttributeInfo().getID();

                        WebAttributeForms forms = attr.getForms();
                        // An attribute with no forms leaves the form ID empty, so form-level pivot
                        // sources omit their form details.
                        if (!forms.isEmpty())
                        {
                            _attributeFormId = forms.get(parentClass.getSubtitleIndex()).getID();
                        }

                        // With three grid subtitles and subtitle index 2, the form position is 3
                        // of 3, so only the decrease button can move the form.
                        int size = webTitle.getGridSubTitles().size();
                        _attFormMaxPosition = size;
                        // this index is 0-based
                        int subtitleIndex = parentClass.getSubtitleIndex();
                        _attFormPosition = subtitleIndex + 1;
                    }
                }
            }
        }
    }

    /**
     * Common base for the title-specific pivot buttons that are constructed with the title cell
     * itself.
     */
    protected static abstract class TitlePivotButtonInfo extends PivotButtonInfo
    {
    }

    /**
     * Moves the form or unit one place forward; a form move takes priority while the form is not
     * last.
     */
    private static class IncreasePositionPivotButtonInfo extends TitlePivotButtonInfo
    {
        AbstractReportGridCellTitle parentGridCellClass = null;

        public IncreasePositionPivotButtonInfo(AbstractReportGridCellTitle parentGridTitleClass)
        {
            this.parentGridCellClass = parentGridTitleClass;
            initialize();
        }

        @Override
        protected void initializeRequestDetails()
        {
            // Without a parent cell there is nothing to compute, and no request details are set.
            if (parentGridCellClass == null)
            {
                return;
            }
            TitleProperties titleProperties = parentGridCellClass.getTitleProperties();
            int position = titleProperties.getPosition();
            int axis = titleProperties.getAxis();
            boolean isAttributeForm = titleProperties.isAttributeForm();
            int maxPosition = titleProperties.getMaxPosition();
            int attributeFormPosition = titleProperties.getAttributeFormPosition();
            int attributeFormMaxPosition = titleProperties.getAttributeFormMaxPosition();

            // A form at 3 of 3 falls through to the unit test: a unit at position 1 of 2 moves to
            // position 2 on the same axis; at the last position neither branch runs and nothing is
            // marked valid here.
            if (isAttributeForm && attributeFormPosition < attributeFormMaxPosition)
            {
                this.setNewAttributeFormPosition(attributeFormPosition + 1);
                this.setIsForAttributeForm(true);
                this.setIsRequestValid(true);
            }
            else if (position < maxPosition)
            {
                this.setNewAxis(axis);
                this.setNewPosition(position + 1);
                this.setIsForAttributeForm(false);
                this.setIsRequestValid(true);
            }
        }

        @Override
        protected void initializeButtonDetails()
        {
            // Axis index 2 uses the downward image, tooltip and JavaScript ID d; every other axis,
            // including -1, uses the rightward ones with ID r.
            if (parentGridCellClass.getTitleProperties().getAxis() == 2)
            {
                this.setJavaScriptId("d");
                this.setImageName((parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgShiftDown")));
                this.setTooltip((parentGridCellClass.getDescriptor(139)));
            }
            else
            {
                this.setJavaScriptId("r");
                this.setImageName((parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgShiftRight")));
                this.setTooltip((parentGridCellClass.getDescriptor(143)));
            }
        }
    }

    /**
     * Mirror of the increase button: moves the form or the unit one place back.
     */
    private static class DecreasePositionPivotButtonInfo extends TitlePivotButtonInfo
    {
        AbstractReportGridCellTitle parentGridCellClass = null;

        public DecreasePositionPivotButtonInfo(AbstractReportGridCellTitle parentGridTitleClass)
        {
            this.parentGridCellClass = parentGridTitleClass;
            initialize();
        }

        @Override
        protected void initializeRequestDetails()
        {
            if (parentGridCellClass == null)
            {
                return;
            }
            TitleProperties titleProperties = parentGridCellClass.getTitleProperties();
            int position = titleProperties.getPosition();
            int axis = titleProperties.getAxis();
            boolean isAttributeForm = titleProperties.isAttributeForm();
            int attributeFormPosition = titleProperties.getAttributeFormPosition();

            // A form at position 1 falls through to the unit test, and a unit at position 1 gets
            // no valid request from this method.
            if (isAttributeForm && attributeFormPosition > 1)
            {
                this.setNewAttributeFormPosition(attributeFormPosition - 1);
                this.setIsForAttributeForm(true);
                this.setIsRequestValid(true);
            }
            else if (position > 1)
            {
                this.setNewAxis(axis);
                this.setNewPosition(position - 1);
                this.setIsForAttributeForm(false);
                this.setIsRequestValid(true);
            }
        }

        @Override
        protected void initializeButtonDetails()
        {
            // Axis index 2 uses the upward image and ID u; other axes use the leftward image and
            // ID l.
            if (parentGridCellClass.getTitleProperties().getAxis() == 2)
            {
                this.setJavaScriptId("u");
                this.setImageName((parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgShiftUp")));
                this.setTooltip((parentGridCellClass.getDescriptor(138)));
            }
            else
            {
                this.setJavaScriptId("l");
                this.setImageName((parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgShiftLeft")));
                this.setTooltip((parentGridCellClass.getDescriptor(142)));
            }
        }
    }

    /**
     * Reuses the superclass switch-axis button and overrides only the source axis, taking it from
     * TitleProperties.
     */
    private static class SwitchAxisPivotButtonInfo extends AbstractReportGridDisplayCell.SwitchAxisPivotButtonInfo
    {
        public SwitchAxisPivotButtonInfo(AbstractReportGridDisplayCell cell)
        {
            super(cell);
        }

        @Override
        int getFromAxis()
        {
            // Returns -1 when the parent cell is not a title cell, so no title axis is read.
            int fromAxisIndex = -1;
            if (parentGridCellClass instanceof AbstractReportGridCellTitle)
            {
                fromAxisIndex = ((AbstractReportGridCellTitle) parentGridCellClass).getTitleProperties().getAxis();
            }
            return fromAxisIndex;
        }
    }

    /**
     * Describes the remove button; its destination is simply the cell's own axis and position.
     */
    private static class RemovePivotButtonInfo extends TitlePivotButtonInfo
    {
        AbstractReportGridCellTitle parentGridCellClass = null;

        public RemovePivotButtonInfo(AbstractReportGridCellTitle parentGridTitleClass)
        {
            this.parentGridCellClass = parentGridTitleClass;
            initialize();
        }

        @Override
        protected void initializeRequestDetails()
        {
            if (parentGridCellClass == null)
            {
                return;
            }
            TitleProperties titleProperties = parentGridCellClass.getTitleProperties();
            // The destination repeats the current axis and position because a removal has no
            // target slot.
            this.setNewAxis(titleProperties.getAxis());
            this.setNewPosition(titleProperties.getPosition());

            // Valid only under the same conditions getRemoveEvent checks first: the showRemove
            // parameter and either grid or report removal.
            this.setIsRequestValid(parentGridCellClass.isFPTrue("showRemove")
                && (parentGridCellClass.canRemoveFromGrid() || parentGridCellClass.canRemoveFromReport()));
        }

        @Override
        protected void initializeButtonDetails()
        {
            // The image is the same for both kinds; grid removal uses ID x and report removal ID
            // xx, each with its own tooltip.
            this.setImageName((parentGridCellClass._imgBasePath + parentGridCellClass.getImgName("imgRemove")));
            if (parentGridCellClass.canRemoveFromGrid())
            {
                this.setJavaScriptId("x");
                this.setTooltip((parentGridCellClass.getDescriptor(2214)));
            }
            else
            {
                this.setJavaScriptId("xx");
                this.setTooltip((parentGridCellClass.getDescriptor(2216)));
            }
        }
    }
}
