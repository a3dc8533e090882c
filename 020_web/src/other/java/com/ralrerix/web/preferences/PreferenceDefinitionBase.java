/*
 * Abstract base for a preference definition. It holds the name, value, description, type, scope,
 * allowed levels, cluster-propagation flag and allowable values. Subclasses supply validation and
 * the reading and writing of XML attributes. buildXml wraps the subclass's attributes in a "pr"
 * element, and toString returns that XML. A definition may also hold PreferencesMapSources, which
 * give a preferences map for a level and cache hint.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class PreferenceDefinitionBase implements PreferenceDefinition {
	// ivars
	protected String _name;
	protected String _description = "";
	protected String _value = "";
	protected String _type = "";
	protected PreferenceLevel _scope;
	protected PreferenceLevels _levels;
	/**
	 * Definitions propagate across the cluster unless this is set to false.
	 */
	protected boolean _clusterPropagate = true;
	protected List<PreferenceAllowableValue> _allowableValues = new ArrayList<PreferenceAllowableValue>();

	private PreferencesMapSources preferencesMapSources;

	// PreferenceDefinition methods
	public String getName() {
		return _name;
	}

	/**
	 * The value is the empty String until set.
	 */
	public String getValue() {
		return _value;
	}

	public void setValue(String v) {
		_value = v;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String d) {
		_description = d;
	}

	public PreferenceLevel getScope() {
		return _scope;
	}

	/**
	 * The level must not be null.
	 */
	public void setScope(PreferenceLevel p) throws IllegalArgumentException {
		if (p == null) {
			throw new IllegalArgumentException(
					"Preference level cannot be null");
		}
		_scope = p;
	}

	/**
	 * A null type is stored as the empty String.
	 */
	public void setType(String t) {
		_type = (t == null) ? "" : t;
	}

	public String getType() {
		return _type;
	}

	public void setClusterPropagate(boolean b) {
		_clusterPropagate = b;
	}

	public boolean clusterPropagate() {
		return _clusterPropagate;
	}

	// allowable value methods
	public List<PreferenceAllowableValue> getAllowableValues() {
		// The live list is returned, so callers that add or remove entries change this definition
		// directly.
		return _allowableValues;
	}

	// end interface methods

	protected abstract void validate(String name, Preferences prefs, Object v)
			throws PreferencesException;

	// Used by the XML builder.
	protected abstract void buildXmlAttributes(final XMLBuilder xmlbuilder);

	// Used by the XML builders and parsers.
	protected abstract void setAttributes(final Attributes atts,
			PreferenceLevels levels) throws PreferencesException;

	// Used by the XML builders and parsers.
	protected abstract void setAttributes(final Attributes atts,
			PreferenceLevels levels, boolean replaceValuesOnly)
			throws PreferencesException;

	void setPreferencesMapSources(PreferencesMapSources sources) {
		preferencesMapSources = sources;
	}

	PreferencesMapSources getPreferenceMapSources() {
		return preferencesMapSources;
	}

	PreferencesMap getPreferencesMap(PreferenceLevel level, CacheHint hint) {
		// Returns null when no sources have been set; otherwise the lookup is left to the sources.
		return (preferencesMapSources != null) ? preferencesMapSources.get(
				level, hint) : null;
	}

	// Used by the XML builder.
	void buildXml(XMLBuilder xmlBuilder) {
		// The order matters: the child element is opened, the subclass writes its attributes into
		// it, and then it is closed, so buildXmlAttributes must only add attributes.
		xmlBuilder
				.addChild("pr");

		buildXmlAttributes(xmlBuilder);

		xmlBuilder.closeElement();
	}

	protected void setEnumPreferenceLevels(final PreferenceLevels levels) {
		if (levels == null) {
			// Unlike setScope, a null here raises an unchecked MSTRUncheckedException.
			throw new MSTRUncheckedException(
					"PreferenceLevels enumeration cannot be null.");
		}
		_levels = levels;
	}

	protected PreferenceLevels getEnumPreferenceLevels() {
		return _levels;
	}

	protected void setName(String name) {
		_name = name;
	}

	@Override
    public String toString() {
		// A fresh builder is used on each call, so the string always reflects the current field
		// values.
		XMLBuilder xmlBuilder = new XMLBuilder();
		buildXml(xmlBuilder);
		return xmlBuilder.getBuffer().toString();
	}
	
}
