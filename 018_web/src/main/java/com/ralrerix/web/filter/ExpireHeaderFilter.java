package com.ralrerix.web.filter;

import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The filter is used for setting cache control in http response header.
 * The cache duration is chosen according to the browser's request url.
 * The filter will help reduce sending requests between the server and the client.
 *  <p>
 * The cache strategy is under selection of the developers that configure this filter.
 * For examples, the url could be written as this in init parameter:
 *
 * <param-value>asset/js/messages.js:600;img/logo3.png:1200</param-value>
 *
 *
 * The javascript of messages.js will be considered as static data after being fetched 10 mins,
 * while the logo image of img/logo3.png will be static after being fetched 20 mins.
 *
 * By default, the data is cached for one year if the cache time period is not explicitly filled out.
 * For a duration that is not a valid integer, the cache will be set as default.
 *
 * If the url is not in the specified group, its url will be set as default time period.
 */

public class ExpireHeaderFilter implements Filter {

    private Map<String, Integer> urlToExpiredDurationMap;

    /**
     * Sent verbatim as "max-age=31536000", so any path without its own entry is cached for 365
     * days of 86400 seconds.
     */
    private static final int DEFAULT_EXPIRED_DURATION = 31536000; //one year in seconds

    private static final String GROUP_SEPARATOR = ";";
    private static final String URL_DURATION_SEPARATOR = ":";
    private static final int URL_DURATION_LENGTH = 2;
    private static final int URL_INDEX = 0;
    private static final int DURATION_INDEX = 1;

    private static final String SPECIFIED_DURATIONS_CONFIG = "specifiedExpiration";

    private static final String CACHE_CONTROL_HEADER = "Cache-Control";

    public void destroy() {

    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {

        String url = ((HttpServletRequest) request).getServletPath();
        // Lookup is by exact servlet path; an entry like "asset/js/messages.js" without a leading
        // slash never matches getServletPath(), which starts with "/", so such a request gets the
        // default.
        int duration = urlToExpiredDurationMap.getOrDefault(url, DEFAULT_EXPIRED_DURATION);

        ((HttpServletResponse)response).setHeader(CACHE_CONTROL_HEADER, "max-age=" + duration);
        chain.doFilter(request, response);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        // Always created, even with no config, so doFilter never sees a null map.
        urlToExpiredDurationMap = new HashMap<>();

        String expirationDurations = filterConfig.getInitParameter(SPECIFIED_DURATIONS_CONFIG);

        if(StringUtils.isEmpty(expirationDurations)) {
            return;
        }

        String[] items = expirationDurations.split(GROUP_SEPARATOR);
        for(String item : items) {
            // An entry with extra colons splits into more than two parts and is dropped, so a key
            // containing ":" can never be configured.
            String[] urlAndDuration = item.split(URL_DURATION_SEPARATOR);
            if(urlAndDuration ==null || urlAndDuration.length != URL_DURATION_LENGTH) {
                continue;
            }

            String url = urlAndDuration[URL_INDEX];
            int duration;

            try {
                // Whitespace is not trimmed, so " 600" fails to parse and falls back to the
                // default rather than being skipped.
                duration = Integer.valueOf(urlAndDuration[DURATION_INDEX]);
            } catch (NumberFormatException e) {
                duration = DEFAULT_EXPIRED_DURATION;
            }

            // A later entry for the same path overwrites an earlier one.
            urlToExpiredDurationMap.put(url, duration);
        }

    }

    /**
     * Package-private so tests can inspect the parsed map; it is the live map, not a copy.
     */
    Map<String, Integer> getUrlToExpiredDurationMap() {
        return urlToExpiredDurationMap;
    }


}
