/*
 * Adapts the generic filter element editor for view filters. It adds a 'Move To View Filter Limit'
 * button beside certain nodes, renders the inline OK button, and chooses which bean supplies the
 * events those buttons fire. While the parent panel is adding a new condition, accept and apply
 * events come from the parent filter rather than the event-target expression bean. With DHTML and
 * the update manager, each button gets an onclick JavaScript call; otherwise it is an image input
 * whose value encodes a multi-event string. When auto-synchronize is on, an apply event with the
 * auto-apply flag is chained after the main event.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.ViewFilterElementPanelBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.Map;

/**
 * ViewFilterElementRWTransform extends this class and turns auto-synchronize off, so in that
 * subclass the buttons below take their single-event branches.
 */
public class ViewFilterElementTransform extends FilterElementTransform {
    /*
     * also renders the 'Move To View Filter Limit' button for metric nodes
     */
    protected void renderUpAndDownButtons(MarkupOutput out, WebNode node, boolean renderOnlyCurrentButton )
        throws UnmodifiableException, IllegalArgumentException, IllegalStateException {
        super.renderUpAndDownButtons(out, node, renderOnlyCurrentButton);
        // The move button is added only when just the current button is requested and the node's
        // expression type is 10.
        if ( renderOnlyCurrentButton && node.getExpressionType() == 10 ) {
            renderMoveNodeToViewLimitButton( out, node );
        }
    }
    
    /*
     * overrides the style with null
     */
    public Map getMainDivAttributes(){
        Map map = super.getMainDivAttributes();
        // Overwrites whatever style entry the parent's map held with null.
        map.put("style", null);
        return map;
    }
    
    private boolean isAddingNewMetricQualification(int eventID) {
        // True only when the parent is a ViewFilterElementPanelBean adding a new condition and
        // eventID is 262144019; any other ID gives false.
        return 
            this._filterElement.getParent() instanceof ViewFilterElementPanelBean &&
            ((ViewFilterElementPanelBean)_filterElement.getParent()).isAddingNewCondition() &&
            eventID == 262144019;
    }

    /*
     * Renders the inline OK button; when a new condition is being added,
     * the apply event is taken from the parent filter
     */
    protected void renderAcceptButton(MarkupOutput out, WebEvent cancelEvent, String[] params, boolean isDefault) {
        // Nothing is rendered unless the inline accept/cancel parameter is true.
        if ( isTrue(_showInlineAcceptCancelButtonsParam) ) {
            String imageName = "acceptButton";
            InputTag acceptButton = HTMLHelper.newInputSubmit(imageName, getDescriptor(2222), newNamespaceEncoder());
            // Picked from the cancel event's ID: the parent's apply event when a new condition is
            // being added with that ID, otherwise the expression bean's.
            WebEvent applyEvent = getApplyEvent( cancelEvent );

            // The onclick first sends the cancel event with params to the apply event source's
            // path. When auto-synchronize is on, it then sends the apply event with the auto-apply
            // flag as 1 or 0.
            if ( isDhtml() && isUpdateManagerEnabled() ) {
                acceptButton.setCssClass("mstrButton");
                StringBuffer jsCall = new StringBuffer();
                jsCall.append(getBeginJavaScriptCall());
                generateUpdateManagerEventJSString(jsCall, applyEvent.getSource().getPath(), cancelEvent, params, false);
                if ( isAutoSynchronizeEnabled()) {
                    String autoApplyArgValueEncoded = getAutoApply() ? "1" : "0";
                    generateUpdateManagerEventJSString(jsCall, applyEvent.getSource().getPath(), applyEvent, new String [] {String.valueOf(262144034), autoApplyArgValueEncoded}, false);
                }
                acceptButton.setAttribute("onclick", jsCall.toString());
            }
            else {
                String events = null;
                // The cancel event always comes first in the encoded string; the apply event is
                // appended only when auto-synchronize is on.
                if ( isAutoSynchronizeEnabled()) {
                    String autoApplyArgValueEncoded = getAutoApply() ? "1" : "0";
                    events = generateMultiEventArgumentString(
                            new WebEvent [] {cancelEvent, applyEvent},
                            new String [][] {params, new String[] {_applyEvent.getArgumentName(262144034), autoApplyArgValueEncoded}},
                            false);
                }
                else {
                    events = generateMultiEventArgumentString(cancelEvent, params, false);
                }
                // Replaces the submit input built above with an image input whose name is the
                // multi-event argument and whose value is the encoded events.
                acceptButton = HTMLHelper.newInputImage(imageName, _imgBlank, "1", "1", getDescriptor(2222), newNamespaceEncoder());
                acceptButton.setCssClass("mstrIcon-ls mstrIconApply");
                acceptButton.setAttribute("id", imageName);
                acceptButton.setAttribute("align", "absmiddle");
                acceptButton.setAttribute("name", this.getMultiEvent().getArgumentName(1024001));
                acceptButton.setValue(events);
                // Marked as the form's default only outside DHTML and only when isDefault is set.
                if (isDefault && !isDhtml()) {
                    acceptButton.setDefault(true);
                }
            }
            // Extra attributes are applied to whichever input was built, just before rendering.
            this.addAttrsToTag(getAttributesForAcceptButton(), acceptButton);
            acceptButton.render(out);
        }
    }

