/*
 * Exports a WebPrompts collection by walking it with an index-based iterator and choosing, per
 * element, the exporter registered for its most specific prompt class.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPrompts;

import java.util.Iterator;

class WebPromptsExporter extends BlockExporterCollectionBase {

	WebPromptsExporter() {
		super(WebPrompt.class);
	}

	protected Iterator<Object> getElementsIterator(final Object collectionObject) {
		final WebPrompts prompts = (WebPrompts) collectionObject;
		// The size is taken once, and a null collection yields 0, so the iterator is empty and
		// next is never reached.
		final int size = prompts == null ? 0 : prompts.size();
		return new Iterator<Object>() {

			int i = 0;

			public boolean hasNext() {
				return i < size;
			}

			public Object next() {
				return prompts.get(i++);
			}

			// Left empty, so remove neither removes anything nor throws.
			public void remove() {
				// Unused
			}
		};
	}

	/**
	 * The elements-prompt check runs after the constant-prompt check, so an object matching both
	 * gets the WebElementsPrompt exporter; anything else uses WebPrompt's.
	 */
	protected BlockExporter getElementExporter(final Object inputObject) {
		Class<?> elementClass = WebPrompt.class;
		if (inputObject instanceof WebConstantPrompt) {
			elementClass = WebConstantPrompt.class;
		}
		if (inputObject instanceof WebElementsPrompt) {
			elementClass = WebElementsPrompt.class;
		}
		return blockExporterFactory.getExporter(elementClass);
	}

}
