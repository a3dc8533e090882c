/*
 * Collects the lookup objects (targets of type 12, 47 or 1) that a report grid shows in its titles
 * and page-by headers, the elements each one shows and the form indexes tied to them, then writes
 * everything into a JSON object as the "attMap" and "formMap" arrays. Attribute records sit in
 * _attInfos, and _attIndexMap maps an object ID to its position there, so an index stays fixed
 * once it is assigned. Forms follow the same pattern with _formInfos and _formIndexMap, keyed by
 * "attID_formID". Callers first pass headers and title or template units through getAttIndex and
 * updateElementMap, which fill these structures through getAttInfo. addJson comes last, because it
 * releases most of the maps.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.WebViewInstance;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Internal helper which scans titles and template units and builds the attribute/form/element maps
 * that are written to the grid JSON, so that elements can be looked up on the client side.
 */
class ElementsMapJsonHelper {
	
	/**
	 * Attribute records in first-seen order; each record's position is the index stored in
	 * _attIndexMap and also its position in the attMap JSON array.
	 */
	List/*<AttInfo>*/ _attInfos = new ArrayList/*<AttInfo>*/();
	private Map/*<String,Integer>*/ _attIndexMap = new HashMap/*<String,Integer>*/();
	/**
	 * Identity-keyed set of title units already handled by updateAttFormsMap, so each unit object
	 * adds its form index at most once, even when other units are equal to it.
	 */
	private Map/*<WebTitleUnit,WebTitleUnit>*/ _attForms = new IdentityHashMap();
	/**
	 * Only the presence of a key is checked by shouldGenerateParentElementIndex; the stored value
	 * is never read.
	 */
	private Map/*<String,boolean>*/ _unitPEIXEnableMap = new HashMap();	// key is title unit target id and value is boolean
	private Map/*<String,boolean>*/ _unitPFVIXEnableMap = new HashMap();	// key is title unit target id and value is boolean
	private Map/*<String,Integer>*/ _formIndexMap = new HashMap/*<String,Integer>*/();
	private List/*<FormInfo>*/ _formInfos = new ArrayList/*<FormInfo>*/();
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ElementsMapJsonHelper";
	/**
	 * Set on the first updatePageByElementMap call, so the page headers are scanned at most once
	 * for each helper.
	 */
	private boolean pageByElementMapUpdated;
	ViewBean _viewBean;
	
	ElementsMapJsonHelper(ViewBean viewBean){
		_viewBean = viewBean;
	}

