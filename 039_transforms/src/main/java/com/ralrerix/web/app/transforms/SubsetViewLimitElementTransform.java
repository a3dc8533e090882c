/*
 * Adapts the limit element editor to the subset view, where the expression is edited as a metric
 * filter. It marks the client bone as a metric filter, and as read-only when the owning view
 * filter panel's expression cannot be edited. It fixes the multiple-filter and metric text
 * operator answers and turns auto synchronization off for anything that is not a report. Its main
 * addition is a button on each node that moves the node to the view filter, wired either as an
 * update-manager script or as a multi-event form value. The tooltip helpers build and cache a
 * brace-wrapped list of object aliases from the working set.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ViewFilterElementPanelBeanImpl;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.Map;

/**
 * Provides transforms for FilterElementPanelBean editing in subset view
 *
 */
public class SubsetViewLimitElementTransform extends LimitElementTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubsetViewLimitElementTransform";
	private String _reportObjs;

	public SubsetViewLimitElementTransform() {
		_formName = "vlForm";
	}

	@Override
	protected void setBoneProperties(JsonGenerator jsonGenerator) {
		// These properties are set before the parent adds its own; isReadOnly is only ever set to
		// true here, never to false.
		jsonGenerator.setProperty("isMetricFilter", true);
		if (_filterElement.getParent() instanceof ViewFilterElementPanelBeanImpl) {
			ViewFilterElementPanelBeanImpl viewFilterPanel = (ViewFilterElementPanelBeanImpl) _filterElement.getParent();
			if (!viewFilterPanel.getViewLimitBean().getExpression().getExpressionHelper().canEditExpression()) {
				jsonGenerator.setProperty("isReadOnly", true);
			}
		}
		super.setBoneProperties(jsonGenerator);
	}
	
	@Override
	protected boolean isFilterEditorFrameEmpty() {
		// Emptiness is judged on the expression bean's current expression; getMainDivAttributes
		// uses the answer to decide on top padding.
		return isFilterEmpty(getExpressionBean().getExpression());
	}

	@Override
	public boolean existsMultipleNonemptyFilters() {
		// Always reports that there are no multiple non-empty filters, whatever the expression
		// holds.
		return false;
	}
	
	@Override
	protected boolean canShowMetricTextOperators() {
		return true;
	}

	@Override
	protected void renderUpAndDownButtons(MarkupOutput output, WebNode noteNode, boolean showMoveToViewFilterNode) throws UnmodifiableException,
			IllegalArgumentException, IllegalStateException {
		super.renderUpAndDownButtons(output, noteNode, showMoveToViewFilterNode);
		// The move button follows the up and down buttons only when the caller asks for it.
		if (showMoveToViewFilterNode)
			renderMoveNodeToViewFilterButton(output, noteNode);
	}
	
	protected void renderMoveNodeToViewFilterButton(MarkupOutput output, WebNode noteNode)
	throws IllegalStateException, IllegalArgumentException, UnmodifiableException
	{		
		// move node to view filter event
		WebEvent event = _filterElement.getWebEvent( 262144040 );		
		String cls = "mstrIcon-ls" + " " + "mstrIconMoveToViewFilter";
		String src = _imgBlank;
		// The parameter and element ID join a fixed prefix with the node key; for example, key 5
		// gives "moveNodeToExpressionEvent5".
		String param = "moveNodeToExpressionEvent" + String.valueOf(noteNode.getKey());
		String eventVal = String.valueOf(8);
		String toGroupVal = String.valueOf(1);
		InputTag arrow = null;
		String alt = null;
		if (isReport() || _bean.isFeatureAvailable("single-source-grid")) {
			alt = getDescriptor(6162);
		} 
		else {
			alt = getDescriptor(9746);
		}
		arrow = HTMLHelper.newInputImage(param, src, "1", "1", alt, newNamespaceEncoder());
		arrow.setAttribute("id", param);		
		arrow.setAttribute("align", "absmiddle");
		arrow.setCssClass(cls);
		// With DHTML and the update manager, the click runs a script that sends the move event
		// with the node key, eventVal and toGroupVal, followed by the apply event when auto
		// synchronization is on.
		if ( isDHTML && isUpdateManagerEnabled() ) 
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getBeginJavaScriptCall());
			String[] events_args = {
					String.valueOf(262144001), String.valueOf(noteNode.getKey()),
					String.valueOf(262144042), eventVal,
					String.valueOf(262144043), toGroupVal
					};
			generateUpdateManagerEventJSString(sb, _filterElement.getPath(), event, events_args, true);
			if( isAutoSynchronizeEnabled() )       	
			{
				// The apply event's argument is "1" or "0", taken from getAutoApply.
				String doApply = getAutoApply() ? "1" : "0";
				String[] apply_args = { String.valueOf(262144034), doApply };      		      		        		
				generateUpdateManagerEventJSString(sb, _filterElement.getPath(), getApplyEvent(), apply_args, false);
			}
			arrow.setAttribute("onclick", sb.toString());					
		} 
		else {
			// Without the update manager, the same arguments are packed into the image input's
			// value under the multi-event argument name, so the form posts the move event and,
			// with auto synchronization, the apply event together.
			Object multiArgValue = null;
			String[] args = {
					event.getArgumentName(262144001), String.valueOf(noteNode.getKey()),
					event.getArgumentName(262144042), eventVal,
					event.getArgumentName(262144043), toGroupVal
			};
			if( isAutoSynchronizeEnabled() )
			{
				String doApply = getAutoApply() ? "1" : "0";
				String[] args2 = { _applyEvent.getArgumentName( 262144034 ), doApply };
				multiArgValue = generateMultiEventArgumentString( new WebEvent[]{ event, getApplyEvent() }, new String[][] {args, args2}, true );
			}
			else { // no auto sync
				multiArgValue = generateMultiEventArgumentString( event, args, true );
			}
			arrow.setAttribute("name", _multiEvent.getArgumentName(1024001));
			arrow.setValue((String)multiArgValue);
		}		
		arrow.render(output);
		// A non-breaking space separates this button from the next control.
		output.append("&nbsp;");
	}
	
	@Override
	public boolean isAutoSynchronizeEnabled() {
    	// Non-report targets always return false, whatever the parent's setting.
    	if (isReport()) // auto synchronization is enabled only for reports
    	  return super.isAutoSynchronizeEnabled();    
    	  
      return false;
    }
	
	/**
	 * Returns the working set objects available for the tooltip.
	 */
	private WebFolder getAvailableObjectsFolderForTooltip() {
		WebWorkingSet ws = getWorkingSet();
		if (ws == null)
			return null;
		// The entry added here is removed by clear in the finally block, which empties the whole
		// object filter, including any entries present before this call.
		ws.getObjectFilter().add(12);

		try {
			return ws.getWorkingSetObjects(1, -1);
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getAvailableObjectsFolderForTooltip", woe.getMessage());
		} finally {
			if (ws.getObjectFilter() != null) {
				ws.getObjectFilter().clear();
			}
		}
		return null;
	}

	/**
	 * Builds and caches the list of object aliases shown in the tooltip.
	 */
	private String getReportObjectsForTooltip() {
		// The result is cached after the first non-empty build; a null or empty folder leaves the
		// cache null, so the next call tries again.
		if (this._reportObjs == null) {
			WebFolder folder = getAvailableObjectsFolderForTooltip();
			if (folder != null && folder.size() > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				for (int i = 0; i < folder.size(); i++) {
					WebObjectInfo nextObj = folder.get(i);
					// The length check skips the separator before the first alias; aliases "Year"
					// and "Region" give "{Year, Region}".
					if (sb.length() > 1) {
						sb.append(", ");
					}
					String alias = getObjectAlias(nextObj);
					sb.append(alias);
				}
				sb.append("}");
				this._reportObjs = sb.toString();
			}
		}
		return this._reportObjs;
	}
	
	@Override
	public Map getMainDivAttributes() {
		Map mainDivAttr = super.getMainDivAttributes();
		// The style is reset to empty and then set to padding-top:10px only when the filter frame
		// has content; the change is made in the map the parent returned.
		mainDivAttr.put("style", "");
		if (!isFilterEditorFrameEmpty())
			mainDivAttr.put("style", "padding-top:10px");	
		return mainDivAttr;
	}
}
