// Stand-in for the WebLogic Portal backing file base class
// (com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking): the portal calls init,
// handlePostbackData, preRender and dispose on it around rendering a portlet; each returns true to
// go on.
package com.bea.netuix.servlets.controls.content.backing;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractJspBacking {

	public void init(HttpServletRequest request, HttpServletResponse response) {
	}

	public boolean handlePostbackData(HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

	public boolean preRender(HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

	public void dispose() {
	}
}
