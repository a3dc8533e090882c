/*
 * Builds hyperlink navigation menus for report grid cells so that each hyperlink entry also
 * carries a script that generates a hyperlink sub menu in the portlet.
 * getComposedContextMenuBuilder picks a builder by cell type. Metric headers and metric values use
 * the metric builder, other headers use the header builder, titles use the title builder, and
 * anything else gets the invalid builder. The title, header and metric builders differ in where
 * they find the hyperlinks and the position, and each reports through isValid whether that source
 * exists. All three extend PortletAbstractHyperLinkNavigationContextMenuBuilder, whose
 * processHyperLinkElement adds each entry together with its scripts.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellMetricValue;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.ComposedContextMenuBuilder;
import com.ralrerix.web.app.transforms.contextmenus.ReportCellHyperLinkNavigation;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTitle;

public class PortletReportCellHyperLinkNavigation extends ReportCellHyperLinkNavigation {
    public PortletReportCellHyperLinkNavigation(Shortcut inItem) {
        super(inItem);
    }

    /**
     * Return ComposedContextMenuBuilder based on the Context of the cell
     * The builder should be order sensitive
     */
    protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext inContext) {
    	ComposedContextMenuBuilder cellMenuBuilder = null;
    	// Every branch casts the context to ReportGridDisplayCell.Context, so a context of any
    	// other type throws ClassCastException.
    	if(this.getCell(inContext) instanceof ReportGridCellHeader){
            // A header is tested for being a metric before the plain header builder is chosen.
            if(((ReportGridCellHeader)this.getCell(inContext)).isMetric())
                cellMenuBuilder = MetricHyperLinkNavigationContextMenuBuilder.getInstanceForHeader((ReportGridDisplayCell.Context)inContext);
            else 
                cellMenuBuilder = new HeaderHyperLinkNavigationContextMenuBuilder((ReportGridDisplayCell.Context)inContext);
    	}
    	else if(this.getCell(inContext) instanceof ReportGridCellMetricValue){
    		cellMenuBuilder = MetricHyperLinkNavigationContextMenuBuilder.getInstanceForMetricValue((ReportGridDisplayCell.Context)inContext);
    	}
    	else if(this.getCell(inContext) instanceof ReportGridCellTitle){
    		cellMenuBuilder = new TitleHyperLinkNavigationContextMenuBuilder((ReportGridDisplayCell.Context)inContext);
    	}
    	else {
            cellMenuBuilder = new InvalidHyperLinkNavigationContextMenuBuilder((ReportGridDisplayCell.Context)inContext);
    	}

    	return cellMenuBuilder;
    }

    private static class TitleHyperLinkNavigationContextMenuBuilder extends PortletAbstractHyperLinkNavigationContextMenuBuilder{
        public TitleHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context inParentContext){
            super(inParentContext);
        }

        /**
         * return the display cell
         */
        protected ReportGridCellTitle getDisplayCell() {
            // Casts the display cell to a title cell, the cell type for which
            // getComposedContextMenuBuilder creates this builder.
            return (ReportGridCellTitle)((ReportGridDisplayCell.Context)(this.getContext())).getDisplayCell();
        }

        @Override
        protected WebHyperLinks getHyperLinks(){
        	// Returns null when there is no title or when reading its template unit throws
        	// WebObjectsException.
        	try {
                if(getWebTitle() == null)
                    return null;
                
				return getWebTitle().getWebTemplateUnit().getHyperLinks();
			} catch (WebObjectsException e) {
				return null;
			}
        }

        /**
         * Returns the title information.
         *
         * @return
         */
        protected WebTitle getWebTitle(){
            return getDisplayCell().getWebTitle();
        }

        /**
         * Returns the position of the title.
         *
         * @return
         */
        protected int getPosition(){
            // Needs a title; isValid reports whether one exists.
            return ((WebTitle)getWebTitle()).getPosition();
        }

        /* (non-Javadoc)
         * @see com.ralrerix.web.app.transforms.contextmenus.HyperLinkNavigationContextMenuBuilder#isValid()
         */
        public boolean isValid() {
        	// Valid only when the title exists and has a template unit; a WebObjectsException
        	// counts as invalid.
        	try {
				return getWebTitle() != null && getWebTitle().getWebTemplateUnit() != null;
			} catch (WebObjectsException e) {
				return false;
			}
        }

    }

    private static class HeaderHyperLinkNavigationContextMenuBuilder extends PortletAbstractHyperLinkNavigationContextMenuBuilder{
        public HeaderHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context inParentContext) {
            super(inParentContext);
        }

        /**
         * Return the GridHeader cell
         *
         * @return
         */
        protected ReportGridCellHeader getDisplayCell() {
            // Casts the display cell to a header cell, the cell type for which this builder is
            // chosen.
            return (ReportGridCellHeader)((ReportGridDisplayCell.Context)(this.getContext())).getDisplayCell();
        }

        /**
         * Return WebHeader
         * @return
         */
        protected WebHeader getWebHeader() {
            return getDisplayCell().getWebHeader();
        }

        /**
         * Links come from the template unit of the header's title, and the result is null when
         * there is no header, no title, or a WebObjectsException.
         */
        protected WebHyperLinks getHyperLinks(){
        	try {
				if(getWebTitle() == null ) 
					return null;
               return getWebTitle().getWebTemplateUnit().getHyperLinks();
			} catch (WebObjectsException e) {
				return null;
			}
        }

        protected WebTitle getWebTitle(){
            // A missing header gives null here instead of an exception.
            if(getWebHeader() != null)
                return getWebHeader().getTitle();
            else 
                return null;
        }

        protected int getPosition(){
            return ((WebTitle)getWebTitle()).getPosition();
        }

        /* (non-Javadoc)
         * @see com.ralrerix.web.app.transforms.contextmenus.HyperLinkNavigationContextMenuBuilder#isValid()
         */
        public boolean isValid() {
        	// The same test as the title builder, applied to the header's title.
        	try {
				return getWebTitle() != null && getWebTitle().getWebTemplateUnit() != null;
			} catch (WebObjectsException e) {
				return false;
			}
        }
    }

    private static class MetricHyperLinkNavigationContextMenuBuilder extends PortletAbstractHyperLinkNavigationContextMenuBuilder{
        /**
         * The two factory methods differ only in how they read the metric from the cell; the
         * constructor is private, so these are the only way to create this builder.
         */
        private static MetricHyperLinkNavigationContextMenuBuilder getInstanceForHeader(ReportGridDisplayCell.Context inParentContext) {
        	WebTemplateMetric tm = ((ReportGridCellHeader)inParentContext.getDisplayCell()).getWebTemplateMetric(true);
            return new MetricHyperLinkNavigationContextMenuBuilder(inParentContext, tm);
        }

        private static MetricHyperLinkNavigationContextMenuBuilder getInstanceForMetricValue(ReportGridDisplayCell.Context inParentContext) {
            WebTemplateMetric tm = ((ReportGridCellMetricValue)inParentContext.getDisplayCell()).getWebTemplateMetric();
            return new MetricHyperLinkNavigationContextMenuBuilder(inParentContext, tm);
        }

        private MetricHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context inParentContext, WebTemplateMetric tm) {
            super(inParentContext);
            this.tm = tm;
        }

        /**
         * Return the GridHeader cell
         * @return
         */
        protected ReportGridCellHeader getDisplayCell() {
            return (ReportGridCellHeader)((ReportGridDisplayCell.Context)(this.getContext())).getDisplayCell();
        }

        protected WebHyperLinks getHyperLinks(){
        	try {
				// Reads the links from the metric and returns null on WebObjectsException; a null
				// tm is the case that isValid reports as invalid.
				return this.tm.getHyperLinks();
			} catch (WebObjectsException e) {
                return null;
			}
        }

        protected int getPosition(){
            // Reports one less than the metric's position; for example, position 3 gives 2.
            return this.tm.getPosition() - 1;
        }

        protected WebTitle getWebTitle(){
            // Metric builders have no title, so this is always null.
            return null;
        }

        /**
         * Set only by the constructor, and null when the cell provided no template metric.
         */
        WebTemplateMetric tm = null;

        /* (non-Javadoc)
         * @see com.ralrerix.web.app.transforms.contextmenus.HyperLinkNavigationContextMenuBuilder#isValid()
         */
        public boolean isValid() {
            return tm != null;
        }
    }

	protected abstract static class PortletAbstractHyperLinkNavigationContextMenuBuilder extends AbstractHyperLinkNavigationContextMenuBuilder {

		public PortletAbstractHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context inParentContext) {
			super(inParentContext);
		}
		
        /**
         * @param inWebHyperLink
         * @param inIndex
         */
        protected void processHyperLinkElement(WebHyperLink inWebHyperLink,
                int inIndex) {
               // Adds one entry to the sub menu for each hyperlink, labelled with the HTML-encoded
               // display text and running the script that getJSCode returns for this link and
               // index.
               ContextMenu parent = getSubMenu();
               String name = null; 

               String jsCode = getJSCode(inWebHyperLink, inIndex);
               name = (String)HTMLHelper.encode(inWebHyperLink.getDisplayText());
               ContextMenuItem menuItem = parent.addItem(name, jsCode);

               StringBuilder jsBuilder = new StringBuilder();
               // The show script passes the manager name of the context menu manager's menu, the
               // new item's name and the click script in double quotes; for example,
               // mstrPortlet.generateHyperLinkSubMenu('m','item1',"js");.
               jsBuilder.append("mstrPortlet.generateHyperLinkSubMenu(")
                   .append("'").append(getContext().getContextMenuManager().getMenu().getManagerName()).append("',")
                   .append("'").append(menuItem.getName()).append("',")
                   .append("\"").append(jsCode).append("\"")
                   .append(");");

               menuItem.showItem(jsBuilder.toString());
               // The enable script, which calls ogrid.commands.queryEnabled('dynLinks') when a
               // grid with commands is found, is added only if includeDynAnswer finds an answer
               // mode of 4, 6 or 7.
               if (inWebHyperLink != null   && this.includeDynAnswer(inWebHyperLink) ) {
                  menuItem.enableItem("var ogrid = ralrerix.findBone(ralrerix.activeCXMenu); if(ogrid && ogrid.commands)ogrid.commands.queryEnabled('dynLinks')");
              }
          }
		
		private boolean includeDynAnswer(WebHyperLink link){
			// Stops at the first answer whose mode is 4, 6 or 7; modes 1 and 6 give true at the
			// second answer, and an empty answer list gives false.
			WebHyperLinkAnswers answers = link.getAnswers();
			for(int i=0; i<answers.size(); i++){
				int mode = answers.get(i).getAnswerMode();
				if(mode == 4 || mode == 6
						|| mode == 7)
					return true;
				
			}
			return false;
		}
	}
}
