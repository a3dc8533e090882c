/*
 * Exports a report to Excel as binary data taken directly from the report instance, with no XSL
 * step. initializeTransform must run first: it casts the transformable to ReportBean and looks up
 * the ExportBean under the same root, which may be null. transformForRequestSuccessful then either
 * streams the data through MyStreamingContext, whose consume sets the response headers just before
 * the data, or appends the whole binary result and sets the headers afterwards. The headers take
 * their format and file name from the ExportBean when there is one, and otherwise from the page
 * manager's format list and the report name.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.webapi.StreamingContext;

import java.io.InputStream;

/**
 * <p><b>WARNING: this API is deprecated.</b></p>
 * <p/>
 * This transform provides support for Excel formatted export for reports.
 * The export is done without XSL transformation; the data comes directly
 * from the report instance.
 */
@Deprecated
public class ReportExportExcelFormattingTransform extends AbstractAppTransform {

  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportExportExcelFormattingTransform";
  private ReportBean _rb;
  private ExportBean _eb;

  @Override
  public void initializeTransform(Transformable transformable) {
    super.initializeTransform(transformable);
    _rb = (ReportBean)transformable;
    // _eb stays null when no ExportBean exists under the root, and the later methods check for
    // this.
    _eb = (ExportBean)_rb.getRoot().getChildByClass(ExportBean.class);
  }

  public void renderShell(MarkupOutput out) {
    checkStatus(out);
  }

  @Override
  public void transformForRequestSuccessful(MarkupOutput out) {
    try {
      // This exception is thrown inside the try, so the outer catch logs it and rewraps it with
      // descriptor 811.
      if (!_rb.isFeatureAvailable("web-export-to-excel")) {
        throw new WebAppRuntimeException(getDescriptor(726) + "\n" + getDescriptor(727) + " WebExport");

      }
      if (getContainerServices().hasOutputStream()) {
        StreamingContext ctx = new MyStreamingContext(out);
        try {
          _rb.getReportInstance().sendExportData(ctx);
        } catch (Exception e) {
          Log.logger.throwing(CLASS_NAME, "transformForRequestSuccessful", e);
          // A streaming failure is rethrown only when the context can still redirect; otherwise it
          // is logged and dropped, and the method returns normally.
          if (ctx.canRedirect()) {
            throw ctx.getException();
          }
        }
      } else {
        // In this branch the headers are set only after the data has been appended.
        out.append(_rb.getReportInstance().getExcelBinaryData());
        setupExpoertHeaders(out);
      }
    } catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME,
                      "transformForRequestSuccessful", e.getMessage());
      throw new WebAppRuntimeException(getDescriptor(811), e);
    }

  }

  /**
   * Setup content-type header , content disposition header and so on.
   * @param out
   */
  private void setupExpoertHeaders(MarkupOutput out) {
    // Without an ExportBean the file name falls back to the report's name.
    ExportBeanHelper ebh = new ExportBeanHelper();
    // May be null when no listed format matches; see getExportFormat.
    ebh.setExportFormat(this.getExportFormat());
    if (_eb != null) {
      ebh.setFileName(_eb.getReportName());
    } else {
      try {
        ebh.setFileName(_rb.getObjectName());
      } catch (WebBeanException e) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setupExpoertHeaders",
                        "Error getting report's name to resolve the file name",
                        e);
        ebh.setFileName("Report");
      }
    }
    ebh.setupExportHeaders(this.getAppContext(), out);
  }

  /**
   * With an ExportBean, its format is used directly. Otherwise, if the bean context is an
   * AppContext, the first format in the page manager's list that is for ReportBean, available and
   * of type 3 or 8 is chosen. format is reset to null after each failed iteration, so no match, or
   * a context that is not an AppContext, yields null.
   */
  private ExportFormat getExportFormat() {
    ExportFormat format = null;
    if (_eb != null) {
      format = _eb.getExportFormat();
    } else if (_rb.getBeanContext() instanceof AppContext) {
      ExportFormatList formats = ((AppContext)_rb.getBeanContext()).
          getPageManager().getExportFormatList();
      for (int i = 0; i < formats.size(); i++) {
        format = (ExportFormat)formats.get(i);
        if (isFormatForReport(format) && isFormatAvailable(format) && isFormatForExcelWithFormatting(format))
          break;
        format = null;
      }

    }
    return format;
  }


  private boolean isFormatForReport(ExportFormat format) {
    return "ReportBean".equals(format.getBeanType());

  }

  /**
   * A format with an empty feature is always available; otherwise the named feature must be
   * available.
   */
  private boolean isFormatAvailable(ExportFormat format) {
    boolean isAvailable = true;
    if (StringUtils.isNotEmpty(format.getFeature())) {
      String feature = format.getFeature();
      isAvailable = isFeatureAvailable(feature);
    }
    return isAvailable;
  }

  private boolean isFormatForExcelWithFormatting(ExportFormat format) {
    // Compares the format's type as a string against "3" and "8", so the type must be stored as
    // exactly one of those strings to match.
    String excelType = String.valueOf(3);
    String excelFormattedType = String.valueOf(8);
    String exportFormatType = format.getExportFormatType();
    return (excelType.equals(exportFormatType) || excelFormattedType.equals(exportFormatType));
  }

  /**
   * Inner class to provide own OutputStream through StreamingContext
   * @see StreamingContext
   */
  private class MyStreamingContext extends StreamingContext {
    MarkupOutput _mo;

    MyStreamingContext(MarkupOutput mo) {
      super(getAppContext().getContainerServices());
      _mo = mo;
    }

    /**
     * Headers are written from inside consume, so they go out before the stream's bytes are passed
     * on; each call sets them again.
     */
    public void consume(int size, InputStream stream) throws Exception {
      setupExpoertHeaders(_mo);
      super.consume(size, stream);
    }
  }
  
  @Override
  public Class getSupportedBeanType() {
    return (ReportBean.class);
  }

  public String getDescription() {
    return "This is the Transform that exports a report bean to Excel with formatting.";
  }

}
