package com.ralrerix.web.objects;

/**
 * WebGridWidthsImpl is an implementatio of interface WebGridWidths.
 * <p>
 *
 * 
 */

class WebGridWidthsImpl
     implements WebGridWidths 
{

	//parent instance 
	private WebReportInstanceImpl ownerInstance;
	/**
	 * Name of the property set that holds the scenario and width values read by the getters here.
	 */
	private static final String propertySetCWName = "ColumnWidthProperties";
	private WebPropertySet columnWidthProperties;
	   
	WebGridWidthsImpl(WebReportInstanceImpl ownerInstance) {
		this.ownerInstance = ownerInstance;
		this.columnWidthProperties = null;
	}
	
	public int getColumnScenario() throws WebObjectsException {
		// All getters parse stored strings; a missing or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(getCWProperties().getItemByName("ColumnScenario").getValue());
	}
	
	public int getDefaultHeaderWidth() throws WebObjectsException {
		return Integer.parseInt(getCWProperties().getItemByName("HeaderWidth").getValue());
	}
	
	public int getDefaultGridWidth() throws WebObjectsException {
		return Integer.parseInt(getCWProperties().getItemByName("GridWidth").getValue()); 
	}
	
	
	public void setColumnScenario(int sScenario)
			throws IllegalArgumentException {
		// Widths of 0 are passed; they are only range-checked for scenario 3.
		this.setColumnScenario(sScenario, 0, 0);
	}

	public void setColumnScenario(int sScenario, int headerWidth, int gridWidth)
			throws IllegalArgumentException
	{
		// Only scenarios 1, 2 and 3 are accepted; any other value throws before the delta is
		// touched.
		if( (sScenario!=2)
			&&(sScenario!=1)
			&&(sScenario!=3) )
		{
			throw new IllegalArgumentException("Invalid scenario");  // $NON-NLS-1$
		}
		// scenario 3 takes explicit header and grid widths
		if(sScenario==3)
		{
			if(headerWidth<0||gridWidth<0)
				throw new IllegalArgumentException("Invalid width, should not be negative");  // $NON-NLS-1$
		}

		// The delta is recorded first; the mirrored property values below are best effort, and
		// failures there are ignored.
		ownerInstance.getDelta().appendSetWidthColumnScenario(sScenario,headerWidth,gridWidth);
		// to keep UI and Data consistant, we also save column width scenarios to report instance 
		// at the same time
		try {
			setCWProperty("ColumnScenario", String.valueOf(sScenario));
			setCWProperty("HeaderWidth", String.valueOf(headerWidth));
			setCWProperty("GridWidth", String.valueOf(gridWidth));
		} catch (WebObjectsException e) {
			// ignore
		}
	}


	public int getExtraWidth() throws WebObjectsException {
		return Integer.parseInt(getCWProperties().getItemByName("ExtraWidth").getValue());
	}

	public void setExtraWidth(int width) throws WebObjectsException {
		if(width<-1) {
			throw new IllegalArgumentException("invalid width, should be greater than or equal to -1");  //$NON-NLS-1$
		}
		// -1 means auto-size, which restores the property default instead of storing "-1".
		if(width==-1) {
			// set default
			ownerInstance.setDefaultForProperty(4,
					propertySetCWName, "ExtraWidth");
			return;
		}
		ownerInstance.setProperty(4,
				propertySetCWName, "ExtraWidth", String.valueOf(width));
	}
	
	public int getRowScenario() throws WebObjectsException {
		return Integer.parseInt(getCWProperties().getItemByName("RowScenario").getValue());
	}
	
	public int getRowHeight() throws WebObjectsException {
		return Integer.parseInt(getCWProperties().getItemByName("RowHeight").getValue()); 
	}
	
	public void setRowScenario(int scenario)
			throws IllegalArgumentException {
		this.setRowScenario(scenario, 0);
	}

	public void setRowScenario(int scenario, int height)
			throws IllegalArgumentException {
		// Row scenarios are limited to 2 and 3; a negative height is rejected only for 3.
		if( (scenario!=2)
			&&(scenario!=3)
			 )
		{
			throw new IllegalArgumentException("Invalid scenario");  // $NON-NLS-1$
		}
		// scenario 3 is the fixed row height setting
		if(scenario==3)
		{
			if(height<0)
				throw new IllegalArgumentException("Invalid row height, for fixed setting, height should not be negative");  // $NON-NLS-1$
		}

		ownerInstance.getDelta().appendSetWidthRowScenario(scenario, height);

		// to keep UI and Data consistant, we also save row scenarios to report instance 
		// at the same time
		try {
			setCWProperty("RowScenario", String.valueOf(scenario));
			setCWProperty("RowHeight", String.valueOf(height));
		} catch (WebObjectsException e) {
			// ignore
		}
	}
	

	
	/**
	 * sets column width for specified web object
	 * @param width default column width for web object
	 * @param target object whose column width is set
	 * 
	 */
	public void setWidth(int width, WebObjectInfo target) {
		this.setWidth(width, target, 0);
	}

	public void setWidth(int width, WebObjectInfo target, int subtotal) {
		if(width<-1) {
			throw new IllegalArgumentException("invalid width, should be greater than or equal to -1");  //$NON-NLS-1$
		}
		if (target == null) {
			throw new IllegalArgumentException("invalid target, which is null.");  //$NON-NLS-1$
		}

		// Type 4 targets go to the metric width call, which takes no subtotal; all other types go
		// to the header call with the subtotal level.
		if(target.getType()== 4){ // Control for Metrics
			ownerInstance.getDelta().appendSetWidthMetric(target.getID(), width);
		} else { // control for Attributes & Attributes Forms
			ownerInstance.getDelta().appendSetWidthHeader(target.getID(), target.getType(),
				subtotal, width);
		}
	}
	
	public void setMetricsHeaderWidth(int width) 
	{
		if(width<-1) {  //set width to -1 will lead to auto-size.
			throw new IllegalArgumentException("invalid width, should be greater than or equal to -1");
		}
		ownerInstance.getDelta().appendSetMetricsWidthHeader(width);
	}

	public void clearWidth(int columnClass) throws WebObjectsException {

		// Classes 1 and 3 are cleared through the delta; class 2 resets the extra width to its
		// default; anything else throws.
		if (columnClass==3
			||columnClass==1) {
			ownerInstance.getDelta().appendSetWidthClear(columnClass);
		} else if(columnClass==2) {
			setExtraWidth(-1);
		} else {
			throw new IllegalArgumentException("invalid column class, only can be a value in com.ralrerix.webapi.EnumDSSXMLColumnClass");  //$NON-NLS-1$
		}
	}

	public void clearAllWidths() throws WebObjectsException {
		ownerInstance.getDelta().appendSetWidthClear(3);
		ownerInstance.getDelta().appendSetWidthClear(1);
		setExtraWidth(-1);
	}

	// set column property names/values in related property sets 
	private void setCWProperty(String propName, String propValue)
		throws WebObjectsException {
		WebPropertyImpl prop = (WebPropertyImpl)getCWProperties().getItemByName(propName);
		// Writing the value here only mirrors the delta, so the dirty state is put back as it was
		// before.
		boolean isDirty = prop.isDirty();
		prop.setValue(propValue);
		// setValue always marks the property dirty, so restore its previous dirty state
		prop.setDirty(isDirty);
	}

	// get lazy-loaded propertySets instance for Column Width Preference
	private WebPropertySet getCWProperties() throws WebObjectsException {
		if(columnWidthProperties==null){
			// The property set name is added to the request filter before the first fetch so the
			// set is loaded; the check keeps it from being added twice.
			SimpleList listRequestFilter = ownerInstance.getPropertySetFilter(4);
			boolean hasCWPropSet = false;
			for(int i=0; i<listRequestFilter.size(); i++){
				if(propertySetCWName.equals((String)listRequestFilter.item(i))){
					hasCWPropSet = true;
					break;
				}
			}
			if( !hasCWPropSet ){
				listRequestFilter.add(propertySetCWName);
			}
			columnWidthProperties = ownerInstance.getPropertySets(4).getItemByName(propertySetCWName);
		}

		return columnWidthProperties;
	}
}
