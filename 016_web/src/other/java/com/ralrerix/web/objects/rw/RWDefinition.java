/*
 * Structure of a document as reached from its instance, covering lookup of units and controls by
 * id, key or int unit type, default formats per unit type, layouts, thresholds, the clipboard,
 * automatic key generation and transaction elements. Unit types are passed as plain ints.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.FilterDetailsFormatting;
import com.ralrerix.web.objects.RWDocumentViews;
import com.ralrerix.web.objects.TransactionElement;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.List;

public interface RWDefinition 
{
	public com.ralrerix.web.objects.rw.RWInstance getRwInstance();
	
	public RWSectionDef getRootSection();
	
	/**
	 * findUnit and findUnitAnywhere take the same id String and return a single RWUnitDef, while
	 * findUnitsByType and findUnits return arrays.
	 */
	public RWUnitDef findUnit(String id);
	
	public RWUnitDef findUnitAnywhere(String id);
	
	
	/**
	 * getFormatTypes returns an int array for a unit type, the two-argument getDefaultFormat adds
	 * a format type int, and setDefaultFormat takes a whole unit as its template.
	 */
	public WebFormat getDefaultFormat(int RWUnitType);
	
	public int[] getFormatTypes(int RWUnitType);
	
	public WebFormat getDefaultFormat(int RWUnitType, int formatType);
	
	
	public RWGroupBys getGroupBys();
	
	public RWDataSets getDataSets();
	
	public String getID();
	
	public String getName();
	
	public int getKeySeed();
	
	public int getPlaceHolderIndexSeed();
	
	public void setDefaultFormat(RWUnitDef template);
    
	public RWClipboard getClipboard();
    
	/**
	 * Every threshold call declares WebObjectsException; toggleThresholds returns a boolean, while
	 * setThresholdsEnabled returns void.
	 */
	public boolean hasThresholds() throws WebObjectsException; 

	public boolean hasEnabledThresholds() throws WebObjectsException;
	
	public void setThresholdsEnabled(boolean enable) throws WebObjectsException;
	
	public boolean toggleThresholds() throws WebObjectsException;
	
	public boolean canToggleThresholds() throws WebObjectsException;
    
	public RWUnitDef[] findUnitsByType(int unitType);
	
	public RWUnitDef[] findUnits(int unitType, String id);
	
	public RWControl findControl(String key);
	
	/**
	 * The one-argument findControl omits includeDefNode.
	 */
	public RWControl findControl(String key, boolean includeDefNode); 
    
	public boolean isMultiLayout();

	/**
	 * Layouts are reached by count and int index, with getCurrentLayout for the current one.
	 */
	public RWLayoutSectionDef getCurrentLayout();
    
	public int getLayoutCount();
    
	public RWLayoutSectionDef getLayout(int i);
    
	public com.ralrerix.web.objects.FilterDetailsFormatting getFilterDetailsFormatting();
	
	/**
	 * getAutoKey comes in a form without arguments and a form that takes a pattern String.
	 */
	public String getAutoKey();

	public String getAutoKey(String pattern);
	
	public RWUnitDef getContentNode();	
	
	public boolean hasULGroupBys(); 
	
	public List<TransactionElement> getTransactionElements();
	
	public RWDocumentViews getDocumentViews();
	
	public boolean hasOfflineTransaction(); 
    
    public RWAttributeLinks getAttributeLinks();
    
    public String getTheme();
	
}
