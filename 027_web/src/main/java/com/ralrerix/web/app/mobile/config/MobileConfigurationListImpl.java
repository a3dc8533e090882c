/*
 * Keeps an indexed set of mobile configuration summaries in which both the ID and the name are
 * unique, with names compared without regard to case. Entries live in a HashList keyed by ID. A
 * NameMap from lower-cased name to ID is updated alongside it on every add, replace and remove, so
 * the two must always change together. Entries arrive through add, through the ListHandler that
 * builds one per cnf element during XML parsing, or through getCopy; getBlockRepresentation turns
 * the set back into a list of blocks, one per entry.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

class MobileConfigurationListImpl
{
	/**
	 * Primary store, keyed by configuration ID and also read by position through get(int).
	 */
	private final HashList<String, MobileConfigurationInfoImpl> _list = new HashList();

	/**
	 * Secondary index from name to ID; each entry in _list has exactly one name here.
	 */
	private final NameMap _nameMap = new NameMap();

	MobileConfigurationListImpl()
	{
	}

	private MobileConfigurationListImpl(MobileConfigurationListImpl original)
	{
		// Copies go straight to addInternal without the duplicate checks, because the source
		// already holds unique IDs and names; each entry is itself copied with getCopy.
		for (int i = 0; i < original.size(); i++)
		{
			addInternal(original.get(i).getCopy());
		}
	}

	public int size()
	{
		return _list.size();
	}

	public MobileConfigurationInfoImpl get(int index)
	{
		return (MobileConfigurationInfoImpl) _list.get(index);
	}

	public boolean containsID(String id)
	{
		return _list.containsKey(id);
	}

	public MobileConfigurationInfoImpl getByID(String id)
	{
		MobileConfigurationInfoImpl config;

		// An absent ID yields null rather than an exception.
		if (_list.containsKey(id))
		{
			config = (MobileConfigurationInfoImpl) _list.get(id);
		}
		else
		{
			config = null;
		}

		return config;
	}

	public boolean containsName(String name)
	{
		return _nameMap.containsName(name);
	}

	public MobileConfigurationInfoImpl getByName(String name)
	{
		// Lookup goes from name to ID through the case-insensitive map, then from ID to entry; an
		// unknown name gives null.
		String id = _nameMap.getID(name);

		MobileConfigurationInfoImpl config;
		if (id != null)
		{
			config = (MobileConfigurationInfoImpl) _list.get(id);
		}
		else
		{
			config = null;
		}

		return config;
	}

	public String idOfName(String name)
	{
		return _nameMap.getID(name);
	}

	/**
	 * Writes both indexes with no checks, so callers must already have ruled out a clashing ID or
	 * name.
	 */
	private void addInternal(MobileConfigurationInfoImpl config)
	{
		_list.add(config.getID(), config);
		_nameMap.put(config.getName(), config.getID());
	}

	public void add(MobileConfigurationInfoImpl config)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Null configuration object.");
		}
		if (containsID(config.getID()))
		{
			throw new IllegalArgumentException("List already contains entry with ID \"" + config.getID() + "\".");
		}
		// Names clash without regard to case: if an entry is named "Sales", adding "SALES" is
		// rejected.
		if (containsName(config.getName()))
		{
			throw new IllegalArgumentException("List already contains entry with name \"" + config.getName() + "\".");
		}

		addInternal(config);
	}

	public void add(MobileConfigurationImpl config)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Null configuration object.");
		}
		// The full configuration is reduced to its summary before the usual null and duplicate
		// checks run.
		add(new MobileConfigurationInfoImpl(config));
	}

	public void replace(String id, MobileConfigurationInfoImpl newConfig)
	{
		if (id == null)
		{
			throw new IllegalArgumentException("Null configuration ID.");
		}
		if (newConfig == null)
		{
			throw new IllegalArgumentException("Null configuration object.");
		}
		if (!newConfig.getID().equals(id))
		{
			throw new IllegalArgumentException("Configuration ID (" + id + ") does not match configuration object ID (" + newConfig.getID() + ").");
		}

		MobileConfigurationInfoImpl oldConfig = getByID(id);

		if (oldConfig == null)
		{
			throw new IllegalArgumentException("Configuration with ID \"" + id + "\" not found.");
		}
		if (newConfig.getDeviceType() != oldConfig.getDeviceType())
		{
			throw new IllegalArgumentException("Attempting to change device type from " + oldConfig.getDeviceType() + " to " + newConfig.getDeviceType() + ".");
		}
		// A name already held by this same ID is allowed, so renaming "Sales" to "SALES" on its
		// own entry passes.
		if ((containsName(newConfig.getName())) && (!idOfName(newConfig.getName()).equals(id)))
		{
			throw new IllegalArgumentException("List already contains entry with name \"" + newConfig.getName() + "\".");
		}

		// The old name is dropped before the new one is stored, so a renamed entry frees its
		// former name; for "Sales" to "SALES" the key "sales" is removed and then put back with
		// the same ID.
		_nameMap.removeName(oldConfig.getName());
		_list.replace(id, newConfig);
		_nameMap.put(newConfig.getName(), id);
	}

	public void replace(String id, MobileConfigurationImpl newConfig)
	{
		if (newConfig == null)
		{
			throw new IllegalArgumentException("Null configuration object.");
		}
		replace(id, new MobileConfigurationInfoImpl(newConfig));
	}

	public boolean removeByID(String id)
	{
		if (_list.containsKey(id))
		{
			// The removed entry supplies the name to drop from the name map, keeping both indexes
			// in step.
			MobileConfigurationInfoImpl config = (MobileConfigurationInfoImpl) _list.remove(id);

			_nameMap.removeName(config.getName());

			return true;
		}

		return false;
	}

	MobileConfigurationListImpl getCopy()
	{
		return new MobileConfigurationListImpl(this);
	}

	void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException
	{
		// The attributes are not read here; entries are added by the pushed ListHandler.
		parser.pushContentHandler(new ListHandler());
	}

	BlockList getBlockRepresentation(BlockGenerationContext context)
	{
		BlockList goups = context.getBlockFactory().newBlockList();
		// Blocks follow the list's index order.
		for (int i = 0; i < size(); i++)
		{
			Block settings = get(i).getBlockRepresentation(context);
			goups.add(settings);
		}

		return goups;
	}

	private class ListHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
		{
			// Only cnf elements at depth 1 become entries; all others are ignored.
			if ((depth == 1) && (localName.equals("cnf")))
			{
				MobileConfigurationInfoImpl config = new MobileConfigurationInfoImpl();
				config.loadFromXML(parser, localName, attrs);
				// ID and name are set from the cnf attributes by loadFromXML, so add can check
				// them at once; a repeated ID or name in the XML throws IllegalArgumentException.
				add(config);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
		}
	}

	/**
	 * Maps lower-cased names to IDs so that name lookups ignore case; a null name throws
	 * NullPointerException from toLowerCase.
	 */
	private static class NameMap
	{
		private final Map<String, String> _nameMap = new HashMap<>();

		public String getID(String name)
		{
			return (String) _nameMap.get(name.toLowerCase());
		}

		public void put(String name, String id)
		{
			_nameMap.put(name.toLowerCase(), id);
		}

		public boolean containsName(String name)
		{
			return _nameMap.containsKey(name.toLowerCase());
		}

		public void removeName(String name)
		{
			_nameMap.remove(name.toLowerCase());
		}
	}
}
