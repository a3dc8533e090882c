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
 * <code>MonitorManipulatorImpl</code> is the Abstract implementation of the
 * MonitorManipulator interface.
 * <p>
 * Title: MonitorManipulatorImpl
 * </p>
 * <p>
 * Description: Package-protected
 * </p>
 * 
 */
abstract class MonitorManipulatorImpl implements MonitorManipulator {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorManipulatorImpl";

	/**
	 * Collects parse failures from a manipulation result into one list, one entry per failed item,
	 * in document order.
	 */
	private static class ManipulationFailuresHandler extends AbstractHandler {
		ArrayList failures = new ArrayList();

		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt attributes) throws SAXException {

			// only handle children
			// we ignore top level
			// and rely on the calling class to create the
			// appropriate handler
			if (depth != 2) {
				return;
			}

			// Each recognised tag maps to one failure type; tags not listed here are ignored
			// without error.
			if ("failj".equals(localName)) {
				JobDeletionFailureImpl failure = new JobDeletionFailureImpl();
				failure.handleTypeSpecific(parser, attributes);
				failures.add(failure);
			} else if ("fucon".equals(localName)) {
				UserDisconnectionFailureImpl failure = new UserDisconnectionFailureImpl();
				failure.handleTypeSpecific(parser, attributes);
				failures.add(failure);
			} else if ("fdbcon".equals(localName)) {
				DBDisconnectionFailureImpl failure = new DBDisconnectionFailureImpl();
				failure.handleTypeSpecific(parser, attributes);
				failures.add(failure);
			} else if ("fcs".equals(localName)) {
				// there are multiple errors in the block
				// so we create an additional handler

				// walk down tree
				// store attributes here because we
				// are about to start another handler
				// on a different part of the same document
				final String projectDSSID = attributes.getStrValue("pgd");
				// Kept in final locals because the nested handler reads them after this callback
				// returns, when these attributes may no longer be valid.
				final String projectName = attributes.getStrValue("pn");

				// create new handler
				// it will be discarded automatically
				new AbstractHandler(parser) {

					// Every "frc" element inside this block becomes a cache failure tagged with
					// the enclosing block's project id and name.
					protected void doStartElement(String namespaceURI,
							String localName, String qName,
							AttributesXt attributes) throws SAXException {

						if ("frc".equals(localName)) {
							CacheManipulationFailureImpl failure = new CacheManipulationFailureImpl(
									projectDSSID, projectName);
							failure.handleTypeSpecific(parser, attributes);
							failures.add(failure);
						}
					}

					protected void doEndElement(String namespaceURI,
							String localName, String qName) {

					}

				};
			} else if ("fcbs".equals(localName)) {
				// there are multiple errors in the block
				// so we create an additional handler

				// walk down tree
				// store attributes here because we
				// are about to start another handler
				// on a different part of the same document
				final String projectDSSID = attributes.getStrValue("pgd");
				final String projectName = attributes.getStrValue("pn");

				// create new handler
				// it will be discarded automatically
				new AbstractHandler(
						parser) {

					// Same as the "fcs" case but for "fcb" elements, and it still builds cache
					// manipulation failure objects.
					protected void doStartElement(String namespaceURI,
							String localName, String qName,
							AttributesXt attributes) throws SAXException {

						if ("fcb".equals(localName)) {
							CacheManipulationFailureImpl failure = new CacheManipulationFailureImpl(
									projectDSSID, projectName);
							failure.handleTypeSpecific(parser, attributes);
							failures.add(failure);
						}
					}

					protected void doEndElement(String namespaceURI,
							String localName, String qName) {

					}

				};
			}

		}

		protected void doEndElement(String namespaceUri, String localName,
				String qName) {

		}

	}

	/**
	 * The Web Object Manager
	 */
	WebObjectsFactory factory;

	/**
	 * Constructs a <code>MonitorManipulatorImpl</code> with the specified
	 * WebObjectsFactory.
	 * 
	 * @param factory
	 *            WebObjectsFactory fro this Manipulator's env.
	 */
	MonitorManipulatorImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	/**
	 * Parses the failures contained in the xml received from the server
	 * 
	 * @param xml
	 *            the xml text to parse
	 * @throws WebObjectsAdminException
	 *             if the xml cannot be parsed
	 */
	void handleFailures(String xml, ManipulationFailuresHandler handler)
			throws WebObjectsAdminException {

		try {
			// A handler instance gathers failures across one parse, so a fresh one is needed for
			// each xml string.
			SAXSupport.getInstance().parse(xml, handler);
		} catch (SAXException x) {
			// Parse errors are wrapped so callers only have to handle the admin exception type.
			throw new WebObjectsAdminException(x);
		}
	}

	// **************************************************
	// Start of API method implementations
	// **************************************************

	public void clear() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY");
		}

		try {
			// The finally block logs RETURN even when reset throws, so entry and exit logs stay
			// paired.
			reset();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "clear", "RETURN");
			}
		}
	}

	// **************************************************
	// Start of general helper methods
	// **************************************************

	/**
	 * Resets the state of this object to match "just created"
	 */
	abstract void reset();

	/**
	 * Checks result for any failures and throws exception if any were found
	 * 
	 * @param xml
	 * @throws MonitorManipulationException
	 */
	void checkManipulationResults(String xml) throws WebObjectsAdminException,
			MonitorManipulationException {

		// Empty or failure-free xml leaves the list empty, and the method returns normally.
		ManipulationFailuresHandler handler = new ManipulationFailuresHandler();
		handleFailures(xml, handler);
		if (handler.failures.size() > 0) {

            // The message and the exception share the same error code, so they must change
            // together.
            String msg = ErrorMsgLib
                    .getAndFormatString(
                            factory.getIServerSession().getDisplayLocale(),
                            -2147205003);
            MonitorManipulationException exception = new MonitorManipulationException(
                    msg,
                    -2147205003);
			
			// All parsed failures go into the single exception, so one manipulation call reports
			// every failed item at once.
			exception.addFailures(handler.failures);
			throw exception;
		}
	}

	String getSessionID() throws WebObjectsAdminException {
		try {
			// A session error from the factory is rethrown as the admin exception type.
			return factory.getIServerSession().getSessionID();
		} catch (WebObjectsException x) {
			throw new WebObjectsAdminException(x);
		}

	}
}
