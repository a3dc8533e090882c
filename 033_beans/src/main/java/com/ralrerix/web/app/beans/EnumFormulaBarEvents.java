package com.ralrerix.web.app.beans;

/** 
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>FormulaBarBean</code>.
 * 
 * @see com.ralrerix.web.app.beans.FormulaBarBean
 */
public interface EnumFormulaBarEvents extends EnumFrameEditorEvents {

  /** 
   * This event processes the request and returns a response.
   */
  public static final int WebEventFormulaBarProcess = 12001;

  /** 
   * The value of this argument is the unique name of the FormulaBarEditorBean.</br>
   * Its value is "formulabar".
   */
  public static final int WebEventArgumentFormName = WebEventFormulaBarProcess;

  /**
   * The form-name argument already holds 12001, so further arguments start at 12002. 12005 is
   * skipped, and the numbering resumes at 12006.
   */
  public static final int WebEventArgumentTemplateUnitList = 12002;

  /**
   * This argument number must stay distinct from every other argument of this bean.
   */
  public static final int WebEventArgumentGo = 12003;

  /** 
   * Key of the view that is currently active.
   */
  public static final int WebEventArgumentActiveViewKey = 12004;

  /**
   * New alias of the selected metric
   */
  public static final int WebEventArgumentAlias = 12006; 

  /**
   * New expression of the selected metric
   */
  public static final int WebEventArgumentFormula = 12007;

  /**
   * Previous alias status of the selected metric
   */
  public static final int WebEventArgumentHasDynamicAlias = 12008;

  /**
   * Previous apply aggregation from base status of the selected metric
   */
  public static final int WebEventArgumentApplyAggFromBase = 12009;   

  /**
   * Previous pass through status of the selected metric
   */
  public static final int WebEventArgumentIsPassThrough = 12010;
}
