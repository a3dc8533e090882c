/*
 * Keeps a performance monitor definition in memory as a server list and a category, instance and
 * counter tree, lets callers edit it, and moves it to and from the "pmon" body. handleBody gets
 * one call per start element and builds the tree in document order: currentCategory and
 * currentInstance hold the last parents read, so an "inst" or "cntt" attaches to whichever parent
 * came before it. The countersRead flag gates counter edits and the "Counters" section until the
 * counters are known. Every edit marks the body dirty, so buildXMLBody writes the new tree.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.monitors.Categories;
import com.ralrerix.web.objects.admin.monitors.Category;
import com.ralrerix.web.objects.admin.monitors.Counter;
import com.ralrerix.web.objects.admin.monitors.CounterData;
import com.ralrerix.web.objects.admin.monitors.CounterDataList;
import com.ralrerix.web.objects.admin.monitors.Instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A performance monitor definition (type 20, subtype 15104). Its body is a "pmon" element holding
 * the servers ("svr" elements with the server name in n) and the counters, in the form the counter
 * server reads them: a "pfcnt" element of "cat", "inst" and "cntt" elements, each with its name in
 * n and help text in h. The counters of a definition carry no values; values are read by the
 * performance monitor instance of each server.
 */
class WebPerformanceMonitorImpl extends WebMonitorImpl implements WebPerformanceMonitor {

	private static final String SECTION_COUNTERS = "Counters";
	private static final String SECTION_SERVERS = "Servers";

	private DefinedCategories categories = new DefinedCategories();
	private SimpleListImpl servers = new SimpleListImpl();
	/**
	 * Stays false for a monitor loaded by id until handleBody meets the "pfcnt" element.
	 */
	private boolean countersRead;

	/**
	 * These are left over from earlier reads and are not cleared on "pmon".
	 */
	private DefinedCategory currentCategory;
	private DefinedInstance currentInstance;

	WebPerformanceMonitorImpl(WebObjectsFactory factory) {
		super(factory, 15104);
		// A new monitor has nothing to read from the server, so its counters count as read and it
		// can be edited at once.
		countersRead = true;
	}

	WebPerformanceMonitorImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 15104);
	}

	public Categories getCategories() {
		return categories;
	}

	public SimpleList getServers() {
		return servers;
	}

	/**
	 * Only the counters wait for the read; the server list is returned as it stands, even while
	 * still empty.
	 */
	public Object getItemByName(String name) throws IllegalArgumentException {
		if (SECTION_COUNTERS.equals(name)) {
			if (!countersRead) {
				throw new IllegalArgumentException("The counters of the monitor have not been read");
			}
			return categories;
		}
		if (SECTION_SERVERS.equals(name)) {
			return servers;
		}
		throw new IllegalArgumentException("The monitor has no section " + name);
	}

	/**
	 * Example: on an empty monitor, addCounter("s1", "Memory", "_Total", "Pages") gives servers
	 * [s1] and a Memory category (help "") holding an _Total instance that holds Pages. Repeating
	 * the call adds nothing but still marks the body dirty.
	 */
	public void addCounter(String machine, String category, String instance, String counterName) throws IllegalArgumentException {
		checkCountersRead();
		if (category == null || instance == null || counterName == null) {
			throw new IllegalArgumentException("A counter needs a category, an instance and a name");
		}
		// A null machine leaves the servers alone, and a known one is not added twice.
		if (machine != null && !servers.contains(machine)) {
			servers.add(machine);
		}
		DefinedCategory definedCategory = categories.find(category);
		if (definedCategory == null) {
			definedCategory = new DefinedCategory(category, "");
			categories.list.add(definedCategory);
		}
		DefinedInstance definedInstance = definedCategory.find(instance);
		if (definedInstance == null) {
			definedInstance = new DefinedInstance(definedCategory, instance, "");
			definedCategory.list.add(definedInstance);
		}
		if (definedInstance.find(counterName) == null) {
			definedInstance.list.add(new DefinedCounter(definedInstance, counterName, ""));
		}
		setBodyDirty(true);
	}

	/**
	 * machine is never used. A missing category, instance or counter each leave counter null, so
	 * all three cases end in the same exception.
	 */
	public void removeCounter(String machine, String category, String instance, String counterName) throws IllegalArgumentException {
		checkCountersRead();
		DefinedCategory definedCategory = categories.find(category);
		DefinedInstance definedInstance = definedCategory == null ? null : definedCategory.find(instance);
		DefinedCounter counter = definedInstance == null ? null : definedInstance.find(counterName);
		if (counter == null) {
			throw new IllegalArgumentException("The monitor has no counter " + category + "/" + instance + "/" + counterName);
		}
		// Emptied parents are pruned: if Memory/_Total held only Pages, removing Pages drops
		// _Total and then Memory. A category that still has other instances stays.
		definedInstance.list.remove(counter);
		if (definedInstance.list.isEmpty()) {
			definedCategory.list.remove(definedInstance);
			if (definedCategory.list.isEmpty()) {
				categories.list.remove(definedCategory);
			}
		}
		setBodyDirty(true);
	}

	private void checkCountersRead() {
		if (!countersRead) {
			throw new IllegalArgumentException("The counters of the monitor have not been read");
		}
	}

	@Override
	void buildXMLBody(WebXMLBuilder builder) {
		// The servers are written before "pfcnt", and each addChild is matched by a closeElement,
		// so the nesting is cat, then inst, then cntt.
		builder.addChild("pmon");
		for (int i = 0; i < servers.size(); i++) {
			builder.addChild("svr");
			// The cast assumes every server entry is a String, which holds for those added by
			// addCounter and handleBody.
			builder.addAttribute("n", (String) servers.item(i));
			builder.closeElement();
		}
		builder.addChild("pfcnt");
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			builder.addChild("cat");
			builder.addAttribute("n", category.getName());
			builder.addAttribute("h", category.getHelpMessage());
			for (int j = 0; j < category.size(); j++) {
				Instance instance = category.get(j);
				builder.addChild("inst");
				builder.addAttribute("n", instance.getName());
				builder.addAttribute("h", instance.getHelpMessage());
				for (int k = 0; k < instance.size(); k++) {
					Counter counter = instance.get(k);
					builder.addChild("cntt");
					builder.addAttribute("n", counter.getName());
					builder.addAttribute("h", counter.getHelpMessage());
					builder.closeElement();
				}
				builder.closeElement();
			}
			builder.closeElement();
		}
		// Closes "pfcnt".
		builder.closeElement();
		builder.closeElements("pmon", true);
	}

	@Override
	void handleBody(SAXSupport parser, String elementName, AttributesXt attrs) throws SAXException {
		// Fresh lists here make a second read replace the definition instead of appending to it.
		if ("pmon".equals(elementName)) {
			categories = new DefinedCategories();
			servers = new SimpleListImpl();
		} else if ("svr".equals(elementName)) {
			servers.add(attrs.getValue("n"));
		} else if ("pfcnt".equals(elementName)) {
			// An empty "pfcnt" still counts as a read, giving an editable monitor with no
			// counters.
			countersRead = true;
		} else if ("cat".equals(elementName)) {
			currentCategory = new DefinedCategory(attrs.getValue("n"), attrs.getValue("h"));
			categories.list.add(currentCategory);
		} else if ("inst".equals(elementName) && currentCategory != null) {
			currentInstance = new DefinedInstance(currentCategory, attrs.getValue("n"), attrs.getValue("h"));
			currentCategory.list.add(currentInstance);
		} else if ("cntt".equals(elementName) && currentInstance != null) {
			currentInstance.list.add(new DefinedCounter(currentInstance, attrs.getValue("n"), attrs.getValue("h")));
		}
	}

	/**
	 * Finds an item by name; a name that is not there is an IllegalArgumentException, as in the
	 * monitor instances.
	 */
	private static <T> T byName(List<T> list, String name, List<String> names) {
		// The names list is built in the same order as the list, so the index found in names picks
		// the matching item. With duplicate names the first one wins. Because indexOf matches
		// null, a null name finds an item whose name is null, which find would skip.
		int index = names.indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("No item named " + name);
		}
		return list.get(index);
	}

	/**
	 * These classes are the definition's own versions of the monitor interfaces, each one backed
	 * by a plain list that the outer class edits directly.
	 */
	private static class DefinedCategories implements Categories {
		final List<DefinedCategory> list = new ArrayList<DefinedCategory>();

		public Category get(int index) {
			return list.get(index);
		}

		DefinedCategory find(String name) {
			for (DefinedCategory c : list) {
				// Items with a null name never match. A miss returns null instead of throwing, and
				// addCounter and removeCounter rely on that to decide whether to create or reject.
				if (c.getName() != null && c.getName().equals(name)) {
					return c;
				}
			}
			return null;
		}

		public Category getItemByName(String categoryName) throws IllegalArgumentException {
			List<String> names = new ArrayList<String>();
			for (DefinedCategory c : list) {
				names.add(c.getName());
			}
			return byName(list, categoryName, names);
		}

		public int size() {
			return list.size();
		}

		public boolean isEmpty() {
			return list.isEmpty();
		}

		public Enumeration elements() {
			return Collections.enumeration(list);
		}
	}

	private static class DefinedCategory implements Category {
		final String name;
		final String helpMessage;
		final List<DefinedInstance> list = new ArrayList<DefinedInstance>();

		DefinedCategory(String name, String helpMessage) {
			this.name = name;
			this.helpMessage = helpMessage;
		}

		public String getName() {
			return name;
		}

		public String getHelpMessage() {
			return helpMessage;
		}

		public Instance get(int position) {
			return list.get(position);
		}

		DefinedInstance find(String name) {
			for (DefinedInstance i : list) {
				if (i.getName() != null && i.getName().equals(name)) {
					return i;
				}
			}
			return null;
		}

		public Instance getItemByName(String name) {
			List<String> names = new ArrayList<String>();
			for (DefinedInstance i : list) {
				names.add(i.getName());
			}
			return byName(list, name, names);
		}

		public int size() {
			return list.size();
		}

		public boolean isEmpty() {
			return list.isEmpty();
		}

		public Enumeration elements() {
			return Collections.enumeration(list);
		}
	}

	private static class DefinedInstance implements Instance {
		/**
		 * Each instance points back to its category for getOwnerCategory. The counter holds the
		 * same kind of back link to its instance.
		 */
		final Category owner;
		final String name;
		final String helpMessage;
		final List<DefinedCounter> list = new ArrayList<DefinedCounter>();

		DefinedInstance(Category owner, String name, String helpMessage) {
			this.owner = owner;
			this.name = name;
			this.helpMessage = helpMessage;
		}

		public String getName() {
			return name;
		}

		public String getHelpMessage() {
			return helpMessage;
		}

		public Category getOwnerCategory() {
			return owner;
		}

		public Counter get(int position) {
			return list.get(position);
		}

		DefinedCounter find(String name) {
			for (DefinedCounter c : list) {
				if (c.getName() != null && c.getName().equals(name)) {
					return c;
				}
			}
			return null;
		}

		public Counter getItemByName(String name) {
			List<String> names = new ArrayList<String>();
			for (DefinedCounter c : list) {
				names.add(c.getName());
			}
			return byName(list, name, names);
		}

		public int size() {
			return list.size();
		}

		public boolean isEmpty() {
			return list.isEmpty();
		}

		public Enumeration elements() {
			return Collections.enumeration(list);
		}
	}

	private static class DefinedCounter implements Counter {
		final Instance owner;
		final String name;
		final String helpMessage;

		DefinedCounter(Instance owner, String name, String helpMessage) {
			this.owner = owner;
			this.name = name;
			this.helpMessage = helpMessage;
		}

		public String getName() {
			return name;
		}

		public String getHelpMessage() {
			return helpMessage;
		}

		public Instance getOwnerInstance() {
			return owner;
		}

		/**
		 * A definition names the counters to watch but holds no values, so reading a value throws
		 * here and the logging flags report false.
		 */
		public CounterDataList getValues() throws UnsupportedOperationException {
			throw new UnsupportedOperationException("A monitor definition holds no counter values");
		}

		public CounterData getValue() throws UnsupportedOperationException {
			throw new UnsupportedOperationException("A monitor definition holds no counter values");
		}

		public boolean isLogged() {
			return false;
		}

		public boolean isLoggedToStats() {
			return false;
		}
	}
}
