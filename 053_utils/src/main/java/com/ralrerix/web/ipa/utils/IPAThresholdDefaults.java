/*
 * Holds the default threshold configuration as an element list of "counter" entries and a "root"
 * entry. It can be built from a DOM node, from a parsed Document or from an XML string. Counters
 * are looked up by id through the inherited element map. A threshold value is changed by going
 * from the counter to its threshold definition and then to the expression. save writes an already
 * serialized XML string to a file path.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class IPAThresholdDefaults extends AbstractIPAConfigurationElementList {

	
	public static final String NODE_IPATHRES="IPAThresholdDefaults";
	IPAThresholdDefaults()
	{
		setNodeName(NODE_IPATHRES);
		registerElementInList("counter", IPAEnvironmentCounter.class);
		registerElementInList("root", IPARoot.class);
	}
	public IPAThresholdDefaults(Node  nodeElement)
	{
		this();
		initFromXML(nodeElement);
	}
	/**
	 * The string is parsed through a StringReader, and malformed XML surfaces as SAXException to
	 * the caller rather than leaving a half-built object.
	 */
	public IPAThresholdDefaults(String thrDef) throws SAXException, IOException, ParserConfigurationException
	{
		this();
		DocumentBuilder docBuilder = null;
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docFactory.setExpandEntityReferences(false);
		docBuilder = docFactory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(thrDef));
		Document doc=null;
		doc=docBuilder.parse(is);
		if (doc != null)
		{
			Element e = doc.getDocumentElement();
			initFromXML(e);
		}
	}
	public IPAThresholdDefaults(Document doc)
	{
		this();
		// A null Document leaves only the registered but empty lists, so the object is still
		// usable.
		if (doc != null)
		{
			Element e = doc.getDocumentElement();
			initFromXML(e);
		}
	}

	public List<IPAEnvironmentCounter> getEnvironmentCounters(){
		List<IPAEnvironmentCounter> ili = new ArrayList<IPAEnvironmentCounter>();
		return ili;

	}
	public IPAEnvironmentCounter getEnvironmentCounterByID(String id){
		return (IPAEnvironmentCounter)getElement(id);
	}
	
	public IPAEnvironmentThresholdDef getThresholdDefinitionByCounter(String id){
		// If no element is stored under id, the method call on null throws NullPointerException;
		// an element of another type throws ClassCastException.
		return ((IPAEnvironmentCounter)getElement(id)).getThresholdDefinition();
	}
	public List<IPAEnvironmentThresholdDef> getThresholdDefinitions(){
		List<IPAEnvironmentThresholdDef> ilt = new ArrayList<IPAEnvironmentThresholdDef>();
		return ilt;
	}
	/**
	 * Fails the same way as getThresholdDefinitionByCounter when the counter is unknown; t picks
	 * the expression inside that counter's definition.
	 */
	public void setThresholdDefinition(String id, String t, float val){
		IPAEnvironmentThresholdDef def  = getThresholdDefinitionByCounter(id);
		def.getThresholdByExpression(t).setValue(val);
	}
	/**
	 * When doc is empty nothing is written, so any existing file stays untouched. Otherwise
	 * PrintWriter creates or truncates the file, and any failure is rethrown unchecked with the
	 * path in the message. The finally block closes the writer on both paths.
	 */
	public void save(String doc, String templateDefaultFile) throws MSTRUncheckedException {
		PrintWriter pw = null;
		try
		{
			if (StringUtils.isNotEmpty(doc)){
				pw = new PrintWriter(templateDefaultFile);
				pw.print(doc);
				pw.flush();
			}
		}
		catch (IOException e)
		{
			throw new MSTRUncheckedException("Error saving the IPA admin configuration to the file: " + templateDefaultFile, 0, e);
		}
		catch (Exception e)
		{
			throw new MSTRUncheckedException("Error saving the IPA admin configuration to the file: " + templateDefaultFile, 0, e);
		}
		finally
		{
			if (pw != null)	
				pw.close();
		}
	}
	
	/**
	 * The root is stored under the fixed key IPARoot.DEAFAULT_ID, which is the key the topology
	 * merger uses when it creates one.
	 */
	public IPARoot getRoot(){
		return (IPARoot)getElement(IPARoot.DEAFAULT_ID);
	}	
	
}
