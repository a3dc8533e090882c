/*
 * Renders the last entry of the report page's path trail as a span with class mstrPathLast that
 * wraps a link built by renderSimpleLink. The label depends on context: a design-mode frame or an
 * archived report message adds a descriptor text before the display name. A normal report uses its
 * display name alone, and any other bean is rendered by PathTransform.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.tags.Tag;

public class ReportPathTransform extends PathTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportPathTransform";
	/**
	 * Renders the current item.
	 * @param out
	 */
	public void renderCurrentItem(MarkupOutput out) {
		
		Tag tag = null;
		try {
			// design mode 1 prefixes the name with descriptor 2527
			if(getObjectBean().getParent() instanceof ReportFrameBean && ((ReportFrameBean)getObjectBean().getParent()).getDesignMode() == 1) {
				tag = getTagsFactory().newSpanTag();
				tag.setCssClass("mstrPathLast");				
				// The descriptor text and the display name are joined with one space, so the link
				// reads as prefix, space, then name.
				renderSimpleLink(tag.getContent(), _event, getDescriptor(2527) + " " + getObjectBean().getDisplayName(), cssItemNameCache, _showLink);
				tag.setAttribute("title", getObjectBean().getObjectName());
				tag.render(out);
			} else if(getObjectBean() instanceof ReportBean) {
				try {
					// An archived message gets descriptor 2657 as its prefix. Unlike the other
					// branches, no title attribute is set here.
					if(((ReportBean)getObjectBean()).getReportInstance().getMessage().isArchivedMessage()) {
						tag = getTagsFactory().newSpanTag();
						tag.setCssClass("mstrPathLast");				
						renderSimpleLink(tag.getContent(), _event, getDescriptor(2657) + " " + getObjectBean().getDisplayName(), cssItemNameCache, _showLink);
						tag.render(out);
					} else {
						// A null or empty display name writes nothing, not even the span.
						if (getObjectBean().getDisplayName() != null && getObjectBean().getDisplayName().length()>0) {
							tag = getTagsFactory().newSpanTag();
							tag.setCssClass("mstrPathLast");				
							renderSimpleLink(tag.getContent(), _event, getObjectBean().getDisplayName(), cssItemNameCache, _showLink);
							tag.setAttribute("title", getObjectBean().getObjectName());
							tag.render(out);
						}
					}
					
				} catch (Exception e) {
					// Any exception from reading the report instance or its message falls back to
					// the parent class rendering instead of failing.
					super.renderCurrentItem(out);
				}
			} else {
				super.renderCurrentItem(out);
			}
		} catch (WebBeanException e) {
			// A WebBeanException from the bean lookups is only logged at WARNING level, so the
			// caller never sees it.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCurrentItem", "EXCEPTION", e);
		}
		
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	public String getDescription() {
		return "Implementation of the {@link PathTransform} used on the report page.";
	}

}
