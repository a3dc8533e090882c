package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.RequestPersistable;

/**
 * Provides a mechanism for managing prompt dialogs in order to obtain user input 
 * values needed for report execution.
 */
public interface PromptAppBean extends AppComponent, RequestPersistable
{
    /**
     * Specifies whether the prompt should display.
     *
     * @param visible whether the prompt should display
     */
    void setVisible(boolean visible);

    /**
     * Gets the value for the internally defined boolean that tracks whether the prompt
     * should be displayed.
     *
     * @return whether the prompt should be displayed
     */
    boolean isVisible();

    /**
     * Gets the value for the internally defined boolean that tracks whether the prompt
     * is an Answer for a Complex Prompt.
     */
    boolean isAnswerComplex();

    /**
     * Retrieves the PromptBean associated with this component.
     *
     * @return The PromptBean
     */
    PromptBean getPromptBean();

    /**
     * Returns the display style for the prompt.
     */
    public String getPromptDisplayStyle();

    /**
     * StyleController allows each prompt-based component to customize
     * the behavior of its children based on the type of prompt component it
     * currently contains.
     */
    public interface StyleController {
        /**
         * Notifies this controller that the prompt has been initialized, but before
         * collectData() is called.
         */
        public void preCollectData();

        /**
         * Notifies this controller that data collection for the prompt component has
         * just completed.
         */
        public void postCollectData();

        /**
         * Indicates whether the parent pane needs to place the
         * prompt in a complex answers logic pane.
         */
        boolean isAnswerComplex();

        /**
         * Indicates whether the parent pane needs to place the prompt in a search 
         * results pane.
         */
        boolean canSupportSearch();

        /**
         * Indicates whether the parent pane needs to place the prompt in an incremental 
         * fetch results pane.
         */
        boolean canSupportIncrementalFetch();

        /**
         * Indicates whether the parent pane needs to place the prompt in a search or 
         * none results pane.
         */
        boolean canSupportNoneOption();
    }
}
