package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBeanVisitor;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

/**
 * 
 * Abstract class that is the basis for all Data Visualization Transforms.
 * 
 * 
 */
public abstract class AbstractRWDataVisualizationTransform extends RWLayoutTransform {

  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractRWDataVisualizationTransform";

  public AbstractRWDataVisualizationTransform() {
    documentXMLStyle = addFormalParameter("documentXMLStyle", 1, "RWDataVisualizationXMLStyle",
        "The name of the style to use to generate the custom document XML");
    setAnnotation(documentXMLStyle, FormalParameterAnnotation.USABLE);

    documentXMLPageName = addFormalParameter("documentXMLPageName", 1, "rwSimple",
        "The name of the page on the pageConfig that returns the custom document XML");
    setAnnotation(documentXMLPageName, FormalParameterAnnotation.USABLE);

    useAbsoluteURLs = addFormalParameter("useAbsoluteURLs", 4, Boolean.TRUE,
        "Whether to use absolute paths on the CustomURL FlashVar");
    setAnnotation(useAbsoluteURLs, FormalParameterAnnotation.USABLE);

  }

  /**
   * Initialize the transform. Copies the value of the grid templates style on
   * to the grid design, graph and outline grid template styles.
   */
  @Override
  public void initializeTransform(Transformable webBean) {
    super.initializeTransform(webBean);
    // Runs after the base initialization, so the grid templates style overrides whatever the base
    // set for the design, graph and outline grid styles, and all four then share one value.
    gridTemplatesDesignStyle.setValue(gridTemplatesStyle.getValue());
    graphTemplatesStyle.setValue(gridTemplatesStyle.getValue());
    outlineGridTemplatesStyle.setValue(gridTemplatesStyle.getValue());
  }

  /**
   * Renders the visualization at the start of the iteration.
   */
  public void startIteration(RWBeanVisitor2 visitor, MarkupOutput out, String iteration, boolean first) {
    renderVisualization(out);
  }
  
  @Override
  public void startIteration(RWBeanVisitor visitor, MarkupOutput out, String iteration, boolean first) {
    // Every call renders, whatever the iteration name or the first flag, so a visitor that starts
    // several iterations gets the visualization once per iteration.
    renderVisualization(out);
  }

  /**
   * Render the visualization
   */
  public abstract void renderVisualization(MarkupOutput out);

  /**
   * Get the XML for the custom document
   */
  protected String getCustomDocumentXML() {
    // Stays empty when any of the three caught transform errors occurs. Those errors are logged as
    // warnings, and callers receive an empty string instead of an exception.
    String xml = "";
    String styleName = documentXMLStyle.getValue().toString();
    try {
      Transformable transformable = ((Transformable) _bean);
      // The style is added to the bean before the bean is transformed with that same style name.
      transformable.addTransformByStyle(styleName);
      xml = transformable.transform(styleName).getCopyAsString();
    } catch (WebTransformException e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getCustomDocumentXML",
          "Error transforming rw bean with style: '" + styleName + "'", e);
    } catch (TransformDoesNotExistException e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getCustomDocumentXML",
          "Error transforming rw bean with style: '" + styleName + "'", e);
    } catch (KeyDoesNotExistException e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getCustomDocumentXML",
          "Error transforming rw bean with style: '" + styleName + "'", e);
    }
    return xml;
  }

  /**
   * Get a URL that will return the XML for the custom document. In this case
   * it is a call back to ourselves that uses the style to return the XML.
   */
  protected String getURLForCustomDocumentXML() {
    String url = "";
    // Without an application context or an RW bean, the URL stays empty.
    if ((this.getAppContext() != null) && (this.getRWBean() != null)) {
      ParameterBuilder urlBuilder = this.getBaseURL((isTrue(useAbsoluteURLs)));
      WebEvent webEvent = this.getRWBean().getWebEvent(3004);
      // The page name travels as the event argument and the style name as a separate parameter, so
      // the callback URL carries both.
      webEvent.setArgumentValue(3004, documentXMLPageName.getValue().toString());
      urlBuilder.addEventInfo(webEvent, 880, 0);

      urlBuilder.addParameter("styleName", documentXMLStyle.getValue().toString());
      url = urlBuilder.toString();
    }
    return url;
  }

  /**
   * Get the base URL for a link from this window
   */
  protected ParameterBuilder getBaseURL() {
    // Always includes the server, unlike the URL builders that follow useAbsoluteURLs.
    return getBaseURL(true);
  }

  /**
   * Get the base URL for a link from this window
   */
  protected ParameterBuilder getBaseURL(boolean includeServer) {
    return VisualizationsHelper.getBaseURL(includeServer, getAppContext(), (WebBean) _bean, true);
  }

  /**
   * Provides an easy way to construct a task processor URL given the current
   * environment.
   */
  protected String getTaskURLForCustomDocumentXML() {
    String url = "";
    if ((this.getAppContext() != null) && (this.getRWBean() != null)) {
      ParameterBuilder urlBuilder = this.getTaskBaseURL();
      urlBuilder.addParameter("styleName", documentXMLStyle.getValue().toString());

      // The bean's saved state is sent under the bean's own name, so the task request carries the
      // current document state.
      urlBuilder.addParameter(this.getRWBean().getName(), this.getRWBean().saveState(0));
      int flags = 8790560;
      urlBuilder.addParameter("gridsResultFlags", String.valueOf(flags));
      // rwExecute needs to be set.
      urlBuilder.addParameter("taskId", "RWExecute");

      url = urlBuilder.toString();
    }
    return url;
  }
  
  /**
   * Provides an easy way to construct a task processor URL given the current
   * environment.
   */
  protected ParameterBuilder getTaskBaseURL() {
    return VisualizationsHelper.getTaskBaseURL(isTrue(useAbsoluteURLs),getAppContext(), getTaskProcessorBaseURL());
  }

  /**
   * Renders no grid CSS.
   */
  @Override
  public void renderGridCss(MarkupOutput out) {
  }

  public FormalParameter documentXMLStyle;
  public FormalParameter documentXMLPageName;
  public FormalParameter useAbsoluteURLs;

  @Override
  public String getDescription() {
    return "Generates the output for a data visualization for a document";
  }
}
