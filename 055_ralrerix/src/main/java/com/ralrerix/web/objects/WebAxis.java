/*
 * Declares a template axis, one of rows, columns or pages with indices 1, 2 and 3, that holds
 * template units reachable by position or by an integer key. Units are added from arbitrary
 * objects, with or without a key, and can be looked up, removed or cleared. The axis can report
 * whether it holds the metrics and under which key. Each axis also exposes its own format
 * container and sorts.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public interface WebAxis 
{
    /** The index of the rows axis of a template. */
    public static final int WEB_AXIS_ROWS = 1;

    /** The index of the columns axis of a template. */
    public static final int WEB_AXIS_COLUMNS = 2;

    /** The index of the pages axis of a template. */
    public static final int WEB_AXIS_PAGES = 3;

    public int getIndex();
 
    public WebTemplateUnit add( Object wxbo )
	throws UnsupportedOperationException, IllegalArgumentException ; 

    public WebTemplateUnit add( Object wxbo, int key ) 
	throws UnsupportedOperationException, IllegalArgumentException ; 

    public WebTemplateUnit get( int index ) throws IndexOutOfBoundsException ;

    public WebTemplateUnit getItemByKey( int key ) 
	throws IllegalArgumentException ;

    public void remove( int index ) 
	throws UnsupportedOperationException, IndexOutOfBoundsException ;

    public void removeItemByKey( int key ) 
	throws UnsupportedOperationException, IllegalArgumentException ;

    public void clear() throws UnsupportedOperationException ; 
	 
    public int size() ;

    public boolean isEmpty() ;

    public boolean containsKey( int key ) ;

    public boolean contains( WebObjectInfo unit ) ;

    public boolean containsMetrics() ;   

    public int keyOf( WebObjectInfo unit ) throws IllegalArgumentException  ;

    public int keyOfMetrics() throws NoSuchElementException  ;
 
    public Enumeration elements() ;
	 
	 public WebFormatContainer getFormatContainer() ;

    public WebSorts getSorts() ;
   
}
