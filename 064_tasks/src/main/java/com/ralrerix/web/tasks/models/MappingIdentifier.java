package com.ralrerix.web.tasks.models;

/**
 * Names one column, object or form in a mapping change, by ID and by name; either may be null
 * when the change names it the other way.
 */
public class MappingIdentifier {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
