/*
 * Handles filter editor form posts. processRequest sends event 11001 to processFilterEditor, which
 * turns the clicked action in the request keys into an int array and switches on its first value.
 * Each action edits either the filter expression tree or the editor bean's state: active action,
 * active node key, display flag bits, and Apply/Cancel enablement. Helper methods add, rebuild,
 * toggle, move, group and delete qualification nodes through the WebExpression and its
 * WebExpressionHelper, both fetched lazily from the bean's filter and cached in fields. Validation
 * failures are stored on the bean as validation info, which the apply action checks before closing
 * an edit. Filter type 2 may then be applied automatically.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionHelper;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebWorkingSet;

import java.text.ParseException;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * FilterEditorEventHandlerImpl is for handling post request from client
 */

@Deprecated
class FilterEditorEventHandlerImpl extends AbstractAppComponentEventHandler {

    /**
     * The bean this handler serves, set by setWebComponent. Every other method reads and writes
     * editor state through it, so setWebComponent must run before processRequest.
     */
    private FilterEditorBean _filterEditorBean;

    /**
     * Locale used to validate and format values, resolved lazily by getFilterLocale. While the
     * browser server locale ID is empty it stays null and is looked up again on the next call.
     */
    private Locale _filterLocale = null;

    /**
     * Message cache filled on first use by getMessages and used to build operator display names.
     */
    private Messages _mssgs = null;

    /**
     * Lazily cached filter from the bean, the first link of the chain filter, expression, helper
     * held by this field and the two below. No code in this class clears these caches, so once set
     * they keep the first filter found.
     */
    private WebFilter _filterObject = null;

    /**
     * Helper that performs the structural edits (swap, group, ungroup, delete, toggle) on the
     * cached expression. While it is null those edits throw WebException.
     */
    private WebExpressionHelper _filterExpressionHelper = null;

    /**
     * Expression tree that every action edits; when it stays null, processFilterEditor changes
     * nothing and only logs an error.
     */
    private WebExpression _filterExpression = null;

    // Flags used when shifting expressions up/down and operators left/right
    private static final int EXP_SHIFT_UP = 1;

    private static final int EXP_SHIFT_DOWN = 2;

    /**
     * Operator shift values, passed only to shiftFilterExpOperator: right groups the two operands
     * and left ungroups them. The up/down values go only to shiftFilterExpression.
     */
    private static final int EXP_OP_SHIFT_RIGHT = 3;

    private static final int EXP_OP_SHIFT_LEFT = 4;

    // Holds default class name for logging
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterEditorEventHandlerImpl";

    /**
     * Package-private constructor
     */
        FilterEditorEventHandlerImpl() {
        super();
        this.setHandlerType(11);

    }

