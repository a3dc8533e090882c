package com.ralrerix.web.filter;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SessionCookieConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sends the session cookie of a session created during the request again, with the attributes
 * the servlet API cannot set on it: the SameSite attribute configured with the "sameSite" init
 * parameter ("None", "Lax" or "Strict"), HttpOnly, and Secure when the request is secure or the
 * "secureCookie" init parameter is "true". A SameSite value of None is always sent as Secure, as
 * browsers require.
 * <p>
 * The servlets call {@link #adjustSessionCookie} directly wherever they create a session, so the
 * adjustment applies also where the filter is not mapped.
 */
public class CookieProcessorFilter implements Filter {

    private static final String CLASS_NAME = "com.ralrerix.web.filter.CookieProcessorFilter";

    private static final String DEFAULT_SESSION_COOKIE_NAME = "JSESSIONID";

    private static final String REQUEST_ATTRIBUTE_ADJUSTED = "mstrSessionCookieAdjusted";

    /** The SameSite attribute sent on the session cookie; none is sent when empty. */
    private static volatile String _sameSite = null;

    /** True to mark the session cookie as secure on plain requests too. */
    private static volatile boolean _secureCookie = false;

    public void init(FilterConfig filterConfig) throws ServletException {
        String sameSite = filterConfig.getInitParameter("sameSite");
        _sameSite = StringUtils.isEmpty(sameSite) ? null : sameSite.trim();
        _secureCookie = "true".equalsIgnoreCase(filterConfig.getInitParameter("secureCookie"));
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            adjustSessionCookie((HttpServletRequest) request, (HttpServletResponse) response);
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }

    /**
     * Sends the session cookie again with its adjusted attributes when the request has a session
     * that the browser does not know yet: a new session, or one whose id differs from the id the
     * browser sent. It does nothing when the cookie needs no adjustment, when the session was
     * created by the browser's cookie, or when the response is committed.
     *
     * @param request The current request.
     * @param response The response the cookie is added to.
     */
    public static void adjustSessionCookie(HttpServletRequest request, HttpServletResponse response) {
        if (request == null || response == null || response.isCommitted()) {
            return;
        }
        boolean secure = request.isSecure() || _secureCookie;
        if (_sameSite == null && !secure) {
            // the container's own cookie already carries HttpOnly where it is configured
            return;
        }
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }
        String sessionId = session.getId();
        if (!session.isNew() && sessionId.equals(request.getRequestedSessionId())
                && request.isRequestedSessionIdFromCookie()) {
            return;
        }
        if (sessionId.equals(request.getAttribute(REQUEST_ATTRIBUTE_ADJUSTED))) {
            return;
        }
        String header = buildSessionCookieHeader(request, sessionId, secure);
        response.addHeader("Set-Cookie", header);
        request.setAttribute(REQUEST_ATTRIBUTE_ADJUSTED, sessionId);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "adjustSessionCookie", "Session cookie sent again: " + header);
        }
    }

    /**
     * Builds the Set-Cookie header value of the session cookie.
     */
    static String buildSessionCookieHeader(HttpServletRequest request, String sessionId, boolean secure) {
        String name = DEFAULT_SESSION_COOKIE_NAME;
        String path = null;
        SessionCookieConfig config = null;
        try {
            config = request.getServletContext() == null ? null : request.getServletContext().getSessionCookieConfig();
        } catch (UnsupportedOperationException e) {
            // a context that does not expose its session cookie configuration
        }
        if (config != null) {
            if (StringUtils.isNotEmpty(config.getName())) {
                name = config.getName();
            }
            path = config.getPath();
            secure = secure || config.isSecure();
        }
        if (StringUtils.isEmpty(path)) {
            path = StringUtils.isEmpty(request.getContextPath()) ? "/" : request.getContextPath();
        }
        boolean sameSiteNone = "None".equalsIgnoreCase(_sameSite);

        StringBuilder sb = new StringBuilder();
        sb.append(name).append('=').append(sessionId);
        sb.append("; Path=").append(path);
        if (config != null && StringUtils.isNotEmpty(config.getDomain())) {
            sb.append("; Domain=").append(config.getDomain());
        }
        sb.append("; HttpOnly");
        if (secure || sameSiteNone) {
            sb.append("; Secure");
        }
        if (_sameSite != null) {
            sb.append("; SameSite=").append(_sameSite);
        }
        return sb.toString();
    }
}
