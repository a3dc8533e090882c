package com.ralrerix.web.app.maps.kml;

import com.ralrerix.web.app.maps.GeoData;

import java.util.HashMap;
import java.util.Map;

/**
 * A Placemark of a KML file: its position in the file, its name ("Unknown" until the file gives
 * one), the type code of its geometry, its geometry and the properties read from its extended
 * data.
 */
public class KMLObject {

	private final int index;
	private String name = "Unknown";
	private int type;
	private GeoData geoData;
	private final Map<String, String> properties = new HashMap<String, String>();

	public KMLObject(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public GeoData getGeoData() {
		return geoData;
	}

	public void setGeoData(GeoData geoData) {
		this.geoData = geoData;
	}

	/**
	 * Keeps the value of the property; text given in several pieces for one property is joined.
	 */
	public void addProperty(String key, String value) {
		String old = properties.get(key);
		properties.put(key, old == null ? value : old + value);
	}

	/**
	 * @return the value of the property, null if the Placemark has none
	 */
	public String getPropertyValue(String key) {
		return properties.get(key);
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
