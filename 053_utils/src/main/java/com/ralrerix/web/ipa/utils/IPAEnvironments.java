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

/**
 * The topology document (IPAEnvironments.xml): the root, environments, servers, environment
 * groups, the Enterprise Manager server and its data loads, all kept in one list by id.
 */
public class IPAEnvironments extends AbstractIPAConfigurationElementList {

	public static final String NODE_IPAENVS = "IPAEnvironments";

	public IPAEnvironments()
	{
		setNodeName(NODE_IPAENVS);
		registerElementInList(IPARoot.NODE_ROOT, IPARoot.class);
		registerElementInList(IPAEnvironment.NODE_ENV, IPAEnvironment.class);
		registerElementInList(IPAServer.NODE_SERVER, IPAServer.class);
		registerElementInList(EnvironmentGroups.NODE_GROUP, EnvironmentGroups.class);
		registerElementInList(EMServer.NODE_EMSERVER, EMServer.class);
		registerElementInList(EMDataLoad.NODE_EM_DATALOAD, EMDataLoad.class);
	}

	public IPAEnvironments(Node nodeElement)
	{
		this();
		initFromXML(nodeElement);
	}

	/**
	 * Parses the string with external entities and DTD loading turned off, like the threshold
	 * defaults.
	 */
	public IPAEnvironments(String xml) throws SAXException, IOException, ParserConfigurationException
	{
		this();
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new InputSource(new StringReader(xml)));
		if (doc != null)
		{
			initFromXML(doc.getDocumentElement());
		}
	}

	/**
	 * A null document leaves an empty list.
	 */
	public IPAEnvironments(Document doc)
	{
		this();
		if (doc != null)
		{
			Element e = doc.getDocumentElement();
			initFromXML(e);
		}
	}

	private <T> List<T> getAll(Class<T> type)
	{
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < size(); i++)
		{
			Object element = get(i);
			if (type.isInstance(element))
			{
				list.add(type.cast(element));
			}
		}
		return list;
	}

	public IPARoot getRoot()
	{
		List<IPARoot> roots = getAll(IPARoot.class);
		return roots.isEmpty() ? null : roots.get(0);
	}

	public void addRoot(String id, IPARoot root)
	{
		put(id, root);
	}

	public List<IPAEnvironment> getEnvironmentList()
	{
		return getAll(IPAEnvironment.class);
	}

	public void addEnvironment(String id, IPAEnvironment env)
	{
		put(id, env);
	}

	public void delEnvironment(String id)
	{
		delete(id);
	}

	public List<IPAServer> getServerList()
	{
		return getAll(IPAServer.class);
	}

	public void addServer(String id, IPAServer server)
	{
		put(id, server);
	}

	public void delServer(String id)
	{
		delete(id);
	}

	public List<EnvironmentGroups> getGroupsList()
	{
		return getAll(EnvironmentGroups.class);
	}

	public void addGroup(String id, EnvironmentGroups group)
	{
		put(id, group);
	}

	/**
	 * The one Enterprise Manager server, null when none is configured.
	 */
	public EMServer getEMServer()
	{
		List<EMServer> servers = getAll(EMServer.class);
		return servers.isEmpty() ? null : servers.get(0);
	}

	/**
	 * Replaces the Enterprise Manager server, there is only one.
	 */
	public void addEMServer(EMServer emServer)
	{
		delEMServer();
		put(emServer);
	}

	public void delEMServer()
	{
		EMServer emServer = getEMServer();
		while (emServer != null)
		{
			delete(emServer.getKey());
			emServer = getEMServer();
		}
	}

	public List<EMDataLoad> getEMDataLoads()
	{
		return getAll(EMDataLoad.class);
	}

	public void addEMDataLoad(String id, EMDataLoad dataLoad)
	{
		put(id, dataLoad);
	}

	public void delEMDataLoad(String id)
	{
		delete(id);
	}

	/**
	 * Drops the child references (of the root, environments, groups, the EM server and data loads)
	 * whose element is no longer in the list.
	 */
	public void cleanUpDeletedElements()
	{
		for (int i = 0; i < size(); i++)
		{
			Object element = get(i);
			if (element instanceof IPANodeImpl)
			{
				IPANodeImpl node = (IPANodeImpl) element;
				for (IPAChild child : node.getChildren())
				{
					if (child.getId() != null && getElement(child.getId()) == null)
					{
						node.deleteChild(child.getId());
					}
				}
			}
		}
	}

	/**
	 * Writes nothing when doc is null or empty; failures are rethrown unchecked.
	 */
	public void save(String doc, String path) throws MSTRUncheckedException
	{
		PrintWriter pw = null;
		try
		{
			if (StringUtils.isNotEmpty(doc))
			{
				pw = new PrintWriter(path, "UTF-8");
				pw.print(doc);
				pw.flush();
			}
		}
		catch (IOException e)
		{
			throw new MSTRUncheckedException("Error saving the IPA environments to the file: " + path, 0, e);
		}
		finally
		{
			if (pw != null)
				pw.close();
		}
	}
}
