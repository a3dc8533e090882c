package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the event keys for the
 * GraphFormatEditor bean.
 * <p>
 * This is a superset of the variables defined in 
 * <code>EnumFrameEditorEvents</code>
 * The Graph Format Info Window uses the follwing Http request events to
 * modify the style(s) applied on the Graph:
 * <li> WebEventSwitchEditorTab </li>
 * <li> WebEventSwitchTarget </li>
 * <li> WebEventProcessGeneralTabProperties </li>
 * <li> WebEventProcessTitlesTabProperties </li>
 * <li> WebEventProcessAxesTabProperties </li>
 * <li> WebEventProcessFormatTabProperties </li>
 * <p>
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * 
 * @see com.ralrerix.web.app.beans.GraphFormatEditorBean
 */
public interface EnumGraphFormatEditorEvents extends EnumFrameEditorEvents
{
	/** 
	 * This event processes the request and returns a response.
	 * <p>
	 * The user has switched between tabs on the Format editor. e.g: General/Titles/Axes/etc.
	 */
	public static final int WebEventSwitchEditorTab   					= 34001; 	
	
	/** This event processes the request and returns a response.
	 * <p>
	 * The user has modified the General properties of the graph</br>
	 */
	public static final int WebEventProcessGeneralTabProperties   		= 34003;	

	/** 
	 * This event processes the request and returns a response.
	 * <p>
	 * The user has modified the titles of the graph.
	 * @deprecated Not used.
	 */
	@Deprecated
  public static final int WebEventProcessTitlesTabProperties   		= 34004;

	/** 
	 * This event processes the request and returns a response.
	 * <p>
	 * The user has modified the axes properties of the graph.</br>
	 */
	public static final int WebEventProcessAxesTabProperties    		= 34005;	
	
	/** 
	 * This event processes the request and returns a response.
		* <p>
	 * The user has switched between the "XY chart" and "3D Graph" chart types.
	 */
	public static final int WebEventProcessChangeMajorType   			= 34006; 
	
	/** 
	 * This event processes the request and returns a response.
	 * <p>
	 * The user has chosen a new set of targets on which the style is applied to.
	 */
	public static final int WebEventSwitchTarget      					= 34007;
	
	/** 
	 * This event processes the request and returns a response.
	 * <p>
	 * The user has modified the overall format of the graph.
	 */
	public static final int WebEventProcessFormatTabProperties   		= 34008;	
	
	/** 
	 * This value indicates which tab of the graph format editor is active.
	 * <li> EnumGraphFormatEditorTabs.GraphFormatGeneralTab = 0  </li>
	 * <li> EnumGraphFormatEditorTabs.GraphFormatTitlesTab = 1    </li>
	 * <li> EnumGraphFormatEditorTabs.GraphFormatAxesTab = 2      </li>
	 */	 		
	public static final int WebEventArgumentTab         				= WebEventSwitchEditorTab;
	
	/** 
	 * The value of this argument is the series axis title.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentSeriesAxisTitle  			= 34002;
	
	/** 
	 * The value of this argument is the Y axis title. .
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentYAxisTitle         		= 34003;
	
	/** 
	 * The value of this argument is the category axis title.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentCategoryAxisTitle         = 34004;
	
	/** 
	 * The value of this argument is the Y1 axis title.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentY1AxisTitle         		= 34005;
	
	/** 
	 * The value of this argument is the Y2 axis title.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentY2AxisTitle        		= 34006;
	
	/** 
	 * The value of this argument is the series axis values.
	 */ 
	public static final int WebEventArgumentSeriesAxisValues    		= 34007;
	
	/** 
	 * The value of this argument is the Y axis values.
	 */ 
	public static final int WebEventArgumentYAxisValues     			= 34008;
	
	/** 
	 * The value of this argument is the category axis values.
	 */ 
	public static final int WebEventArgumentCategoryAxisValues   		= 34009;
	
	/** 
	 * The value of this argument is the X axis values.
	 */ 
	public static final int WebEventArgumentXAxisValues    			= 34010;
	
	/** 
	 * The value of this argument is the Y1 axis values.
	 */ 
	public static final int WebEventArgumentY1AxisValues     			= 34011;
	
	/** 
	 * The value of this argument is the Y2 axis values.
	 */ 
	public static final int WebEventArgumentY2AxisValues  				= 34012;
	
