/*
 * Builds the HTML for a row of tabs with the selected tab's contents below it. Callers register
 * tabs with addTab and set styles, images and switch options through the setters. generateOutput
 * then reads those fields and writes two tables: a row of tab cells, each built by renderTab,
 * followed by one cell that wraps the contents. An unselected tab with parameters switches either
 * through a POST form (renderFormSwitch) or through a link (renderLinkSwitch); useForm chooses
 * which. Nothing is reset after output, so each call renders the current settings again.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a row of tabs above the contents of the selected tab. A tab switches through a link,
 * built from the URL parameters of the tab, or through a form holding the hidden inputs of the tab.
 */
public class TabControlHelper {

    /** Tabs aligned to the left of the row; the other alignment spreads them over the row. */
    private static final int ALIGNMENT_LEFT = 1;

    /**
     * Tabs render in the order they were added, and only the final one can take the last-tab
     * style; two tabs with the same id both match selectedTab.
     */
    private final List<Tab> tabs = new ArrayList<Tab>();

    /**
     * extraUrl is joined to every link after an '&'; extraInput is markup written inside every
     * switch form.
     */
    private String extraUrl = "";
    private String extraInput = "";
    /**
     * Only checked for null: with useDHTML set, a non-null manager adds the submitLink onclick to
     * each link.
     */
    private EventManager eventManager = null;
    private boolean useForm = true;
    private boolean useDHTML = false;
    private boolean useIFrame = false;
    /**
     * Only ALIGNMENT_LEFT is told apart; any other value, the default 0 included, stretches the
     * tab table to full width and lets the last tab use its last-tab style.
     */
    private int tabAlignment = 0;
    /**
     * While this is null no tab is selected, because renderTab also requires a non-null tab id to
     * match it.
     */
    private String selectedTab = null;
    private String basePath = "";
    private String switchTabsFormTarget = "";
    /**
     * Written as the CELLPADDING of the table that holds the contents.
     */
    private int borderPadding = 0;
    private String styleBorderColor = "";
    private String styleSelectedTab = "";
    private String styleUnselectedTab = "";
    private String styleSelectedText = "";
    private String styleUnselectedText = "";
    private String styleSelectedImageCell = "";
    private String styleUnselectedImageCell = "";
    /**
     * Used for the last tab only when the style for its state is non-empty and the row is not
     * left-aligned; the unselected one also styles the filler cell of a left-aligned row.
     */
    private String styleSelectedLastTab = "";
    private String styleUnselectedLastTab = "";
    /**
     * A null image for a state leaves out the image cell after tabs in that state.
     */
    private String imageSelectedTab = null;
    private String imageUnselectedTab = null;
    private MarkupOutput contents = null;

    /** One tab: its id, label, switch parameters, the markup around the label and its tooltip. */
    private static class Tab {
        final String id;
        final String label;
        /**
         * In link mode this is the start of the href; in form mode it is markup written inside the
         * form. Null or empty shows the label with no switch.
         */
        final String parameters;
        /**
         * Raw markup written around the label span as it is; null is skipped.
         */
        final String left;
        final String right;
        final String tooltip;

        Tab(String id, String label, String parameters, String left, String right, String tooltip) {
            this.id = id;
            this.label = label;
            this.parameters = parameters;
            this.left = left;
            this.right = right;
            this.tooltip = tooltip;
        }
    }

    /**
     * @param appContext The application context, whose image folder is the default base path of the
     *        tab images
     */
    public TabControlHelper(AppContext appContext) {
        if (appContext != null) {
            // Without an application context the base path stays empty until setBasePath is
            // called.
            basePath = appContext.getResourcesFolder("Image");
        }
    }

    public void addTab(String id, String label, String parameters, String left, String right) {
        addTab(id, label, parameters, left, right, null);
    }

    public void addTab(String id, String label, String parameters, String left, String right, String tooltip) {
        tabs.add(new Tab(id, label, parameters, left, right, tooltip));
    }

