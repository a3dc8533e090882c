package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A list of users and groups of a user entity (its parents, or the members of a group) that
 * remembers what was added and removed since it was read, so the changes can be sent to the
 * server as user deltas. Adding an entry that was removed, or removing one that was added, only
 * cancels the pending change.
 * <p>
 * Each entry is written as an "oi" element with did, tp, stp and n; in state XML the pending
 * changes are kept with the attribute st ("1" added, "2" removed).
 */
abstract class UpdatableUserListImpl implements WebUserList
{
	final WebUserEntityImpl owner;
	List<WebUserEntity> entries = new ArrayList<WebUserEntity>();
	List<WebUserEntity> newEntries = new ArrayList<WebUserEntity>();
	List<WebUserEntity> removedEntries = new ArrayList<WebUserEntity>();

	UpdatableUserListImpl(WebUserEntityImpl owner)
	{
		this.owner = owner;
	}

	/**
	 * Adds the pending additions and removals to the delta.
	 */
	abstract void addLazyDeltas(WebUserDelta delta);

	public int size()
	{
		return entries.size();
	}

	public Enumeration elements()
	{
		return Collections.enumeration(new ArrayList<WebUserEntity>(entries));
	}

	public WebUserEntity next(Enumeration enumeration)
	{
		return (WebUserEntity) enumeration.nextElement();
	}

	WebUserEntityImpl nextImpl(Enumeration enumeration)
	{
		return (WebUserEntityImpl) enumeration.nextElement();
	}

	public void add(WebUserEntity entity)
	{
		if (entity == null || indexOf(entries, entity) >= 0)
		{
			return;
		}
		entries.add(entity);
		if (!removeFrom(removedEntries, entity))
		{
			newEntries.add(entity);
		}
	}

	public void remove(WebUserEntity entity)
	{
		if (entity == null || !removeFrom(entries, entity))
		{
			return;
		}
		if (!removeFrom(newEntries, entity))
		{
			removedEntries.add(entity);
		}
	}

	public void clear()
	{
		while (entries.size() > 0)
		{
			remove(entries.get(0));
		}
	}

	/**
	 * Adds an entry as read, without recording a change.
	 */
	void addInternal(WebUserEntity entity)
	{
		if (entity != null && indexOf(entries, entity) < 0)
		{
			entries.add(entity);
		}
	}

	boolean hasDelta()
	{
		return !newEntries.isEmpty() || !removedEntries.isEmpty();
	}

	void clearDeltas()
	{
		newEntries.clear();
		removedEntries.clear();
	}

	void buildOis(WebXMLBuilder builder)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			owner.addDependent(builder, (WebObjectInfoImpl) entries.get(i));
		}
	}

	/**
	 * Writes the entries; with state the pending removals are written too and every changed entry
	 * carries its st attribute.
	 */
	void buildXMLBody(WebXMLBuilder builder, boolean state)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			WebUserEntity entry = entries.get(i);
			int st = (state && indexOf(newEntries, entry) >= 0) ? 1 : 0;
			buildEntry(builder, entry, st);
		}
		if (state)
		{
			for (int i = 0; i < removedEntries.size(); i++)
			{
				buildEntry(builder, removedEntries.get(i), 2);
			}
		}
	}

	private void buildEntry(WebXMLBuilder builder, WebUserEntity entry, int st)
	{
		builder.addChild("oi");
		builder.addAttribute("did", entry.getID());
		builder.addAttribute("tp", entry.getType());
		builder.addAttribute("stp", entry.getSubType());
		builder.addAttribute("n", entry.getName());
		if (st != 0)
		{
			builder.addAttribute("st", st);
		}
		builder.closeElement();
	}

	/**
	 * Reads the entries of the current element; the list read replaces the current one.
	 */
	void handleUserList(SAXSupport parser, boolean isState)
	{
		entries.clear();
		clearDeltas();
		new UserListHandler(parser, isState);
	}

	private static int indexOf(List<WebUserEntity> list, WebUserEntity entity)
	{
		for (int i = 0; i < list.size(); i++)
		{
			WebUserEntity e = list.get(i);
			if (e == entity || (e.getID() != null && e.getID().equals(entity.getID())))
			{
				return i;
			}
		}
		return -1;
	}

	private static boolean removeFrom(List<WebUserEntity> list, WebUserEntity entity)
	{
		int index = indexOf(list, entity);
		if (index >= 0)
		{
			list.remove(index);
			return true;
		}
		return false;
	}

	private class UserListHandler extends AbstractHandler
	{
		private final boolean isState;

		UserListHandler(SAXSupport parser, boolean isState)
		{
			super(parser);
			this.isState = isState;
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
				throws SAXException
		{
			if (depth == 1 && "oi".equals(localName))
			{
				String did = attrs.getValue("did");
				int subType = attrs.getIntValue("stp", 8704);
				WebUserEntityImpl entity = subType == 8705
						? new WebUserGroupImpl(owner.getFactory(), did)
						: (WebUserEntityImpl) new WebUserImpl(owner.getFactory(), did);
				entity.setNameInternally(attrs.getValue("n"));
				int st = isState ? attrs.getIntValue("st", 0) : 0;
				if (st == 2)
				{
					removedEntries.add(entity);
				}
				else
				{
					entries.add(entity);
					if (st == 1)
					{
						newEntries.add(entity);
					}
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException
		{
		}
	}
}
