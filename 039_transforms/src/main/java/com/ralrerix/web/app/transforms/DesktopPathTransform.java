/*
 * Path rendering that draws the up button with no event attached and shows the project name as the
 * last item of the path.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

public class DesktopPathTransform extends PathTransform {

	public void renderParentUpButton(MarkupOutput out) {
		if (!canRenderParentUpButton()) {
			return;
		}

		renderSimpleButton(out, null, getDescriptor(152), "tbReturn");
	}

	public void renderCurrentItem(MarkupOutput out) {
		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("mstrPathLast");

		// The link text is the project name, not a folder name.
		renderSimpleLink(span.getContent(), null, this._pathBean.getProjectName(), cssItemNameCache, _showLink);

		span.render(out);
	}
}
