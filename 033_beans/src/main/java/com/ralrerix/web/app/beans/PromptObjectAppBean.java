package com.ralrerix.web.app.beans;

/**
 * Interface to define methods used by prompt app beans
 */
public interface PromptObjectAppBean extends PromptAppBean {
	
    /**
     * Method to determine whether the specific app bean can support the
     * none option
     */
	public boolean canSupportNoneOption();

}