    public int getSize() {
        return tabs.size();
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public void setExtraInput(String extraInput) {
        this.extraInput = extraInput;
    }

    public void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    public void setUseForm(boolean useForm) {
        this.useForm = useForm;
    }

    public void setUseDHTML(boolean useDHTML) {
        this.useDHTML = useDHTML;
    }

    public void setUseIFrame(boolean useIFrame) {
        this.useIFrame = useIFrame;
    }

    public void setTabAlignment(int tabAlignment) {
        this.tabAlignment = tabAlignment;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setSwitchTabsFormTarget(String switchTabsFormTarget) {
        this.switchTabsFormTarget = switchTabsFormTarget;
    }

    public void setBorderPadding(int borderPadding) {
        this.borderPadding = borderPadding;
    }

    public void setStyleBorderColor(String styleBorderColor) {
        this.styleBorderColor = styleBorderColor;
    }

    public void setStyleTab(String selected, String unselected) {
        this.styleSelectedTab = selected;
        this.styleUnselectedTab = unselected;
    }

    public void setStyleText(String selected, String unselected) {
        this.styleSelectedText = selected;
        this.styleUnselectedText = unselected;
    }

    public void setImageCellStyle(String selected, String unselected) {
        this.styleSelectedImageCell = selected;
        this.styleUnselectedImageCell = unselected;
    }

    public void setStyleLastTab(String selected, String unselected) {
        this.styleSelectedLastTab = selected;
        this.styleUnselectedLastTab = unselected;
    }

    /**
     * Changes only the unselected last-tab style and keeps the selected one.
     */
    public void setStyleUnselectedLastTab(String unselected) {
        this.styleUnselectedLastTab = unselected;
    }

    public void setImageTab(String selected, String unselected) {
        this.imageSelectedTab = selected;
        this.imageUnselectedTab = unselected;
    }

    public void setContents(MarkupOutput contents) {
        this.contents = contents;
    }

    /**
     * @return The tab row followed by the contents
     */
    public MarkupOutput generateOutput() {
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        out.append("<TABLE CELLPADDING=0 CELLSPACING=0 BORDER=0");
        if (tabAlignment != ALIGNMENT_LEFT) {
            out.append(" WIDTH=100%");
        }
        out.append("><TR>");
        for (int i = 0; i < tabs.size(); i++) {
            renderTab(out, tabs.get(i), i == tabs.size() - 1);
        }
        // The filler cell takes the remaining width, which pushes the tabs to the left.
        if (tabAlignment == ALIGNMENT_LEFT) {
            out.append("<TD WIDTH=100%");
            appendClass(out, styleUnselectedLastTab);
            out.append(">&nbsp;</TD>");
        }
        out.append("</TR></TABLE>");

        // The contents table is written even when contents is null, leaving its single cell empty.
        out.append("<TABLE WIDTH=100% CELLSPACING=0 CELLPADDING=");
        out.append(String.valueOf(borderPadding));
        appendClass(out, styleBorderColor);
        out.append("><TR><TD>");
        if (contents != null) {
            out.append(contents);
        }
        out.append("</TD></TR></TABLE>");
        return out;
    }

    private void renderTab(MarkupOutput out, Tab tab, boolean isLast) {
        // Ids are compared with equals, so selection is case-sensitive.
        boolean selected = tab.id != null && tab.id.equals(selectedTab);
        String tabStyle = selected ? styleSelectedTab : styleUnselectedTab;
        // Example: with tabs A and B, selectedTab "B", alignment 0 and styleSelectedLastTab
        // "lastOn", tab B gets "lastOn" in place of styleSelectedTab; if "lastOn" were empty, B
        // would keep styleSelectedTab.
        if (isLast && (selected ? styleSelectedLastTab : styleUnselectedLastTab).length() > 0 && tabAlignment != ALIGNMENT_LEFT) {
            tabStyle = selected ? styleSelectedLastTab : styleUnselectedLastTab;
        }

        out.append("<TD NOWRAP");
        appendClass(out, tabStyle);
        if (tab.tooltip != null) {
            out.append(" TITLE=\"");
            out.appendHtml(tab.tooltip);
            out.append("\"");
        }
        out.append(">");
        if (tab.left != null) {
            out.append(tab.left);
        }
        out.append("<SPAN");
        appendClass(out, selected ? styleSelectedText : styleUnselectedText);
        out.append(">");
        // The selected tab and a tab without parameters show the label alone, so clicking them
        // does nothing.
        if (selected || tab.parameters == null || tab.parameters.length() == 0) {
            out.append(tab.label);
        } else if (useForm) {
            renderFormSwitch(out, tab);
        } else {
            renderLinkSwitch(out, tab);
        }
        out.append("</SPAN>");
        if (tab.right != null) {
            out.append(tab.right);
        }
        out.append("</TD>");

        String image = selected ? imageSelectedTab : imageUnselectedTab;
        if (image != null) {
            out.append("<TD");
            appendClass(out, selected ? styleSelectedImageCell : styleUnselectedImageCell);
            out.append("><IMG SRC=\"");
            // The base path is put in front of the image unless the image already begins with it,
            // so a full path given by the caller is not prefixed twice.
            out.append(image.startsWith(basePath) ? image : basePath + image);
            out.append("\" BORDER=0 ALT=\"\" /></TD>");
        }
    }

    private void renderLinkSwitch(MarkupOutput out, Tab tab) {
        out.append("<A HREF=\"");
        out.append(tab.parameters);
        // parameters is expected to carry a query already: "page.jsp?tab=2" with extraUrl "x=1"
        // gives "page.jsp?tab=2&x=1".
        if (extraUrl != null && extraUrl.length() > 0) {
            out.append("&");
            out.append(extraUrl);
        }
        if (useIFrame) {
            // This append also closes the href quote and opens TARGET, so the quote written next
            // closes the target value.
            out.append("&iframe=true\" TARGET=\"frameManager");
        }
        out.append("\"");
        if (useDHTML && eventManager != null) {
            out.append(" onclick=\"return submitLink(this, event)\"");
        }
        out.append(">");
        out.append(tab.label);
        out.append("</A>");
    }

    private void renderFormSwitch(MarkupOutput out, Tab tab) {
        // The javascript link finds the form by this name, so tab ids must differ for each tab to
        // submit its own form; the id is written without encoding.
        String formName = "tabForm" + tab.id;
        out.append("<FORM NAME=\"");
        out.append(formName);
        out.append("\" METHOD=\"POST\" STYLE=\"display:inline\"");
        if (switchTabsFormTarget != null && switchTabsFormTarget.length() > 0) {
            out.append(" TARGET=\"");
            out.appendHtml(switchTabsFormTarget);
            out.append("\"");
        }
        out.append(">");
        // Unlike link mode, the parameters here are markup such as hidden inputs and are posted
        // with the form.
        out.append(tab.parameters);
        if (extraInput != null) {
            out.append(extraInput);
        }
        out.append("<A HREF=\"javascript:document.forms['");
        out.append(formName);
        out.append("'].submit();\">");
        out.append(tab.label);
        out.append("</A></FORM>");
    }

    /**
     * A null or empty class leaves out the attribute entirely, so unset styles add nothing to the
     * tag.
     */
    private static void appendClass(MarkupOutput out, String cssClass) {
        if (cssClass != null && cssClass.length() > 0) {
            out.append(" CLASS=\"");
            out.append(cssClass);
            out.append("\"");
        }
    }
}
