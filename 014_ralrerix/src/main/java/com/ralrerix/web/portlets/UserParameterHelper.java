/*
 * Converts between HashMaps and semicolon-separated strings of URL-decoded name:value entries, and
 * merges a template string with a saved parameter string. stringToTemplateTable parses entries
 * into UserParameterTemplate objects, while stringToParameterTable parses them into plain values.
 * getUserParameter reconciles the two so the result holds exactly the template's keys.
 * renderPersonalParameter turns that result into HTML table rows, and parameterTableToString
 * writes parameters back to the string form.
 */
package com.ralrerix.web.portlets;

import com.ralrerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class UserParameterHelper
{
  /**
   * For "a:Alpha:1;b" the result maps a to (a, "Alpha", "1") and b to (b, "", "").
   */
  public static HashMap stringToTemplateTable(String templateString)
  {
    HashMap templates = new HashMap();

    if (StringUtils.isEmpty(templateString)) {
      return templates;
    }
    // Delimiters are not returned as tokens, so empty entries such as those in ";;" are skipped.
    StringTokenizer tokenizer = new StringTokenizer(templateString, ";", false);

    // Each entry is name[:displayName[:defaultValue]]
    while (tokenizer.hasMoreTokens())
    {
      String entry = tokenizer.nextToken();
      String name = "";
      String displayName = "";
      String defaultValue = "";
      int firstColon = entry.indexOf(':');
      if (firstColon != -1) {
        name = MSTRPortletHelper.decodeURL(entry.substring(0, firstColon));

        // Only the first two colons split the entry, so "a:b:c:d" gives the default value "c:d".
        int secondColon = entry.indexOf(':', firstColon + 1);
        if (secondColon != -1) {
          displayName = MSTRPortletHelper.decodeURL(entry
            .substring(firstColon + 1, secondColon));
          defaultValue = MSTRPortletHelper.decodeURL(entry.substring(secondColon + 1));
        }
        else
        {
          displayName = MSTRPortletHelper.decodeURL(entry.substring(firstColon + 1));
        }
      }
      else
      {
        name = MSTRPortletHelper.decodeURL(entry);
      }

      // Names that are blank after trimming are dropped, but the untrimmed name is the key. A
      // repeated name replaces the earlier template.
      if (StringUtils.isNotEmpty(name.trim())) {
        templates.put(name, new UserParameterTemplate(name, displayName, 
          defaultValue));
      }
    }
    return templates;
  }

  /**
   * For "x:1;y" the result maps x to "1" and y to "". Blank names are dropped, and a later
   * duplicate wins.
   */
  public static HashMap stringToParameterTable(String parameterString)
  {
    HashMap parameters = new HashMap();

    if (StringUtils.isEmpty(parameterString)) {
      return parameters;
    }
    StringTokenizer tokenizer = new StringTokenizer(parameterString, ";", false);

    while (tokenizer.hasMoreTokens())
    {
      String entry = tokenizer.nextToken();
      String name = "";
      String value = "";
      int colon = entry.indexOf(':');
      if (colon != -1) {
        name = MSTRPortletHelper.decodeURL(entry.substring(0, colon));
        value = MSTRPortletHelper.decodeURL(entry.substring(colon + 1));
      } else {
        name = MSTRPortletHelper.decodeURL(entry);
      }
      if (StringUtils.isNotEmpty(name.trim())) {
        parameters.put(name, value);
      }
    }
    return parameters;
  }

  /**
   * Entries come out in HashMap iteration order, each encoded and terminated by ";". This is the
   * form stringToParameterTable reads back.
   */
  public static String parameterTableToString(HashMap parameters)
  {
    StringBuffer buffer = new StringBuffer();
    Iterator keys = parameters.keySet().iterator();

    while (keys.hasNext()) {
      String key = (String)keys.next();
      String value = (String)parameters.get(key);
      key = MSTRPortletHelper.encodeURL(key);
      value = MSTRPortletHelper.encodeURL(value);
      buffer.append(key).append(":").append(value).append(";");
    }
    return buffer.toString();
  }

  public static HashMap getUserParameter(String templateString, String parameterString)
  {
    HashMap templates = stringToTemplateTable(templateString);

    HashMap parameters = stringToParameterTable(parameterString);
    updateUserParameter(templates, parameters);
    return parameters;
  }

  // Drops parameters without a template and fills empty ones with the template's default value
  private static void updateUserParameter(HashMap templates, HashMap parameters)
  {
    // Keys are gathered first and removed afterwards, because removing from a HashMap while
    // iterating its key set throws ConcurrentModificationException.
    ArrayList staleKeys = new ArrayList();
    Set parameterKeys = parameters.keySet();

    Iterator parameterIterator = parameterKeys.iterator();

    while (parameterIterator.hasNext())
    {
      String key = (String)parameterIterator.next();

      if (templates.get(key) == null) {
        staleKeys.add(key);
      }
    }

    for (int i = 0; i < staleKeys.size(); ++i)
    {
      parameters.remove(staleKeys.get(i));
    }

    Set templateKeys = templates.keySet();

    Iterator templateIterator = templateKeys.iterator();

    // Every template key is written back, so with template a whose default is "1" and no parameter
    // a, the result holds a with the value "1".
    while (templateIterator.hasNext())
    {
      String key = (String)templateIterator.next();

      String value = (String)parameters.get(key);
      value = StringUtils.isEmpty(value) ? ((UserParameterTemplate)templates
        .get(key)).getDefaultValue() : value;
      parameters.put(key, value);
    }
  }

  /**
   * The templates are parsed here as well as inside getUserParameter, because display names are
   * read from them. Rows follow HashMap iteration order. Each input is named MSTRUP_ plus the key,
   * and every inserted text passes through encodeXSS.
   */
  public static String renderPersonalParameter(String templateString, String parameterString)
  {
    StringBuffer buffer = new StringBuffer();
    HashMap templates = stringToTemplateTable(templateString);

    HashMap parameters = getUserParameter(templateString,
      parameterString);
    Set templateKeys = templates.keySet();

    Iterator templateIterator = templateKeys.iterator();
    while (templateIterator.hasNext())
    {
      String key = (String)templateIterator.next();
      String value = (String)parameters.get(key);
      String displayName = ((UserParameterTemplate)templates
        .get(key)).getDisplayName();

      buffer.append("<tr>");
      buffer.append("<td width=\"50%\" height=\"23\">");
      buffer.append(MSTRPortletHelper.encodeXSS(displayName));
      buffer.append("</td>");
      buffer.append("<td width=\"50%\" height=\"23\">");
      buffer.append(new StringBuffer().append("<input type=\"text\" name=\"MSTRUP_").append(MSTRPortletHelper.encodeXSS(key)).append("\" value=\"").append(MSTRPortletHelper.encodeXSS(value)).append("\"></input>")
        .toString());
      buffer.append("</td></tr>");
    }

    return buffer.toString();
  }
}
