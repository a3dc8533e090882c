/*
 * Renders the details panel of a report bean as XHTML: name, description, owner, times, path,
 * report details text, SQL, and an advanced area with row and column counts, IDs, status and
 * report type. Every request state ends in transformForRequestSuccessful. The error state first
 * renders the error, keeps any SQL parsed from the error XML, and sets reportInError, which later
 * sections test so they are skipped or replaced by a fixed descriptor.
 * transformForRequestSuccessful loads the report message through initializeReportMessage before
 * building any section, because the getters read that cached message. Sections are gated by
 * checkLevel against the levelFlag parameter, and the expanded state of the advanced area travels
 * between requests through the expandAdvancedDetails request key or, in DHTML mode, a generated
 * toggleAdvancedArea script.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PathBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.owasp.encoder.Encode;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Layout transform for ReportBean. The superclass renderLayout gets the first chance to render,
 * and only when it returns false does this class build its own div tree. Per-render state lives in
 * instance fields: the error flag, the cached report message, the SQL taken from an error, and two
 * flags read from request keys.
 */
public class ReportDetailsXHTMLTransform extends AbstractReportTransform implements LayoutTransform {
   /**
    * Class name passed to every entering, exiting and logp call, so log records name this
    * transform.
    */
   private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportDetailsXHTMLTransform";
   /**
    * SQL text taken from the /mi/rit/sqls/sql nodes of the error XML by
    * transformForRequestInError. getReportSQL prefers it over the report data only while
    * reportInError is set and the text is non-empty. It starts as "", so a normal render never
    * uses it, and the job-expired path leaves it unchanged.
    */
   private String _reportSQLFromErrorMessage = "";
   /**
    * Set by initializeTransform when the expandAdvancedDetails request key is exactly "true"
    * (compareTo is case-sensitive). Any other value sets it false, and a missing key leaves it
    * unchanged. In non-DHTML mode this flag alone decides whether the advanced area is built.
    */
   private boolean _expandAdvancedDetails = false;
   /**
    * Set when the allowExecute request key is exactly "1"; a value such as "true" sets it false.
    * While it is set, renderReportName tries to wrap the report name in an anchor for the execute
    * event.
    */
   private boolean _allowReportxecution = false;
   /**
    * Indicates that the report name should be displayed.
    */

   @Deprecated
   public static final int LEVEL_NAME = 1;

   /**
    * Indicates that the report description should be displayed.
    */

   @Deprecated
   public static final int LEVEL_DESCRIPTION = 2;

   /**
    * Indicates that the report owner(s) should be displayed.
    */

   @Deprecated
   public static final int LEVEL_OWNER = 4;

   /**
    * Indicates that the report ID should be displayed.
    */

   @Deprecated
   public static final int LEVEL_ID = 8;

   /**
    * Indicates that the server name should be displayed.
    */

   @Deprecated
   public static final int LEVEL_SERVER_NAME = 32;

   /**
    * Indicates that the report path should be displayed.
    */
   @Deprecated
   public static final int LEVEL_PATH = 64;

   /**
    * Indicates that the total number of rows returned should be displayed.
    */

   @Deprecated
   public static final int LEVEL_ROW_COUNT = 128;

   /**
    * Indicates that the total number of columns returned should be displayed.
    */

   @Deprecated
   public static final int LEVEL_COLUMN_COUNT = 256;

   /**
    * Indicates that the report status should be displayed.
    */

   @Deprecated
   public static final int LEVEL_STATUS = 512;

   /**
    * Indicates that the report type should be displayed (i.e Custom SQL or MDX...).
    */

   @Deprecated
   public static final int LEVEL_REPORT_TYPE = 1024;

   /**
    * Indicates that the creation time of the report message should be displayed.
    */

   @Deprecated
   public static final int LEVEL_MESSAGE_CREATED = 4096;

   /**
    * Indicates that the modification time of the report message should be displayed.
    */

   @Deprecated
   public static final int LEVEL_MESSAGE_UPDATED = 8192;

   /**
    * Indicates that the report start time should be displayed.
    */

   @Deprecated
   public static final int LEVEL_START_TIME = 16384;

   /**
    * Indicates that the report finish time should be displayed.
    */

   @Deprecated
   public static final int LEVEL_FINISH_TIME = 32768;

   /**
    * Indicates that the message ID should be displayed.
    */

   @Deprecated
   public static final int LEVEL_MESSAGE_ID = 65536;

   /**
    * Indicates that the report limit should be displayed.
    */

   @Deprecated
   public static final int LEVEL_REPORT_LIMIT = 131072;

   /**
    * Indicates that the template name should be displayed.
    */

   @Deprecated
   public static final int LEVEL_TEMPLATE_NAME = 262144;

   /**
    * Indicates that the report filter name should be displayed.
    */

   @Deprecated
   public static final int LEVEL_REPORT_FILTER = 524288;

   /**
    * Indicates that the view filter name should be displayed.
    */

   @Deprecated
   public static final int LEVEL_VIEW_FILTER = 1048576;

   /**
    * Indicates that the template details should be displayed.
    */

   @Deprecated
   public static final int LEVEL_TEMPLATE_DETAILS = 4194304;

   /**
    * Indicates that the prompt details should be displayed.
    */

   @Deprecated
   public static final int LEVEL_PROMPT_DETAILS = 8388608;

   /**
    * Indicates that the report SQL should be displayed.
    */

   @Deprecated
   public static final int LEVEL_REPORT_SQL = 16777216;

   /**
    * Indicates that the base report filter name should be displayed.
    */

   @Deprecated
   public static final int LEVEL_BASE_FILTER_NAME = 33554432;

   /**
    * Indicates that Show/Advanced details button should be enabled.
    */

   @Deprecated
   public static final int LEVEL_ENABLE_TOGGLE_ADVANCED_DETAILS = 67108864;

   /**
    * Indicates that the modified information should be displayed.
    */

   @Deprecated
   public static final int LEVEL_MODIFIED = 134217728;

   /**
    * Indicates that the Job ID should be displayed.
    */

   @Deprecated
   public static final int LEVEL_JOB_ID = 268435456;

   /**
    * Indicates that the report description should be displayed.
    */

   @Deprecated
   public static final int LEVEL_REPORT_DESCRIPTION = 536870912;

   /**
    * Indicates that all information should be displayed.
    */

   @Deprecated
   public static final int LEVEL_ALL = 268435455;

   /**
    * Name under which the constructor registers levelFlag, so callers can set the flag by this
    * name.
    */
   public static final String FP_LEVEL_FLAG = "levelFlag";

   /**
    * This formal parameter should be used to indicate the level of information to use when rendering the transform.
    */
   @Deprecated
   public FormalParameter levelFlag;

   /**
    * Parameter to specify the number of rows for the Report Details Textarea.
    */
   public FormalParameter reportDetailsTxtAreaRows;

   /**
    * Parameter to specify the number of cols for the Report Details Textarea.
    */
   public FormalParameter reportDetailsTxtAreaCols;

   /**
    * Parameter to specify the number of rows for the SQL Textarea.
    */
   public FormalParameter sqlTxtAreaRows;

   /**
    * Parameter to specify the number of cols for the SQL Textarea.
    */
   public FormalParameter sqlTxtAreaCols;

   /**
    * This is the Style name used to show the report path.
    * This has to match one of the styles specified in the page config file.
    */
   public FormalParameter reportPathStylePara;

   /**
    * This is the formal parameter which will decide if we want to show the embedded filter details or just the embedded filter names.
    */

   public FormalParameter expandEmbeddedFilter;

   /**
    * This parameter will determine the display of dynamic date expression in the Filter details section.
    * The value can be either 0 - DISPLAY_DYNAMIC_DATES_AS_STATIC or 1 - DISPLAY_DYNAMIC_DATES_AS_DYNAMIC
    */
   public FormalParameter dynamicDateDisplay;
   /**
    * Registration name for dynamicDateDisplay. Unlike FP_LEVEL_FLAG it is private.
    */
   private static final String FP_DYNAMIC_DATE_DISPLAY = "dynamicDateDisplay";
   /**
    * Displays dynamic dates as static dates.
    */
   public static final int DISPLAY_DYNAMIC_DATES_AS_STATIC = 0;

   /**
    * Value 1 of dynamicDateDisplay. renderFilterInformation only tests for
    * DISPLAY_DYNAMIC_DATES_AS_STATIC, so 1, or any other non-zero value, leaves the plain-text
    * expression transform at its own default for dynamic dates.
    */
   public static final int DISPLAY_DYNAMIC_DATES_AS_DYNAMIC = 1;

   /**
    * Private and written only at the end of transformForRequestInError, so once it is true it
    * stays true for the rest of this instance's life. Most render methods and getters test it,
    * either to write descriptor 1131 in place of their content or to write nothing.
    */
   private boolean reportInError = false;

   /**
    * Hashtable key under which getTemplateDetails stores the metrics text that
    * renderTemplateDetailsInformation reads back.
    */
   protected static final String TEMPLATE_DETAILS_METRICS = "METRICS";

   /**
    * Key for the attributes text. It is stored in the same step as the metrics text, so the table
    * holds either both keys or neither.
    */
   protected static final String TEMPLATE_DETAILS_ATTRIBUTES = "ATTRIBUTES";

   /**
    * Request key read by initializeTransform. Only the exact value "1" enables the linked report
    * name.
    */
   private static final String RK_ALLOW_EXECUTE = "allowExecute";

   /**
    * Request key read by initializeTransform. The non-DHTML advanced-details button also writes it
    * as a hidden input, so a submit carries the next expanded state back into this transform on
    * the following request.
    */
   private static final String RK_EXPAND_ADVANCED_DETAILS = "expandAdvancedDetails";

   /**
    * Cached report message, filled by initializeReportMessage at the start of
    * transformForRequestSuccessful. Until then, or when the bean has no report instance, the
    * getters that read it return null or their fallbacks.
    */
   private WebMessage _rptMessage = null;

   /**
    * Creates a new <code>ReportDetailsXHTMLTransform</code> class.
    */
   public ReportDetailsXHTMLTransform() {
      super();
      // The message cache starts empty, so the getters return null or fall back until a render
      // loads it.
      _rptMessage = null;
      // turn off cssPrefix and cssFile transform Formal parameters.
      cssFile.setValue("");
      cssPrefix.setValue("");
      // Initialize the new formal parameters of this transform.
      this.levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, LEVEL_ALL,
                                          "Indicates the level of information to use when rendering this transform.");
      // levelFlag defaults to LEVEL_ALL, which is 268435455 = 2^28 - 1. That value has bits 0
      // through 27 set, so LEVEL_NAME up to LEVEL_MODIFIED fall inside it, while LEVEL_JOB_ID
      // (2^28) and LEVEL_REPORT_DESCRIPTION (2^29) lie above it. The numeric second argument of
      // addFormalParameter is passed through unchanged.
      setAnnotation(this.levelFlag, FormalParameterAnnotation.USABLE);

      // The report details textarea defaults to 10 rows and 65 columns. No method in this class
      // reads this pair; renderReportSQL and getReportDetailAttrs take their sizes from
      // sqlTxtAreaRows and sqlTxtAreaCols.
      this.reportDetailsTxtAreaRows = addFormalParameter("reportDetailsTxtAreaRows", 2, 10,
                                                         "Parameter to specify the number of rows for the Report Details Textarea.");
      setAnnotation(this.reportDetailsTxtAreaRows, FormalParameterAnnotation.USABLE);

