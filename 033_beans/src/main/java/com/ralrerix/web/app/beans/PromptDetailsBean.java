/*
 * Declares a prompt details app component type with no members of its own.
 */
package com.ralrerix.web.app.beans;

public interface PromptDetailsBean extends AppComponent  {
}
