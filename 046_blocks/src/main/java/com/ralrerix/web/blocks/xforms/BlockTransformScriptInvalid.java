/*
 * Thrown when a script statement names an unknown or uncreatable transform.
 */
package com.ralrerix.web.blocks.xforms;

public class BlockTransformScriptInvalid extends Exception {
	private static final long serialVersionUID = 404778019270932048L;

	public BlockTransformScriptInvalid(String message) {
		super(message);
	}
}
