/*
 * Renders the home button as a simple tbHome button firing the open-home event, skipped when
 * canRenderHomeButtton is false.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

public class CurrentItemTransform extends PathTransform {

    @Override
    public void renderHomeButton(MarkupOutput out) {
        if (!canRenderHomeButtton())
            return;

        this.renderSimpleButton(out, getOpenHomeEvent(),
            getDescriptor(1),
            "tbHome");
    }
}
