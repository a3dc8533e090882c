package com.ralrerix.web.objects;

/**
 * Settings for the default (HTML, format type 4) export, which runs in the default execution mode 1.
 * They have no settings of their own beyond the mode, view mode and custom properties of every export.
 */
class WebReportDefaultExportSettingsImpl extends WebReportExportSettingsImpl {

  WebReportDefaultExportSettingsImpl(WebObjectsFactory factory) {
    super(factory);
    setFormatType(4);
  }

  int getExecutionMode() {
    return 1;
  }

  void copySpecificFields(WebReportExportSettingsImpl settings) {
  }

  void resultWindowChanged() {
  }
}
