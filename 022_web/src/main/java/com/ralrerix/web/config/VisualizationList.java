/*
 * Keyed list of Visualization elements for a "visualization-list" node, itself keyed by its name
 * attribute and holding children keyed by style name. Both put and setElement refuse an entry
 * whose key string is empty, logging it at SEVERE level. When an element is set, this list's
 * nonzero view mode and a false show-in-web are pushed into it; otherwise the element resolves
 * both lazily from this list. Sorting orders entries by descriptor, localized through Messages
 * when a descriptor id is present.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;

import java.util.Comparator;

public class VisualizationList extends AbstractConfigurationElementList {

	private static final String CLASS_NAME = "com.ralrerix.web.config.VisualizationList";
	public static final String NODE_VISUALIZATION_LIST = "visualization-list";

	protected static final String ATT_NAME = "name";

	protected static final String ATT_VIEW_MODE = "view-mode";

	protected static final String ATT_SHOW_IN_WEB = "show-in-web";

	public VisualizationList() {
		setNodeName(NODE_VISUALIZATION_LIST);
		// Maps child nodes named "visualization" to the Visualization class.
		registerElementInList(Visualization.NODE_VISUALIZATION, Visualization.class);
	}

	public String getNodeName() {
		return NODE_VISUALIZATION_LIST;
	}
	
	public void put(Object key, ConfigurationElement element) {
		// An entry with an empty key is dropped, and the caller gets no signal beyond the log
		// entry.
		if(isValidVisualization(key.toString())){
			super.put(key, element);
		}
	}
	
	private boolean isValidVisualization(String styleName){
		if(StringUtils.isEmpty(styleName)) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"isValidVisualization",
					"A visualization has been defined with empty style-name. Please set a valid style name.");
			return false;
		}
		return true;
	}

	protected String getKeyAttribute() {
		return ATT_NAME;
	}

	public String getName() {
		return getStrAttribute(ATT_NAME);
	}

	public void setName(String name) {
		setStrAttribute(ATT_NAME, name);
	}

	public int getViewMode() {
		return getIntAttribute(ATT_VIEW_MODE, 0);
	}

	public void setViewMode(int viewMode) {
		setIntAttribute(ATT_VIEW_MODE, viewMode);
	}

	public boolean getShowInWeb() {
		// A missing attribute means shown; only an explicit value can hide the list.
		if (getAttribute(ATT_SHOW_IN_WEB) == null) {
			return true;
		}
		return getBoolAttribute(ATT_SHOW_IN_WEB);
	}

	public void setShowInWeb(boolean showInWeb) {
		setBoolAttribute(ATT_SHOW_IN_WEB, showInWeb);
	}

	/**
	 * The element is keyed by its style name. If that name is empty, put drops it, but the
	 * unattached element is still returned.
	 */
	public Visualization newVisualization(String styleName, String desc) {
		Visualization v = new Visualization(styleName, desc);
		put(v.getKey(), v);
		return v;
	}

	public Visualization getVisualization(String styleName) {
		Visualization v = (Visualization) get(styleName);
		// Entries marked deleted are reported as absent.
		if (v != null && v.isDeleted()) {
			return null;
		}
		return v;
	}

	public Visualization getVisualization(int index) {
		return (Visualization) get(index);

	}

	/**
	 * Each comparator turns the compared objects into strings and looks them up as style names. A
	 * pair where either entry is missing, or either descriptor is null, compares as equal.
	 */
	public void sort(boolean ascending, Messages msgs) {
		if (ascending) {
			this.sort(new AscendingComparator(msgs));
		} else
			this.sort(new DescendingComparator(msgs));
	}

	/**
	 * A view mode of 0 and a show-in-web of true are not pushed down, so the element then resolves
	 * those values lazily from this list.
	 */
	protected void setElement(Object key, ConfigurationElement element) {
		if(isValidVisualization(key.toString())){
			super.setElement(key,element);
			if (this.getViewMode() != 0)
				((Visualization) element).setViewMode(this.getViewMode());
			if (!this.getShowInWeb())
				((Visualization) element).setShowInWeb(this.getShowInWeb());
		}
	}
	
	/**
	 * Reverses the ascending order by swapping the operands of compareToIgnoreCase.
	 */
	private class DescendingComparator implements Comparator {
		private Messages _msgs = null;

		public DescendingComparator(Messages msgs) {
			_msgs = msgs;
		}

		public int compare(Object o1, Object o2) {
			Visualization d1 = getVisualization(String.valueOf(o1));
			Visualization d2 = getVisualization(String.valueOf(o2));

			if (d1 != null && d2 != null) {
				String desc1 = d1.getDescriptor();
				String desc2 = d2.getDescriptor();

				// When a descriptor id is set, the looked-up text replaces the descriptor with no
				// fallback to desc, unlike getI18nDescriptor, so a null lookup makes the pair
				// compare as equal.
				if (_msgs != null) {
					if (StringUtils.isNotEmpty(d1.getDescriptorId()))
						desc1 = _msgs.getString(d1.getDescriptorId());
					if (StringUtils.isNotEmpty(d2.getDescriptorId()))
						desc2 = _msgs.getString(d2.getDescriptorId());
				}
				if (desc1 != null && desc2 != null)
					return desc2.compareToIgnoreCase(desc1);
			}
			return 0;
		}
	}

	/**
	 * Orders entries by descriptor, ignoring case, with the same lookup and null handling as the
	 * descending comparator.
	 */
	private class AscendingComparator implements Comparator {
		private Messages _msgs = null;

		public AscendingComparator(Messages msgs) {
			_msgs = msgs;
		}

		public int compare(Object o1, Object o2) {
			Visualization d1 = getVisualization(String.valueOf(o1));
			Visualization d2 = getVisualization(String.valueOf(o2));

			if (d1 != null && d2 != null) {
				String desc1 = d1.getDescriptor();
				String desc2 = d2.getDescriptor();

				if (_msgs != null) {
					if (StringUtils.isNotEmpty(d1.getDescriptorId()))
						desc1 = _msgs.getString(d1.getDescriptorId());
					if (StringUtils.isNotEmpty(d2.getDescriptorId()))
						desc2 = _msgs.getString(d2.getDescriptorId());
				}

				if (desc1 != null && desc2 != null)
					return desc1.compareToIgnoreCase(desc2);
			}
			return 0;
		}
	}
}
