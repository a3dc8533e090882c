package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>FilterElementBean</code>.
 * 
 * @see com.ralrerix.web.app.beans.FilterElementBean
 */
public interface EnumFilterElementEvents
{
    /** 
     * This event is triggered when the user toggles autoapply in FilterTreeBean.
     */
    public static final int WebEventToggleAutoApply = 81001; 	

    /** 
     * The value of this argument is the request key
     */
	public static final int WebEventArgumentAutoApply = WebEventToggleAutoApply;
}
