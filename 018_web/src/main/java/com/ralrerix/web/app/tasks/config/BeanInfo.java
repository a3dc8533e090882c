/*
 * Holds the configuration for one "beanInfo" node: the bean name and bean type are stored as
 * attributes, and the style settings live in a registered "style" child element. The style name is
 * resolved from that child, either taken as written or looked up in the request keys. Whether the
 * bean type yields a WebBean is worked out lazily by building an instance through BeanFactory.
 * That answer is cached until the bean type string changes.
 */
package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.BeanNotFoundException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.List;

public class BeanInfo extends AbstractConfigurationElement {
  public static final String NODE_BEAN_INFO = "beanInfo";
  private static final String ATT_NAME = "name";
  private static final String ATT_BEAN_TYPE = "bean-type";

  /**
   * There is no setter in this class, so getFactoryType always returns "md".
   */
  private String factoryType = "md";
  private int outputFormat;
  private boolean usesWebBean;
  /**
   * Marks whether usesWebBean holds a known answer, either derived from the bean type or set
   * explicitly.
   */
  private boolean isUsesWebBeanSet = false;

  public BeanInfo() {
    setNodeName(NODE_BEAN_INFO);
    registerElement("style", StyleInfo.class, true);
  }

  public String getBeanName() {
    return getStrAttribute(ATT_NAME);
  }

  public void setBeanName(String beanName) {
    setStrAttribute(ATT_NAME, beanName);
  }

  public String getFactoryType() {
    return factoryType;
  }

  public String getBeanTypeStr() {
    return getStrAttribute(ATT_BEAN_TYPE);
  }

  public void setBeanTypeStr(String beanTypeStr) {
    setStrAttribute(ATT_BEAN_TYPE, beanTypeStr);

    // Clears the cached answer so the next usesWebBean() call re-derives it from the new type.
    isUsesWebBeanSet = false;
  }

  @Deprecated
  public int getBeanType() {
    // Always returns 0, and setBeanType discards its argument.
    return 0;
  }

  @Deprecated
  public void setBeanType(int beanType) {
  }

  @Deprecated
  public int getOutputFormat() {
    return outputFormat;
  }

  @Deprecated
  public void setOutputFormat(int outputFormat) {
    this.outputFormat = outputFormat;
  }

  public List getActualParameterInfos() {
      StyleInfo styleInfo = (StyleInfo) getElement("style");
      // A new list is built, so callers that add to it do not change the style's parameter map.
      List actualParameterInfos = new ArrayList();
      actualParameterInfos.addAll(styleInfo.getActualParameters().values());
      return actualParameterInfos;
    }

   public void addActualParameterInfo(ActualParameterInfo info) {
      StyleInfo styleInfo = (StyleInfo) getElement("style");
      styleInfo.addActualParameter(info);
   }

  public String resolveStyleName(RequestKeys requestKeys) throws TaskRequestMalformedException {

    StyleInfo styleInfo = (StyleInfo) getElement("style");
    if (styleInfo == null) {

      // A node without a style element resolves to no style name.
      return null;
    }
    String resolvedStyleName = null;
    int styleSource = styleInfo.getStyleSource();
    String styleName = styleInfo.getName();

    // 1: the style name is used as is
    if (styleSource == 1) {
      resolvedStyleName = styleName;
    }
    // 2: the style name is looked up in the request keys
    else if (styleSource == 2) {
      resolvedStyleName = requestKeys.getValue(styleName);
    }
    // Any other styleSource value gives null. For example, source 2 with name "sty" returns the
    // request value under key "sty", or whatever getValue gives when that key is absent.
    return resolvedStyleName;
  }

  public int getStyleSource() {
    StyleInfo styleInfo = (StyleInfo) getElement("style");
    return styleInfo.getStyleSource();
  }

  public boolean usesWebBean() {
      if(!isUsesWebBeanSet) {
          //we need to determine what type of Bean it is by attempting to create it
          WebComponent component = createWebComponent(getStrAttribute(ATT_BEAN_TYPE));
          if (component == null) {
              // The flag stays unset here, so a later call tries the creation again.
              throw new IllegalArgumentException("Unable to create a WebComponent/WebBean of type: " +
                      getStrAttribute(ATT_BEAN_TYPE));
          } else {
            setUsesWebBean(component instanceof WebBean);
          }
      }

    return usesWebBean;
  }


  public void setUsesWebBean(boolean usesWebBean) {
    this.usesWebBean = usesWebBean;
    isUsesWebBeanSet = true;
  }



  public void setStyleInfo(StyleInfo styleInfo) {
    setElement("style", styleInfo);
  }

  public StyleInfo getStyleInfo() {
    return (StyleInfo) getElement("style");
  }

  protected String getKeyAttribute() {
    // The "name" attribute serves as this element's key.
    return ATT_NAME;
  }

  /**
   * Returns null when the factory throws BeanNotFoundException or MSTRUncheckedException, and
   * usesWebBean turns that null into an IllegalArgumentException.
   */
  private WebComponent createWebComponent(String beanType) {
      try {
          return BeanFactory.getInstance().newBean(beanType);
      } catch (BeanNotFoundException e) {
          //just ignore it
      } catch (MSTRUncheckedException e) {
          // the type could not be instantiated as a bean; null is returned
      }
      return null;
  }

}
