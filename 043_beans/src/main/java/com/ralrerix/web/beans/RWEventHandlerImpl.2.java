package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Auxiliary object to help the RWBean handle events
 */
class RWEventHandlerImpl extends ObjectEventHandlerImpl implements EnumRWBeanEvents, EnumViewBeanEvents {

	private boolean partialDisplayEvent = false;

	/**
	 * Handles a graph-control action. A non-empty sub-action is passed to the manipulator as is;
	 * otherwise the element key must name a grid/graph unit. It resets partialDisplayEvent first
	 * so a flag from an earlier event never carries over.
	 */
	private boolean handleApplyGraphControlAction(RWBeanImpl bean, WebEvent event) throws WebBeanException, WebObjectsException {
		partialDisplayEvent = false;
		RWGridGraphDef graphObj = null;

		String subAction = event.getArgumentValue(2048137);
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric argument, so
		// these three arguments are required on both paths.
		int keyForm = Integer.parseInt(event.getArgumentValue(2048122));
		int includeTargetAxis = Integer.parseInt(event.getArgumentValue(2048123));
		int removeTargetAxis = Integer.parseInt(event.getArgumentValue(2048124));

		if ( StringUtils.isNotEmpty(subAction) ) {
			getRWManipulator(bean).applyGraphControlAction(subAction, removeTargetAxis, keyForm, includeTargetAxis);
		} else {
			String elementKey = event.getArgumentValue(2048007);
			// The cast comes before the null check, so a key naming a unit of another type throws
			// ClassCastException rather than the IllegalArgumentException below.
			graphObj = (RWGridGraphDef)getDefinition(bean).findUnit(elementKey);
			// graphObj stays null on the sub-action path, so the control-bit branch further down
			// only runs for element-key requests.
			if ( graphObj != null ) {
				getRWManipulator(bean).applyGraphControlAction(elementKey, removeTargetAxis, keyForm, includeTargetAxis);
			} else {
				throw new IllegalArgumentException("Could not find grid graph object with key: " + elementKey);
			}
		}

		// Explicit target keys take precedence over the control bits. When they are present, the
		// control-bit branch is skipped even if a graph was found.
		String  targetKeys = event.getArgumentValue(2048116);
		if ( StringUtils.isNotEmpty(targetKeys) ) {
			String goTargetKeys = event.getArgumentValue(2048138);
			// Only the exact value "1" narrows the refresh to the listed units. Any other value,
			// including empty, turns partial display off for the whole bean.
			if ( "1".equals(goTargetKeys) ) {
				this.partialDisplayEvent = true;

				StringTokenizer tokens = new StringTokenizer(targetKeys, "\u001e");
				List list = new ArrayList(tokens.countTokens());
				while ( tokens.hasMoreTokens() ) {
					list.add(tokens.nextToken());
				}

				bean.addPartialDisplayUnitKeys(Collections.enumeration(list));
			} else {
				bean.disablePartialDisplay();
			}
		} else if ( graphObj != null ) {
			// sControls is a bit mask of axes whose controls to follow. For example, 3 adds
			// targets from axis 1 and axis 2, 2 adds only axis 2, and 0 sets the flag but adds
			// nothing.
			int controls = -1;

			String  sControls = event.getArgumentValue(2048126);
			if (StringUtils.isNotEmpty(sControls)){
				this.partialDisplayEvent = true;
				controls = Integer.parseInt(sControls);

				if ((controls & 1) == 1){
					addPartialDisplayUnits(bean, graphObj, 1);
				}
				if ((controls & 2) == 2){
					addPartialDisplayUnits(bean, graphObj, 2);
				}
			}
		}

		return true;
	}
	
	/**
	 * Adds the targets of every control on one template axis of the graph to the bean's partial
	 * display. A WebObjectsException while reading the template is swallowed and leaves template
	 * null, so nothing is added and no error reaches the caller.
	 */
	private void addPartialDisplayUnits(RWBean bean, RWGridGraphDef graph, int axisId){
		WebAxis targetAxis;
		WebTemplate template = null;
		
		try{
		    template = graph.getViewInstance().getTemplate();
		}catch(WebObjectsException e){};

		if (template != null){
			targetAxis = template.getAxis(axisId);
			for ( int i = 0, size = targetAxis.size(); i < size; i++ ) {
				WebTemplateUnit templateUnit = targetAxis.get(i);
				// Units without a control have no targets and are skipped.
				if (templateUnit.getControl() != null)
					bean.addPartialDisplayUnits(templateUnit.getControl().getTargets());		
			}
		}
	}

