package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Environment definitions document: one "envDef" per environment (its tabs, thresholds and
 * maintenance mode) and the console's "config" items, kept in one list by id.
 */
public class IPAEnvironmentsDef extends AbstractIPAConfigurationElementList {

	public static final String NODE_IPAENVSDEF = "IPAEnvironmentsDef";

	public IPAEnvironmentsDef()
	{
		setNodeName(NODE_IPAENVSDEF);
		registerElementInList(IPAEnvironmentDef.NODE_ENV_DEF, IPAEnvironmentDef.class);
		registerElementInList(IPAConfigItem.NODE_CONFIG, IPAConfigItem.class);
	}

	/**
	 * A null document leaves an empty list.
	 */
	public IPAEnvironmentsDef(Document doc)
	{
		this();
		if (doc != null)
		{
			initFromXML(doc.getDocumentElement());
		}
	}

	public List<IPAEnvironmentDef> getEnvironmentDefList()
	{
		List<IPAEnvironmentDef> list = new ArrayList<IPAEnvironmentDef>();
		for (int i = 0; i < size(); i++)
		{
			if (get(i) instanceof IPAEnvironmentDef)
			{
				list.add((IPAEnvironmentDef) get(i));
			}
		}
		return list;
	}

	public List<IPAConfigItem> getConfigItemsList()
	{
		List<IPAConfigItem> list = new ArrayList<IPAConfigItem>();
		for (int i = 0; i < size(); i++)
		{
			if (get(i) instanceof IPAConfigItem)
			{
				list.add((IPAConfigItem) get(i));
			}
		}
		return list;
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
			throw new MSTRUncheckedException("Error saving the IPA environment definitions to the file: " + path, 0, e);
		}
		finally
		{
			if (pw != null)
				pw.close();
		}
	}
}
