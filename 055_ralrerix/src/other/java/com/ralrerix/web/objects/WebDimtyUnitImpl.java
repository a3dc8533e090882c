/*
 * Holds one dimensionality unit: key, type, aggregation, filtering, grouping, relative position
 * and an optional target object. Package-private setters for key and type let the owning
 * collection assign them, and setTarget accepts only a target whose object type matches the unit
 * type.
 */
package com.ralrerix.web.objects;

class WebDimtyUnitImpl implements WebDimtyUnit {
	private int key;
	private int unitType;
	private int aggregation;
	private int filtering;
	private boolean groupBy;
	private int relativePosition;
	private WebObjectInfo target;
	private boolean relativePositionUsed;
	private WebObjectsFactory  factory;

     
    /**
     * Defaults: type -4, aggregation and filtering 1, grouping on, position -1 marked as not set,
     * no target and key 1 until the collection assigns one.
     */
    WebDimtyUnitImpl(WebObjectsFactory  firstFactory){
    	this.factory = firstFactory;
    	this.aggregation = 1;
    	this.filtering = 1;
    	this.groupBy = true;
    	this.relativePositionUsed = false;
    	this.relativePosition = -1;
    	this.unitType = -4;
    	this.target = null;
    	this.key = 1;
    }
	
    public int getKey()    { return key;}
    
    void setKey(int k)     { key = k; }
    
    public int getUnitType() {return unitType;}
    
    void setUnitType(int um) {unitType = um;}
    
    public int getAggregation() 	    { return aggregation; }
    
    public void setAggregation(int agg) {aggregation = agg;}
    
    public int getFiltering()			{return filtering;}
    
    public void setFiltering(int flt)	{filtering = flt;}

    public boolean getGroupBy()     {return groupBy;}
    
    public void setGroupBy(boolean gb) {groupBy = gb;}
    
    public int getRelativePosition() {return relativePosition;}
    
    /**
     * Any call, even one passing -1, marks the position as set.
     */
    public void setRelativePosition(int rp) {this.relativePositionUsed = true;  relativePosition = rp;}
    
    public WebObjectInfo getTarget(){return target;}
           
    /**
     * Throws for every unit type other than -1 and -2. A null argument makes the type check fail
     * on t.getType().
     */
    public void setTarget(WebObjectInfo t) throws UnsupportedOperationException{
    	
   		// attribute units (-1) take type 12 objects, dimension units (-2) take type 14 objects
   		if ( unitType == -1 ){
   			if  (t.getType() != 12 )
	            throw new UnsupportedOperationException("Incorrect type of object passed to setTarget.  Expected : 12, found: " + t.getType());  	      						
		} else if ( unitType == -2 ){
   			if  (t.getType() != 14 )
	            throw new UnsupportedOperationException("Incorrect type of object passed to setTarget.  Expected : 14, found: " + t.getType());                 
		} else {
            throw new UnsupportedOperationException("Target not required for unit type " + unitType + '.');		
		}
    
    	// The target is stored only after the type check has passed.
    	target = t;	
    }
    
}
