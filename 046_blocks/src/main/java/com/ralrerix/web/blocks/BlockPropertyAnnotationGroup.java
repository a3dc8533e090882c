package com.ralrerix.web.blocks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A BlockPropertyAnnotationGroup is a named group of annotations, each with a name and
 * an optional value. The annotations keep the order in which they were added.
 * 
 * Annotation names are unique within a group and are used as the lookup key.
 */
public class BlockPropertyAnnotationGroup {

	/**
	 * The name is set once here and has no setter, so it stays equal to the key this group is
	 * stored under in BlockPropertyAnnotationGroups.
	 */
	private String groupName;
	/**
	 * Created on first add, so null means "no annotations". Every reader checks for null before
	 * touching it.
	 */
	private Map<String,BlockPropertyAnnotation> annotations;
	
	/**
	 * @param groupName the name of this group
	 */
	BlockPropertyAnnotationGroup(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * 
	 * @return the name of this group
	 */
	public String getGroupName() {
		return groupName;
	}
	
	/**
	 * 
	 * @return the number of annotations contained in this group.
	 */
	public int numAnnotations() {
		if (annotations == null) {
			return 0;
		} else {
			return annotations.size();
		}
	}
	
	/**
	 * Finding an annotation by position walks the map in insertion order, so a full loop over all
	 * indexes costs quadratic time. Index 0 is the first annotation added.
	 */
	public BlockPropertyAnnotation getAnnotation(int index) {
		if (annotations == null || index < 0 || index >= annotations.size()) {
			throw new IllegalArgumentException("Invalid annotation index: " + index + ", Size: " + (annotations == null ? 0 : annotations.size()));
		}
		// Counting starts at -1 so that the first entry seen gets index 0.
		Iterator iter = annotations.entrySet().iterator();
		int count = -1;
		while (iter.hasNext()) {
			count++;
			BlockPropertyAnnotation a = (BlockPropertyAnnotation) ((Map.Entry)iter.next()).getValue();
			if (count == index) {
				return a;
			}
		}
		// Not reached after the range check above; it only satisfies the compiler's need for a
		// return or throw.
		throw new IllegalArgumentException("Invalid annotation index: " + index + ", Size: " + annotations.size());
	}
	
	/**
	 * 
	 * @return boolean True if the named annotation exists in this section, false otherwise.
	 */
	public boolean hasAnnotation(String name) {
		return ((annotations != null) && (annotations.containsKey(name)));
	}

	/**
	 * Returns the named annotation from this section with optional creation capability.
	 * 
	 * @param name The name of the annotation.
	 * @param addIfMissing If no annotation by the specified name exists and this parameter is true, 
	 * 					a new annotation with the specified name will be returned and registered with the section. 
	 * 					If this parameter is false and no annotation by the specified name
	 * 					exists, null will be returned.
	 * @return An Annotation object.
	 */
	public BlockPropertyAnnotation getAnnotation(String name, boolean addIfMissing) {
		// An existing annotation is returned unchanged. Adding a name that is already present
		// never replaces its object or value.
		if (annotations != null && annotations.containsKey(name)) {
			return (BlockPropertyAnnotation) annotations.get(name);
		} else if (addIfMissing) {
			if (annotations == null) {
				// A LinkedHashMap keeps insertion order, which the index-based getAnnotation
				// depends on.
				annotations = new LinkedHashMap<String,BlockPropertyAnnotation>();
			}
			BlockPropertyAnnotation a = new BlockPropertyAnnotation(name);
			annotations.put(name, a);
			return a;
		} else {
			return null;
		}
	}

	/**
	 * Adds a new annotation to this section. If an annotation by this name already exists then an 
	 * Exception is thrown.
	 * 
	 * @param name The name of the annotation.
	 * @return The newly added annotation.
	 */
	public BlockPropertyAnnotation addAnnotation(String name) {
		if (hasAnnotation(name)) {
			throw new IllegalArgumentException("Annotation '" + name + "' already exists in group '" + groupName + "'");
		} else {
			return getAnnotation(name, true);
		}
	}
	
	/**
	 * Copies the values of all annotations of the given group into this group,
	 * adding the annotations that are missing here.
	 * 
	 * @param srcGroup the group to copy from
	 */
	void importGroup(BlockPropertyAnnotationGroup srcGroup) {
		BlockPropertyAnnotation annot1, annot2;
		for (int i=0; i<srcGroup.numAnnotations(); i++) {
			annot1 = srcGroup.getAnnotation(i);
			// A name that already exists here keeps its object and position; only its value is
			// overwritten, even with a null source value.
			if (this.hasAnnotation(annot1.getName())) {
				annot2 = this.getAnnotation(annot1.getName(), false);
			} else {
				annot2 = this.addAnnotation(annot1.getName());
			}
			annot2.setValue(annot1.getValue());
		}
	}
	
	/**
	 * 
	 * @param spec annotationName[=annotationValue][;annotationName[=annotationValue]...]
	 * @throws Exception 
	 */
	void parseGroupSpec(String spec) throws Exception {
		// Empty tokens are skipped by StringTokenizer, so "a;;b" yields just a and b. Example:
		// "x=1;y" gives x="1" and y with a null value.
		StringTokenizer st = new StringTokenizer(spec, ";");
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c". A trailing
			// "a=" gives an empty, non-null value.
			int i = token.indexOf('=');
			String name, value;
			if (i < 0) {
				name = token;
				value = null;
			} else {
				name = token.substring(0,i);
				value = token.substring(i+1);
			}
			if (name.equals("")) {
				throw new Exception("Invalid Annotation Group specification: Missing name: " + token);
			}
			// Repeating a name in the spec keeps one annotation; the last value wins.
			getAnnotation(name, true).setValue(value);
		}
	}
}
