/*
 * A process-wide singleton around the threshold defaults read from
 * /WEB-INF/xml/IPAThresholdDefaults.xml, resolved to a real path through FileLoader. getInstance
 * asks for a load on every call, but the synchronized loader parses the file only while no
 * defaults are cached. Lookups delegate to the cached IPAThresholdDefaults. setThresholdDefinition
 * writes the whole configuration back to the same resolved path.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;

public class IPAThresholdDefaultsWrapper {
	private static final IPAThresholdDefaultsWrapper _IPAThresholdDefaultsWrapper = new IPAThresholdDefaultsWrapper();
	
	private static final String DEFAULT_ENV_XML = "/WEB-INF/xml/IPAThresholdDefaults.xml";
	/**
	 * Cache filled by the first load and reused afterwards; it is null until getInstance has run
	 * once.
	 */
	private IPAThresholdDefaults _ipaThresDefault = null;
	/**
	 * Absolute path kept from the load so that saving writes back to the file that was read.
	 */
	private String mRealPath;
	
	private IPAThresholdDefaultsWrapper()
	{
	}
	
	public static IPAThresholdDefaultsWrapper getInstance(){
		_IPAThresholdDefaultsWrapper.loadIPAThresholdDefaultsFile();
		return _IPAThresholdDefaultsWrapper;
	}
	
	/**
	 * The check and the load share one lock, so two threads racing on the first getInstance parse
	 * the file only once.
	 */
	private synchronized IPAThresholdDefaults loadIPAThresholdDefaultsFile(){
		if(_ipaThresDefault != null){
			return _ipaThresDefault;
		}
		IPAThresholdDefaults ipaThresdft;
		ipaThresdft = this.internalLoadIPAThresholdDefaultsFile();
		return ipaThresdft;
		
	}
	private IPAThresholdDefaults internalLoadIPAThresholdDefaultsFile(){
		String ipaThresholdDefaultsFilePath = DEFAULT_ENV_XML;
		mRealPath = FileLoader.getInstance().getRealPath(ipaThresholdDefaultsFilePath);
		// A missing or unreadable file gives a null Document, which yields an empty defaults
		// object rather than an exception.
		Document ipaThresDoc = this.loadXMLFromFile(mRealPath);
		_ipaThresDefault = new IPAThresholdDefaults(ipaThresDoc);
		return _ipaThresDefault;
	}
	
	private Document loadXMLFromFile(String filePath)
	{
		Document doc = null;
		// An empty or null path is a hard error, unlike a missing file, which returns null.
		if(null == filePath || filePath.equals("")){
			throw new RuntimeException("Null or empty file path");
		}
		File f = new File(filePath);
		try{
			// A SecurityException on the existence check is treated like a missing file.
			if (!f.exists()) {
				return null;
			}
		} catch (SecurityException se) {
			return null;
		}
		try {
			// Parse failures become a RuntimeException that carries only the cause's text.
			doc = DOMSupport.newInstance().parse(f, false, null, true);
		} catch (XMLSupportException cause) {
			throw new RuntimeException(cause.toString());
		}
		return doc;
		
	}
	/**
	 * Does nothing before the first load; otherwise it serializes the cached defaults and
	 * overwrites mRealPath.
	 */
	public synchronized void createIPAhresholdDefaultsFile(){
		if(_ipaThresDefault != null){
			_ipaThresDefault.save(IPAUtils.getXML(_ipaThresDefault), mRealPath);
		}
	}
	public synchronized IPAEnvironmentThresholdDef getThresholdDefaultsByCounter(String counterID)
	{
		List<IPAEnvironmentCounter> ldefs = _ipaThresDefault.getEnvironmentCounters();
		IPAEnvironmentThresholdDef tdef = null;
		for (int i=0;i<ldefs.size();i++){
			IPAEnvironmentCounter counter = (IPAEnvironmentCounter) ldefs.get(i);
			if (counter.getId().equals(counterID)){
				tdef=counter.getThresholdDefinition();
				break;
			}
		}
		return tdef;
	}
	public IPAEnvironmentCounter getEnvironmentCounterByID(String counterID)
	{
		return _ipaThresDefault.getEnvironmentCounterByID(counterID);	
	}
	public synchronized IPAEnvironmentThresholdDef getThresholdDefinitionByCounter(String counterID)
	{
		return _ipaThresDefault.getThresholdDefinitionByCounter(counterID);	
	}
	public synchronized List<IPAEnvironmentThresholdDef> getThresholdDefList()
	{
		return _ipaThresDefault.getThresholdDefinitions();
	}
	/**
	 * Every change is persisted at once by rewriting the full file, so n updates mean n file
	 * writes.
	 */
	public void setThresholdDefinition(String id, String exp, float val)
	{
		_ipaThresDefault.setThresholdDefinition(id, exp, val);
		createIPAhresholdDefaultsFile();
	}
	

}
