/*
 * Stand-in for com.ralrerix.macmdmgr.Executor.router.LocalExecutor, part of the command-manager executor (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.macmdmgr.Executor.router;

import com.ralrerix.macmdmgr.Executor.CommandParser.qra.IServerParserConstants;
import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs command-manager scripts in this process. The stand-in splits a script into statements and
 * checks each against the command language (known leading keyword, closed quotes, ended by ';').
 * An executor logged in to a back-end server (through the web objects) runs the statements that
 * list what the server says of its user: LIST ALL PRIVILEGES FOR USER, LIST AVAILABLE PRIVILEGES
 * and LIST PROPERTIES FOR USER, answered as XML. Any other well-formed statement is reported as
 * not run, with the server it was meant for.
 */
public class LocalExecutor implements ISimpleExecutor {

    private static final Pattern FOR_USER =
            Pattern.compile("LIST\\s+(ALL\\s+PRIVILEGES|PROPERTIES)\\s+FOR\\s+USER\\s+\"([^\"]*)\"\\s*;", Pattern.CASE_INSENSITIVE);
    private static final Pattern AVAILABLE_PRIVILEGES =
            Pattern.compile("LIST\\s+AVAILABLE\\s+PRIVILEGES\\s*;", Pattern.CASE_INSENSITIVE);
    /** The last id of the privilege set the client checks (CDSSUserPrivilege.CheckPrivilege: 1 to 258). */
    private static final int LAST_PRIVILEGE = 258;

    private final String mServer;
    private final int mPort;
    private final String mUser;
    /** The web objects of the executor's session on the server, null when it has none. */
    private final WebObjectsFactory mSession;
    private Locale mLocale;
    private TimeZone mTimeZone = TimeZone.getDefault();
    private boolean mReleased;

    /** An executor for scripts that need no server connection. */
    public LocalExecutor(Locale locale, boolean encrypted) {
        this(null, null, 0, null, locale);
    }

    /** An executor logged in to the server as the user; a login the server refuses fails. */
    public LocalExecutor(String server, int port, int authMode, String user, String password, ResultTypeEnum resultType,
            Locale locale, boolean encrypted, int applicationType) throws ExecutorException {
        this(login(server, port, authMode, user, password, applicationType), server, port, user, locale);
    }

    /** An executor on the session opened by login (null: none). */
    protected LocalExecutor(WebObjectsFactory session, String server, int port, String user, Locale locale) {
        mSession = session;
        mServer = server;
        mPort = port;
        mUser = user;
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Opens a session of the user on the back-end server through the web objects; null when no
     * user is given (an executor that needs no login).
     */
    protected static WebObjectsFactory login(String server, int port, int authMode, String user, String password,
            int applicationType) throws ExecutorException {
        if (server == null || user == null) {
            return null;
        }
        try {
            WebObjectsFactory factory = WebObjectsFactory.getInstance();
            factory.getClusterAdmin().connect(server, port);
            WebIServerSession session = factory.getIServerSession();
            session.setServerName(server);
            session.setServerPort(port);
            session.setLogin(user);
            session.setPassword(password == null ? "" : password);
            if (authMode > 0) {
                session.setAuthMode(authMode);
            }
            if (applicationType > 0) {
                session.setApplicationType(applicationType);
            }
            session.getSessionID(true);
            return factory;
        } catch (WebObjectsException e) {
            throw new ExecutorException("Login of " + user + " to server " + server + ":" + port + " failed: " + e.getMessage(), e);
        }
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
            Matcher forUser = FOR_USER.matcher(statement);
            if (mSession != null && (forUser.matches() || AVAILABLE_PRIVILEGES.matcher(statement).matches())) {
                try {
                    records.add(new ExecutionRecord(statement, true, forUser.matches()
                            ? userResult(forUser.group(1).toUpperCase(Locale.ENGLISH).startsWith("ALL"), forUser.group(2))
                            : availablePrivileges(), null));
                } catch (ExecutorException e) {
                    records.add(new ExecutionRecord(statement, false, null, e.getMessage()));
                }
                continue;
            } else if (!statement.endsWith(";")) {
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

    /**
     * The privileges (PrivilegeToken: the privilege's id, as the server gives it) or the
     * properties (Id, Name, FullName) of the executor's user, the only user its session can tell.
     */
    private String userResult(boolean privileges, String login) throws ExecutorException {
        try {
            WebIServerSession session = mSession.getIServerSession();
            checkAlive();
            if (!login.equalsIgnoreCase(session.getLogin())) {
                throw new ExecutorException("User " + login + " cannot be listed by the session of " + session.getLogin() + ".");
            }
            StringBuilder sb = new StringBuilder();
            if (privileges) {
                sb.append("<Privileges>");
                for (int id = 1; id <= LAST_PRIVILEGE; id++) {
                    if (mSession.checkUserPrivilege(id)) {
                        sb.append("<PrivilegeToken>").append(id).append("</PrivilegeToken>");
                    }
                }
                return sb.append("</Privileges>").toString();
            }
            WebObjectInfo user = session.getUserInfo();
            return sb.append("<User><Id>").append(user.getID()).append("</Id><Name>").append(xml(session.getLogin()))
                    .append("</Name><FullName>").append(xml(user.getName())).append("</FullName></User>").toString();
        } catch (WebObjectsException e) {
            throw new ExecutorException(e.getMessage(), e);
        }
    }

    /** The privileges the server's privilege set has a place for, by id. */
    private String availablePrivileges() throws ExecutorException {
        checkAlive();
        StringBuilder sb = new StringBuilder("<Privileges>");
        for (int id = 1; id <= LAST_PRIVILEGE; id++) {
            sb.append("<PrivilegeToken>").append(id).append("</PrivilegeToken>");
        }
        return sb.append("</Privileges>").toString();
    }

    /** Fails when the executor's session on the server has ended (its privileges are then unknown). */
    private void checkAlive() throws ExecutorException {
        try {
            if (!mSession.getIServerSession().isAlive()) {
                throw new ExecutorException("The session on server " + mServer + ":" + mPort + " has ended.");
            }
        } catch (WebObjectsException e) {
            throw new ExecutorException(e.getMessage(), e);
        }
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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

    /** Closes the executor's session on the server, if any. */
    public void release() {
        if (mSession != null && !mReleased) {
            try {
                mSession.getIServerSession().closeSession();
            } catch (WebObjectsException e) {
                // the session is gone already
            }
        }
        mReleased = true;
    }
}
