/*
 * Turns each row of a report grid into an event element of a timeline XML document. renderXml sets
 * the XML content type when an AppContext is available. It then builds the root data tag and lets
 * renderRows fill it. renderRows reads each row's header elements and maps them, by attribute
 * position and form position, onto event attributes, the description text, and the start and end
 * times. Dates go through getFormatedDate, which parses them with a locale that getLocale resolves
 * once and caches, along with the AppContext, in instance fields.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Generates the XML required for the Timeline.
 */
public class ReportTimelineXMLTransform extends AbstractReportXMLTransform {

  private static final String CLASS_NAME =
      "com.ralrerix.web.app.transforms.ReportTimelineXMLTransform";

  /**
   * Ordinal of an attribute on the rows axis, as counted by renderRows. The first attribute
   * describes the event, the next header outside it gives the start time, and the one after that
   * gives the end time.
   */
  private static final int ATTRIBUTE_EVENT = 1;

  private static final int ATTRIBUTE_START_TIME = 2;

  private static final int ATTRIBUTE_END_TIME = 3;

  /**
   * One-based positions of header elements within the first attribute. renderRows compares
   * headerIdx + 1 against these, so the forms must appear in this order.
   */
  private static final int ATTRIBUTE_FORM_EVENT_TITLE = 1;
  private static final int ATTRIBUTE_FORM_EVENT_DESCRIPTION = 2;
  private static final int ATTRIBUTE_FORM_EVENT_IMAGE = 3;
  private static final int ATTRIBUTE_FORM_EVENT_COLOR = 4;
  private static final int ATTRIBUTE_FORM_EVENT_ICON = 5;
  private static final int ATTRIBUTE_FORM_EVENT_TEXT_POSITION = 6;

  private Locale _locale = null;
  private AppContext _appContext = null;
  /**
   * The Z in the pattern writes a numeric zone offset such as -0500 after the seconds.
   * getFormatedDate uses this format for both start and end values.
   */
  private final SimpleDateFormat ISO8601FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

  /**
   * The value is joined directly to the image form's text, with no separator inserted between
   * them.
   */
  public FormalParameter _imagesLocation;

  public ReportTimelineXMLTransform() {
    _imagesLocation =
        addFormalParameter(
            "imagesLocation",
            1,
            "../VisFramework/timeline/images/",
            "The location of the images used for the popup");
  }

  @Override
  public void renderXml(MarkupOutput output) {

    // The header is only set when the bean context is an AppContext; otherwise this method sets no
    // content type.
    if (this._bean.getBeanContext() instanceof AppContext) {
      ((AppContext) this._bean.getBeanContext()).getContainerServices()
          .setHeaderValue("Content-Type", "text/xml");
    }

    Tag dataTag = TagsFactory.getInstance().newTag("data");
    addDateFormat(dataTag);
    try {
      renderRows(dataTag);
    }
    catch (WebObjectsException e) {
      // Events rendered before the exception stay in the document, and the error element is
      // appended after them.
      Tag errorTag = dataTag.addChild("error");
      errorTag.addTextChild("WebObjectsException encountered: "
          + XMLUtils.escapeString(e.toString()));
    }
    dataTag.render(output);
  }

  /**
   * Specify the format the dates are in
   * 
   * @param dataTag
   */
  protected void addDateFormat(Tag dataTag) {
    dataTag.setAttribute("date-time-format", "iso8601");
  }

