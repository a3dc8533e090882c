package com.ralrerix.web.app;

import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.web.beans.GenericRequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.DefaultURIBuilderImpl;
import com.ralrerix.web.platform.ParameterBuilder;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Request keys read from a URL query string ("evt=2048001&src=..."), or from the URL of a web
 * event, so a component can handle an event the application raises itself as if the browser had
 * sent it.
 */
public class StringRequestKeys extends GenericRequestKeys {

    /**
     * Creates empty request keys.
     */
    public StringRequestKeys() {
        super();
    }

    /**
     * Creates the request keys of a query string. Anything up to a '?' is the target and is
     * skipped; names and values are URL-decoded; a name without '=' gets an empty value.
     *
     * @param queryString The query string, null or empty for no keys.
     */
    public StringRequestKeys(String queryString) {
        super();
        if (queryString == null) {
            return;
        }
        int question = queryString.indexOf('?');
        if (question >= 0) {
            queryString = queryString.substring(question + 1);
        }
        StringTokenizer pairs = new StringTokenizer(queryString, "&");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            if (name.length() > 0) {
                add(decode(name), decode(value));
            }
        }
    }

    /**
     * Creates the request keys of a query string, as {@link #StringRequestKeys(String)} does when
     * decode is true; when it is false the names and values are kept as sent.
     *
     * @param queryString The query string, null or empty for no keys.
     * @param decode Whether names and values are URL-decoded.
     */
    public StringRequestKeys(String queryString, boolean decode) {
        this(decode ? queryString : null);
        if (decode || queryString == null) {
            return;
        }
        int question = queryString.indexOf('?');
        StringTokenizer pairs = new StringTokenizer(queryString.substring(question + 1), "&");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            if (name.length() > 0) {
                add(name, equals < 0 ? "" : pair.substring(equals + 1));
            }
        }
    }

    /**
     * Creates the request keys of the URL of a web event.
     *
     * @param event The event.
     * @param flags The ParameterBuilder flags telling which parts of the event make the URL (for
     *        example 352: event name, source and arguments with a value).
     */
    public StringRequestKeys(WebEvent event, int flags) {
        this(toQueryString(event, flags));
    }

    /**
     * Adds a value under the given name, after the values the name already has.
     */
    public void addKey(String name, String value) {
        add(name, value);
    }

    /**
     * Replaces the value at the given index of the given name.
     */
    public void replaceKey(String name, String value, int index) {
        setValue(name, value, index);
    }

    private static String toQueryString(WebEvent event, int flags) {
        ParameterBuilder builder = new DefaultURIBuilderImpl();
        builder.addEventInfo(event, flags, 0);
        return builder.toString();
    }

    private static String decode(String s) {
        try {
            return WebURLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            // a malformed escape is kept as it was sent
            return s;
        }
    }
}
