package com.ralrerix.web.blocks;

/**
 * A named annotation of a BlockPropertyAnnotationGroup, with an optional value
 * (null when the annotation was given without one).
 */
public class BlockPropertyAnnotation {

	/**
	 * The name of the annotation, unique within its group.
	 */
	private final String name;

	/**
	 * The value of the annotation, null for none.
	 */
	private String value;

	BlockPropertyAnnotation(String name) {
		this.name = name;
	}

	/**
	 * @return the name of the annotation.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value of the annotation, null for none.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value of the annotation, null for none.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