  /**
   * Iterate through rows elements and render out each one as an event
   * 
   * @param dataTag the data tag parent for each event tag.
   * @throws WebObjectsException
   */
  private void renderRows(Tag dataTag) throws WebObjectsException {
    for (int row = 0; row < this.getWebReportGrid().getGridRows().size(); row++) {
      WebRow webRow = this.getWebReportGrid().getGridRows().get(row);
      WebHeaders webHeaders = webRow.getHeaderElements();
      // This is checked for every row, not just the first.
      if (webHeaders.size() < 2) {
        throw new WebAppRuntimeException(
            "This transform requires a report with at least 2 attributes " +
                "on the rows axis");
      }
      Tag eventTag = dataTag.addChild("event");
      // headingAttribute counts the headers whose attribute differs from the first one. Example:
      // attribute IDs A, A, B, C give 1, 1, 2, 3, so the second A is the description form, B the
      // start and C the end. IDs A, B, B give 1, 2, 3, so both B headers are read, as start and
      // end. Headers counted past 3 match no case and are ignored.
      int headingAttribute = 1;
      String firstHeaderAttrId =
          webHeaders.get(0).getWebElement().getAttribute().getID();
      for (int headerIdx = 0; headerIdx < webHeaders.size(); headerIdx++) {
        if (!firstHeaderAttrId.equals(webHeaders.get(headerIdx).getWebElement()
            .getAttribute().getID())) {
          headingAttribute++;
        }

        switch (headingAttribute) {
          case ATTRIBUTE_EVENT:
            // forms of the event attribute
            switch (headerIdx + 1) {
              case ATTRIBUTE_FORM_EVENT_TITLE:
                eventTag.setAttribute("title",
                    XMLUtils.escapeString(webHeaders.get(headerIdx)
                        .getDisplayName()));
                break;
              case ATTRIBUTE_FORM_EVENT_DESCRIPTION:
                StringBuffer itemDescription =
                    new StringBuffer(XMLUtils.escapeString(String.valueOf(
                        webHeaders.get(headerIdx).getDisplayName())));
                // Names and values are escaped but the br separators are not, so they remain
                // literal markup. The description then lists every cell of the row as column name,
                // colon, value.
                itemDescription.append("<br>");
                for (int i = 0; i < webRow.size(); i++) {
                  itemDescription.append(XMLUtils.escapeString(String.valueOf(
                      webRow.get(i).getColumnHeader().getDisplayName())));
                  itemDescription.append(": ");
                  itemDescription.append(XMLUtils.escapeString(String.valueOf(
                      webRow.get(i).getValue())));
                  itemDescription.append("<br>");
                }

                eventTag.addTextChild(itemDescription.toString(), true);

                break;
              case ATTRIBUTE_FORM_EVENT_IMAGE:
                // image
                String objectId = webHeaders.get(headerIdx).getDisplayName();
                // No image attribute is written for an empty form value.
                if (StringUtils.isNotEmpty(objectId)) {
                  eventTag.setAttribute("image", XMLUtils.escapeString(this._imagesLocation
                      .getValue().toString()
                      + objectId));
                }
                break;

              // The form holds the color without a leading hash, so ff0000 becomes #ff0000.
              case ATTRIBUTE_FORM_EVENT_COLOR:
                // color
                eventTag.setAttribute("color",
                    XMLUtils.escapeString("#"
                        + webHeaders.get(headerIdx).getDisplayName()));
                break;

              case ATTRIBUTE_FORM_EVENT_ICON:
                // icon
                eventTag.setAttribute("icon",
                    XMLUtils.escapeString(webHeaders.get(headerIdx)
                        .getDisplayName()));
                break;

              case ATTRIBUTE_FORM_EVENT_TEXT_POSITION:
                // text position
                String value = "";
                // Only the exact strings 0 and 1 are mapped; any other value leaves isDuration
                // unset.
                if ("0".equals(webHeaders.get(headerIdx).getDisplayName())) {
                  value = "false";
                }
                else if ("1".equals(webHeaders.get(headerIdx).getDisplayName())) {
                  value = "true";
                }
                if (StringUtils.isNotEmpty(value)) {
                  eventTag.setAttribute("isDuration", value);
                }
                break;
            }
            break;
          // Unlike the end time, the start is written even when empty. If parsing fails,
          // getFormatedDate returns the raw string.
          case ATTRIBUTE_START_TIME:
            // date the event starts
            eventTag.setAttribute("start", XMLUtils.escapeString(getFormatedDate(webHeaders
                .get(headerIdx).getDisplayName())));
            break;

          case ATTRIBUTE_END_TIME:
            String dateEndString = webHeaders.get(headerIdx).getDisplayName();
            // An empty end form leaves the event without an end attribute.
            if (StringUtils.isNotEmpty(dateEndString)) {
              eventTag.setAttribute("end",
                  XMLUtils.escapeString(getFormatedDate(dateEndString)));
            }
            break;
        }
      }
    }
  }

  /*
   * Utility method to always return a string formatted date
   */
  protected String getFormatedDate(String dateString) {
    // Text that parses under the resolved locale comes back in the ISO8601FORMAT pattern. Text
    // that does not parse is logged as a warning and returned unchanged, so the output may hold
    // the original non-ISO form.
    try {
      Date date = FormatUtils.parseAnyDate(dateString, getLocale());
      return ISO8601FORMAT.format(date);
    }
    catch (IllegalArgumentException | ParseException iae) {
      Log.logger
          .logp(Level.WARNING, CLASS_NAME, "getFormatedDate", iae.getLocalizedMessage());
      return dateString;
    }
  }

  /**
   * @return Locale defined in the browser
   */
  private Locale getLocale() {
    // Resolved once per instance, and later calls return the cached value. Falls back to Locale.US
    // when there is no AppContext, the id is empty, or the conversion gives null.
    if (this._locale == null) {
      String locale = null;

      // this is how to access Locale info from the AppContext
      AppContext appContext = getAppContext();
      if (appContext != null) {
        locale = appContext.getBrowserServerLocaleId();
        // The id is parsed as the integer LCID that convertLCIDToJavaLocale takes; a non-numeric
        // id falls back to the default locale preference.
        if (StringUtils.isNotEmpty(locale)) {
          try {
            this._locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(locale));
          }
          catch (NumberFormatException e) {
            this._locale =
                ErrorMsgLib.convertLCIDToJavaLocale(Integer
                    .parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT));
          }
        }
      }

      // last resort
      if (this._locale == null) this._locale = Locale.US;
    }

    return this._locale;
  }

  private AppContext getAppContext() {
    // Cached only on first success. While the bean context is not an AppContext, this returns null
    // and checks again on every call.
    if (this._appContext == null &&
        this._bean.getBeanContext() instanceof AppContext) {

      this._appContext = (AppContext) this._bean.getBeanContext();
    }
    return this._appContext;
  }

  public String getDescription() {
    return "Generates the report xml necessary for the timeline AJAX visualization sample";
  }

}
