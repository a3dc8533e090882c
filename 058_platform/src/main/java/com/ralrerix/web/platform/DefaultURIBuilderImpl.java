package com.ralrerix.web.platform;

import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * A helper class that enables a program to accumulate a set of target/event/sourceid and
 * parameters.
 */
public class DefaultURIBuilderImpl extends AbstractConfigurableParameterBuilder {

    private static final String CLASSNAME = "com.ralrerix.web.platform.DefaultURIBuilderImpl";

    /*
     * Parses the given URL fragment into a target base and parameters.
     * 
     * @see com.ralrerix.web.platform.ParameterBuilder#addFragment
     */
    public void addFragment(String incoming) {
        parseEntireURLStringFragment(incoming);
    }

    /**
     * Returns TRUE if all of the URL information has not been set.
     * 
     * @return TRUE if the information has not been set at all.
     */
    public boolean isEmpty() {
        // A builder holding only a target base is non-empty and renders just the URL path.
        return _targetBase == null && _parameters.isEmpty();
    }

    /*
     * This method will regenerate the string format of the URL parameters.
     * 
     * @see java.lang.Object#toString
     */
    public String toString() {
        if (isEmpty()) {
            return "";
        }

        StringBuilder sbOutput = new StringBuilder(_initialSize);

        if (_targetBase != null) {
            if (_targetPrefix != null) {
                sbOutput.append(_targetPrefix);
            }

            sbOutput.append(_targetBase);

            if (_targetSuffix != null) {
                sbOutput.append(_targetSuffix);
            }
            // A '?' is added only when parameters follow, and only when a target base is present;
            // without one the output is just the query part.
            if (!_parameters.isEmpty()) {
                sbOutput.append('?');
            }
        }

        int count = 0;
        for (Iterator paramIter = _parameters.getIterator(); paramIter.hasNext();) {
            Parameter p = (Parameter) paramIter.next();
            String name = p.getKey();
            String value = p.getValue();
            if (name != null && !name.equals("")) {
                // The separator depends on how many names have been written, not on the iterator
                // position, so skipped nameless entries leave no stray '&'.
                if (count >= 1) {
                    sbOutput.append('&');
                }
                count++;
                sbOutput.append(name);
                // A null value renders as the bare name, with no '='; for example "a" rather than
                // "a=".
                if (value != null) {
                    sbOutput.append('=');
                    try {
                        // Only values are URL-encoded; names are written as stored. The fallback
                        // writes the raw value.
                        sbOutput.append(WebURLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        sbOutput.append(value);
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "toString",
                                "Error while encoding a parameter value: " + ex.toString());
                    }
                }
            }
        }

        return sbOutput.toString();
    }

}
