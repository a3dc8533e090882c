/*
 * Shared base for monitor manipulators: it keeps the WebObjectsFactory whose server session
 * supplies the session ID, port and display locale, and it turns a server response into failure
 * objects. checkManipulationResults parses the response with a ManipulationFailuresHandler, which
 * collects failures from depth-2 elements, and throws a MonitorManipulationException carrying them
 * if any were found. clear hands the actual clean-up to the subclass's reset between its entry and
 * return log lines.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * MonitorManipulatorImpl implements the functionality common to all
 * the monitor-manipulation classes in
 * <code>com.ralrerix.web.objects.admin.monitors</code>.
 */
abstract class MonitorManipulatorImpl implements MonitorManipulator {
	WebObjectsFactory factory;
	
	MonitorManipulatorImpl(WebObjectsFactory factory)
	{
		this.factory = factory;
	}
    /**
     * The handler's failures list is filled in place during parsing; a SAXException is wrapped in
     * WebObjectsAdminException.
     */
    void handleFailures(String responseXML, ManipulationFailuresHandler mfh) throws WebObjectsAdminException {
        try {
			SAXSupport.getInstance().parse(responseXML, mfh);
		} catch (SAXException e) {
			throw new WebObjectsAdminException(e);
		}
    }

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorManipulatorImpl";  // $NON-NLS-1$

    public void clear() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY"); // $NON-NLS-1$ //$NON-NLS-2$
        try {
            reset();
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "clear", "RETURN"); // $NON-NLS-1$ //$NON-NLS-2$
        }

    }

    /* Overall clean-up; called by clear(). */
    abstract void reset();

    void checkManipulationResults(String responseXML) throws WebObjectsAdminException, MonitorManipulationException {
        ManipulationFailuresHandler mfh = new ManipulationFailuresHandler();
        handleFailures(responseXML, mfh);
        // A single failure is enough to throw; the same numeric code is used both to look up the
        // message in the session's display locale and as the exception's code.
        if (mfh.failures.size() > 0) {
            String s = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205003);
            MonitorManipulationException e = new MonitorManipulationException(s, -2147205003);
            e.addFailures(mfh.failures);
            throw e;
        }
    }
	
	String getSessionID() throws WebObjectsAdminException
	{
		String sessionID;
		try {
			// A WebObjectsException from the session is rethrown as WebObjectsAdminException so
			// callers deal with one exception type.
			sessionID = factory.getIServerSession().getSessionID();
		} catch (WebObjectsException e) {
			throw new WebObjectsAdminException(e);
		}
		return sessionID;
	}

	int getPort()
	{
		return factory.getIServerSession().getServerPort();
	}
	
	public static class ManipulationFailuresHandler extends com.ralrerix.utils.xml.AbstractHandler {
		/**
		 * Raw list filled in document order with job, user-connection, database-connection and
		 * cache failure objects.
		 */
		ArrayList failures;

		public ManipulationFailuresHandler() {
			super();
			failures = new ArrayList();
		}
		
		protected void doStartElement( String uri, String localname, String name, AttributesXt attrs) throws SAXException {
			// Elements at any other depth are skipped by this handler.
			if (depth != 2)
				return;
			if ("failj".equals(localname)) {
				JobDeletionFailureImpl mf = new JobDeletionFailureImpl();
				mf.handleTypeSpecific(parser, attrs);
				failures.add(mf);
			}
			else if ("fucon".equals(localname)) {
				UserDisconnectionFailureImpl mf = new UserDisconnectionFailureImpl();
				mf.handleTypeSpecific(parser, attrs);
				failures.add(mf);
			}
			else if ("fdbcon".equals(localname)) {
				DBDisconnectionFailureImpl mf = new DBDisconnectionFailureImpl();
				mf.handleTypeSpecific(parser, attrs);
				failures.add(mf);
			}
			else if ("fcs".equals(localname)) {
				// The project ID and name from the fcs element are captured as finals so each
				// failure built by the nested handler carries them.
				final String projectDSSID = attrs.getStrValue("pgd");
				final String projectName = attrs.getStrValue("pn");
				// The nested handler, created on the same parser, turns each frc element it
				// receives into a CacheManipulationFailureImpl and adds it to the same failures
				// list.
				new com.ralrerix.utils.xml.AbstractHandler(parser) {
					protected void doStartElement(String uri2, String localname2, String name2, AttributesXt attrs2) throws SAXException {
						if ("frc".equals(localname2)) {
							CacheManipulationFailureImpl cmf = new CacheManipulationFailureImpl(projectDSSID, projectName);
							cmf.handleTypeSpecific(parser, attrs2);
							failures.add(cmf);
						}
					}
					protected void doEndElement(String uri2, String localname2, String name2) {}
				};
			}
			else if ("fcbs".equals(localname)) {
				// Same pattern as fcs, but the nested handler looks for fcb elements.
				final String projectDSSID = attrs.getStrValue("pgd");
				final String projectName = attrs.getStrValue("pn");
				new com.ralrerix.utils.xml.AbstractHandler(parser) {
					protected void doStartElement(String uri2, String localname2, String name2, AttributesXt attrs2) throws SAXException {
						if ("fcb".equals(localname2)) {
							CacheManipulationFailureImpl cmf = new CacheManipulationFailureImpl(projectDSSID, projectName);
							cmf.handleTypeSpecific(parser, attrs2);
							failures.add(cmf);
						}
					}
					protected void doEndElement(String uri2, String localname2, String name2) {}
				};
			}
		}
		protected void doEndElement( String uri, String localname, String name ) {
			
		}
	}
}