    @Override
    public void setWebComponent(WebComponent e) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[]{e});
        }
        super.setWebComponent(e);
        // The cast expects a FilterEditorBean, the type getSupportedWebComponentType reports; any
        // other component raises ClassCastException after the base class has already stored it.
        _filterEditorBean = (FilterEditorBean)e;
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    @Override
    public WebComponent getWebComponent() {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getWebComponent");
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getWebComponent", _filterEditorBean);
        }
        return _filterEditorBean;
    }


    /**
     * Returns true when event 11001 was processed here or the base class handled another event,
     * and false when the request carries no event at all.
     */
    @Override
    public  boolean processRequest(RequestKeys keys) throws WebException {

        if (Log.logger.isLoggable(Level.FINE)){
        	Log.logger.entering(CLASS_NAME, "processRequest", new Object[]{keys});
        }
        boolean handled = true;
        WebEvent event = this.getWebEvent(keys);

        // A missing event means these keys are not meant for this handler.
        if (event != null) {
            switch(event.getID()) {
                case 11001: // filtereditor
                    this.processFilterEditor(keys);
                    break;
                // Every other event goes to the base class, whose answer becomes the result.
                default:
                    handled = super.processRequest(keys);
            }

        } else {
            handled = false;
        }
        if (Log.logger.isLoggable(Level.FINE)){
        	Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(true));
        }
        return handled;
    }

    /**
     * Runs one editor action per request. parseAction supplies the action as an int array: element
     * 0 is the action code and later elements are node keys or operator arguments, e.g. [4, 7]
     * moves node 7 up. With no action, iaction stays -1 and falls into the empty default.
     * Afterwards modifiedFilter enables Apply, and for filter type 2 with auto-apply a valid
     * filter is applied and, if refreshFilter is set, refreshed.
     */
    private void processFilterEditor(RequestKeys keys) throws WebException {
        if(Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processFilterEditor", keys);
        }

        // Every action works on this tree; without it nothing is changed and only an error is
        // logged.
        WebExpression exp = this.getFilterExpression();
        if (exp != null) {
            int iaction = -1;
            int[] newAction = null;
            boolean modifiedFilter = false;
            boolean refreshFilter = false;

            // The report bean is used here only by Apply (23), Reset (24) and the auto-apply step;
            // getFilterElementObject fetches it on its own.
            ReportBean target =
                    (ReportBean)_filterEditorBean.getTargetBean();

            // Display flag bits: 1 = adding a new condition, 2 = unit comparison shown,
            // 4 = toggled with the attribute qualification mode.
            int flag = _filterEditorBean.getDisplayFlag();
            // Process the action
            WebEvent event = getWebEvent(11001);
            // Action buttons are named with the argument name of 11002 in event 11001, and
            // parseAction reads the keys that start with it.
            String prefix = event.getArgumentName(11002);
            newAction = this.parseAction(keys, prefix);

            if (newAction != null) {
                iaction = newAction[0];
            }

            // Design mode clears display bit 2 on the bean up front. The local flag still holds
            // the value read before this, and later cases write values derived from it.
            if (isDesignMode()) {
                _filterEditorBean.setDisplayFlag(flag & ~2);
            }

            try {
                // Each case updates editor state. modifiedFilter marks a change that enables Apply
                // and may trigger auto-apply; refreshFilter asks for a refresh after such an
                // apply.
                switch (iaction) {
                    //Clear the filter
                case 1:
                    this.clearFilter();
                    modifiedFilter = true;
                    refreshFilter = true;
                    break;

                    // Delete a portion of the filter
                case 2:
                case 21:
                    // Actions 2 and 21 carry the node key second; without it only the editor state
                    // is reset.
                    if (newAction != null && newAction.length >= 2) {
                        this.deleteFilterExpression(newAction[1]);
                    } // \ if

                    // Deleting also ends any edit and resets the block begin to 1.
                    _filterEditorBean.setActiveAction(-1);
                    _filterEditorBean.setIncrementalBlockBegin(1);
                    modifiedFilter = true;
                    refreshFilter = true;
                    break;

                    // Toggle the operator between its operands
                case 3:
                    // Toggle takes operator ID, left key and right key. With only two arguments
                    // the right key is read from the request value named by argument 11004, and a
                    // non-numeric value there raises NumberFormatException.
                    if (newAction != null) {
                        if (newAction.length >= 4) {
                            this.toggleOperator(newAction[1], newAction[2], newAction[3]);
                        } else if (newAction.length >= 3) {
                            this.toggleOperator(newAction[1], newAction[2], Integer.parseInt(keys.getValue(event.getArgumentName(11004))));
                        }
                    }

                    _filterEditorBean.setActiveAction(-1);
                    modifiedFilter = true;
                    refreshFilter = true;
                    break;

                    // Move up
                case 4:
                    if (newAction != null && newAction.length >= 2) {
                        this.shiftFilterExpression(EXP_SHIFT_UP, newAction[1]);
                    } // \ if

                    // While a newly added condition is pending (active action 16), the move keeps
                    // that state and does not mark the filter modified, so the pending condition
                    // stays open.
                    if (_filterEditorBean.getActiveAction() != 16) {
                        _filterEditorBean.setActiveAction(-1);
                        modifiedFilter = true;
                        refreshFilter = true;
                    } // \ if
                    break;

                    // Move down
                case 5:
                    if (newAction != null && newAction.length >= 2) {
                        this.shiftFilterExpression(EXP_SHIFT_DOWN, newAction[1]);
                    } // \ if

                    // Same rule as the move up: a pending add (16) is left open and not counted as
                    // a change.
                    if (_filterEditorBean.getActiveAction() != 16) {
                        _filterEditorBean.setActiveAction(-1);
                        modifiedFilter = true;
                        refreshFilter = true;
                    } // \ if
                    break;

                    // Shift operator left
                case 6:
                    // The two arguments are the operand keys; left means ungroup through the
                    // helper.
                    if (newAction != null && newAction.length >= 3) {
                        this.shiftFilterExpOperator(EXP_OP_SHIFT_LEFT, newAction[1], newAction[2]);
                    } // \ if

                    _filterEditorBean.setActiveAction(-1);
                    modifiedFilter = true;
                    refreshFilter = true;
                    break;

                    // Shift operator right
                case 7:
                    if (newAction != null && newAction.length >= 3) {
                        this.shiftFilterExpOperator(EXP_OP_SHIFT_RIGHT, newAction[1], newAction[2]);
                    } // \ if

                    _filterEditorBean.setActiveAction(-1);
                    modifiedFilter = true;
                    refreshFilter = true;
                    break;

                    // Select a node
                case 8:
                    // Selecting needs operator, left and right keys; they only mark the selection
                    // and the tree is untouched.
                    if (newAction != null && newAction.length >= 4) {
                        _filterEditorBean.setActiveOperatorKey(newAction[1]);
                        _filterEditorBean.setActiveLeftKey(newAction[2]);
                        _filterEditorBean.setActiveRightKey(newAction[3]);
                    } // \ if

                    // Selecting a node ends any edit or pending add state without changing the
                    // tree.
                    _filterEditorBean.setActiveAction(-1);
                    break;

                    // Edit a condition
                case 9:
                    // The previous active action is read before it is overwritten. It is used to
                    // discard a pending add below and to clear bit 1 when an add had just been
                    // started (15).
                    int lastActiveAction = _filterEditorBean.getActiveAction();

                    // A condition that was added but never applied is discarded before editing another one.
                    if (lastActiveAction == 16) {
                        int lastActiveNodeKey = _filterEditorBean.getActiveNodeKey();
                        WebNode lastActiveNode = exp.findNode(lastActiveNodeKey);
                        // Nodes carry a tag through their life. The add methods tag new operators
                        // "add", this case tags the edited node "edit", and modifyFilterExpression
                        // clears the tag once validation passes. A node still tagged "add" was
                        // therefore never applied.
                        if (lastActiveNode.getTag().equals("add")) {
                            deleteFilterExpression(lastActiveNodeKey);
                        }
                    }

                    if (newAction != null && newAction.length >= 2) {
                        _filterEditorBean.setActiveNodeKey(newAction[1]);
                    }

                    // Saves the current sub-expression on the bean so the leave action (13) can
                    // restore it with restoreExistingSubExpression.
                    _filterEditorBean.persistExistingSubExpression();

                    WebNode activeNode = null;

                    if (newAction != null && newAction.length >= 2) {
                        activeNode = exp.findNode(newAction[1]);
                    }

                    if (activeNode != null) {
                        activeNode.setTag("edit");
                    } // \ if

                    // Display bit 2 is set when the condition's right-hand side is already a
                    // shortcut, as isUnitComparisonActive reports. For example, flag 1 becomes 3,
                    // and for a constant right-hand side flag 3 becomes 1.
                    if (newAction != null && newAction.length >= 2 && this.isUnitComparisonActive(exp, newAction[1])) {
                        _filterEditorBean.setDisplayFlag(flag | 2);
                    } else {
                        _filterEditorBean.setDisplayFlag(flag & ~2);
                    } // \ if

                    // Use the active action variable to indicate the beginning of the edit process.
                    _filterEditorBean.setActiveAction(9);

                    // Moving from the start-add state (15) into an edit clears bit 1, the
                    // adding-condition display.
                    if (lastActiveAction == 15) {
                        _filterEditorBean.setDisplayFlag(_filterEditorBean.getDisplayFlag() & ~1);
                    } // \ if
                    break;

                    // Unselect the node
                case 10:
                    // All three selection keys and the active action go back to -1, the
                    // no-selection value the other cases also use.
                    _filterEditorBean.setActiveOperatorKey(-1);
                    _filterEditorBean.setActiveLeftKey(-1);
                    _filterEditorBean.setActiveRightKey(-1);
                    _filterEditorBean.setActiveAction(-1);
                    break;

                    // Toggle the unit comparison mode
                case 11:
                    // Flips bit 2, e.g. flag 5 becomes 7 and flag 7 becomes 5. The active node's
                    // right-hand side is then rebuilt to match the new bit.
                    if ((flag & 2) >  0) {
                        _filterEditorBean.setDisplayFlag(flag & ~2);
                    } else {
                        _filterEditorBean.setDisplayFlag(flag | 2);
                    } // \ if

                    this.toggleUnitComparison(exp, _filterEditorBean.getActiveNodeKey(), _filterEditorBean.getDisplayFlag());
                    break;

                    // Apply the edited condition
                case 12:
                case 19:
                    // In design mode a unit comparison is not applied from here.
                    boolean isUnitComparison = (_filterEditorBean.getDisplayFlag() & 2) > 0;

                    // Apply runs validateInput and then modifyFilterExpression, unless this is a
                    // unit comparison in design mode. Either step can leave validation info on the
                    // bean.
                    if (!isUnitComparison || !this.isDesignMode()) {
                        if (this.validateInput(keys, iaction)) {
                            if (newAction != null && newAction.length >= 2) {
                                this.modifyFilterExpression(keys, newAction[1], exp, isUnitComparison);
                            } // \ if
                        } // \ if
                    } // \ if

                    // No validation info means the apply succeeded. The edit closes, and the flag
                    // read at the start is written back without bit 1, or, for a unit comparison,
                    // without bit 2. Otherwise the node stays active so the error shows on it.
                    if (_filterEditorBean.getValidationInfo() == null) {
                        _filterEditorBean.setActiveNodeKey(-1);
                        _filterEditorBean.setDisplayFlag(flag & ~1);

                        if (isUnitComparison) {
                            _filterEditorBean.setDisplayFlag(flag & ~2);
                        } // \ if

                        _filterEditorBean.setActiveAction(-1);
                        _filterEditorBean.setIncrementalBlockBegin(1);
                        modifiedFilter = true;
                        refreshFilter = true;
                    } else {
                        if (newAction != null && newAction.length >= 2) {
                            _filterEditorBean.setActiveNodeKey(newAction[1]);
                        } // \ if
                    } // \ if
                    break;

                    // Leave the edited condition, restoring its previous state if it is still open
                case 13:
                    // The sub-expression saved by the edit action is restored only while a
                    // condition is open and a node is active. Bits 1 and 2 are then cleared, e.g.
                    // flag 7 becomes 4.
                    if (_filterEditorBean.isThereAnyOpenCondition() &&
                            _filterEditorBean.getActiveNodeKey() != -1) {
                        _filterEditorBean.restoreExistingSubExpression();
                    } // \ if

                    _filterEditorBean.setActiveNodeKey(-1);
                    _filterEditorBean.setActiveAction(-1);
                    _filterEditorBean.setIncrementalBlockBegin(1);
                    _filterEditorBean.setDisplayFlag(flag & ~2 &
                                                     ~1);
                    break;

                    // Toggle between attribute qualification and element list
                case 14:
                    // Flips bit 4 (flag 4 becomes 0, flag 1 becomes 5). toggleAQMode then converts
                    // the active node by its expression type, not by this bit.
                    if ((flag & 4) > 0) {
                        _filterEditorBean.setDisplayFlag(flag & ~4);
                    } else {
                        _filterEditorBean.setDisplayFlag(flag | 4);
                    } // \ if

                    this.toggleAQMode(exp, _filterEditorBean.getActiveNodeKey());
                    break;

                    // Start adding a new condition
                case 15:
                    // Only one condition may be open at a time. Starting an add sets active action
                    // 15, shows the add display (bit 1) and enables Cancel.
                    if (_filterEditorBean.isThereAnyOpenCondition()) {
                        // Don't add more than one condition if a condition is open.
                        // Do nothing.
                    } else {
                        _filterEditorBean.setActiveAction(15);
                        _filterEditorBean.setDisplayFlag(flag | 1);
                        _filterEditorBean.setAbleToCancel(true);
                    } // \ if
                    break;

                    // Create the new condition from the dropped object
                case 16:

                    // A drop while an earlier drop is still pending (active action 16) first
                    // deletes that earlier node, so only one unapplied added condition remains.
                    if (_filterEditorBean.getActiveAction() == 16) {
                        // Undo the incomplete condition addition by deleting the temporarily added node.
                        this.deleteFilterExpression(_filterEditorBean.getActiveNodeKey());
                    } // \ if

                    // Now, create the new filter condition
                    this.createExpression(keys, exp);

                    // The new condition replaces the add prompt, so bit 1 is cleared from the
                    // starting flag. Active action 16 then marks the new node as pending until it
                    // is applied, edited or discarded.
                    if ((flag & 1) > 0) {
                        _filterEditorBean.setDisplayFlag(flag & ~1);
                    } // \ if

                    _filterEditorBean.setActiveAction(16);
                    break;

                    // Add or remove elements of the element list
                case 17:
                case 18:
                    // Element add/remove through this path is for the non-DHTML editor only; DHTML
                    // changes element lists through selectedAnswerList in updateFilterListQual and
                    // modifyAQ_List.
                    if (!_filterEditorBean.isDHTML()) {
                        editFilterListQual(keys, _filterEditorBean.getActiveNodeKey(), exp,
                                iaction);
                    } // \ if
                    break;

                    // Search elements
                case 20:
                case 22:
                    // A search name turns the search on. Match case counts as set whenever its key
                    // is present at all.
                    if (keys.getValue("searchName") != null) {
                        _filterEditorBean.setSearchName(keys.getValue("searchName"));
                        _filterEditorBean.setPerformSearch(true);
                        _filterEditorBean.setMatchCase(keys.getValue("matchCase") != null);
                    } // \ if

                    // In DHTML mode the element selections posted with the search are written to
                    // the active list qualification first.
                    if (_filterEditorBean.isDHTML()) {
                        if (_filterEditorBean.getActiveNodeKey() != -1) {
                            this.updateFilterListQual(keys, _filterEditorBean.getActiveNodeKey(), exp);
                        }
                    }

                    // The second action value sets the incremental block begin, e.g. [20, 31] sets
                    // it to 31.
                    if (newAction != null && newAction.length >= 2) {
                        _filterEditorBean.setIncrementalBlockBegin(newAction[1]);
                    } // \ if
                    break;

                    // Apply changes
                case 23:
                    // Applies pending changes to the report, reloads the filter and disables Apply
                    // and Cancel. modifiedFilter stays false, so the auto-apply step does not run
                    // again.
                    HTTPHelper.processApplyChanges(target);
                    _filterEditorBean.refreshFilter();
                    _filterEditorBean.setActiveAction(-1);
                    _filterEditorBean.setActiveNodeKey(-1);
                    _filterEditorBean.setAbleToApply(false);
                    _filterEditorBean.setAbleToCancel(false);
                    modifiedFilter = false;
                    break;

                    // Reset changes
                case 24:
                    // Discards pending changes on the report, reloads the filter and leaves the
                    // add display by clearing bit 1.
                    HTTPHelper.processResetChanges(target);
                    _filterEditorBean.refreshFilter();
                    _filterEditorBean.setActiveAction(-1);
                    _filterEditorBean.setActiveNodeKey(-1);
                    _filterEditorBean.setDisplayFlag(flag & ~1);
                    _filterEditorBean.setAbleToApply(false);
                    _filterEditorBean.setAbleToCancel(false);
                    modifiedFilter = false;
                    break;

                    // Cancel the new condition
                case 26:
                    // Cancelling an add only leaves the add state; the tree is not touched.
                    _filterEditorBean.setActiveAction(-1);
                    _filterEditorBean.setDisplayFlag(flag & ~1);
                    break;
                    default:

                }

            } catch (WebException EX) {
                // Failures from the helper-based edits are logged. The Apply enablement and
                // auto-apply steps below still run with whatever flags were set before the throw.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processFilterEditor", "EXCEPTION", EX);
            }

            if (modifiedFilter) {
                _filterEditorBean.setAbleToApply(true);
            } // \ if

            // For report filters, the "avf" browser setting decides whether changes are applied automatically;
            // when it is absent, the filter editor's own setting is used.

            boolean autoApply = false;
            boolean filterIsValid = true;

            // Auto-apply is considered only for filter type 2. A browser setting "avf" of "1"
            // turns it on, any other present value turns it off, and only an absent setting falls
            // back to the bean's own auto-apply setting. Other filter types never auto-apply here.
            if (_filterEditorBean.getFilterType() == 2) {
                String key = _filterEditorBean.getAppContext().getBrowserSettings().getValue("avf");

                if (key != null) {
                    if (key.equals("1")) {
                        autoApply = true;
                    } // \ if

                    // Otherwise, it is false, and we do nothing.
                } else {
                    autoApply = _filterEditorBean.isAutoApply();
                } // \ if
            } // \ if

            // Auto-apply needs both a change and a valid filter; an invalid filter leaves the
            // change pending with Apply enabled.
            if (modifiedFilter && autoApply) {
                // Validate the filter before applying changes.
               filterIsValid = _filterEditorBean.validFilterExpression();

               if (filterIsValid) {
                   try {
                       // Any exception from applying is logged as a warning so the request still
                       // completes.
                       HTTPHelper.processApplyChanges(target);
                   } catch (RuntimeException e) {
                       Log.logger.logp(Level.WARNING, CLASS_NAME, "processFilterEditor", e.getMessage(), e);
                   } catch (Exception e) {
                       Log.logger.logp(Level.WARNING, CLASS_NAME, "processFilterEditor", e.getMessage(),e);
                   }

               } // \ if

               // Refresh the filter after it has been applied.
               if (refreshFilter) {
                   _filterEditorBean.refreshFilter();
               } // \ if

            } // \ if
        } else {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processFilterEditor",
                            "Error occurred: Filter expression is null");
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "processFilterEditor");
        }// \ if

    }

    /**
     * Caches the bean's filter after the first non-null result; a null filter is fetched again on
     * every call.
     */
    private WebFilter getWebFilter() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getWebFilter");
        }

        if (_filterObject == null) {
            _filterObject = _filterEditorBean.getFilter();
        }// \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getWebFilter", _filterObject);
        }// \ if

        return _filterObject;
    }

    /**
     * Resolves the expression from the filter once and caches it. It stays null while no filter
     * exists, which processFilterEditor treats as an error.
     */
    private WebExpression getFilterExpression() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getFilterExpression");
        }

        if (_filterExpression == null) {
            WebFilter filter = getWebFilter();

            if (filter != null) {
                _filterExpression = filter.getExpression();
            }
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getFilterExpression", _filterObject);
        }// \ if
        return _filterExpression;
    }

    /**
     * Returns the expression's helper, cached after the first success. It is null when the filter
     * or expression is missing, and the structural edit methods turn that into WebException.
     */
    private WebExpressionHelper getFilterExpressionHelper() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getFilterExpressionHelper");
        }

        if (_filterExpressionHelper == null) {
            WebFilter filter = getWebFilter();

            if (filter != null) {
                WebExpression expression = getFilterExpression();

                if (expression != null) {
                    _filterExpressionHelper = expression.getExpressionHelper();
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getFilterExpressionHelper", _filterExpressionHelper);
        }// \ if
        return _filterExpressionHelper;
    }

    /**
     * Resolves the locale once. A numeric LCID from the app context's browser server locale ID is
     * converted with ErrorMsgLib, and a missing app context gives English. An empty ID leaves the
     * result null so the lookup repeats, and a non-numeric ID raises NumberFormatException.
     */
    private java.util.Locale getFilterLocale() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getFilterLocale");
        }

        AppContext appContext;

        if (_filterLocale == null) {
            appContext = _filterEditorBean.getAppContext();
            if (appContext != null) {
                String sLocale = appContext.getBrowserServerLocaleId();

                if (sLocale != null && sLocale.length() > 0) {
                    _filterLocale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(sLocale));
                } // \ if
            } else {
                _filterLocale = Locale.ENGLISH;
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getFilterLocale", _filterExpressionHelper);
        }// \ if
        return _filterLocale;
    }

    /**
     * Empties the current filter's expression and drops any active action. Without a filter it
     * throws WebException, which processFilterEditor's catch logs.
     */
    private void clearFilter() throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "clearFilter");
        }

        WebFilter filter = getWebFilter();

        if (filter != null) {
                WebExpression exp = filter.getExpression();
                exp.clear();
                _filterEditorBean.setActiveAction(-1);
        } else {
            throw new WebException("clearFilter", 1);
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "clearFilter");
        }// \ if
    }

    /**
     * This function swaps a particular expression with its previous or next sibling.
     */
    private void shiftFilterExpression(int direction, int nodeKey) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "shiftFilterExpression", new Object[] {
                String.valueOf(direction), String.valueOf(nodeKey)
            });
        }

        // Moves are done by the helper: up swaps the node with its previous sibling, down with the
        // next. Any other direction does nothing, and helper errors are wrapped in WebException.
        WebExpressionHelper helper = getFilterExpressionHelper();

        if (helper != null) {

            try {
                switch (direction) {
                case EXP_SHIFT_UP:
                        helper.swapWithPrevious(nodeKey);
                        break;

                case EXP_SHIFT_DOWN:
                        helper.swapWithNext(nodeKey);
                        break;

                default:
                        break;
                    }
            } catch (WebObjectsException e) {
                throw new WebException("shiftFilterExpression", 1, e);
            }
        } else {
            throw new WebException("shiftFilterExpression", 1);
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "shiftFilterExpression");
        }// \ if
    }

    /**
     * This function groups or ungroups the operands of a logical operator.
     */
    private void shiftFilterExpOperator(int direction, int argKey1, int argKey2) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "shiftFilterExpOperator", new Object[] {
                String.valueOf(direction), String.valueOf(argKey1), String.valueOf(argKey2)
            });
        }

        // Left ungroups and right groups the two operand keys through the helper; other direction
        // values are ignored.
        WebExpressionHelper helper = getFilterExpressionHelper();

        if (helper != null) {

            try {
                switch (direction) {
                case EXP_OP_SHIFT_LEFT:
                    helper.ungroup(argKey1, argKey2);
                    break;

                case EXP_OP_SHIFT_RIGHT:
                    helper.group(argKey1, argKey2);
                    break;

                default:
                    break;
                }
            } catch (WebObjectsException e) {
                throw new WebException("shiftFilterExpOperator", 1, e);
            }
        } else {
            throw new WebException("shiftFilterExpOperator", 1);
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "shiftFilterExpOperator");
        }// \ if
    }

    /**
     * Deletes a node only when its key resolves in the current expression. A key that makes
     * findNode throw IllegalArgumentException is logged, and the delete is skipped.
     */
    private void deleteFilterExpression(int nodeKey) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "deleteFilterExpression", String.valueOf(nodeKey));
        }

        WebNode node = null;

        try {
            node = getFilterExpression().findNode(nodeKey);
        } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "deleteFilterExpression", "EXCEPTION", e);
        } // \ try

        if (node != null) {
            WebExpressionHelper helper = getFilterExpressionHelper();

            if (helper != null) {
                helper.delete(nodeKey);
            } else {
                throw new WebException("deleteFilterExpression", 1);
            }
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "deleteFilterExpression");
        }// \ if
    }

    /**
     * Asks the helper to toggle the function of the operator argOpId between the two operand keys;
     * helper errors become WebException.
     */
    private void toggleOperator(int argOpId, int leftKey, int rightKey) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "toggleOperator", new Object[] {
                String.valueOf(argOpId), String.valueOf(leftKey), String.valueOf(rightKey)
            });
        }

        WebExpressionHelper helper = getFilterExpressionHelper();

        if (helper != null) {
            try {
                helper.toggleFunction(argOpId, leftKey, rightKey);
            } catch (WebObjectsException e) {
                throw new WebException("toggleOperator", 1, e);
            }
        } else {
            throw new WebException("toggleOperator", 1);
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "toggleOperator");
        }// \ if
    }

    /**
     * Updates an element list qualification from the selected answer list sent by the client.
     */
    private void updateFilterListQual(RequestKeys keys, int nodeid, WebExpression exp) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "updateFilterListQual", new Object[] {
                keys, String.valueOf(nodeid), exp
            });
        }

        // Writes the selections only for an expression type 5 node and only when the request
        // carries selectedAnswerList. modifyAQ_List then rebuilds the element list; false means no
        // unit comparison.
        WebNode node = exp.findNode(nodeid);
        if (node != null && node.getExpressionType() == 5) {
            if (keys.getValue("selectedAnswerList") != null) {
                this.modifyAQ_List(keys, exp, node, false);
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "updateFilterListQual");
        }// \ if
    }

    /**
     * Rebuilds the right-hand side of a node-type-4 node after the unit comparison bit has
     * flipped; other nodes are left alone.
     */
    private void toggleUnitComparison(WebExpression exp, int nodeKey, int flag) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "toggleUnitComparison", new Object[] {
                exp, String.valueOf(nodeKey), String.valueOf(flag)
            });
        }

        WebNode parent = exp.findNode(nodeKey);

        if (parent != null && parent.getNodeType() == 4) {
            // The loop starts at index 1 so the first child, the left operand, is kept while the
            // later children are removed.
            for (int i = 1; i < parent.getChildCount(); ++ i) {
                parent.removeChild(parent.getChild(i));
            } // \ for

            // Add the appropriate parts to the expression based on the flag. If we are toggling the unit comparison on,
            // then copy the left-hand shortcut. Otherwise, add a constant node with a value of zero.
            if ((flag & 2) > 0) {
                // With bit 2 on, the right side becomes a copy of the left operand. Expression
                // types 10 and 12 get the left shortcut's metric again (12 is first rewritten to
                // 10), and types 2 and 6 get a new form shortcut with the same attribute and form.
                // Other types get no right side.
                int iexpType = parent.getExpressionType();

                switch (iexpType) {
                case 10:
                case 12:
                    if (iexpType == 12) {
                        parent.setExpressionType(10);
                    } // \ if

                    WebMetric target = (WebMetric)(((WebShortcutNode)parent.getFirstChild()).getTarget());

                    if (target != null) {
                        exp.createShortcutNode(target, parent);
                    } // \ if
                    break;

                case 2:
                case 6:
                    WebAttribute attr = ((WebFormShortcutNode)parent.getFirstChild()).getAttributeInfo();
                    WebAttributeForm form = ((WebFormShortcutNode)parent.getFirstChild()).getFormInfo();

                    if (attr != null && form != null) {
                        exp.createFormShortcutNode(attr, form, parent);
                    } // \ if
                    break;

                default:
                    break;
                } // \ switch
            } else {
                // With bit 2 off, the right side becomes the constant "0": datatype 5 under
                // expression type 10, datatype 3 otherwise.
                int constType = 3;

                if (parent.getExpressionType() == 10) {
                    constType = 5;
                } // \ if

                // Now add the constant node.
                exp.createConstantNode("0", constType, parent);
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "toggleUnitComparison");
        }// \ if
    }

    /**
     * Switches between the two attribute qualification shapes by expression type: 2 or 6 becomes
     * an element list (5), and 5 becomes a form qualification (2). An unknown key is logged and
     * ignored.
     */
    private void toggleAQMode(WebExpression exp, int nodeid) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "toggleAQMode", new Object[] {
                exp, String.valueOf(nodeid)
            });
        }

        WebNode modifyingNode = null;

        try {
            modifyingNode = exp.findNode(nodeid);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "toggleAQMode", e.getMessage(), e);
        }

        if (modifyingNode != null) {
            if (modifyingNode.getExpressionType() == 2 ||
                    modifyingNode.getExpressionType() == 6) {
                this.toggleToFilterListQual(exp, modifyingNode);
            } else if (modifyingNode.getExpressionType() == 5) {
                this.toggleToAttrQual(exp, modifyingNode);
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "toggleAQMode");
        }// \ if
    }

    /**
     * Converts an element list node into a form qualification. It sets expression type 2, maps
     * functions 22 and 57 to 6, and replaces the children with the attribute's first form shortcut
     * and a constant "0".
     */
    private void toggleToAttrQual(WebExpression exp, WebNode modifyingNode) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "toggleToAttrQual", new Object[] {
                exp, modifyingNode
            });
        }

        if (modifyingNode != null && modifyingNode.getNodeType() == 4) {
            WebOperatorNode modifyingOperator = (WebOperatorNode)modifyingNode;

            modifyingOperator.setExpressionType(2);

            if (modifyingOperator.getFunction() == 22 ||
                    modifyingOperator.getFunction() == 57) {
                modifyingOperator.setFunction(6);
            } // \ if

            // The attribute is read from the current first child before clear() below removes it.
            WebAttribute attribute  = (WebAttribute)(((WebShortcutNode)modifyingNode.getFirstChild()).getTarget());
            WebAttributeForm form = null;
            WebFormShortcutNode fNode;

            if (attribute != null) {
                // An attribute that is not highlighted is populated first, with its element source
                // block count set to 0, so its forms are available. A populate error is only
                // logged.
                if (!attribute.isHighlighted()) {
                    try {
                        attribute.getElementSource().setBlockCount(0);
                        attribute.populate();
                    } catch (WebObjectsException e) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "toggleToAttrQual",
                                     "(" + e.getErrorCode() + ") Error while populating the attribute: " +
                                     e.getMessage());
                    }
                } // \ if

                // Regular forms come before browse forms here, the reverse of addSingleFormQual.
                // With neither, the node keeps its new type and function but its old children.
                if (attribute.getForms().size() > 0) {
                    form = (WebAttributeForm)attribute.getForms().get(0);
                } else if (attribute.getBrowseForms().size() > 0) {
                    form = (WebAttributeForm)attribute.getBrowseForms().get(0);
                } // \ if

                if (form != null) {
                    // Replace the children with a form shortcut and a default constant value.
                    modifyingOperator.clear();
                    fNode = exp.createFormShortcutNode(attribute, form, modifyingOperator);
                    // The literal "\\\\" is two backslash characters, so the display name is the
                    // attribute name, two backslashes, then the form's use name.
                    fNode.setDisplayName(attribute.getDisplayName() + "\\\\" + form.getUseName());

                    // Add the default constant value text.
                    exp.createConstantNode("0", 3, modifyingOperator).setDisplayName("0");

                    // The node becomes active only after a successful rebuild.
                    _filterEditorBean.setActiveNodeKey(modifyingNode.getKey());
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "toggleToAttrQual");
        }// \ if
    }

    /**
     * Converts a form qualification into an element list. It sets expression type 5, forces
     * function 22 unless the function is already 22 or 57, and replaces the children with an
     * attribute shortcut and an empty elements node.
     */
    private void toggleToFilterListQual(WebExpression exp, WebNode modifyingNode) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "toggleToFilterListQual", new Object[] {
                exp, modifyingNode
            });
        }

        if (modifyingNode != null && modifyingNode.getNodeType() == 4) {
            WebOperatorNode modifyingOperator = (WebOperatorNode)modifyingNode;

            modifyingOperator.setExpressionType(5);

            if (modifyingOperator.getFunction() != 22 &&
                    modifyingOperator.getFunction() != 57) {
                modifyingOperator.setFunction(22);
                modifyingOperator.setDisplayName(ExpressionHelper.toOperatorName(22,
                                                                                 1, this.getMessages()));
            } // \ if

            // The first child is cast to a form shortcut, so the node must come from a form
            // qualification. Its attribute is read before clear() removes the child.
            WebFormShortcutNode operatorChild = (WebFormShortcutNode)modifyingNode.getFirstChild();
            WebAttribute attribute  = operatorChild.getAttributeInfo();

            if (attribute != null) {
                modifyingNode.clear();

                // Add the shortcut and the elements object onto the operator node.
                String displayName = attribute.getDisplayName();
                // The attribute is fetched again by ID through getFilterElementObject, which also
                // populates its elements. If that lookup fails, the node keeps no children but is
                // still made active.
                WebAttribute filteredAttrObject =
                        (WebAttribute)getFilterElementObject(attribute.getID(), displayName,
                                                             12);

                if (filteredAttrObject != null) {
                    WebShortcutNode sNode = exp.createShortcutNode(filteredAttrObject, modifyingNode);
                    sNode.setDisplayName(displayName);
                    filteredAttrObject.setDisplayName(displayName);
                    WebElementsObjectNode eNode = exp.createElementsObjectNode(filteredAttrObject, modifyingNode);
                    eNode.setDisplayName(displayName + "_elems");

                    // Start with an empty element list.
                    eNode.getElements().clear();
                } // \ if

                // Now, after changing the expression back, we would want the user to select the appropriate elements.
                _filterEditorBean.setActiveNodeKey(modifyingNode.getKey());
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "toggleToFilterListQual");
        }// \ if
    }

    /**
     * Builds a new condition from the dropped object in ObjBrowserObjects, e.g. "A1~12~Region"
     * gives ID A1, type 12 and name Region. Without that key nothing happens.
     */
    private void createExpression(RequestKeys keys, WebExpression exp) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "createExpression", new Object[] {
                keys, exp
            });
        }

        if (keys.getValue("ObjBrowserObjects") != null) {

            WebObjectInfo aObject;

            // The flag is read now because the add methods below never change it; the last step
            // writes it back with bit 2 cleared, e.g. 3 becomes 1.
            int flags = _filterEditorBean.getDisplayFlag(); // Save off the local value...
            String raw_descriptor = keys.getValue("ObjBrowserObjects");
            // Format: id~type[~name]
            String parts[] = StringUtils.split(raw_descriptor, "~");
            String dragAndDropId = parts[0];
            int type = Integer.valueOf(parts[1]);

            String dragAndDropName = "";

            // The name part is optional; without it the new nodes get empty display names.
            if (parts.length > 2) {
                dragAndDropName = parts[2];
            } // \ if

            switch(type) {
            case 12: // attribute
                // The ID also serves as the lookup name. The attribute becomes an element list
                // qualification (function 22, empty value, datatype 9) if canCreateFilterListQual
                // allows it, otherwise a single form qualification (function 10, value "0").
                aObject = getFilterElementObject(dragAndDropId, dragAndDropId,
                                                 12);

                if (aObject != null) {
                    if (canCreateFilterListQual((WebAttribute)aObject)) {
                        // Creates a filter list qualification.
                        addFilterListQual(exp, (WebAttribute)aObject,dragAndDropId, dragAndDropName,
                                          22, 1, "", 9);
                     } else {
                         // Creates a single form qualification.
                         addSingleFormQual(exp, (WebAttribute)aObject,dragAndDropId, dragAndDropName,
                                           10, 1, "0", type);
                     } // \ if
                     _filterEditorBean.setActiveAction(16);
                } // \ if
                break;

            case 21: // attribute form, id is attributeId:formId
                int atypeValue = 12;

                // Form drops carry "attributeId:formId". Nothing is added unless there are exactly
                // two parts and neither is the literal text "null". The form found with type 21
                // replaces the default first form.
                String objectData[] = StringUtils.split(dragAndDropId, ":");

                if (objectData != null && objectData.length == 2) {
                    String attributeId = objectData[0];
                    String formId = objectData[1];

                    if (!attributeId.equals("null") && !formId.equals("null")) {
                        // The attribute name is not used for the lookup here.
                        aObject = getFilterElementObject(attributeId, "", atypeValue);

                        WebObjectInfo fObject = getFilterElementObject(formId, "",
                                21);

                        if (aObject != null && fObject != null) {
                            addSingleFormQual(exp, (WebAttribute)aObject, attributeId, dragAndDropName,
                                              10, 1, "0", type, (WebAttributeForm)fObject);
                        } // \ if
                    } // \ if
                }
                break;

            // A metric gets a qualification with function 10, value "0" and datatype 5.
            case 4: // metric
                String stype = dragAndDropId;
                atypeValue = 4;

                aObject = getFilterElementObject(stype, stype, atypeValue);

                if (aObject != null) {
                    addSingleMetricQual(exp, (WebMetric)aObject, stype, dragAndDropName,
                                        10, 1, "0", 5);
                    _filterEditorBean.setActiveAction(16);
                } // \ if
                break;

            // A dropped filter is embedded as a shortcut node instead of being opened for editing,
            // so no node is made active.
            case 1: // filter
                addEmbeddedFilter(exp, dragAndDropId, dragAndDropName);
                _filterEditorBean.setActiveAction(-1);
                break;

            default:
                break;
            } // \ switch

            // Unset the unit comparison.
            _filterEditorBean.setDisplayFlag(flags & ~2);

        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "createExpression");
        }// \ if
    }

    /**
     * Decides by the bean's create-attribute-expression type. Type 1 never allows an element list,
     * 2 allows it unless the attribute is locked, and 3 also refuses in design mode. Any other
     * value refuses.
     */
    private boolean canCreateFilterListQual(WebAttribute attrObj) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "canCreateFilterListQual", attrObj);
        }

        Boolean canCreate = Boolean.FALSE;

        switch (_filterEditorBean.getCreateAttrExpressionType()) {

        case 1:
            canCreate = Boolean.FALSE;
            break;

        case 2:
            // Check for locked attributes
            if(!_filterEditorBean.isAttributeLocked(attrObj))
                canCreate = Boolean.TRUE;
            break;

        case 3:
            // Design mode always gets a form qualification
            if(!isDesignMode() && !_filterEditorBean.isAttributeLocked(attrObj))
                canCreate = Boolean.TRUE;
            break;

        default:
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "canCreateFilterListQual", canCreate);
        }

        return canCreate.booleanValue();
    }

    /**
     * Adds the filter as a shortcut of expression type 13 directly on the expression; an empty ID
     * or a failed lookup adds nothing.
     */
    private void addEmbeddedFilter(WebExpression exp, String id, String fname) {
    	if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "addEmbeddedFilter", new Object[] {exp, id});
        }

    	if (id.length() > 0) {
            WebNode sNode;
            WebFilter f = (WebFilter)getFilterElementObject(id, fname, 1);
            if (f != null) {
                // Unlike the other add methods, the shortcut is created without a parent operator
                // and gets no "add" tag.
                sNode = exp.createShortcutNode(f);
                f.setDisplayName(fname);
                sNode.setDisplayName(fname);
                sNode.setExpressionType(13);

                _filterEditorBean.setActiveNodeKey(-1);
            } // \ if
        } // \ if

    	if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addEmbeddedFilter");
        }// \ if
    }

    /**
     * Adds an expression type 10 operator with the metric shortcut as left operand and a constant
     * of the given datatype as right operand. The operator is tagged "add" and made the active
     * node. The metric is looked up only when none is passed in.
     */
    private void addSingleMetricQual(WebExpression exp, WebMetric metricObj, String metricId, String metricDisplayName,
                                     int functionID, int functionType, String valueStr, int datatype) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addSingleMetricQual",  new Object[] {
                exp, metricId, metricDisplayName, String.valueOf(functionID), valueStr, String.valueOf(datatype)
            });
        }// \ debug

        String opName = ExpressionHelper.toOperatorName(functionID, functionType, getMessages());

        WebOperatorNode operator = (WebOperatorNode)exp.createOperatorNode(10, functionID);

        if (operator != null) {
            operator.setTag("add");
            operator.setDisplayName(opName);

            WebMetric oMetric = metricObj;
            if (oMetric == null) {
                oMetric =
                        (WebMetric)getFilterElementObject(metricId, metricDisplayName, 4);
            } // \ if

            if (oMetric != null) {
                WebShortcutNode sNode = exp.createShortcutNode(oMetric, operator);
                sNode.setDisplayName(metricDisplayName);

                // validateDataType records any failure on the bean as validation info; the
                // constant is created either way with the given value.
                this.validateDataType(valueStr, datatype, functionID);

                exp.createConstantNode(valueStr, datatype, operator);

                _filterEditorBean.setActiveNodeKey(operator.getKey());
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addSingleMetricQual");
        }// \ if
    }

    /**
     * Adds an expression type 5 operator holding the attribute shortcut and an elements node named
     * after the attribute plus "_elems". The operator is tagged "add" and made active; valueStr
     * and datatype are only logged.
     */
    private void addFilterListQual(WebExpression exp, WebAttribute attrObj, String attrId, String attrName,
                                   int functionID, int functionType, String valueStr, int datatype) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "addFilterListQual", new Object[] {
                exp, attrId, attrName, String.valueOf(functionID), valueStr, String.valueOf(datatype)
            });
        }

        String opName = ExpressionHelper.toOperatorName(functionID, functionType, getMessages());

        // Add the Elements Object into the expression.
        WebOperatorNode operator = (WebOperatorNode)exp.createOperatorNode(5, functionID);

        if (operator != null) {
            operator.setTag("add");
            operator.setDisplayName(opName);

            WebAttribute oAttribute = attrObj;

            if (oAttribute == null) {
                oAttribute =
                        (WebAttribute)getFilterElementObject(attrId, attrName, 12);
            } // \ if

            if (oAttribute != null) {
                WebShortcutNode sNode = exp.createShortcutNode(oAttribute, operator);
                sNode.setDisplayName(attrName);

                WebElementsObjectNode eNode = exp.createElementsObjectNode(oAttribute, operator);
                eNode.setDisplayName(attrName + "_elems");

                _filterEditorBean.setActiveNodeKey(operator.getKey());
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addFilterListQual");
        }// \ if
    }

    private void addSingleFormQual(WebExpression exp, WebAttribute attrObj, String attrId, String attrName,
                                   int functionID, int functionType, String valueStr, int datatype) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "addSingleFormQual", new Object[] {
                exp, attrId, attrName, String.valueOf(functionID), valueStr, String.valueOf(datatype)
            });
        }

        // Passes no form, so the overload uses the first available form.
        addSingleFormQual(exp, attrObj, attrId, attrName, functionID, functionType, valueStr, datatype, null);

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addSingleFormQual");
        }// \ if
    }

    /**
     * Adds an expression type 2 operator with a form shortcut and a value node, tagged "add" and
     * made active. Browse forms are preferred over all forms, and a passed form replaces the first
     * one. A positive base data type on the chosen form overrides the datatype argument, which
     * then picks a time node or a constant node.
     */
    private void addSingleFormQual(WebExpression exp, WebAttribute attrObj, String attrId, String attrName,
                                   int functionID, int functionType, String valueStr, int datatype,
                                   WebAttributeForm form) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "addSingleFormQual", new Object[] {
                exp, attrId, attrName, String.valueOf(functionID), valueStr, String.valueOf(datatype), form
            });
        }

        String opName = ExpressionHelper.toOperatorName(functionID, functionType, getMessages());

        WebOperatorNode operator = (WebOperatorNode)exp.createOperatorNode(2, functionID);

        if (operator != null) {
            operator.setTag("add");

            WebFormShortcutNode formShortcut = null;

            operator.setDisplayName(opName);

            WebObjectInfo oAttribute = attrObj;

            if (oAttribute == null) {
                oAttribute =
                        getFilterElementObject(attrId, attrName, 12);
            } // \ if

            if (oAttribute != null) {
                ((WebAttribute)oAttribute).setDisplayName(attrName);

                // Prefer the browse forms; fall back to all forms.
                WebAttributeForms wForms = ((WebAttribute)oAttribute).getBrowseForms().size() > 0 ?
                                           ((WebAttribute)oAttribute).getBrowseForms() :
                                           ((WebAttribute)oAttribute).getForms();

                // Only add the first one...
                WebAttributeForm wForm;
                if (form == null) {
                    wForm = (WebAttributeForm)(wForms.get(0));
                } else {
                    wForm = form;
                } // \ if

                formShortcut = exp.createFormShortcutNode((WebAttribute)oAttribute, wForm, operator);
                formShortcut.setDisplayName(attrName);

                // A positive base data type on the form replaces the caller's datatype, so an
                // attribute dropped with type 12 gets its form's own type.
                if (wForm.getBaseAttributeFormDataType() > 0) {
                    datatype = wForm.getBaseAttributeFormDataType();
                }// \ if

                if (datatype == 14 || datatype == 16 ||
                        datatype == 15) {
                    // For dates, prime the value text with the current date, converted to the filter locale.
                	Calendar cal = null;
                	String sCurrentDate = null;
                    try {
                    	cal = Calendar.getInstance();
                       	// Calendar.MONTH is zero-based, hence the +1. The text is built
                       	// month/day/year to match the US source locale passed to convertAnyDate.
                       	sCurrentDate = String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" +  String.valueOf(cal.get(Calendar.DATE)) + "/" + String.valueOf(cal.get(Calendar.YEAR));

                        valueStr = FormatUtils.convertAnyDate(sCurrentDate, java.util.Locale.US, this.getFilterLocale());
                    } catch(ParseException pe) {
                    	valueStr = sCurrentDate;
                    }// \ try

                }// \ if

                // A validation failure does not stop the add; it stays as validation info on the
                // bean.
                validateDataType(valueStr, datatype, functionID);
                if (datatype == 14 || datatype == 16 ||
                        datatype == 15) {
                    exp.createTimeNode(valueStr, operator).setDisplayName(valueStr);
                } else {
                    exp.createConstantNode(valueStr, datatype, operator).setDisplayName(valueStr);
                } // \ if

                _filterEditorBean.setActiveNodeKey(operator.getKey());
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addSingleFormQual");
        }// \ if
    }

    /**
     * A right-hand shortcut in place of a constant means unit comparison. Expression types 2 and 9
     * need a last child of node type 1, and type 10 a last child of node type 5. There must be at
     * least two children so the left operand alone does not count; unknown keys and other types
     * give false.
     */
    private boolean isUnitComparisonActive(WebExpression exp, int nodeKey) {
        // This method determines whether or not the unit comparison should be active.

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "isUnitComparisonActive", new Object[] {
                exp, String.valueOf(nodeKey)
            });
        }


        boolean isUnitComparison = false;
        WebNode node = exp.findNode(nodeKey);

        if (null != node) {
            switch(node.getExpressionType()) {
            // The unit comparison is active when the right-hand side is a shortcut
            // (an attribute form or a metric) rather than a constant.

            case 2:
            case 9:
                if (node.getLastChild().getNodeType() == 1
                	&& 1 < node.getChildCount()) 
                {
                    isUnitComparison = true;
                } // \ if
                break;

            case 10:
                if (node.getLastChild().getNodeType() == 5
                	&& 1 < node.getChildCount())
                {
                    isUnitComparison = true;
                } // \ if
                break;

            default:
                isUnitComparison = false;
            } // \ switch
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "isUnitComparisonActive", (isUnitComparison)?
                               Boolean.TRUE : Boolean.FALSE);
        }

        return isUnitComparison;
    }

    /**
     * Looks up an object by ID and type in the report's working set (and, in design mode, in the object source).
     */
    private WebObjectInfo getFilterElementObject(String obj_id, String obj_name, int objType)
    {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getFilterElementObject", new Object[] {
                obj_id, obj_name, String.valueOf(objType)
            });
        }

        // Returns null when the object is not found or a lookup error was logged; callers check
        // for null.
        WebObjectInfo formObject = null;

        try {
            // The target bean is cast to ReportBean, and its report instance's working set is
            // searched first.
            ReportBean p_target = (ReportBean)_filterEditorBean.getTargetBean();

            WebWorkingSet originating_factor = p_target.getReportInstance().getWorkingSet();

            if (this.isDesignMode()) {
        		if (originating_factor != null) {
        			// In design mode, a working-set lookup that throws IllegalArgumentException
        			// counts as not found, and the session's object source is tried next.
        			try {
                         formObject = originating_factor.getObject(obj_id, objType);
        			} catch (IllegalArgumentException ie) {
        				formObject = null;
        			} // \ try
        		} // \ if

                // If the object is not found, then search using the object source.
                if (formObject == null) {
                    WebObjectSource objSource = getObjectSource(p_target);
        			if (objSource != null) {
        			    formObject = objSource.getObject(obj_id, objType);
        			} // \ if
                } // \ if
        	} else if (originating_factor != null) {
        	    // Outside design mode only the working set is searched.
        	    formObject = originating_factor.getObject(obj_id, objType);
        	} // \ if

            // If the object found is an attribute, then also need to populate the elements.
            if (formObject != null && formObject.getType() == 12) {
                ((WebAttribute)formObject).getElementSource().setBlockCount(0);
                formObject.populate();
            } // \ if
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterElementObject",
                         "(" + e.getErrorCode() + ") Error obtaining the report instance: " +
                         e.getMessage());
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterElementObject",
                    "(" + e.getErrorCode() + ") Error obtaining the filter element object information: " +
                    e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getFilterElementObject", formObject);
        }

        return formObject;
    }

    private boolean isDesignMode()
    {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "isDesignMode");
        }

        boolean designMode = false;

        if (_filterEditorBean.getReportFrameBean() != null) {
            // Design mode is reported only when a report frame bean exists and its design mode
            // equals 1.
            designMode =
                    (_filterEditorBean.getReportFrameBean().getDesignMode()
                            == 1) ?
                        true : false;
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "isDesignMode", (designMode) ? 
                                                           Boolean.TRUE : Boolean.FALSE);
        }

        return designMode;
    }

    /**
     * Sends the apply to the handler for the node's expression type. The node's tag is cleared
     * only when no validation info is left on the bean; unknown keys or types change nothing.
     */
    private void modifyFilterExpression(RequestKeys keys, int nodeKey, WebExpression exp,
                                        boolean unitComparison) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "modifyFilterExpression", new Object[] {
                keys, String.valueOf(nodeKey), exp, (unitComparison) ?
                                                        Boolean.TRUE : Boolean.FALSE
            });
        }

        WebNode mNode = exp.findNode(nodeKey);

        if (mNode != null) {
            int exptype = mNode.getExpressionType();

        // Now determine who this node is....
            switch (exptype) {
            // Types 2, 6 and 9 go to modifyAQ_Expression, which edits form shortcuts and values.
            case 2:
            case 6:
            case 9:
                this.modifyAQ_Expression(keys, exp, mNode, unitComparison);
                break;

            // For an element list, DHTML posts the full selection and the list is rebuilt.
            // Otherwise elements change through actions 17/18, and here only the function is taken
            // from the first "~" token of elementOpId, e.g. "22~1" sets function 22.
            case 5:
                // If DHTML mode then handle the modification through this function
                if(_filterEditorBean.isDHTML())
                {
                    this.modifyAQ_List(keys, exp, mNode, unitComparison);
                }
                else
                {
                    // simply update the function
                    WebOperatorNode operatorNode = (WebOperatorNode)mNode;

                    if (keys.getValue("elementOpId") != null) {
                        String functionElements = keys.getValue("elementOpId");
                        StringTokenizer opIdTokenizer = new StringTokenizer(functionElements,"~");
                        operatorNode.setFunction(Integer.valueOf(opIdTokenizer.nextToken()));
                    } else {
                        // Without elementOpId the function is set to its current value.
                        operatorNode.setFunction(operatorNode.getFunction());
                    } // \ if
                } // \ if
                break;

            // Types 1, 7, 10, 12, 13 and 15 go to modifyMQ_Expression.
            case 1:
            case 7:
            case 10:
            case 12:
            case 13:
            case 15:
                this.modifyMQ_Expression(keys, exp, mNode, unitComparison);
                break;
            default:
                break;
            } // \ switch

            if (_filterEditorBean.getValidationInfo() == null) {
                mNode.setTag("");
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "modifyFilterExpression");
        }
    }


    /**
     * Used by actions 17 and 18 in the non-DHTML editor. The operator's function is updated from
     * elementOpId as in modifyFilterExpression, then 17 adds elements and 18 removes them.
     */
    private void editFilterListQual(RequestKeys keys, int nodeid, WebExpression exp, int action) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "editFilterListQual", new Object[] {
                keys, String.valueOf(nodeid), exp, String.valueOf(action)
            });
        }// \ debug

        if (exp != null) {
            WebNode mNode = exp.findNode(nodeid);

            if (mNode != null) {
                if (mNode.getNodeType() == 4) {
                    // simply update the function
                    WebOperatorNode operatorNode = (WebOperatorNode)mNode;

                    if (keys.getValue("elementOpId") != null) {
                        String functionElements = keys.getValue("elementOpId");
                        StringTokenizer opIdTokenizer = new StringTokenizer(functionElements,"~");
                        operatorNode.setFunction(Integer.valueOf(opIdTokenizer.nextToken()));
                    } else {
                        operatorNode.setFunction(operatorNode.getFunction());
                    } // \ if
                } // \ if

                if (action == 17) {
                    this.addElemsAQ_List(keys, exp, mNode);
                } else if (action == 18) {
                    this.removeElemsAQ_List(keys, exp, mNode);
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "editFilterListQual");
        }// \ debug
    }

    /**
     * Adds the elements the user selected in the dialog to the elements object node of the qualification.
     */
    private void addElemsAQ_List(RequestKeys keys, WebExpression exp, WebNode node) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "addElemsAQ_List", new Object[] {
                keys, exp, node
            });
        }// \ debug

        if (node != null) {
            // The elements node is taken as the last child, the position addFilterListQual and
            // toggleToFilterListQual give it.
            WebElementsObjectNode eNode = (WebElementsObjectNode)node.getLastChild();

            if (eNode != null) {
                WebElements elements = null;

                if (keys.getValue("unitsToAdd") != null ) {
                    // Units are comma-separated; each unit is '~'-separated with the element id first
                    // and the display label third.
                    StringTokenizer unitsTokenizer = new StringTokenizer(keys.getValue("unitsToAdd"),",");
                    elements = eNode.getElements();

                    while(unitsTokenizer.hasMoreElements()) {
                        String unit = (String)unitsTokenizer.nextElement();

                        // Each unit splits on "~" into element ID, a skipped token and the label,
                        // e.g. "e1~x~East,e2~x~West" adds e1 as East and e2 as West. The "-none-"
                        // placeholder is ignored.
                        if (!unit.equals("-none-") && !unit.equals("")) {
                            StringTokenizer singleUnitTokenizer = new StringTokenizer(unit,"~");
                            String elementId = (String)singleUnitTokenizer.nextElement();
                            singleUnitTokenizer.nextElement();
                            String elementLabel = (String)singleUnitTokenizer.nextElement();
                            elements.add(elementId, elementLabel);
                        } // \ if
                    } // \ while
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addElemsAQ_List");
        }// \ debug
    }

    /**
     * Removes elements by key from the last-child elements node, e.g. "0,2" removes keys 0 and 2
     * where present. Missing keys are skipped, and a WebObjectsException on one key is logged
     * before the loop moves on.
     */
    private void removeElemsAQ_List(RequestKeys keys, WebExpression exp, WebNode node) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "removeElemsAQ_List", new Object[] {
                keys, exp, node
            });
        }

        if (node != null) {
            WebElementsObjectNode eNode = (WebElementsObjectNode)node.getLastChild();

            if (eNode != null &&
                    keys.getValue("unitsToRemove") != null) {
                // The unitsToRemove string is a comma-separated list of unit keys.
                StringTokenizer unitsTokenizer = new StringTokenizer(keys.getValue("unitsToRemove"),",");
                WebElements elements = eNode.getElements();

                while(unitsTokenizer.hasMoreElements()) {
                    try {
                        int index = Integer.valueOf((String)unitsTokenizer.nextElement()).intValue();

                        if (elements.getChildUnits().containsKey(index)) {
                            elements.getChildUnits().removeItemByKey(index);
                        } // \ if
                    } catch (WebObjectsException e) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "removeElemsAQ_List",
                                "(" + e.getErrorCode() + ") Error obtaining the child units of the current element: " +
                                e.getMessage());
                    }
                } // \ while
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "removeElemsAQ_List");
        }// \ debug
    }

    /**
     * Rebuilds a DHTML element list qualification. The function comes from the first "~" token of
     * elementOpId, and a new elements node filled from selectedAnswerList replaces the last child.
     * Without selectedAnswerList the new node is empty, which clears the list.
     */
    private void modifyAQ_List(RequestKeys keys, WebExpression exp, WebNode aNode,
                               boolean unitComparison) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "modifyAQ_List", new Object[] {
                keys, exp, aNode, (unitComparison)?
                                                Boolean.TRUE : Boolean.FALSE
            });
        }

        if (aNode != null && exp != null) {
            StringTokenizer opIdTokenizer;
            String functionElements;
            int opId;

            functionElements = keys.getValue("elementOpId");

            opIdTokenizer = new StringTokenizer(functionElements,"~");

            opId = Integer.valueOf(opIdTokenizer.nextToken());

            // Set the new top level function in the aNode.
            ((WebOperatorNode)aNode).setFunction(opId);

            WebElementsObjectNode eNode;
            WebElementsObjectNode lastChild = (WebElementsObjectNode)aNode.getLastChild();

            if (lastChild != null) {
                // The new elements node is built for the first child's shortcut target, so the
                // shortcut stays and only the elements are replaced.
                WebAttribute aObject = (WebAttribute)((WebShortcutNode)(aNode.getFirstChild())).getTarget();

                // Replace the elements object node with a new one built from the selected answers.
                StringTokenizer unitsTokenizer = null;

                if (keys.getValue("selectedAnswerList") != null) {
                    // Units are separated by the unit separator character (0x1F).
                    unitsTokenizer = new StringTokenizer(keys.getValue("selectedAnswerList"),
                            String.valueOf((char)31));
                } // \ if

                eNode = (WebElementsObjectNode)exp.createElementsObjectNode(aObject);

                WebElements elements = eNode.getElements();

                if (unitsTokenizer != null) {
                    while(unitsTokenizer.hasMoreElements()) {
                        String unit = (String)unitsTokenizer.nextElement();

                        // Units split as in addElemsAQ_List (ID, skipped token, label); the
                        // "-none-" and "-blank-" placeholders are dropped.
                        if (!unit.equals("-none-") && !unit.equals("-blank-") && !unit.equals("")) {
                            StringTokenizer singleUnitTokenizer = new StringTokenizer(unit,"~");
                            String elementId = (String)singleUnitTokenizer.nextElement();
                            singleUnitTokenizer.nextElement();
                            String elementLabel = (String)singleUnitTokenizer.nextElement();
                            elements.add(elementId, elementLabel);
                        } // \ if
                    } // \ while
                }

                // The old node is replaced, not edited, so elements missing from this request are
                // gone.
                aNode.replaceChild(eNode, lastChild);

                // A posted elementDesc renames the target of a first child of node type 5.
                if (aNode.getFirstChild() != null &&
                    aNode.getFirstChild().getNodeType() == 5) {

                    if (keys.getValue("elementDesc") != null) {
                        ((WebShortcutNode)(aNode.getFirstChild())).getTarget().setDisplayName(keys.getValue("elementDesc"));
                    } // \ if
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "modifyAQ_List");
        }
    }

    /**
     * Applies a form qualification edit. It sets the function and points the first child at the
     * chosen form. It then either replaces the value nodes from elementValue or, for a unit
     * comparison, puts a form shortcut on the right side.
     */
    private void modifyAQ_Expression(RequestKeys keys, WebExpression exp, WebNode aNode,
                                     boolean unitComparison) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "modifyAQ_Expression", new Object[] {
                keys, exp, aNode, (unitComparison)?
                                                Boolean.TRUE : Boolean.FALSE
            });
        }

        if (aNode != null && exp != null) {
            StringTokenizer opIdTokenizer;
            String functionElements;
            String id;
            int opId;

            functionElements = keys.getValue("elementOpId");

            // Set the new top level function in the aNode.
            opIdTokenizer = new StringTokenizer(functionElements,"~");
            opId = Integer.valueOf(opIdTokenizer.nextToken());
            ((WebOperatorNode)aNode).setFunction(opId);

            // modify the shortcut node for the attribute - we should preserve the attribute, but not the form.
            String formidFT = keys.getValue("elementAttrForm");
            // elementAttrForm holds "formId|datatype", e.g. "F1|5" selects form F1 and uses
            // datatype 5 to validate and create the values.
            StringTokenizer formTokenizer = new StringTokenizer(formidFT,"|");
            id = formTokenizer.nextToken();

            // Assumption that datatype does not change.
            int datatype = Integer.valueOf(formTokenizer.nextToken());

            String elementValue;
            WebFormShortcutNode fNode = (WebFormShortcutNode)aNode.getFirstChild();
            WebAttribute aObject = fNode.getAttributeInfo();

            // Populate the attribute information.
            try {
                // The attribute is populated, with its element source block count set to 0, so its
                // forms are loaded before the search below. A failure is logged, and the search
                // runs on whatever forms are there.
                aObject.getElementSource().setBlockCount(0);
                aObject.populate();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyAQ_Expression",
                             "(" + e.getErrorCode() + ") Error populating attribute information: " +
                             e.getMessage());
            }

            Enumeration fEnum = aObject.getForms().elements();

            fNode.setDisplayName(aObject.getDisplayName());

            while (fEnum.hasMoreElements()) {
                WebAttributeForm aForm = (WebAttributeForm)(fEnum.nextElement());

                // The first form with a matching ID is set on the first child, but only when that
                // child is node type 1. Without a match the current form is kept.
                if (aForm.getID().equals(id)) {
                    WebNode firstNode = aNode.getChild(0);

                    if (firstNode != null && firstNode.getNodeType() == 1) {
                        ((WebFormShortcutNode)firstNode).setFormInfo(aForm);
                    } // \ if
                    break;
                } // \ if
            }// \ while

            if (!unitComparison) {
                elementValue = keys.getValue("elementValue");
                if (elementValue != null) {
                    // Multi-value functions 17, 22, 44 and 57 split the value on ";". Functions 22
                    // and 57 also switch the node to expression type 6.
                    switch(opId) {
                    case 17:
                    case 22:
                    case 44:
                    case 57:
                        if (opId == 22 || opId ==
                                57) {
                            ((WebOperatorNode)aNode).setExpressionType(6);
                        } // \ if

                        StringTokenizer valueTokenizer = new StringTokenizer(elementValue,";");
                        String currentValue = "";
                        boolean status = true;

                        // All tokens are validated before any node changes, so if any token fails,
                        // e.g. the second of three, the old values stay in place.
                        while (valueTokenizer.hasMoreElements()) {
                            if (!this.validateDataType(valueTokenizer.nextToken(), datatype, opId)) {
                                status = false;
                            } // \ if
                        } // \ while

                        if (status) {
                            // Now tokenize and add/modify the individual elements.
                            valueTokenizer = new StringTokenizer(elementValue,";");

                            // Remove the previous values before adding the new ones.
                            this.removeConstantNodes((WebOperatorNode)aNode);

                            while(valueTokenizer.hasMoreElements()) {
                                currentValue = valueTokenizer.nextToken();

                                if (datatype == 14 ||
                                        datatype == 16 ||
                                        datatype == 15) {
                                    exp.createTimeNode(currentValue, (WebOperatorNode)aNode);
                                } else {
                                    // Date types 14, 15 and 16 become time nodes and datatype 30
                                    // becomes big decimal nodes. Other types become constants,
                                    // with spaces stripped from values that isValidInt accepts.
                                    if (datatype == 30) {
                                        exp.createBigDecimalNode(currentValue, aNode);
                                    } else {
                                        if (ValidationHelper.isValidInt(currentValue)) {
                                            currentValue = this.removeBlanksFromText(currentValue);
                                        }
                                        exp.createConstantNode(currentValue, datatype, aNode);
                                    }
                                } // \ if
                            } // \ while
                        } // \ if
                        break;

                    // Functions 54 and 55 take no value. A trailing value or prompt (node types 3
                    // or 6) is removed, then one more type 3 value if more than one child remains,
                    // e.g. [shortcut, 3, 3] ends as [shortcut].
                    case 54:
                    case 55:
                        // Remove a trailing value or prompt that no longer applies.
                        if ((aNode != null) && (aNode.getChildCount() > 1)) {
                            if ((aNode.getLastChild() != null) && (aNode.getLastChild().getNodeType() ==
                                    3 || aNode.getLastChild().getNodeType() ==
                                    6)) {
                                aNode.removeChild(aNode.getLastChild());
                            } // \ if

                            if ((aNode.getChildCount()) > 1 && (aNode.getLastChild().getNodeType() ==
                                    3)) {
                                aNode.removeChild(aNode.getLastChild());
                            } // \ if
                        } // \ if
                        break;

                    // For single-value functions, valid input replaces the old value nodes with
                    // one node chosen by datatype as above. Invalid input leaves the old nodes and
                    // keeps the validation info.
                    default:
                        if (this.validateDataType(elementValue, datatype, opId)) {
                            this.removeConstantNodes((WebOperatorNode)aNode);

                            if (datatype == 14 ||
                                    datatype == 16 ||
                                    datatype == 15) {
                                exp.createTimeNode(elementValue, aNode);
                            } else {
                                if (datatype == 30) {
                                    exp.createBigDecimalNode(elementValue, aNode);
                                } else {
                                    exp.createConstantNode(elementValue, datatype, aNode);
                                }
                            } // \ if
                        } // \ if
                        break;
                    } // \ switch
                } // \ if
            } else {
                // process the shortcut. Format: objectId|formId|type|objectName
                StringTokenizer leftTokenizer = new StringTokenizer(keys.getValue("unitComparison"),"|");
                String currentObjectId;

                // unitComparison is "objectId|formId|type|objectName"; the type token is skipped
                // and the attribute is looked up by ID.
                if (leftTokenizer.hasMoreTokens()) {
                    currentObjectId = (String)leftTokenizer.nextElement();
                    String formid = (String)leftTokenizer.nextElement();
                    leftTokenizer.nextElement();
                    String objectName = (String)leftTokenizer.nextElement();
                    String formName = "";

                    WebAttribute aFObject = (WebAttribute)this.getFilterElementObject(currentObjectId, objectName, 12);
                    if (aFObject != null) {
                        aFObject.setDisplayName(objectName);
                        boolean found = true;
                        Enumeration iter = aFObject.getBrowseForms().elements();

                        WebAttributeForm aForm = null;
                        WebAttributeForm shortcutForm;

                        // The loop stops at the first browse form with a matching ID; found starts
                        // true and turns false on the match.
                        while (iter.hasMoreElements() && found) {
                            shortcutForm = (WebAttributeForm)(iter.nextElement());

                            if (shortcutForm.getID().equals(formid)) {
                                aForm = shortcutForm;
                                aForm.setDisplayName(formName);
                                found = false;
                                formName = shortcutForm.getUseName();
                            } // \ if
                        } // \ while

                        // Without a matching browse form, the right side is not changed.
                        if (aForm != null) {
                            this.removeConstantNodes((WebOperatorNode)aNode);

                            WebFormShortcutNode aShortcut;
                            // After removeConstantNodes, index 1 holds the right operand. An
                            // existing form shortcut there is re-pointed; any other child is
                            // removed and a new shortcut named "objectName.formName" is created.
                            WebNode childNode = aNode.getChild(1);

                            if (childNode != null && childNode.getNodeType() == 1) {
                                aShortcut = ((WebFormShortcutNode)childNode);
                                aShortcut.setAttributeInfo(aFObject);
                                aShortcut.setFormInfo(aForm);
                            } else {
                                // In this case we will have to create a new WebFormShortcutNode and replace it.
                                if (childNode != null) {
                                    aNode.removeChild(childNode);
                                } // \ if

                                aShortcut = exp.createFormShortcutNode(aFObject, aForm, aNode);
                                aShortcut.setDisplayName(objectName + "." + formName);
                            } // \ if
                        } // \ if
                    } // \ if
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "modifyAQ_Expression");
        }
    }

    /**
     * Removal runs in two passes, collecting first and removing afterwards, so removing children
     * does not shift the indices the first loop walks. Only parents of node type 4 are handled.
     */
    private void removeConstantNodes(WebNode pNode)
    {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "removeConstantNodes", new Object[] {
                pNode
            });
        }

        // Collect the value, prompt and big decimal children of this node, then remove them.
        if (pNode != null && pNode.getNodeType() == 4) {
            WebNode tempNode;
            Vector nodeList = new Vector();

            for(int i=0; i < pNode.getChildCount(); ++i) {
                tempNode = pNode.getChild(i);

                if (tempNode != null && (tempNode.getNodeType() == 3 ||
                                         tempNode.getNodeType() == 6 ||
                                         tempNode.getNodeType() == 10)) {
                    nodeList.add(tempNode);
                } // \ if
            } // \ for

            Enumeration nEnum = nodeList.elements();

            while (nEnum.hasMoreElements()) {
                tempNode = (WebNode)nEnum.nextElement();

                if (tempNode != null) {
                    pNode.removeChild(tempNode);
                } // \ if
            } // \ while
       } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "removeConstantNodes");
        }
    }

    /**
     * Applies a metric qualification edit. It reads the function, and optionally the function
     * type, from elementOpId and may rebuild the operator when the type changes. It then writes
     * the value nodes from elementValue or, for a unit comparison, a metric shortcut.
     */
    private void modifyMQ_Expression(RequestKeys keys, WebExpression exp, WebNode mNode,
                                     boolean unitComparison) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "modifyMQ_Expression", new Object[] {
                keys, exp, mNode, (unitComparison)?
                                                Boolean.TRUE : Boolean.FALSE
            });
        }

        if (mNode != null && exp != null) {
            WebOperatorNode opNode = (WebOperatorNode)mNode;
            StringTokenizer opIdTokenizer;
            String functionElements;
            int opId;

            // Format: functionId[~functionType]
            functionElements = keys.getValue("elementOpId").trim();

            // elementOpId is "functionId[~functionType]", e.g. "10~1" gives function 10 of type 1.
            // Without a type, the node's current type is used.
            opIdTokenizer = new StringTokenizer(functionElements,"~");
            opId = Integer.valueOf(opIdTokenizer.nextToken());

            int tempFunctionType;
            if (opIdTokenizer.hasMoreTokens()) {
                tempFunctionType = Integer.valueOf(opIdTokenizer.nextToken());
            } // \ if
            else {
                tempFunctionType = opNode.getFunctionType();
            } // \ if

            // Switching to function type 1 from another function type rebuilds the node as a plain metric qualification.
            if (tempFunctionType == 1 && opNode.getFunctionType() != 1) {
                try {
                    // The metric shortcut is read from the first child's first child, as the rank
                    // case below also does for types other than 1. A new expression type 10
                    // operator holding only that shortcut is built.
                    WebShortcutNode mShortcutNode = (WebShortcutNode)opNode.getFirstChild().getFirstChild();
                    WebOperatorNode newMetricQualNode = (WebOperatorNode)exp.createOperatorNode(10, opId);
                    newMetricQualNode.appendChild(mShortcutNode);
                    // The replacement is made under the root node, and opNode refers to the new
                    // node for the rest of the method.
                    exp.getRootNode().replaceChild(newMetricQualNode, opNode);
                    opNode = newMetricQualNode;
                } catch(IllegalArgumentException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyMQ_Expression", "Error adding metric node information: " + e.getMessage());
                } // \ if
            } else if (tempFunctionType == opNode.getFunctionType()) {
                opNode.setFunction(opId);
            } // \ if

            String strValue;

            if (!unitComparison) {
                strValue = keys.getValue("elementValue");

                boolean isBigDecimal = false;

                if (strValue != null) {
                    boolean isNumber = false;
                    boolean status = true;
                    switch(opId) {
                    case 1:
                    case 2:
                        // Rank or percent qualification: rebuild the operator node.
                        WebShortcutNode mShortcut;
                        // Functions 1 and 2 replace the operator with a rank operator (function
                        // type 2) or a percent operator (any other type) built from the metric. A
                        // percent value gets "%" appended unless one appears after its first
                        // character, e.g. "10" becomes "10%" and "10%" is kept.
                        if (opNode.getFunctionType() != 1) {
                            mShortcut = (WebShortcutNode)opNode.getFirstChild().getFirstChild();
                        } else {
                            mShortcut = (WebShortcutNode)opNode.getFirstChild();
                        } // \ if

                        if (mShortcut != null) {
                            this.removeConstantNodes(opNode);
                            try {
                                WebObjectInfo mObject = getFilterElementObject(mShortcut.getTarget().getID(), "", 4);
                                // Details are added to the metric when it has none, before the
                                // rank or percent node is built from it.
                                if (!mObject.hasDetails()) {
                                    mObject.addDetails(true);
                                } // \ if
                                String displayName = mShortcut.getTarget().getDisplayName();
                                WebOperatorNode rankNode;
                                if (tempFunctionType == 2) {
                                    rankNode = exp.createMetricRankOperatorNode(mObject, opId);
                                } else {
                                    rankNode = exp.createMetricPercentOperatorNode(mObject, opId);
                                    if (strValue.indexOf("%") <= 0) {
                                        strValue += "%";
                                    } // \ if
                                } // \ if

                                if (rankNode != null) {
                                    rankNode.getFirstChild().getFirstChild().setDisplayName(displayName);
                                    exp.createConstantNode(strValue, 5, rankNode);
                                    // The new node replaces the old one under its parent, or under
                                    // the root when it has no parent.
                                    WebNode parent = opNode.getParent();
                                    if (parent != null) {
                                        parent.replaceChild(rankNode, opNode);
                                    } else {
                                        exp.getRootNode().replaceChild(rankNode, opNode);
                                    } // \ if
                                } // \ if
                            } catch (IllegalArgumentException e) {
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyMQ_Expression",
                                        "Error updating rank node information: " + e.getMessage());
                            } catch (WebObjectsException e) {
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyMQ_Expression", e.getMessage());
                            }
                        } // \ if
                        break;

                    case 17:
                    case 22:
                    case 44:
                    case 57:
                        // Each value is tried as a number, then as a date, then with type 9,
                        // as far as the metric validation settings allow.
                        StringTokenizer temp = new StringTokenizer(strValue, ";");

                        // Each token, blanks removed, is tried as datatype 5, then as a date (14,
                        // quotes stripped), then as datatype 9. checkMetricValidation must allow 1
                        // for any value, 2 for the date try and 4 for the datatype 9 try, and each
                        // later try first clears the previous failure's validation info.
                        while (temp.hasMoreElements()) {
                            String currentValue = removeBlanksFromText(temp.nextToken());
                            if (!_filterEditorBean.checkMetricValidation(1)) {
                                status = false;
                                break;
                            } // \ if
                            if (this.validateDataType(currentValue, 5, opId)) {
                                isNumber = true;
                                continue;
                            } // \ if
                            if (!_filterEditorBean.checkMetricValidation(2)) {
                                status = false;
                                break;
                            } // \ if
                            _filterEditorBean.setValidationInfo(null);
                            if (this.validateDataType(removeQuotesFromDateValue(currentValue), 14, opId)) {
                                isNumber = false;
                                continue;
                            } // \ if
                            if (!_filterEditorBean.checkMetricValidation(4)) {
                                status = false;
                                break;
                            } // \ if
                            _filterEditorBean.setValidationInfo(null);
                            if (!this.validateDataType(currentValue, 9, opId)) {
                                status = false;
                                break;
                            } // \ if
                            // isNumber is overwritten for each token, so the value kind used when
                            // the nodes are written below is the one found for the last token.
                            isNumber = true;
                        } // \ while

                        // Keep big decimal values if the previous value was one.
                        if (opNode.getLastChild() != null && opNode.getLastChild().getDataType() == 30) {
                            isBigDecimal = true;
                        }

                        // Old values are removed whether or not validation passed.
                        this.removeConstantNodes(opNode);

                        // On success each token becomes a constant, a big decimal node when the
                        // previous value had datatype 30, or a time node with quotes stripped. A
                        // constant uses datatype 5, or 9 when only 9 validates against the node's
                        // current function.
                        if (status) {
                            // Now tokenize and add the individual values.
                            temp = new StringTokenizer(strValue,";");

                            while(temp.hasMoreElements()) {
                                String currentValue = temp.nextToken();
                                if (isNumber) {
                                    if (!isBigDecimal) {
                                        int datatype = 5;
                                        if (!this.validateDataType(currentValue, 5, opNode.getFunction())
                                                && this.validateDataType(currentValue, 9, opNode.getFunction())) {
                                            datatype = 9;
                                        } // \ if
                                        exp.createConstantNode(removeBlanksFromText(currentValue), datatype, opNode);
                                    } else {
                                        exp.createBigDecimalNode(removeBlanksFromText(currentValue), opNode);
                                    } // \ if
                                } else {
                                    exp.createTimeNode(removeQuotesFromDateValue(currentValue), opNode);
                                } // \ if
                            } // \ while
                        } else {
                            // On failure the whole text, blanks removed, is stored as one datatype
                            // 9 constant and the node becomes expression type 10, unless the old
                            // value was a big decimal. Validation info left by a failed try stays
                            // on the bean.
                            if (!isBigDecimal) {
                                opNode.setExpressionType(10);
                                exp.createConstantNode(removeBlanksFromText(strValue), 9, opNode);
                            } else {
                                exp.createBigDecimalNode(removeBlanksFromText(strValue), opNode);
                            }
                        } // \ if
                        break;

                    // Functions 54 and 55 keep no value; existing values are dropped when the
                    // operator has more than its left operand.
                    case 54:
                    case 55:
                        if (opNode.getChildCount() > 1) {
                            this.removeConstantNodes(opNode);
                        } // \ if
                        break;

                    // A single value goes through the same try order as above on the
                    // blank-stripped text. status turns false when a required validation setting
                    // is not allowed.
                    default:
                        strValue = removeBlanksFromText(strValue);

                        if (_filterEditorBean.checkMetricValidation(1)) {
                            if (!this.validateDataType(strValue, 5, opId)) {
                                if (_filterEditorBean.checkMetricValidation(2)) {
                                    _filterEditorBean.setValidationInfo(null);
                                    if (!this.validateDataType(removeQuotesFromDateValue(strValue), 14, opId)) {
                                        if (_filterEditorBean.checkMetricValidation(4)) {
                                            _filterEditorBean.setValidationInfo(null);
                                            if (this.validateDataType(strValue, 9, opId)) {
                                                isNumber = true;
                                            } // \ if
                                        } else {
                                            status = false;
                                        } // \ if
                                    } else {
                                        isNumber = false;
                                    } // \ if
                                } else {
                                    status = false;
                                } // \ if
                            } else {
                                isNumber = true;
                            } // \ if
                        } else {
                            status = false;
                        } // \ if

                        if (status) {
                            if (opNode.getLastChild() != null && opNode.getLastChild().getDataType() == 30) {
                                isBigDecimal = true;
                            }

                            this.removeConstantNodes(opNode);

                            // Functions 4 and 5 get "%" appended the same way as percent values
                            // above, e.g. "25" becomes "25%".
                            if ((opId == 4 ||  opId == 5) && (strValue.indexOf("%") <= 0)) {
                                strValue += "%";
                            } // \ if

                            if (isNumber) {
                                if (!isBigDecimal) {
                                    int datatype = 5;
                                    if (!this.validateDataType(strValue, 5, opNode.getFunction())
                                            && this.validateDataType(strValue, 9, opNode.getFunction())) {
                                        datatype = 9;
                                    } // \ if
                                    exp.createConstantNode(strValue, datatype, opNode);
                                } else {
                                    exp.createBigDecimalNode(strValue, opNode);
                                }
                            } else {
                                exp.createTimeNode(removeQuotesFromDateValue(strValue), opNode);
                            } // \ if
                        } // \ if
                        break;
                    } // \ switch
                } // \ if
            } else {
                // Compare against another metric. Format: metricId|...|metricName
                strValue = keys.getValue("unitComparison");

                // For metrics, unitComparison is "metricId|skipped|metricName". The metric is
                // looked up by ID and shown under the posted name.
                StringTokenizer temp = new StringTokenizer(strValue, "|");

                if (temp.hasMoreTokens()) {
                    String id = (String)temp.nextElement();
                    temp.nextElement();
                    String objectName = (String)temp.nextElement();

                    WebMetric mObject = (WebMetric)this.getFilterElementObject(id, objectName, 4);

                    if (mObject != null) {
                        mObject.setDisplayName(objectName);
                        this.removeConstantNodes(opNode);

                        WebNode firstChild = null;

                        try {
                            // After removeConstantNodes the right operand is the last child. A
                            // shortcut (node type 5) there is re-targeted; anything else is
                            // removed and a new shortcut is created under the node passed in.
                            firstChild = opNode.getLastChild();
                        } catch (IndexOutOfBoundsException e) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyMQ_Expression", "Error obtaining child (index 1): " + e.getMessage());
                        } // \ try

                        if (firstChild == null || firstChild.getNodeType() != 5) {
                            if (firstChild != null) {
                                opNode.removeChild(firstChild);
                            } // \ if

                            WebShortcutNode node = exp.createShortcutNode(mObject, mNode);
                            node.setDisplayName(objectName);
                        } else {
                            ((WebShortcutNode)firstChild).setTarget(mObject);
                        } // \ if
                    } // \ if
                } // \ if
            } // \ if

            if (mNode.getFirstChild() != null &&
                mNode.getFirstChild().getNodeType() == 5) {

                if (keys.getValue("elementDesc") != null) {
                    ((WebShortcutNode)(mNode.getFirstChild())).getTarget().setDisplayName(keys.getValue("elementDesc"));
                } // \ if
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "modifyMQ_Expression");
        }
    }

    /**
     * Returns the action as ints, or null when no action key is present and the text-box fallback
     * does not apply.
     */
    @CheckForNull
    private int[] parseAction(RequestKeys keys, String prefix) 
    {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "parseAction", new Object[] {
                keys, prefix
            });
        }

        String actions[] = null;
        String substring;
        int[] actionArray = null;
        Enumeration keyEnum = keys.getKeyListByPrefix(prefix);
        if (keyEnum.hasMoreElements()) {
            // Only the first key with the prefix is used. A key containing "." loses its last two
            // characters as well as the prefix: with prefix "P", "P4_7.x" becomes "4_7" and then
            // [4, 7].
            String tempstring = (String)keyEnum.nextElement();
            // Strip the prefix, and the two-character suffix of image button keys.
            if (tempstring.indexOf(".") >= 0) {
                substring = tempstring.substring(prefix.length(), tempstring.length() - 2);
            } else {
                substring = tempstring.substring(prefix.length());
            } // \ if

            // Now, split the action string...
            actions = StringUtils.split(substring,"_");

            actionArray = new int[actions.length];

            for (int i = 0; i < actions.length; ++i) {
                // Each part must be an integer; otherwise NumberFormatException leaves this
                // method.
                actionArray[i] = Integer.parseInt(actions[i]);
            } // \ for
        } else {
            // For actions invoked by hitting enter in a text box only - reprocess the data the user entered.
            // This should only occur if the active action of the filter editor bean was in the middle of an edit action.
            Enumeration textBoxPrefixes = keys.getKeyListByPrefix("elementValue");
            int activeAction = _filterEditorBean.getActiveAction();

            // Pressing Enter in a value box posts no button key. If a key starting with
            // elementValue exists while an edit (9) or a pending add (16) is active, the action
            // becomes [12, active node key], an apply of that node.
            if (textBoxPrefixes.hasMoreElements() &&
                    ((String)textBoxPrefixes.nextElement()).length() > 0 &&
                    (activeAction == 9 ||
                     activeAction == 16)) {
                // Treat it as an apply of the active node.
                actionArray = new int[2];

                actionArray[0] = 12;
                actionArray[1] = _filterEditorBean.getActiveNodeKey();
            } // \ if
        } // \ if

         if (Log.logger.isLoggable(Level.FINEST)) {
             Log.logger.exiting(CLASS_NAME, "parseAction", actionArray);
         }

         return actionArray;
    }
    /**
     * Loads the message bundle from the bean's app context once; operator display names use it.
     */
    private Messages getMessages() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getMessages");
        }
        if (_mssgs == null)
            _mssgs = this._filterEditorBean.getAppContext().getMessages();

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getMessages", new Object[]{_mssgs});
        }
        return _mssgs;
    }

    /**
     * Returns the objects factory of the bean's session; a missing session is logged as severe and
     * raised as IllegalStateException.
     */
    private WebObjectsFactory getWebObjectsFactory(WebBean p_bean)
                                   throws IllegalStateException
    {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getWebObjectsFactory", new Object[]{p_bean});
        }

        WebObjectsFactory factory = null;

        WebSessionInfo wsi = p_bean.getSessionInfo();

        if (wsi != null) {
            factory = wsi.getFactory();
        } else {
            String exceptionText = "Null IServer session";

            IllegalStateException ise = new IllegalStateException(exceptionText);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWebObjectsFactory", "EXCEPTION", ise);
            throw ise;
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getWebObjectsFactory", new Object[]{factory});
        }

        return factory;
    }

    /**
     * Returns the factory's object source, or null when there is no session, which
     * getFilterElementObject treats as not found.
     */
    private WebObjectSource getObjectSource(WebBean p_caller) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getObjectSource", p_caller);
        }

        WebObjectsFactory factory;
        WebObjectSource retVal = null;

        try {
            factory = getWebObjectsFactory(p_caller);
            retVal = factory.getObjectSource();
        } catch (IllegalStateException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectSource", "Error obtaining object factory instance : " + e.getMessage());
        } // \ try

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getObjectSource", retVal);
        }

        return retVal;
    }

    /**
     * Validates the value against the datatype in the filter locale. On failure it stores a
     * WebFilterEditorException carrying the function and value on the bean, with code 5 for
     * datatypes 14 and 15 and code 6 for all others, and returns false. Success leaves existing
     * validation info alone, so callers that retry clear it themselves.
     */
    private boolean validateDataType(String value, int datatype, int function) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "validateDataType", new Object[]{value, String.valueOf(datatype)});
        }

        boolean validData = true;
        WebFilterEditorException exception = null;

        // Only datatypes 5 and 3 are trimmed before validation.
        if(datatype == 5 || datatype == 3){
            value = value.trim();
        } // \ if

        if (!ValidationHelper.validateValueDataType(value, datatype, getFilterLocale())) {
            validData = false;
            // Date and time values report a date error; everything else reports an invalid value.
            if ((datatype == 14 || datatype == 15)) {
                exception = new WebFilterEditorException(5);
                exception.setFunction(function);
                exception.setValue(value);
                _filterEditorBean.setValidationInfo(exception);
            } else {
                exception = new WebFilterEditorException(6);
                exception.setFunction(function);
                exception.setValue(value);
                _filterEditorBean.setValidationInfo(exception);
            }// \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "validateDataType", (validData)? Boolean.TRUE : Boolean.FALSE);
        }

        return validData;
    }

    // Centralized validation. Not exactly full blown, however, it does check the required completeness of an input.
    private boolean validateInput(RequestKeys keys, int uiMode) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "validateInput", new Object[]{keys, String.valueOf(uiMode)});
        }

        boolean validInput = true;
        WebFilterEditorException exception = null;

        // Checks completeness only. With both elementOpId and elementValue present, the function
        // is the first "~" token. With only selectedAnswerList present, an empty list fails with
        // code 3. Requests with neither pass.
        if (keys.getValue("elementOpId") != null && keys.getValue("elementValue") != null) {
            try {
                StringTokenizer temp = new StringTokenizer(keys.getValue("elementOpId"),"~");
                int functionid = Integer.valueOf((String)temp.nextElement());
                String objectvalue = keys.getValue("elementValue");

                if (objectvalue.length() > 0) {
                    // Functions 17 and 44 need exactly two values.
                    if (functionid == 17 ||
                            functionid == 44) {

                        // value of the text field is supposed to have only two elements in the list, seperated by a semicolon
                        StringTokenizer val = new StringTokenizer(objectvalue,";");

                        // For example, "1;5" passes, while "1;5;9" or "1" fails, with code 4 for
                        // function 17 and code 7 for function 44.
                        if (val.countTokens() != 2) {
                            validInput = false;

                            if (functionid == 17) {
                                exception = new WebFilterEditorException(4);
                                exception.setValue(objectvalue);
                                exception.setFunction(functionid);
                                _filterEditorBean.setValidationInfo(exception);
                            } else {
                                exception = new WebFilterEditorException(7);
                                exception.setValue(objectvalue);
                                exception.setFunction(functionid);
                                _filterEditorBean.setValidationInfo(exception);
                            } // \ if
                        } // \ if
                    } // \ if
                } else {
                    // An empty value is only allowed for functions 54 and 55.
                    if (functionid != 55 && functionid != 54) {
                        validInput = false;

                        exception = new WebFilterEditorException(2);
                        exception.setValue("");
                        exception.setFunction(functionid);
                        _filterEditorBean.setValidationInfo(exception);
                    } // \ if
                } // \ if
            } catch (NumberFormatException nfe) {
                // A non-numeric function ID fails with a generic exception carrying code 1.
                validInput = false;

                exception = new WebFilterEditorException("validateInput: error description", 1);
                _filterEditorBean.setValidationInfo(exception);
            }
        } else if (keys.getValue("selectedAnswerList") != null) {
            if (keys.getValue("selectedAnswerList").length() == 0) {
                validInput = false;

                exception = new WebFilterEditorException(3);
                exception.setValue("");
                _filterEditorBean.setValidationInfo(exception);
            } // \ if
        } // \ if

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "validateInput", (validInput)? Boolean.TRUE : Boolean.FALSE);
        }

        return validInput;
    }

    // This function takes in a string with quotes around it and removes them...
    private String removeQuotesFromDateValue(String value) {
        if(Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "removeQuotesFromDateValue", new Object[] {value});
        }

        String returnStr = value;

        // Strips one pair of enclosing single quotes, e.g. "'abc'" becomes "abc"; unquoted or
        // one-sided values come back unchanged.
        if (value.startsWith("'") && value.endsWith("'")) {
            returnStr = value.substring(1, value.length() - 1);
        } // \ if

        if(Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "removeQuotesFromDateValue", new Object[] {returnStr});
        }

        return returnStr;
    }

    // Notice in this function we will remove leading & trailing spaces as well as interior
    // spaces that fall in the middle of the number (e.g. 5 6 7 8 9)
    private String removeBlanksFromText(String str) {
        if(Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "removeBlanksFromText", new Object[] {str});
        }

        String str2 = "";
        // The text is trimmed, then every Unicode space character is dropped, e.g. " 5 6 7 "
        // becomes "567". Character.isSpaceChar does not match tabs or line feeds, so those stay
        // inside the text.
        final StringCharacterIterator ci = new StringCharacterIterator(str.trim());

        // Text that is empty after trimming returns the empty string.
        if (ci.getEndIndex() > 0) {
            StringBuffer tempstr = new StringBuffer();
            char c = ci.first();

            for (int i = ci.getBeginIndex(); i < ci.getEndIndex(); i++) {
                if (!Character.isSpaceChar(c)) {
                    tempstr.append(c);
                } // \ if

                c = ci.next();
            } // \ for

            str2 = tempstr.toString().trim();
        } // \ if

        if(Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "removeBlanksFromText", new Object[] {str2});
        }

        return str2;
    }

    /**
     * Declares the bean type this handler expects, matching the cast in setWebComponent.
     */
    public Class getSupportedWebComponentType() {
        return FilterEditorBean.class;
    }

}
