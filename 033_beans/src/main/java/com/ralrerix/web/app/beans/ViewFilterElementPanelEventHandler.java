/*
 * Routes request events from a view filter element panel to the panel's view filter and view limit
 * expression beans, and moves accepted conditions from the filter to the limit. processRequest
 * switches on the event ID. Some branches forward the keys directly, while handleAcceptMetricQual
 * and handleMoveNodeToExpression build new events and feed them back into processRequest, so one
 * request can recurse. An adding-new-condition flag on the panel links separate requests.
 * setWebComponent must run before processRequest, because processRequest reads filterElem on every
 * call.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.LimitExpressionBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebNode;

public class ViewFilterElementPanelEventHandler extends AbstractEditorEventHandler{

	ViewFilterElementPanelBean filterElem = null;
	/**
	 * Event of the request being handled; handleMoveNodeToExpression reads its arguments, and
	 * nested processRequest calls replace it.
	 */
	private WebEvent _event;
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ViewFilterElementPanelEventHandler";
	ViewFilterElementPanelEventHandler()
	{
		super.setHandlerType(118);		
	}
	@Override
	public boolean handleApply(RequestKeys keys) throws WebException {
		return false;
	}
	/**
	 * The cast throws ClassCastException for any component that is not a
	 * ViewFilterElementPanelBean.
	 */
	@Override
	public void setWebComponent(WebComponent webComponent) {		
		super.setWebComponent(webComponent);
		filterElem = (ViewFilterElementPanelBean) webComponent;
	}
	
	@Override
	public WebComponent getWebComponent() {
		return filterElem;
	}
	
	
	
	@Override
	public boolean processRequest(RequestKeys keys) throws WebException {
		boolean result = false;		
		
		// Runs before the event lookup, so the panel is marked changed even when no event is found
		// or the ID matches no case.
		filterElem.setChanged(true);
		
		_event = getWebEvent(keys);
		if(_event != null)
		{
			switch (_event.getID()) {							
				
				// Pass the event on to both the view filter and the view limit
				case 262144007:
				case 262144023:
				case 262144024:
				{
					if (filterElem != null)
					{	
						// Skipped for documents without an active view
						if(!(filterElem.getTargetBean() instanceof RWBean) || !(StringUtils.isEmpty(filterElem.getActiveViewKey())) )
						{
							// Both beans receive the same keys; because of &&, the view limit
							// never sees them once the view filter returns false.
							result = filterElem.getViewFilterBean().handleRequest(keys)
									&& filterElem.getViewLimitBean().handleRequest(keys);
						}
					}
				}
					break;	
					
				case 262144019:
				{
					// Ignore the change when the argument is "0" or no new condition is being added
					String strNodeKeyToBeDeleted = _event.getArgumentValue(262144036);
					// A null argument passes this check. For example, argument "0" leaves result
					// false, while "5" with the flag set goes on to handleAcceptMetricQual.
					if(strNodeKeyToBeDeleted == null || !strNodeKeyToBeDeleted.equals("0"))
					{
						if(filterElem.isAddingNewCondition())
						{
							result = this.handleAcceptMetricQual(keys);
						}					
					}
					
				}
				break;	
					
				case 262144001:
				{
					// Like event 6004, this sets the flag that makes a later event 262144019
					// accept the new condition.
					filterElem.setIsAddingNewCondition(true);
					result = filterElem.getViewFilterBean().handleRequest(keys);				
				}	
				break;
					
			    // The added condition is discarded; pass the event on to the view filter
				case 262144020: 	
				{			
					filterElem.setIsAddingNewCondition(false);
					result = filterElem.getViewFilterBean().handleRequest(keys);
				}
				break;
					
				case 6004:
				{
					filterElem.setIsAddingNewCondition(true);
				}
				break;
													
			
				case 17002 :
					result = this.handleClose(keys);
					break;
					
				
				case 81001:
				{
					result = handleToggleAutoApply(keys);
				}	
				break;
					
					
				case 262144040:
				{
					result = this.handleMoveNodeToExpression(keys);						
				}
					break;
				
				default :
					break;
				}
		}
		return result; 
	}
	
	
	/**
	 * Lets the view filter handle the accept request. Then, if the flag is still set and the
	 * filter reports no validation error, it moves the accepted node to the view limit.
	 */
	private boolean handleAcceptMetricQual(RequestKeys keys) throws WebException{

		// Read before the view filter handles the request, so the move targets the node that was
		// active when the condition was accepted.
		int nCurformQualKey = filterElem.getViewFilterBean().getActiveOperatorNodeKey();
		boolean result = filterElem.getViewFilterBean().handleRequest(keys);
		
		if(this.doMoveExpressionToViewLimit(keys))
		{
			// Move the accepted condition from the view filter to the view limit
			WebEvent moveEvent = filterElem.getWebEvent(262144040);
			// Model type 1 is the source and 8 the target; getExpressionBean maps them to the view
			// filter and view limit beans.
			moveEvent.setArgumentValue(262144042,String.valueOf(1));
			moveEvent.setArgumentValue(262144043,String.valueOf(8));
			moveEvent.setArgumentValue(262144001,String.valueOf(nCurformQualKey));
			// Recurses into case 262144040 and replaces _event with moveEvent; result stays true
			// only if both steps succeed.
			result &= processRequest(new StringRequestKeys(moveEvent, 352));
		}
		// Cleared only after doMoveExpressionToViewLimit, which needs the flag still set.
		filterElem.setIsAddingNewCondition(false);
		
		return result;
		
	}
	
	private boolean doMoveExpressionToViewLimit(RequestKeys keys)
	{
		return (filterElem.isAddingNewCondition() && filterElem.getViewFilterBean().getValidationErrorInfo() == null); 
	}
	
	
	/**
	 * Adds the node to the target bean first, then asks the source bean to remove it through event
	 * 262144021. A WebException from the removal or from auto-apply is logged, not thrown.
	 */
	private boolean handleMoveNodeToExpression(RequestKeys keys)
	{
		boolean result = true;
		
		// Get the arguments needed
		int nodeKey = Integer.parseInt(_event.getArgumentValue(262144001));
		int srcExprModelTypeValue = Integer.parseInt(_event.getArgumentValue(262144042));
		int targetExprModelTypeValue = Integer.parseInt(_event.getArgumentValue(262144043));
		
		// Identify the node source and destination ExpressionBean
		ExpressionBean srcExprBean = getExpressionBean(srcExprModelTypeValue);
		// Types other than 1 and 8 make getExpressionBean throw IllegalArgumentException.
		ExpressionBean tarExprBean = getExpressionBean(targetExprModelTypeValue);
		
		WebNode node = srcExprBean.getExpression().findNode(nodeKey);
		boolean isViewLimit = targetExprModelTypeValue == 8;		
		
		// Move the expression into the destination ExpressionBean
		if(targetExprModelTypeValue == 1)
		{
			// The node is imported into the filter's expression before being appended under its
			// root; a limit target takes the node through addToLimit instead.
			WebNode expnode = tarExprBean.getExpression().importNode(node);
			tarExprBean.getExpression().getRootNode().appendChild(expnode);
		}			
		else if(isViewLimit)			
			((LimitExpressionBean)tarExprBean).addToLimit(node);		
		
		try {
			
			//Remove the node from the source Expression bean			
			WebEvent remEvent = srcExprBean.getWebEvent(262144021);
			remEvent.setArgumentValue(262144001,String.valueOf(nodeKey));			
			// If handleRequest throws, result keeps its earlier value.
			result &= srcExprBean.handleRequest(new StringRequestKeys(remEvent,352));
		} catch (WebException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"handleMoveNodeToExpression", "Could not remove expression",
					e.getMessage());
		}
		
		// If auto-apply is on, run an apply request
		if(filterElem.getAutoApply())
		{
			try {
				WebEvent applyEvent = filterElem.getWebEvent(262144023);
				applyEvent.setArgumentValue(262144034,"1");
				// Event 262144023 falls into the first case group of processRequest, which
				// forwards the keys to the view filter and view limit when its condition holds.
				result &= processRequest(new StringRequestKeys(applyEvent, 352));
			} catch (WebException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"handleMoveNodeToExpression", "Could not apply changes",
						e.getMessage());
			}	
		}
		
		return result;
		
	}
	
	/**
	 * Forwards the keys only to children that are FilterElementBeans and ORs their results; with
	 * no such child it returns false.
	 */
	private boolean handleToggleAutoApply(RequestKeys keys) throws WebException{
		boolean result = false;
		
		// Sets autoApply to all the children
		for(int x=0;x<filterElem.getChildCount();x++)
		{
			if(filterElem.getChild(x) instanceof FilterElementBean)
			{
				result |= filterElem.getChild(x).handleRequest(keys);
			}
		}	
		return result;
	}
	
	private ExpressionBean getExpressionBean(int modelType)
	{
		if(modelType == 8)
			return filterElem.getViewLimitBean();
		else if(modelType == 1)
			return filterElem.getViewFilterBean();
		
		throw(new IllegalArgumentException("Expression type '" + String.valueOf(modelType) + "' not supported"));
	}
	
	/**
	 * The non-short-circuit & runs the base close and both cancels even when an earlier one
	 * returns false.
	 */
	@Override
	protected boolean handleClose(RequestKeys keys) {
		// Perform super Close processing and then cancel the edits on the view filter and view limit
		return super.handleClose(keys) & this.triggerCancelEvent(filterElem.getViewFilterBean()) & this.triggerCancelEvent(filterElem.getViewLimitBean());

	}
	
	/**
	 * Returns false when the bean has no event 262144024 or when handling it throws; the exception
	 * is logged.
	 */
	private boolean triggerCancelEvent(ExpressionBean filterEleBean)
	{

		boolean result = false; 
		
		// Fire a discard event on the given expression bean
			WebEvent eventToHandle  = filterEleBean.getWebEvent(262144024);
			
			if(eventToHandle != null)
			{
				StringRequestKeys eventRequestKeys = new StringRequestKeys(eventToHandle, 352);
				try {
					result = filterEleBean.handleRequest(eventRequestKeys);
				} catch (WebException e) {					
					Log.logger.logp(Level.WARNING, CLASS_NAME,
							"triggerCancelEvent", 
							"Could not process the cancel all edits _event on the expressionbean  ",
							e.getMessage());
				}
			}
		return result ;
	}	
}
