package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWSectionDef;

/**
 * This event handler listens for events from the GroupbyPropertiesEditor page.
 */
class GroupbyPropertiesEditorEventHandler extends AbstractEditorEventHandler
		 								   implements EnumGroupbyPropertiesEditorEvents {

	private static final String CLASS_NAME =
		"com.ralrerix.web.app.beans.GroupbyPropertiesEditorEventHandler";

	GroupbyPropertiesEditorEventHandler () {
		setHandlerType(70);
	}

	/**
	 * Collects boolean format changes for the group-by section into one format request and sends
	 * it to the target bean. It then applies the aggregation metric, if one is given, and the
	 * show-total flag. Returns whether the view needs a refresh.
	 */
	public boolean handleApply(RequestKeys originalKeys) throws WebException {

		GroupbyPropertiesEditorBean bean =
			(GroupbyPropertiesEditorBean)getWebComponent();

		boolean needRefresh = true;
		
		if (bean.getTargetBean() != null) {
			String gbKey = bean.getGroupByKey();
			WebEvent gPropsEvent = bean.getWebEvent(70001);
			WebEvent reportEvent = bean.getTargetBean().getWebEvent(2048009);
			if(reportEvent != null){
				StringBuffer format = new StringBuffer();
				RWSectionDef header;
				RWSectionDef footer;
				
				// getGroupBy can return null when the key is unset or the lookup fails, so this
				// line assumes a bound, resolvable group-by.
				RWSectionDef sData = bean.getGroupBy().getSection();
				
				// do properties that can only be applied to the details section
				if(sData.getGroupByLevel() == 100){
					// visible
					addBooleanProperty(getDetails(sData), originalKeys,
						70009, "FormattingAppearance",
						"Visible", "-1", format);	
				}else{
					// keep group together
					addBooleanProperty(sData, originalKeys,
						70001, "FormattingGroup",
						"KeepGroupTogether", "1", format);
					
					// page break
					addBooleanProperty(sData, originalKeys,
						70003, "FormattingGroup",
						"PageBreakBetweenGroups", "-1", format);
					
					// restart page number
					addBooleanProperty(sData, originalKeys,
						70002, "FormattingGroup",
						"RestartPageNumbering", "-1", format);
					
					//Sheet per page
					addBooleanProperty(sData, originalKeys,
							70010, "FormattingGroup",
							"UseOneSheetPerPage", "-1", format);
				}
				
				// Data Formatting
				if(!addBooleanProperty(sData, originalKeys,
					70006, "FormattingGroup",
					"IsChildrenHorizontal", "-1", format)){
					// Values are vertical unless proven otherwise
					// column headers can only appear in horizontal mode
					addBooleanProperty(sData, originalKeys,
						70005, "FormattingGroup",
						"IsDataHorizontal", "-1", format);
				}
				
				// Header Formatting (VISIBLE)
				header = getHeader(sData);
				// getHeader returns null unless the section has exactly three children, and
				// addBooleanProperty then adds nothing and returns false.
				addBooleanProperty(header, originalKeys,
					70007, "FormattingAppearance",
					"Visible", "-1", format);			
				
				// Footer Formatting (VISIBLE)
				footer = getFooter(sData);
				addBooleanProperty(footer, originalKeys,
					70008, "FormattingAppearance",
					"Visible", "-1", format);
	
				// set the item to render if required
				if(format.toString().length() > 0){
					reportEvent.setArgumentValue(2048035, format.toString());
					reportEvent.setArgumentValue(2048018, "0");
					// The request is sent only if at least one property changed. Otherwise
					// needRefresh keeps its default of true.
					needRefresh = bean.getTargetBean().handleRequest(new StringRequestKeys(reportEvent, 352));
				}
			}
			
			// handle group aggregations
            String metricID = originalKeys.getValue(gPropsEvent.getArgumentName(70004));
            // The aggregation request is independent of the format request above, and when both
            // run, its result overwrites needRefresh.
            if (metricID != null) {
            	reportEvent = bean.getTargetBean().getWebEvent(2048056);
            	if (reportEvent != null) {
            		reportEvent.setArgumentValue(2048006, gbKey);
            		reportEvent.setArgumentValue(2048077, metricID);
            		
            		// set the item to render
            		needRefresh = bean.getTargetBean().handleRequest(new StringRequestKeys(reportEvent, 352));
            	}
            }
            
            //shwSubTotal
            String shwSubTotal = originalKeys.getValue (gPropsEvent.getArgumentName (70011));
            // Only the exact string "1" turns the total on. A missing, empty or any other value
            // turns it off.
            boolean bShwSubTotal = (StringUtils.isNotEmpty(shwSubTotal) && "1".equals(shwSubTotal)) ? true : false;
            // The show-total flag is written on every apply, whatever the format changes were.
            bean.getGroupBy().getSubtotals().setShowTotal(bShwSubTotal);
		}    
	    
	    return needRefresh;
	}

	/**
	 * Adds a boolean format property to the buffer if its requested value differs
	 * from the current one.
	 *
	 * @param section the section to format
	 * @param originalKeys XML argument request keys
	 * @param flag the argument id holding the checkbox state
	 * @param cat format category
	 * @param prop format property
	 * @param value the value used when the checkbox is set
	 * @param format the buffer collecting the format changes
	 * @return whether the resulting value equals the given value
	 */
	private boolean addBooleanProperty(RWSectionDef section,
										RequestKeys originalKeys, int flag,
										String cat, String prop, String value, StringBuffer format) {
		if (section == null) {
			return false;
		}
		try {
			String oldValue = "";
			
			GroupbyPropertiesEditorBean bean = (GroupbyPropertiesEditorBean) getWebComponent();
			
			WebFormat format1 = section.getFormat();
			
			try {
				// If the property was never set, oldValue stays "", so any requested value,
				// including "0", is seen as a change.
				oldValue = format1.getValue(cat, prop);
			} catch (IllegalArgumentException ex) {
				// Exception is thrown if the property was never set before
			}
			
			WebEvent gPropsEvent = bean.getWebEvent(70001);
			String val = "0";
			// An unchecked box sends "0", and a checked box sends the given value, for example
			// "-1" or "1".
			if ("1".equals(originalKeys.getValue(gPropsEvent.getArgumentName(flag)))) {
				val = value;
			}
			if (!oldValue.equals(val)) {
				addProperty(section.getKey(), cat, prop, val, format);
				// The return value tells the caller whether the property ends up equal to the
				// "set" value. handleApply uses this to decide whether IsDataHorizontal still
				// needs to be applied.
				return StringUtils.isEqual(val, value);
			}
			return StringUtils.isEqual(oldValue, value);
		} catch (IllegalArgumentException e) {
            if (Log.logger.isLoggable(Level.FINE)) {
            	Log.logger.logp(Level.FINE, CLASS_NAME, "addBooleanProperty", e.getLocalizedMessage());
            }
			return false;
		} catch (WebObjectsException e) {
            if (Log.logger.isLoggable(Level.FINE)) {
            	Log.logger.logp(Level.FINE, CLASS_NAME, "addBooleanProperty", e.getLocalizedMessage());
            }
			return false;
		}
	}

	private RWSectionDef getHeader(RWSectionDef sData) {
		// Header, details and footer are children 0, 1 and 2, and they are read only when there
		// are exactly three children.
		if (sData != null && sData.getChildCount() == 3) {
			return (RWSectionDef) sData.getChild(0);
		}
		return null;
	}

	private RWSectionDef getFooter(RWSectionDef sData) {
		if (sData != null && sData.getChildCount() == 3) {
			return (RWSectionDef) sData.getChild(2);
		}
		return null;
	}
	
	private RWSectionDef getDetails(RWSectionDef sData) {
		if (sData != null && sData.getChildCount() == 3) {
			return (RWSectionDef) sData.getChild(1);
		}
		return null;
	}

	private void addProperty(String key, String cat, String prop,
							 String newVal, StringBuffer format) {
		format.append(key);
		format.append("\u001f");
		format.append(cat);
		format.append("\u001f");
		format.append(prop);
		format.append("\u001f");
		format.append(newVal);
		format.append("\u001e");
	}
}
