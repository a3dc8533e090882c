package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * Helper class encapsulating logic and data for the PerformanceStringTag class.
 * <P>
 * The HTML produced by this helper is javascript that logs client side timings when client tracing is on.
 * <P>
 * 
 * @see com.ralrerix.web.app.taglibs.PerformanceStringTag
 */
public class PerformanceStringTagHelper extends AbstractNoBodyTagHelper {
	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PerformanceStringTagHelper";

	/**
	 * The clean state method is used to cleanup the object state from the AbstractNoBodyTagHelper.
	 */
	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}

		// super's cleanstate.
		super.cleanState();

		// CLASS DATA MEMBERS - NONE

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	/**
	 * If client tracing is on, produces javascript that logs the client times; if the monitor level has its lowest bit set,
	 * a call stopping the page's timer is put in front.
	 * 
	 * @return MarkupOutput containing the javascript, empty when there is no page or tracing is off
	 * @throws IOException
	 *             declared by the helper interface.
	 * 
	 * @see com.ralrerix.web.app.utils.ClientLog#getTraceIsOn()
	 * @see com.ralrerix.web.app.utils.ClientLog#getMonitorLevel()
	 */
	@Override
	public MarkupOutput getContent() throws IOException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		MarkupOutput _markupOutput = WebBeanFactory.getInstance().newMarkupOutput();

		// Without a page there is no name for the timer, so an empty output is returned; this
		// early return also skips the exit log.
		if (_mstrPage == null) {
			return _markupOutput;
		} else {
			// Stays empty when tracing is off, so an empty string is appended and nothing visible
			// is written.
			String _Content = "";

			if (ClientLog.getTraceIsOn()) {
				{
					_Content = " logClientTimes(currentUrlObjectID, currentFullURL); ";

					// Only the lowest bit of the monitor level is tested; for example, level 3
					// adds the stop call and level 2 does not.
					if ((ClientLog.getMonitorLevel() & 1) != 0) {
						// The stop call is prepended so the timer stops before the times are
						// logged; the page name is inserted unescaped into a quoted script string.
						_Content = "stopTimer('" + _mstrPage.getName() + "');" + _Content;
					}
				}
			}

			_markupOutput.appendHtml(_Content);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent", _markupOutput);
		}
		return _markupOutput;
	}

}
