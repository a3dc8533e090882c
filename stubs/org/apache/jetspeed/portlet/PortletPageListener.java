// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet called before and after its page
// is rendered.
package org.apache.jetspeed.portlet;

import java.io.IOException;

public interface PortletPageListener {

	void beginPage(PortletRequest request, PortletResponse response) throws PortletException, IOException;

	void endPage(PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
