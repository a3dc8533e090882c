// Stand-in for the SAP portal content management API: an iView as found in the portal content
// directory (interface implemented by the portal).
package com.sap.portal.pcm.iview;

import java.util.Locale;

public interface IiView {

	// an attribute such as "com.sap.portal.pcm.Title", in the given language
	String getAttribute(String name, Locale locale);
}
