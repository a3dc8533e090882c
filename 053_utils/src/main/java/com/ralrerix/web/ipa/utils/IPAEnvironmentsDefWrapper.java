package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Singleton that lazily loads the environment definitions file from the web application's WEB-INF
 * folder, like IPAThresholdDefaultsWrapper does for the threshold defaults.
 */
public class IPAEnvironmentsDefWrapper {
	private static final IPAEnvironmentsDefWrapper _IPAEnvironmentsDefWrapper = new IPAEnvironmentsDefWrapper();

	private static final String DEFAULT_ENV_DEF_XML = "/WEB-INF/xml/IPAEnvironmentsDef.xml";
	private IPAEnvironmentsDef _ipaEnvDef = null;
	private String mRealPath;

	private IPAEnvironmentsDefWrapper()
	{
	}

	public static IPAEnvironmentsDefWrapper getInstance(){
		_IPAEnvironmentsDefWrapper.loadIPAEnvDefFile();
		return _IPAEnvironmentsDefWrapper;
	}

	private synchronized IPAEnvironmentsDef loadIPAEnvDefFile(){
		if(_ipaEnvDef != null){
			return _ipaEnvDef;
		}
		mRealPath = FileLoader.getInstance().getRealPath(DEFAULT_ENV_DEF_XML);
		_ipaEnvDef = new IPAEnvironmentsDef(loadXMLFromFile(mRealPath));
		return _ipaEnvDef;
	}

	/**
	 * A missing or inaccessible file gives null; parse errors become RuntimeException.
	 */
	private Document loadXMLFromFile(String filePath)
	{
		if(null == filePath || filePath.equals("")){
			throw new RuntimeException("Null or empty file path");
		}
		File f = new File(filePath);
		try{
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
	 * Rewrites the file from the in-memory state.
	 */
	public synchronized void createIPAEnvDefFile(){
		if(_ipaEnvDef != null){
			_ipaEnvDef.save(IPAUtils.getXML(_ipaEnvDef), mRealPath);
		}
	}

	/**
	 * The definition of the environment, added (empty) when it has none yet.
	 */
	public synchronized IPAEnvironmentDef getEnvironmentDef(String envId)
	{
		IPAEnvironmentDef envDef = (IPAEnvironmentDef) _ipaEnvDef.get(envId);
		if (envDef == null) {
			envDef = new IPAEnvironmentDef();
			envDef.setId(envId);
			envDef.setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
			_ipaEnvDef.put(envId, envDef);
		}
		return envDef;
	}

	/**
	 * The configuration item of that name, added (without value) when there is none yet.
	 */
	public synchronized IPAConfigItem getConfigItem(String name)
	{
		IPAConfigItem item = (IPAConfigItem) _ipaEnvDef.get(name);
		if (item == null) {
			item = new IPAConfigItem();
			item.setId(name);
			item.setName(name);
			_ipaEnvDef.put(name, item);
		}
		return item;
	}

	/**
	 * The environment definitions stamped strictly later than timeStamp, and every configuration
	 * item (items carry no time stamp).
	 */
	public synchronized AbstractIPAConfigurationElementList getLatestChanges(String timeStamp)
	{
		IPAEnvironmentsDef latest = new IPAEnvironmentsDef();
		Date since = IPAUtils.getGMTDate(timeStamp);
		for (IPAEnvironmentDef envDef : _ipaEnvDef.getEnvironmentDefList()) {
			if (since.compareTo(IPAUtils.getGMTDate(envDef.getTimeStamp())) < 0) {
				latest.put(envDef);
			}
		}
		for (IPAConfigItem item : _ipaEnvDef.getConfigItemsList()) {
			latest.put(item);
		}
		return latest;
	}
}
