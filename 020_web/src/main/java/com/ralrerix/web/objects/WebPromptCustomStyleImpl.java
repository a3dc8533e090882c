/*
 * Holds a named custom prompt style, recording its description, base style and prompt type.
 */
package com.ralrerix.web.objects;

public class WebPromptCustomStyleImpl implements WebPromptCustomStyle {

	private String baseStyle = "";
	private String description = "";
	private String name = "";
	private String promptType = "";
	

	/**
	 * Stores the given values directly, so a null argument replaces the empty-string default.
	 */
	public WebPromptCustomStyleImpl(String name, String description,
			String baseStyleName, String promptType){
		this.name = name;
		this.description = description;
		this.baseStyle = baseStyleName;
		this.promptType = promptType;
	}
	
	public String getBaseStyleName() {
		return this.baseStyle;
	}

	public String getDescription() {
		return this.description;
	}

	public String getName() {
		return this.name;
	}

	public String getPromptType() {
		return this.promptType;
	}
}
