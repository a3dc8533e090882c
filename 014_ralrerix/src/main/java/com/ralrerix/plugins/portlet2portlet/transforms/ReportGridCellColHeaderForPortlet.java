package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.transforms.ReportGridCellColHeaderImpl;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebHeader;

import java.util.Map;

/**
 * Column header cell that adds the element id and display name as attributes
 *
 */
public class ReportGridCellColHeaderForPortlet extends ReportGridCellColHeaderImpl {

  /**
   * Only non-total element headers (type 2) get elid and elds; any prefix up to the first colon is
   * dropped, so "a:b" becomes "b".
   */
  protected void getCellAttributes(Map map) {
    // Read WebHeader and check if it is "special"
    super.getCellAttributes(map);
    WebHeader webHeader = getWebHeader();
    if (webHeader != null && !ReportTransformHelper.isTotal(webHeader) && webHeader.getHeaderType() == 2) {
        String eid = WebElementHelper.toShortElementID(webHeader.getWebElement().getID());
        if (eid != null) {
          // A colon at index 0 leaves the id unchanged, because pos must be greater than zero.
          int pos = eid.indexOf(':');
          if (pos > 0)
              eid = eid.substring(pos+1);
            map.put("elid", eid);
            map.put("elds", webHeader.getDisplayName());
        }
    }
    return;
  }
}