	// Appends the header's form index to its attribute's display forms map,
	// once for each attribute form title unit.
	void updateAttFormsMap(WebHeader header){
		WebTitleUnit tu = header.getParentTitleUnit();
		
		try{
			
			// we only want to handle the attribute form
			if(tu == null || tu.getTarget() == null || tu.getTarget().getType() != 21 || _attForms.containsKey(tu) ){
				return;
			}
			_attForms.put(tu, tu);
			// A negative form index means none was found, and the forms map is left unchanged.
			int formIndex = WebElementHelper.getFormIndex(header.getWebElement().getID(), header.getDisplayName());
			if(formIndex >= 0){
				// The form index goes to the attribute that owns the header's elements, looked up
				// by its target ID; an attribute not yet registered by getAttInfo is skipped.
				Integer attIndex = (Integer)_attIndexMap.get(header.getWebElementsTitleUnit().getTarget().getID());
				if(attIndex != null){
					AttInfo ai = (AttInfo)_attInfos.get(attIndex.intValue());
					// Builds a comma-separated list: for form indexes 2 and then 5, the string
					// goes from "" to "2" to "2,5".
					if(ai.attFormsMap.length() > 0){
						ai.attFormsMap = ai.attFormsMap + ",";
					}
					ai.attFormsMap = ai.attFormsMap + formIndex;
				}
			}
			
		}catch(WebObjectsException ex){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "updateAttFormsMap", "EXCEPTION", ex);
		}
	}
	/**
	 * Climbs from the unit through its parents and returns the index of the first unit whose
	 * target is a lookup object that is already registered; it returns -1 if there is none, for a
	 * null unit, or on a lookup failure.
	 */
	int getAttIndex(WebTitleUnit unit){
		if(unit == null){
			return -1;
		}
		try{
		WebObjectInfo att = unit.getTarget();
		if(isValidLookupObject(att)){
			if(_attIndexMap.containsKey(att.getID())){
				int attIndex = ((Integer)_attIndexMap.get(att.getID())).intValue();
				return attIndex;
			}
		}

		if(unit.getParent() == null){
			return -1;
		}else{
			return getAttIndex(unit.getParent());
		}
		} catch (WebObjectsException ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttIndex", "EXCEPTION", ex);
			return -1;
		}
	}
	/**
	 * Uses the same "attID_formID" key as getFormInfo and setFormIndex; returns -1 when either
	 * argument is null or no entry exists.
	 */
	int getFormIndex(WebAttribute att, WebAttributeForm form){
		if(att != null && form != null){
			String attID = att.getID();
			String formID = form.getID();
			String attAndFormIdKey = attID + "_" + formID;
			if(_formIndexMap.containsKey(attAndFormIdKey)){
				int attIndex = ((Integer)_formIndexMap.get(attAndFormIdKey)).intValue();
				return attIndex;
			}
		}
		return -1;
	}
	/**
	 * The same three type codes are tested directly in updateElementMap, so both places must
	 * change together.
	 */
	boolean isValidLookupObject(WebObjectInfo attOrMetric){
		return attOrMetric != null && (attOrMetric.getType() == 12 ||
				attOrMetric.getType() == 47 ||
				attOrMetric.getType() == 1);
	}
	int getAttIndex(WebHeader header){
		// Records the header's form index before resolving, so the attribute's displayFormsMap
		// grows as headers are visited.
		updateAttFormsMap(header);

		//important: we want att index in global attribute map of grid.
		
		return getAttIndex(header.getWebElementsTitleUnit());
	}
	void updateElementMap(WebTitleUnit unit) throws WebObjectsException, WebBeanException{
		// Finds the template unit by climbing to the enclosing WebTitle, then fills the element
		// maps below this unit.
		WebTemplateUnit templateUnit = getTemplateUnit(unit);
		updateElementMap(unit, templateUnit);
	}
	
	
	// Walks down the title unit and its children until a lookup object is found and updates its element map.
	void updateElementMap(WebTitleUnit unit, WebTemplateUnit templateUnit) throws WebObjectsException, WebBeanException{
		WebObjectInfo att = unit.getTarget();
		
		if(att.getType() == 12 ||
				att.getType() == 47 ||
				att.getType() == 1){
			
			AttInfo attInfo = getAttInfo(att);
			// Units on axis 3 take their elements from the page-by headers instead, through a
			// single scan of the page headers.
			if ( templateUnit.getAxisIndex() == 3){
				updatePageByElementMap();
			}else{
				// The first unit seen for an attribute supplies its element list; later units for
				// the same attribute leave it unchanged.
				if(attInfo.elementMap == null){
					attInfo.elementMap = unit.getWebElements();
				}
			}
		}else{
			// Targets that are not lookup objects are descended into recursively, passing the same
			// template unit down.
			Enumeration enumer = unit.getChildEnum();
			while(enumer.hasMoreElements()){
				WebTitleUnit child = (WebTitleUnit)enumer.nextElement();
				updateElementMap(child, templateUnit);
			}
		}
	}
	
	boolean shouldGenerateParentElementIndex(String titleUnitID){
		// True once enablePEIX has registered this target ID.
		return _unitPEIXEnableMap.get(titleUnitID) != null;
	}
	
	boolean shouldGeneratePFVIX(String titleUnitID){
		return _unitPFVIXEnableMap.get(titleUnitID) != null;
	}
	void updateElementMap(WebTemplateUnit templateUnit) throws WebObjectsException, WebBeanException{
		// Starts from the grid's title for this template unit; does nothing when the view has no
		// instance.
		WebReportGrid grid = getGrid();
		if(grid != null){
			WebTitle title = grid.getTitle(templateUnit);
			this.updateElementMap(title, templateUnit);
		}
	}
	private WebReportGrid getGrid() throws WebObjectsException, WebBeanException{
		WebViewInstance viewInstance = _viewBean.getViewInstance();
		if(viewInstance == null){
			return null;
		}
		
		return viewInstance.getGridData().getWebReportGrid();
	}
	
	void updatePageByElementMap() throws WebBeanException, WebObjectsException{
	
			// check if already updated
			if(pageByElementMapUpdated)
				return;
			// The flag is set before the null checks, so a run that finds no grid or no page
			// headers is not retried.
			pageByElementMapUpdated = true;
			
			WebReportGrid grid = getGrid();
			if(grid == null)
				return;
			
			WebGridHeaders pageHeaders = grid.getPageHeaders();
			if(pageHeaders == null)
			{
				return;
			}
			
			int pgSize = pageHeaders.size();
			// Each page-by entry is walked as a chain: the current header of one level, then that
			// header's children, until a level has no current element or no children.
			for( int j=0; j<pgSize; j++ )
			{
				WebHeaders riMyPageHeaders = pageHeaders.get( j );
	
				while( riMyPageHeaders != null )
				{
					WebHeader riSelectedWebHeader = riMyPageHeaders.getCurrentElement( );
					if( riSelectedWebHeader == null )
						break;
	
					// Only type 12 targets are recorded; each one gets a new element map holding
					// just the selected element, which replaces any list set earlier, and is
					// marked as page-by.
					if(riSelectedWebHeader.getWebElementsTitleUnit() != null && 
							riSelectedWebHeader.getWebElementsTitleUnit().getTarget() != null &&
							riSelectedWebHeader.getWebElementsTitleUnit().getTarget().getType() == 12){
						
							AttInfo attInfo = (AttInfo)getAttInfo((WebAttribute)riSelectedWebHeader.getWebElementsTitleUnit().getTarget());
							attInfo.isPageBy = true;
							attInfo.elementMap = new ArrayList(); 
							attInfo.elementMap.add(riSelectedWebHeader.getWebElement());
							updateAttFormsMap(riSelectedWebHeader);
					}
	
					riMyPageHeaders = riSelectedWebHeader.getChildren( );
				}
			}
	}
	/**
	 * Recurses through parents until it reaches a WebTitle and returns that title's template unit.
	 */
	private WebTemplateUnit getTemplateUnit(WebTitleUnit titleUnit) throws WebObjectsException{
		if(titleUnit instanceof WebTitle){
			return ((WebTitle)titleUnit).getWebTemplateUnit();
		}else{
			return getTemplateUnit(titleUnit.getParent());
		}
	}
	/**
	 * Returns one encoded string for each element, in list order, or an empty array for a null
	 * list; form maps use display names and attribute maps use element IDs.
	 */
	private String[] generateElementsJsonStringArray(List/* WebElement*/ elementMap, boolean isForAttForm){
		String[] elements;
		if(elementMap != null){
			elements = new String[elementMap.size()];
			int iSize = elementMap.size();
			for(int i = 0; i < iSize; i++){
				if (isForAttForm) {
					// form elements are written by display name
					elements[i] = HTMLHelper.encode(((WebElement)elementMap.get(i)).getDisplayName());
				}else{
					elements[i] = HTMLHelper.encode(((WebElement)elementMap.get(i)).getID(), false);
				}
			}
		}else{
			elements = new String[0];
		}
		return elements;
	}
	
	/**
	 * Registers an attribute on first sight: with two records already stored, a new ID gets index
	 * 2 and its record is appended at position 2, so the list position and the map value stay
	 * equal.
	 */
	AttInfo getAttInfo(WebObjectInfo attribute) {
		AttInfo ai;
		Integer index = (Integer) _attIndexMap.get(attribute.getID());
		if (index == null) {
			index = _attInfos.size();
			ai = new AttInfo(attribute);
			_attInfos.add(ai);

			_attIndexMap.put(attribute.getID(), index);
		} else {
			ai = (AttInfo) _attInfos.get(index.intValue());
		}
		return ai;
	}
	
	/**
	 * Same get-or-create pattern as getAttInfo, keyed by "attID_formID"; returns null for null or
	 * empty IDs, and a new record's formElementMap stays null until a caller sets it.
	 */
	FormInfo getFormInfo(String attID, String formID){
		FormInfo fi = null;
		if(attID == null || formID == null || StringUtils.isEmpty(attID) || StringUtils.isEmpty(formID)){
			return fi;
		}
		Integer index = (Integer)_formIndexMap.get(attID+"_"+formID);
		if(index == null){
			index = _formInfos.size();
			fi = new FormInfo(attID, formID);
			_formInfos.add(fi);
			
			_formIndexMap.put(attID+"_"+formID, index);
		}else{
			fi = (FormInfo)_formInfos.get(index.intValue());
		}
		return fi;
	}
	
	/**
	 * @param attID
	 * @param formID
	 * @return the stored index for the attribute and form, or -1 if there is none
	 */
	int getFormIndex(String attID, String formID){
		if(attID == null || formID == null){
			return -1;
		}
		int index = -1;
		if(_formIndexMap.containsKey(attID+"_"+formID)){
			index = ((Integer)_formIndexMap.get(attID+"_"+formID)).intValue();
		}
		return index;
	}
	
	/**
	 * Stores the index directly, replacing any value that getFormInfo assigned for the pair; null
	 * IDs are ignored.
	 */
	void setFormIndex(String attID, String formID, Integer index){
		if(attID == null || formID == null){
			return;
		}
		_formIndexMap.put(attID+"_"+formID, index);
	}
	
	/**
	 * Marks the target ID for shouldGenerateParentElementIndex; a null unit or target is ignored,
	 * and a lookup failure leaves the map unchanged.
	 */
	void enablePEIX(WebTitleUnit titleUnit){
		try {
			if(titleUnit != null){
				WebObjectInfo titleUnitTarget = titleUnit.getTarget();
				if(titleUnitTarget != null){
					_unitPEIXEnableMap.put(titleUnitTarget.getID(), true);
				}
			}
		} catch (WebObjectsException e) {
		}
	}
	/**
	 * Marks the target ID for shouldGeneratePFVIX, with the same null and failure handling as
	 * enablePEIX.
	 */
	void enablePFVIX(WebTitleUnit titleUnit){
		try {
			if(titleUnit != null){
				WebObjectInfo titleUnitTarget = titleUnit.getTarget();
				if(titleUnitTarget != null){
					_unitPFVIXEnableMap.put(titleUnitTarget.getID(), true);
				}
			}
		} catch (WebObjectsException e) {
		}
	}
	
	/**
	 * Writes attMap with one object per attribute (id, n, isPageBy, encoded element IDs,
	 * displayFormsMap) and formMap with one object per form (attID, formID, encoded display
	 * names), both in index order so a stored index addresses its array entry.
	 */
	void addJson(JsonGenerator jg){
		if(_attInfos == null){
			return;
		}
		JsonGenerator n[] = new JsonGenerator[_attInfos.size()];
		
		int count = 0;
		for(Iterator iter = _attInfos.iterator(); iter.hasNext();){
			AttInfo ai = (AttInfo)iter.next();
			String[] elements = generateElementsJsonStringArray(ai.elementMap, false);
			
			JsonGenerator jgAttMap = new JsonGenerator();
			jgAttMap.setProperty("id", ai.att.getID());
			jgAttMap.setProperty("n", ai.att.getName());
			jgAttMap.setProperty("isPageBy", ai.isPageBy);
			jgAttMap.setProperty("elementMap", elements);
			if(ai.attFormsMap == null){
				ai.attFormsMap = "";
			}
			jgAttMap.setProperty("displayFormsMap", ai.attFormsMap);
			
			n[count++] = jgAttMap; 
		}
		
		jg.setProperty("attMap", n);
		
		
		// form element map
		JsonGenerator fn[] = new JsonGenerator[_formInfos.size()];
		
		count = 0;
		for(Iterator iter = _formInfos.iterator(); iter.hasNext();){
			FormInfo fi = (FormInfo)iter.next();
			String[] elements = generateElementsJsonStringArray(fi.formElementMap, true);

			JsonGenerator jgAttFormMap = new JsonGenerator();
			jgAttFormMap.setProperty("attID",fi.attID);
			jgAttFormMap.setProperty("formID",fi.formID);
			jgAttFormMap.setProperty("elementMap",  elements);

			
			fn[count++] = jgAttFormMap;
		}
		
		jg.setProperty("formMap", fn);
		
		// release the maps
		_attInfos = null;
		_attIndexMap = null;
		_unitPEIXEnableMap = null;
		_unitPFVIXEnableMap = null;
	}

	/**
	 * One attribute form; its position in _formInfos is the value stored in _formIndexMap.
	 */
	static class FormInfo{
		FormInfo(String attID, String formID){
			this.attID = attID;
			this.formID = formID;
		}
		String attID;
		String formID;
		List/* form elements*/ formElementMap;
	}
	
	/**
	 * Data for one attribute: its element list, its comma-separated display form indexes, and
	 * whether its element came from the page-by area.
	 */
	static class AttInfo {
		WebObjectInfo att;
		List/* WebElement for att*/ elementMap;
		String attFormsMap = "";
		boolean isPageBy;

		AttInfo(WebObjectInfo attribute) {
			att = attribute;
		}
	}
}
