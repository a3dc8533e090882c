package com.ralrerix.web.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads list arguments given as delimited text.
 */
class InputArgumentHelper {

    private InputArgumentHelper() {
    }

    /**
     * @return the non-empty items of the text, trimmed, in their order; null text gives an empty
     *         list
     */
    static List parseInput(String input, String delimiter) {
        List<String> items = new ArrayList<String>();
        if (input == null) {
            return items;
        }
        StringTokenizer tokenizer = new StringTokenizer(input, delimiter);
        while (tokenizer.hasMoreTokens()) {
            String item = tokenizer.nextToken().trim();
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }
}
