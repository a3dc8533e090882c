/*
 * Renders an editor for a filter expression tree taken from a report bean, either the report
 * filter (filter type 1) or the view filter (type 2), and produces it as HTML markup.
 * generateOutput reloads titles, editability, operator labels and image paths from preferences,
 * builds a header (hidden event inputs, add-condition link, clear button, auto-apply toggle), and
 * then builds the body. In the body, renderFilterNode walks the tree, puts a branch operator
 * between siblings, and sends each leaf to a view or edit renderer depending on the active node
 * key. The filter, working set, report instance, expression objects and limit summary are cached
 * on first use; refreshFilter drops only the filter-related caches. Editor state such as filter
 * type, display flags, active keys and action is written and read back in a fixed order by
 * doFlatState, and by the saveXMLState and StateHandler pair.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AbstractHandlerWithText;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetchImpl;
import com.ralrerix.web.app.transforms.ExpressionFilterTransform;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSearchFilterBuilder;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionHelper;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.CheckForNull;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Package-private and reached through the no-argument constructor, which runs init. The
 * persistable frame base class handles the shared state, and doFlatState calls it before appending
 * this editor's own fields.
 */
@Deprecated
class FilterEditorBeanImpl extends AbstractPersistableFrameElement implements FilterEditorBean
{
    // parameter associated with filter editor bean wrt xdas state save and restore.
    protected static final String FILTER_EDITOR_BEAN_HEADER = "feb";
    /**
     * These short attribute names are written by saveXMLState on the header element and read back
     * by StateHandler. Renaming any of them makes XML state saved earlier unreadable, because the
     * reader throws on missing required attributes.
     */
    protected static final String FILTER_TYPE = "ft";
    protected static final String DISPLAY_FLAG = "df";
    protected static final String ACTIVE_NODE_KEY = "ank";
    protected static final String ACTIVE_ACTION = "aa";
    protected static final String ABLE_TO_APPLY = "ata";
    protected static final String ABLE_TO_CANCEL = "atc";
    protected static final String BLOCK_BEGIN = "bb";
    protected static final String PERSIST_SUB_EXPRESSION = "pse";

    /**
     * Source class name passed to every log call in this class; the inner StateHandler appends
     * "$StateHandler" to it.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterEditorBeanImpl";

    /**
     * Tri-state cache filled by isReportLimitEmpty from the root child count of the limit summary.
     * It stays null while the limit summary cannot be obtained, and refreshFilter does not reset
     * it.
     */
    private Boolean _isReportLimitEmpty;

    /**
     * Set to true by renderReportFilterLimitsSummary while the limits table is drawn. While it is
     * true, renderSubExpression_ViewMode uses the limits expression object and omits the reorder,
     * edit-pencil and tooltip controls, and renderOperator_ViewMode skips group/ungroup checks.
     */
    private boolean _isReportLimitDisplayable;

    /**
     * Limit summary expression cached by getReportLimitWebExpression. Every later call returns it
     * unchanged, so it reflects the working set at first use.
     */
    private WebExpression _reportLimitWebExpr;

    /**
     * Expression object wrapping the limit summary, built with the working set by
     * getReportLimitsExpressionObject and reused for every summary row.
     */
    private ExpressionObject _reportLimitExprObj;

    /**
     * When true and the editor is editable, generateOutput opens an event form before the markup
     * and appends "</FORM>" after it. generateHeader also reads it to choose how the hidden event
     * inputs are written.
     */
    private boolean _renderForm; // controlled exclusively via

    // setter/getter

    private WebFilterEditorException _errorInfo;

    /**
     * Default 1 from init; only read and written through its accessor pair.
     */
    private int _createAttExpType;

    /**
     * Reset to true by init. initializePropertiesFromPreferences recomputes it for filter types 1
     * and 2 on every render. renderReportFilterLimitsSummary sets it to false while the limits
     * table is drawn and restores it afterwards.
     */
    private boolean _editable;

    /**
     * Recomputed from descriptors on every render for filter types 1 and 2, so a title set by a
     * caller survives only for other filter types.
     */
    private String _title;

    /**
     * Bit field read with masks. Bit value 1 shows the add-condition wizard and keeps an empty
     * tree from counting as empty. Bit 2 selects unit-comparison rendering in the edit renderers.
     * Bit 4 selects form qualification in renderAQ_EditMode and is rewritten by
     * renderSubExpression_EditMode.
     */
    private int _displayFlag;

    /**
     * When false, editable view filters (type 2) get explicit apply and cancel buttons; the header
     * toggle flips the browser setting that feeds this value.
     */
    private boolean _autoApply;

    /**
     * Passed to the element source as the block size for incremental fetching; -1 from init. It is
     * also used to move the block begin back inside range after a search.
     */
    private int _blockCount;

    /**
     * One-based index of the first element shown in the shopping cart. renderAQList_EditMode may
     * lower it after a search, and the new value is then written by both state serializers.
     */
    private int _blockBegin;

    /**
     * Appended once per nesting level beyond the first to indent rows. Level 1 gets no copy and
     * level 3 gets two.
     */
    private String _separator;

    /**
     * Key of the subexpression rendered in edit state; -1 from init means no row is in edit state.
     * Setting it invalidates child state.
     */
    private int _activeNodeKey;

    /**
     * The operator key and the left and right keys in the next two fields must all match the node
     * being drawn before renderOperator shows the non-DHTML operator edit controls.
     */
    private int _activeOperatorKey;

    private int _activeLeftKey;

    private int _activeRightKey;

    /**
     * Together with the next field, this enables or disables the apply and cancel buttons in
     * renderApplyCancelButtons; both are saved in flat and XML state.
     */
    private boolean _ableToApply;

    private boolean _ableToCancel;

    /**
     * Tri-state cache filled by isFilterEmpty on first use; refreshFilter does not clear it, so it
     * keeps the first answer for the life of the bean.
     */
    private Boolean _isFilterEmpty;

    /**
     * Locale used when formatting constant text and search patterns; null until setLocale receives
     * a positive LCID.
     */
    private Locale _filterLocale;

    /**
     * Current editor action code, -1 when none. Rendering compares it with 9, 14, 16 and 20, and
     * isThereAnyOpenCondition resets it to -1 when no tagged node remains.
     */
    private int _activeAction;

    /**
     * 1 after init. Rendering branches on 1 (report filter: limits summary, read-only outside
     * design mode) and 2 (view filter: apply/cancel, unit comparison, tooltips).
     */
    private int _filterType;

    /**
     * Filter whose expression is edited. It is loaded lazily from the report bean by getFilter and
     * dropped by refreshFilter.
     */
    private WebFilter _filter;

    /**
     * Working set of the report instance, loaded on first use and shared by alias lookups, object
     * lists and expression objects.
     */
    private WebWorkingSet _workingSet;

    /**
     * Created on first use from the application context, under either the configured context menu
     * name or the bean name.
     */
    private ContextMenuManager _contextMenuManager;

    // name of the context menu manager to use; the bean name is used when empty
    private String _contextMenuName;

    /**
     * Prefix for the class names of the filter-text spans; the fields below it that are derived
     * from it are built in init, so changing the prefix later does not update them.
     */
    private String _cssPrefix;

    /**
     * Class name reused for the header title elements, the add-wizard connector span, value text
     * boxes and unit-comparison labels.
     */
    private String _cssText; // applied to <SPAN>

    // around text labels (like
    // AND, OR, Welcome,...)

    private String _cssTitle; // applied to <TD> that contains the title

    // text

    private String _cssContent; // applied to <TD> containing the entire

    // content of the feb

    private String _cssGlobal; // applied to <TABLE> containing the entire

    // (includes title & content)

    private String _cssGlobalContent; // applied to <TABLE> containing the

    // content of the feb

    private String _cssObjectName; // applied to unit names in edit state

    /**
     * Class names ending in "noneditable" are used for read-only rows. These include every row of
     * the limits summary, because it is always drawn non-editable.
     */
    private String _cssObjectNameNonEditable; // applied to <SPAN> tags

    // around unit names in

    // view state

    private String _cssOperator; // applied to operator in a leaf node in

    // edit state

    private String _cssConstant; // applied to a single constant

    // in edit state

    private String _cssTextEditable; // applied to <SPAN> around the link for a

    // leaf node

    private String _cssBranchOperatorEditable; // applied to <SPAN> around

    // branch operators for an
    // editable expression

    private String _cssTextNonEditable; // applied to a leaf node

    // unit that is not to be edited. ex.

    // in view state will have this

    private String _cssOperatorNonEditable; // applied to the operator

    // non-editable branch (in edit

    // state) or a <SPAN> around the

    // leaf node operator

    private String _cssBranchOperatorNonEditable; // applied to <SPAN>

    // around operators

    // connecting branch
    // nodes

    private String _cssConstantNonEditable; // applied to single constant

    // in view state

    private String _buttonCSSClass;

    /**
     * Class given to the add wizard's Next button when there is no qualifying object to choose.
     */
    private String _disabledButtonCSSClass;

    /**
     * Image folder from the application context, or the relative fallback from initializeImages.
     * Image paths and the error icons are built by plain concatenation, so it must end with a
     * separator.
     */
    private String _imgFolder;

    /**
     * This and the image fields below are full paths built by initializeImages on each render; the
     * blank image is used as a spacer of fixed width.
     */
    private String _blankImage; // Images

    // used
    // inline

    private String _clearImage;

    private String _cancelImage;

    private String _toggleUnitComparisonImage;

    private String _deleteImage;

    private String _applyImage;

    private String _editImage;

    private String _shiftUpImage;

    private String _shiftDownImage;

    private String _shiftRightImage;

    private String _editBackGroundImage;

    private String _calendarImage;

    /**
     * Info icon shown next to metric qualifications in view filters when getTooltipReportObjects
     * yields text.
     */
    private String _metricQualInfo;

    /**
     * Search pattern for the element list in the shopping cart; the search runs only when the next
     * flag is true and the pattern is not empty.
     */
    private String _searchName;

    private boolean _performaSearch;

    /**
     * Passed to the element search and shown as the cart's match-case box for report filters; view
     * filters always show it checked and unavailable.
     */
    private boolean _matchCase;

    /**
     * Id of the operator select written by renderAQQualify_EditMode, later passed to the
     * calendar's updateOperator at the end of generateOutput.
     */
    private String _operatorPullDownName;

    /**
     * Set to true by renderAQQualify_EditMode when it draws the calendar in DHTML mode.
     * generateOutput reads it after the content is built, and only init sets it back to false.
     */
    private boolean _isCalendarButtonShown;

    /**
     * Cached tooltip text for metric qualifications, built once by getTooltipReportObjects; null
     * until a working set with objects is available.
     */
    private String _messageTooltipMetric;

    // Operator names
    private String descriptor_AND;

    /**
     * These labels are upper-cased descriptors or English fallbacks, refreshed on every render.
     * They label the operator options, the view-mode operator spans and the context menu items.
     */
    private String descriptor_OR;

    private String descriptor_ANDNOT;

    private String descriptor_ORNOT;

    /**
     * Expression object for the main filter, created on first use by getFilterExpressionObject.
     * refreshFilter clears it, and the limits summary swaps it out while it renders.
     */
    private ExpressionObject _filterExpressionObject;

    /**
     * Single transform instance shared by every view-mode row. Settings made for one row stay in
     * place for the next unless that row's branch sets them again.
     */
    private ExpressionFilterTransform _filterExpressionTransform;

    /**
     * Filter update event fetched by generateHeader. renderOperator_EditMode reads its argument
     * name later, so the header must be generated before any operator is drawn in edit state.
     */
    private WebEvent event = null;

    /**
     * Close event given to the editor with the bean name as argument 6034.
     */
    private WebEvent closeEvent = null;

    /**
     * Browser-setting event behind the auto-apply toggle; it is given the opposite of the current
     * setting, so a click flips it.
     */
    private WebEvent updateBrowserSettingEvent = null;

    /**
     * Report bean cached from the target bean on first call to getReportBean.
     */
    private ReportBean _rb = null;

    /**
     * Report instance cached by getReportInstance; it stays null and is retried when the report
     * bean fails.
     */
    private WebReportInstance _rInst = null;

    /**
     * Prefix for every action name posted back by the editor, read from the update event on each
     * render. buildAction and the hand-built names such as "12_", "13" and "21_" all start with
     * it.
     */
    private String argPrefix;

    /**
     * Saved state of the filter taken by persistExistingSubExpression and reapplied by
     * restoreExistingSubExpression. It is written to XML state as "pse" and read back by
     * StateHandler.
     */
    private String _persistSubExpression = "";

    /**
     * Calendar created on first use when an application context exists; its image is reset on
     * every render.
     */
    private GGCalendar _calendar = null;

    /**
     * Bit mask tested by checkMetricValidation; init sets it from the properties file, and it is
     * saved in flat state but not in XML state.
     */
    private int _metricValidationLevel;

    /**
     * default constructor for the FEB (filter editor bean)
     */
    FilterEditorBeanImpl()
    {
        // All defaults are set here before any setter can run, including the metric validation
        // level read from the properties cache.
        init();
    }

    /**
     * Returns whether the current bean is enabled or not.
     * 
     * @return Boolean whether the bean is enabled or not
     */
    @Override
    public boolean isEnabled()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isEnabled");

        Boolean value = Boolean.TRUE;

        // Only a view filter (type 2) can be disabled, and only when a report bean exists and
        // reports the non-viewable feature; report filters, and a missing report bean, always give
        // true.
        if (_filterType == 2)
        {
            if (getReportBean() != null && getReportBean().isFeatureAvailable("is-non-viewable-report"))
                value = Boolean.FALSE;
        }

        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isEnabled", value);

