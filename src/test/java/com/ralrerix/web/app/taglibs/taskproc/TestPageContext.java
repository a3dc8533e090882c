/*
 * PageContext for tag tests with only two scopes, each a HashMap. Request attributes are also read
 * through the proxy that getRequest returns, and page attributes receive every other scope. All
 * output goes through one JspWriter into a StringWriter that getOutput reads back whole. Servlet
 * objects, the session and expression support are null, navigation throws, and page exceptions are
 * rethrown so the test fails.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

/**
 * Page context for tag tests: request attributes from a map, the output kept as text.
 */
class TestPageContext extends PageContext {

    /**
     * Read by the request proxy and by every REQUEST_SCOPE call; setRequestAttribute fills it.
     */
    private final Map<String, Object> requestAttributes = new HashMap<String, Object>();
    /**
     * Every scope other than REQUEST_SCOPE, session and application included, goes to this map.
     */
    private final Map<String, Object> pageAttributes = new HashMap<String, Object>();
    private final StringWriter text = new StringWriter();
    /**
     * Made once, so every getOut call returns the same writer and all output lands in text.
     */
    private final JspWriter out = new TextJspWriter(text);

    void setRequestAttribute(String name, Object value) {
        requestAttributes.put(name, value);
    }

    /**
     * Returns everything written since construction, because nothing is ever cleared.
     */
    String getOutput() {
        return text.toString();
    }

    @Override
    public ServletRequest getRequest() {
        // A new proxy is made per call. Only getAttribute is answered, from requestAttributes; any
        // other method, Object's toString and equals included, throws
        // UnsupportedOperationException naming the method.
        return (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                if (method.getName().equals("getAttribute")) {
                    // args[0] is the attribute name; an absent name gives null.
                    return requestAttributes.get(args[0]);
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }

    @Override
    public JspWriter getOut() {
        return out;
    }

    @Override
    public void setAttribute(String name, Object value) {
        pageAttributes.put(name, value);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        (scope == REQUEST_SCOPE ? requestAttributes : pageAttributes).put(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return pageAttributes.get(name);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        return (scope == REQUEST_SCOPE ? requestAttributes : pageAttributes).get(name);
    }

    @Override
    public Object findAttribute(String name) {
        // The check uses containsKey rather than a null test, so a page entry set to null still
        // hides a request entry of the same name.
        return pageAttributes.containsKey(name) ? pageAttributes.get(name) : requestAttributes.get(name);
    }

    @Override
    public void removeAttribute(String name) {
        // Removes the name from both scopes, as the no-scope removeAttribute does across all
        // scopes.
        pageAttributes.remove(name);
        requestAttributes.remove(name);
    }

    @Override
    public void removeAttribute(String name, int scope) {
        (scope == REQUEST_SCOPE ? requestAttributes : pageAttributes).remove(name);
    }

    @Override
    public int getAttributesScope(String name) {
        // Returns 0 when the name is in neither map, which is none of the scope constants.
        return pageAttributes.containsKey(name) ? PAGE_SCOPE : requestAttributes.containsKey(name) ? REQUEST_SCOPE : 0;
    }

    @Override
    public Enumeration<String> getAttributeNamesInScope(int scope) {
        return Collections.enumeration((scope == REQUEST_SCOPE ? requestAttributes : pageAttributes).keySet());
    }

    /**
     * Nothing needs setting up: the maps and the writer exist from construction, and release
     * leaves them as they are.
     */
    @Override
    public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
            boolean needsSession, int bufferSize, boolean autoFlush) {
    }

    @Override
    public void release() {
    }

    /**
     * The test context has no session; tags that ask for one get null, as they do for the servlet
     * objects below.
     */
    @Override
    public HttpSession getSession() {
        return null;
    }

    @Override
    public Object getPage() {
        return null;
    }

    @Override
    public ServletResponse getResponse() {
        return null;
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public ServletConfig getServletConfig() {
        return null;
    }

    @Override
    public ServletContext getServletContext() {
        return null;
    }

    /**
     * forward and include throw, so a tag that tries them fails the test.
     */
    @Override
    public void forward(String relativeUrlPath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void include(String relativeUrlPath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void include(String relativeUrlPath, boolean flush) {
        throw new UnsupportedOperationException();
    }

    /**
     * Wrapped in an unchecked exception so that a page exception fails the test rather than being
     * handled.
     */
    @Override
    public void handlePageException(Exception e) {
        throw new IllegalStateException(e);
    }

    @Override
    public void handlePageException(Throwable t) {
        throw new IllegalStateException(t);
    }

    /**
     * There is no expression support: tags that evaluate EL get null from these three methods.
     */
    @Override
    @SuppressWarnings("deprecation")
    public ExpressionEvaluator getExpressionEvaluator() {
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VariableResolver getVariableResolver() {
        return null;
    }

    @Override
    public ELContext getELContext() {
        return null;
    }

    /** Writer keeping everything written. */
    private static class TextJspWriter extends JspWriter {
        /**
         * This is the page context's own StringWriter, so getOutput sees each write at once.
         */
        private final StringWriter text;

        TextJspWriter(StringWriter text) {
            // Buffer size 0 with autoflush means nothing is held back, which clear, clearBuffer
            // and getRemaining below keep to.
            super(0, true);
            this.text = text;
        }

        /**
         * Writer's write(String) and write(int) forward to this method, so every kind of write
         * ends up in text.
         */
        @Override
        public void write(char[] chars, int offset, int length) {
            text.write(chars, offset, length);
        }

        /**
         * Always writes \n, not the platform line separator, so expected output is the same on
         * every system.
         */
        @Override
        public void newLine() {
            text.write('\n');
        }

        @Override
        public void print(boolean b) {
            text.write(String.valueOf(b));
        }

        @Override
        public void print(char c) {
            text.write(c);
        }

        @Override
        public void print(int i) {
            text.write(String.valueOf(i));
        }

        @Override
        public void print(long l) {
            text.write(String.valueOf(l));
        }

        @Override
        public void print(float f) {
            text.write(String.valueOf(f));
        }

        @Override
        public void print(double d) {
            text.write(String.valueOf(d));
        }

        @Override
        public void print(char[] s) {
            text.write(s, 0, s.length);
        }

        /**
         * String.valueOf turns a null string into "null" instead of throwing.
         */
        @Override
        public void print(String s) {
            text.write(String.valueOf(s));
        }

        @Override
        public void print(Object o) {
            text.write(String.valueOf(o));
        }

        /**
         * Each println variant prints its value and then calls newLine.
         */
        @Override
        public void println() {
            newLine();
        }

        @Override
        public void println(boolean x) {
            print(x);
            newLine();
        }

        @Override
        public void println(char x) {
            print(x);
            newLine();
        }

        @Override
        public void println(int x) {
            print(x);
            newLine();
        }

        @Override
        public void println(long x) {
            print(x);
            newLine();
        }

        @Override
        public void println(float x) {
            print(x);
            newLine();
        }

        @Override
        public void println(double x) {
            print(x);
            newLine();
        }

        @Override
        public void println(char[] x) {
            print(x);
            newLine();
        }

        @Override
        public void println(String x) {
            print(x);
            newLine();
        }

        @Override
        public void println(Object x) {
            print(x);
            newLine();
        }

        /**
         * With a buffer size of 0 there is nothing to discard, and clear reports that as an
         * IOException; clearBuffer just does nothing.
         */
        @Override
        public void clear() throws IOException {
            throw new IOException("nothing buffered");
        }

        @Override
        public void clearBuffer() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }

        @Override
        public int getRemaining() {
            return 0;
        }
    }
}
