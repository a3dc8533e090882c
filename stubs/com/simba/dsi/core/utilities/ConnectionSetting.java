/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection setting reported back as missing: its label and the values to choose from.
 * The type is 0 for optional, 1 for required.
 */
public class ConnectionSetting {
	private final int type;
	private String label;
	private final List<Variant> values = new ArrayList<>();

	public ConnectionSetting(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void insertValue(Variant value) {
		values.add(value);
	}

	public List<Variant> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return label + "=" + values;
	}
}
