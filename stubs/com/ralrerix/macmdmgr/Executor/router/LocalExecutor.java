/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.router.LocalExecutor, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.router;

import com.ralrerix.macmdmgr.Executor.CommandParser.qra.IServerParserConstants;
import com.ralrerix.macmdmgr.Executor.ExecutorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Runs command-manager scripts in this process. The stand-in splits a script into statements and
 * checks each against the command language (known leading keyword, closed quotes, ended by ';').
 * It has no statement engine of the server's: every well-formed statement is reported as not
 * run, with the server it was meant for.
 */
public class LocalExecutor implements ISimpleExecutor {

    private final String mServer;
    private final int mPort;
    private final String mUser;
    private Locale mLocale;
    private TimeZone mTimeZone = TimeZone.getDefault();
    private boolean mReleased;

    /** An executor for scripts that need no server connection. */
    public LocalExecutor(Locale locale, boolean encrypted) {
        this(null, 0, 0, null, null, ResultTypeEnum.JSON_JSON, locale, encrypted, 0);
    }

    /** An executor logged in to the server as the user. */
    public LocalExecutor(String server, int port, int authMode, String user, String password, ResultTypeEnum resultType,
            Locale locale, boolean encrypted, int applicationType) {
        mServer = server;
        mPort = port;
        mUser = user;
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    public void init(String locale, String timeZone) throws ExecutorException {
        checkReleased();
        if (locale != null && locale.length() > 0) {
            mLocale = Locale.forLanguageTag(locale.replace('_', '-'));
        }
        if (timeZone != null && timeZone.length() > 0) {
            mTimeZone = TimeZone.getTimeZone(timeZone);
        }
    }

    private void checkReleased() throws ExecutorException {
        if (mReleased) {
            throw new ExecutorException("The executor has been released.");
        }
    }

    private static List<String> keywords() {
        List<String> words = new ArrayList<String>();
        for (String image : IServerParserConstants.tokenImage) {
            if (image.matches("\"[A-Z ]+\"")) {
                words.add(image.substring(1, image.length() - 1));
            }
        }
        return words;
    }

    /**
     * Splits on ';' outside double quotes; the last piece is a statement only when it is not
     * blank (then it lacks its ';').
     */
    static List<String> splitStatements(String script) throws ExecutorException {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : script.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                statements.add(current.toString().trim() + ";");
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (quoted) {
            throw new ExecutorException("A quoted string is not closed.");
        }
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }

    public ExecutionResult execute(String script, ResultTypeEnum resultType, boolean cleanAfterExecution) throws ExecutorException {
        checkReleased();
        List<ExecutionRecord> records = new ArrayList<ExecutionRecord>();
        List<String> keywords = keywords();
        for (String statement : splitStatements(script == null ? "" : script)) {
            String first = statement.split("[\\s;]+", 2)[0].toUpperCase(Locale.ENGLISH);
            String message;
            if (!statement.endsWith(";")) {
                message = "The statement is not ended by ';'.";
            } else if (!keywords.contains(first)) {
                message = "Unknown command: " + first;
            } else {
                message = "The statement was not run: no statement engine is available for "
                        + (mServer == null ? "this executor" : "server " + mServer + ":" + mPort
                                + (mUser == null ? "" : " as " + mUser)) + ".";
            }
            records.add(new ExecutionRecord(statement, false, null, message));
        }
        if (cleanAfterExecution) {
            release();
        }
        return new ExecutionResult(records, resultType);
    }

    public String getSuggestions(String input) {
        String text = input == null ? "" : input;
        String last = text.substring(text.lastIndexOf(' ') + 1).toUpperCase(Locale.ENGLISH);
        TreeSet<String> matches = new TreeSet<String>();
        for (String word : keywords()) {
            if (word.startsWith(last)) {
                matches.add(word);
            }
        }
        StringBuilder sb = new StringBuilder("[");
        for (String word : matches) {
            sb.append(sb.length() == 1 ? "" : ",").append('"').append(word).append('"');
        }
        return sb.append(']').toString();
    }

    public String tokenizeString(String input) {
        List<String> keywords = keywords();
        StringBuilder sb = new StringBuilder("[");
        String text = input == null ? "" : input;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            String kind;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '"') {
                i = text.indexOf('"', i + 1);
                i = (i < 0) ? text.length() : i + 1;
                kind = "string";
            } else if (Character.isDigit(c)) {
                while (i < text.length() && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                kind = "number";
            } else if (Character.isLetter(c) || c == '_') {
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                    i++;
                }
                kind = keywords.contains(text.substring(start, i).toUpperCase(Locale.ENGLISH)) ? "keyword" : "identifier";
            } else {
                i++;
                kind = "symbol";
            }
            String token = text.substring(start, i).replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append(sb.length() == 1 ? "" : ",").append("{\"t\":\"").append(token).append("\",\"k\":\"").append(kind).append("\"}");
        }
        return sb.append(']').toString();
    }

    public void release() {
        mReleased = true;
    }
}
