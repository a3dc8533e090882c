/*
 * Turns each log record into one line of XML and wraps the lines in a single log root element:
 * getHead writes the XML declaration and the opening tag, format writes one record, and getTail
 * closes the root. A file is only well-formed once getTail has been written. Values go through
 * element, which escapes markup and leaves out fields whose value is null.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.log.Formatter;
import com.ralrerix.utils.log.Handler;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.utils.log.LoggerHelper;

/**
 * The format of the web application's log file: one &lt;record&gt; element per record, inside a
 * &lt;log&gt; element:
 *
 * <pre>
 * &lt;record&gt;&lt;millis&gt;..&lt;/millis&gt;&lt;level&gt;SEVERE&lt;/level&gt;&lt;class&gt;..&lt;/class&gt;&lt;method&gt;..&lt;/method&gt;
 *   &lt;thread&gt;..&lt;/thread&gt;&lt;message&gt;..&lt;/message&gt;&lt;exception&gt;stack trace&lt;/exception&gt;&lt;/record&gt;
 * </pre>
 */
public class XMLFormatterEx extends Formatter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("<record>");
        element(sb, "millis", String.valueOf(record.getMillis()));
        element(sb, "level", String.valueOf(record.getLevel()));
        // When the record has no source class, the logger name is written instead; if both are
        // null, the class element is left out.
        element(sb, "class", record.getSourceClassName() != null ? record.getSourceClassName() : record.getLoggerName());
        element(sb, "method", record.getSourceMethodName());
        element(sb, "thread", String.valueOf(record.getThreadID()));
        element(sb, "message", formatMessage(record));
        // The stack trace is written only when the record carries an exception, so most records
        // have no exception element.
        if (record.getThrown() != null) {
            element(sb, "exception", LoggerHelper.getStackTrace(record.getThrown()));
        }
        // The line separator follows the closing tag, so records sit one per line unless a value
        // such as a stack trace holds line breaks of its own.
        sb.append("</record>").append(LINE_SEPARATOR);
        return sb.toString();
    }

    @Override
    public String getHead(Handler h) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LINE_SEPARATOR + "<log>" + LINE_SEPARATOR;
    }

    @Override
    public String getTail(Handler h) {
        return "</log>" + LINE_SEPARATOR;
    }

    /**
     * A null value writes nothing at all, not even an empty element. Only <, > and & are escaped,
     * so "a < b & c" becomes "a &lt; b &amp; c" and quotes pass through unchanged.
     */
    private static void element(StringBuilder sb, String name, String value) {
        if (value == null) {
            return;
        }
        sb.append('<').append(name).append('>');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            default:
                sb.append(c);
            }
        }
        sb.append("</").append(name).append('>');
    }
}
