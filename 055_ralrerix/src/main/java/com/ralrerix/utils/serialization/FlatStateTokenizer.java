package com.ralrerix.utils.serialization;

import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Reads the tokens of a flat state written by {@link FlatStateSerializer}, in the order they
 * were written.
 */
public class FlatStateTokenizer {

    /**
     * Kinds of string a caller may ask for; a restored value of the wrong kind is refused.
     */
    public enum StrSubtype {
        /**
         * A URL: a relative one or one of the schemes http, https, mailto; anything else (for
         * example "javascript:") is refused, since restored state comes from the request.
         */
        URL
    }

    private static final String NULL_TOKEN = "" + FlatStateSerializer.ESCAPE
            + FlatStateSerializer.NULL_MARK + FlatStateSerializer.TOKEN_END;

    private final String state;

    private int position;

    /**
     * @param state a flat state; <code>null</code> is taken as an empty one
     */
    public FlatStateTokenizer(String state) {
        this.state = (state == null) ? "" : state;
        this.position = 0;
    }

    public boolean hasMoreTokens() {
        return position < state.length();
    }

    /**
     * @return the next string token, <code>null</code> where a null string was written
     * @throws NoSuchElementException if no token is left
     * @throws IllegalArgumentException if the last token is not ended
     */
    public String nextStr() {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException("No more tokens in the flat state");
        }
        if (state.startsWith(NULL_TOKEN, position)) {
            position += NULL_TOKEN.length();
            return null;
        }
        StringBuilder value = new StringBuilder();
        while (position < state.length()) {
            char c = state.charAt(position++);
            if (c == FlatStateSerializer.TOKEN_END) {
                return value.toString();
            }
            if (c == FlatStateSerializer.ESCAPE) {
                if (position >= state.length()) {
                    break;
                }
                c = state.charAt(position++);
            }
            value.append(c);
        }
        throw new IllegalArgumentException("Unterminated token in the flat state");
    }

    /**
     * @return the next string token, checked to be of the given kind
     * @throws IllegalArgumentException if the value is not of that kind
     */
    public String nextStr(StrSubtype subtype) {
        String value = nextStr();
        if (subtype == StrSubtype.URL && value != null && !isSafeURL(value)) {
            throw new IllegalArgumentException("The restored value is not an allowed URL");
        }
        return value;
    }

    /**
     * @throws NumberFormatException if the token is not an integer
     */
    public int nextInt() {
        String value = nextStr();
        if (value == null) {
            throw new NumberFormatException("null token where an integer was expected");
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * @return true for the token "1" (or "true"), false for anything else
     */
    public boolean nextBoolean() {
        return toBoolean(nextStr());
    }

    /**
     * @return the next Boolean, <code>null</code> where a null was written
     */
    public Boolean nextBooleanObj() {
        String value = nextStr();
        return (value == null) ? null : Boolean.valueOf(toBoolean(value));
    }

    /**
     * Reads a nested flat state (written by addObject, addObjects or addValues).
     *
     * @return a tokenizer over the nested state, <code>null</code> where a null object was written
     */
    public FlatStateTokenizer nextTokenizer() {
        String nested = nextStr();
        return (nested == null) ? null : new FlatStateTokenizer(nested);
    }

    /**
     * @return the part of the state not read yet
     */
    @Override
    public String toString() {
        return state.substring(position);
    }

    private static boolean toBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static boolean isSafeURL(String value) {
        String url = value.trim();
        int colon = url.indexOf(':');
        if (colon < 0) {
            return true;
        }
        int firstSeparator = url.length();
        for (String separator : new String[] {"/", "?", "#"}) {
            int index = url.indexOf(separator);
            if (index >= 0 && index < firstSeparator) {
                firstSeparator = index;
            }
        }
        if (colon > firstSeparator) {
            // the colon belongs to the path or query of a relative URL
            return true;
        }
        String scheme = url.substring(0, colon).toLowerCase(Locale.ENGLISH);
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto");
    }
}
