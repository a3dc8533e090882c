package com.ralrerix.web.app.beans;

/**
 *  This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>GroupbyPropertiesEditorBean</code>.
 * 
 * The GroupbyPropertiesEditorBean handles the following http request 
 * sent back to redirector.</br></br>
 * The XML that accompanies this html consists primarily of tags that hold values
 * that define the type of group by styles that should be applied.
 * Note, that there are no style set tables associated with each cell of the template.
 * </p>
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * 
 * @see com.ralrerix.web.app.beans.GroupbyPropertiesEditorBean
 */
public interface EnumGroupbyPropertiesEditorEvents extends EnumFrameEditorEvents
{
	/** 
	 *  This event processes the request and returns a response.
	 *  <p>
	 *  This event indicates that the template unit whose view group style properties has been modified 
	 *  and the style that was active when the editor was closed is then applied to the selected template unit.
	 *  When this is processed the redirector applies the group style that is active.
	 */
	public static final int WebEventGroupbyPropertiesEditorApply  = 70001;

	/** 
	* The value of this boolean argument is whether the view keeps together the selected set of items on a same page.
	*/
	public static final int WebEventArgumentKeepTogether         	= WebEventGroupbyPropertiesEditorApply;
	
	/** 
	* The value of this boolean argument is whether the page numbering is restarted once the child-grid starts.
	*/
	public static final int WebEventArgumentRestartNumbering       	= 70002;

	/** 
	* The value of this boolean argument is whether a page break occurs
	* before the start of a group of items associated with the next node value when sorted. 
	* For example all "2004" data may be on one page and all "2005" data on another page ... etc.
	*/
	public static final int WebEventArgumentPageBreak   			= 70003;
	

	/** 
	 * The value of this integer argument states the implementation of the Page-by-Style displayed to the user.
	 * <li> EnumPageBySelections.Frame       = 0 </li>
	 * <li> EnumPageBySelections.PageBy    = 1   </li>
	 * <li> EnumPageBySelections.TreePageBy  = 2 </li>
	 */
	public static final int WebEventArgumentPagebyStyle   			  = 70004;
	
	
	/** 
	* The value of this integer argument is whether the data in the child-grid is displayed oriented. Valid values follow.
	* <li> EnumOrientations.AUTOMATIC = 0 </li>
	* <li> EnumOrientations.VERTICAL   = 1 </li>
	* <li> EnumOrientations.HORIZONTAL = 2 </li>
	* <li> EnumOrientations.SIBLING   = 3 </li> 
    */
	public static final int WebEventArgumentDataOrientation   	= 70005;


	/** 
	* The value of this integer argument is whether the child-grid is displayed oriented. Valid values follow.
	* <li> EnumOrientations.AUTOMATIC = 0 </li>
	* <li> EnumOrientations.VERTICAL   = 1 </li>
	* <li> EnumOrientations.HORIZONTAL = 2 </li>
	* <li> EnumOrientations.SIBLING   = 3 </li> 
    */
	public static final int WebEventArgumentChildOrientation  	 = 70006;


    /** 
	 * The value of this boolean argument is whether the heading of the child-grid is displayed.
	 */
	public static final int WebEventArgumentHeaderVisible  	 = 70007;


	/** 
	 * The value of this boolean argument is whether the footer of the child-grid is displayed.
	 */
	public static final int WebEventArgumentFooterVisible  	 = 70008;


    /** 
	 * The value of this boolean argument is whether the details of the child-grid are displayed.
	 */
	public static final int WebEventArgumentDetailsVisible  	 = 70009;
     
    /**
     * This boolean argument follows the same numbering as the other 7000x arguments of the editor.
     * Its value is 70010, so any new argument must start at 70013, because 70011 and 70012 are
     * already taken below. The first argument, keep together, shares 70001 with the apply event
     * itself, so no argument may be given that number. The orientation arguments take integer
     * values from 0 to 3, and the page-by style takes values from 0 to 2, as listed above. The
     * total-position argument is a comma-separated string, such as "TOP,LEFT". Renumbering any of
     * these would stop requests from matching their arguments.
     */
    public static final int WebEventArgumentSheetBreak      = 70010;    
     
   /**
    * The value of this boolean argument is whether to show the
    * Group by row totals for each section of the group.
    */
   public static final int WebEventArgumentShowTotals      = 70011;     
     
   /**
    * The value of this string argument is the position of the totals.
    * Ex. "TOP,LEFT"
    */
   public static final int WebEventArgumentTotalPosition   = 70012;         
}
