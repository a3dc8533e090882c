/*
 * A read-only description of a custom prompt style: its names, description and prompt type.
 */
package com.ralrerix.web.objects;

public interface WebPromptCustomStyle {

    public String getBaseStyleName();

    public String getDescription();

    public String getName();

    public String getPromptType();
}
