/*
 * Markup output that appends text, with a flag choosing whether the text gets encoded.
 */
package com.ralrerix.web.beans;

public interface EncodedMarkupOutput extends MarkupOutput {

    public void append(String str) throws IllegalArgumentException, IllegalStateException;

    public void append(String str, boolean encode) throws IllegalArgumentException, IllegalStateException;
}
