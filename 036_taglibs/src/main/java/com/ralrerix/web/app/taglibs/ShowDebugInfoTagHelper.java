/*
 * Renders a debug report for the current page as markup wrapped in a debug element, choosing its
 * sections from the page's debug flag bits. getContent tests each section's mask with checkLevel.
 * It gathers beans either by the names given to setBeans or by walking the whole component tree,
 * and it gathers transform instances in a second tree walk. Engine, bean and transform output goes
 * through appendFilteredOutput, which keeps a section only when it matches the type given to
 * setContentType, or always when no type was set. Both setters must run before getContent, since
 * it reads the stored names and type.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.DebugUser;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.transform.Transform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Document;

public class ShowDebugInfoTagHelper extends AbstractNoBodyTagHelper
{
  private static final String CLASS_NAME        = "com.ralrerix.web.app.taglibs.ShowDebugInfoTagHelper";
  private static final String NEWLINE           = StringUtils.NEWLINE;
  /**
   * Holds the trimmed names from setBeans; when the list is empty, getContent reports every bean
   * found under the page root instead.
   */
  private List<String>        beanNames         = new ArrayList<String>();
  /**
   * Filter for section output: null or empty lets every filtered section through, otherwise the
   * type must match exactly.
   */
  private String              contentType       = null;

  /**
   * Replaces any earlier list. For example, " a , b" yields "a" and "b", and String.split drops
   * trailing empties, so "a," yields only "a".
   */
  public void setBeans(String beans)
  {
    // split comma delimited bean names passed in.
    this.beanNames.clear();
    if (StringUtils.isEmpty(beans))
      return; // must be a blank...

    String[] rawParts = beans.split(",");
    for (int ii = 0; ii < rawParts.length; ii++)
      this.beanNames.add(rawParts[ii].trim());
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  /**
   * Returns an empty output when there is no page or when none of the low 16 flag bits is set;
   * otherwise each section follows its own mask. For flags 258 (0x102) the header reads
   * flags="0x102", the bean section runs because 258 & 3 is 2, and the transform section runs
   * because 258 & 256 is 256, while the sections for 16 and 12288 are skipped.
   */
  @Override
  public MarkupOutput getContent() throws IOException
  {
    MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
    
    if (_mstrPage == null)
      return output;
    
    int debugFlags = _mstrPage.getDebugFlags();
    boolean enableDebug = checkLevel(0xFFFF, debugFlags);

    if (!enableDebug)
      return output;

    output.append(NEWLINE);
    output.append("<debug flags=\"" + "0x" + Integer.toString(debugFlags, 16) + "\">");
    output.append(NEWLINE);

    // Debug User
    if (checkLevel(16, debugFlags))
    {
      // The DebugUser text is appended as is and does not pass through the content type filter.
      DebugUser debugUser = DebugUser.getLocalInstance();
      if (debugUser.hasOutput())
      {
        output.append(debugUser.getOutput());
        output.append(NEWLINE);
      }
    }

    // engine debug
    if (checkLevel(12288, debugFlags))
    {
      // 12288 is 0x3000, so either of those two bits turns on the page's own debug output, which
      // receives the full flags.
      MarkupOutput debugMO = _mstrPage.getDebugOut(debugFlags);
      appendFilteredOutput(output, debugMO);
    }

    // bean debug.
    if (checkLevel(3, debugFlags))
    {
      List<WebBean> beans = new ArrayList<WebBean>();

      // Named beans are looked up one by one below the root; a missing name is logged and skipped
      // so the remaining names still render.
      if (beanNames.size() == 0) // debug all beans under the root if no beanNames are specified
        traverseWebComponentForBean(_mstrPage.getRoot(), beans);
      else
      {
        for (String beanName : beanNames)
        {
          WebBean bean = (WebBean) _mstrPage.getRoot().searchChild(beanName);
          if (bean == null)
          {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "The bean '"
                + beanName + "' wasn't found.");
            continue;
          }
          beans.add(bean);
        }
      }

      // Each bean gets its own bean element, built by getBeanDebugOut and tagged with the XML
      // content type before filtering.
      for (WebBean bean : beans)
      {
        MarkupOutput ouput = getBeanDebugOut(bean, debugFlags);
        appendFilteredOutput(output, ouput);

      }
    }

    // Transform Debug.
    if (checkLevel(256, debugFlags))
    {
      List<TransformInstance> transformInstances = new ArrayList<TransformInstance>();
      // Collects every transform instance attached to any Transformable in the tree; only those
      // whose transform is an AbstractAppTransform contribute output.
      traverseWebComponentForTransform(_mstrPage.getRoot(), transformInstances);

      for (TransformInstance transformInstance : transformInstances)
      {
        Transform transform = transformInstance.getTransform();
        if (transform instanceof AbstractAppTransform)
        {
          MarkupOutput ouput = ((AbstractAppTransform) transform).getDebugOut(debugFlags);
          appendFilteredOutput(output, ouput);
        }
      }
    }

    // The closing tag is written even when every section was skipped or filtered out, so the
    // opening element is always matched.
    output.append("</debug>");
    output.append(NEWLINE);

    return output;
  }

  /**
   * Depth-first walk that adds each descendant after its own descendants, so deeper beans come
   * first; the component passed in is never added itself.
   */
  private void traverseWebComponentForBean(WebComponent webComponent, List<WebBean> beans)
  {
    for (int i = 0; i < webComponent.getChildCount(); i++)
    {
      WebComponent child = webComponent.getChild(i);
      traverseWebComponentForBean(child, beans);

      if (child instanceof WebBean)
      {
        beans.add((WebBean) child);
      }
    }
  }

  /**
   * Uses the same post-order walk as for beans, but appends every instance from each Transformable
   * child's enumeration, in enumeration order.
   */
  private void traverseWebComponentForTransform(WebComponent webComponent, List<TransformInstance> trans)
  {
    for (int i = 0; i < webComponent.getChildCount(); i++)
    {
      WebComponent child = webComponent.getChild(i);

      traverseWebComponentForTransform(child, trans);

      if (child instanceof Transformable)
      {
        Transformable transformabl = (Transformable) child;
        Enumeration transInstances = transformabl.getTransformInstances();
        while (transInstances.hasMoreElements())
          trans.add((TransformInstance) transInstances.nextElement());
      }
    }
  }

  private void appendFilteredOutput(MarkupOutput output, MarkupOutput outputToAppend)
  {
    if (checkContentType(outputToAppend))
    {
      output.append(outputToAppend);
    }
  }

  /**
   * Builds one bean element: the attributes always, then an xml child for bit 1 and a state child
   * for bit 2, plus an info child with report properties, style and filters when the component is
   * a ReportBean. With flags 1 only the xml child appears; with flags 3 both appear.
   */
  private MarkupOutput getBeanDebugOut(WebComponent webComponent, int debugFlags)
  {
    // XML and State need to come in as a structured type.
    MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
    // The XML MIME type is set here so that a setContentType filter equal to that type keeps the
    // bean sections.
    output.setContentType(ContentTypes.getInstance().getContentType("xml").getMimeType());

    if (!checkLevel(3, debugFlags))
      return output;

    output.append("<bean ");
    output.append("name=\"" + webComponent.getName() + "\" ");
    output.append("status=\"" + webComponent.getXMLStatus() + "\" ");
    output.append("debugOutput-format=\"" + webComponent.getOutputFormat() + "\" ");
    output.append("persist-mode=\"" + webComponent.getPersistMode() + "\" ");
    output.append("class=\"" + webComponent.getClass().getName() + "\" ");
    output.append(">\n");

    if (checkLevel(1, debugFlags))
    {
      output.append("<xml>\n");
      output.append(getBeanXml(webComponent));
      output.append("\n");
      output.append("</xml>\n");
    }

    if (checkLevel(2, debugFlags))
    {
      output.append("<state>");
      output.append(getBeanState(webComponent));
      output.append("</state>\n");

      if (webComponent instanceof ReportBean)
      {
        ReportBean reportBean = (ReportBean) webComponent;
        output.append("<info>\n");

        // report properties
        output.append("<ReportProperty_IgnoreOldStyle>");
        output.append(ReportTransformHelper.getReportPropertyValue(reportBean, "IgnoreOldStyle"));
        output.append("</ReportProperty_IgnoreOldStyle>\n");

        output.append("<ReportProperty_SelectedAutostyleID>");
        output.append(ReportTransformHelper.getReportPropertyValue(reportBean, "SelectedAutostyleID"));
        output.append("</ReportProperty_SelectedAutostyleID>\n");

        output.append("<ReportProperty_SelectedAutostyle>");
        output.append(ReportTransformHelper.getReportPropertyValue(reportBean, "SelectedAutostyle"));
        output.append("</ReportProperty_SelectedAutostyle>\n");

        output.append("<ReportProperty_WebGridAutoStyle>");
        output.append(ReportTransformHelper.getReportPropertyValue(reportBean, "WebGridAutoStyle"));
        output.append("</ReportProperty_WebGridAutoStyle>\n");
        // end report properties

        output.append("<ReportStyleID>");
        output.append(ReportTransformHelper.getReportStyleID(reportBean));
        output.append("</ReportStyleID>\n");

        output.append("<ReportStyleName>");
        output.append(ReportTransformHelper.getReportStyleName(reportBean));
        output.append("</ReportStyleName>\n");

        output.append("<ReportStyleLocalizedName>");
        output.append(ReportTransformHelper.getReportStyleLocalizedName(reportBean));
        output.append("</ReportStyleLocalizedName>\n");

        output.append("<ignoreOldStyle>");
        output.append(String.valueOf(ReportTransformHelper.ignoreOldStyle(reportBean)));
        output.append("</ignoreOldStyle>\n");

        output.append("<reportFilter>");
        // Both filters are rendered straight into output rather than returned as strings, so their
        // markup sits between the surrounding tags.
        ExpressionHelper.renderFilterDebugInfo(output, ReportTransformHelper.getFilter(reportBean, 1), 0);
        output.append("</reportFilter>\n");

        output.append("<viewFilter>");
        ExpressionHelper.renderFilterDebugInfo(output, ReportTransformHelper.getFilter(reportBean, 2), 0);
        output.append("</viewFilter>\n");

        output.append("</info>\n");
      }
    }
    output.append("</bean>\n");
    return output;
  }

  /**
   * Returns the component's saved state when it is Persistable, else "[na]"; a failing saveState
   * is logged at WARNING with the exception and also yields "[na]".
   */
  private String getBeanState(WebComponent webComponent)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getBeanState");
    }

    String beanState = "[na]";

    try
    {
      if (webComponent instanceof Persistable)
      {
        beanState = ((Persistable) webComponent).saveState(2);
      }
    }
    catch (Exception ex)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getBeanState", "EXCEPTION", ex);
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getBeanState", beanState);
    }
    return beanState;
  }

  /**
   * Serializes the WebBean's DOM document. A non-bean, a null document or a serialization failure
   * each yield "[na]", and a failure is logged at INFO without the exception.
   */
  private String getBeanXml(WebComponent webComponent)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getBeanXml");
    }

    String xml = "[na]";

    if (webComponent instanceof WebBean)
    {
      WebBean webBeanObj = (WebBean) webComponent;
      try
      {
        Document document = webBeanObj.getDocument();
        if (document != null)
          xml = DOMSupport.newInstance().serialize(document);
      }
      catch (Exception ex)
      {
        Log.logger.logp(Level.INFO, CLASS_NAME, "getBeanXml", "Couldn't parse bean's xml.");
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getBeanXml", xml);
    }
    return xml;
  }

  /**
   * Compares the stored filter with the output's type using equals, so a null output type never
   * matches a non-empty filter.
   */
  private boolean checkContentType(MarkupOutput output)
  {
    if (StringUtils.isEmpty(contentType))
      return true;

    if (contentType.equals(output.getContentType()))
      return true;

    return false;
  }

  /**
   * True when the flags share any bit with the mask: mask 3 matches flags 1, 2 or 3, and mask
   * 12288 matches 0x1000.
   */
  private boolean checkLevel(int debugMask, int debugFlags)
  {
    return (debugFlags & debugMask) != 0;
  }
}