    /*
     * Returns the event on the parent filter
     * when a new condition is being added there
     */
    protected WebEvent getMQAcceptEvent(boolean applyApplyEvent){
        WebEvent retVal = null;
        // applyApplyEvent returns the parent's event 262144020. Otherwise event 262144019 comes
        // from the parent while it adds a new condition, and from the event-target expression bean
        // in every other case.
        if ( applyApplyEvent ) {
            retVal = this._filterElement.getParent().getWebEvent(262144020);
        } else {
            retVal = (isAddingNewMetricQualification(262144019) ? this._filterElement.getParent() : this.getEventTargetExpressionBean()).getWebEvent( 262144019 );
        }
        return retVal;
    }
    
    private WebEvent getApplyEvent( WebEvent originalEvent) {
        // Same rule as getMQAcceptEvent, but keyed on the given event's ID and always returning
        // event 262144023.
        return (isAddingNewMetricQualification(originalEvent.getID()) ? this._filterElement.getParent() : this.getEventTargetExpressionBean()).getWebEvent( 262144023 );
    }

    public WebEvent getApplyEvent(){
        // Unlike the private overload, this always takes the apply event from the parent.
        return this._filterElement.getParent().getWebEvent(262144023);
    }

    
    private WebEvent getMultiEvent(){
        // The multi-event is always owned by the parent bean.
        return this._filterElement.getParent().getWebEvent(1024001);
    }
    
     /*
     * renders the 'Move To View Filter Limit' button
     */
    protected void renderMoveNodeToViewLimitButton(final MarkupOutput out, final WebNode node)
        throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        final WebEvent moveNodeEvent = _filterElement.getWebEvent(262144040);

        final String bnDivKey = "mstrIcon-ls mstrIconMoveToViewLimit";
        // The node key makes each button's id and name distinct; for example, node key 5 gives
        // moveNodeToExpressionEvent5.
        final String eventName = "moveNodeToExpressionEvent" + node.getKey();
        final String moveValue = String.valueOf(1);
        final String arg7 = String.valueOf(8);
        final InputTag acceptButton = HTMLHelper.newInputImage(eventName,
                                                                 _imgBlank,
                                                                 "1",
                                                                 "1",
                                                                 getDescriptor(4978),
                                                                 newNamespaceEncoder());

        acceptButton.setAttribute("id", eventName);
        acceptButton.setAttribute("align", "absmiddle");
        acceptButton.setCssClass(bnDivKey);
        
