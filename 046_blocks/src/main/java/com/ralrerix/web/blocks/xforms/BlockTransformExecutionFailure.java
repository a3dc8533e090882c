/*
 * Checked exception that a transform's execute may throw to report a failed run.
 */
package com.ralrerix.web.blocks.xforms;

public class BlockTransformExecutionFailure extends Exception {
	private static final long serialVersionUID = -1902592640214464950L;

	public BlockTransformExecutionFailure(String message) {
		super(message);
	}
}
