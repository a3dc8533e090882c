/*
 * Renders a parameter builder's parts as a URI: prefix, base and suffix, then a query of
 * name=value pairs in which each value is URL-encoded as UTF-8.
 */
package com.ralrerix.web.portlets.utils;

import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.web.portlets.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.logging.Level;

public class DefaultURIBuilderImpl
  extends AbstractParameterBuilder
{
  private static final String CLASSNAME = "com.ralrerix.web.platform.DefaultURIBuilderImpl";

  /**
   * Prefix and suffix alone do not count, since toString writes them only together with a base.
   */
  public boolean isEmpty()
  {
    return (this._targetBase == null) && 
      (this._parameters.isEmpty());
  }

  /**
   * With base /app and parameters (a,x y), (b,null) and ("",z) this returns /app?a=x+y&b; without
   * a base it returns a=x+y&b. Names are written unencoded, and entries with a null or empty name
   * are skipped.
   */
  public String toString()
  {
    if (isEmpty()) {
      return "";
    }

    StringBuffer encodedURI = new StringBuffer(this._initialSize);

    if (this._targetBase != null) {
      if (this._targetPrefix != null) {
        encodedURI.append(this._targetPrefix);
      }
      encodedURI.append(this._targetBase);
      if (this._targetSuffix != null) {
        encodedURI.append(this._targetSuffix);
      }
      if (!this._parameters.isEmpty()) {
        encodedURI.append('?');
      }
    }

    Iterator i = this._parameters.getIterator();
    int validParameterCount = 0;
    while (i.hasNext()) {
      Parameter p = (Parameter)i.next();
      String pn = p.getKey();
      String pv = p.getValue();
      if ((pn != null) && (!pn.equals(""))) {
        if (validParameterCount >= 1) {
          encodedURI.append('&');
        }
        validParameterCount++;
        encodedURI.append(pn);
        if (pv != null) {
          encodedURI.append('=');
          try {
            encodedURI.append(WebURLEncoder.encode(pv, "UTF-8"));
          } catch (UnsupportedEncodingException uee) {
            // If the charset is unsupported, the raw value is written and the error is logged.
            encodedURI.append(pv);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.platform.DefaultURIBuilderImpl", "toString", "Error while encoding a parameter value: " + uee.toString());
          }
        }

      }

    }

    return encodedURI.toString();
  }

  public void addFragment(String fragment)
  {
    parseEntireURLStringFragment(fragment);
  }
}