      this.reportDetailsTxtAreaCols = addFormalParameter("reportDetailsTxtAreaCols", 2, 65,
                                                         "Parameter to specify the number of cols for the Report Details Textarea.");
      setAnnotation(this.reportDetailsTxtAreaCols, FormalParameterAnnotation.USABLE);

      // The SQL textarea defaults to 15 rows by 65 columns. renderReportSQL and
      // getReportDetailAttrs cast getValue() to Integer, so any value set on these two parameters
      // must remain an Integer or those casts fail.
      this.sqlTxtAreaRows = addFormalParameter("sqlTxtAreaRows", 2, 15,
                                               "Parameter to specify the number of rows for the SQL Textarea.");
      setAnnotation(this.sqlTxtAreaRows, FormalParameterAnnotation.USABLE);

      this.sqlTxtAreaCols = addFormalParameter("sqlTxtAreaCols", 2, 65,
                                               "Parameter to specify the number of cols for the SQL Textarea.");
      setAnnotation(this.sqlTxtAreaCols, FormalParameterAnnotation.USABLE);

      // Parameter to specify the Style name used to show the report path.
      // This has to match one of the styles specified in the page config file
      this.reportPathStylePara = addFormalParameter("reportPathStyle", 1, "",
                                                    "Parameter to specify the Style name used to show the report path. This has to match one of the styles specified in the page config file.");

      // The default style name is empty, and getReportPath returns null for an empty style. With
      // the defaults, no path markup is produced until reportPathStyle is given a style name.
      setAnnotation(this.reportPathStylePara, FormalParameterAnnotation.USABLE);

      // Defaults to Boolean.TRUE. renderFilterInformation passes isTrue(expandEmbeddedFilter) to
      // the plain-text expression transform it creates.
      this.expandEmbeddedFilter = addFormalParameter("expandEmbeddedFilter", 4, Boolean.TRUE, "This is the formal parameter which will decide if we want to show the embedded filter details or just the embedded filter names.");
      setAnnotation(this.expandEmbeddedFilter, FormalParameterAnnotation.USABLE);

      // Defaults to 0, which is DISPLAY_DYNAMIC_DATES_AS_STATIC, so filter expressions show
      // dynamic dates as static unless the parameter is set to something else.
      this.dynamicDateDisplay = addFormalParameter(FP_DYNAMIC_DATE_DISPLAY, 2, 0, "This parameter will determine the display of dynamic date expression in the Filter details section." +
                                                                                                                 " The value can be either 0 - DISPLAY_DYNAMIC_DATES_AS_STATIC or 1 - DISPLAY_DYNAMIC_DATES_AS_DYNAMIC");
      setAnnotation(this.dynamicDateDisplay, FormalParameterAnnotation.USABLE);


      // Applies USABLE again to seven parameters already annotated above, then marks the inherited
      // cssFile and cssPrefix IGNORED. dynamicDateDisplay is not in this group; it is annotated
      // only where it is registered.
      setAnnotation(this.levelFlag, FormalParameterAnnotation.USABLE);
      setAnnotation(this.reportDetailsTxtAreaRows, FormalParameterAnnotation.USABLE);
      setAnnotation(this.reportDetailsTxtAreaCols, FormalParameterAnnotation.USABLE);
      setAnnotation(this.sqlTxtAreaRows, FormalParameterAnnotation.USABLE);
      setAnnotation(this.sqlTxtAreaCols, FormalParameterAnnotation.USABLE);
      setAnnotation(this.reportPathStylePara, FormalParameterAnnotation.USABLE);
      setAnnotation(this.expandEmbeddedFilter, FormalParameterAnnotation.USABLE);
      setAnnotation(this.cssFile, FormalParameterAnnotation.IGNORED);
      setAnnotation(this.cssPrefix, FormalParameterAnnotation.IGNORED);

