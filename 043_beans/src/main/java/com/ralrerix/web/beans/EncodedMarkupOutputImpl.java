/*
 * Wraps markup output so the one-argument append encodes text with encodeJSCode; the two-argument
 * form lets a caller skip encoding.
 */
package com.ralrerix.web.beans;

class EncodedMarkupOutputImpl extends MarkupOutputImpl implements EncodedMarkupOutput {

    @Override
    public void append(String str) throws IllegalArgumentException, IllegalStateException {
        append(str, true);
    }

    public void append(String str, boolean encode) throws IllegalArgumentException, IllegalStateException {
        if (encode) {
            str = encodeJSCode(str);
        }
        super.append(str);
    }
}
