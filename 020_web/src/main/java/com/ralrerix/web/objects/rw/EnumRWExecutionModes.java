package com.ralrerix.web.objects.rw;

/**
 * RWInstance.getExecutionMode returns one of these values and setExecutionMode takes one. The
 * codes skip 10 through 15, so subscription is 16. Never treat the values as one contiguous range.
 */
public interface EnumRWExecutionModes {

	/**
	 * Execute the document and fetch the results.
	 */
	public static final int RW_MODE_DATA = 1;

	/**
	 * Execute the document and return the definition.
	 */
	public static final int RW_MODE_DESIGN = 2;

	/**
	 * Execute the document and return the results as a serialized PDF.
	 */
	public static final int RW_MODE_PDF = 3;

	/**
	 * Execute the document and return the results as a serialized Excel doc.
	 */
	public static final int RW_MODE_EXCEL = 4;

	/**
	 * Save the instance.
	 */
	public static final int RW_MODE_SAVE = 5;

	/**
	 * Execute details for an instance
	 */
	public static final int RW_MODE_DETAILS = 6;

	/**
	 * Execute flash export
	 */
	public static final int RW_MODE_FLASH_EXPORT = 7;

	/**
	 * Execute flash view of documents
	 */
	public static final int RW_MODE_FLASH_VIEW = 8;

	/**
	 * Execute flash binary view of documents
	 */
	public static final int RW_MODE_FLASH_BINARY_VIEW = 9;

	/**
	 * Do subscription execution
	 */
	public static final int RW_MODE_SUBSCRIBE = 16;

}
