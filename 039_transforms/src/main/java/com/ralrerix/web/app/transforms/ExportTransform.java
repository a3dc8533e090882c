/*
 * Renders an ExportBean by transforming its report bean with the style named by the export format.
 * initializeTransform must run first: it caches the export bean and its report bean, and logs
 * SEVERE if there is no report bean. While the request is processing, it emits a wait block, a
 * hidden completion block and a polling script that swaps the two once the page has loaded. On
 * success it appends the report bean's styled output. On error it shows a message chosen by error
 * code.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/** Renders the report bean of an export bean with the style of its export format.
 */
public class ExportTransform extends AbstractAppTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ExportTransform";
  /**
   * Report bean taken from _eb during initialization; rendering, the processing name and the
   * cancel event all go through it.
   */
  private ReportBean _rb;

  /**
   * The export bean is the bean that hold the export options.
   * The _rb(ReportBean) is the report bean that the export bean
   * is exporting.
   */
  private ExportBean _eb;

  public ExportTransform()
  {
  }

  public void initializeTransform(Transformable b)
  {
    // Entry and exit are logged only when FINE is enabled, so the argument array is built only
    // then.
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[]{b});
    }
    super.initializeTransform(b);
    _eb = (ExportBean)b;
    _rb = _eb.getReportBean();

    // A missing report bean is logged without throwing, and initialization finishes normally.
    if (_rb == null)
    {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeTransform",
           "There is no report bean to transform.");
    }
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }
  }
  
  public void renderShell(MarkupOutput output)
  {
    // The shell output consists only of what checkStatus writes.
    this.checkStatus(output);
  }

  /**
   * Renders a waiting block, a hidden done block and a script that
   * replaces the waiting block with the done block once the window
   * has finished loading.
   *
   * @param output MarkupOutput
   */
  public void transformForRequestProcessing(MarkupOutput output)
  {
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformForRequestProcessing", output);
    }

    Tag waiting = this.getTagsFactory().newDivTag();
    // Both block ids combine a prefix with getID(), which is how the polling script finds them;
    // the wait block holds the superclass's processing markup.
    waiting.setId("wait_"+this.getID());
    super.transformForRequestProcessing(waiting.getContent());
    waiting.render(output);

    Tag done = this.getTagsFactory().newDivTag();
    done.setId("done_"+this.getID());
    // The done block starts hidden with display:none and visibility:hidden until the script
    // displays it.
    done.setStyle("display:none; visibility:hidden;");
    done.setCssClass("mstrWait");
    renderProcessingObjectName(done.getContent());

    Tag doneDiv = done.addChild(this.getTagsFactory().newDivTag());
    doneDiv.addChild(this.getTagsFactory().newTag("br"));

    Tag subtitle = done.addChild(this.getTagsFactory().newSpanTag());
    subtitle.setCssClass("subtitle");
    subtitle.addTextChild(this.getDescriptor(4418));

    done.addChild(doneDiv);

    AnchorTag hiddenClose = generateAnchor(null);
    hiddenClose.setAttribute("href", "#");
    hiddenClose.addTextChild(this.getDescriptor(4419));
    // The close link is rendered without an iframe, and its onclick handler closes the window.
    hiddenClose.setUseIFrame(false);
    hiddenClose.setAttribute("onclick", "window.close();");

    done.addChild(hiddenClose);

    done.render(output);

    // Create the second stage polling function
    Tag script = this.getTagsFactory().newScriptTag();
    // The first poll runs after 5 seconds. While readyState is not "complete" it polls again every
    // 2 seconds. Once the page is complete it removes the wait block and displays the done block,
    // doing nothing if either block is missing.
    script.addTextChild("function pollWindowState() {\n");
    script.addTextChild("if (window.document.readyState == 'complete') {");
    script.addTextChild("var divDone = getObj('done_"+this.getID()+"');\n");
    script.addTextChild("var divWait = getObj('wait_"+this.getID()+"');\n");
    script.addTextChild("if (divDone && divWait) {");
    script.addTextChild("  removeObj(divWait);\n");
    script.addTextChild("  displayObj(divDone);\n");
    script.addTextChild("}");
    script.addTextChild("} else {");
    script.addTextChild("window.setTimeout('pollWindowState()',2*1000);\n");
    script.addTextChild("}");
    script.addTextChild("}\n");

    script.addTextChild("window.setTimeout('pollWindowState()',5*1000);\n");

    script.render(output);

    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformForRequestProcessing");
    }
  }

  protected void renderProcessingObjectName(MarkupOutput output){
    String sName;
    try{
      // If getObjectName throws WebBeanException the bean's plain name is used; either way the
      // name is HTML-encoded before rendering.
      sName = _rb.getObjectName();
    }catch (WebBeanException e){
      sName = _rb.getName();
    }

    renderProcessingInfoData(output, getDescriptor(2211/*Name*/), HTMLHelper.encode(sName));
  }

  public void transformForRequestSuccessful(MarkupOutput output)
  {
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{output});
    }

    // Starts as an empty string so that the catch block's log message has a defined value.
    String componentName = "";
    try {

      // The export format's style name serves as the transform key. BeanHelper.addStyle registers
      // that style on _rb before _rb.transform runs.
      componentName = _eb.getExportFormat().getStyle();

      // Render the current Report Document
    	
        BeanHelper.addStyle(_rb, componentName); 
        MarkupOutput rbOutput = _rb.transform(componentName);
        output.append(rbOutput);
        // The response takes the report output's content type only when that type is non-null and
        // non-empty; otherwise the existing content type stays.
        if(rbOutput.getContentType()!=null && rbOutput.getContentType().length()>0){
          output.setContentType(rbOutput.getContentType());
        }
    }
    catch (TransformDoesNotExistException ex)
    {
      // Both failure types are logged at SEVERE and rethrown as WebAppRuntimeException with the
      // same export-failed descriptor, keeping the original exception as the cause.
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", ex.getMessage());
      throw new WebAppRuntimeException(getDescriptor(811/*Export failed.*/), ex);
    }
    catch (KeyDoesNotExistException ex)
    {
       Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", "Style " + componentName + " not defined in Style Catalog");
       throw new WebAppRuntimeException(getDescriptor(811/*Export failed.*/), ex);
    }

    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
  }

  @SuppressWarnings ("deprecation")
  public void transformForRequestInError(MarkupOutput output){
    // Error code -9 selects descriptor 726 and any other code selects 416; the bean's own error
    // message is passed as the detail.
    displayError(output, CLASS_NAME, "", null, ((_eb.getBeanError().getErrorCode()==-9)?getDescriptor(726/*Data Source not found.*/):getDescriptor(416/*objectProcessingError*/)),
      _eb.getBeanError().getErrorMessage(), true);
  }

  public Class getSupportedBeanType()
  {
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
    }

    Class beanType = ExportBean.class;

    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", beanType);
    }

    return beanType;
  }

  protected WebEvent getCancelEvent()
  {
    // Cancelling uses event 4042 taken from the report bean, not from the export bean.
    return _rb.getWebEvent(4042);
  }

  public String getDescription()
  {
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getDescription");
    }
    String description = "It will transform the Report Bean with the style specified on the Export Format (set on the Export Bean).";
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getDescription", description);
    }
    return description;
  }

}
