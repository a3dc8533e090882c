package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDisplayUnits;

public interface PromptBean extends PromptObject {

    public WebDisplayUnits getAvailableItems();

    /**
     * Lazily determines whether any of the prompt's XDA types is 2 (MDX).
     */
    public boolean isXDAMDXPrompt();

    public WebDisplayUnits getSelectedItems();
}