	/**
	 * Sets one filter-details formatting property. If a unit key is given, the change applies only
	 * to that field. Otherwise it applies to the whole document definition. If either the
	 * formatting key or the property is empty, nothing changes, yet the method still returns true.
	 */
	private boolean handleSetFilterDetailsFormatting( RWBeanImpl bean, WebEvent event)
			throws WebException, WebBeanException, WebObjectsException {
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetFilterDetailsFormatting", "ENTRY");
		try {
			String unitKey = event.getArgumentValue(2048012);
			RWFieldDef rwField = null;
			// getField throws WebException when the key does not resolve to a field, so a bad key
			// never falls back to the document-level change.
			if (StringUtils.isNotEmpty(unitKey))
				rwField = getField(bean, event);
			String formattingKey = event.getArgumentValue(2048156);
			String property = event.getArgumentValue(2048157);
			if (StringUtils.isNotEmpty(formattingKey) && StringUtils.isNotEmpty(property)){ 	
				if (rwField != null)
					rwField.getFilterDetailsFormatting().set(formattingKey, property);  	// local change to the field's filter formatting
				else
					bean.getRWInstance().getDefinition().getFilterDetailsFormatting().set(formattingKey, property);    // change on the whole document definition
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetFilterDetailsFormatting", "RETURN");
		}
		return result;
	}
	
	/**
	 * Resolves argument 2048012 to a field definition. instanceof also rejects null, so an unknown
	 * key and a non-field unit both raise the same WebException.
	 */
	private RWFieldDef getField( RWBeanImpl rwBean, WebEvent event) throws WebObjectsException, WebBeanException, WebException {
		String fieldId = event.getArgumentValue(2048012);

		RWDefinition rwDefinition = rwBean.getRWInstance().getDefinition();
		RWUnitDef unitDef = rwDefinition.findUnit(fieldId);

		if ( !(unitDef instanceof RWFieldDef) ) {
			throw new WebException("Invalid unit key passed in. The key does not correspond to a field");
		} 

		return (RWFieldDef)unitDef;
	}
	
	private boolean handleAddHtmlContainer(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException{
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddHtmlContainer", "ENTRY");
		try {
			String parentKey = event.getArgumentValue(2048007);
			String objectKey = event.getArgumentValue(2048012);
			
			// The cast runs before the null check, so a key naming a non-section unit throws
			// ClassCastException.
			RWSectionDef parentDef = (RWSectionDef)getDefinition(bean).findUnit(parentKey);
	
			if ( parentDef == null ) {
				throw new IllegalArgumentException("Could not find section with key: " + parentKey);
			} 
			
			// 107: HTML container field
			RWFieldDef childDef = (RWFieldDef)parentDef.addChild(107, objectKey);
			
			// Field properties are set before position, alignment and container properties, all on
			// the newly added child. If any step throws, the child stays added to the parent.
			setObjectFieldProperties(event, childDef);
	
			// Position
			setObjectPosition(event, childDef.getFormat());
					
			// Alignment
			setPropertyValueWithDependencies( event, 2048099, childDef.getFormat(), "FormattingAlignment", "Horizontal");
			
			setHtmlContainerProperties(event, childDef.getFormat());
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddHtmlContainer", "RETURN");
		}
		return result;
	}
	
	private boolean handleSetCurrentLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentLayout");

			String objectKey = event.getArgumentValue(2048007);
			getRWManipulator(bean).setCurrentLayout(objectKey);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentLayout", String.valueOf(result));
		}
		return result;
		
	}
	
	private boolean handleRemoveLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveLayout");

