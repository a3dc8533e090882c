package com.ralrerix.web.app.utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A glob over code elements ("package.Class#method"): '*' stands for any text within one
 * segment (no '.' or '#'), '?' for one character of a segment; everything else matches itself.
 * A pattern matches the whole element.
 */
public final class GlobPattern {

    private final String glob;
    private final Pattern pattern;

    private GlobPattern(String glob, Pattern pattern) {
        this.glob = glob;
        this.pattern = pattern;
    }

    /**
     * @throws PatternSyntaxException when the glob is empty
     */
    public static GlobPattern compile(String glob) throws PatternSyntaxException {
        if (glob == null || glob.trim().length() == 0) {
            throw new PatternSyntaxException("Empty glob", String.valueOf(glob), 0);
        }
        String trimmed = glob.trim();
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? "[^.#]*" : "[^.#]");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return new GlobPattern(trimmed, Pattern.compile(regex.toString()));
    }

    public boolean matches(String target) {
        return target != null && pattern.matcher(target).matches();
    }

    @Override
    public String toString() {
        return glob;
    }
}
