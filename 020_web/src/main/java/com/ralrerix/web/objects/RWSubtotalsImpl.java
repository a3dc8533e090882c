/*
 * Keeps a report's subtotals as a set keyed by integer subtotal type, and reads and writes that
 * set as an "rwsbs" element holding one "sb" child per subtotal. The public add and remove record
 * each real change as a delta through the subclass's stratDelta, using tag 84 for add and 85 for
 * remove. The parser path (addImpl) and copyContent fill the map without any delta. Subclasses
 * supply the delta factory and the definitions used to look up system subtotals.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWSubtotal;
import com.ralrerix.web.objects.rw.RWSubtotals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/** @exclude */
abstract class RWSubtotalsImpl implements RWSubtotals {
	/**
	 * Keyed by subtotal type, so each type appears at most once. Being a HashMap, the order in
	 * getAll and buildRwsbs is unspecified.
	 */
	private Map<Integer, RWSubtotalImpl> subtotals = new HashMap();

	public void add(final int subtotalType) {
		// Adding a type that is already present changes nothing and emits no delta.
		if (!subtotals.containsKey(subtotalType)) {
			RWSubtotalImpl sb = null;
			// Reuses the defined subtotal for this type when definitions exist. Otherwise it falls
			// back to an entry with an empty name.
			if (getDefinitions() != null) {
				sb = getDefinitions().get(subtotalType);
			}
			if (sb == null) {
				sb = new RWSubtotalImpl(subtotalType, "");
			}

			// The delta carries only the type, never the name.
			final RWDelta delta = stratDelta(84);
			delta.addValueTag("subtotal_type", subtotalType);
			delta.endDelta();
			subtotals.put(subtotalType, sb);
		}
	}

	/**
	 * Each source entry becomes a new RWSubtotalImpl with the same type and name, so the two sets
	 * share no subtotal objects. Entries already here stay unless the same type overwrites them.
	 * No deltas are emitted.
	 */
	void copyContent(final RWSubtotalsImpl source) {
		if (source.subtotals == null) {
			return;
		}
		for (Iterator i = source.subtotals.entrySet().iterator(); i.hasNext();) {
			final Map.Entry e = (Map.Entry) i.next();
			final RWSubtotalImpl oldSubtotal = (RWSubtotalImpl) e.getValue();
			final RWSubtotalImpl sb = new RWSubtotalImpl(oldSubtotal.getType(), oldSubtotal.getName());
			subtotals.put((Integer) e.getKey(), sb);
		}
	}

	/**
	 * Expects getDefinitions() to be non-null and to know this name, because the result is
	 * dereferenced directly.
	 */
	void addImpl(final String subtotalName) {
		// system defined subtotal, referenced by name
		final RWSubtotalImpl sbt = getDefinitions().get(subtotalName);
		subtotals.put(sbt.getType(), sbt);
	}

	void addImpl(final int subtotalType, final String subtotalName) {
		// user defined subtotal
		final RWSubtotalImpl sbt = new RWSubtotalImpl(subtotalType, subtotalName);
		subtotals.put(sbt.getType(), sbt);
	}

	public boolean remove(final int subtotalType) {
		// A delta is written only when an entry was actually removed, so removing an absent type
		// returns false silently.
		final RWSubtotalImpl sbt = subtotals.remove(subtotalType);
		if (sbt != null) {
			final RWDelta delta = stratDelta(85);
			delta.addValueTag("subtotal_type", subtotalType);
			delta.endDelta();
			return true;
		}
		return false;
	}

	public boolean contains(final int subtotalType) {
		return subtotals.containsKey(subtotalType);
	}

	public boolean getShowTotal() {
		// The total is held as the subtotal of type -10, so showing it is the same as that entry
		// being present.
		return subtotals.containsKey(-10);
	}

	public void setShowTotal(final boolean show) {
		if (show) {
			add(-10);
		} else {
			remove(-10);
		}
	}

	public RWSubtotal[] getAll() {
		// The array is sized from the map, so every slot is filled by the loop.
		final RWSubtotalImpl[] result = new RWSubtotalImpl[subtotals.size()];
		int count = 0;
		for (final RWSubtotalImpl sub : subtotals.values()) {
			result[count++] = sub;
		}
		return result;
	}

	public int size() {
		return subtotals.size();
	}

	abstract RWDelta stratDelta(final int tag);

	abstract RWSubtotalDefinitionsImpl getDefinitions();

	void handleRwsbs(final SAXSupport parser, final AttributesXt attrs) {
		// Only constructs the handler with the parser; the instance is not stored here.
		new SubtotalsHandler(parser);
	}

	void buildRwsbs(final WebXMLBuilder builder, final WebObjectInfoImpl oiMap, final int offset) {
		if (subtotals == null) {
			return;
		}
		// An empty set writes no "rwsbs" element at all.
		if (subtotals.size() == 0) {
			return;
		}
		builder.addChild("rwsbs");
		for (final RWSubtotalImpl rs : subtotals.values()) {
			builder.addChild("sb");
			builder.addAttribute("t", rs.getType());
			// "t" is always written, but "n" only for a non-empty name, matching the handler's
			// read of "n".
			if (StringUtils.isNotEmpty(rs.getName())) {
				builder.addAttribute("n", rs.getName());
			}
			builder.closeElement();
		}
		builder.closeElement();
	}


	private class SubtotalsHandler extends AbstractHandler {
	    public SubtotalsHandler(final SAXSupport parser) {
	        super(parser);
	    }	

	    @Override
	    protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt attrs) throws SAXException {
	        // Only "sb" elements directly under the handler's root (depth 1) are read.
	        if ( depth == 1 && "sb".equals(localName)) {
	        	final String subtotalKey = attrs.getValue("sk");
	        	// A non-empty "sk" marks a system subtotal looked up by name. Otherwise a user
	        	// subtotal is built from "t" and "n".
	        	if (StringUtils.isNotEmpty(subtotalKey)) {
	        		addImpl(subtotalKey);
	        	}
	        	else {
		        	addImpl(attrs.getIntValue("t"), attrs.getValue("n"));
	        	}
	        }
	    }

	    protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
	        
	    }

	}
}
