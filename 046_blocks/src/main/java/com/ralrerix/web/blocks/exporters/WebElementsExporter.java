/*
 * Exports a WebElements collection as a BlockList with one "Element" Block per element. It walks
 * the collection by index and hands each element to WebElementExporter, which the factory maps to
 * WebElement.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;

import java.util.Iterator;

/**
 *	This is the BlockExporter class for WebElements objects 
 */
class WebElementsExporter extends BlockExporterCollectionBase {

	WebElementsExporter() {
		super(WebElement.class);
	}

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************
	protected Iterator<Object> getElementsIterator(Object sourceObject) {

		final WebElements webElements = (WebElements) sourceObject;
		// Size is captured when the iterator is created; a null collection yields 0, so hasNext is
		// false at once. next reads by index and remove does nothing.
		final int size = (webElements == null) ? 0 : webElements.size();

		return new Iterator<Object>() {
			int i = 0;

			public boolean hasNext() {
				return (i<size);
			}

			public Object next() {
				return webElements.get(i++);
			}

			public void remove() { }			
		};
	}

} // end class WebElementsExporter
