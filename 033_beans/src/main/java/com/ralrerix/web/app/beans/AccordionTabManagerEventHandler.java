/*
 * Generic tab manager event handler that always enables partial update for its requests.
 */
package com.ralrerix.web.app.beans;

public class AccordionTabManagerEventHandler extends TabManagerBeanGenericEventHandler {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AccordionTabManagerEventHandler";
    
	protected boolean enablePartialUpdate() {
		return true;
	}
}
