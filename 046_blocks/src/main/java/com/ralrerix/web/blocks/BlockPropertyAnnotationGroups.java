package com.ralrerix.web.blocks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A set of named annotation groups, kept in the order in which they were added.
 */
public class BlockPropertyAnnotationGroups {

	/**
	 * Null until the first group is added. A LinkedHashMap keeps groups in the order they were
	 * added, which index lookup depends on.
	 */
	private Map<String,BlockPropertyAnnotationGroup> groups;

	BlockPropertyAnnotationGroups() {
	}

	/**
	 * 
	 * @return the number of groups contained in this group list.
	 */
	public int numGroups() {
		if (groups == null) {
			return 0;
		} else {
			return groups.size();
		}
	}
	
	/**
	 * Position lookup walks the map in insertion order. Index 0 is the first group added.
	 */
	public BlockPropertyAnnotationGroup getGroup(int index) {
		if (groups == null || index < 0 || index >= groups.size()) {
			throw new IllegalArgumentException("Invalid group index: " + index + ", Size: " + (groups == null ? 0 : groups.size()));
		}
		Iterator iter = groups.entrySet().iterator();
		int count = -1;
		while (iter.hasNext()) {
			count++;
			BlockPropertyAnnotationGroup g = (BlockPropertyAnnotationGroup) ((Map.Entry)iter.next()).getValue();
			if (count == index) {
				return g;
			}
		}
		throw new IllegalArgumentException("Invalid group index: " + index + ", Size: " + groups.size());
	}
	
	public BlockPropertyAnnotationGroup getGroup(String name, boolean addIfMissing) {
		// An existing group is returned as is. It is never replaced, so repeated specs merge into
		// it.
		if (groups != null && groups.containsKey(name)) {
			return (BlockPropertyAnnotationGroup) groups.get(name);
		} else if (addIfMissing) {
			if (groups == null) {
				groups = new LinkedHashMap<String,BlockPropertyAnnotationGroup>();
			}
			BlockPropertyAnnotationGroup g = new BlockPropertyAnnotationGroup(name);
			groups.put(name, g);
			return g;
		} else {
			return null;
		}
	}
	
	/**
	 * Checks to see if an Annotation Group with the name specified exists.
	 * @param groupName
	 * @return true if a group exists that has the name specified, false otherwise.
	 */
	public boolean hasGroup(String groupName) {
		if (groups == null) {
			return false;
		} else {
			return groups.containsKey(groupName);
		}
	}

	/**
	 * Parses an annotation specification. The format is a space separated list of
	 * group:annotation[=value][;annotation[=value]...]
	 * 
	 * For example:
	 * AnnotationGroup1:annotation1=value1;annotation2 AnnotationGroup2:annotation1=value1
	 * 
	 * @param spec
	 * @throws Exception
	 */
	void parseAnnotationSpec(String spec) throws Exception {
		// First split at the space, resulting in a list of Annotation groups
		StringTokenizer st = new StringTokenizer(spec, " ");
		
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// Only the first ':' splits, so the annotation part may contain further colons.
			int i = s.indexOf(':');
			if (i < 0) {
				throw new Exception("Invalid Annotation specification: Missing group name: " + s);
			}
			String groupName = s.substring(0,i); 
			if (groupName.equals("")) {
				throw new Exception("Invalid Annotation specification: group name is missing: " + s);
			}
			String annots = s.substring(i+1);
			// A spec like "Group:" is accepted but creates no group, because getGroup is never
			// called for it.
			if (annots.equals("")) {
				// skip it
				continue;
			}
			// A group named more than once in one spec is merged; later annotation values override
			// earlier ones.
			getGroup(groupName, true).parseGroupSpec(annots);
		}
	}

	/**
	 * Copies all the AnnotationGroups in the parameter into this set of
	 * AnnotationGroups. Groups with the same name are merged.
	 * 
	 * @param groups
	 */
	void importGroups(BlockPropertyAnnotationGroups groups) {
		BlockPropertyAnnotationGroup group1, group2;
		
		for (int i=0; i<groups.numGroups(); i++) {
			group1 = groups.getGroup(i);
			// Groups missing here are created, and then annotations are merged name by name.
			group2 = getGroup(group1.getGroupName(), true);
			group2.importGroup(group1);
		}
	}
}
