package com.ralrerix.web.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads an event argument holding groups of parameters: the groups are separated by one character
 * and the parameters of a group by another. Each group gives one value per title, in the order of
 * the titles; a group with fewer parameters gets empty values for the rest. A parameter left empty
 * may inherit the value the previous group had for it, for the titles marked to inherit.
 */
class ParameterGroupTokenizer {

    private final String[] _titles;

    private final char _groupSeparator;

    private final char _parameterSeparator;

    private final boolean[] _inherit;

    private List<String> _groups = new ArrayList<String>();

    private int _next = 0;

    private String[] _previous = null;

    ParameterGroupTokenizer(String[] titles, char groupSeparator, char parameterSeparator, boolean inherit) {
        this(titles, groupSeparator, parameterSeparator, fill(titles.length, inherit));
    }

    ParameterGroupTokenizer(String[] titles, char groupSeparator, char parameterSeparator, boolean[] inherit) {
        _titles = titles;
        _groupSeparator = groupSeparator;
        _parameterSeparator = parameterSeparator;
        _inherit = inherit;
    }

    private static boolean[] fill(int length, boolean value) {
        boolean[] values = new boolean[length];
        for (int i = 0; i < length; i++) {
            values[i] = value;
        }
        return values;
    }

    /**
     * Starts reading the given argument value; null or empty has no group.
     */
    void setData(String data) {
        _groups = split(data, _groupSeparator);
        _next = 0;
        _previous = null;
    }

    boolean hasNext() {
        return _next < _groups.size();
    }

    /**
     * @return the values of the next group, one per title
     */
    String[] next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        List<String> parameters = split(_groups.get(_next++), _parameterSeparator);
        String[] values = new String[_titles.length];
        for (int i = 0; i < values.length; i++) {
            String value = (i < parameters.size()) ? parameters.get(i) : "";
            if (value.length() == 0 && _previous != null && i < _inherit.length && _inherit[i]) {
                value = _previous[i];
            }
            values[i] = value;
        }
        _previous = values;
        return values;
    }

    /**
     * Splits on the separator, keeping empty pieces; null or empty text gives no piece.
     */
    static List<String> split(String text, char separator) {
        List<String> pieces = new ArrayList<String>();
        if (text == null || text.length() == 0) {
            return pieces;
        }
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                pieces.add(text.substring(start, i));
                start = i + 1;
            }
        }
        pieces.add(text.substring(start));
        return pieces;
    }
}
