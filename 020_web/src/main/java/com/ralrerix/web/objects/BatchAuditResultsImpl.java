package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.licensing.BatchAuditResults;
import com.ralrerix.web.objects.admin.licensing.UserLicenseInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

class BatchAuditResultsImpl implements BatchAuditResults {

	private static final String CLASSNAME = "com.ralrerix.web.objects.BatchAuditResultsImpl";

	private WebObjectsFactory factory;
	private int blockBegin;
	private int blockCount;
	private int partialChildCount;
	private ArrayList licenseInfos;

	BatchAuditResultsImpl(WebObjectsFactory factory, int blockBegin,
			int blockCount) {
		this.factory = factory;
		this.blockBegin = blockBegin;
		this.blockCount = blockCount;
		this.licenseInfos = new ArrayList();
	}

	/**
	 * Returns the size of the collection.
	 * 
	 * @return the collection size.
	 */
	public int size() {
		int size = licenseInfos.size();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
					String.valueOf(size));
		}
		return size;
	}

	/**
	 * Returns the index at which iteration through the matching elements began.
	 * 
	 * @return the integer index at which iteration through the matching
	 *         elements began.
	 */
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin",
					"Property value", String.valueOf(blockBegin));
		}
		return blockBegin;
	}

	/**
	 * Returns the number of elements requested for this block.
	 * 
	 * @return the integer block count.
	 */
	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount",
					"Property value", String.valueOf(blockCount));
		}
		return blockCount;
	}

	/**
	 * Returns a <tt>UserLicenseInfo</tt> object by index.
	 * 
	 * @param i
	 *            the index to search for
	 * 
	 * @return the element at the index given.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if an invalid index is supplied as an argument
	 */
	public UserLicenseInfo get(int i) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "get", String.valueOf(i));
		}

		UserLicenseInfo uli = null;

		try {
			// An index outside 0..size()-1 throws IndexOutOfBoundsException.
			uli = (UserLicenseInfo) licenseInfos.get(i);

			return (uli);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "get", uli);
			}
		}
	}

	/**
	 * Returns an enumeration of the components of this collection.
	 * 
	 * @return an enumeration.
	 */
	public Enumeration elements() {
		Enumeration enum1 = Collections.enumeration(licenseInfos);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "elements",
					"Property value", enum1);
		}
		return enum1;
	}

	/**
	 * Returns status information about the partial nature of the result.
	 * 
	 * @return True if this is the final partial result.
	 */
	public boolean isComplete() {
		// A blockCount of -1 requests every element, so the result is always complete. Otherwise
		// the result is final when the server returned fewer children than requested. For example,
		// blockCount 50 with pcc 30 is complete, while pcc 50 means more may follow.
		boolean isComplete = (blockCount == -1)
				|| (partialChildCount < blockCount);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isComplete",
					"Property value", String.valueOf(isComplete));
		}
		return isComplete;
	}

	void handleBatchAuditResult(String xml) throws WebObjectsException {
		// Null or empty XML leaves the list empty and partialChildCount at 0.
		if (StringUtils.isNotEmpty(xml)) {
			try {
				// Parsed entries are appended to licenseInfos, so a second call adds to the
				// existing entries.
				new BatchAuditMainHandler(factory).handleStandalone(xml);
			} catch (IOException ex) {
				throw new WebObjectsException(ex);
			} catch (SAXException sxe) {
				throw new WebObjectsException(sxe);
			}
		}
	}

	private class BatchAuditMainHandler extends WebObjectInfoImpl {

		BatchAuditMainHandler(WebObjectsFactory factory) {
			super(factory, 0);
		}

		void handleBody(SAXSupport parser, String name, AttributesXt attrs)
				throws SAXException {
			if ("ulcs".equals(name)) {
				// An absent pcc counts as 0, which isComplete then compares against blockCount.
				partialChildCount = attrs.getIntValue("pcc", 0);
				new UserLicensesHandler(parser, this);
			}
		}

	}

	private class UserLicensesHandler extends AbstractHandler {

		WebObjectInfoImpl container;

		UserLicensesHandler(SAXSupport parser, WebObjectInfoImpl container) {
			super(parser);
			this.container = container;
		}

		protected void doStartElement(String uri, String element, String name,
				AttributesXt atts) throws SAXException {
			// Only ulc elements directly under ulcs become entries; deeper ulc elements are
			// ignored.
			if ((depth == 1) && ("ulc".equals(element))) {
				UserLicenseInfoImpl userLicenseInfo = new UserLicenseInfoImpl();
				userLicenseInfo.handleUserLicenseInfo(parser, atts, container);
				licenseInfos.add(userLicenseInfo);
			}

		}

		protected void doEndElement(String uri, String element, String name)
				throws SAXException {
		}

	}

}
