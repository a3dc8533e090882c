/*
 * Holds the graph title element ID and series ID for a title tab bean; the series ID is -1 until
 * set.
 */
package com.ralrerix.web.app.beans;

public class GraphTitleTabBeanImpl extends TabBeanImpl implements
	GraphTitleTabBean {

	private int objectID;
	private int seriesID = -1;


	public void setObjectID(int inVal) {
		objectID = inVal;
	}
   public int getObjectID() {return objectID;}
   
   public void setSeriesID( int inVal ) {
   	seriesID = inVal;
   }
   public int getSeriesID() {return seriesID;}
}