        if ( isDhtml() && isUpdateManagerEnabled()) {
            StringBuffer jsCall = new StringBuffer();
            jsCall.append(getBeginJavaScriptCall());
            // Arguments go as ID/value pairs: the node key, then moveValue and arg7 under their
            // own argument IDs.
            String events[] = new String [] {
                String.valueOf(262144001),
                String.valueOf(node.getKey()),
                String.valueOf(262144042),
                moveValue,
                String.valueOf(262144043),
                arg7 };
                
            generateUpdateManagerEventJSString(jsCall, _filterElement.getPath(), moveNodeEvent, events, true);

            // With auto-synchronize on, the parent's apply event is chained after the move,
            // carrying the auto-apply flag as 1 or 0.
            if (isAutoSynchronizeEnabled()) {
                String autoApplyArgValueEncoded = getAutoApply() ? "1" : "0";
                String events2[] = new String [] {String.valueOf(262144034), autoApplyArgValueEncoded};
                generateUpdateManagerEventJSString(jsCall, _filterElement.getPath(), this.getApplyEvent(), events2, false);
            }
                            
            acceptButton.setAttribute("onclick", jsCall.toString());

        } else {
            String events = null;
            // Outside DHTML the same three pairs use the event's argument names instead of raw
            // IDs.
            String[] objParams = {
                moveNodeEvent.getArgumentName(262144001),
                String.valueOf(node.getKey()),

                moveNodeEvent.getArgumentName(262144042),
                moveValue,

                moveNodeEvent.getArgumentName(262144043),
                arg7
            };

            if (this.isAutoSynchronizeEnabled()) {
                String autoApplyArgValueEncoded = getAutoApply() ? "1" : "0";
                events = generateMultiEventArgumentString(
                        new WebEvent [] {moveNodeEvent, this.getApplyEvent()},
                        new String [][] {objParams, new String[] {_applyEvent.getArgumentName(262144034), autoApplyArgValueEncoded}},
                        true);
            }
            else {
                events = generateMultiEventArgumentString(moveNodeEvent, objParams, true);
            }
            // The value submits under the multi-event argument name, which carries the encoded
            // event string.
            acceptButton.setAttribute("name", this._multiEvent.getArgumentName(1024001));
            acceptButton.setValue(events);

        }
        acceptButton.render(out);
        // A non-breaking space separates the button from the markup that follows it.
        out.append("&nbsp;");
    }
    
    /*****************************/
    /* Support for Bone          */
    /*****************************/

    /*(non-Javadoc)
     * @see com.ralrerix.web.app.transforms.FilterElementTransform#useBackendDetails()
     */
    protected boolean useBackendDetails() {
        if (! getExpressionBean().getExpression().getExpressionHelper().canEditExpression() ) {
            // expressions that cannot be edited use the backend details
            return true;
        }
        // Editable expressions use the inherited choice.
        return super.useBackendDetails();
    }
    
    /*(non-Javadoc)
     * @see com.ralrerix.web.app.transforms.FilterElementTransform#setBoneProperties(com.ralrerix.web.app.utils.JsonGenerator)
     */
    protected void setBoneProperties(JsonGenerator jsGen) {
        if (! getExpressionBean().getExpression().getExpressionHelper().canEditExpression() ) {
            // expressions that cannot be edited are shown read-only
            jsGen.setProperty("isReadOnly", true);
        }

        // isReadOnly, when set, is written before the inherited Bone properties.
        super.setBoneProperties(jsGen);
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.FilterElementTransform#canFilterOnUnit(com.ralrerix.web.objects.WebObjectInfo)
     * Function to determine whether a unit can be used for filtering the view
     */
    protected boolean canFilterOnUnit(WebObjectInfo unitToCheck)
    {
        boolean filterOK = super.canFilterOnUnit(unitToCheck);
        
        // units of display type 12 also need a subset report or a working set without derived elements
        if (unitToCheck.getDisplayUnitType() == 12) {
            // &= keeps a rejection from the parent; this extra test can only turn true into false.
            filterOK &= (isSubsetReport()
                        ||
                        !getWorkingSet().hasDerivedElements(unitToCheck));
        }
        
        return filterOK;
    }

    protected void initializeCartSettings(Cart cart, WebEvent cancelEvent, int multiDropIndex, int multiDropCount, int multiDropMode, WebAttribute currentAttr) {
        super.initializeCartSettings(cart, cancelEvent, multiDropIndex, multiDropCount, multiDropMode, currentAttr);
        // Outside DHTML, add-all and remove-all are switched off after the inherited settings, so
        // they override any values the parent set.
        if (!isDhtml()) {
            cart.setProperty("addAllAvailable", Boolean.FALSE);
            cart.setProperty("removeAllAvailable", Boolean.FALSE);
        }
    }
}
