package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>FilterEditorBean</code>.
 * 
 * @see com.ralrerix.web.app.beans.FilterEditorBean
 */
public interface EnumFilterEditorEvents extends EnumPageEvents
{
    /**
     * This event processes the request and returns a response.
     */
    public static final int WebEventFilterEditorProcess  = 11001; 
    /** 
     * The value of this argument is the unique name of the FilterEditorBean.</br>
     * Its value is "filter_editor_process_and_apply".
     */
    public static final int WebEventArgumentFilterEditorFormName = WebEventFilterEditorProcess;
    /** 
     * [ FROM DHTML to REDIRECTOR ]
     * The value of this prefix is a random string.</br>
     * The prefix is prefixed to each element on the Filter Editor.</br>
     * <p>e.g. <code>[OprQual_098FC276B4DC427EB47DBD1AF5FD1EE9_OPERATOR_DROP_DOWN]</code>
     * <p>or  <code>[LeftQualFunction_098FC276B4DC427EB47DBD1AF5FD1EE9_VALUE_DROP_DOWN]</code>
     */
    public static final int WebEventArgumentFilterEditorPrefix  = 11002; 
    /** 
     * [ FROM REDIRECTOR to DHTML ]
     * The value of this event is the cached name of a drop-down listbox that represents
     * the operators the user is allowed to set in the filter.</br>
     * This cached drop-down is then rendered and displayed.
     * <p>i.e. A drop-down that contains all available operators whenever
     *    the user selects a supported Filter expression.</br></br>
     *
     * <p>This event is triggered when the user selects a Filter expression while creating a filter
     *    on the Filter Editor.
     */
    public static final int WebEventArgumentFilterEditorOperatorDropDown  = 11004;
}
