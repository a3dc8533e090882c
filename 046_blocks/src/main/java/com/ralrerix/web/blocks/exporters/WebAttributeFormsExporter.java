/*
 * Exports a WebAttributeForms collection as a BlockList with one Block per form. The collection
 * base class walks the forms, and WebAttributeFormExporter, resolved through the factory, exports
 * each one.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;

import java.util.Iterator;

/**
 *	This is the BlockExporter class for WebAttributeForms objects 
 */
class WebAttributeFormsExporter extends BlockExporterCollectionBase {

	WebAttributeFormsExporter() {
		// The factory maps WebAttributeForm to WebAttributeFormExporter, which becomes the
		// exporter for every element.
		super(WebAttributeForm.class);
	}	

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************
	protected Iterator<Object> getElementsIterator(Object sourceObject) {

		final WebAttributeForms webAttributeForms = (WebAttributeForms) sourceObject;
		// Size is read once here; a null collection gives 0, so the iterator yields nothing.
		final int size = (webAttributeForms == null) ? 0 : webAttributeForms.size();

		return new Iterator<Object>() {
			int i = 0;

			public boolean hasNext() {
				return (i<size);
			}

			public Object next() {
				return webAttributeForms.get(i++);
			}

			public void remove() { }			
		};
	}

} // end class WebAttributeFormsExporter
