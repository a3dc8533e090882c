package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Reads the ACL out of an object's xml (an mi element whose in block lists the objects the xml
 * refers to and whose acl block holds the access control entries) and puts it on a target
 * object, replacing the entries the target had. The trustee of each entry is the object of the in
 * block whose id the entry names; it is fetched by its object id and type.
 */
public class WebACLParser
{
	private final WebObjectsFactory factory;
	private final String objectXml;
	private final WebObjectInfo target;

	/** object id and type of the in block objects, by their id in the xml */
	private final Map<String, String[]> dependents = new HashMap<String, String[]>();

	/** tp, rights, inheritable, deny and trustee of the acl entries, in order */
	private final List<String[]> entries = new ArrayList<String[]>();

	public WebACLParser(WebObjectsFactory factory, String objectXml, WebObjectInfo target)
	{
		this.factory = factory;
		this.objectXml = objectXml;
		this.target = target;
	}

	/**
	 * Parses the xml and replaces the target's ACL with its entries.
	 *
	 * @throws WebObjectsException when the xml cannot be parsed, an entry names no object of the
	 *             in block, or a trustee cannot be fetched
	 */
	public void parse() throws WebObjectsException
	{
		try
		{
			SAXSupport.getInstance().parse(objectXml, new MiHandler());
		}
		catch (SAXException e)
		{
			throw new WebObjectsException(e);
		}

		WebObjectSource objectSource = factory.getObjectSource();
		WebAccessControlList acl = target.getSecurity().getACL();
		acl.clear();
		for (String[] entry : entries)
		{
			String[] trustee = dependents.get(entry[4]);
			if (trustee == null)
			{
				throw new WebObjectsException("The trustee with id=" + entry[4] + " is not in the object xml.");
			}
			WebAccessControlEntry ace = acl.add(Integer.parseInt(entry[0]));
			ace.setTrustee((WebUserEntity) objectSource.getObject(trustee[0], Integer.parseInt(trustee[1])));
			ace.setRights(Integer.parseInt(entry[1]));
			ace.setInheritable("1".equals(entry[2]));
			ace.setAccessDenied("1".equals(entry[3]));
		}
	}

	private class MiHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException
		{
			// Only the in and acl blocks of the root mi element are read: /mi/in/oi and /mi/acl/ace.
			if (depth == 3 && "oi".equals(localName) && "in".equals(parents[2]))
			{
				dependents.put(attrs.getStrValue("id"), new String[] { attrs.getStrValue("did"), attrs.getStrValue("tp") });
			}
			else if (depth == 3 && "ace".equals(localName) && "acl".equals(parents[2]))
			{
				entries.add(new String[] { attrs.getStrValue("tp"), attrs.getStrValue("rights"),
						attrs.getBoolValue("inheritable", false) ? "1" : "0", attrs.getBoolValue("deny", false) ? "1" : "0",
						attrs.getStrValue("trustee") });
			}
			if (depth < parents.length)
			{
				parents[depth] = localName;
			}
		}

		/** names of the open elements by depth, from the root mi at 1 */
		private final String[] parents = new String[4];
	}
}