      // Initialize variables
      this._expandAdvancedDetails = false;
      // Both request-driven flags start false and are turned on only by initializeTransform.
      this._allowReportxecution = false;
   }

   /**
    *
    * @see com.ralrerix.web.transform.LayoutTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
    */

   @Override
   public void initializeTransform(Transformable transformable) {
      // The superclass is initialized before getRequestKeys is called. A null RequestKeys, or an
      // absent key, leaves a flag unchanged, so a value from an earlier call on the same instance
      // stays; a present key always overwrites it.
      final String METHOD_NAME = "initializeTransform";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, transformable);
      }
      super.initializeTransform(transformable);

      RequestKeys requestKeys = getRequestKeys();

      if (requestKeys != null) {
         if (requestKeys.getValue(RK_EXPAND_ADVANCED_DETAILS) != null) {
            // compareTo == 0 is exact string equality: "true" sets the flag, while "TRUE" or "1"
            // set it false.
            this._expandAdvancedDetails = requestKeys.getValue(RK_EXPAND_ADVANCED_DETAILS).compareTo("true") == 0;
         }

         if (requestKeys.getValue(RK_ALLOW_EXECUTE) != null) {
            // Only "1" allows execution; "true" or "yes" set the flag false.
            this._allowReportxecution = requestKeys.getValue(RK_ALLOW_EXECUTE).compareTo("1") == 0;
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    *
    * @see com.ralrerix.web.transform.LayoutTransform#transformForRequestInError(com.ralrerix.web.beans.MarkupOutput)
    */

   @Override
   public void transformForRequestInError(MarkupOutput output) {
      final String METHOD_NAME = "transformForRequestInError";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // The base error text is descriptors 640 and 641 joined by a space and ending in a newline.
      // The parsed or custom error message is appended after it.
      String errorMessage = getDescriptor(640) + " " +
                                                  getDescriptor(641) + "\n";

      // The error info is cast to WebBeanError. A null error skips all parsing and displays only
      // the base text.
      WebBeanError error = (WebBeanError) getReportBean().getErrorInfo();
      String extraMsg = null;
      Tag imageBox = null;

      if (error != null) {
         int errorCode = error.getErrorCode();

         // Job Expired error message.
         if (isJobExpired(errorCode)) {
            // An expired job gets its own section, titled from the error code and given a null
            // image box. No SQL is parsed on this path, so _reportSQLFromErrorMessage keeps
            // whatever it held before.
            extraMsg = getErrorTitle(errorCode);
            renderJobExpiredSection(output, extraMsg, imageBox);
         }
         else {
            // parseErrorMessage returns the /mi/im text of the XML error, or the raw message
            // unchanged when it does not parse or lacks that node.
            String messageInDisplay = parseErrorMessage(error.getErrorMessage());

            // Need to render a customized error message?
            if (getAppContext() != null && getAppContext().getPageManager() != null && getAppContext().getPageManager().getErrorInfoList() != null) {
               // A page-manager ErrorInfo for the same code replaces the parsed text unless it
               // asks for the original message. Each link of the chain is null-checked above, so a
               // missing page manager or list keeps the parsed text.
               ErrorInfo errorInfo = getAppContext().getPageManager().getErrorInfoList().getErrorInfo(error.getErrorCode());
               if (errorInfo != null && (!errorInfo.useOriginalMessage())) {
                  messageInDisplay = errorInfo.getMessage(getAppContext().getMessages());
               }
            }

            Exception ex = null;
            // Only a cause that is an Exception is handed to displayError; a cause that is an
            // Error, or any other Throwable, is replaced by null.
            if (error.getCause() instanceof Exception) {
               ex = (Exception) error.getCause();
            }
            // The SQL is parsed from the raw error message, not from messageInDisplay, so a custom
            // ErrorInfo message does not change the SQL shown later.
            _reportSQLFromErrorMessage = parseReportSQL(error.getErrorMessage());
            displayError(output, CLASS_NAME, METHOD_NAME, ex, getDescriptor(813), errorMessage + messageInDisplay,
                                                  true);
         }
      }
      else {
         displayError(output, CLASS_NAME, METHOD_NAME, null, getDescriptor(813), errorMessage, true);
      }

      // The flag is set after displayError and before the panel renders. This lets the catch
      // blocks in transformForRequestSuccessful see it and skip a second error display. The panel
      // is then rendered below the error, with the error-only branches in effect.
      this.reportInError = true;
      transformForRequestSuccessful(output);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    *
    * @see com.ralrerix.web.transform.LayoutTransform#transformForRequestWaitingForUserInput(com.ralrerix.web.beans.MarkupOutput)
    */

   @Override
   public void transformForRequestWaitingForUserInput(MarkupOutput output) {
      final String METHOD_NAME = "transformForRequestWaitingForUserInput";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Waiting for prompt answers renders the same panel as a successful request; reportInError
      // is left as it is.
      transformForRequestSuccessful(output);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    *
    * @see com.ralrerix.web.transform.LayoutTransform#transformForRequestProcessing(com.ralrerix.web.beans.MarkupOutput)
    */

   @Override
   public void transformForRequestProcessing(MarkupOutput output) {
      final String METHOD_NAME = "transformForRequestProcessing";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // A request still processing also renders the full panel. Sections whose data is not ready
      // log and omit themselves, as renderTotalRows and renderTotalColumns do.
      transformForRequestSuccessful(output);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method returns the Report message of the report being transformed.
    * @return the report message of the report being transformed.
    */

   protected WebMessage getReportMessage() {
      // Returns the cached field only and never fetches, so a call made before
      // initializeReportMessage yields null.
      final String METHOD_NAME = "getReportMessage";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, _rptMessage);
      }

      return _rptMessage;
   }

   protected void initializeReportMessage() throws WebBeanException, WebObjectsException {
      final String METHOD_NAME = "initializeReportMessage";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      try {
         // Without a bean or a report instance, _rptMessage is left untouched, so a message cached
         // by an earlier render on this instance remains. Exceptions from getMessage(true)
         // propagate to the caller; the finally block only logs the exit.
         if (getReportBean() != null && getReportBean().getReportInstance() != null) {
            _rptMessage = getReportBean().getReportInstance().getMessage(true);
         }
      }
      finally {

         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
         }

      }

   }

   /**
    *
    * @see com.ralrerix.web.transform.LayoutTransform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
    */

   @Override
   public void transformForRequestSuccessful(MarkupOutput output) {
      final String METHOD_NAME = "transformForRequestSuccessful";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      try {

         // A WebObjectsException while loading the message is logged and, unless the report is
         // already in error, displayed; rendering then continues with whatever _rptMessage holds.
         // A WebBeanException is not caught here and falls to the outer handler, which abandons
         // the whole panel.
         try {
            this.initializeReportMessage();
         }
         catch (WebObjectsException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                     "Error while rendering bean " + getReportBean().getName(), wbe);
            if (!this.reportInError) {
               displayError(output, CLASS_NAME, METHOD_NAME, wbe);
            }
         }

         // When the superclass layout rendering reports success, none of the div tree below is
         // built.
         if (!renderLayout(output)) {

            Tag reportDetailsDivTag = getTagsFactory().newDivTag();
            reportDetailsDivTag.setCssClass(this._cssPrefix + "reportDetails");
            Tag tempDiv = null;

            // In the error state the divs from name through finish time are skipped entirely
            // rather than rendered empty.
            if (!isReportInError()) {

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "name");

               // Only name and path are gated by level here. The other render methods check their
               // own levels, except renderReportDescription and renderReportOwner, which check
               // none.
               if (checkLevel(LEVEL_NAME)) {
                  renderReportName(tempDiv.getContent());
               }

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "description");

               renderReportDescription(tempDiv.getContent());

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "owner");

               renderReportOwner(tempDiv.getContent());

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "modified");

               renderModifiedInformation(tempDiv.getContent());

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "reportPath");

               if (checkLevel(LEVEL_PATH)) {
                  renderReportPath(tempDiv.getContent());
               }

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "start");

               renderStartTime(tempDiv.getContent());

               tempDiv = reportDetailsDivTag.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "finish");

               renderFinishTime(tempDiv.getContent());

            }

            // Report details and SQL are rendered in both the normal and the error state. Both
            // divs carry the same "sql" CSS class.
            tempDiv = reportDetailsDivTag.addChild("div");
            tempDiv.setCssClass(this._cssPrefix + "sql");

            this.renderReportDetails(tempDiv.getContent());

            tempDiv = reportDetailsDivTag.addChild("div");
            tempDiv.setCssClass(this._cssPrefix + "sql");
            // The toggle script below is written into this SQL div, so in the output the function
            // definition comes before the advanced area and the button that call it.
            this.renderReportSQL(tempDiv.getContent());

            // isReportAdvancedAreaVisible is always false in the error state, so an errored report
            // takes the else branch, which renders only the message ID.
            if (isReportAdvancedAreaVisible()) {
               // The toggle script is emitted only in DHTML mode with the toggle level set. The
               // DHTML button's onclick and the collapse call further down call the function it
               // defines.
               if (isDhtml() && checkLevel(LEVEL_ENABLE_TOGGLE_ADVANCED_DETAILS)) {
                  this.renderAdvancedAreaJavaScript(tempDiv.getContent());
               }

               // In DHTML mode the area is always built, so the page can show or hide it without a
               // round trip. In non-DHTML mode it is built only when the expandAdvancedDetails
               // request key asked for it.
               if (shouldRenderAdvancedAreaExpanded()) {

                  Tag advancedDiv = reportDetailsDivTag.addChild("div");
                  // This id is the one the generated script looks up and the one getAdvancedDivId
                  // returns; all three must match.
                  advancedDiv.setId("expandAdvancedDetails_div");

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "rows");

                  this.renderTotalRows(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "cols");

                  this.renderTotalColumns(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "server");

                  this.renderServerName(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "msgID");

                  this.renderMessageID(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "jobID");

                  this.renderJobID(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "reportID");

                  this.renderReportID(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "status");

                  this.renderReportStatus(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "mct");

                  this.renderMessageCreated(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "mlu");

                  this.renderMessageUpdated(tempDiv.getContent());

                  tempDiv = advancedDiv.addChild("div");
                  tempDiv.setCssClass(this._cssPrefix + "rty");

                  this.renderReportType(tempDiv.getContent());

                  // The toggle button is added only when the toggle level is set. It is given
                  // !isReportAdvancedAreaExpanded(), so it offers to show when the request did not
                  // ask for expansion and to hide when it did.
                  if (checkLevel(LEVEL_ENABLE_TOGGLE_ADVANCED_DETAILS)) {

                     tempDiv = reportDetailsDivTag.addChild("div");
                     tempDiv.setCssClass(this._cssPrefix + "buttonbarRight");

                     this.renderAdvancedDetailsButton(tempDiv.getContent(), !isReportAdvancedAreaExpanded());
                     // When DHTML built the area but the request did not ask for expansion, an
                     // inline call collapses it as the page loads. Example: DHTML with no request
                     // key gives expanded false, so the area is built, the button is labelled with
                     // descriptor 3515, and toggleAdvancedArea(false) hides the div. The script
                     // tag is added after the button div, so it follows the button in the markup.
                     if (isDhtml() && !isReportAdvancedAreaExpanded()) {
                        Tag script = getTagsFactory().newScriptTag();
                        reportDetailsDivTag.addChild(script);
                        script.addTextChild("toggleAdvancedArea(false);");
                     }
                  }

               }
               else {
                  // Non-DHTML collapsed case: no area markup, only a button with isShowCommand
                  // true, whose hidden input posts expandAdvancedDetails=true so the next request
                  // builds the area.
                  if (checkLevel(LEVEL_ENABLE_TOGGLE_ADVANCED_DETAILS)) {

                     tempDiv = reportDetailsDivTag.addChild("div");
                     tempDiv.setCssClass(this._cssPrefix + "buttonbarRight");

                     this.renderAdvancedDetailsButton(tempDiv.getContent(), true);
                  }
               }

            }
            else {
               // Reached when the area is not visible, which includes every errored report. The
               // result is a bare advanced div holding only the message ID. renderMessageID does
               // not test reportInError, so the ID can still appear beside an error.
               Tag advancedDiv = reportDetailsDivTag.addChild("div");
               advancedDiv.setId("expandAdvancedDetails_div");

               tempDiv = advancedDiv.addChild("div");
               tempDiv.setCssClass(this._cssPrefix + "msgID");

               this.renderMessageID(tempDiv.getContent());
            }

            // The assembled tree reaches output only in this single render call, so a
            // WebBeanException thrown while building leaves no partial panel behind.
            reportDetailsDivTag.render(output);
         }
      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error while rendering bean " + getReportBean().getName(), wbe);
         // Skipped when the report is already in error, so the error from
         // transformForRequestInError is not followed by a second one.
         if (!this.reportInError) {
            displayError(output, CLASS_NAME, METHOD_NAME, wbe);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

   }

   /**
    * This method will decide if the <code>reportDetails_div</code> should be rendered.
    */
   @Deprecated
   public boolean isReportDetailsAreaVisible() {
      final String METHOD_NAME = "isReportDetailsAreaVisible";
      if( Log.logger.isLoggable( Level.FINE ) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      boolean retVal = false;

      // True when any one of the six filter, template, limit or prompt levels is set. Unlike
      // isReportAdvancedAreaVisible, it does not look at reportInError.
      retVal = checkLevel(LEVEL_REPORT_FILTER) ||
               checkLevel(LEVEL_TEMPLATE_NAME) ||
               checkLevel(LEVEL_TEMPLATE_DETAILS) ||
               checkLevel(LEVEL_VIEW_FILTER) ||
               checkLevel(LEVEL_REPORT_LIMIT) ||
               checkLevel(LEVEL_PROMPT_DETAILS);

      if( Log.logger.isLoggable( Level.FINE ) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
      }

      return retVal;
   }

   /**
    * This method will decide if the <code>advancedArea_div</code> should be rendered.
    */
   @Deprecated
   public boolean isReportAdvancedAreaVisible() {
      final String METHOD_NAME = "isReportAdvancedAreaVisible";
      if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      boolean retVal = false;

      // reportInError short-circuits before any level is checked. LEVEL_REPORT_TYPE is not in this
      // list, so that level by itself does not make the area visible, even though renderReportType
      // runs inside the area.
      retVal = !reportInError &&
               (checkLevel(LEVEL_ROW_COUNT) ||
               checkLevel(LEVEL_COLUMN_COUNT) ||
               checkLevel(LEVEL_SERVER_NAME) ||
               checkLevel(LEVEL_MESSAGE_ID) ||
               checkLevel(LEVEL_JOB_ID) ||
               checkLevel(LEVEL_ID) ||
               checkLevel(LEVEL_MESSAGE_CREATED) ||
               checkLevel(LEVEL_MESSAGE_UPDATED) ||
               checkLevel(LEVEL_STATUS));

      if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
      }

      return retVal;
   }

   /**
    * This method will decide if the report name may be rendered as a link that executes the report.
    */
   private boolean isReportExecutionAllowed() {
      boolean retVal = false;

      final String METHOD_NAME = "isReportExecutionAllowed";
      if( Log.logger.isLoggable( Level.FINE ) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Mirrors the allowExecute request key as read by initializeTransform.
      retVal = this._allowReportxecution;

      if( Log.logger.isLoggable( Level.FINE ) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
      }


      return retVal;
   }

   /**
    * Returns true if the report advanced area <code>advancedArea_div</code> must be Expanded.
    */
   public boolean isReportAdvancedAreaExpanded() {
      boolean retVal = false;

      final String METHOD_NAME = "isReportAdvancedAreaExpanded";
      if( Log.logger.isLoggable( Level.FINE ) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Mirrors the expandAdvancedDetails request key. transformForRequestSuccessful uses it to
      // choose a branch, and it also sets the label and onclick of the toggle button.
      retVal = this._expandAdvancedDetails;

      if( Log.logger.isLoggable( Level.FINE ) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
      }


      return retVal;
   }

   /**
    * This method will render the: reportDetails_templateName.
    */
   public void renderTemplateNameInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderTemplateNameInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Requires both the template-name level and a non-errored report. The name is passed to
      // appendHtml as it comes from the report data, and a WebBeanException leaves the section
      // empty.
      if (checkLevel(LEVEL_TEMPLATE_NAME) && !reportInError) {
         try {
            String templateName = getReportBean().getReportData().getTemplateName();
            if (templateName != null && templateName.length() > 0) {
               output.appendHtml(templateName);
            }
         }
         catch (WebBeanException e) {
            // ignored
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the: reportDetails_templateDetails.
    */
   public void renderTemplateDetailsInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderTemplateDetailsInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }
      Hashtable templateDetailsHashTable = new Hashtable();
      // In the error state getTemplateDetails is skipped, the table stays empty, and descriptor
      // 1131 is written. Because getTemplateDetails puts both keys together, whenever one value is
      // non-empty the other is also a string, though possibly empty.
      if (!reportInError) {
         this.getTemplateDetails(templateDetailsHashTable);
      }
      String metricsSection = "";
      String metrics = (String) templateDetailsHashTable.get(TEMPLATE_DETAILS_METRICS);
      String attributesSection = "";
      String attributes = (String) templateDetailsHashTable.get(TEMPLATE_DETAILS_ATTRIBUTES);
      if ((metrics != null && metrics.length() > 0) || (attributes != null && attributes.length() > 0)) {

         // Metrics come first, then attributes, each already laid out as name and body lines by
         // getTemplateDetails.
         output.append(metrics);

         output.append(attributes);
      }
      else {
         output.append(getDescriptor(1131));
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the filter information elements of the dom.
    */
   private void renderFilterInformation(MarkupOutput output, WebExpression expression) throws WebBeanException,
                                                                                     WebObjectsException {

      // Shared by the report filter, view filter and limit sections; the caller supplies the label
      // and this method writes only the expression text.
      ReportBean reportBean = getReportBean();

      WebWorkingSet workingSet = null;
      WebReportInstance reportInstance = reportBean.getReportInstance();
      if (reportInstance != null) {
         workingSet = reportInstance.getWorkingSet();
      }

      // A null expression, or one with no sub-expressions, counts as empty, and descriptor 179
      // plus a newline is written instead.
      if (expression != null && expression.getSubExpressionCount() > 0) {
         ExpressionPlainTextTransform plainTextTransform = new ExpressionPlainTextTransform();
         // Make sure that if dynamicDateDisplay is set to static dates then transform the dynamic dates as static dates
         if (getIntValue(dynamicDateDisplay) == DISPLAY_DYNAMIC_DATES_AS_STATIC) {
            plainTextTransform.setShowDynamicDatesAsStatic(true);
         }
         // Messages come from the bean context and are set only when non-null; otherwise the
         // plain-text transform keeps its own messages.
         Messages currentMessages = getReportBean().getBeanContext().getMessages();
         if (currentMessages != null) {
            plainTextTransform.setMessages(currentMessages);
         }
         // A newline separator puts each condition on its own line. The transform type 2 and the
         // embedded-filter switch are passed as configured on this transform.
         plainTextTransform.setBreakSeparator("\n");
         plainTextTransform.setExpandEmbeddedFilter(isTrue(this.expandEmbeddedFilter));
         plainTextTransform.setTransformType(2);
         ExpressionObject expObj = null;
         // With a working set, the expression object is built against it; otherwise it is built
         // from the bean context alone. A null expression object means nothing is transformed.
         if (workingSet != null) {
            expObj = WebBeanFactory.getInstance().newExpressionObject(expression, reportBean.getBeanContext(),
                                                                      workingSet);
         }
         else {
            expObj = WebBeanFactory.getInstance().newExpressionObject(expression,
                                                                      reportBean.getBeanContext());
         }

         if (expObj != null) {
            plainTextTransform.transform(expObj, output);
         }
      }
      else {
         output.append(getDescriptor(179));
         output.append("\n");
      }

      // Every call ends with one more newline, so the empty case ends in a blank line and
      // consecutive sections are separated.
      output.append("\n");
   }

   /**
    * This method will render the: reportDetails_reportFilter.
    */
   public void renderReportFilterInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderReportFilterInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // The label descriptor depends on the "is-view-report" feature: 1983 for other reports and
      // 4979 for view reports.
      if (!getReportBean().isFeatureAvailable("is-view-report")) {
         renderDescriptor(output, 1983);
      }
      else {
         renderDescriptor(output, 4979);
      }

      output.append(": ");

      String filterName = null;
      try {
         // getReportFilterName returns null in the error state or without a working-set filter,
         // and then only the label and a newline appear. When a name is found, it is XML-escaped
         // before being appended.
         filterName = getReportFilterName();
      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error accessing report instance when finding filter name: " + wbe.getMessage(), wbe);
      }
      catch (WebObjectsException ho) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error accessing workingset or filter when finding filter name: " + ho.getMessage(), ho);
      }

      if (filterName != null) {
         output.append(XMLUtils.escapeString(filterName));
      }

      output.append("\n");

      // In the error state, descriptor 1131 and a blank line take the place of the expression.
      if (reportInError) {
         output.append(getDescriptor(1131));
         output.append("\n\n");
      }
      else {

         try {
            this.renderFilterInformation(output, getReportFilterExpression());
         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error accessing report instance: " + wbe.getMessage(), wbe);
         }
         catch (WebObjectsException ho) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error accessing workingset or filter: " + ho.getMessage(), ho);
         }

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * The view filter comes from the report instance's own filter, not from the working set, and
    * this method does not test reportInError; renderViewFilterInformation tests it before calling
    * here.
    */
   private WebExpression getViewFilterExpression() throws WebBeanException, WebObjectsException {
      ReportBean reportBean = getReportBean();
      WebExpression expression = null;

      WebReportInstance reportInstance = reportBean.getReportInstance();
      if (reportInstance != null) {

         WebFilter filter = reportInstance.getFilter();
         if (filter != null) {
            expression = filter.getExpression();
         }

      }

      return expression;
   }

   /**
    * Returns null in the error state without touching the bean. Otherwise it returns the working
    * set's filter when both the instance and the working set exist.
    */
   private WebFilter getReportFilter() throws WebBeanException, WebObjectsException {
      ReportBean reportBean = getReportBean();
      WebFilter filter = null;

      if (!reportInError) {

         WebReportInstance reportInstance = reportBean.getReportInstance();
         if (reportInstance != null) {
            WebWorkingSet workingSet = reportInstance.getWorkingSet();
            if (workingSet != null) {
               filter = workingSet.getFilter();
            }

         }

      }

      return filter;
   }

   /**
    * null whenever getReportFilter returns null; otherwise the filter's own name.
    */
   private String getReportFilterName() throws WebBeanException, WebObjectsException {

      WebFilter filter = getReportFilter();
      String filterName = null;

      if (filter != null) {
         filterName = filter.getName();
      }

      return filterName;
   }

   /**
    * MDX reports take their filter expression from the working set's limit summary of type 1
    * rather than from a filter object. Other reports use the working-set filter, and they get null
    * in the error state through getReportFilter.
    */
   private WebExpression getReportFilterExpression() throws WebBeanException, WebObjectsException {
      WebExpression retVal = null;

      if (isMDXReport()) {
          retVal = getReportLimitExpression(1);
      }
      else {
          WebFilter filter = getReportFilter();
          if (filter != null) {
              // When the expression offers a helper, the result of removeEmptyFilters is used;
              // without a helper the raw expression is used.
              if (filter.getExpression().getExpressionHelper() != null) {
                  retVal = filter.getExpression().getExpressionHelper().removeEmptyFilters();
              }
              else {
                  retVal = filter.getExpression();
              }
          }
      }

      return retVal;
   }

   /**
    * This method will render the: reportDetails_viewFilter.
    */
   public void renderViewFilterInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderViewFilterInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // The label is always descriptor 1984 followed by ":\n", so the expression text starts on
      // the next line.
      renderDescriptor(output, 1984);
      output.append(":\n");

      if (reportInError) {
         output.append(getDescriptor(1131));
         output.append("\n\n");
      }
      else {
         try {
            this.renderFilterInformation(output, getViewFilterExpression());
         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error accessing report instance: " + wbe.getMessage(), wbe);
         }
         catch (WebObjectsException ho) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error accessing workingset or filter: " + ho.getMessage(), ho);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * type is passed straight to getLimitSummary: 1 comes from getReportFilterExpression for MDX
    * filters and 2 from renderReportLimitInformation. Returns null when the bean has no report
    * instance.
    */
   private WebExpression getReportLimitExpression(int type) throws WebObjectsException, WebBeanException {
      WebExpression expression = null;

      WebReportInstance reportInstance = getReportBean().getReportInstance();
      if (reportInstance != null) {
         expression = reportInstance.getWorkingSet().getLimitSummary(type);
      }

      return expression;
   }

   /**
    * This method will render the: reportDetails_reportLimit.
    */
   public void renderReportLimitInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderReportLimitInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      if (!reportInError) {
         try {

            WebExpression reportLimitExpr = getReportLimitExpression(2);
            // Nothing, not even a label, is written when there is no limit or the limit expression
            // is empty; in the error state the method writes nothing at all.
            if (reportLimitExpr != null && reportLimitExpr.getSubExpressionCount() > 0) {
               int reportLimitKey = 1121;
               // For MDX reports the label descriptor changes from 1121 to 3189.
               if (isMDXReport()) {
                   reportLimitKey = 3189;
               }
               renderDescriptor(output, reportLimitKey);
               // A non-breaking space entity and a newline separate the label from the expression
               // text.
               output.append("&nbsp;\n");
               this.renderFilterInformation(output, reportLimitExpr);
            }

         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error accessing report instance: " + wbe.getMessage(), wbe);
         }
         catch (WebObjectsException ho) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error accessing workingset or filter: " + ho.getMessage(), ho);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the: reportDetails_promptDetails.
    */
   public void renderPromptSummaryAnswerInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderPromptSummaryAnswerInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      if (!reportInError) {

         // A fresh PromptsSummaryTransform is created on each call. Its cssPrefix field is pointed
         // at this transform's cssPrefix FormalParameter object, so both read the same parameter.
         PromptsBean promptBean = getReportBean().getPromptsBean();
         PromptsSummaryTransform transform = new PromptsSummaryTransform();
         transform.cssPrefix = this.cssPrefix;
         FormalParameters params = transform.getFormalParams();
         // useBreakSeparator is set false only when that transform declares the parameter;
         // otherwise its defaults apply.
         if ((params != null) && (params.containsFormalParameter("useBreakSeparator"))) {
            params.getFormalParameter("useBreakSeparator").setValue(Boolean.FALSE);
         }
         // The prompts bean must be bound through initializeTransform before renderPromptsContent
         // can write its answers.
         transform.initializeTransform(promptBean);
         transform.renderPromptsContent(output);
         output.append("\n");

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will retrieve the metrics and attributes section for the template details.
    * @param details the hashtable that receives the metrics and attributes sections.
    */
   protected void getTemplateDetails(Hashtable details) {
      final String METHOD_NAME = "getTemplateDetails";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, details);
      }

      String attributesSection = "";
      StringBuffer attributes = new StringBuffer();
      StringBuffer metrics = new StringBuffer();
      WebFolder templateObjects = null;

      try {

         // Each template object goes into one of two buffers: type 4 into metrics and every other
         // type into attributes. Each entry is the name with ": " on its own line, then a body
         // line, then a newline.
         templateObjects = getReportBean().getReportData().getTemplateObjects();
         if (templateObjects != null) {

            Enumeration en = templateObjects.elements();
            while (en.hasMoreElements()) {

               WebObjectInfo objectInfo = (WebObjectInfo) en.nextElement();
               // object type 4: metric
               if (objectInfo.getType() == 4) {

                  metrics.append(objectInfo.getName());
                  metrics.append(": ");
                  metrics.append("\n");

                  attributesSection = "";
                  // A non-empty description is used alone. Only without one are the formula and
                  // the conditionality fetched, each followed by ". " when non-empty. Example: no
                  // description, formula "Sum(Cost)" and an empty conditionality give "Cost:
                  // \nSum(Cost). \n".
                  if (objectInfo.getDescription() != null && objectInfo.getDescription().length() > 0) {
                     metrics.append(objectInfo.getDescription());
                  }
                  else {
                     String metricFormula = "";
                     metricFormula = getReportBean().getReportData().getMetricFormula(objectInfo.getID());
                     if (metricFormula.length() > 0) {
                        metrics.append(metricFormula);
                        metrics.append(". ");
                     }
                     String metricCondition = "";
                     metricCondition = getReportBean().getReportData().getMetricConditionality(objectInfo.getID());
                     if (metricCondition.length() > 0) {
                        metrics.append(metricCondition);
                        metrics.append(". ");
                     }
                  }

                  metrics.append("\n");
               }
               else {

                  attributes.append(objectInfo.getName());
                  attributes.append(": ");
                  attributes.append("\n");

                  attributesSection = "";
                  String attributeDescription = objectInfo.getDescription();
                  // An attribute with an empty description gets descriptor 1131 as its body.
                  if (attributeDescription.length() > 0) {
                     attributes.append(attributeDescription);
                  }
                  else {
                     attributes.append(getDescriptor(1131));
                  }

                  attributes.append("\n");
               }
            }
         }

         // Both keys are stored only after the loop completes. An exception partway through is
         // logged and leaves the table without either key, so renderTemplateDetailsInformation
         // falls back to descriptor 1131.
         details.put(TEMPLATE_DETAILS_METRICS, metrics.toString());
         details.put(TEMPLATE_DETAILS_ATTRIBUTES, attributes.toString());

      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", wbe);
      }
      catch (WebObjectsException ho) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", ho);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

   }

   /**
    * Get report status.
    * @param status report status.
    * @return string representation of the report status
    */

   @Override
   public String getReportStatus(int status) {

      final String METHOD_NAME = "getReportStatus";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(status));
      }

      String reportStatus = null;
      // Only statuses 0, 1, 2 and 4 get this class's descriptors (2371, 196, 197 and 198). Status
      // 3, and any other value, goes to the superclass mapping.
      switch (status) {
         case 0:
            reportStatus = getDescriptor(2371);
            break;

         case 1:
            reportStatus = getDescriptor(196);
            break;

         case 2:
            reportStatus = getDescriptor(197);
            break;

         case 4:
            reportStatus = getDescriptor(198);
            break;

         default:
               reportStatus = super.getReportStatus(status);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, reportStatus);
      }

      return reportStatus;
   }

   /**
    * Check the current level flags to see if the incoming specified level needs to be rendered.
    * @param level the level to check.
    * @return true if the specified level is set.
    */
   @Deprecated
   public boolean checkLevel(int level) {
      final String METHOD_NAME = "checkLevel";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(level));
      }

      // Delegates to the two-argument overload with this transform's levelFlag parameter; every
      // level-gated section in this class goes through here.
      boolean returnValue = checkLevel(level, this.levelFlag);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(returnValue));
      }

      return returnValue;
   }

   /**
    * This method will render the: reportDetails_name.
    */
   public void renderReportName(MarkupOutput output) {
      final String METHOD_NAME = "renderReportName";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      WebMessage message = getReportMessage();

      // Without a message, or in the error state, nothing is rendered, not even the label.
      if (message != null && !reportInError) {
         Tag tempTag = getTagsFactory().newTag("label");
         tempTag.addTextChild(getDescriptor(78));
         tempTag.render(output);
         // With execution allowed, the message's display name is shown. Otherwise the bean's
         // object name is shown and no execute event is looked up.
         if (isReportExecutionAllowed() ) {
            // Render the name inside an anchor to the execute event when one is available.
            WebEvent executeEvent = this.getExecuteEvent(message);
            Tag anchorTag = null;
            MarkupOutput anchorOutput = output;
            // When the parent bean offers no execute event, the span is rendered straight into
            // output and the name appears unlinked.
            if (executeEvent != null) {
               anchorTag = generateAnchor(executeEvent);
               anchorOutput = anchorTag.getContent();
            }

            tempTag = getTagsFactory().newSpanTag();
            tempTag.addTextChild(message.getDisplayName(), true);
            // The span is rendered into the anchor's content before the anchor itself is rendered,
            // so the anchor wraps it.
            tempTag.render(anchorOutput);
            if(anchorTag != null){
               anchorTag.render(output);
            }
         }
         else {
            try {
               tempTag = getTagsFactory().newSpanTag();
               tempTag.addTextChild(getReportBean().getObjectName(),true);
               tempTag.render(output);
            }
            catch (WebBeanException wbe) {
               Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error fetching objectID from reportBean: " + wbe.getMessage(), wbe);
            }
         }

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the: reportDetails_totalRows.
    */
   public void renderTotalRows(MarkupOutput output) {
      final String METHOD_NAME = "renderTotalRows";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // The row count is skipped in the error state. A WebBeanException from the report data is
      // logged at INFO and the row is omitted.
      if (checkLevel(LEVEL_ROW_COUNT) && !reportInError) {
         try {
            renderSimpleProperty(output, getDescriptor(648), String.valueOf(getTotalRows()));
         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                     "Ignoring exception, data was probably just not ready.");
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the total number of rows in the report
    * @throws WebBeanException
    */
   public int getTotalRows() throws WebBeanException {
      final String METHOD_NAME = "getTotalRows";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Reads the grid total from the report data. Exceptions propagate, and renderTotalRows
      // catches them.
      WebReportData rptData = getReportBean().getReportData();
      return rptData.getGridTotalRows();
   }

   /**
    * This method will render the: reportDetails_totalColumns.
    */
   public void renderTotalColumns(MarkupOutput output) {
      final String METHOD_NAME = "renderTotalColumns";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Same pattern as renderTotalRows: level and error checks first, then a WebBeanException
      // logged at INFO omits the entry.
      if (checkLevel(LEVEL_COLUMN_COUNT) && !reportInError) {
         try {
            renderSimpleProperty(output, getDescriptor(649), String.valueOf(getTotalColumns()));
         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                     "Ignoring exception, data was probably just not ready.");
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, output);
      }
   }

   /**
    * @return the total number of columns in the report
    * @throws WebBeanException
    */
   public int getTotalColumns() throws WebBeanException {
      final String METHOD_NAME = "getTotalColumns";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Grid total columns from the report data. Exceptions propagate to renderTotalColumns.
      WebReportData rptData = getReportBean().getReportData();
      return rptData.getGridTotalColumns();
   }

   /**
    * This method will render the: reportDetails_server.
    */
   public void renderServerName(MarkupOutput output) {
      final String METHOD_NAME = "renderServerName";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      if (checkLevel(LEVEL_SERVER_NAME)) {
         // A colon is appended to descriptor 36 to form the label. This method does not test
         // reportInError; its caller only reaches it when the advanced area is visible.
         renderSimpleProperty(output, getDescriptor(36) + ":", getServerName());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report server name.
    */
   public String getServerName() {
      final String METHOD_NAME = "getServerName";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String serverName = "";
      // Only a bean context that is an AppContext yields a name, taken from its active session;
      // otherwise the name stays "".
      BeanContext beanContext = getReportBean().getBeanContext();

      if (beanContext != null && beanContext instanceof AppContext) {
         serverName = ((AppContext) beanContext).getAppSessionManager().getActiveSession().getServerName();
      }

      // The server name is shown in upper case.
      if (serverName != null) {
         // Upper-cased with getMessageLocale, so the locale's case rules apply; for example
         // "srv-a" becomes "SRV-A". The value is then HTML-encoded on return.
         serverName = serverName.toUpperCase(getMessageLocale());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return HTMLHelper.encode(serverName);

   }

   /**
    * This method will render the: reportDetails_reportPath.
    */
   public void renderReportPath(MarkupOutput output) {
      final String METHOD_NAME = "renderReportPath";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // LABEL
      Tag tempTag = getTagsFactory().newTag("label");
      // The label is written even when getReportPath returns null, for example when no
      // reportPathStyle is configured.
      tempTag.addTextChild(getDescriptor(650));
      tempTag.render(output);
      // SPAN
      tempTag = getTagsFactory().newSpanTag();
      tempTag.addChild(getReportPath());
      tempTag.render(output);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the: reportDetails_msgID.
    */
   public void renderMessageID(MarkupOutput output) {
      final String METHOD_NAME = "renderMessageID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Checks the level and a non-empty ID but not reportInError, which is why the error-state
      // branch of transformForRequestSuccessful can still show it.
      if (checkLevel(LEVEL_MESSAGE_ID) && StringUtils.isNotEmpty(getMessageID())) {
         renderSimpleProperty(output, getDescriptor(80), getMessageID());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report message id
    */
   public String getMessageID() {
      final String METHOD_NAME = "getMessageID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String msgID = null;
      WebMessage reportMsg = getReportMessage();

      // The message's ID is tried first. If that is null or empty, the bean's message ID is used.
      // A failing fallback is logged and the value stays null or empty.
      if (reportMsg != null) {
         msgID = reportMsg.getID();
      }

      if(StringUtils.isEmpty(msgID)) {
         // fall back to the message ID held by the report bean
         try {
            msgID = getReportBean().getMessageID();
         }
         catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                     "Error fetching messageID from " + getReportBean().getName() + " bean: " + e.getMessage(), e);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return msgID;
   }

   /**
    * @return the report message id (HTML Encoded)
    */
   public String getEncodedMessageID() {
      final String METHOD_NAME = "getEncodedMessageID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Uses the same lookup as getMessageID and HTML-encodes the result for use in markup.
      String encodedMsgID = HTMLHelper.encode(getMessageID());

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return encodedMsgID;
   }

   /**
    * This method will render the: reportDetails_jobID.
    */
   public void renderJobID(MarkupOutput output) {
      final String METHOD_NAME = "renderJobID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Requires the LEVEL_JOB_ID bit, which lies above LEVEL_ALL, the levelFlag default, and a
      // non-empty job ID.
      if (checkLevel(LEVEL_JOB_ID) && StringUtils.isNotEmpty(getJobID())) {
         renderSimpleProperty(output, getDescriptor(3808), getJobID());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report job id
    */
   public String getJobID() {
      final String METHOD_NAME = "getJobID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String jobID = null;
      try {
         // Returns null when there is no bean or no report data, and also when fetching the report
         // data fails; that failure is logged.
         if (getReportBean() != null) {
            WebReportData reportData = getReportBean().getReportData();
            if (reportData != null) {
               jobID = reportData.getJobID();
            }
         }
      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error fetching jobID from " + getReportBean().getName() + " bean: " + wbe.getMessage(), wbe);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return jobID;
   }

   /**
    * This method will render the: reportDetails_reportID.
    */
   public void renderReportID(MarkupOutput output) {
      final String METHOD_NAME = "renderReportID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      if (checkLevel(LEVEL_ID) && StringUtils.isNotEmpty(getReportID())) {
         renderSimpleProperty(output, getDescriptor(77), getReportID());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report id
    */
   public String getReportID() {
      final String METHOD_NAME = "getReportID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String objectID = null;
      WebMessage reportMsg = getReportMessage();

      // The message's object ID is tried first, with the bean's object ID as fallback when it is
      // null or empty.
      if (reportMsg != null) {
         objectID = reportMsg.getObjectID();
      }

      if(StringUtils.isEmpty(objectID)) {
         // fall back to the object ID held by the report bean
         try {
            objectID = getReportBean().getObjectID();
         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                     "Error fetching objectID from reportBean: " + wbe.getMessage(), wbe);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return objectID;
   }

   /**
    * @return the report id (HTML Encoded)
    */
   public String getEncodedReportID() {
      final String METHOD_NAME = "getEncodedReportID";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Uses the same lookup as getReportID, HTML-encoded.
      String encodedReportID = HTMLHelper.encode(getReportID());

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return encodedReportID;
   }

   /**
    * This method will render the: reportDetails_status.
    */
   public void renderReportStatus(MarkupOutput output) {
      final String METHOD_NAME = "renderReportStatus";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Needs the status level, a report not in error, and a message whose status maps to a
      // non-null text.
      if (checkLevel(LEVEL_STATUS) && !reportInError && getReportStatus() != null) {
         renderSimpleProperty(output, getDescriptor(187) + ":", getReportStatus());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report's status
    */
   public String getReportStatus() {
      final String METHOD_NAME = "getReportStatus";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String status = null;
      WebMessage reportMsg = getReportMessage();

      if (reportMsg != null) {
         // Translates the message's request status through getReportStatus(int); null when no
         // message is cached.
         status = getReportStatus(reportMsg.getRequestStatus());

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return status;
   }

   /**
    * This method will render the: reportDetails_mct.
    */
   public void renderMessageCreated(MarkupOutput output) {
      final String METHOD_NAME = "renderMessageCreated";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // The creation time comes back already HTML-encoded from getMessageCreationTime, and an
      // empty or null value omits the entry.
      if (checkLevel(LEVEL_MESSAGE_CREATED) && !reportInError && StringUtils.isNotEmpty(getMessageCreationTime())) {
         renderSimpleProperty(output, getDescriptor(652), getMessageCreationTime());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report message created time string
    */
   public String getMessageCreationTime() {
      final String METHOD_NAME = "getMessageCreationTime";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String msgCreatTime = null;
      WebMessage reportMsg = getReportMessage();

      if (reportMsg != null) {
         // Encoded here, so callers receive markup-ready text; null without a message.
         msgCreatTime = HTMLHelper.encode(reportMsg.getCreationTime());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return msgCreatTime;
   }

   /**
    * This method will render the: reportDetails_mlu.
    */
   public void renderMessageUpdated(MarkupOutput output) {
      final String METHOD_NAME = "renderMessageUpdated";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Same gating as renderMessageCreated, using the modification time.
      if (checkLevel(LEVEL_MESSAGE_UPDATED) && !reportInError && StringUtils.isNotEmpty(getMessageModificationTime())) {
         renderSimpleProperty(output, getDescriptor(653), getMessageModificationTime());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report message modification time
    */
   public String getMessageModificationTime() {
      final String METHOD_NAME = "getMessageModificationTime";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String msgModTime = null;
      WebMessage reportMsg = getReportMessage();

      if (reportMsg != null) {
         // The message's modification time, HTML-encoded; null without a message.
         msgModTime = HTMLHelper.encode(reportMsg.getModificationTime());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return msgModTime;
   }

   /**
    * This method will render the: advancedArea_details_js.
    */
   public void renderAdvancedAreaJavaScript(MarkupOutput output) {
      final String METHOD_NAME = "renderAdvancedAreaJavaScript";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      Tag scriptTag = getTagsFactory().newScriptTag();
      MarkupOutput scriptContent = scriptTag.getContent();

      // The generated toggleAdvancedArea(show) picks descriptor 3516 for the button when showing
      // and 3515 when hiding. It also sets the button's onclick to the opposite call, so each
      // click flips the state without a round trip.
      scriptContent.append("function toggleAdvancedArea(show) {\n");
      scriptContent.append("  var descriptor = '" + getDescriptor(3516) +
                           "';\n");
      scriptContent.append("  var jsToggle = 'displayObj(obj);';\n");
      scriptContent.append("  var jsOnClick = new Function('e', 'toggleAdvancedArea(false)');\n");
      scriptContent.append("  if (!show) {\n");
      scriptContent.append("    descriptor = '" + getDescriptor(3515) +
                           "';\n");
      scriptContent.append("    jsToggle = 'removeObj(obj);';\n");
      scriptContent.append("    jsOnClick = new Function('e', 'toggleAdvancedArea(true)');\n");
      scriptContent.append("  }\n");

      // The button-update part of the script is emitted only when a show-details event exists;
      // without it, the function only shows or hides the div.
      WebEvent showDetailsEvent = this.getShowDetailsEvent(this._rptMessage);
      if (showDetailsEvent != null) {
         // The element id looked up is the event ID, the same string passed to
         // HTMLHelper.newInputSubmit in renderAdvancedDetailsButton.
         scriptContent.append("  var obj = document.getElementById('" +
                              showDetailsEvent.getID() + "');\n");
         scriptContent.append("  if (obj) {\n");
         scriptContent.append("    obj.value = descriptor;\n");
         scriptContent.append("    obj.onclick = jsOnClick;\n");
         scriptContent.append("  }\n");
      }

      // obj is reused to look up the advanced div, and the chosen displayObj(obj) or
      // removeObj(obj) call is run through eval. If the div is absent, nothing happens.
      scriptContent.append("  obj = document.getElementById('expandAdvancedDetails_div');\n");
      scriptContent.append("  if (obj) {\n");
      scriptContent.append("     eval(jsToggle);\n");
      scriptContent.append("  }\n");
      scriptContent.append("}\n");
      scriptTag.render(output);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the buttons: advancedDetails_toggle_show and advancedDetails_toggle_hide
    */
   public void renderAdvancedDetailsButton(MarkupOutput output) {
      final String METHOD_NAME = "renderAdvancedDetailsButton";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Offers to show when the request did not ask for expansion and to hide when it did.
      this.renderAdvancedDetailsButton(output, !isReportAdvancedAreaExpanded());

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * Renders nothing when no show-details event is available: no parent bean, no cached message,
    * or no event 3021. isShowCommand true gives descriptor 3515 and false gives 3516, the same
    * labels the toggle script uses.
    */
   public void renderAdvancedDetailsButton(MarkupOutput output, boolean isShowCommand) {
      final String METHOD_NAME = "renderAdvancedDetailsButton";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      WebEvent showDetailsEvent = this.getShowDetailsEvent(this._rptMessage);
      String showDetailsButtonName;
      if (showDetailsEvent != null) {
         showDetailsButtonName = getDescriptor(3515);
         if (!isShowCommand) {
            showDetailsButtonName = getDescriptor(3516);
         }
         // The form comes from the event manager for this bean, and the submit input is named
         // after the event ID.
         Tag formTag = getEventManager().generateForm(this._bean);
         InputTag showDetailsInputSubmit = HTMLHelper.newInputSubmit(String.valueOf(showDetailsEvent.getID()),
                                                                   showDetailsButtonName,
                                                                   newNamespaceEncoder());
         showDetailsInputSubmit.setCssClass("mstrButton");
         formTag.addChild(showDetailsInputSubmit);
         // In DHTML mode the input becomes a plain button whose onclick calls
         // toggleAdvancedArea(!isReportAdvancedAreaExpanded()), not isShowCommand, so the page
         // toggles without submitting.
         if (isDhtml()) {
            showDetailsInputSubmit.setType("button");
            showDetailsInputSubmit.setAttribute("onclick", "toggleAdvancedArea(" +
                                                                        !isReportAdvancedAreaExpanded() + ");");
         }
         else {
            // Without DHTML, a hidden input posts expandAdvancedDetails with the value of
            // isShowCommand, and initializeTransform reads it on the next request. Example: a
            // collapsed page posts "true" and an expanded page posts "false".
            formTag.addChild(HTMLHelper.newInputHidden(RK_EXPAND_ADVANCED_DETAILS,
                                                       String.valueOf(isShowCommand),
                                                       newNamespaceEncoder()));
         }
         // The event's arguments are written as hidden inputs inside the same form, so a submit
         // raises the show-details event with them.
         HTMLHelper.generateHiddenInputsForEvent(formTag.getContent(), newHiddenInputBuilder(), 0, showDetailsEvent);
         formTag.render(output);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the: reportDetails_rty.
    */
   public void renderReportType(MarkupOutput output) {
      final String METHOD_NAME = "renderReportType";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // getReportType is null for reports that are neither custom SQL nor MDX, and in the error
      // state, so those reports show no type.
      if (checkLevel(LEVEL_REPORT_TYPE) && getReportType() != null) {
         renderSimpleProperty(output, getDescriptor(3192), getReportType());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report type (Custom SQL or MDX), or null for other reports
    */
   public String getReportType() {
      final String METHOD_NAME = "getReportType";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String reportType = null;

      if (!reportInError) {
         // Custom SQL is checked before MDX, so a bean reporting both features is labelled with
         // descriptor 3190.
         if (isCustomSQLReport()) {
            reportType = getDescriptor(3190);
         }
         else if (isMDXReport()) {
            reportType = getDescriptor(3191);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return reportType;
   }

   /**
    * Renders a label followed by a span holding the value.
    */
   private void renderSimpleProperty(MarkupOutput output, String label, String value) {
      final String METHOD_NAME = "renderSimpleProperty";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{output, label, value});
      }

      // LABEL
      Tag labelTag = getTagsFactory().newTag("label");
      labelTag.addTextChild(label);
      labelTag.render(output);
      // SPAN
      Tag valueTag = getTagsFactory().newSpanTag();
      valueTag.addTextChild(value);
      valueTag.render(output);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method will render the: reportDetails_start.
    */
   public void renderStartTime(MarkupOutput output) {
      final String METHOD_NAME = "renderStartTime";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Skipped when the start time is null or empty; getStartTime returns the message's request
      // start time as it is.
      if (checkLevel(LEVEL_START_TIME) && StringUtils.isNotEmpty(getStartTime())) {
         renderSimpleProperty(output, getDescriptor(188) + ":", getStartTime());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report request start time
    */
   public String getStartTime() {
      final String METHOD_NAME = "getStartTime";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String startTime = null;
      WebMessage reportMsg = getReportMessage();

      if (reportMsg != null) {
         startTime = reportMsg.getRequestStartTime();
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return startTime;
   }

   /**
    * This method will render the: reportDetails_finish.
    */
   public void renderFinishTime(MarkupOutput output) {
      final String METHOD_NAME = "renderFinishTime";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // There is no emptiness check: with a message, either the time or descriptor 3755 is shown,
      // and without one an empty value follows the label.
      if (checkLevel(LEVEL_FINISH_TIME)) {
         renderSimpleProperty(output, getDescriptor(655), getFinishTime());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report request finish time, or a placeholder text when the request has not finished
    */
   public String getFinishTime() {
      final String METHOD_NAME = "getFinishTime";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      WebMessage reportMsg = getReportMessage();
      String finishTime = "";

      if (reportMsg != null) {
         // Only request statuses 1 and 3 with a finish time show the time.
         if ((reportMsg.getRequestStatus() != 1 && reportMsg.getRequestStatus() != 3)
             || reportMsg.getRequestFinishTime() == null
             || reportMsg.getRequestFinishTime().length() <= 0) {
            // Examples: status 2 gives descriptor 3755; status 1 with an empty finish time also
            // gives 3755; status 3 with a time gives that time HTML-encoded.
            finishTime = getDescriptor(3755);
         }
         else {
            finishTime = HTMLHelper.encode(reportMsg.getRequestFinishTime());
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return finishTime;
   }

   /**
    * This method will render the: reportDetails_modified.
    */
   public void renderModifiedInformation(MarkupOutput output) {
      final String METHOD_NAME = "renderModifiedInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Shown only with a non-empty modified or creation time and the LEVEL_MODIFIED bit.
      if (StringUtils.isNotEmpty(getModifiedInformation()) && checkLevel(LEVEL_MODIFIED)) {
         renderSimpleProperty(output, getDescriptor(61) + ": ", getModifiedInformation());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report's modified information
    */
   public String getModifiedInformation() {

      final String METHOD_NAME = "getModifiedInformation";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      WebObjectInfo objectInfo = null;
      String objectModified = null;

      try {
         // A failure is logged without its stack trace and the method returns null.
         objectInfo = getReportBean().getObjectInfo();
      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Could not obtain WebObjectInfo instance for the report: " + wbe.getMessage());
      }

      if (objectInfo != null) {
         objectModified = objectInfo.getModificationTime();
         // Falls back to the creation time when no modification time is recorded.
         if (StringUtils.isEmpty(objectModified)) {
            objectModified = objectInfo.getCreationTime();
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return objectModified;
   }

   /**
    * This method will render the: reportDetails_owner.
    */
   public void renderReportOwner(MarkupOutput output) {
      final String METHOD_NAME = "renderReportOwner";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // No level check applies; the owner is shown whenever it is non-empty. In the error state
      // the caller skips this div.
      if (StringUtils.isNotEmpty(getReportOwner())) {
         renderSimpleProperty(output, getDescriptor(60) + ":", getReportOwner());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report's owner(s) name
    */
   public String getReportOwner() {

      final String METHOD_NAME = "getReportOwner";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String owner = null;
      WebMessage reportMsg = getReportMessage();

      if (reportMsg != null) {
         // The object creator from the message, HTML-encoded; null without a message.
         owner = HTMLHelper.encode(reportMsg.getObjectCreator());
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return owner;
   }

   /**
    * This method will render the: reportDetails_description.
    */
   public void renderReportDescription(MarkupOutput output) {
      final String METHOD_NAME = "renderReportDescription";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      String desc = this.getReportDescription();
      // A null or empty description omits the entry entirely.
      if (StringUtils.isNotEmpty(desc)) {
         if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0")) {
            desc = HTMLHelper.encode(desc);
         }

         renderSimpleProperty(output, getDescriptor(643), desc);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report's description
    */
   public String getReportDescription() {
      final String METHOD_NAME = "getReportDescription";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String desc = null;
      WebMessage reportMsg = getReportMessage();

      if (reportMsg != null) {
         // Encode the description unless HTML is allowed in object descriptions.
         desc = reportMsg.getObjectDescription();
         if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0")) {
            desc = HTMLHelper.encode(desc);
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return desc;
   }

   /**
    * @return the report's cube name
    */
   public String getReportCube() {
      final String METHOD_NAME = "getReportCube";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String cube = null;

      ReportBean reportBean = this.getReportBean();

      // Only view reports have a cube name. Others, a missing instance, or a failing lookup all
      // yield null.
      if (reportBean != null && reportBean.isFeatureAvailable("is-view-report")) {
         try {

            WebReportInstance reportInstance = reportBean.getReportInstance();
            if (reportInstance != null) {
               cube = HTMLHelper.encode(reportInstance.getCubeName());
            }

         }
         catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                     "Error obtaining the WebReportInstance object from the report bean: " + wbe.getMessage(),
                     wbe);
         }

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return cube;
   }

   /**
    * This method will render the: reportDetails_sql_div.
    */
   public void renderReportSQL(MarkupOutput output) {
      final String METHOD_NAME = "renderReportSQL";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
      }

      // Needs both the LEVEL_REPORT_SQL bit and the "show-report-sql" feature on the bean.
      if (checkLevel(LEVEL_REPORT_SQL) && getReportBean().isFeatureAvailable("show-report-sql")) {
         // LABEL
         Tag tempTag = getTagsFactory().newTag("label");
         tempTag.addTextChild(getReportSQLLabel());
         tempTag.render(output);
         // FORM
         Tag formTag = getTagsFactory().newTag("form");
         // A read-only textarea inside its own form, sized from the SQL textarea parameters.
         Tag txtAreaTag = formTag.addChild("textarea");
         txtAreaTag.setAttribute("rows", ((Integer) this.sqlTxtAreaRows.getValue()).toString());
         txtAreaTag.setAttribute("xcols", ((Integer) this.sqlTxtAreaCols.getValue()).toString());
         txtAreaTag.setAttribute("readonly", "1");
         txtAreaTag.addTextChild(getReportSQL());
         formTag.render(output);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * @return the report's SQL label string
    */
   public String getReportSQLLabel() {
      final String METHOD_NAME = "getReportSQLLabel";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String sqlLabel = null;

      // MDX is checked first, then custom SQL; any other report gets descriptor 642.
      if (isMDXReport()) {
         sqlLabel = getDescriptor(3193);
      }
      else if (isCustomSQLReport()) {
         sqlLabel = getDescriptor(3194);
      }
      else {
         sqlLabel = getDescriptor(642);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return sqlLabel;
   }

   /**
    * @return the report's SQL
    */
   public String getReportSQL() {
      final String METHOD_NAME = "getReportSQL";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String sqlText = null;

      // In the error state, SQL parsed from the error message wins when non-empty. If it is empty,
      // the method falls through to the report data even though the report is in error.
      if (this.reportInError && StringUtils.isNotEmpty(this._reportSQLFromErrorMessage)) {
         sqlText = Encode.forHtml(this._reportSQLFromErrorMessage);
      }
      else {

         try {

            WebReportData reportData = getReportBean().getReportData();
            // Non-empty SQL is HTML-encoded with the OWASP encoder; null report data or empty SQL
            // gives descriptor 1097.
            if (reportData != null && StringUtils.isNotEmpty(reportData.getSQL())) {
               sqlText = Encode.forHtml(reportData.getSQL());
            }
            else {
               sqlText = getDescriptor(1097);
            }
         }
         catch (WebBeanException bex) {
            // When fetching fails and the feature is available, the bean's result flags are set to
            // 4 and the report data is requested again; the flags are left at 4 afterwards.
            // Success leaves sqlText as "", and a second failure makes one last attempt to read
            // the SQL directly.
            if (getReportBean().isFeatureAvailable("show-report-sql")) {
               try {
                  // Request the report data again with result flag 4.
                  getReportBean().setResultFlags(4);
                  getReportBean().getReportData();
                  sqlText = "";
               }
               catch (WebBeanException wbe1) {
                  try {
                     // Ask the report data for the SQL directly.
                     sqlText = Encode.forHtml(getReportBean().getReportData().getSQL());
                  }
                  catch (WebBeanException ex) {
                     sqlText = "";
                  }
               }
            }
            // If SQL is empty then override that with generic text
            if (StringUtils.isEmpty(sqlText)) {
               // Example: the refetch succeeds, so sqlText is "" and becomes descriptor 1097. If
               // every attempt fails, sqlText is also "" and becomes 1097.
               sqlText = getDescriptor(1097);
            }
         }

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return sqlText;
   }

   /**
    * @return true if the report is in error.
    */
   public boolean isReportInError() {

      final String METHOD_NAME = "isReportInError";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      boolean isReportInError = this.reportInError;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return isReportInError;
   }

   /**
    * Return the specified CSS class name prepended by the cssPrefix.
    * @param cssClassName
    * @return the css class name
    */
   public String getCssClassName(String cssClassName) {
      final String METHOD_NAME = "getCssClassName";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, cssClassName);
      }

      // Plain concatenation: a prefix "rd_" and "name" give "rd_name", and an empty prefix returns
      // the name unchanged.
      String retCssClassName = this._cssPrefix + cssClassName;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return retCssClassName;
   }

   /**
    * @return attributes for the report details based on the formal parameter
    */
   public Map getReportDetailAttrs() {
      final String METHOD_NAME = "getReportDetailAttrs";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      Map attrs = new HashMap();
      // Takes its sizes from the SQL textarea parameters, so with the defaults the map is rows
      // "15", xcols "65" and readonly "1". The Integer casts require those parameter values to be
      // Integers.
      attrs.put("rows", ((Integer) this.sqlTxtAreaRows.getValue()).toString());
      attrs.put("xcols", ((Integer) this.sqlTxtAreaCols.getValue()).toString());
      attrs.put("readonly", "1");

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return attrs;
   }

   /**
    * Returns true if the report message has request status 1.
    */
   public boolean isReportReady() {
      final String METHOD_NAME = "isReportReady";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // False when no message is cached yet, so it is meaningful only after
      // initializeReportMessage has run.
      boolean isReportReady = _rptMessage != null &&
                              _rptMessage.getRequestStatus() == 1;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return isReportReady;
   }

   /**
    * This method decides if the template should be rendered.
    * @return true if we should render the template section
    */
   @Deprecated
   public boolean shouldRenderTemplate() {
      final String METHOD_NAME = "shouldRenderTemplate";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // True when either template level is set; reportInError is not considered.
      boolean shouldRenderTemplate = checkLevel(LEVEL_TEMPLATE_NAME) || checkLevel(LEVEL_TEMPLATE_DETAILS);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return shouldRenderTemplate;
   }

   /**
    * Render new line or carriage return.
    * @param output the output to render to.
    */
   public void renderNewLine(MarkupOutput output) {
      final String METHOD_NAME = "renderNewLine";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      output.append("\n");

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
   }

   /**
    * This method decides if the prompt details section should be rendered
    * @return true if we should render the prompt details section
    */
   public boolean shouldRenderPromptDetails() {
      final String METHOD_NAME = "shouldRenderPromptDetails";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      boolean shouldRenderPromptDetails = false;

      try {
         // Defers to the bean's isPrompted, and returns false when that call throws.
         shouldRenderPromptDetails = getReportBean().isPrompted();
      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error accesing isPrompted() method: " + wbe.getMessage(), wbe);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return shouldRenderPromptDetails;
   }

   /**
    * This method decides if the report advanced area should be rendered expanded.
    * @return true if the advanced area should be rendered expanded
    */
   public boolean shouldRenderAdvancedAreaExpanded() {
      final String METHOD_NAME = "shouldRenderAdvancedAreaExpanded";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // DHTML forces true, because the generated script collapses the area on the client when
      // needed.
      boolean shouldRenderAdvancedAreaExpanded = isReportAdvancedAreaExpanded() || isDhtml();

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return shouldRenderAdvancedAreaExpanded;
   }

   /**
    * Returns the id of the advanced details div.
    */
   public String getAdvancedDivId() {
      final String METHOD_NAME = "getAdvancedDivId";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Must match the id set in transformForRequestSuccessful and the id the toggle script looks
      // up.
      String advancedDivId = "expandAdvancedDetails_div";

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return advancedDivId;
   }

   /**
    * Renders the report details.
    */
   public void renderReportDetails(MarkupOutput output) {

      // The class "divReportDetails" is fixed and does not use the cssPrefix.
      Tag detailsTag = getTagsFactory().newTag("div");
      detailsTag.setCssClass("divReportDetails");
      // Newlines become <br> only after getReportDetails has encoded the text, so the inserted
      // tags are not escaped by that encoding.
      detailsTag.addTextChild(getReportDetails().replace("\n", "<br>"));
      detailsTag.render(output);

   }

   /**
    * Returns the report details
    */
   public String getReportDetails() {
      final String METHOD_NAME = "getReportDetails";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String details = "";
      try {
         // The details text comes from the report data when both the bean and the data exist;
         // otherwise it stays "".
         if (null != getReportBean() && null != getReportBean().getReportData()) {
             details = getReportBean().getReportData().getReportDetails();
         }
         WebMessage message = getReportMessage();
         String objectDesc = null;
         if (null != message)
         {
             objectDesc = message.getObjectDescription();
         }
         // When the preference is at "0", the whole text is HTML-encoded. Otherwise
         // encodeExcludeSubStr is given the object description so that part is kept as it is.
         if( HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0") )
         {
             details = HTMLHelper.encode(details);
         }
         else {
             // Exclude the HTML Encoding for description to avoid replace description HTML with encoded string.
             details = HTMLHelper.encodeExcludeSubStr(objectDesc, details);
         }
      }
      catch (UnmodifiableException e) {
         // On either exception the failure is logged and details is returned as it stands.
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error while getting new report details", e);
      }
      catch (WebBeanException wbe) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error while getting new report details", wbe);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return details;
   }

   @Override
   public WebEvent getWebReexecuteEvent() {
      // Looks up event 4001 on the root bean and returns it without setting arguments, whereas
      // getExecuteEvent asks the parent bean and fills in the message arguments.
      WebEvent reexecuteEvent = getReportBean().getRoot().
         getWebEvent(4001);

   	  return reexecuteEvent;

   }


   @Deprecated
   protected TransformInstance getReportPathTransform(ReportBean reportBean) {
      // A configured style is added to the bean and used when BeanHelper returns an instance.
      // Otherwise an ObjectPathXHTMLTransform is added under the key bean name +
      // "_MSTRDefaultTransform". A key clash is logged, and the instance is still returned without
      // that key.
      String styleName = getStringValue(this.reportPathStylePara);
      TransformInstance tInstance = null;

      if (StringUtils.isNotEmpty(styleName)) {
         tInstance = BeanHelper.addStyle(reportBean, styleName);
      }

      if (tInstance == null) {
         tInstance = reportBean.addTransform(new ObjectPathXHTMLTransform());

         try {
            tInstance.setKey(reportBean.getName() + "_MSTRDefaultTransform");
         }
         catch (KeyAlreadyExistsException ke) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPathTransform",
                     "Key could not be defined for default transform", ke);
         }
      }

      return tInstance;
   }

   private MarkupOutput getReportPath() {
      // null means there is nothing to show: no PathBean under the root, or an empty
      // reportPathStyle. Otherwise the result is a markup output, empty when the transform fails.
      final String METHOD_NAME = "getReportPath";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      MarkupOutput returnVal = WebBeanFactory.getInstance().newMarkupOutput();

      /*
       * If the pathbean is not available there is no point in trying to render the path.
       */
      if (getPathBean() == null) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Cannot find PathBean");
         return null;
      }

      /*
       * Make sure that you have a valid style associated with the pathBean
       */
      Transformable pathBean = this.getPathBean();
      String styleName = getStringValue(this.reportPathStylePara);

      if (StringUtils.isEmpty(styleName)) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "The style specified as  formal parameter 'reportPathStyle' is empty");
         return null;
      }

      // The style is added to the path bean first so that transform(styleName) can find it.
      BeanHelper.addStyle(pathBean, styleName);

      try {
         // Each of the four transform failures is logged and leaves returnVal empty but non-null.
         returnVal.append(pathBean.transform(styleName));
      }
      catch (IllegalArgumentException iae) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error transforming the PathBean with style: '" + styleName + "'.",
                  iae);
      }
      catch (IllegalStateException iae) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error transforming the PathBean with style: '" + styleName + "'.",
                  iae);
      }
      catch (TransformDoesNotExistException tdne) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error transforming the PathBean with style: '" + styleName + "'.",
                  tdne);
      }
      catch (KeyDoesNotExistException kdne) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                  "Error transforming the PathBean with style: '" + styleName + "'.",
                  kdne);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, returnVal);
      }

      return returnVal;
   }

   /**
    * Return the PathBean associated with this report.
    */
   private PathBean getPathBean() {
      PathBean pathBean = null;

      // Searches the root bean's children by class; the result is null when the root has no
      // PathBean child.
      pathBean = (PathBean) this._bean.getRoot().getChildByClass(PathBean.class);

      return pathBean;
   }

   /**
    * Get the event to reexecute the report.
    *
    * @param msg  WebMessage of the report
    * @return the event to reexecute the report
    */
   protected WebEvent getExecuteEvent(WebMessage msg) {
      final String METHOD_NAME = "getExecuteEvent";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, msg);
      }

      WebEvent executeEvent = null;

      // Event 4001 is taken from the parent bean; without a parent, or without that event, null is
      // returned and no arguments are set. msg must be non-null here, as renderReportName ensures.
      if (getReportBean().getParent() != null) {
         executeEvent = getReportBean().getParent().getWebEvent(4001);
      }

      if (executeEvent != null) {
         executeEvent.setArgumentValue(1001, msg.getObjectID());
         executeEvent.setArgumentValue(4117, msg.getID());

         // Argument 4115 depends on the 0x400 bit of the message's result flags. Example: flags
         // 0x401 have that bit set and give "2"; flags 0x001 give "1".
         if ((msg.getResultFlags() & 0x400) > 0) {
            executeEvent.setArgumentValue(4115, String.valueOf(2));
         }
         else {
            executeEvent.setArgumentValue(4115, String.valueOf(1));
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, executeEvent);
      }

      return executeEvent;
   }

   /**
    * Get the event to show the details page.
    *
    * @param msg  WebMessage of the report
    * @return the event to execute the getDetails()
    */

   protected WebEvent getShowDetailsEvent(WebMessage msg) {
      final String METHOD_NAME = "getShowDetailsEvent";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, msg);
      }

      WebEvent evt = null;
      // Requires both a parent bean and a message. Event 3021 gets the message ID, the bean's
      // state ID and "0" as arguments 3010, 3015 and 3016.
      if (getReportBean().getParent() != null && msg != null) {

         evt = getReportBean().getParent().getWebEvent(3021);
         if (evt != null) {
            evt.setArgumentValue(3010, msg.getID());
            try {
               evt.setArgumentValue(3015, String.valueOf(getReportBean().getStateID()));
            }
            catch (WebBeanException ex) {
               // A failing state-ID lookup is logged without its stack trace, and the event is
               // still returned without argument 3015.
               Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                        "Could not obtain the state ID of the report analyzed: " + ex.getMessage());
            }
            evt.setArgumentValue(3016, "0");
         }

      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, evt);
      }

      return evt;
   }

   /**
    * @see com.ralrerix.web.beans.Transform#canTransform(com.ralrerix.web.beans.Transformable)
    * @param transformObj the Transformable bean to transform.
    * @return true if this transform can accomplish the task.
    */
   @Override
   public boolean canTransform(Transformable transformObj) {
      final String METHOD_NAME = "canTransform";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, transformObj);
      }

      // Delegates entirely to the superclass supports check.
      boolean supported = supports(transformObj);

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(supported));
      }

      return supported;
   }

   /**
    * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
    * @return the class of the supported Transformable bean.
    */
   @Override
   public Class getSupportedBeanType() {
      final String METHOD_NAME = "getSupportedBeanType";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      Class retClass = null;
      // ReportBean is the only bean type this transform declares.
      retClass = ReportBean.class;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, retClass);
      }

      return retClass;
   }

   /**
    * @see com.ralrerix.web.beans.Transform#getDescription()
    * @return a description of this transform.
    */
   public String getDescription() {
      final String METHOD_NAME = "getDescription";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      String description = "This is the Transform that displays the details of a report.";

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
      }


      return description;
   }

   /**
    * This method splits the encoded message to page out the part containing the actual error message
    * @param encodedErrorMessage the encoded error message, which contains the actual messages
    * @return A string which contains the actual error message.
    */
   private String parseErrorMessage(String encodedErrorMessage)
   {
      final String METHOD_NAME = "parseErrorMessage";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, encodedErrorMessage);
      }
      String errorMessage = encodedErrorMessage;
      try
      {
         // A fresh DOMSupport parses the error text as XML, and the /mi/im text node becomes the
         // message.
         DOMSupport domSupport = DOMSupport.newInstance();
         Document doc = domSupport.parse(encodedErrorMessage);

         if (doc != null)
         {
            String xPath = "/mi/im/text()";
            org.w3c.dom.Node errorNode = domSupport.getDescendent(doc.getDocumentElement(), xPath);
            if (errorNode != null)
            {
               // Without that node, or when parsing throws, the raw encoded message is returned
               // unchanged.
               errorMessage = errorNode.getNodeValue();
            }
         }
      }
      catch (XMLSupportException ex)
      {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not parse report error message: " + encodedErrorMessage,
               ex);
      }
      catch (IllegalArgumentException iae)
      {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not parse report error message: " + encodedErrorMessage,
               iae);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, errorMessage);
      }

      return errorMessage;
   }


   /**
    * This method splits the encoded message to page out the part containing the SQL created by the Engine server.
    * @param encodedErrorMessage
    * @return A string which contains the SQL debugged from the error message
    */
   private String parseReportSQL(String encodedErrorMessage) {
      final String METHOD_NAME = "parseReportSQL";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, encodedErrorMessage);
      }

      StringBuffer parsedSQL = new StringBuffer();
      try
      {
         DOMSupport domSupport = DOMSupport.newInstance();
         Document doc = domSupport.parse(encodedErrorMessage);

         if (doc != null)
         {
            // Every /mi/rit/sqls/sql text node is concatenated with no separator. Example: nodes
            // "SELECT a" and "SELECT b" give "SELECT aSELECT b". No nodes, or a parse failure,
            // give "".
            String xPath = "/mi/rit/sqls/sql/text()";
            NodeList errorNode = domSupport.getDescendents(doc.getDocumentElement(), xPath);
            for (int i = 0; i< errorNode.getLength(); i++)
            {
               parsedSQL.append(errorNode.item(i).getNodeValue());
            }
         }
      }
      catch (XMLSupportException ex)
      {
         Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "XML Contents that failed parsing: " + encodedErrorMessage);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, parsedSQL.toString());
      }

      return parsedSQL.toString();
   }

   /**
    * This method returns whether the report is MDX or not.
    * @return true if the report is created on a MDX data source.
    */
   private boolean isMDXReport() {
      boolean retVal = false;
      final String METHOD_NAME = "isMDXReport";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Decided only by the bean's "xda-mdx-report" feature.
      retVal = getReportBean().isFeatureAvailable("xda-mdx-report");

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
      }

      return retVal;
   }

   /**
    * This method returns whether the report is Custom SQL or not.
    * @return true if the report is a custom SQL report
    */
   private boolean isCustomSQLReport() {
      boolean retVal = false;
      final String METHOD_NAME = "isCustomSQLReport";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

      // Decided only by the bean's "xda-customsql-report" feature.
      retVal = getReportBean().isFeatureAvailable("xda-customsql-report");

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
      }

      return retVal;
   }

   /**
    * @return the locale object to be used in rendering the text in the report details page.
    */
   private Locale getMessageLocale() {
      Locale currentLocale = null;
      AppContext currentAppContext = (AppContext)this.getAppContext();
      // The app context's message locale is used when present; otherwise the JVM default locale.
      if (currentAppContext != null && currentAppContext.getMessages() != null && currentAppContext.getMessages().getLocale() != null) {
         currentLocale = currentAppContext.getMessages().getLocale();
      }
      else {
         currentLocale = Locale.getDefault();
      }
      return currentLocale;
   }

   /**
    * Marks the shell div of this transform as selectable.
    *
    * @return the attributes of the shell div.
    */
   @Override
   public Map getAttributesShellDiv() {
      final String METHOD_NAME = "getAttributesShellDiv";
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
      }
      // Adds selectable="true" to the superclass's shell attribute map and returns that same map.
      Map attrMap = super.getAttributesShellDiv();
      attrMap.put("selectable", "true");
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
      return attrMap;
   }
}
