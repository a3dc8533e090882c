/*
 * Exports a WebProperties collection through an index-based iterator, letting the base class skip
 * elements that isQualifiedElement rejects.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;

import java.util.Iterator;

class WebPropertiesExporter extends BlockExporterCollectionBase {

	WebPropertiesExporter() {
		super(WebProperty.class);
	}

	protected Iterator<Object> getElementsIterator(final Object collectionObject) {
		final WebProperties properties = (WebProperties) collectionObject;
		// A null collection gives 0 properties, so hasNext is false from the start.
		final int nProperties = properties == null ? 0 : properties.size();

		return new Iterator<Object>() {

			int i = 0;

			public boolean hasNext() {
				return i < nProperties;
			}

			public Object next() {
				return properties.get(i++);
			}

			public void remove() {
				// Unused
			}
		};
	}

	/**
	 * Only properties whose getUseDefault is false are exported; a property left at its default is
	 * dropped.
	 */
	protected boolean isQualifiedElement(final Object element) {
		return !((WebProperty) element).getUseDefault();
	}

}