	/** 
	 * The value of this argument is the graph legend type.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentLegend       				= 34013;
	
	/** 
	 * The value of this argument is the graph title.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentTitle       				= 34014;
	
	/** 
	 * The value of this argument is the graph subtitle.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentSubtitle        			= 34015;
	
	/** 
	 * The value of this argument is the graph footnote.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentFootnote         			= 34016;
	
	/** 
	 * The value of this argument is true if the data values are shown on the graph, 
	 * false otherwise.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgumentDataValues     			= 34017;
	
	/** 
	 * The value of this argument is the graph major type.
	 */ 
	public static final int WebEventArgumentGraphMajorType				= 34018;
	
	/** 
	 * The value of this argument is the graph minor type.
	 */ 
	public static final int WebEventArgumentGraphMinorType				= 34019;
	
	/** 
	 * The value of this argument is the graph categories.
	 */ 
	public static final int WebEventArgumentGraphCategories  			= 34020;
	
	/** 
	 * The value of this argument is the graph series.
	 */ 
	public static final int WebEventArgumentGraphSeries 				= 34021;
	
	/** 
	 * The value of this argument is the command to OK the graph and close the graph
	 * format editor.
	 */ 
	public static final int WebEventArgumentApplyAndCloseGraphEditor 	= 34022;
	
	/** 
	 * The value of this argument is the command to Cancel and close the graph
	 * format editor.
	 */ 
	public static final int WebEventArgumentCloseGraphEditor 			= 34023;
	
	/** 
	 * The value of this argument is the command to OK the graph 
	 * and not close the Graph Format Editor.
	 */ 
	public static final int WebEventArgumentApplyGraphFormatChanges    = 34024;
	
	/** 
	 * The value of this argument is the 3D graph column orientation
	 * for drawing the headers or ticks. 
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument3DColHeader					= 34025;
	
	/** 
	 * The value of this argument is the 3D graph left-to-right orientation
	 * for drawing the headers or labels. 
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument3DLYHeader					= 34026;
	
	/** 
	 * The value of this argument is the 3D graph right-to-left orientation
	 * for drawing the headers or labels. 
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument3DLRHeader					= 34027;
	
	/** 
	 * The value of this argument is the 3D graph row orientation
	 * for drawing the headers or labels. 
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument3DRowHeader				= 34028;
	
	/** 
	 * The value of this argument is the 2D graph Y1 axis labels.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument2DO1Label					= 34029;

	/** 
	 * The value of this argument is the 2D graph X axis labels.
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument2DX1Label					= 34030;
	
	/** 
	 * The value of this argument is the 2D graph Y1 axis labels. 
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument2DY1Label					= 34031;
	
	/** 
	 * The value of this argument is the 2D graph Y2 axis labels. 
	 * @deprecated Not used.
	 */ 
	@Deprecated
	public static final int WebEventArgument2DY2Label					= 34032;
	
	/** 
	 * The value of this argument is the axes layout for the graph
	 */ 
	public static final int WebEventArgumentSeriesLayout				= 34033;
   
	/** 
	 * The value of this argument is the font lock check state for the graph
	 */ 
	public static final int WebEventArgumentFontLock					= 34034;
	
	/** 
	 * The value of this argument is the subtotal check state for the graph
	 */ 
	public static final int WebEventArgumentSubtotals				   = 34035;

   /** 
	 * The value of this argument is the legend lock check state for the graph
	 */ 
	public static final int WebEventArgumentLegendLock				   = 34036;

   /** 
	 * The value of this argument is the target whose style is being edited
	 */ 
	public static final int WebEventArgumentTarget				   = 34037;
		
	/**
	 * The value of this argument is show check state of the Graph Titles title, subtitle,
	 * footnote, series axis, category axis, value axis, y2 axis
	 */
	public static final int WebEventArgumentShow = 34038;


  /**
   * The value of this argument is the font color of the Graph Titles text string-
   */
  public static final int WebEventArgumentFontColor = 34039;


  /**
   * The value of this argument is the font size of the Graph Titles text string.
   */
  public static final int WebEventArgumentFontSize = 34040;


  /**
   * The value of this argument is the font style: bold, italic, underline
   */
  public static final int WebEventArgumentFontStyle = 34041;


  /**
   * The value of this argument is the font name of the Graph Titles text string.
   */
  public static final int WebEventArgumentFontName = 34042;


  /**
   * The value of this argument is the position of the grid title, subtitle, footnote text.
   */
  public static final int WebEventArgumentPosition = 34043;


  /**
   * The value of this argument is the text of the Graph Titles grid title, subtitle, footnote.
   */
  public static final int WebEventArgumentContent = 34044;
  
  
  /**
   * The value of this argument is the line color of the Graph Titles text string.
   */
  public static final int WebEventArgumentLineColor = 34045;
  
  
  /**
   * The value of this argument is the fill color of the Graph Titles text string.
   */
  public static final int WebEventArgumentFillColor = 34046;
  		
}
