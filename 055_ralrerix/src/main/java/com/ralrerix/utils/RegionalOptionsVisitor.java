package com.ralrerix.utils;

/**
 * Receives the locales of a regional options XML as RegionalOptionsVisitorHandler reads it:
 * &lt;reg_opt&gt; with children reg_num, reg_msg, reg_md, reg_dt and reg_int, each with the
 * locale ID in its lcl_id attribute.
 */
public interface RegionalOptionsVisitor
{
	/**
	 * Called first, with the name of the root element.
	 */
	public void onStart(String localeTag);

	/**
	 * Called last.
	 */
	public void onEnd();

	public void onNumber(int localeId);

	public void onMessages(int localeId);

	public void onMetadata(int localeId);

	public void onWarehouse(int localeId);

	public void onDisplay(int localeId);
}
