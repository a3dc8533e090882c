/*
 * Marks a value that supplies its own JSON text; extends org.json's.
 */
package com.ralrerix.web.app.tasks.architect.json;

public interface JSONString extends org.json.JSONString
{
	String toJSONString();
}