			String objectKey = event.getArgumentValue(2048007);
			String removeUnits = event.getArgumentValue(2048176);
			boolean removeUnitsBool = false;
			// Boolean.valueOf is true only for "true", ignoring case. Any other non-empty text,
			// such as "1", keeps the units.
			removeUnitsBool = StringUtils.isNotEmpty(removeUnits) ? Boolean.valueOf(removeUnits).booleanValue() : false;
			getRWManipulator(bean).removeLayout(objectKey, removeUnitsBool);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveLayout", String.valueOf(result));
		}
		return result;
	}

	private boolean handleMoveLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveLayout");
			String key = event.getArgumentValue(2048007);
			RWUnitDef unit = getDefinition(bean).findUnit(key);
			if ( unit != null ) {
				// Only layout sections may be moved. Both failure cases throw before the
				// manipulator is called, so the definition is left unchanged.
				if ( unit instanceof RWLayoutSectionDef ) {
					String targetKey = event.getArgumentValue(2048036);
					getRWManipulator(bean).moveLayout(key, targetKey);
				} else {
					throw new IllegalArgumentException("Unit with key '" + key + "' is not a layout.");					
				}
			} else {
				throw new IllegalArgumentException("Could not find any unit definition with key: " + key);
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMoveLayout", String.valueOf(result));
		}
		return result;
	}

	private boolean handleAddLayout(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLayout");
			String objectKey = event.getArgumentValue(2048007);
			String targetKey = event.getArgumentValue(2048036);
			String newObjectID = event.getArgumentValue(2048020); 
			getRWManipulator(bean).addLayout(objectKey, targetKey, newObjectID);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLayout", String.valueOf(result));
		}
		return result;
	}

	private boolean handleImportDocument( RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleImportDocument");
			String docID = event.getArgumentValue(2048001);
			String targetKey = event.getArgumentValue(2048036);
			String replaceStr = event.getArgumentValue(2048175);
			// Only the exact string "1" requests replacing everything. An empty or absent value
			// means false.
			boolean replaceAll = StringUtils.isEqual(replaceStr, "1");
			getRWManipulator(bean).importDocument(docID, targetKey, replaceAll);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleImportDocument", String.valueOf(result));
		}
		return result;
	}

	private boolean handleChangeDataSet( RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeDataSet");
			String objectKey = event.getArgumentValue(2048012);
			RWUnitDef unit = getDefinition(bean).findUnit(objectKey);
			if ( unit != null ) {
				// 52: grid/graph unit
				if ( unit.getType() == 52 ) {
					String newDataSetID = event.getArgumentValue(2048031);
					if(!StringUtils.isEmpty(newDataSetID)){
						// change data set
						RWGridGraphDef graph=(RWGridGraphDef)unit;
						graph.setDataSet(newDataSetID);
					}
				} else {
					throw new IllegalArgumentException("Given key '" + objectKey + "' is not type '" + 52 + "', but instead '" + unit.getType() + "'");
				}
			} else {
				throw new IllegalArgumentException("Could not find any unit definition with key: " + objectKey);
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeDataSet", String.valueOf(result));
		}
		return result;
	}	

	private boolean handleToggleThresholds(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleToggleThresholds");
			getDefinition(bean).toggleThresholds();
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleToggleThresholds", String.valueOf(result));
		}
		return result;
	}
	
	/**
	 * Sets the export mode on one settings object. Mode is -1 when absent or unparseable. A
	 * category that fails to parse or look up falls back to the default settings rather than
	 * failing.
	 */
	private boolean handleSetExportSettings(RWBeanImpl bean, WebEvent event) throws WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExportSettings");
			// get parameters
			String sMode = event.getArgumentValue(2048095);
			String sCategory = event.getArgumentValue(2048092);
			String sRange = event.getArgumentValue(2048159);
			// find export settings object of this category
			int mode = -1;
			RWExportSettings settings = null;
			if (StringUtils.isNotEmpty(sCategory)) {
				try {
					int category = Integer.parseInt(sCategory);
					settings = bean.getRWInstance().getExportSettings(category);
				}
				catch (Exception e) {
					settings = null;
				}
			}
			// parse the mode
			if (StringUtils.isNotEmpty(sMode)) {
				try {
					mode = Integer.parseInt(sMode);
				}
				catch (Exception e) {
					mode = -1;
				}
			}
			// parse the range
			if (StringUtils.isNotEmpty(sRange)) {
				// the range belongs to the Excel export settings (category 4)
				settings = bean.getRWInstance().getExportSettings(4);
				int range = 1;
				try {
					range = Integer.parseInt(sRange);
				} catch(Exception e) {
				    range = 1;		    
				}
				((RWExcelExportSettings)settings).setRange(range);
			}
			// Reached when no category was given, the lookup failed or returned null, and no range
			// was supplied.
			if (settings == null) {
				// use the default export settings instead
				settings = bean.getRWInstance().getExportSettings();
			}
			settings.setMode(mode);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExportSettings", String.valueOf(result));
		}
		return result;
	}
	
	/**
	 * Keeps the bean's current execution mode unless argument 2048092 holds a valid integer.
	 * Non-numeric input is ignored silently.
	 */
	private void setExecutionMode(RWBeanImpl rwBean, WebEvent event){
		        
        int mode = rwBean.getExecutionMode();
        
        if (!WebEventUtils.isEmpty(event, 2048092)){
            try{
                mode = Integer.parseInt(event.getArgumentValue(2048092));
            }catch(NumberFormatException e){
            }
        }
        rwBean.setExecutionMode(mode);
                
    }
	
	
	/**
	 * The result is never set to true here, so this handler always reports false even when the
	 * mode was applied.
	 */
	private boolean handleSetExecutionMode(RWBeanImpl rwBean, WebEvent event) {
        	boolean result = false;
        	if (Log.logger.isLoggable(Level.FINE))
    			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExecutionMode", "ENTRY");
        	try{
        		setExecutionMode(rwBean, event);
        	} finally{
        		if (Log.logger.isLoggable(Level.FINE))
        			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetExecutionMode", "RETURN");
        	}
        	return result;
        }
	
	private boolean handleRevertToFormatDefaults(RWBeanImpl bean, WebEvent event) throws WebBeanException, WebObjectsException{
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRevertToFormatDefaults", "ENTRY");
		try {
			String keysStr = event.getArgumentValue(2048076);
			// StringTokenizer throws NullPointerException if the keys argument is absent. Units
			// before an unknown key are already reverted when the exception is thrown, so
			// reverting is not all-or-nothing.
			StringTokenizer tokenizer = new StringTokenizer(keysStr, "\u001e");
			RWDefinition rwDefinition = getDefinition(bean);
			while(tokenizer.hasMoreTokens()){
				String key = tokenizer.nextToken();
				RWUnitDef unit = rwDefinition.findUnit(key);
				if(unit != null)
					unit.revertToFormatDefaults();
				else
					throw new IllegalArgumentException("Could not find unit with key: " + key);
			}
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRevertToFormatDefaults", "RETURN");
		}
		return result;
	}

	private boolean handleRefresh(RWBeanImpl bean, WebEvent event) throws WebBeanException, WebObjectsException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRefresh");
			String paramStr = event.getArgumentValue(2048059);
			String resetPromptsStr = event.getArgumentValue(2048060);
			String clearCacheStr = event.getArgumentValue(2048143);
			boolean resetPrompts = false;
			boolean releaseCache = false;
			boolean clearCache = false;
			// Each flag is false unless its argument is exactly "true", ignoring case. Note that
			// paramStr controls releasing the cache, while clearCacheStr controls clearing it.
			if ( StringUtils.isNotEmpty(resetPromptsStr) ) {
				resetPrompts = Boolean.valueOf(resetPromptsStr).booleanValue();
			}
			if (StringUtils.isNotEmpty(paramStr)) {
				releaseCache = Boolean.valueOf(paramStr).booleanValue();
			}
			if (StringUtils.isNotEmpty(clearCacheStr)) {
				clearCache = Boolean.valueOf(clearCacheStr).booleanValue();
			}
			bean.refresh(releaseCache, resetPrompts, clearCache);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleRefresh", String.valueOf(result));
		}
		return result;
	}
}
