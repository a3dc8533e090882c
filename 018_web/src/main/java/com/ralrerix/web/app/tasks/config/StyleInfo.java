package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * Configuration element for the "style" node of a "beanInfo": the style the bean is transformed
 * with and the "actualParameter" children that set the formal parameters of its transform.
 * <p>
 * The style name is taken as written when the "source" attribute is missing or "const" (style
 * source 1), and is the name of the request key holding the style name when it is "parameter"
 * (style source 2).
 * </p>
 */
public class StyleInfo extends AbstractConfigurationElementList {
  public static final String NODE_STYLE = "style";

  private static final String ATT_NAME = "name";
  private static final String ATT_SOURCE = "source";

  private static final String ATTR_VALUE_SOURCE_CONSTANT = "const";
  private static final String ATTR_VALUE_SOURCE_PARAMETER = "parameter";

  public StyleInfo() {
    setNodeName(NODE_STYLE);
    registerElementInList(ActualParameterInfo.NODE_ACTUAL_PARAMETER, ActualParameterInfo.class);
  }

  public String getName() {
    return getStrAttribute(ATT_NAME);
  }

  public void setName(String name) {
    setStrAttribute(ATT_NAME, name);
  }

  /**
   * Returns 1 when the style name is used as written, 2 when it names the request key holding the
   * style name, and 0 for any other "source" value.
   */
  public int getStyleSource() {
    String source = getStrAttribute(ATT_SOURCE);
    if (source == null || source.equals(ATTR_VALUE_SOURCE_CONSTANT)) {
      return 1;
    }
    if (source.equals(ATTR_VALUE_SOURCE_PARAMETER)) {
      return 2;
    }
    return 0;
  }

  public HashList getActualParameters() {
    return getElements();
  }

  public void addActualParameter(ActualParameterInfo info) {
    put(info);
  }
}
