package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.XMLBuilder;

import java.util.Date;
import java.util.TimeZone;

/**
 * PDF export settings (format type 2, execution mode 2). They have no settings of their own beyond
 * the mode, view mode and custom properties of every export. Also holds the client time helpers
 * that every export and execution request uses to tell the server the wall-clock time and zone
 * offset of the session.
 */
class WebReportPDFExportSettingsImpl extends WebReportExportSettingsImpl
  implements WebReportPDFExportSettings {

  WebReportPDFExportSettingsImpl(WebObjectsFactory factory, WebReportInstanceImpl parentInst) {
    super(factory, parentInst);
    setFormatType(2);
  }

  WebReportPDFExportSettingsImpl(WebObjectsFactory factory) {
    super(factory);
    setFormatType(2);
  }

  int getExecutionMode() {
    return 2;
  }

  void copySpecificFields(WebReportExportSettingsImpl settings) {
  }

  void resultWindowChanged() {
  }

  private String outline = "";

  public void setOutlineState(String outline) {
    this.outline = outline != null ? outline : "";
  }

  public String getOutlineState() {
    return outline;
  }

  void addSpecificExtParameters(XMLBuilder buffer) {
    // The outline mode XML goes in as it is, before the export mode.
    buffer.addRawXML(getOutlineState());
    super.addSpecificExtParameters(buffer);
  }

  /**
   * Returns the offset in milliseconds of the given zone at the given instant: the raw offset,
   * plus one hour when the zone uses daylight time and is in it at that instant.
   */
  static int getOffset(TimeZone tz, long time) {
    int offset = 0;
    if (tz.inDaylightTime(new Date(time)) && tz.useDaylightTime()) {
      offset += 3600 * 1000;
    }
    offset += tz.getRawOffset();
    return offset;
  }

  /**
   * Adds the client_time (wall-clock seconds in the session time zone, with its zone id) and
   * client_timezone_offset (negated offset in seconds) children to the builder.
   */
  static void addClientTimeSettings(WebObjectsFactory factory, XMLBuilder xmlBuilder) {
    TimeZone tz = factory.getIServerSession().getTimeZone();
    long localTime = System.currentTimeMillis();
    int offset = getOffset(tz, localTime);
    localTime += offset;
    XMLBuilder timeXMLBuilder = xmlBuilder.addChild("client_time");
    timeXMLBuilder.addAttribute("tzid", tz.getID());
    timeXMLBuilder.addText(String.valueOf(localTime / 1000)).closeElement();
    xmlBuilder.addChild("client_timezone_offset").addText(String.valueOf((-offset) / 1000)).closeElement();
  }
}
