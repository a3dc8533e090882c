/*
 * Declares a prompt app bean type for Dimty prompts, adding no members.
 */
package com.ralrerix.web.app.beans;

public interface PromptDimtyAppBean extends PromptAppBean {

}
