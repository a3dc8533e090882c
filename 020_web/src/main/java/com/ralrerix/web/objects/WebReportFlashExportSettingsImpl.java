package com.ralrerix.web.objects;

/**
 * Flash export settings (format type 7, execution mode 5). They have no settings of their own beyond
 * the mode, view mode and custom properties of every export.
 */
class WebReportFlashExportSettingsImpl extends WebReportExportSettingsImpl {

  WebReportFlashExportSettingsImpl(WebObjectsFactory factory) {
    super(factory);
    setFormatType(7);
  }

  int getExecutionMode() {
    return 5;
  }

  void copySpecificFields(WebReportExportSettingsImpl settings) {
  }

  void resultWindowChanged() {
  }
}
