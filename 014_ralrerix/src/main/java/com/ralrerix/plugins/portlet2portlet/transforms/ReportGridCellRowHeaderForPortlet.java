package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.transforms.ReportGridCellRowHeaderImpl;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebHeader;

import java.util.Map;

/**
 * Row header cell that adds the element id and display name as attributes
 *
 */
public class ReportGridCellRowHeaderForPortlet extends ReportGridCellRowHeaderImpl {

  /**
   * This does the same as the column header: a short element id such as "a:b" is stored as "b".
   */
  protected void getCellAttributes(Map map) {
    // Read WebHeader and check if it is "special"
    super.getCellAttributes(map);
    WebHeader webHeader = getWebHeader();
    if (webHeader != null && !ReportTransformHelper.isTotal(webHeader)) {
      if (webHeader.getHeaderType() == 2) {
        String eid = WebElementHelper.toShortElementID(webHeader.getWebElement().getID());
        if (eid != null) {
          int pos = eid.indexOf(':');
          if (pos > 0)
            eid = eid.substring(pos+1);
          map.put("elid", eid);
          map.put("elds", webHeader.getDisplayName());
        }
      }
    }
    return;
  }
}
