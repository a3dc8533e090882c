package com.ralrerix.web.ipa;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.ipa.utils.AbstractIPAConfigurationElementList;
import com.ralrerix.web.ipa.utils.IPAMHAConnectionDetails;
import com.ralrerix.web.ipa.utils.IPAUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Singleton over the console's admin configuration file (/WEB-INF/xml/IPAAdminCfg.xml): the
 * master health agent address, the properties templates, the registered alert counter keys and
 * the log folder. Loaded lazily; createIPAAdminCfgFile writes the in-memory state back.
 */
public class IPAAdminCfgWrapper {
	private static final IPAAdminCfgWrapper _IPAAdminCfgWrapper = new IPAAdminCfgWrapper();

	private static final String DEFAULT_CFG_XML = "/WEB-INF/xml/IPAAdminCfg.xml";
	private static final String DEFAULT_LOG_PATH = "/WEB-INF/log";

	private IPAAdminCfg mCfg = null;
	private String mRealPath;

	/**
	 * The file's root element: "mha" (one) and "template" (many) children; the counter keys and
	 * the log folder are attributes.
	 */
	static class IPAAdminCfg extends AbstractIPAConfigurationElementList {
		static final String NODE_CFG = "IPAAdminCfg";
		static final String ATT_COUNTER_KEYS = "rtck";
		static final String ATT_LOG_PATH = "logPath";

		IPAAdminCfg() {
			setNodeName(NODE_CFG);
			registerElement(IPAMHAConnectionDetails.NODE_MHA, IPAMHAConnectionDetails.class, true);
			registerElementInList(IPAAdminPropertiesTemplate.NODE_TEMPLATE, IPAAdminPropertiesTemplate.class);
		}

		String getAttribute(String name, String defaultValue) {
			String value = getStrAttribute(name);
			return (value == null) ? defaultValue : value;
		}
	}

	private IPAAdminCfgWrapper() {
	}

	public static IPAAdminCfgWrapper getInstance() {
		_IPAAdminCfgWrapper.loadIPAAdminCfgFile();
		return _IPAAdminCfgWrapper;
	}

	private synchronized IPAAdminCfg loadIPAAdminCfgFile() {
		if (mCfg != null) {
			return mCfg;
		}
		mRealPath = FileLoader.getInstance().getRealPath(DEFAULT_CFG_XML);
		IPAAdminCfg cfg = new IPAAdminCfg();
		Document doc = loadXMLFromFile(mRealPath);
		if (doc != null) {
			cfg.initFromXML(doc.getDocumentElement());
		}
		mCfg = cfg;
		return mCfg;
	}

	/**
	 * A missing or inaccessible file gives null; parse errors become RuntimeException.
	 */
	private Document loadXMLFromFile(String filePath) {
		if (filePath == null || filePath.equals("")) {
			throw new RuntimeException("Null or empty file path");
		}
		File f = new File(filePath);
		try {
			if (!f.exists()) {
				return null;
			}
		} catch (SecurityException se) {
			return null;
		}
		try {
			return DOMSupport.newInstance().parse(f, false, null, true);
		} catch (XMLSupportException cause) {
			throw new RuntimeException(cause.toString());
		}
	}

	/**
	 * Rewrites the file from the in-memory state; failures are rethrown unchecked.
	 */
	public synchronized void createIPAAdminCfgFile() {
		String xml = IPAUtils.getXML(mCfg);
		if (StringUtils.isEmpty(xml)) {
			return;
		}
		PrintWriter pw = null;
		try {
			File file = new File(mRealPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			pw = new PrintWriter(file, "UTF-8");
			pw.print(xml);
			pw.flush();
		} catch (IOException e) {
			throw new MSTRUncheckedException("Error saving the IPA admin configuration to the file: " + mRealPath, 0, e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * The saved master health agent; its name is null when none is configured.
	 */
	public synchronized IPAMHAConnectionDetails getMHA() {
		return (IPAMHAConnectionDetails) mCfg.getElement(IPAMHAConnectionDetails.NODE_MHA);
	}

	public synchronized void AddMHA(String address, int port) {
		IPAMHAConnectionDetails mha = getMHA();
		mha.setName(address);
		mha.setPort(Integer.toString(port));
	}

	public synchronized void delMHA() {
		mCfg.delete(IPAMHAConnectionDetails.NODE_MHA);
		mCfg.getOrCreateElement(IPAMHAConnectionDetails.NODE_MHA, IPAMHAConnectionDetails.NODE_MHA);
	}

	/**
	 * Adds the template, or changes the type of the one with that name; either way it is stamped
	 * as modified now.
	 */
	public synchronized void AddTeamplate(String name, String type) {
		IPAAdminPropertiesTemplate template = getTemplate(name);
		if (template == null) {
			template = new IPAAdminPropertiesTemplate();
			template.setName(name);
			mCfg.put(name, template);
		}
		template.setType(type);
		template.setModified(IPAUtils.getCurrentTimeAsGMT());
	}

	/**
	 * Null when there is no template of that name.
	 */
	public synchronized IPAAdminPropertiesTemplate getTemplate(String name) {
		Object element = mCfg.get(name);
		return (element instanceof IPAAdminPropertiesTemplate) ? (IPAAdminPropertiesTemplate) element : null;
	}

	public synchronized void delTemplate(String name) {
		if (getTemplate(name) != null) {
			mCfg.delete(name);
		}
	}

	public synchronized List<IPAAdminPropertiesTemplate> getTempalteList() {
		List<IPAAdminPropertiesTemplate> list = new ArrayList<IPAAdminPropertiesTemplate>();
		for (int i = 0; i < mCfg.size(); i++) {
			if (mCfg.get(i) instanceof IPAAdminPropertiesTemplate) {
				list.add((IPAAdminPropertiesTemplate) mCfg.get(i));
			}
		}
		return list;
	}

	/**
	 * The counter keys alerting is started for, in the form RTCounterKeys reads; empty when none
	 * are registered.
	 */
	public synchronized String getRegisteredAlertCounterKeys() {
		return mCfg.getAttribute(IPAAdminCfg.ATT_COUNTER_KEYS, "");
	}

	/**
	 * The folder the health-agent connector logs to, the web application's WEB-INF/log unless
	 * the file names another.
	 */
	public synchronized String getDefaultLogPath() {
		String path = mCfg.getAttribute(IPAAdminCfg.ATT_LOG_PATH, null);
		return (path != null) ? path : FileLoader.getInstance().getRealPath(DEFAULT_LOG_PATH);
	}
}
