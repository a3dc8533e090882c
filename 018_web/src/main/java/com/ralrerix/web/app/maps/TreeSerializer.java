package com.ralrerix.web.app.maps;

import java.util.List;

/**
 * Writes a tree of named values (the answer to a lookup request): each node has text values,
 * list values and child nodes, each under a name.
 */
public interface TreeSerializer {

	/**
	 * Writes this node and its children into the builder.
	 */
	void serialize(StringBuilder out);

	/**
	 * Adds a child node under the name and returns it.
	 */
	TreeSerializer addChildSerializer(String name);

	void setValue(String key, String value);

	<T> void setValue(String key, List<T> list);
}