        return value;
    }

    /**
     * -1 means no action; the value is saved by both serializers and restored through
     * setActiveAction.
     */
    @Override
    public int getActiveAction()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveAction", "Property value", String.valueOf(_activeAction));

        return _activeAction;
    }

    @Override
    public String getTitle()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getTitle", "Property value", _title);

        return _title;
    }

    /**
     * Set the title for the Filter Editor.
     * 
     * @param title String
     * @see FilterEditorBean#setTitle(String)
     */
    @Override
    public void setTitle(String title)
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setTitle", "Property value", title);

        this._title = title;
    }

    /**
     * Get if the Filter Editor is editable.
     * 
     * @return boolean
     * @see FilterEditorBean#isEditable()
     */
    @Override
    public boolean isEditable()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "isEditable", "Property value", String.valueOf(_editable));

        return _editable;
    }

    /**
     * Reports whether the report limit summary has no conditions. The answer is computed once from
     * the summary's root node and cached; while no summary expression can be obtained, nothing is
     * cached and the next call tries again.
     */
    public boolean isReportLimitEmpty()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isReportLimitEmpty");
    	
        if (_isReportLimitEmpty == null)
        {
            WebExpression expression = getReportLimitWebExpression();
            if (expression != null)
            {
                WebNode rootNode = expression.getRootNode();
                // A root with zero children is empty. The result is kept for the life of the bean,
                // even if the working set later changes.
                if (rootNode.getChildCount() == 0)
                    _isReportLimitEmpty = Boolean.TRUE;
                else
                    _isReportLimitEmpty = Boolean.FALSE;
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isReportLimitEmpty", _isReportLimitEmpty);
        
        return _isReportLimitEmpty;
    }

    /**
     * Determines whether the filter expression is empty or not
     * 
     * @return Whether the filter expression is empty or not
     */
    public boolean isFilterEmpty()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isFilterEmpty");

        // Computed once and cached; later edits to the filter are not reflected, because
        // refreshFilter does not reset this field.
        if (_isFilterEmpty == null)
        {
            WebExpression expression = getFilter().getExpression();
            if (expression != null)
            {
                WebNode rootNode = expression.getRootNode();
                // no conditions and the add wizard is not displayed
                boolean hasNoConditions = (rootNode.getChildCount() == 0 && (_displayFlag & 1) <= 0);
                // Also empty when the only child is a hidden embedded filter with no
                // subexpressions; see isEmbeddedFilterEmpty.
                boolean hasTransparentEmbedded = isEmbeddedFilterEmpty(rootNode);
                boolean empty = false;
                if(hasNoConditions || hasTransparentEmbedded)
                {
                    empty = true;
                }
                _isFilterEmpty = (empty) ? Boolean.TRUE : Boolean.FALSE;               
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isFilterEmpty", _isFilterEmpty);
        
        return _isFilterEmpty;
    }

    /**
     * Set if the Filter Editor is editable.
     * 
     * @param editable boolean
     * @see FilterEditorBean#setEditable(boolean)
     */
    @Override
    public void setEditable(boolean editable)
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setEditable", "Property value", String.valueOf(editable));
        _editable = editable;
    }

    @Override
    public int getFilterType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getFilterType", "Property value", String.valueOf(_filterType));

        return _filterType;
    }

    @Override
    public void setFilterType(int filterType)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setFilterType", String.valueOf(filterType));
    	
        // This setter, like those for display flag, active node key, active action, apply/cancel
        // ability and block begin, calls invalidateChildrenState. The setters for operator keys,
        // block count, auto apply, title and metric level do not.
        this._filterType = filterType;
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setFilterType");
    }

    @Override
    public void setActiveAction(int action)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setActiveAction", String.valueOf(action));
        
        // Also called by isThereAnyOpenCondition, so simply asking whether a condition is open can
        // reset the action to -1 and invalidate child state.
        this._activeAction = action;
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setActiveAction");
    }

    /**
     * Set the DD locale ID for the Filter Editor.
     * 
     * @param lcid locale ID
     */
    public void setLocale(int lcid)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setLocale", String.valueOf(lcid));
    	
        // Zero or negative LCIDs are ignored, so the locale keeps its previous value, which is
        // null after init.
        if (lcid > 0)
        {
            _filterLocale = ErrorMsgLib.convertLCIDToJavaLocale(lcid);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setLocale");
    }

    /**
     * Returns DD locale for the Filter Editor.
     * 
     * @return the locale
     */
    public Locale getLocale()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getLocale", "Property value", _filterLocale);
    	
        return _filterLocale;
    }

    /**
     * Return the web filter object.
     * 
     * @return WebFilter
     * @see FilterEditorBean#getFilter()
     */
    @Override
    public WebFilter getFilter()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getFilter");
    	
        // The filter comes from the report bean for the current filter type. If the helper returns
        // null, nothing is cached and the lookup repeats on the next call.
        if (_filter == null)
        {
            _filter = ReportTransformHelper.getFilter(getReportBean(), _filterType);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getFilter", _filter);
        
        return _filter;
    }

    /**
     * Returns the expression to display. Editable editors, and filters without an expression
     * helper, get the raw expression; read-only editors get the helper's removeEmptyFilters
     * result. The result is computed afresh on every call and is not cached.
     */
    public WebExpression getFilterExpression()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getFilterExpression");
        
        WebExpressionHelper expHelper = getExpHelper();
        WebExpression expression = null;
        // The raw expression is needed while editing so that open "add" and "edit" tagged nodes
        // stay visible.
        if (isEditable() || expHelper == null)
        {
            expression = getFilter().getExpression();
        }
        else
        {
            expression = expHelper.removeEmptyFilters();
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getFilterExpression", expression);
        
        return expression;
    }

    /**
     * Get the workingset object.
     * 
     * @return WebWorkingSet instance
     */
    private WebWorkingSet getWorkingSet() throws WebObjectsException
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getWorkingSet");
    	
        // A missing report instance leaves the cache null, so the next call tries again.
        if (_workingSet == null)
        {
            WebReportInstance inst = getReportInstance();
            if (inst != null)
                _workingSet = inst.getWorkingSet();
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getWorkingSet", _workingSet);
        
        return _workingSet;
    }

    /**
     * Set the filter object (this is provided from the report bean as it pertains to that report)
     * 
     * @param filter The {@link WebFilter} filter object to associate with this FEB
     * @see FilterEditorBean#setFilter(WebFilter)
     */
    @Override
    public void setFilter(WebFilter filter)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setFilter", "Property value", filter);

        // Unlike refreshFilter, this does not clear the cached expression object, which may still
        // wrap the previous filter's expression.
        this._filter = filter;
    }

    /**
     * Reapplies the state saved by persistExistingSubExpression to the current filter. The saved
     * string is cleared only when the restore reports success, so a failed restore can be retried.
     * _filter is used directly, so getFilter must have loaded it first.
     */
    @Override
    public void restoreExistingSubExpression()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "restoreExistingSubExpression");
        
        // The saved string may be null after StateHandler reads a document without the "pse"
        // attribute; the filter receives whatever value is held.
        if (_filter.restoreState(_persistSubExpression))
            _persistSubExpression = "";
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "restoreExistingSubExpression");
    }

    /**
     * Takes a snapshot of the current filter's state. The snapshot is kept in the bean and written
     * to XML state so it survives a round trip.
     */
    @Override
    public void persistExistingSubExpression()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "persistExistingSubExpression");
    	
        _persistSubExpression = _filter.saveState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "persistExistingSubExpression");
    }

    /**
     * Drop the cached filter so it is retrieved again from the report bean.
     * 
     * @see FilterEditorBean#refreshFilter()
     */
    @Override
    public void refreshFilter()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "refreshFilter");
    	
        // The filter and its expression object are dropped together so the next getFilter and
        // getFilterExpressionObject rebuild both. The emptiness caches and the working set are
        // kept.
        _filter = null;
        _filterExpressionObject = null; // must also cleanup this as it relies on filter
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "refreshFilter");
    }

    /**
     * Get the display flag associated with the FEB
     * 
     * @return int The display flag for FEB
     * @see FilterEditorBean#getDisplayFlag()
     */
    @Override
    public int getDisplayFlag()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getDisplayFlag", "Property value", String.valueOf(_displayFlag));

        return _displayFlag;
    }

    /**
     * Set the display flag associated with the FEB
     * 
     * @param flags The flags for FEB
     * @see FilterEditorBean#setDisplayFlag(int)
     */
    @Override
    public void setDisplayFlag(int flags)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setDisplayFlag", String.valueOf(flags));
    	
        // Also rewritten during rendering: renderSubExpression_EditMode sets or clears bit 4, and
        // the preference step clears bit 2 for report filters in design mode.
        this._displayFlag = flags;
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setDisplayFlag");
    }

    /**
     * Return the active node key
     * 
     * @return int The active node key
     * @see FilterEditorBean#getActiveNodeKey()
     */
    @Override
    public int getActiveNodeKey()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveNodeKey", "Property value", String.valueOf(_activeNodeKey));

        return _activeNodeKey;
    }

    /**
     * Sets the metric validation level.
     * 
     * @see FilterEditorBean#setMetricValidationLevel(int)
     */
    @Override
    public void setMetricValidationLevel(int level)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setMetricValidationLevel", "Property value", String.valueOf(level));

        // No invalidateChildrenState here, unlike most of the state setters, although flat state
        // saves this value.
        this._metricValidationLevel = level;
    }

    /**
     * @return the metric validation level
     * @see FilterEditorBean#getMetricValidationLevel()
     */
    @Override
    public int getMetricValidationLevel()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricValidationLevel", "Property value", String.valueOf(_metricValidationLevel));

        return _metricValidationLevel;
    }

    /**
     * Helper function to check if metric validation level contains the mask passed as argument
     * 
     * @param mask level
     * @return true if _metricValidationLevel & mask, false otherwise
     */
    @Override
    public boolean checkMetricValidation(int mask)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "checkMetricValidation");
    	
        boolean result = false;
        // Example: level 3 with mask 4 gives 0 and false; level 7 with mask 4 gives 4 and true.
        // Any shared bit counts, so a mask of 6 against level 3 is true.
        result =  ((_metricValidationLevel & mask) > 0) ? true : false;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "checkMetricValidation", String.valueOf(result));

        return result;
    }

    /**
     * Set the active node key (this typically is used when editing a constant, this determines which text box is the enabled one)
     * 
     * @param nodeKey int The key of the node that represents the active edited node
     * @see FilterEditorBean#setActiveNodeKey(int)
     */
    @Override
    public void setActiveNodeKey(int nodeKey)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setActiveNodeKey", String.valueOf(nodeKey));
    	
        // Making another node active moves edit state to that row on the next render; -1 leaves
        // every row in view state.
        this._activeNodeKey = nodeKey;
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setActiveNodeKey");
    }
    
    /**
     * Return the active operator key
     * 
     * @return int The active operator key
     * @see FilterEditorBean#getActiveOperatorKey()
     */
    @Override
    public int getActiveOperatorKey()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveOperatorKey", "Property value", String.valueOf(_activeOperatorKey));

        return _activeOperatorKey;
    }

    /**
     * Set the active operator key this is used when changing an operator, this determines which operator (AND, OR, etc) combo box is the enabled one)
     * 
     * @param opKey int The key of the node that represents the active node to be changed
     * @see FilterEditorBean#setActiveOperatorKey(int)
     */
    @Override
    public void setActiveOperatorKey(int opKey)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setActiveOperatorKey", "Property value", String.valueOf(opKey));

        // The three operator-related keys are set independently and compared together in
        // renderOperator.
        this._activeOperatorKey = opKey;
    }

    /**
     * Return the active left key
     * 
     * @return int The active left key
     * @see FilterEditorBean#getActiveLeftKey()
     */
    @Override
    public int getActiveLeftKey()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveLeftKey", "Property value", String.valueOf(_activeLeftKey));

        return _activeLeftKey;
    }

    /**
     * Set the active left key. This is used when changing an operator, this determines which left node of the (AND, OR, etc) combo box is the enabled one
     * 
     * @param leftKey int The key of the node that represents the active left node to be changed.
     * @see FilterEditorBean#setActiveLeftKey(int)
     */
    @Override
    public void setActiveLeftKey(int leftKey)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setActiveLeftKey", "Property value", String.valueOf(leftKey));

        this._activeLeftKey = leftKey;
    }

    /**
     * Return the active right key
     * 
     * @return int The active right key
     * @see FilterEditorBean#getActiveRightKey()
     */
    @Override
    public int getActiveRightKey()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveRightKey", "Property value", String.valueOf(_activeRightKey));

        return _activeRightKey;
    }

    /**
     * Set the active right key This is used when changing an operator, this determines which right node of the (AND, OR, etc) combo box is the enabled one
     * 
     * @param rightKey int The key of the node that represents the active right node to be changed
     * @see FilterEditorBean#setActiveRightKey(int)
     */
    @Override
    public void setActiveRightKey(int rightKey)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setActiveRightKey", "Property value", String.valueOf(rightKey));

        this._activeRightKey = rightKey;
    }

    /**
     * Returns true if the FEB is to be auto-applied
     * 
     * @return Whether the FEB should auto apply
     * @see FilterEditorBean#isAutoApply()
     */
    @Override
    public boolean isAutoApply()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "isAutoApply", "Property value", String.valueOf(_autoApply));

        return _autoApply;
    }

    /**
     * Set if the FEB is to be auto-applied
     * 
     * @param autoApply boolean flag to set if FEB is to be auto applied
     * @see FilterEditorBean#setAutoApply(boolean)
     */
    @Override
    public void setAutoApply(boolean autoApply)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setAutoApply", "Property value", String.valueOf(autoApply));

        // Callers' values are overwritten on each render when a browser-settings object exists,
        // because initializePropertiesFromPreferences reads the stored setting again.
        this._autoApply = autoApply;
    }

    /**
     * Returns if the FEB is able to apply its potentialities
     * 
     * @return Whether the FEB is able to apply
     * @see FilterEditorBean#isAbleToApply()
     */
    @Override
    public boolean isAbleToApply()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "isAbleToApply", "Property value", String.valueOf(_ableToApply));
    	
        return _ableToApply;
    }

    /**
     * Set if the FEB is able to apply its potentialities
     * 
     * @param ableToApply boolean flag to set if FEB is able to to apply
     * @see FilterEditorBean#setAbleToApply(boolean)
     */
    @Override
    public void setAbleToApply(boolean ableToApply)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setAbleToApply", String.valueOf(ableToApply));
    	
        this._ableToApply = ableToApply;
        // Restored through this setter by both doFlatState and StateHandler, so restoring state
        // also invalidates child state.
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setAbleToApply");
    }

    /**
     * Returns true if the FEB is able to cancel its potentialities
     * 
     * @return Whether the FEB is able to cancel
     * @see FilterEditorBean#isAbleToCancel()
     */
    @Override
    public boolean isAbleToCancel()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "isAbleToCancel", "Property value", String.valueOf(_ableToCancel));
    	
        return this._ableToCancel;
    }

    /**
     * Set if the FEB is able to cancel its potentialities
     * 
     * @param ableToCancel boolean flag to set if FEB is able to to cancel
     * @see FilterEditorBean#setAbleToCancel(boolean)
     */
    @Override
    public void setAbleToCancel(boolean ableToCancel)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setAbleToCancel", String.valueOf(ableToCancel));
    	
        this._ableToCancel = ableToCancel;
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setAbleToCancel");
    }

    /**
     * set the block count
     * 
     * @param count : block count
     * @see FilterEditorBean#setIncrementalBlockCount(int)
     */
    @Override
    public void setIncrementalBlockCount(int count)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setIncrementalBlockCount", "Property value", String.valueOf(count));

        // -1 from init is passed as is to the element source; the value is not written by either
        // serializer.
        _blockCount = count;
    }

    /**
     * return the block count
     * 
     * @return _blockCount : block count for incremental fetching
     */
    public int getIncrementalBlockCount()
    {
        // The value is copied to a local only so the logged value and the returned value are the
        // same.
        int tmpBlockCount = _blockCount;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getIncrementalBlockCount", "Property value", String.valueOf(tmpBlockCount));
        
        return tmpBlockCount;
    }

    /**
     * Set the block begin
     * 
     * @param begin : block begin for incremental fetching
     * @see FilterEditorBean#setIncrementalBlockBegin(int)
     */
    @Override
    public void setIncrementalBlockBegin(int begin)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setIncrementalBlockBegin", String.valueOf(begin));
    	
        this._blockBegin = begin;
        // renderAQList_EditMode may later lower the field directly, without calling this setter,
        // when a search leaves the begin past the end.
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setIncrementalBlockBegin");
    }

    /**
     * Return the block begin
     * 
     * @return _blockBegin
     * @see FilterEditorBean#getIncrementalBlockBegin()
     */
    @Override
    public int getIncrementalBlockBegin()
    {
        int tmpBlockBegin = _blockBegin;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getIncrementalBlockBegin", "Property value", String.valueOf(tmpBlockBegin));
        
        return tmpBlockBegin;
    }

    /**
     * Returns the separator to be used in this FEB The default value is "&nbsp;&nbsp;&nbsp;" for intentation. It can be set to "&nbsp;|&nbsp;"
     * 
     * @return the separator
     * @see FilterEditorBean#getSeparator()
     */
    @Override
    public String getSeparator()
    {
        // Defaults to three non-breaking spaces; renderers append it once per nesting level beyond
        // the first.
        String tmpString = _separator;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getSeparator", "Property value", tmpString);
        
        return tmpString;
    }

    /**
     * Sets the separator
     * 
     * @param separator: a single string
     * @see FilterEditorBean#setSeparator(String)
     */
    @Override
    public void setSeparator(String separator)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setSeparator", "Property value", separator);
    	
        this._separator = separator;
    }
    
    /**
     * Initialize the bean
     */
    private void init()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "init");

        // Form rendering is on by default; callers turn it off with setRenderForm when the editor
        // is embedded in a form that already exists.
        _renderForm = true;
        _errorInfo = null;
        _editable = true;
        _title = "";
        _displayFlag = 0;
        _autoApply = true;
        // -1 block count and 1-based block begin are the starting incremental-fetch values handed
        // to the element source.
        _blockCount = -1;
        _blockBegin = 1;
        _separator = "&nbsp;&nbsp;&nbsp;";
        // -1 in all four active keys means no node and no operator is in edit state; real keys
        // never match it.
        _activeNodeKey = -1;
        _activeOperatorKey = -1;
        _activeLeftKey = -1;
        _activeRightKey = -1;
        _ableToApply = false;
        _ableToCancel = false;
        _filterLocale = null;
        _activeAction = -1;
        // Starts as a report filter; state restore or setFilterType switches it to a view filter.
        _filterType = 1;
        _filter = null;
        _workingSet = null;
        _contextMenuManager = null;
        // An empty name makes getContextMenuManager use the bean name instead.
        _contextMenuName = "";
        _buttonCSSClass = "mstrButton";
        _disabledButtonCSSClass = "DISABLEDBUTTON";
        _searchName = "";
        _performaSearch = false;
        _matchCase = true;
        _isCalendarButtonShown = false;
        _messageTooltipMetric = null;

        // Operator names
        descriptor_AND = "";
        descriptor_OR = "";
        descriptor_ANDNOT = "";
        descriptor_ORNOT = "";

        _filterExpressionObject = null;
        _filterExpressionTransform = null;

        event = null;
        closeEvent = null;
        updateBrowserSettingEvent = null;

        // Stays empty until initializePropertiesFromPreferences reads it from the update event, so
        // action names built before a render have no prefix.
        argPrefix = "";

        // Initialize the css member variables
        _cssPrefix = "mstr-filter-";
        // The prefixed class names are built once here from the prefix.
        _cssText = _cssPrefix + "text";
        _cssTitle = "titlebar";
        _cssContent = "body";
        _cssGlobalContent = "pane";
        _cssGlobal = "mstrPanelPortrait";
        _cssObjectName = _cssPrefix + "object-name";
        _cssObjectNameNonEditable = _cssPrefix + "object-name-noneditable";
        _cssOperator = _cssPrefix + "operator";
        _cssConstant = _cssPrefix + "constant";
        _cssTextEditable = _cssPrefix + "text-editable";
        _cssBranchOperatorEditable = _cssPrefix + "branch-operator-editable";
        _cssTextNonEditable = _cssPrefix + "text-noneditable";
        _cssOperatorNonEditable = _cssPrefix + "operator-noneditable";
        _cssBranchOperatorNonEditable = _cssPrefix + "branch-operator-noneditable";
        _cssConstantNonEditable = _cssPrefix + "constant-noneditable";

        _operatorPullDownName = "";

        _createAttExpType = 1;

        // The limits summary starts hidden; rendering the report filter turns it on.
        setIsReportLimitDisplayable(false);

        // Read the metric validation level from the properties
        _metricValidationLevel = getMetricValidationLevelFromProperties();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "init");
    }

    /**
     * Reads "metricValidationLevel" from the cached "FilterValidation" properties and maps it to a
     * bit mask. Property 1 maps to mask 1, property 2 to mask 7, and any other number to 3. A
     * missing file, a missing or empty value, or a parse failure keeps 3; failures are logged as
     * warnings.
     */
    private int getMetricValidationLevelFromProperties()
    {
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getMetricValidationLevelFromProperties");
        
        int tmpMetricValidationLevel = 3;

        try
        {
            // Try reading the properties file
            Properties props = PropertiesCache.getProperties("FilterValidation");
            if (props != null)
            {
                // Read values from the propeties file
                String value = props.getProperty("metricValidationLevel");
                if (value != null && value.length() > 0)
                {
                    int metricValidationLevel = Integer.parseInt(value);
                    // Example: "2" yields 7, so checkMetricValidation(4) is true; "5" and "0" both
                    // fall to the default 3.
                    switch (metricValidationLevel)
                    {
                        case 1:
                            tmpMetricValidationLevel = 1;
                            break;

                        case 2:
                            tmpMetricValidationLevel = 7;
                            break;

                        default:
                            tmpMetricValidationLevel = 3;
                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including a non-numeric value, is logged and the default mask is
            // returned.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getMetricValidationLevelFromProperties", e.getMessage());
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getMetricValidationLevelFromProperties", String.valueOf(tmpMetricValidationLevel));

        return tmpMetricValidationLevel;
    }

    /**
     * Initialize the calendar object
     */
    private void initializeCalendar()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "initializeCalendar");
    	
        // Relies on initializeImages having set the calendar image path first;
        // initializePropertiesFromPreferences calls them in that order.
        GGCalendar cal = getCalendar();
        if (cal != null)
        {
            cal.setImage(_calendarImage);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "initializeCalendar");
    }

    /**
     * Initialize all the images needed by the filter editor
     */
    private void initializeImages()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "initializeImages");
    	
        // Without an application context the folder falls back to a relative path; all images
        // below are concatenated onto it.
        AppContext ac = getAppContext();
        if (ac != null)
            _imgFolder = ac.getResourcesFolder("Image");
        else
            _imgFolder = "../images/";

        _blankImage = _imgFolder + "1ptrans.gif";
        // The clear and cancel icons share one image, so only their titles and action names tell
        // them apart.
        _clearImage = _imgFolder + "Delete.gif";
        _cancelImage = _imgFolder + "Delete.gif";
        _toggleUnitComparisonImage = _imgFolder + "addDoubleArrow.gif";

        _deleteImage = _imgFolder + "delete_filter.gif";
        _applyImage = _imgFolder + "Apply.gif";
        _editImage = _imgFolder + "Edit.gif";
        _shiftUpImage = _imgFolder + "shift_up.gif";
        _shiftDownImage = _imgFolder + "shift_down.gif";
        _shiftRightImage = _imgFolder + "shift_right.gif";

        _editBackGroundImage = _imgFolder + "pattern_beigedots.jpg";

        _calendarImage = _imgFolder + "calendar.gif";
        _metricQualInfo = _imgFolder + "metricqualinfo.gif";
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "initializeImages");
    }

    /**
     * Initialize member variables from browser values
     */
    private void initializePropertiesFromPreferences()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "initializePropertiesFromPreferences");
    	
        int intPredefinedLocale;
        Locale browserLocale = null;
        try
        {
            // The browser locale is used only for upper-casing titles and operator labels; a
            // non-numeric locale id falls back to English.
            browserLocale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(getAppContext().getBrowserLocaleId()));
        }
        catch (NumberFormatException ex)
        {
            browserLocale = Locale.ENGLISH;
        }

        AppContext ac = getAppContext();
        // Initialize locale
        String predefinedLocale = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
        // The server-side locale id feeds setLocale. A missing, empty or non-numeric value falls
        // back to the default preference, which is parsed as an integer.
        if (ac != null)
        {
            try
            {
                predefinedLocale = ac.getBrowserServerLocaleId();
            	if(predefinedLocale != null && predefinedLocale.length() > 0)
            	{
            		intPredefinedLocale = Integer.parseInt(predefinedLocale);
            	}
            	else
            	{
            		intPredefinedLocale = Integer.parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT);
            	}
            }
            catch (NumberFormatException ex)
            {
                intPredefinedLocale = Integer.parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT);
            }
            setLocale(intPredefinedLocale);
        }
        else
        {   
        	// Without an application context the default preference is parsed and used directly.
        	intPredefinedLocale = Integer.parseInt(predefinedLocale);
            setLocale(intPredefinedLocale);
        }

        // Runs on every render and overwrites the title and editability for filter types 1 and 2;
        // other types keep whatever callers set.
        switch (_filterType)
        {
            case 1:
                // title of the report filter
                setTitle(getDescriptor(1983).toUpperCase(browserLocale));
                // A view report swaps in another title descriptor.
                if (getReportBean() != null && getReportBean().isFeatureAvailable("is-view-report"))
                {
                    setTitle(getDescriptor(4979).toUpperCase(browserLocale));
                }
                if (isDesignMode() == true)
                {
                    // In design mode the report filter is editable only when both features are
                    // present. Bit 2 of the display flag is then cleared, for example flags 7
                    // become 5, which turns off unit-comparison rendering.
                    if (getReportBean() != null && getReportBean().isFeatureAvailable("use-report-filter-editor") && getReportBean().isFeatureAvailable("modify-report-list"))
                        setEditable(true);
                    else
                        setEditable(false);

                    // remove the incremental fetch
                    setDisplayFlag(getDisplayFlag() & (~2));
                }
                else
                {
                    // Outside design mode a report filter is always read-only.
                    setEditable(false);
                }
                break;
            case 2:
                // title of the view filter
                setTitle(getDescriptor(1984).toUpperCase(browserLocale));
                // A view filter is read-only in design mode; otherwise it is editable when the
                // view-filter-editor feature is available.
                if (isDesignMode() == true)
                {
                    setEditable(false);
                }
                else if (isFeatureAvailable("use-view-filter-editor"))
                {
                    setEditable(true);
                }
                else
                {
                    setEditable(false);
                }
                break;
            default:
                break;
        }

        if (ac != null)
        {
            BrowserSettings browserSettings = ac.getBrowserSettings();
            if (browserSettings != null)
            {
                // The "avf" browser setting drives auto apply: "1" turns it on and any other value
                // turns it off. A missing setting turns it on and stores "1" so later renders
                // agree.
                if (browserSettings.getValue("avf") != null)
                {
                    this.setAutoApply(browserSettings.getValue("avf").equals("1") ? true : false);
                }
                else
                {
                    this.setAutoApply(true);
                    browserSettings.setValue("avf", "1");
                }
            }
            else
            {
                this.setAutoApply(true);
            }
        }

        // All action names depend on this prefix; if the update event is unavailable the prefix
        // keeps its earlier value.
        WebEvent updateFilterEvent = getWebEvent(11001);
        if (updateFilterEvent != null)
            argPrefix = updateFilterEvent.getArgumentName(11002);
        
        // Each operator label comes from its descriptor upper-cased in the browser locale; a null
        // descriptor falls back to an English literal.
        if(this.getDescriptor(701) != null)
        {
            this.descriptor_AND = this.getDescriptor(701).toUpperCase(browserLocale);
        }
        else
        {
            this.descriptor_AND = "AND";
        }
		if(this.getDescriptor(2201) != null)
		{
		    this.descriptor_OR = this.getDescriptor(2201).toUpperCase(browserLocale);
		}
		else
		{
		    this.descriptor_OR = "OR";
		}
		if(this.getDescriptor(2458) != null)
		{
		    this.descriptor_ANDNOT = this.getDescriptor(2458).toUpperCase(browserLocale);
		}
		else
		{
		    this.descriptor_ANDNOT = "AND NOT";
		}
		if(this.getDescriptor(2459) != null)
		{
		    this.descriptor_ORNOT = this.getDescriptor(2459).toUpperCase(browserLocale);
		}
		else
		{
		    this.descriptor_ORNOT = "OR NOT";
		}

        // image paths and the calendar are always initialized
        initializeImages();

        // The calendar must follow the images because it takes the calendar image path set there.
        initializeCalendar();
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "initializePropertiesFromPreferences");
    }

    /**
     * Is there any open condition that has not been completed? (i.e. a condition where the user has added a 'condition' expression but their hasn't been a definition of the element type followed by an element list.
     * 
     * @return whether there is an open condition
     */
    @Override
    public boolean isThereAnyOpenCondition()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isThereAnyOpenCondition");

        // True when the displayed expression still holds a node tagged "add" or "edit", meaning a
        // condition is being created or edited.
        Boolean disable = Boolean.FALSE;
        WebExpression expression = getFilterExpression();
        if (expression != null)
        {
            WebNode temporaryNode = expression.findTaggedNode("add");
            WebNode editNode = expression.findTaggedNode("edit");
            if (temporaryNode != null || editNode != null)
            {
                disable = Boolean.TRUE;
            }
            else
            {
                // With no open condition, the active action is reset to -1. This side effect runs
                // each time the header or validFilterExpression asks.
                setActiveAction(-1);
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isThereAnyOpenCondition", disable);
        
        return disable;
    }

    /**
     * Render the html for the FEB
     * 
     * @see FilterEditorBean#generateOutput()
     */
    @Override
    public MarkupOutput generateOutput()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "generateOutput");

        MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();

        // The preference step must run first because it sets the editability, title, argument
        // prefix, labels and images used by everything below.
        try
        {
            // Initialize internal variables based on the
            // browser state and preferences.
            initializePropertiesFromPreferences();

            WebEvent selectFormEvent = null;
            // The form is opened only when editable and form rendering is on; the closing tag
            // further down checks the same two fields, so they must not change between the two
            // checks.
            if (_editable && this._renderForm)
            {
                // Write out the form start.
                selectFormEvent = getWebEvent(11001);
                if (selectFormEvent != null)
                {
                    getEventManager().generateIframeOpenFormForEvent(markupOutput, 0, selectFormEvent, selectFormEvent.getArgumentName(11001), "POST");
                }
            }

            Editor feb = GuiElementFactory.getInstance().newEditor(getAppContext());
            // In DHTML mode the client scripts are loaded, and the attributes mark the element for
            // the client-side editor class with the filter type.
            if (isEditable() && isDHTML())// do this only for DHTML mode
            {
                HTMLHelper.generateDynamicScript(feb.getContents(), getAppContext(), "Filter2.js", "Filter2Script");
                HTMLHelper.generateDynamicScript(feb.getContents(), getAppContext(), "mstrFilterEditorImpl.js", "mstrFilterEditorImplScript");
                feb.setAttribute("scriptclass", "mstrFilterEditorImpl", 1);
                feb.setAttribute("ty", "filt", 1);
                feb.setAttribute("ft", String.valueOf(_filterType), 1);
                feb.setAttribute("is", "~", 1);
                feb.setAttribute("style", "position: relative;", 1);
            }

            feb.setExtraUrl(getExtraUrl());
            feb.setExtraInput(getExtraInput());
            // Display flag bits are set on the editor element: 0x20 always, 8 outside design mode
            // and 16 when editable.
            feb.setDisplayFlags(feb.getDisplayFlags() | 0x20);
            feb.setName(getName());
            feb.setTitleCss(_cssTitle);
            feb.setContentsCss(_cssContent);
            feb.setGlobalCss(_cssGlobal);
            feb.setGlobalContentCss(_cssGlobalContent);
            feb.setTitleElementsCss(_cssText);
            feb.setTitle(_title);
            feb.setWebComponent(this);
            feb.setUseIFrame(getUseIFrame());
            feb.setSpaceAfterEditor(false);

            setHelpEventInformation(feb);

            if(!isDesignMode())
            {
            	feb.appendDisplayFlag(8);
            }

            if (_editable)
                feb.appendDisplayFlag(16);

            feb.setImageBasePath(getAppContext().getResourcesFolder("Image"));
            // The header must be built before the content because it stores the update event that
            // operator edit controls later read.
            feb.setTitleElements(generateHeader());

            // The close event carries the bean name so the handler knows which editor to close.
            closeEvent = getWebEvent(6012);
            if (closeEvent != null)
            {
                closeEvent.setArgumentValue(6034, getName());
                feb.setCloseEvent(closeEvent);
            }

            if (isDHTML() && getCalendar() != null)
            {
            	getCalendar().displayDescriptors(feb.getContents());
            }

            // Here, we will put all the content into a TableTag
            // so that we could set CSS information to this table 
            // and different CSS definition will make the table looking different 
            // based on the states of the content: empty vs not empty
            TableTag contentArea = getTagsFactory().newTableTag();
            // The content table's class reflects whether both the filter and the report limits are
            // empty, with a separate class for the editable empty case.
            if (isFilterEmpty() && isReportLimitEmpty())
            {
                if (isEditable())
                    contentArea.setCssClass("mstrFilterEditorEditableEmpty");
                else
                    contentArea.setCssClass("mstrFilterEditorEmpty");
            }
            else
            {
            	contentArea.setCssClass("mstrFilterEditor");
            }
            
            CellTag cell = contentArea.addRow().addCell();
            WebFilter webFilter = this.getFilter();
            // The content is generated into a single cell, and the whole table is then written
            // into the editor's contents.
            generateContent(cell.getContent(), webFilter);
            contentArea.render(feb.getContents());

            // This runs after the content because the calendar flag and the operator select name
            // are set while a form qualification is being drawn.
            if (_isCalendarButtonShown && isDHTML())
            {
                GGCalendar cal = this.getCalendar();
                if (cal != null)
                {
                    cal.showOrHideCalendarButton(feb.getContents(), "elementAttrForm");
                    cal.updateOperator(feb.getContents(), _operatorPullDownName);
                }
            }

            markupOutput.append(feb.renderElement());

            // Write out the form end.
            if (_editable && this._renderForm)
            {
                markupOutput.append("</FORM>");
            }

            // Context menu scripts are needed only for output format 2, where getOperatorMenu
            // added menu items during rendering.
            if (isEditable() && getOutputFormat() == 2)
                markupOutput.append(this.getContextMenuManager().getScriptOutput());
        }
        catch (Exception ex)
        {
            // Any failure while rendering is turned into an error message. Markup already appended
            // to the output, such as a form opening, stays in front of the error text.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", "Error ocurred in Generating Filter Editor output.");
            if (markupOutput == null)
            {
                markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
            }
            markupOutput.append("<BR />");
            renderError(markupOutput, CLASS_NAME, "generateOutput", ex, getDescriptor(811) + ":", ex.getMessage());
            markupOutput.append("<BR />");
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "generateOutput", markupOutput);
        
        return markupOutput;
    }

    /**
     * render the title (title + add condition, clear filter and auto apply options) of the FEB
     * 
     * @return the header markup
     */
    private MarkupOutput generateHeader()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "generateHeader");

        MarkupOutput header = WebBeanFactory.getInstance().newMarkupOutput();

        // Stored in a field because renderOperator_EditMode later reads an argument name from it.
        event = getWebEvent(11001);
        if (_editable && event != null)
        {
            if (isDesignMode())
            {
                setDefaultStateLevel(2);
            }
            else
            {
                setDefaultStateLevel(1);
            }

            // A hidden input named after the event id is written empty.
            HTMLHelper.newInputHidden(String.valueOf(event.getID()), "", newNamespaceEncoder()).render(header);

            if (this._renderForm)
            {
                // Generate the hidden parameters for the selectEvent
                if (isDesignMode() == false || isDHTML())
                {
                    HTMLHelper.generateHiddenInputsForEvent(header, newHiddenInputBuilder(), 0, event, getOutputFormat() == 2, 1);
                }
                else
                {
                    HTMLHelper.generateHiddenInputsForEvent(header, newHiddenInputBuilder(), 0, event, getOutputFormat() == 2, 2);
                }
            }
            else
            {
                HTMLHelper.generateHiddenInputsForEvent(header, newHiddenInputBuilder(), 0, event, true, 0);
            }
        }

        // Show a message when the filter is empty
        if (isFilterEmpty())
        {
            // The empty-filter message depends on whether the editor is editable in design mode.
            String message = null;
            if (isEditable() && isDesignMode())
            {
                message = getDescriptor(3308);
            }
            else
            {
                message = getDescriptor(179);
            }
            Tag label = getTagsFactory().newSpanTag();
            label.setCssClass("info");
            label.addTextChild(message);
            label.render(header);
        }

        // Add conditions
        if (_editable)
        {
            Tag options = getTagsFactory().newSpanTag();
            options.setCssClass("options");

            MarkupOutput content = options.getContent();

            WebExpression filterExpression = this.getFilterExpression();

            // The add-condition control appears only outside design mode.
            if(!isDesignMode())
            {
	            // If there is no pending open condition and the add wizard is not displayed then show option to add a new condition
	            String stringAddCondition = getDescriptor(1994);
	            // The control is active only when no condition is open and the wizard is closed;
	            // otherwise just its label is shown.
	            if (isThereAnyOpenCondition() == false && (_displayFlag & 1) <= 0)
	            {
	            	
	                if (isDHTML())
	                {
	                    Tag addCondition = getTagsFactory().newSpanTag();
	                    Tag addCondLink = addCondition.addChild("a");
	                    // In DHTML the link submits action "15" through the client-side form
	                    // function; for example, prefix "p" gives "p15".
	                    addCondLink.setAttribute("href", "javascript:submitFE('feForm', '" + argPrefix + "15');");
	                    Tag addCondLabel = addCondLink.addChild("span");
	                    addCondLabel.setCssClass("mstrIcon-btn mstrIcon-btnAddCondition");
	                    addCondLabel.addTextChild(stringAddCondition);
	                    addCondition.render(content);
	                }
	                else
	                {
	                    if (_editable)
	                    {
	                        // Outside DHTML the same action is an image submit input using the
	                        // toggle icon.
	                        InputTag addCondition = HTMLHelper.newInputImage(argPrefix + "15", _toggleUnitComparisonImage, "16", "16", stringAddCondition, newNamespaceEncoder());
	                        addCondition.setAttribute("align", "absmiddle");
	                        addCondition.render(content);
	                    }
	                    Tag addCondLabel = getTagsFactory().newSpanTag();
	                    addCondLabel.addTextChild(stringAddCondition);
	                    addCondLabel.render(content);
	                }
	            }
	            else
	            {
	                Tag addCondLabel = getTagsFactory().newSpanTag();
	                addCondLabel.addTextChild(stringAddCondition);
	                addCondLabel.render(content);
	            }
            }
            // Clear filter button when the filter has conditions
            if (filterExpression != null)
            {
                WebNode rootNode = filterExpression.getRootNode();
                // The clear button appears only when the displayed expression's root has
                // conditions.
                if (rootNode != null && rootNode.getChildCount() > 0)
                {
                    String tooltip = "";
                    // The tooltip descriptor depends on design mode and whether the report is a
                    // view report.
                    if (isDesignMode())
                    {
                        tooltip = getDescriptor(2833);
                        if (getReportBean() != null && getReportBean().isFeatureAvailable("is-view-report"))
                        {
                            tooltip = getDescriptor(4983);
                        }
                    }
                    else
                    {
                        tooltip = getDescriptor(3453);
                    }

                    Tag cropBtnSpanTag = getTagsFactory().newSpanTag();
                    // Action 1 has no keys, so buildAction returns just the prefix and "1"; the
                    // label's "for" attribute uses that same string.
                    String argument = buildAction(1, null);
                    InputTag cropFilterButton = HTMLHelper.newInputImage(argument, _blankImage, "", "", tooltip, newNamespaceEncoder());
                    cropBtnSpanTag.addChild(cropFilterButton);
                    cropFilterButton.setCssClass("mstrIcon-btn mstrIcon-btnClearFilter");
                    Tag labelTag = getTagsFactory().newTag("label");
                    labelTag.setAttribute("for", argument);
                    labelTag.addTextChild(getDescriptor(1763));
                    cropBtnSpanTag.addChild(labelTag);
                    cropBtnSpanTag.render(content);
                }
            }
            
            // Auto Apply
            if(!isDesignMode())
            {
	            // The auto-apply toggle appears only outside design mode, and only when the
	            // browser-setting event is available.
	            this.updateBrowserSettingEvent = this.getWebEvent(5008);
	            if (this.updateBrowserSettingEvent != null)
	            {
	                // The event is given the opposite of the current value, "0" when on and "1"
	                // when off, so following the anchor flips the "avf" setting.
	                this.updateBrowserSettingEvent.setArgumentValue(5005, "avf");
	                
	                if (isAutoApply())
	                {
	                    this.updateBrowserSettingEvent.setArgumentValue(5007, "0");
	                }
	                else
	                {
	                    this.updateBrowserSettingEvent.setArgumentValue(5007, "1");
	                }
	                
	                // Container anchor tag for both image and text
	                Tag autoApplySpan = getTagsFactory().newSpanTag();
	                autoApplySpan.renderOpenTag(content);
	                getEventManager().generateOpenAnchor(content, this.updateBrowserSettingEvent);
	                // Empty span to represent box
	                Tag autoApplyCheckbox = getTagsFactory().newSpanTag();
	                if (isAutoApply())
	                {
	                    // The checked state is shown only through the class of an empty span, with
	                    // the label text inside the same span.
	                    autoApplyCheckbox.setCssClass("boxChecked");
	                }
	                else
	                {
	                    autoApplyCheckbox.setCssClass("box");
	                }
	                autoApplyCheckbox.addTextChild(getDescriptor(1996));
	                autoApplyCheckbox.render(content);
	                // Close the event anchor
	                HTMLHelper.generateCloseAnchor(content);
	                autoApplySpan.renderCloseTag(content);
	            }
	         }
            options.render(header);
        }

        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "generateHeader", header);
        
        return header;
    }

    /**
     * Generate the component content
     * 
     * @param output Markupoutupt to render the content
     * @param filter The WebFilter object representing the filter of the report
     */
    private void generateContent(MarkupOutput output, WebFilter filter)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "generateContent", new Object[] { output, filter });
    	
        // A stored error adds the generic error text above the tree; the tree is still rendered
        // after it.
        if (_errorInfo != null)
        {
            renderGenericErrorMessage(output);
        }

        if (filter != null)
        {
            // The wizard is drawn below the tree only when display flag bit 1 is set.
            renderFilterTree(output, filter);

            // If the add wizard display flag is set generate the AddConditionWizard
            if ((_displayFlag & 1) > 0)
            {
                renderAddWizard(output, filter);
            }

        }

        // If it is Report Filter, then render report filter limits summary section
        if (_filterType == 1)
        {
            // The limits summary is added for report filters even when no filter is available.
            renderReportFilterLimitsSummary(output);
        }

        // Render the APPLY/CANCEL buttons
        if (_editable && filter != null && _filterType == 2)
        {
            // Explicit apply and cancel buttons appear only for editable view filters with auto
            // apply turned off.
            if (isAutoApply() == false)
                renderApplyCancelButtons(output);
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "generateContent");
    }

    /**
     * Render APPLY/CANCEL buttons when auto apply is set to false
     * 
     * @param output MarkupOutput to render the apply/cancel buttons
     */
    private void renderApplyCancelButtons(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderApplyCancelButtons", output);

        HTMLHelper.generateTABLE(output, 0, "", "0", "0", "1", "", "");
        output.append("<TR><TD ALIGN=LEFT NOWRAP>&nbsp;&nbsp;&nbsp;");

        boolean disableapply = false;

        // Actions 9 and 16 disable both buttons, as does a false able-to-apply or able-to-cancel
        // flag.
        if ((getActiveAction() == 9) || (getActiveAction() == 16))
        {
            disableapply = true;
        }

        // The buttons submit actions "23" and "24".
        InputTag applyButton = HTMLHelper.newInputSubmit(argPrefix + "23", getDescriptor(134), newNamespaceEncoder());
        applyButton.setCssClass("mstrButton");
        if (isAbleToApply() == false || disableapply == true)
        {
            applyButton.setAttribute("disabled", "1");
        }
        applyButton.render(output);

        output.append("</TD>");

        output.append("<TD ALIGN=LEFT NOWRAP>");

        InputTag cancelButton = HTMLHelper.newInputSubmit(argPrefix + "24", getDescriptor(221), newNamespaceEncoder());
        cancelButton.setCssClass("mstrButton");
        if (isAbleToCancel() == false || disableapply == true)
        {
            cancelButton.setAttribute("disabled", "1");
        }
        cancelButton.render(output);

        output.append("</TD></TR></TABLE>");

        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderApplyCancelButtons");
    }

    /**
     * Returns the expression object of the report filter limits summary, used when the editor is bound to the report filter.
     * 
     * @return ExpressionObject
     */
    private ExpressionObject getReportLimitsExpressionObject()
    {
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getReportLimitsExpressionObject");
        
        // create the report limits expression object if it has not been created yet
        if (_reportLimitExprObj == null)
        {
            WebExpression expression = this.getReportLimitWebExpression();
            if (expression != null)
            {
                try
                {
                    // If the working set cannot be obtained, the error is logged and the object
                    // stays null, so the next call tries again.
                    _reportLimitExprObj = WebBeanFactory.getInstance().newExpressionObject(expression, getAppContext(), getWorkingSet());
                }
                catch (WebObjectsException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitsExpressionObject", "(" + e.getErrorCode() + ") Error while getting expression object: " + e.getMessage());
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getReportLimitsExpressionObject", _reportLimitExprObj);
        
        return _reportLimitExprObj;
    }

    /**
     * Returns the report filter limits summary expression, used when the editor is bound to the report filter.
     * 
     * @return WebExpression
     */
    private WebExpression getReportLimitWebExpression()
    {
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getReportLimitWebExpression");
        
        if (_reportLimitWebExpr == null)
        {
            try // retrieve the report limits from the working set limit summary
            {
                WebWorkingSet workingSet = getWorkingSet();
                // Argument 2 selects which limit summary is read. A null working set ends in the
                // NullPointerException branch, which is logged the same way as the other failures
                // and leaves the cache null.
                _reportLimitWebExpr = workingSet.getLimitSummary(2);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitWebExpression", "(" + e.getErrorCode() + ") Error getting limit summary information: " + e.getMessage());
            }
            catch (NullPointerException ne)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitWebExpression", "() Error getting limit summary information: " + ne.getMessage());
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportLimitWebExpression", "() Error getting limit summary information: " + e.getMessage());
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getReportLimitWebExpression", _reportLimitWebExpr);
        
        return _reportLimitWebExpr;
    }

    /**
     * Check if the report filter limits is displayable
     * 
     * @return True if it is displayable, False otherwise
     */
    private boolean isReportLimitDisplayable()
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "isReportLimitDisplayable", "Property value", String.valueOf(_isReportLimitDisplayable));
        
        return _isReportLimitDisplayable;
    }

    /**
     * set the report filter limits displayable flag
     * 
     * @param isDisplayable flag to set if report limits is displayable
     */
    private void setIsReportLimitDisplayable(boolean isDisplayable)
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setIsReportLimitDisplayable", "Property value", String.valueOf(isDisplayable));
        
        this._isReportLimitDisplayable = isDisplayable;
    }

    /**
     * Render Report Filter Limits Summary
     * 
     * @param output MarkupOutput to render the report filter limits summary
     */
    private void renderReportFilterLimitsSummary(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderReportFilterLimitsSummary", output);
    	
        WebExpression webExpression = this.getReportLimitWebExpression();

        // Without a limit summary expression, a warning is logged and nothing is rendered.
        if (webExpression == null)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderReportFilterLimitsSummary", "Empty Report Limit expression");
            if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.exiting(CLASS_NAME, "renderReportFilterLimitsSummary");
            
            return;
        }

        WebNode rootNode = webExpression.getRootNode();
        // The summary is shown when the report has the xda-mdx feature, even with no conditions,
        // or when the summary has conditions; the condition reduces to isXDA_MDX_Report() ||
        // childCount > 0.
        int childCount = rootNode.getChildCount();
        
        // if not xda mdx report and filter expression is empty, means there is no report filter limits.
        if (isXDA_MDX_Report() || (!isXDA_MDX_Report() && childCount > 0))
        {
            // Editability, active node key and the main expression object are saved here and set
            // to read-only values. The summary rows then render through the shared view-mode code,
            // and the saved values are restored after the table is closed.
            boolean oldEditable = this._editable;

            this._editable = false; // the summary is always rendered as non-editable
            int oldactiveNodekey = this._activeNodeKey;
            this._activeNodeKey = -1;
            ExpressionObject tmpExpObject = _filterExpressionObject;
            this._filterExpressionObject = null;

            // This switches renderSubExpression_ViewMode to the limits expression object; only
            // init sets the flag back to false.
            this.setIsReportLimitDisplayable(true);

            output.append("<BR/><TABLE WIDTH=\"100%\" ID=\"\">");
            output.append("<TR><TD COLSPAN=\"3\" VALIGN=\"BOTTOM\" ALIGN=\"LEFT\"><SPAN CLASS=\"");
            output.append(_cssTextNonEditable);
            output.append("\"><I>");
            output.append("Report Limits Summary:");
            output.append("</I></SPAN></TD></TR>");

            // display expression-is-empty message
            if (childCount == 0)
            {
                // A summary with no children, reached only for xda-mdx reports, shows the
                // empty-expression row instead of nodes.
                output.append("<TR><TD COLSPAN=\"3\" VALIGN=\"BOTTOM\" ALIGN=\"LEFT\"><SPAN CLASS=\"");
                output.append(_cssTextNonEditable);
                output.append("\">&nbsp;&nbsp;");
                output.append("Expression is Empty");
                output.append("</SPAN></TD></TR>");
            }
            else
            {
                // The summary is rendered from its root at level 0, like the main tree.
                this.renderFilterNode(output, rootNode, 0);
            }
            output.append("</TABLE>\n");
            // set back the editable flag, active nodeKey and filterExpressionObject to preserve original
            // state since we temporarily set to non-editable state.
            this._editable = oldEditable;
            this._activeNodeKey = oldactiveNodekey;
            this._filterExpressionObject = tmpExpObject;
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderReportFilterLimitsSummary");
    }

    /**
     * Render the actual filter (if present)
     * 
     * @param output MarkupOutput to render the filter
     * @param filter The filter for the report
     */
    private void renderFilterTree(MarkupOutput output, WebFilter filter)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderFilterTree", new Object[] { output, filter });
    	
        WebExpression expression = getFilterExpression();
        // Without an expression nothing is drawn, not even the table.
        if (expression == null)
        {
        	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderFilterTree");
        	
            return;
        }
        WebNode rootNode = expression.getRootNode();
        boolean filterEmpty = false;
        filterEmpty = isFilterEmpty();
        // The table id is the bean name plus "_area", and its class follows the same emptiness
        // rules as the outer content table.
        output.append("<TABLE CELLPADDING=\"0\" CELLSPACING=\"0\" ID=\"");
        output.append(getName() + "_area");
        output.append("\" CLASS=\"");
        if (filterEmpty && isReportLimitEmpty())
        {
            if (isEditable())
                output.append("mstrFilterEditorEditableEmpty\"");
            else
                output.append("mstrFilterEditorEmpty\"");
        }
        else
        {
        	output.append("mstrFilterEditor\"");
        }
        output.append(">\n");
        // An empty filter gets a single dummy row so the table is never without rows.
        if (!filterEmpty)
            renderFilterNode(output, rootNode, 0);
        else
            output.append("<TR><TD><SPAN>" + "</SPAN></TD></TR>");// render a dummy row
        output.append("</TABLE>\n");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderFilterTree");
    }

    /**
     * Tests the one shape in which a filter counts as empty despite having a child. The root must
     * have exactly one child of expression type 13, node type 5, with no children. Its target must
     * be an object of type 1 that is hidden, and its own expression must be null, have a null
     * root, or have no subexpressions. The cast to WebFilter is reached only after the type 1
     * check.
     */
    private boolean isEmbeddedFilterEmpty(WebNode rootNode)
    {
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "isEmbeddedFilterEmpty", rootNode);
        
        boolean embeddedFilterEmpty = false;
        if (rootNode.getChildCount() == 1)
        {
            WebNode filterNode = rootNode.getFirstChild();
            if (filterNode != null && isNodeAnEmbeddedFilter(filterNode) && filterNode.getNodeType() == 5 && filterNode.getChildCount() == 0)
            {
                WebObjectInfo filter = ((WebShortcutNode) filterNode).getTarget();
                if (filter != null && filter.getType() == 1 && filter.isHidden() == true)
                {
                    if (((WebFilter) filter).getExpression() == null || ((WebFilter) filter).getExpression().getRootNode() == null
                            || ((WebFilter) filter).getExpression().getSubExpressionCount() == 0)
                    {
                        embeddedFilterEmpty = true;
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "isEmbeddedFilterEmpty", String.valueOf(embeddedFilterEmpty));
        
        return embeddedFilterEmpty;
    }

    /**
     * Render a filter node -- assume is an AND/OR node
     * 
     * @param output MarkupOutput to render the filter node
     * @param filter The node to render
     * @param level The indentation level
     */
    private void renderFilterNode(MarkupOutput output, WebNode filter, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderFilterNode", new Object[] { output, filter, String.valueOf(level) });
    	
        // Recursive function to render the filter tree
        
        if (filter == null)
        {
        	if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.exiting(CLASS_NAME, "renderFilterNode");
        	// A null node renders nothing, which also covers a NOT node whose operand is missing.
        	return;
        }

        // All child nodes have the same algorithm
        // so it is centralized into the renderSubExpression
        // function. So we just retrieve all the nodes
        // and interleave an operator between them.

        if (filter.getExpressionType() == 14)
        {
            // Expression type 14 marks a branch node. Each child is rendered one level deeper, and
            // an operator row goes between each pair, so three children give child, operator,
            // child, operator, child.
            for (int i = 0; i < filter.getChildCount(); i++)
            {
                // A NOT child (node type 4, function 21) is rendered through its operand;
                // getOperatorType reports the NOT by turning AND into AND NOT or OR into OR NOT.
                WebNode currentNode = filter.getChild(i);
                // a NOT node renders its operand
                if (currentNode.getNodeType() == 4 && ((WebOperatorNode) currentNode).getFunction() == 21)
                    renderFilterNode(output, currentNode.getFirstChild(), level + 1);
                else
                    renderFilterNode(output, currentNode, level + 1);
                if (i < filter.getChildCount() - 1)
                {
                    // The branch node is cast to an operator node, and the raw children,
                    // NOT-wrapped or not, are passed as left and right.
                    this.renderOperator(output, (WebOperatorNode) filter, currentNode, currentNode.getNextSibling(), level + 1);
                }
            }
        }
        else
        {
            // Any other expression type is a leaf condition drawn as one row at the current level.
            renderSubExpression(output, filter, level);
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderFilterNode");
    }

    /**
     * Render a subexpression (hide call between view and edit state per subexp)
     * 
     * @param output MarkupOutput to render the filter node
     * @param exp The subexpression to render
     * @param level The level the merkups fragment should be indented
     */
    private void renderSubExpression(MarkupOutput output, WebNode exp, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderSubExpression", new Object[] { output, exp, String.valueOf(level) });
    	
        // The leading spacer cell keeps leaf rows aligned with operator rows, which begin with two
        // spacer cells.
        output.append("<TR><TD>&nbsp;</TD>");
        // Edit state needs both an editable editor and the active node key equal to this node's
        // key; otherwise the row is shown read-only.
        if (_editable && _activeNodeKey == exp.getKey())
            renderSubExpression_EditMode(output, exp, level);
        else
            renderSubExpression_ViewMode(output, exp, level);
        output.append("</TR>");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderSubExpression");
    }

    /**
     * Render Subexpression on VIEW state
     * 
     * @param output MarkupOutput to render the filter node
     * @param exp The subexpression to render
     * @param level The level the merkups fragment should be indented
     */
    private void renderSubExpression_ViewMode(MarkupOutput output, WebNode exp, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderSubExpression_ViewMode", new Object[] { output, exp, String.valueOf(level) });
    	
        if (exp == null)
        {
        	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubExpression_ViewMode");
        	
            return;
        }

        // Each link deletes, edits, shifts up and shifts down an expression node
        int expKey = exp.getKey();
        int expType = exp.getExpressionType();

        // The actions carry this node's key; for example, prefix "p" and key 7 give "p2_7",
        // "p9_7", "p4_7" and "p5_7".
        String id_delete = buildAction(2, new int[] { expKey });
        String id_edit = buildAction(9, new int[] { expKey });
        String id_shiftUp = buildAction(4, new int[] { expKey });
        String id_shiftDown = buildAction(5, new int[] { expKey });
        boolean shiftUpEnable = false;
        boolean shiftDownEnable = false;
        
        ExpressionObject expObject = null;
        // Summary rows use the limits expression object and never get shift controls. Main rows
        // use the filter's object and ask the expression helper whether the node can swap with its
        // neighbours; the root has no parent and never shifts.
        if (isReportLimitDisplayable())
            expObject = this.getReportLimitsExpressionObject();
        else
        {
            expObject = this.getFilterExpressionObject();
            if (exp.getParent() != null)
            {
                shiftUpEnable = getExpHelper().canSwapWithPrevious(expKey);
                shiftDownEnable = getExpHelper().canSwapWithNext(expKey);
            }
        }

        ExpressionFilterTransform exprFilter = this.getExpressionFilterTransform();

        output.append("<TD ALIGN=\"CENTER\" VALIGN=\"TOP\">\n");
        // Delete icon
        if (_editable)
        {
            // Editable rows start with the delete icon; read-only rows get a transparent spacer of
            // the same width instead.
            InputTag popularLink = HTMLHelper.newInputImage(id_delete, _deleteImage, "15", "15", getDescriptor(2224), newNamespaceEncoder());
            popularLink.setAttribute("align", "absbottom");
            popularLink.render(output);
        }
        else
        {
            // Print an image to maintain the spacing.
            ImageTag img = getTagsFactory().newImageTag();
            img.setSrc(_blankImage);
            img.setWidth("15");
            img.setHeight("1");
            img.render(output);
        }

        output.append("</TD><TD WIDTH=\"100%\" ALIGN=\"LEFT\" VALIGN=\"TOP\">\n");

        // Render the sub expression

        if (expObject != null && expKey != -1)
        {
            // The shared expression object is pointed at this node before the transform runs, so
            // every row reuses one object.
            expObject.setActiveExpID(expKey);

            // In DHTML, editable non-embedded rows use render mode 2 with the edit action as the
            // link argument, so the text itself opens edit state. Other rows use mode 1 with the
            // read-only classes.
            if (isDHTML())
            {
                exprFilter.setFormName("feForm");
                if (isEditable() && !isNodeAnEmbeddedFilter(exp))
                {
                    exprFilter.setRenderMode(2);
                    exprFilter.setUnitDescCSPAN(_cssObjectName);
                    exprFilter.setLinkCSPAN(_cssTextEditable);
                    exprFilter.setLinkArg(id_edit);
                }
                else
                {
                    exprFilter.setRenderMode(1);
                    exprFilter.setUnitDescCSPAN(_cssObjectNameNonEditable);
                    exprFilter.setOperatorCSPAN(_cssOperatorNonEditable);
                    exprFilter.setValueCSPAN(_cssConstantNonEditable);
                }
            }
            else
            {
                // Outside DHTML, mode 1 is always used, with editable or read-only classes.
                exprFilter.setRenderMode(1);
                if (isEditable() && !isNodeAnEmbeddedFilter(exp))
                {
                    exprFilter.setUnitDescCSPAN(_cssObjectName);
                    exprFilter.setOperatorCSPAN(_cssOperator);
                    exprFilter.setValueCSPAN(_cssConstant);
                }
                else
                {
                    exprFilter.setUnitDescCSPAN(_cssObjectNameNonEditable);
                    exprFilter.setOperatorCSPAN(_cssOperatorNonEditable);
                    exprFilter.setValueCSPAN(_cssConstantNonEditable);
                }
            }

            // Level 1 gets no separators and level 3 gets two, because the count starts at 1.
            StringBuffer hierarchy = new StringBuffer();
            for (int i = 1; i < level; i++)
            {
                hierarchy.append(_separator);
            }
            // render read-only when this subexpression cannot be edited
            if (!canEditSubexpression(exp))
            {
            	// Rows referencing hidden objects drop back to read-only, overriding the mode
            	// chosen above.
            	exprFilter.setRenderMode(1);
            }
            
            // Outside design mode an embedded filter takes the indentation as the transform's
            // separator and expands only when the filter is not the empty embedded case. In design
            // mode it stays collapsed and the indentation is written directly.
            if(isNodeAnEmbeddedFilter(exp))
            {
                if(!isDesignMode())
                {
                    WebNode embeddedFilterExpressionNode = getFilter().getExpression().getRootNode();
                    if (!isEmbeddedFilterEmpty(embeddedFilterExpressionNode))
                    {
                        exprFilter.setExpandEmbeddedFilter(true);
                    }
                    exprFilter.setEmbeddedFilterSeparator(hierarchy.toString());
                }
                else
                {
                    exprFilter.setExpandEmbeddedFilter(false);
                    exprFilter.setEmbeddedObjCSPAN(_cssObjectNameNonEditable);
                    output.append(hierarchy);
                }
            }
            else
            {
                output.append(hierarchy);
            }
            // The where-clause label is set on each row before the transform writes the condition.
            exprFilter.setWhereClauseStr(getDescriptor(2793));
            exprFilter.transform(expObject, output);

        	if (!isReportLimitDisplayable())
            {
            	// The metric info icon appears only for view filters outside design mode, on
            	// expression types 12 or 10, and only when tooltip text exists.
            	if (!isDesignMode() && (_filterType == 2) && ((expType == 12) || (expType == 10)))
	            {
	                // get the tooltip report objects
	                String tooltipMessage = getTooltipReportObjects();
	
	                // display the message tooltip
	                if (tooltipMessage.length() > 0)
	                {
	                    ImageTag img = getTagsFactory().newImageTag();
	                    img.setSrc(_metricQualInfo);
	                    img.setWidth("15");
	                    img.setHeight("15");
	                    img.setAlt(tooltipMessage);
	                    img.setAttribute("align", "top");
	                    img.render(output);
	                    output.append("&nbsp;");
	                }
	            }
	
	        	// Show the edit pencil if possible
	            output.append("&nbsp;");
	            if (_editable)
	            {
	                // Outside DHTML, the edit pencil is the only way into edit state, shown when
	                // the node is not an embedded filter and its objects are not hidden.
	                if (!isDHTML())
	                {
	                    if (expType != 13 && canEditSubexpression(exp))
	                    {
	                        InputTag editLink = HTMLHelper.newInputImage(id_edit, _editImage, "13", "13", getDescriptor(1088), newNamespaceEncoder());
	                        editLink.setAttribute("align", "absbottom");
	                        editLink.render(output);
	                    }
	                }
	            }
            }
        }

        // The shift icons appear only when the helper allowed the swap and the editor is editable;
        // limits summary rows never show them.
        if (!isReportLimitDisplayable())
        {
	        if (shiftUpEnable && _editable)
	        {   
	            // Show the shift up only when it is possible
	            output.append("&nbsp;");
	            InputTag shiftUpLink = HTMLHelper.newInputImage(id_shiftUp, _shiftUpImage, "15", "15", getDescriptor(2207), newNamespaceEncoder());
	            shiftUpLink.setAttribute("align", "absbottom");
	            shiftUpLink.render(output);
	        }
	        
	        // Shift down link
	        if (shiftDownEnable && _editable)
	        {    
	            InputTag shiftDownLink = HTMLHelper.newInputImage(id_shiftDown, _shiftDownImage, "15", "15", getDescriptor(2208), newNamespaceEncoder());
	            shiftDownLink.setAttribute("align", "absbottom");
	            shiftDownLink.render(output);
	        }
        }
        
        output.append("</TD>\n");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderSubExpression_ViewMode");
    }

    /**
     * An expression of type 13 counts as an embedded filter; a null node gives false.
     */
    private boolean isNodeAnEmbeddedFilter(WebNode exp)
    {
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isNodeAnEmbeddedFilter");
        
        boolean isEmbeddedFilter = false;
        if (exp != null)
        {
            int expType = exp.getExpressionType();
            if (expType == 13)
            {
                isEmbeddedFilter = true;
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isNodeAnEmbeddedFilter");
        
        return isEmbeddedFilter;
    }

    /**
     * Return the expressionObject which complies with ExpressionObject interface
     * 
     * @return ExpressionObject instance
     */
    private ExpressionObject getFilterExpressionObject()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getFilterExpressionObject");
    	
        // Built from the displayed expression, so a read-only editor wraps the expression without
        // empty filters. If the working set cannot be read, the object is built without it.
        if (_filterExpressionObject == null && getFilter() != null)
        {
            try
            {
                _filterExpressionObject = WebBeanFactory.getInstance().newExpressionObject(getFilterExpression(), getAppContext(), getWorkingSet());
            }
            catch (WebObjectsException ex)
            {
                _filterExpressionObject = WebBeanFactory.getInstance().newExpressionObject(getFilterExpression(), getAppContext());
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getFilterExpressionObject", _filterExpressionObject);
        
        return _filterExpressionObject;
    }

    /**
     * Return the expressionFilterTransform for the expression transform
     * 
     * @return ExpressionFilterTransform instance
     */
    private ExpressionFilterTransform getExpressionFilterTransform()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getExpressionFilterTransform");
    	
        // One transform is created and reused for the life of the bean.
        if (_filterExpressionTransform == null)
        {
            _filterExpressionTransform = new ExpressionFilterTransform();
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getExpressionFilterTransform", _filterExpressionTransform);
        
        return _filterExpressionTransform;
    }

    /**
     * Render Subexpression on edit state
     * 
     * @param output MarkupOutput to render the filter node
     * @param exp The subexpression to render
     * @param level The level the merkups fragment should be indented
     */
    private void renderSubExpression_EditMode(MarkupOutput output, WebNode exp, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderSubExpression_EditMode", new Object[] { output, exp, String.valueOf(level) });
    	
        // The first cell carries a transparent spacer that lines the edit block up with the delete
        // column of view rows.
        output.append("<TD>\n");

        // put a small image in left side to keep the spacing
        ImageTag spaceImage = getTagsFactory().newImageTag();
        spaceImage.setSrc(_blankImage);
        spaceImage.setWidth("15");
        spaceImage.setHeight("1");
        spaceImage.render(output);

        output.append("</TD>\n");
        // The edit block has a fixed width; indentation separators come before its inner table.
        output.append("<TD WIDTH=\"775px\" >\n");

        for (int i = 1; i < level; i++)
        {
            output.append(_separator);
        }

        HTMLHelper.generateTABLE(output, 0, "100%", "0", "0", "0", "#FAFAFA", "");

        // Outside design mode, dotted rules frame the edit block at top and bottom.
        if (isDesignMode() == false)
            renderDottedLine(output); 

        // A stored validation error is shown as its own row above the edit controls.
        if (_errorInfo != null)
        {
            output.append("<TR VALIGN=\"TOP\">\n<TD VALIGN=\"TOP\" COLSPAN=\"4\" NOWRAP CLASS=\"filter-error-desc\">");
            renderValidationErrorMessage(output);
            output.append("</TD></TR>\n");
        }

        int actionEvent = getActiveAction();

        // Expression types 1, 7, 10, 12 and 15 use the metric editor, and types 2, 5, 6 and 9 use
        // the attribute editor; any other type draws only the frame.
        switch (exp.getExpressionType())
        {
            case 1:
            case 7:
            case 10:
            case 12:
            case 15:
            	renderMQ_EditMode(output, exp, level);
                break;
            case 2:
            case 5:
            case 6:
            case 9:
            	// Before the attribute editor runs, bit 4 is adjusted. Under actions 9, 16 or 20,
            	// types 5 and 6 clear it and types 2 and 9 set it. Under any other action except
            	// 14 it is set; action 14 leaves it unchanged. The change goes through
            	// setDisplayFlag, so it persists and invalidates child state.
            	if (actionEvent == 9 || actionEvent == 16 || actionEvent == 20)
                {
                    int expType = exp.getExpressionType();
                    if (expType == 6 || expType == 5)
                    {
                        setDisplayFlag(getDisplayFlag() & (~4));
                    }
                    else
                    {
                        setDisplayFlag(getDisplayFlag() | 4);
                    }
                }
                else
                {
                    if (actionEvent != 14)
                    {
                        setDisplayFlag(getDisplayFlag() | 4);
                    }
                }

                renderAQ_EditMode(output, exp, level);
                break;
            default:
                break;
        }
        // insert the separator into the filter box
        if (!isDesignMode())
            renderDottedLine(output);

        output.append("</TABLE></TD>\n");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderSubExpression_EditMode");
    }

    /**
     * Render a branch operator (AND, OR, AND NOT, OR NOT) between two nodes
     * 
     * @param output MarkupOutput to render the filter node
     * @param exp The operator node to render
     * @param level The level the merkups fragment should be indented
     */
    private void renderOperator(MarkupOutput output, WebOperatorNode exp, WebNode leftChild, WebNode rightChild, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderOperator", new Object[] { output, exp, leftChild, rightChild, String.valueOf(level) });
    	
        // The operator row starts with two empty cells so the operator lines up with the text
        // column of leaf rows.
        output.append("<TR>\n<TD>&nbsp;</TD><TD>&nbsp;</TD><TD ALIGN=\"LEFT\" WIDTH=\"100%\">\n");

        // Print the white space and connector
        // That may have been previously established before
        for (int i = 1; i < level; i++)
        {
            output.append(_separator);
        }

        // Operator edit state exists only outside DHTML and requires all three stored keys to
        // match; DHTML uses the context menu instead.
        if (!isDHTML() && (exp.getKey() == _activeOperatorKey && leftChild.getKey() == _activeLeftKey && rightChild.getKey() == _activeRightKey))
            renderOperator_EditMode(output, exp, leftChild, rightChild);
        else
            renderOperator_ViewMode(output, exp, leftChild, rightChild);

        output.append("</TD>\n</TR>\n");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderOperator");
    }

    /**
     * Render an operator in edit state
     * 
     * @param output MarkupOutput to render the filter node
     * @param exp The operator expression to render
     */
    private void renderOperator_EditMode(MarkupOutput output, WebOperatorNode exp, WebNode leftNode, WebNode rightNode)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderOperator_EditMode", new Object[] { output, exp, leftNode, rightNode });
    	
        // The current operator type (1 to 4) preselects the matching option in the select.
        int type = getOperatorType(exp, rightNode);
        int leftId = leftNode.getKey();
        int rightId = rightNode.getKey();
        int operatorLeftId = leftId;
        int operatorRightId = rightId;
        
        // The right and left may be using a NOT
        if ((leftNode.getNodeType() == 4) && (((WebOperatorNode) leftNode).getFunction() == 21))
            operatorLeftId = leftNode.getFirstChild().getKey();
        // A NOT-wrapped side is replaced by its operand's key, so the apply action names the real
        // conditions.
        if ((rightNode.getNodeType() == 4) && (((WebOperatorNode) rightNode).getFunction() == 21))
            operatorRightId = rightNode.getFirstChild().getKey();

        // For example, left 4 and right 5 with prefix "p" give "p3_4_5"; the chosen operator
        // travels in the select, not in the name.
        String id_apply = buildAction(3, new int[] { operatorLeftId, operatorRightId });

        String id_cancel = buildAction(10, null);

        // The select name comes from the update event stored by generateHeader, so this method
        // depends on the header being generated first.
        String elementName = event.getArgumentName(11004);

        // Logical Operator
        output.append("<select ID=\"");
        output.appendHtml(elementName);
        output.append("\" NAME=\"");
        output.appendHtml(elementName);
        output.append("\">\n");

        // The option values 1 to 4 are the same codes getOperatorType returns, so the current
        // operator is preselected.
        HTMLHelper.generateOPTION(output, 0, String.valueOf(1), descriptor_AND, type == 1, "");
        HTMLHelper.generateOPTION(output, 0, String.valueOf(2), descriptor_OR, type == 2, "");
        HTMLHelper.generateOPTION(output, 0, String.valueOf(3), descriptor_ANDNOT, type == 3, "");
        HTMLHelper.generateOPTION(output, 0, String.valueOf(4), descriptor_ORNOT, type == 4, "");

        output.append("</SELECT>\n");

        InputTag applyLink = HTMLHelper.newInputImage(id_apply, _applyImage, "16", "15", getDescriptor(2222), newNamespaceEncoder());
        applyLink.setAttribute("align", "absbottom");
        applyLink.render(output);
        InputTag cancelLink = HTMLHelper.newInputImage(id_cancel, _cancelImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
        cancelLink.setAttribute("align", "absbottom");
        cancelLink.render(output);
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderOperator_EditMode");
    }

    /**
     * Render an operator in view state with the edit and shift icon
     * 
     * @param output MarkupOutput to render the filter node
     * @param exp The operator expression to render
     */
    private void renderOperator_ViewMode(MarkupOutput output, WebOperatorNode exp, WebNode leftNode, WebNode rightNode)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderOperator_ViewMode", new Object[] { output, exp, leftNode, rightNode });
    	
        // Computes the label, the three action names and the group/ungroup availability from the
        // raw child keys.
        int expKey = ((WebNode) exp).getKey();
        int type = getOperatorType(exp, rightNode);
        String opDesc = getOperatorName(type);
        int leftId = leftNode.getKey();
        int rightId = rightNode.getKey();
        boolean canUngroup = false;
        boolean canGroup = false;
        WebExpressionHelper expHelper = getExpHelper();
        // Group and ungroup are checked only outside the limits summary and only when the filter
        // has an expression helper.
        if (!isReportLimitDisplayable() && expHelper != null)
        {
	        canUngroup = expHelper.canUngroup(leftId, rightId);
	        canGroup = expHelper.canGroup(leftId, rightId);
        }
        
        // Let's create the list of actions
        String id_ungroup = buildAction(6, new int[] { leftId, rightId });
        String id_group = buildAction(7, new int[] { leftId, rightId });
        // For example, node 3 with children 4 and 5 gives "p8_3_4_5", matching the keys the edit
        // state compares.
        String id_edit = buildAction(8, new int[] { expKey, leftId, rightId });

        // Actions 9 and 16 are treated as saving: the operator becomes plain text and group,
        // ungroup and pencil controls are hidden.
        boolean currentlySaving = (getActiveAction() == 9 || getActiveAction() == 16);

        // The NOT-adjusted keys are used only for the context menu, while group, ungroup and edit
        // use the raw child keys.
        int operatorLeftId = leftId;
        int operatorRightId = rightId;

        // The right and left may be using a NOT

        if ((leftNode.getNodeType() == 4) && (((WebOperatorNode) leftNode).getFunction() == 21))
        	operatorLeftId = leftNode.getFirstChild().getKey();

        if ((rightNode.getNodeType() == 4) && (((WebOperatorNode) rightNode).getFunction() == 21))
        	operatorRightId = rightNode.getFirstChild().getKey();

        // Draw the element
        if (_editable && isDHTML())
        {
            // An editable DHTML editor gets a clickable span that opens the operator context menu,
            // unless saving is in progress, when it shows the read-only class.
            output.append("<SPAN CLASS=\"");
            if (currentlySaving == true)
            {
                output.append(_cssBranchOperatorNonEditable);
                output.append("\" ");
            }
            else
            {
                output.appendHtml(_cssBranchOperatorEditable);
                output.append("\" ONCLICK=\"displayContextMenu(");
                output.append("this, event");
                output.append(");\" ");
                // Each call to getOperatorMenu adds items for this operator and returns the menu
                // whose trigger markup is written here.
                output.append(getOperatorMenu(type, operatorLeftId, operatorRightId).getTriggerOutput());
            }
            output.append(" >");
            output.appendHtml(opDesc.toUpperCase(Locale.ENGLISH));
            output.append("</SPAN>");
        }
        else
        {
            // Read-only editors, and all non-DHTML editors, get a span with the label; editable
            // ones add the pencil unless saving.
            Tag operatorSpan = getTagsFactory().newSpanTag();
            // operator
            operatorSpan.getContent().appendHtml(opDesc.toUpperCase(Locale.ENGLISH));

            if (_editable)
            {
                operatorSpan.setCssClass(_cssOperator);
            }
            else
            {
                operatorSpan.setCssClass(_cssOperatorNonEditable);
            }

            operatorSpan.render(output);
            // Pencil icon if its possible
            output.append(" &nbsp;");
            if (currentlySaving == false)
            {
                if (_editable)
                {
                    InputTag pencilIcon = HTMLHelper.newInputImage(id_edit, _editImage, "13", "13", getDescriptor(1088), newNamespaceEncoder());
                    pencilIcon.setAttribute("align", "absbottom");
                    pencilIcon.render(output);
                }
            }
        }

        // Show the ungroup icon if it is possible and !currentlySaving
        if (canUngroup && _editable && currentlySaving == false)
        {
            // The ungroup and group icons share one image; only their titles and actions differ.
            output.append("&nbsp;");
            InputTag shiftIcon = HTMLHelper.newInputImage(id_ungroup, _shiftRightImage, "15", "15", getDescriptor(2206), newNamespaceEncoder());
            shiftIcon.setAttribute("align", "absbottom");
            shiftIcon.render(output);
            output.append("\n");

        }

        // Show the group icon if it is possible and !currentlySaving
        if (canGroup && _editable && currentlySaving == false)
        {
            output.append("&nbsp;");
            InputTag ungroupIcon = HTMLHelper.newInputImage(id_group, _shiftRightImage, "15", "15", getDescriptor(2205), newNamespaceEncoder());
            ungroupIcon.setAttribute("align", "absbottom");
            ungroupIcon.render(output);
            output.append("\n");
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderOperator_ViewMode");
    }

    /**
     * Is the whole expression tree fullfild (i.e. no open condition has an empty element list)?
     * 
     * @return whether the expression tree is valid
     */
    @Override
    public boolean validFilterExpression()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "validFilterExpression");
    	
        // Valid unless a tagged "add" or "edit" node is an element-list condition with no
        // elements; other open conditions still count as valid.
        boolean validFilterExpression = true;

        // If there is an open condition which has not been complete then the expression cannot be applied
        if (this.isThereAnyOpenCondition())
        {
            // The open-condition check above may already have reset the active action when nothing
            // was tagged.
            WebExpression filterExpression = this.getFilterExpression();
            if (filterExpression != null)
            {
                // Search for conditions that are not yet completed
                WebNode temporaryNode = filterExpression.findTaggedNode("add");
                if (temporaryNode != null && isElementNodeAndEmpty(temporaryNode))
                {
                    validFilterExpression = false;
                }
                // Search for conditions being edited
                WebNode editNode = filterExpression.findTaggedNode("edit");
                if (editNode != null && isElementNodeAndEmpty(editNode))
                {
                    validFilterExpression = false;
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "validFilterExpression", String.valueOf(validFilterExpression));
        return validFilterExpression;

    }

    /**
     * Checks if the node is an element list node without elements
     * 
     * @param node An expression tree node
     * @return Whether the node is an element list node without elements
     */
    private boolean isElementNodeAndEmpty(WebNode node)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "isElementNodeAndEmpty", node);
    	
        boolean isEmpty = false;

        // Only operator nodes (node type 4) of expression type 5 are checked; any other node is
        // reported as not empty.
        if (node.getNodeType() == 4 && node.getExpressionType() == 5)
        {
            // There should always be two child nodes (one for the definition, one for the listing)
            if (node.getChildCount() < 2)
            {
                isEmpty = true;
            }

            // Check on the listing part
            if (!isEmpty && node.getChild(1) != null)
            {
                WebNode listNode = node.getChild(1);
                if (listNode == null)
                {
                    isEmpty = true;
                }

                // The second child must be an elements node (node type 2) holding at least one
                // element. Any other kind of second child counts as empty, while a null second
                // child leaves the result false.
                if (!isEmpty && listNode.getNodeType() == 2)
                {
                    // There should exist a single element in the elementList
                    if (((WebElementsObjectNode) listNode).getElements().size() < 1)
                    {
                        isEmpty = true;
                    }
                }
                else
                {
                    isEmpty = true;
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "isElementNodeAndEmpty", String.valueOf(isEmpty));
        
        return isEmpty;

    }

    /**
     * Render the Add wizard
     * 
     * @param output MarkupOutput to render the filter wizard
     * @param filter The filter for the report
     */
    private void renderAddWizard(MarkupOutput output, WebFilter filter)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderAddWizard", new Object[] { output, filter });
    	
        WebExpression expression = this.getFilterExpression();
        boolean dhtmlRendering = isDHTML();
        // Without an expression neither the wizard table nor its controls are drawn.
        if (expression == null)
        {
        	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderAddWizard");
        	
            return;
        }

        output.append("<TABLE BORDER=\"0\" WIDTH=\"100%\" >\n");

        // If there is already existing nodes (with connectors)
        // display the connector so that the user knows
        if (expression.getSubExpressionCount() > 0)
        {
            // get the current connector type
            int subQueryType = ((WebOperatorNode) expression.getRootNode()).getFunction();
            // When conditions exist, the root is cast to an operator node and its function decides
            // the connector text shown above the new condition.
            int functionType = ((WebOperatorNode) expression.getRootNode()).getFunctionType();
            // Let's print out the connector
            output.append("<TR><TD></TD><TD></TD>\n");
            output.append("<TD WIDTH=\"100%\" ALIGN=\"LEFT\" VALIGN=\"TOP\" NOWRAP ><SPAN CLASS=\"");
            output.appendHtml(_cssText);
            output.append("\">");
            output.append(_separator);
			
            output.append(ExpressionHelper.toOperatorName(subQueryType, functionType, getBeanContext().getMessages()));
			
			output.append("<BR /></SPAN></TD></TR>\n");
        }

        output.append("<TR><TD ALIGN=\"CENTER\" VALIGN=\"MIDDLE\"></TD><TD></TD>\n");
        output.append("<TD WIDTH=\"100%\" ALIGN=\"LEFT\" VALIGN=\"TOP\" NOWRAP>");
        output.append(_separator);

        // Custom label for the objects' list box
        if (dhtmlRendering == false)
        {
            // Outside DHTML a red label comes before the object list; in DHTML the label is the
            // first option instead.
            output.append("<FONT COLOR=\"#cc0000\"><SPAN CLASS=\"highlighted\">");
            output.append(getDescriptor(2200));
            output.append(":&nbsp;</SPAN></FONT>");
        }

        output.append("<SPAN ID=\"spn");
        output.append("ObjBrowserObjects");
        output.append("\">\n");
        output.append("<SELECT ID=\"ObjBrowserObjects\" NAME=\"ObjBrowserObjects\" SIZE=\"1\" ");

        // DHTML rendering requires event to be manually triggered.
        if (dhtmlRendering == true)
        {
            // In DHTML, choosing an object submits action "16" right away; outside DHTML a Next
            // button submits it.
            output.append("ONCHANGE=\"submitFE('feForm', '" + argPrefix + "16');\"");
        }

        output.append(">\n");

        boolean renderNone = true;
        WebFolder objectList = null;
        WebWorkingSet ws = null;
        try
        {
            // A failed working set lookup is logged and leaves the list empty, which produces the
            // "-none-" option.
            ws = getWorkingSet();
            objectList = ws.getWorkingSetObjects();
        }
        catch (WebObjectsException wsoe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddWizard", wsoe.getMessage(), wsoe);
        }

        if (objectList != null && objectList.size() != 0)
        {
            // If dhtml rendering, the first option is used to
            // show a 'constant' label.
            if (dhtmlRendering == true)
            {
                HTMLHelper.generateOPTION(output, 0, "", getDescriptor(2200) + ":", false, "STYLE=\"font-weight: bold;color: #cc0000;\"");
            }

            for (int i = 0; i < objectList.size(); i++)
            {
                String elementDesc = "";
                WebObjectInfo obj = objectList.get(i);
                // Only objects of display unit type 12 or 4 are offered; all others are skipped.
                if ((obj.getDisplayUnitType() != 12) && (obj.getDisplayUnitType() != 4))
                    continue;
                renderNone = false;

                if (ws != null)
                {
                    elementDesc = ws.getAlias(obj);
                    // The option value joins id, type and alias with "~"; for example, id "X1",
                    // type 12 and alias "Revenue" give "X1~12~Revenue".
                    HTMLHelper.generateOPTION(output, 0, obj.getID() + "~" + obj.getDisplayUnitType() + "~" + elementDesc, elementDesc, false, "");
                }
            }
        }

        if (renderNone)
        {
        	// The placeholder option with value "-none-" appears when no object qualifies.
        	HTMLHelper.generateOPTION(output, 0, "-none-", getDescriptor(2023), false, "");
        }

        output.append("</SELECT></SPAN>\n");

        // Only render if we are not in dhtml mode
        if (!isDHTML())
        {
            if (renderNone)
            {
                // With nothing to choose, the Next button is disabled and given the disabled
                // class.
                InputTag nextButton = HTMLHelper.newInputSubmit(argPrefix + "16", getDescriptor(212) + " &gt;", newNamespaceEncoder());
                nextButton.setCssClass(_disabledButtonCSSClass);
                nextButton.setAttribute("disabled", "1");
                nextButton.render(output);
            }
            else
            {
                InputTag nextButton = HTMLHelper.newInputSubmit(argPrefix + "16", getDescriptor(212) + " &gt;", newNamespaceEncoder());
                nextButton.setCssClass(_buttonCSSClass);
                nextButton.render(output);
            }
        }

        // Always render Cancel
        output.append("&nbsp;");
        // Cancel always submits action "26", in both output formats.
        InputTag cancelButton = HTMLHelper.newInputSubmit(argPrefix + "26", getDescriptor(2223), newNamespaceEncoder());
        cancelButton.setCssClass(_buttonCSSClass);
        cancelButton.render(output);
        output.append("\n");

        output.append("</TD>\n</TABLE>\n");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderAddWizard");
    }

    /**
     * Draws the edit row for a metric condition. The row holds the metric name, an operator
     * select, a value box or unit-comparison select, apply/cancel icons, and for view filters a
     * toggle row. A stored validation error replaces the operator and value with the values that
     * failed.
     */
    private void renderMQ_EditMode(MarkupOutput output, WebNode exp, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderMQ_EditMode", new Object[] { output, exp, String.valueOf(level) });
    	
        // Bit 2 of the display flag selects comparing against another metric instead of a
        // constant.
        boolean useUnitPercentage = (getDisplayFlag() & 2) > 0;
        // Assume it is a metric qualification
        int expKey = exp.getKey();
        int operatorType = ((WebOperatorNode) exp).getFunctionType();
        // we need to print the name of the node [Cost]
        WebNode metric = null;
        // Function type 1 means the metric is the first child; otherwise it sits one level deeper.
        // Either way it is cast to a shortcut node to reach its target.
        if (operatorType == 1)
        {
            metric = exp.getFirstChild();
        }
        else
        {
            metric = exp.getFirstChild().getFirstChild();
        }
        WebObjectInfo metricInfo = ((WebShortcutNode) metric).getTarget();
        String metricName = null;
        try
        {
            // The working set alias is preferred; if the working set or target is unavailable, the
            // node's display name is used.
            metricName = getWorkingSet().getAlias(metricInfo);
        }
        catch (Exception e)
        {
            // Error occured in getting WebWorkingSet or WebObjectInfo
            metricName = metric.getDisplayName();
        }

        // Get the constant
        String metricCondition = ExpressionHelper.getConstantText(exp, getAppContext().getMessages(), _filterLocale);
        
        // For ERROR state the 2nd value would change.
        int operatorFunction = ((WebOperatorNode) exp).getFunction();
        // After a validation error, the failed value, when present, and the failed operator
        // function are shown instead of the stored ones.
        if (_errorInfo != null)
        {
            if (_errorInfo.getValue() != null)
            {
                metricCondition = _errorInfo.getValue();
            }
            operatorFunction = _errorInfo.getFunction();
        }

        output.append("<TR><TD WIDTH=\"1%\" NOWRAP>");

        Tag namespaceTag = TagsFactory.getInstance().newSpanTag();
        namespaceTag.setCssClass(_cssObjectName);
        namespaceTag.getContent().appendHtml(metricName);
        namespaceTag.render(output);
        output.append("&nbsp;</TD>\n");

        // Datatype 3 is assumed unless the last child is a constant, whose datatype is then used;
        // the value is exposed to the client operator scripts.
        int objectType = 3; // assume that the type is a numeric type
        if (exp.getLastChild() != null && exp.getLastChild() instanceof WebConstantNode)
        {
        	objectType = ((WebConstantNode) exp.getLastChild()).getDataType();
        }

        // Not all the browsers support the type datatype
        InputTag elementDescTag = HTMLHelper.newInputHidden("elementDesc", metricName, newNamespaceEncoder());
        // The datatype goes on a hidden input named "elementDesc", which the DHTML onFocus handler
        // reads when it rebuilds the operator list.
        elementDescTag.setAttribute("datatype", String.valueOf(objectType));
        elementDescTag.render(output);

        // operators pull down
        output.append("<TD WIDTH=\"1%\"><SELECT ID=\"elementOpId\" NAME=\"elementOpId\" ");
        if (isDHTML() == true)
        {
            output.append("onFocus=\"javascript:updateOperatorsListBasedOnUnitDatatype('elementDesc', 'elementOpId', 1);\" ");
            output.append("onChange=\"javascript:onChangeCheckForDisabledOps(this); hideValueTextbox('elementOpId', 'elementValue');\" ");
        }
        output.append(">");
        // View filters use the five-argument operator list; other filters pass an extra true.
        if (getFilterType() == 2)
            ExpressionHelper.displayMQOperators(output, getAppContext().getMessages(), operatorFunction, operatorType, useUnitPercentage);
        else
        	ExpressionHelper.displayMQOperators(output, getAppContext().getMessages(), operatorFunction, operatorType, useUnitPercentage, true);
        
        output.append("</SELECT></TD><TD>&nbsp;");

        // For view filters in unit-comparison mode, a metric select is drawn, preselected with the
        // last child's target id when that child is a shortcut, otherwise with none.
        if ((getFilterType() == 2) && (useUnitPercentage == true))
        {
            // Render some Unit-Comparison stuff.
            String metricID = "";
            WebNode compareMetric = exp.getLastChild();
            if ((compareMetric != null) && (compareMetric.getNodeType() == 5))
            {
                metricID = ((WebShortcutNode) compareMetric).getTarget().getID();
            }
            this.renderMQUnitComparison(output, metricID);
        }
        else
        {
            if (_errorInfo != null)
            {
                // Error code 2 empties the value box; any other error shows the failed value.
                if (_errorInfo.getErrorCode() == 2)
                {
                    metricCondition = "";
                }
                else
                {
                    metricCondition = _errorInfo.getValue();
                }
            }

            InputTag valueTag = HTMLHelper.newInputText("elementValue", metricCondition, "15", "", newNamespaceEncoder());
            valueTag.setCssClass(_cssText);
            // In DHTML, operator functions 55 and 54 start with the value box hidden.
            if (isDHTML() == true && (operatorFunction == 55 || operatorFunction == 54))
                valueTag.setStyle("visibility: hidden;");
            valueTag.render(output);
        }

        output.append("&nbsp;&nbsp;");
        // create the apply link
        InputTag applyTag = HTMLHelper.newInputImage(argPrefix + "12_" + expKey, _applyImage, "16", "15", getDescriptor(2222), newNamespaceEncoder());
        applyTag.setAttribute("align", "absmiddle");
        applyTag.render(output);

        // cancel
        if (getActiveAction() == 16)
        {
            // Under action 16, cancel submits "21_" with the key; otherwise it submits "13" with
            // no key.
            InputTag cancelTag = HTMLHelper.newInputImage(argPrefix + "21_" + expKey, _clearImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
            cancelTag.setAttribute("align", "absmiddle");
            cancelTag.render(output);
        }
        else
        {
            InputTag cancelTag = HTMLHelper.newInputImage(argPrefix + "13", _clearImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
            cancelTag.setAttribute("align", "absmiddle");
            cancelTag.render(output);
        }
        output.append("</TD></TR>\n");

        // View filters get a second row with the toggle icon ("11_" plus key) and a label for the
        // mode the toggle switches to.
        if (getFilterType() == 2)
        {
            output.append("<TR>");
            output.append("<TD COLSPAN=\"2\">");
            ImageTag blankImageTag = getTagsFactory().newImageTag();
            blankImageTag.setSrc(_blankImage);
            blankImageTag.setWidth("1");
            blankImageTag.setHeight("1");
            blankImageTag.render(output);

            output.append("<TD VALIGN=\"TOP\" NOWRAP>");

            output.append("&nbsp;");

            // put image
            InputTag toggleTag = HTMLHelper.newInputImage(argPrefix + "11_" + expKey, _toggleUnitComparisonImage, "16", "16", "", newNamespaceEncoder());
            toggleTag.setAttribute("align", "absmiddle");
            toggleTag.render(output);

            output.append("&nbsp;");

            // put text: if true -> compare to unity, if false -> enter a constant
            Tag textTag = TagsFactory.getInstance().newSpanTag();
            textTag.setCssClass(_cssText);
            
            if (useUnitPercentage == false)
                textTag.getContent().appendHtml(getDescriptor(2457));
            else
                textTag.getContent().appendHtml(getDescriptor(2198));
            
            textTag.render(output);

            output.append("<NOBR><BR /></TD>\n");

            output.append("</TR>\n");
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderMQ_EditMode");
    }

    /**
     * Writes a four-column row holding a nested table whose background is the dotted image, with a
     * one-pixel spacer, used as a rule above and below the edit block.
     */
    private void renderDottedLine(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderDottedLine", new Object[] { output });

    	//render the line just like a link
        output.append("<TR><TD COLSPAN=\"4\">");
        HTMLHelper.generateTABLE(output, 0, "100%", "0", "0", "0", "", this._editBackGroundImage, "", "", "", "");
        output.append("<TR><TD HEIGHT=\"1\">");
        ImageTag spaceIMG = getTagsFactory().newImageTag();
        spaceIMG.setSrc(_blankImage);
        spaceIMG.setWidth("1");
        spaceIMG.setHeight("1");
        spaceIMG.render(output);
        output.append("</TD></TR></TABLE></TD></TR>");

        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderDottedLine");
    }

    /**
     * Render a list box for selecting a metric.
     * 
     * @param output
     * @param mDefaultID
     */
    private void renderMQUnitComparison(MarkupOutput output, String mDefaultID)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderMQUnitComparison", new Object[] { output, mDefaultID});
    	
        // Metrics select box.

        output.append("<SELECT ID=\"unitComparison\" NAME=\"unitComparison\">");
        try
        {
            // The working set's metrics fill the select with the given id preselected; a failure
            // is logged and the select may be left empty.
            ExpressionHelper.displayWorkingSetMetrics(output, getWorkingSet(), mDefaultID);
        }
        catch (WebObjectsException wsoe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMQUnitComparison", wsoe.getMessage(), wsoe);
        }
        output.append("</SELECT>");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderMQUnitComparison");
    }

    /**
     * Writes the unit-comparison select filled with the working set's attribute forms and no
     * preselection; a failure is logged and the select may be left empty.
     */
    private void renderAQUnitComparison(MarkupOutput output)
    {
    	if(Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderAQUnitComparison", output);
        
    	output.append("<SELECT ID=\"unitComparison\" NAME=\"unitComparison\">");
        try // get attribute forms from workingSet
        {
            WebWorkingSet workingSet = getWorkingSet();
            ExpressionHelper.displayWorkingSetAttributeForms(output, workingSet, "", "");
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQUnitComparison", "(" + e.getErrorCode() + ") Error while displaying working set attribute forms: " + e.getMessage());
        }
        output.append("</SELECT>");
        
        if(Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderAQUnitComparison");
    }

    /**
     * Draws the edit row for an attribute condition, with two tabs: form qualification and element
     * list. The tab in use is a plain selected button, and the other submits "14_" plus the key.
     * Form mode adds the qualification controls; list mode adds the shopping cart.
     */
    private void renderAQ_EditMode(MarkupOutput output, WebNode exp, int level)
    {
    	if(Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderAQ_EditMode", new Object[] { output, exp, String.valueOf(level) });
    	
        boolean useUnitPercentage = (getDisplayFlag() & 2) > 0;

        int expKey = exp.getKey();

        int expType = exp.getExpressionType();

        boolean attributeQualify = false;
        // Types 2 and 6 always use form mode and type 5 always uses list mode; any other type,
        // here 9, follows display flag bit 4 set by renderSubExpression_EditMode.
        if (expType == 2 || expType == 6)
        {
            attributeQualify = true;
        }
        else
        {
            if (expType == 5)
            {
                attributeQualify = false;
            }
            else
            {
                // It will depend on the attribute forms display flag
                attributeQualify = (getDisplayFlag() & 4) > 0;
            }
        }

        String elementDesc = "";
        WebAttribute attInfo = null;

        // Get the attribute.
        if (exp.getFirstChild().getNodeType() == 1)
        {
            // A first child of node type 1 is a form shortcut carrying attribute info; otherwise
            // the first child is a shortcut whose target is cast to an attribute.
            WebFormShortcutNode formShortCutNode = (WebFormShortcutNode) exp.getFirstChild();
            attInfo = formShortCutNode.getAttributeInfo();
        }
        else
        {
            WebShortcutNode shortCutNode = (WebShortcutNode) exp.getFirstChild();
            attInfo = (WebAttribute) shortCutNode.getTarget();
        }

        try
        {
            WebWorkingSet workingSet = getWorkingSet();
            // The alias comes from the working set; any failure falls back to the first child's
            // display name.
            elementDesc = workingSet.getAlias(attInfo);
        }
        catch (Exception e)
        {
            // Error occured in getting WebWorkingSet or WebAttributeInfo
            elementDesc = exp.getFirstChild().getDisplayName();
        }

        // attribute qualification name here
        output.append("<TR>");

        // Print an hidden field Looks like some browsers don't support
        // including the datatype in an INPUT TEXT
        InputTag elementDescTag = HTMLHelper.newInputHidden("elementDesc", elementDesc, newNamespaceEncoder());
        elementDescTag.render(output);

        // If the attribute name contains "\", cut the name at the "\"
        String attrName = elementDesc;
        // The shown name stops at the first backslash, so "Region\Name" is displayed as "Region";
        // the hidden input keeps the full text.
        if (attrName.indexOf("\\") >= 0)
            attrName = attrName.substring(0, attrName.indexOf("\\"));

        output.append("<TD WIDTH=\"1%\">");
        Tag namespaceTag = TagsFactory.getInstance().newSpanTag();
        namespaceTag.setCssClass(_cssObjectName);
        namespaceTag.getContent().appendHtml(attrName);
        namespaceTag.render(output);
        output.append("&nbsp;</TD>\n");
        output.append("<TD><SPAN class=\"tabs\">");

        // The active tab is a plain button with the selected class; the other tab posts "14_" with
        // the key, and both tabs post the same name.
        if (attributeQualify)
        {
            InputTag tag = TagsFactory.getInstance().newInputButtonTag();
            tag.setCssClass("btnSelected");
            tag.setValue(getDescriptor(546));
            tag.render(output);
        }
        else
        {
            InputTag qualButton = HTMLHelper.newInputSubmit(argPrefix + "14_" + expKey, getDescriptor(546), newNamespaceEncoder());
            qualButton.setCssClass("mstrButton");
            qualButton.render(output);
        }

        output.append("</SPAN></TD>");

        if (attributeQualify)
        {
            this.renderAQQualify_EditMode(output, exp, level, useUnitPercentage);
        }
        output.append("</TR>");

        // List Qualification button.
        output.append("<TR><TD></TD><TD VALIGN=\"TOP\" WIDTH=\"1%\"><SPAN class=\"tabs\">");

        if (attributeQualify)
        {
            // First, determine whether this attribute is locked or not.
            if (this.isAttributeLocked(attInfo) == true)
            {
                InputTag lockTag = TagsFactory.getInstance().newInputButtonTag();
                lockTag.setCssClass("btnLock");
                lockTag.setValue(getDescriptor(547));
                lockTag.render(output);
            }
            else
            {
                InputTag buttonTag = HTMLHelper.newInputSubmit(argPrefix + "14_" + expKey, getDescriptor(547), newNamespaceEncoder());
                buttonTag.setCssClass("mstrButton");
                buttonTag.render(output);

            }
        }
        else
        {
            InputTag tag = TagsFactory.getInstance().newInputButtonTag();
            tag.setCssClass("btnSelected");
            tag.setValue(getDescriptor(547));
            tag.render(output);
        }

        output.append("</SPAN>&nbsp;&nbsp;&nbsp;</TD>");

        if (attributeQualify == true)
        {
            // View filters in form mode get the unit-comparison toggle ("11_" plus key) with a
            // label for the other mode.
            if (getFilterType() == 2)
            {

                output.append("<TD>&nbsp;</TD><TD NOWRAP>&nbsp;");
                InputTag tag = HTMLHelper.newInputImage(argPrefix + "11_" + expKey, _toggleUnitComparisonImage, "16", "16", "", newNamespaceEncoder());
                tag.setAttribute("align", "absmiddle");
                tag.render(output);

                output.append("&nbsp;");
                Tag label = TagsFactory.getInstance().newSpanTag();
                label.setCssClass(_cssText);
                
                if (useUnitPercentage == false)
                	label.getContent().appendHtml(getDescriptor(2199));
                else
                	label.getContent().appendHtml(getDescriptor(2198));
                
                label.render(output);
                output.append("<NOBR></TD>");
            }
        }

        // Only render as Anonymous element group in anonymous element qualify
        if (!attributeQualify)
            this.renderAQList_EditMode(output, exp, level);

        // In list mode the shopping cart fills the rest of the second row.
        output.append("</TR>");
        
        
        if(Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderAQ_EditMode");
    }

    /**
     * Render the 'advanced' attribute qualification part.
     * 
     * @param output
     * @param exp
     * @param level
     */
    private void renderAQQualify_EditMode(MarkupOutput output, WebNode exp, int level, boolean useUnitPercentage)
    {
    	if(Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderAQQualify_EditMode", new Object[] { output, exp, String.valueOf(level), String.valueOf(useUnitPercentage) });
    	
        // Qualifying existing attribute group.
        WebFormShortcutNode formShortcutNode = (WebFormShortcutNode) exp.getFirstChild();
        // The first child must be a form shortcut here. Its attribute's element source gets a
        // block count of 0, and the form's id preselects the attribute form list.
        formShortcutNode.getAttributeInfo().getElementSource().setBlockCount(0);
        String formName = formShortcutNode.getFormInfo().getID();
        int operatorType = ((WebOperatorNode) exp).getFunction();

        int expKey = exp.getKey();

        boolean dhtmlMode = isDHTML();

        // we need to figure out if we are in error qualification mode:
        String applyCondition = ExpressionHelper.getConstantText(exp, getAppContext().getMessages(), _filterLocale);
        // A validation error replaces the constant, when present, and the operator with the values
        // that failed.
        if (_errorInfo != null)
        {
            if (_errorInfo.getValue() != null)
            {
                applyCondition = _errorInfo.getValue();
            }
            operatorType = _errorInfo.getFunction();
        }

        // For operator functions 17 and 44, the localized AND label between values becomes ";". If
        // descriptor 701 reads "and", the text "10 and 20" becomes "10;20".
        if (operatorType == 17 || operatorType == 44)
        {
            applyCondition = StringUtils.replaceString(applyCondition, " " + getDescriptor(701) + " ", ";");
        }

        // New qualification layout: attribute form and operator in a combo box
        output.append("<TD VALIGN=\"MIDDLE\" WIDTH=\"4%\" NOWRAP>&nbsp;<SELECT ID=\"elementAttrForm\" NAME=\"elementAttrForm\" ");

        // In DHTML, changing the form toggles the calendar button and rebuilds the operator list
        // for the form's datatype.
        if (dhtmlMode)
        {
            output.append("onChange=\"showOrHideCalendarButton('");
            output.append("elementAttrForm");
            output.append("','");
            output.append("calendar_button");
            output.append("');updateOperatorsListBasedOnUnitDatatype('elementAttrForm', 'elementOpId', 0);\" ");
        }
        output.append(">");
        WebWorkingSet workingSet = null;
        // Only view filters pass a working set to the form list; other filters pass null.
        if (getFilterType() == 2)
        {
            try
            {
                workingSet = this.getWorkingSet();
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQQualify_EditMode", e.getMessage(), e);
            }
        }
        ExpressionHelper.displayAttributeForms(output, getAppContext().getMessages(), formShortcutNode.getAttributeInfo(), formName, 2, workingSet);

        // The operator select name is recorded so generateOutput can later give it to the
        // calendar.
        _operatorPullDownName = "elementOpId";
        output.append("</SELECT>&nbsp;<SELECT ID=\"");
        output.append(_operatorPullDownName);
        output.append("\" NAME=\"elementOpId\" ");
        if (dhtmlMode)
        {
            output.append("onFocus=\"javascript:updateOperatorsListBasedOnUnitDatatype('elementAttrForm', 'elementOpId', 0);\" ");
            output.append("onChange=\"javascript:updateOperator('");
            output.append(_operatorPullDownName);
            output.append("'); onChangeCheckForDisabledOps(this); hideValueTextbox('elementOpId', 'elementValue');\" ");
        }
        output.append(">");

        ExpressionHelper.displayAQOperators(output, getAppContext().getMessages(), operatorType, useUnitPercentage);
        // In view filters with unit comparison, a select of attribute forms replaces the value
        // box; otherwise a text box is drawn, as in the metric editor.
        output.append("</SELECT></TD><TD VALIGN=\"TOP\" NOWRAP>");

        // Unit-comparison
        if (getFilterType() == 2 && useUnitPercentage == true)
        {
            // Render unit-comparison pulldown.
            this.renderAQUnitComparison(output);
        }
        else
        {
            // Value text-field.
            output.append("&nbsp;");

            // for error mode, the value of the textbox should be empty
            if (_errorInfo != null)
            {
                // Error code 2 empties the value box; other errors show the failed value.
                if (_errorInfo.getErrorCode() == 2)
                {
                    applyCondition = "";
                }
                else
                {
                    applyCondition = _errorInfo.getValue();
                }
            }

            InputTag valueTag = HTMLHelper.newInputText("elementValue", applyCondition, "20", "", newNamespaceEncoder());
            valueTag.setCssClass(_cssText);
            if (isDHTML() == true && (operatorType == 55 || operatorType == 54))
                valueTag.setStyle("visibility: hidden;");
            valueTag.render(output);

            // In DHTML, a calendar is attached to the value box, and the flag tells generateOutput
            // to add its show/hide script after the content.
            if (dhtmlMode)
            {
                GGCalendar calendar = this.getCalendar();
                if (calendar != null)
                {
                    // setting calendar button name explicitly as the looping is check is applied for
                    // the option which has this name
                    calendar.setCalendarButtonName("calendar_button");
                    calendar.showCalendar(output, "elementValue");
                }
                _isCalendarButtonShown = true;
            }
        }

        output.append("&nbsp;");

        // create the apply link
        InputTag applyTag = HTMLHelper.newInputImage(argPrefix + "12_" + expKey, _applyImage, "16", "15", getDescriptor(2222), newNamespaceEncoder());
        applyTag.setAttribute("align", "absmiddle");
        applyTag.render(output);

        // cancel
        if (getActiveAction() == 16)
        {
            InputTag cancelTag = HTMLHelper.newInputImage(argPrefix + "21_" + expKey, _clearImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
            cancelTag.setAttribute("align", "absmiddle");
            cancelTag.render(output);
        }
        else
        {
            InputTag cancelTag = HTMLHelper.newInputImage(argPrefix + "13", _clearImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
            cancelTag.setAttribute("align", "absmiddle");
            cancelTag.render(output);
        }

        output.append("</TD>");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderAQQualify_EditMode");
    }

    /**
     * Render List portion of edit A&E qualification.
     * 
     * @param output
     * @param exp
     * @param level
     */
    private void renderAQList_EditMode(MarkupOutput output, WebNode exp, int level)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "renderAQList_EditMode", new Object[] { output, exp, String.valueOf(level) });
    	
        int expKey = exp.getKey();
        int operatorType = ((WebOperatorNode) exp).getFunction();

        // The list editor is a nested table holding the operator select, the shopping cart and the
        // apply/cancel icons.
        output.append("<TD STYLE=\"width: auto;\"><TABLE BORDER=\"0\" STYLE=\"width: auto;widthWithExtras: 625px;\">");

        // The cart is initialized before its properties are set. The DHTML flag picks
        // drag-and-drop output, and the lists show 12 rows with a search box of size 10.
        Cart cart = GuiElementFactory.getInstance().newCart(getAppContext());
        cart.initializeCart();

        // Define the behavior of the shopping cart.
        // Mode of output (HTML or DHTML DragAndDrop)
        cart.setProperty("outputMode", isDHTML() ? Boolean.TRUE : Boolean.FALSE);
        cart.setProperty("searchAvailable", Boolean.TRUE);
        cart.setProperty("searchSize", 10);
        cart.setProperty("searchValue", this.getSearchName());
        cart.setProperty("incrementalFetchAvailable", Boolean.TRUE);
        // The client move function takes source, target, answer list and removal list ids. The add
        // list moves from unitsToAdd to unitsToRemove and the remove list moves the other way,
        // both updating selectedAnswerList.
        String[] addArgumentList = { "MoveItemsbyListObject", "'unitsToAdd'", "'unitsToRemove'", "'selectedAnswerList'", "'unitsToRemove'" };
        cart.setProperty("addArgumentList", addArgumentList);
        cart.setProperty("addDblClickArgumentList", addArgumentList);
        String[] removeArgumentList = { "MoveItemsbyListObject", "'unitsToRemove'", "'unitsToAdd'", "'selectedAnswerList'", "'unitsToRemove'" };
        cart.setProperty("removeArgumentList", removeArgumentList);
        cart.setProperty("removeDblClickArgumentList", removeArgumentList);
        cart.setProperty("availableSize", 12);
        cart.setProperty("selectedSize", 12);
        // The add and remove names embed the active action; for example, prefix "p" and action 16
        // give "p17_16" and "p18_16".
        cart.setProperty("addArgumentName", argPrefix + "17_" + this.getActiveAction());
        cart.setProperty("removeArgumentName", argPrefix + "18_" + this.getActiveAction());
        cart.setProperty("matchCaseArgumentName", "matchCase");
        // View filters lock match case as checked; report filters show the stored setting.
        if (_filterType == 2)
        {
            cart.setProperty("matchCaseAvailable", Boolean.FALSE);
            cart.setProperty("matchCaseChecked", Boolean.TRUE);
        }
        else
        {
            cart.setProperty("matchCaseChecked", _matchCase ? Boolean.TRUE : Boolean.FALSE);
        }

        // The cart's incremental fetch helper is cast to its implementation so its block-begin
        // argument can be named "20".
        IncrementalFetchImpl ifobject = (IncrementalFetchImpl) cart.getProperty("incrementalFetch");
        ifobject.setProperty("blockBeginArg", argPrefix + "20");

        Enumeration availableEnum = null;
        Enumeration upDownArrowEnum = null;
        Enumeration selectedEnum = null;
        Enumeration answerList = null;
        // The first child is cast to a shortcut whose target must be an attribute.
        WebAttribute attInfo = (WebAttribute) ((WebShortcutNode) exp.getFirstChild()).getTarget();

        // Let's create the children units and the selectedList
        if (exp.getChildCount() > 1)
        {
            // With a second child, that child is cast to an elements node and read three separate
            // times, because each enumeration is used once. One marks selected items, one builds
            // the hidden answer list, and one feeds the cart's arrows. Outside DHTML the arrows
            // use the child units' entries.
            try
            {
                WebElementsObjectNode answerLookup = (WebElementsObjectNode) exp.getChild(1);
                if (answerLookup != null)
                {
                    selectedEnum = answerLookup.getElements().elements();
                    answerList = answerLookup.getElements().elements();
                    if (isDHTML() == true)
                    {
                        upDownArrowEnum = answerLookup.getElements().elements();
                    }
                    else
                    {
                        upDownArrowEnum = answerLookup.getElements().getChildUnits().entries();
                    }
                }
            }
            catch (WebObjectsException ae)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQList_EditMode", ae.getMessage(), ae);
            }
        }

        // Now we need to create the children units and the availableList
        if (attInfo != null)
        {
            try
            {
                // Available units come from the filter's display helper. Design mode uses the
                // attribute's parent folder; otherwise the working set's objects are used. The
                // attribute is then looked up among them to reach its element source.
                WebDisplayUnits dataColumns = this.getAvailableUnits();
                WebFolder columns = null;
                boolean designMode = isDesignMode();
                if (designMode)
                    columns = attInfo.getParent();
                else
                	columns = this.getWorkingSet().getWorkingSetObjects();
                columns.highlightUnit(true);

                dataColumns.add(columns);

                WebDisplayUnit currentColumn = dataColumns.findItem(attInfo);
                WebElementSource elementList = ((WebAttribute) currentColumn).getElementSource();

                if (!designMode)
                {
                	// Outside design mode the element source type is changed using the report's
                	// message id; a failure is logged and rendering continues.
                	try
                    {
                        elementList.changeType(2, this.getReportBean().getMessageID());
                    }
                    catch (WebBeanException e)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQList_EditMode", "(" + e.getErrorCode() + ") Error while trying to change the element source type: " + e.toString());
                    }
                }

                // The search is processed before the incremental fetch
                boolean searchPerformed = this.processShoppingCartSearch(elementList, (WebAttribute) currentColumn);
                // The search runs before the block settings because it may add a pattern that
                // shrinks the list.
                elementList.setBlockCount(_blockCount);
                elementList.setBlockBegin(_blockBegin);
                currentColumn.highlightUnit(true);
                WebDisplayUnits childUnits = elementList.getElements().getChildUnits();

                if (childUnits != null)
                {
                    int totalElements = childUnits.getChildCount();

                    // When a search leaves the begin at or past the end, the begin moves to the
                    // last block. For example, 25 elements, block count 10 and begin 30 give 16; 5
                    // elements and count 10 give -4, raised to 1. The field changes directly and
                    // is saved later.
                    if (searchPerformed && _blockBegin >= (totalElements))
                    {
                        _blockBegin = totalElements - _blockCount + 1;

                        if (_blockBegin < 1)
                            _blockBegin = 1;

                        elementList.setBlockBegin(_blockBegin);

                        currentColumn.highlightUnit(true);

                        // The element source is highlighted again and its children fetched again
                        // so the list matches the new begin.
                        childUnits = elementList.getElements().getChildUnits();
                    }

                    // Set the attribute search name arg

                    cart.setProperty("findArgumentName", argPrefix + "22_" + _blockBegin);

                    // Set the incremental Numerics

                    ifobject.setProperty("blockBegin", _blockBegin);
                    // The cart's find argument, set just above, embeds the block begin. The fetch
                    // helper gets the begin, the block size and the total after any search.
                    ifobject.setProperty("blockCount", _blockCount);
                    ifobject.setProperty("totalCount", totalElements);

                    // Resume the selectedList
                    WebDisplayUnit selUnit = null;

                    // Items in the current condition are marked selected when they appear in the
                    // available page; items from another parent or another page are skipped.
                    if (selectedEnum != null)
                    {
                        while (selectedEnum.hasMoreElements())
                        {
                        	selUnit = (WebDisplayUnit) selectedEnum.nextElement();

                            // An element may belong to another parent
                            if (childUnits.containsObject(selUnit))
                            {
                            	childUnits.findItem(selUnit).setSelected(true);
                            }
                        }

                    }
                    availableEnum = childUnits.elements();
                }
            }
            catch (WebObjectsException ae)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAQList_EditMode", ae.toString());
            }
        }

        // Let's render it
        output.append("<TR VALIGN=\"ABSMIDDLE\">");
        // Render the operators
        output.append("<TD ALIGN=\"LEFT\" STYLE=\"widht: auto;\" VALIGN=\"top\">");

        output.append("<SELECT ID=\"elementOpId\" NAME=\"elementOpId\">");
        // The operator select for list conditions preselects the node's current function.
        ExpressionHelper.displayAQListOperators(output, getAppContext().getMessages(), operatorType);
        output.append("</SELECT></TD><TD ALIGN=\"LEFT\" STYLE=\"widht: auto;\" VALIGN=\"top\">");
        // Render the shoppingCart
        cart.renderCart(output, availableEnum, upDownArrowEnum);

        output.append("<TD ALIGN=\"LEFT\" STYLE=\"widht: auto; padding-left: 15px;\" VALIGN=\"top\" NOWRAP>");
        // Create the apply link
        if (getActiveAction() == 16)
        {
        	// Under action 16, apply is built by hand with id and name "19_" plus the key, and
        	// cancel submits "21_" plus the key; other actions use "12_" plus the key and "13".
        	InputTag applyToggleLink = TagsFactory.getInstance().newInputImageTag();
            applyToggleLink.setAttribute("id", argPrefix + "19_" + expKey);
            applyToggleLink.setAttribute("name", argPrefix + "19_" + expKey);
            applyToggleLink.setAttribute("src", _applyImage);
            applyToggleLink.setAttribute("width", "16");
            applyToggleLink.setAttribute("height", "15");
            applyToggleLink.setTitle(getDescriptor(2222));
            applyToggleLink.setAttribute("align", "absmiddle");
            applyToggleLink.render(output);

            InputTag cancelTag = HTMLHelper.newInputImage(argPrefix + "21_" + expKey, _clearImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
            cancelTag.setAttribute("align", "absmiddle");
            cancelTag.render(output);
        }
        else
        {
        	InputTag applyLink = HTMLHelper.newInputImage(argPrefix + "12_" + expKey, _applyImage, "16", "15", getDescriptor(2222), newNamespaceEncoder());
            applyLink.setAttribute("align", "absmiddle");
            applyLink.render(output);

            InputTag cancelTag = HTMLHelper.newInputImage(argPrefix + "13", _clearImage, "16", "15", getDescriptor(2223), newNamespaceEncoder());
            cancelTag.setAttribute("align", "absmiddle");
            cancelTag.render(output);
        }
        // Each selected element becomes "id~type~name" and the entries are joined by the U+001F
        // unit separator, so two elements give "a~t~N1", U+001F, "b~t~N2". The hidden input name
        // matches the id in the cart's move argument lists.
        StringBuffer answerString = new StringBuffer();
        WebDisplayUnit tmpUnit = null;
        if (answerList != null)
        {
            
            while (answerList.hasMoreElements())
            {
            	tmpUnit = (WebDisplayUnit) answerList.nextElement();
            	
            	answerString.append(tmpUnit.getID());
            	answerString.append("~");
            	answerString.append(tmpUnit.getDisplayUnitType());
            	answerString.append("~");
            	answerString.append(tmpUnit.getDisplayName());

                if (answerList.hasMoreElements())// we should put the element separator only if they are more elements
                {
                	answerString.append("\u001f");
                }
            }// while
        }

        output.append("</TD><TD>&nbsp;</TD></TR>\n</TABLE>");
        InputTag answerTag = HTMLHelper.newInputHidden("selectedAnswerList", answerString.toString(), newNamespaceEncoder());
        answerTag.render(output);
        output.append("\n</TD>\n");
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "renderAQList_EditMode");
        
    }

    /**
     * Return the operator type based on the function of the operator and the right node
     * 
     * @param op The operator node
     * @param right The right node for the operator
     * @return The operator type (1 AND, 2 OR, 3 AND NOT, 4 OR NOT, the function otherwise, or -1 if there is no operator)
     */
    private int getOperatorType(WebOperatorNode op, WebNode right)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getOperatorType", new Object[] { op, right });
    	
        // -1 is returned for a missing operator node and never otherwise.
        int result = -1;
        // Return -1 if the operators were not properly handled.
        if (op == null)
        {
        	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getOperatorType", String.valueOf(result));
            return result;
        }
        
        // The right operator function
        result = op.getFunction();
        // Function 19 gives 1 (AND) and function 20 gives 2 (OR); either becomes 3 or 4 when the
        // right node is a NOT (node type 4, function 21). Any other function is returned
        // unchanged, and getOperatorName maps it to "".
        switch (op.getFunction())
        {
            case 19:
                {
                    // And node
                    result = 1;
                    // check for a NOT
                    if (right.getNodeType() == 4 && ((WebOperatorNode) right).getFunction() == 21)
                    {
                        result = 3;
                    }
                    break;
                }
            case 20:
                {
                    // Or node
                    result = 2;
                    // check for a NOT
                    if (right.getNodeType() == 4 && ((WebOperatorNode) right).getFunction() == 21)
                    {
                        result = 4;
                    }
                    break;
                }
            default:
            {
            	break;
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getOperatorType", String.valueOf(result));
        
        return result;
    }

    /**
     * Returns the operator name from the inner code as used by {@link #getOperatorType}
     * 
     * @param type The operator type
     */
    private String getOperatorName(int type)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getOperatorName", new Object[] { String.valueOf(type) });
    	
        // Codes outside 1 to 4 give an empty label, so an operator row for an unknown function
        // shows no text.
        String result = "";
        switch (type)
        {
        	case 1:
        		result = descriptor_AND;
        		break;
            case 2:
                result = descriptor_OR;
                break;
            case 3:
                result = descriptor_ANDNOT;
                break;
            case 4:
                result = descriptor_ORNOT;
                break;
            default:
                break;
        }
        
        return result;
    }

    /**
     * Whether the report frame bean is in design mode.
     * 
     * @return true when in design mode
     */
    private boolean isDesignMode()
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "isDesignMode");
    	
    	boolean result = false;
        // Without a report frame bean the editor is never in design mode; design mode value 1
        // turns it on.
        if (getReportFrameBean() != null)
            result = (getReportFrameBean().getDesignMode() == 1);
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isDesignMode", String.valueOf(result));
        
        return result;
    }

    /**
     * Is the Filter Editor in DHTML Mode?
     * 
     * @return Whether the mode of the FilterEditor is in DHTML
     */
    @Override
    public boolean isDHTML()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isDHTML");
    	
        // Output format 2 means DHTML; it also gates the context-menu script in generateOutput.
        boolean isDHTML = getOutputFormat() == 2;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isDHTML", String.valueOf(isDHTML));
        
        return isDHTML;
    }

    /**
     * Save or restore the flat state of this bean.
     */
    @Override
    protected void doFlatState(FlatStateSerializer fss, int howMuch, FlatStateTokenizer fst)
    {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] { fss, String.valueOf(howMuch), fst });
        // The base class state comes first, so these eight values always follow it in the flat
        // stream.
        super.doFlatState(fss, howMuch, fst);

        // A non-null serializer means saving; otherwise the values are read from the tokenizer in
        // the same order.
        boolean serializing = (fss != null);
        if (serializing)
        {
            // The write order and the read order below must stay identical; adding a field to one
            // side without the other shifts every later value.
            fss.addInt(this.getFilterType());
            fss.addInt(this.getDisplayFlag());
            fss.addInt(this.getActiveNodeKey());
            fss.addInt(this.getActiveAction());
            fss.addBoolean(this.isAbleToApply());
            fss.addBoolean(this.isAbleToCancel());
            fss.addInt(this.getIncrementalBlockBegin());
            fss.addInt(this.getMetricValidationLevel());
        }
        else
        {
            // Values are restored through the setters, so restoring invalidates child state the
            // same way user changes do.
            this.setFilterType(fst.nextInt());
            this.setDisplayFlag(fst.nextInt());
            this.setActiveNodeKey(fst.nextInt());
            this.setActiveAction(fst.nextInt());
            this.setAbleToApply(fst.nextBoolean());
            this.setAbleToCancel(fst.nextBoolean());
            this.setIncrementalBlockBegin(fst.nextInt());
            this.setMetricValidationLevel(fst.nextInt());
        }
        
        if (Log.logger.isLoggable(Level.FINER))
        Log.logger.exiting(CLASS_NAME, "doFlatState");
    }

    /**
     * Returns the expression helper from the filter
     * 
     * @return WebExpressionHelper instance
     */
    @CheckForNull
    private WebExpressionHelper getExpHelper()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getExpHelper");
    	
        // Null when there is no filter or no expression; callers that dereference the result
        // directly depend on the filter being present.
        WebExpressionHelper result = null;
        if (getFilter() != null && getFilter().getExpression() != null)
        {
            result = getFilter().getExpression().getExpressionHelper();
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getExpHelper", result);
        
        return result;
    }

    /**
     * Return the ContextMenu object associated with the operator.
     * 
     * @param operatorType int operator type
     * @param leftKey int node found on left of the operator
     * @param rightKey int node found on right of operator
     * @return ContextMenu object associated with the operator
     */
    private ContextMenu getOperatorMenu(int operatorType, int leftKey, int rightKey)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getOperatorMenu", new Object[] { String.valueOf(operatorType), String.valueOf(leftKey), String.valueOf(rightKey) });
    	
        // The browser locale is used only to upper-case the NOT labels; a non-numeric id falls
        // back to English.
        String browserLocaleID = this.getAppContext().getBrowserLocaleId();
        int intBrowserLocaleID;
        Locale handledLocale = null;

        try
        {
            intBrowserLocaleID = Integer.parseInt(browserLocaleID);
            handledLocale = ErrorMsgLib.convertLCIDToJavaLocale(intBrowserLocaleID);
        }
        catch (NumberFormatException ex)
        {
            handledLocale = Locale.ENGLISH;
        }

        ContextMenu menu = getContextMenuManager().getMenu();
        ContextMenuItem menuItem = null;
        String jsCode = "";

        // Each menu action names both keys and the target operator type; for example, keys 4 and 5
        // give "p3_4_5_1" for AND and "p3_4_5_4" for OR NOT.
        String funcAnd = buildAction(3, new int[] { leftKey, rightKey, 1 });
        String funcAndNot = buildAction(3, new int[] { leftKey, rightKey, 3 });
        String funcOr = buildAction(3, new int[] { leftKey, rightKey, 2 });
        String funcOrNot = buildAction(3, new int[] { leftKey, rightKey, 4 });

        // Operator menu: show all operators but the current one

        if (operatorType != 1)
        {
            // The menu lists every operator except the current one, so an OR operator offers AND,
            // AND NOT and OR NOT.
            jsCode = "javascript:submitFE('feForm', '" + funcAnd + "');";

            menuItem = new ContextMenuItem(descriptor_AND);
            menuItem.setJSCode(jsCode);
            menu.addItem(menuItem);
        }

        if (operatorType != 2)
        {
            jsCode = "javascript:submitFE('feForm', '" + funcOr + "');";

            menuItem = new ContextMenuItem(descriptor_OR);
            menuItem.setJSCode(jsCode);
            menu.addItem(menuItem);
        }

        if (operatorType != 3)
        {
            jsCode = "javascript:submitFE('feForm', '" + funcAndNot + "');";

            menuItem = new ContextMenuItem(descriptor_ANDNOT.toUpperCase(handledLocale));
            menuItem.setJSCode(jsCode);
            menu.addItem(menuItem);
        }

        if (operatorType != 4)
        {
            jsCode = "javascript:submitFE('feForm', '" + funcOrNot + "');";

            menuItem = new ContextMenuItem(descriptor_ORNOT.toUpperCase(handledLocale));
            menuItem.setJSCode(jsCode);
            menu.addItem(menuItem);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getOperatorMenu", menu);
        
        return menu;
    }

    /**
     * Calculate the hyperlink from the key of some items.
     * 
     * @param action The action code.
     * @param keys The array of keys appended to the action, may be null.
     * @return The href for the link.
     */
    private String buildAction(int action, int[] keys)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "buildAction", new Object[] { String.valueOf(action), keys });
    	
        // Every action name starts with the prefix followed by the action code; keys follow, each
        // preceded by "_".
        StringBuffer buffer = new StringBuffer(this.argPrefix);
        // The first argument it always the same.
        buffer.append(action);

        // Actions 2, 4, 5 and 9 take one key; 3 takes two keys plus an optional third; 6 and 7
        // take two; 8 takes three. Any other action, or null keys, gives just the prefix and code,
        // and a shorter array than required throws ArrayIndexOutOfBoundsException.
        switch (action)
        {
            case 2:
            case 4:
            case 5:
            case 9:
                if (keys == null)
                    break;
                buffer.append("_");
                buffer.append(keys[0]);
                break;
            // Operator node -- toggle operator, optionally with the type of operator
            case 3:
                if (keys == null)
                    break;
                buffer.append("_");
                buffer.append(keys[0]);
                buffer.append("_");
                buffer.append(keys[1]);
                if (keys.length >= 3)
                {
                    buffer.append("_");
                    buffer.append(keys[2]);
                }
                break;
            case 6:
            case 7:
                if (keys == null)
                    break;
                buffer.append("_");
                buffer.append(keys[0]);
                buffer.append("_");
                buffer.append(keys[1]);
                break;
            case 8:
                if (keys == null)
                    break;
                buffer.append("_");
                buffer.append(keys[0]);
                buffer.append("_");
                buffer.append(keys[1]);
                buffer.append("_");
                buffer.append(keys[2]);
                break;
            default:
                break;

        }
        String result = buffer.toString();
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "buildAction", result);
        
        return result;
    }

    /**
     * Get the context menu manager associated with the feature editor.
     * 
     * @return ContextMenuManager Context menu manager
     */
    private ContextMenuManager getContextMenuManager()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getContextMenuManager");
    	
        // The manager is fetched once from the application context, under the configured name or,
        // when that is empty, the bean name.
        if (_contextMenuManager == null)
        {
            AppContext ac = getAppContext();
            if (_contextMenuName != null && _contextMenuName.length() != 0)
                _contextMenuManager = ac.getContextMenuManager(_contextMenuName);
            else
                _contextMenuManager = ac.getContextMenuManager(this.getName());
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getContextMenuManager", _contextMenuManager);
        
        return _contextMenuManager;
    }

    /**
     * returns calendar object
     * 
     * @return GGCalendar instance, or null when there is no application context
     */
    @CheckForNull
    private GGCalendar getCalendar()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getCalendar");
    	
        AppContext ac = this.getAppContext();
        // Without an application context, nothing is cached and null is returned, so calendar work
        // is skipped until a context exists.
        if (this._calendar == null && ac != null)
        {
            this._calendar = GuiElementFactory.getInstance().newCalendar(ac);
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getCalendar", _calendar);
        
        return _calendar;
    }

    /**
     * Returns the available units based on the expression available information
     * 
     * @return WebDisplayUnits instance
     */
    private WebDisplayUnits getAvailableUnits()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getAvailableUnits");
    	
    	// Needs a loaded filter; the units come from its display helper and receive the available
    	// folder in renderAQList_EditMode.
    	WebDisplayUnits units = getFilter().getDisplayHelper().getAvailableDisplayUnits();
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getAvailableUnits", units);
        
        return units;
    }

    /**
     * Returns the reportBean instance
     * 
     * @return ReportBean instance
     */
    private ReportBean getReportBean()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getReportBean");
    	
        // The target bean is cast to a report bean, so a target of another type fails with
        // ClassCastException.
        if (_rb == null)
        	_rb = (ReportBean) getTargetBean();
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getReportBean", _rb);
        
        return _rb;
    }

    /**
     * Returns WebReportInstance instance
     * 
     * @return WebReportInstance instance
     */
    private WebReportInstance getReportInstance()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getReportInstance");
    	
        if (_rInst == null)
        {
            try
            {
                // A failure is logged and leaves the cache null, so the next call tries again.
                _rInst = this.getReportBean().getReportInstance();
            }
            catch (WebBeanException wbe)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportInstance", "(" + wbe.getErrorCode() + ") Error while getting the report instance: " + wbe.toString());
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getReportInstance", _rInst);
        
        return _rInst;
    }

    /**
     * Processes shopping cart search of Filter editor
     * 
     * @param eSource ElementSource object of search
     * @param wda WebAttribute object on which search is being processed
     * @return Boolean indicting whether search was successful or not
     */
    private boolean processShoppingCartSearch(WebElementSource eSource, WebAttribute wda)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "processShoppingCartSearch", new Object[] { eSource, wda });
    	
        boolean searchPerformed = false;
        // The search runs only when enabled and the pattern is neither null nor empty; otherwise
        // false is returned with nothing changed.
        String localSearchName = _searchName;

        // just find the correct filter and add this pattern criterion into it
        if (this._performaSearch && (localSearchName != null) && (localSearchName.equals("") == false))
        {
            WebFilter wf = eSource.getFilter();
            if (wf != null && wf.getExpression() != null)
            {
                // The pattern is added under the root of the element source's filter, cast to an
                // operator node, using the match-case flag and the locale.
                WebOperatorNode rootNode = (WebOperatorNode) wf.getExpression().getRootNode();

                try
                {
                    WebElementSearchFilterBuilder.addElementSearchPatternFilter(rootNode, wda, localSearchName, _matchCase, this.getLocale());
                    searchPerformed = true;
                }
                catch (WebObjectsException wsoe)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processShoppingCartSearch", wsoe.getMessage(), wsoe);
                }
                // this will show when there is an error in parsing the search pattern
                catch (WebElementSearchFilterBuilder.ParserException pe)
                {
                   // An unparseable pattern stores validation error 1, so the error text appears
                   // on the next render and the result stays false.
                   WebFilterEditorException ex = new WebFilterEditorException(1);
                   this.setValidationInfo(ex);
                }
            }
            else
            {
                // Without a filter expression, flag bit 8 is set on the element source instead.
                eSource.setFlags(eSource.getFlags() | 8);

                if (wf != null && wf.getExpression() != null)
                {
                    wf.getExpression().clear();
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "processShoppingCartSearch", String.valueOf(searchPerformed));
        
        return searchPerformed;
    }

    /**
     * This method constructs the metric float over tooltip text
     * 
     * @return the float over tooltip text
     */
    private String getTooltipReportObjects()
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getTooltipReportObjects");
    	
        // get the report objects from the workingset
        // only when it has not already been constructed
        if (_messageTooltipMetric == null)
        {
            // Built only once, from the working set's objects; it stays null when there is no
            // working set or it has no objects.
            try
            {
                WebWorkingSet webWorkingSet = this.getWorkingSet();
                if (webWorkingSet != null)
                {
                    WebFolder folder = webWorkingSet.getWorkingSetObjects();
                    if (folder != null && folder.size() > 0)
                    {
                        // iterate through folder and add object aliases in braces
                        StringBuffer objectNames = new StringBuffer();
                        objectNames.append("{");

                        for (int i = 0; i < folder.size(); i++)
                        {
                            WebObjectInfo objectInfo = folder.get(i);

                            // Objects of display unit type 4 are left out, and a comma goes before
                            // each name after the first because the buffer already holds "{".
                            if (objectInfo.getDisplayUnitType() != 4)
                            {
                                if (objectNames.length() > 1)
                                    objectNames.append(", ");

                                objectNames.append(webWorkingSet.getAlias(objectInfo));
                            }
                        }

                        objectNames.append("}");

                        // tooltip message format: the object list replaces "##"
                        _messageTooltipMetric = this.getDescriptor(2583);
                        // The list replaces "##" in descriptor 2583; for example, aliases A and B
                        // make "{A, B}" appear where "##" stood.
                        _messageTooltipMetric = _messageTooltipMetric.substring(0, _messageTooltipMetric.indexOf("##")) + objectNames.toString() + _messageTooltipMetric.substring(_messageTooltipMetric.indexOf("##") + 2);
                    }
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTooltipReportObjects", e.getMessage(), e);
            }
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getTooltipReportObjects", _messageTooltipMetric);
        
        return _messageTooltipMetric;
    }

    /**
     * Set the search pattern.
     * 
     * @param searchPattern String
     * @see #getSearchName()
     */
    @Override
    public void setSearchName(String searchPattern)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setSearchName", new Object[] { searchPattern });
    	
        // The pattern is applied during the next render, and only when setPerformSearch(true) is
        // in effect.
        this._searchName = searchPattern;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setSearchName");
    }

    /**
     * Set the search condition.
     * 
     * @param matchCase boolean
     */
    @Override
    public void setMatchCase(boolean matchCase)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setMatchCase", new Object[] { (matchCase ? Boolean.TRUE : Boolean.FALSE) });
    	
        // Read by the search and by the cart for report filters; view filters always show match
        // case checked.
        this._matchCase = matchCase;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setMatchCase");
    }

    /**
     * Get the name being used to match the elements.
     * 
     * @return String
     * @see #setSearchName(String searchPattern)
     */
    public String getSearchName()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getSearchName");
    	
        String searchName = this._searchName;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getSearchName", searchName);
        
        return searchName;
    }

    /**
     * Set to do a search on the name of the elements or not.
     * 
     * @param perform If true a search is performed during the render phase
     * @see #getPerformSearch()
     */
    @Override
    public void setPerformSearch(boolean perform)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setPerformSearch", new Object[] { String.valueOf(perform) });
    	
        // Remains set across renders until changed, so every render repeats the search.
        this._performaSearch = perform;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setPerformSearch");
    }

    /**
     * To get if a search shall be done or not.
     * 
     * @return perform : True if a search shall be done
     * @see #setPerformSearch(boolean perform)
     */
    public boolean getPerformSearch()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getPerformSearch");
    	
        boolean searchPerform = this._performaSearch;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getPerformSearch", String.valueOf(searchPerform));
        
        return searchPerform;
    }

    /**
     * Returns a TagFactory.
     * 
     * @return TagsFactory instance
     */
    private TagsFactory getTagsFactory()
    {
        // Shared tag factory instance used for all tags built here.
        return TagsFactory.getInstance();
    }

    /**
     * Get the name of the contextMenu used .
     * 
     * @return String.
     * @see ContextMenuManager
     */
    public String getContextMenuName()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getContextMenuName");
    	
        String contextMenuName = this._contextMenuName;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getContextMenuName", contextMenuName);
        
        return contextMenuName;
    }

    /**
     * Set the name of the contextMenu to be used.
     * 
     * @param name: contextMenu name
     */
    @Override
    public void setContextMenuName(String name)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setContextMenuName", new Object[] { name });
    	
        // An empty or null name makes the context menu manager use the bean name.
        this._contextMenuName = name;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setContextMenuName");
    }

    /**
     * This method will render the validation error icon and message
     */
    public void renderValidationErrorMessage(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "renderValidationErrorMessage", new Object[] { output });
    	
        // Needs a stored error, because the message comes from its error code; the only caller
        // checks this first.
        output.append("<IMG SRC=\"");
        output.append(_imgFolder);
        output.append("promptError_white.gif\" WIDTH=\"23\" HEIGHT=\"23\" BORDER=\"0\" ALT=\"");
        output.append(getDescriptor(981));
        // The localized message for the stored error code follows the error icon.
        output.append("\" />&nbsp;" + getLocalizeErrorMessage(_errorInfo.getErrorCode()));
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "renderValidationErrorMessage");
    }

    /**
     * This method will render the generic error icon and message
     */
    public void renderGenericErrorMessage(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "renderGenericErrorMessage", new Object[] { output });
    	
        // Writes the generic error text, the same text used for unknown validation codes, after a
        // grey error icon.
        output.append("<IMG SRC=\"");
        output.append(_imgFolder);
        output.append("promptError_gray.gif\" WIDTH=\"23\" HEIGHT=\"23\" BORDER=\"0\" ALT=\"");
        output.append(getDescriptor(981));
        output.append("\" />&nbsp;<SPAN CLASS=\"filter-error-desc\">");
        output.append(getDescriptor(2362));
        output.append("</SPAN>");
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "renderGenericErrorMessage");
    }

    /**
     * Filter Editor : define whether an attribute is locked or not. If the lock type of the attribute's dimension attribute is not unlocked, we will return true
     * Otherwise, return false
     * 
     * @return whether the attribute is locked
     */
    @Override
    public boolean isAttributeLocked(WebAttribute att)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "isAttributeLocked", att);
    	
        // Locked when the dimension attribute's lock type is anything other than 1; a null
        // attribute or a lookup failure counts as unlocked.
        boolean locked = false;
        if (att != null)
        {
            try
            {
                if (att.getDimensionAttribute().getLockType() != 1)
                {
                    locked = true;
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isAttributeLocked", "(" + e.getErrorCode() + ") Error obtaining dimension attribute: " + e.getMessage());
            }

        }
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isAttributeLocked", String.valueOf(locked));
        
        return locked;
    }

    /**
     * Filter Editor : get localized error message according to the error code
     * 
     * @param errorCode the validation error code
     * @return the localized error message
     */
    private String getLocalizeErrorMessage(int errorCode)
    {
    	if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.entering(CLASS_NAME, "getLocalizeErrorMessage", new Object[] { String.valueOf(errorCode) });
    	
        String localizeErrorMessage = "";

        // Codes 2 to 7 map to their own descriptors; any other code gets the generic error text.
        switch (errorCode)
        {
            case 2:
                localizeErrorMessage = getDescriptor(476);
                break;
            case 3:
                localizeErrorMessage = getDescriptor(1447);
                break;
            case 4:
                localizeErrorMessage = getDescriptor(472);
                break;
            case 5:
                localizeErrorMessage = getDescriptor(894);
                break;
            case 6:
                localizeErrorMessage = getDescriptor(974);
                break;
            case 7:
                localizeErrorMessage = getDescriptor(177);
                break;
            default:
                localizeErrorMessage = getDescriptor(2362);
        }
        
        if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.exiting(CLASS_NAME, "getLocalizeErrorMessage", localizeErrorMessage);
        
        return localizeErrorMessage;
    }

    /**
     * Returns the current validation error information.
     * 
     * @return the validation error, or null if there is none
     */
    @Override
    public WebFilterEditorException getValidationInfo()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getValidationInfo");

        // Returns the stored error as is; null means no error.
        WebFilterEditorException errorException = null;
        errorException = _errorInfo;
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getValidationInfo", new Object[] { errorException });
        
        return errorException;
    }

    /**
     * Sets the validation error information.
     * 
     * @param errorInfo the validation error, or null to clear it
     */
    @Override
    public void setValidationInfo(WebFilterEditorException errorInfo)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setValidationInfo", new Object[] { errorInfo });
    	
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setValidationInfo");
        
        // Null clears the error. A non-null value makes generateContent and both edit renderers
        // show error output on the next render.
        this._errorInfo = errorInfo;
    }

    /**
     * Sets the help event information on the editor.
     * 
     * @param feb the editor
     */
    protected void setHelpEventInformation(Editor feb)
    {
    	if (Log.logger.isLoggable(Level.FINER))
        Log.logger.entering(CLASS_NAME, "setHelpEventInformation", new Object[] { feb });
    	
        // The help event points at Filter.htm; report filters get one topic and view filters
        // another, and other filter types get no topic.
        WebEvent helpEvent = getWebEvent(3046);
        if (helpEvent != null)
        {
            helpEvent.setArgumentValue(3037, "Filter.htm");
            feb.setHelpEvent(helpEvent);
            if (_filterType == 1)
            {
            	feb.setHelpTopic("#Filter2");
            }
            else if (_filterType == 2)
            {
            	feb.setHelpTopic("#Filter3");
            }
        }
        
        if (Log.logger.isLoggable(Level.FINER))
        Log.logger.exiting(CLASS_NAME, "setHelpEventInformation");
    }

    /**
     * Writes a "bean" element carrying the bean type, then a header child with the eight state
     * attributes, and closes back to "bean". Level 0 throws UnsupportedOperationException and
     * anything other than 1 or 2 throws IllegalArgumentException. The metric validation level is
     * not written here, unlike in flat state.
     */
    protected void saveXMLState(XMLStateSerializer ms, int howMuch) throws UnsupportedOperationException
    {
        if (howMuch == 0)
        {
            throw new UnsupportedOperationException("Filter Bean does not support this method for howMuchState = " + howMuch);
        }

        if (!(howMuch == 1 || howMuch == 2))
        {
            throw new IllegalArgumentException("Input parameter for howMuchState should be a value in EnumWebPersistableState.");
        }

        // write bean type info first
        ms.addChild("bean").addAttribute("bt", FILTER_EDITOR_BEAN_HEADER);

        // write bean state info after
        ms.addChild(FILTER_EDITOR_BEAN_HEADER);
        // Numbers and booleans are written as attributes so StateHandler can parse them back; the
        // saved subexpression string goes in as is.
        ms.addAttribute(FILTER_TYPE, _filterType);
        ms.addAttribute(DISPLAY_FLAG, _displayFlag);
        ms.addAttribute(ACTIVE_NODE_KEY, _activeNodeKey);
        ms.addAttribute(ACTIVE_ACTION, _activeAction);
        ms.addAttribute(ABLE_TO_APPLY, String.valueOf(_ableToApply));
        ms.addAttribute(ABLE_TO_CANCEL, String.valueOf(_ableToCancel));
        ms.addAttribute(BLOCK_BEGIN, _blockBegin);
        ms.addAttribute(PERSIST_SUB_EXPRESSION, this._persistSubExpression);

        ms.closeElements("bean", true); // close beanTag
    }

    /**
     * Each call returns a new inner handler that writes straight into this bean.
     */
    protected AbstractHandler getStateHandler()
    {
        return this.new StateHandler();
    }

    /**
     * Read-only view of the form flag used by generateOutput and generateHeader.
     */
    public boolean renderForm()
    {
        return _renderForm;
    }

    public void setRenderForm(boolean render)
    {
        _renderForm = render;
    }

    @Override
    public int getCreateAttrExpressionType()
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getCreateAttrExpressionType");
    	
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getCreateAttrExpressionType", String.valueOf(_createAttExpType));
        
        return _createAttExpType;
    }

    @Override
    public void setCreateAttrExpressionType(int type)
    {
    	if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "setCreateAttrExpressionType", String.valueOf(type));
    	
        this._createAttExpType = type;
        
        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "setCreateAttrExpressionType");
    }

    /**
     * True when the report bean's features manager reports the xda-mdx feature; a null manager
     * gives false, and the report bean itself must exist.
     */
    protected boolean isXDA_MDX_Report()
    {
    	if (Log.logger.isLoggable(Level.FINER))
        Log.logger.entering(CLASS_NAME, "isXDA_MDX_Report");
    	
        boolean flag = false;
        if (this.getReportBean().getFeaturesManager() != null)
        {
            flag = this.getReportBean().getFeaturesManager().isFeatureAvailable("xda-mdx-report");
        }
        
        if (Log.logger.isLoggable(Level.FINER))
        Log.logger.entering(CLASS_NAME, "isXDA_MDX_Report", String.valueOf(flag));
        
        return flag;
    }

    /**
     * Only expression type 12 can be blocked. Editing is refused when the left object (first child
     * for function type 1, otherwise the first grandchild) or the last child is a shortcut to a
     * hidden object; every other type is editable.
     */
    private boolean canEditSubexpression(WebNode exp)
    {
        boolean canEdit = true;
        if (exp.getExpressionType() == 12)
        {
            WebNode attrORmetric = null;
            if (((WebOperatorNode) exp).getFunctionType() == 1)
            {
                attrORmetric = exp.getFirstChild();
            }
            else
            {
                if (exp.getFirstChild() != null)
                    attrORmetric = exp.getFirstChild().getFirstChild();
            }

            if (attrORmetric != null && attrORmetric.getNodeType() == 5)
            {
                WebObjectInfo mtInfo = ((WebShortcutNode) attrORmetric).getTarget();
                if (mtInfo != null && mtInfo.isHidden() == true)
                    canEdit = false;
            }

            // a hidden object on the right side also prevents editing
            if (canEdit)
            {
                attrORmetric = exp.getLastChild();
                if (attrORmetric != null && attrORmetric.getNodeType() == 5)
                {
                    WebObjectInfo mtInfo = ((WebShortcutNode) attrORmetric).getTarget();
                    if (mtInfo != null && mtInfo.isHidden() == true)
                        canEdit = false;
                }
            }
        }

        return canEdit;
    }

    /**
     * Events for this bean are handled by the filter editor's own handler.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return new FilterEditorEventHandlerImpl();
    }

    /**
     * Reads the XML written by saveXMLState. The "bean" element at depth 1 must carry the matching
     * type, and the header element at depth 2 restores state through the setters.
     */
    private class StateHandler extends AbstractHandlerWithText
    {
        private static final String INNER_CLASS_NAME = CLASS_NAME + "$StateHandler";

        protected void doStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            // The bean type must be present and equal the header name, ignoring case; otherwise
            // IllegalArgumentException stops the parse.
            if ("bean".equals(localName) && depth == 1)
            {

                String beanType = attributes.getValue("bt");
                if (beanType == null || beanType.length() == 0)
                {
                    throw new IllegalArgumentException("Bean Type not present");
                }

                if (!FILTER_EDITOR_BEAN_HEADER.equalsIgnoreCase(beanType))
                {
                    throw new IllegalArgumentException("Bean Type incorrect : " + beanType);
                }
            }
            else if (FILTER_EDITOR_BEAN_HEADER.equals(localName) && depth == 2)
            {

                // The integer attributes are required: a missing or non-numeric value throws. The
                // two booleans give false when missing, and a missing subexpression attribute
                // stores null.
                setFilterType(getIntValueFromAttrs(attributes, FILTER_TYPE, 1, true, "Filter Type"));
                setDisplayFlag(getIntValueFromAttrs(attributes, DISPLAY_FLAG, 0, true, "Display Flag"));
                setActiveNodeKey(getIntValueFromAttrs(attributes, ACTIVE_NODE_KEY, -1, true, "Active Node Key"));
                setActiveAction(getIntValueFromAttrs(attributes, ACTIVE_ACTION, -1, true, "Active Action"));
                setAbleToApply(Boolean.valueOf(attributes.getValue(ABLE_TO_APPLY)));
                setAbleToCancel(Boolean.valueOf(attributes.getValue(ABLE_TO_CANCEL)));
                setIncrementalBlockBegin(getIntValueFromAttrs(attributes, BLOCK_BEGIN, 1, true, "Block Begin"));
                FilterEditorBeanImpl.this._persistSubExpression = attributes.getValue(PERSIST_SUB_EXPRESSION);
            }
        }

        /**
         * Nothing is done at element end; all state is taken from start-element attributes.
         */
        protected void doEndElement(String uri, String localName, String qName) throws SAXException
        {
            // Not required as of now
        }

        /**
         * Reads an integer attribute. A missing value throws when exceptionCase is true and
         * returns the default otherwise; a non-numeric value always throws after logging. For
         * example, "5" gives 5 and "abc" throws. Every current caller passes true, so the defaults
         * are never returned.
         */
        private int getIntValueFromAttrs(Attributes attributes, String attrKey, int defaultValue, boolean exceptionCase, String errorAttributeName)
        {
            String attrValue = attributes.getValue(attrKey);

            if (attrValue == null)
            {
                if (exceptionCase)
                {
                    throw new IllegalArgumentException("Information Missing/incorrect : " + "Could not figure out the " + errorAttributeName);
                }
                return defaultValue;
            }

            int num = defaultValue;
            try
            {
                num = Integer.parseInt(attrValue);
            }
            catch (NumberFormatException ne)
            {
                Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getIntValueFromAttrs", ne.getMessage(), ne);
                throw new IllegalArgumentException("Information Missing/incorrect : " + "Could not figure out the  " + errorAttributeName);
            }
            return num;
        }
    }
}
