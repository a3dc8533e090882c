package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;

import java.util.HashMap;

/**
 * Defines the cell interface which the developer can use to communicate with the report cell including
 * column heading, row heading and metric values.
 * <br><br>
 * Please take notice:<br>
 * The <b>init()</b> method is an interface between the utility function (reporttransform.java etc) and the new
 * UI model (ReportGridDisplayCellImpl). It will hide the details though and the developer should implement and keep
 * the init methods of the utility classes as is (DO NOT implement the ReportGridDisplayCell.<b>init</b> method in any of the utility classes).
 */
public interface ReportGridDisplayCell extends Cloneable
{
        /**
         * Direction codes accepted by canPivot(int). They are plain int constants, so any other
         * value can still be passed and its meaning is left to the implementation.
         */
        public final static int PIVOT_INCREASE_POSITION = 1;
        public final static int PIVOT_DECREASE_POSITION = 2;
        public final static int PIVOT_SWITCH_AXIS = 3;
        public final static int PIVOT_TO_PAGE_BY = 4;
        public final static int PIVOT_REMOVE = 5;

        /**
         * Reset the report cell from the attached Transform
         */
        public void reset();


        // getters/setters for basic properties
        public String getText();

        /**
         * Sets the text shown in the cell. getText returns what was last set here.
         */
        public void setText(String text);

        /**
         * Get the style string of the cell (usually class name)
         *
         * @return Style String
         */
        public String getStyle();

        /**
         * Set the style of the cell programmatically.
         * <br><br>
         * Note: This will overwrite the style set by the stylesheet. If needs to get
         * get back the default style later on, either one of the following two approaches
         * should be taken:
         * <li>remember the default style and set it back</li>
         * <li>set the style to "" and the default style will be picked from the stylesheet</li>
         *
         * @param style the new style name
         */
        public void setStyle(String style);

        /**
         * return the extra style of the cell (usually background color)
         *
         * @return the extra
         */
        public String getExtraStyle();

        /**
         * Sets the extra style of the cell. It is appended to class name as "class_name extra_style".
         * <br><br>
         * Note: don't set extra style for the cells whose style will depending on there previous status such as metric cell.
         * <br><br>
         * Note: this API is deprecated. Plesae use setExtraStyle(style, replace) API
         *
         * @param extraStyle the extra style
         */
        @Deprecated
        public void setExtraStyle(String extraStyle);

        /**
         * Sets the extra style of the cell. It is appended to class name as "class_name extra_style".
         * <br><br>
         * Note: this is the recommended API instead of deprecated setExtraStyle(style)
         * @param extraStyle the extra style class
         * @param replace    if set to true, the style will set with out append to the style.
         */
        public void setExtraStyle(String extraStyle, boolean replace);

        /**
         * Get the extra info of the cell. This info can be used as the title attribute of the cell.
         * It is not being used and only remains there to support the Column Heading Layout feature.
         *
         * @return Extra information
         */
        public String getExtraInfo();

        /**
         * set the extra information of the cell. This information should be extra information of the cell
         * and it will be used as HTML Title attribute when it is being rendered.
         * It is not being used and only remains there to support the Column Heading Layout feature.
         *
         * @param extrainfo the new extra information string
         */
        public void setExtraInfo(String extrainfo);

        /**
         * Get the AccessibilityInfo of the cell. This info can be used as the title attribute of the cell.
         * It is not being used and only remains there to support the Column Heading Layout feature.
         *
         * @return AccessibilityInfo
         */
        @Deprecated
        public String getAccessibilityInfo();

        /**
         * Counterpart of getAccessibilityInfo. It is kept only for compatibility, like the getter.
         */
        @Deprecated
        public void setAccessibilityInfo(String accessibilityinfo);

        /**
         * Set the context menu of the cell. the context menu will be put into the menu
         * HTML attribute of the cell.
         * <br><br>
         * Note: context menu is not still working with the generated code yet
         *
         * @param contextmenu the new context menu string
         */
        @Deprecated
        public void setContextMenu(String contextmenu);

        /**
         * get the cell ID getCellID and setCellID should support the getter and
         * setter for the ID attribute of the cell<br>
         *
         * @return a string presents the ID of the cell
         */
        public String getCellID();

        /**
         * set the cell ID of the cell. The string will be used as ID attribute for html cell.
         *
         * @param id The new cell ID string
         * @link getCellID
         */
        public void setCellID(String id);

        /**
         * Get the tooltip information for the cell. The hyperlink and help tooltip is generated based on the cell
         * information and has less priority to for the tooltip. That means, if this field is set, help tooltip
         * will not show up
         *
         * @return tooltip of the cell
         */
        public String getTooltip();

        /**
         * Set tooltip text information for the cell. The Hypelink options and the help tooltip information is generated
         * from cell's real time HTML structure. This will have less priority to show up. Meaning when this field is not
         * empty, there is no other Hyperlink tooltip or Help tooltip information being generated
         *
         * @param tooltip
         */
        public void setTooltip(String tooltip);

        /**
         * This tells the current cell to add an extra attribute to the cell tag. This will translate into the following:<br>
         * Stylesheet: &lt;td callName='value'&gt;<br>
         * Flash/DHTML: &lt;td callName='value'&gt;<br>
         * <br>
         * Note: this feature is helpful for E-Mail developer needs to customize their own attribute to the cell
         *
         * @param callName - attribute name
         * @param value    - attribute value
         */
        public void addExtraAttribute(String callName, String value);

        /**
         * Get the rowspan of the cell. The span should be either one cell vertically
         * span multiple rows or multiple columns span one row.
         *
         * @return the vertical span of the cell
         * @link getColSpan
         */
        public int getRowSpan();

        /**
         * Set the row span of the cell, so the cell will show up as covering multiple
         * vertical cells
         *
         * @param rowspan the newly set vertical span of the cell
         */
        public void setRowSpan(int rowspan);

        /**
         * Get the colspan of the cell. See getRowSpan
         *
         * @return the horizontal span of the cell
         * @link getRowSpan
         */
        public int getColSpan();

        /**
         * Set the col span of the cell. see setRowSpan.
         *
         * @param colspan the newly set horizontal span of the cell
         */
        public void setColSpan(int colspan);

        /**
         * Get the width of the cell. I still unsure if we can do this
         *
         * @return string to specify the width of the cell
         */
        public String getWidth();

        /**
         * Set the width in pixels
         *
         * @param width string specify the width of the cell
         */
        public void setWidth(String width);

        /**
         * Generate the real-time HTML output from the cell
         *
         * @param output default markup String
         */
        public void generateOutput(MarkupOutput output);

        // this is the basic init which is the main replacement for reset method
        public void init(TransformContext context);

        /**
         * canRemoveFromGrid product code,this is used for drag and drop, we can not remove a attribute
         * or a metric form grid.
         *
         * @return if cell can remove from grid
         */
        public boolean canRemoveFromGrid();

        /**
         * canRemoveFromReprot product code, is is used for drag and drop,check if a attribute or a metric can be removed from template
         *
         * @return if cell can remove from report
         */
        public boolean canRemoveFromReport();

        /**
         * canRename product code, used for rename metric, or attribute.
         * <br>
         * canRename is united use for attribute form.
         *
         * @return if cell can rename
         */


        public boolean canRename();

        /**
         * canFilterOn product code,check if can filter on metric or attribute
         *
         * @return if cell can filter on
         */
        public boolean canFilterOn();

        /**
         * canFormat product code, check if can open format context menu both on attribute and metric
         *
         * @return if cell can format
         */

        public boolean canFormat();

        /**
         * canSort product code, used for checking sort, used for metric sorting, used for attribute sorting
         *
         * @return if cell can sort
         */

        public boolean canSort();

        /**
         * canDrill product code, used for checking attribute drill
         *
         * @return if cell can drill
         */
        public boolean canDrill();

        /**
         * canDrillAdvanced product code, used for checking Advanced Drilling of a metric
         *
         * @return if cell can have advanced drilling
         */
        public boolean canDrillAdvanced();

        /**
         * canInsertShortcutMetric product code, used for metric percent to total
         * <br>
         * Metric percent to total should not be applied to the bottom of the last attribute on row axis
         *
         * @return if cell can insert shortcut metric
         */
        public boolean canInsertShortcutMetric();

        /**
         * canEditControl - user can edit controls in report services document execute and design mode
         *
         * @return boolean
         */
        public boolean canEditControl();

        /**
         * isRW - whether this report is a RW document
         *
         * @return isRW
         */
        public boolean isRW();

        /**
         * @return if cell can pivot
         */
        public boolean canPivot();

        /**
         * canPivot(int)
         *
         * @param  direction
         * @return if such direction of pivit can perform
         */
        public boolean canPivot(int direction);

        /**
         * canModifyAttributeForm product code, used for star schema
         *
         * @return if app can let user replace elements choices for prompt
         *         <br>It should be able to select between ID-form and the row/col header display form.
         */
        public boolean canModifyAttributeForm();

        /**
         * canHyperLink exact product code
         *
         * @return if app can let user define a hyperlink on this cell
         */
        public boolean canHyperLink();

        /**
         * canMetricFilterOn product code
         *
         * @return If app can let user define the metric level filter on the metric of the column header
         */
        public boolean canMetricFilterOn();

        /**
         * canEditMetricFilter product code
         *
         * @return If app can let user define canEditMetricFilter on this cell
         */
        public boolean canEditMetricFilter();

        /**
         * canHaveDerivedElements product code: specifies whether this cell can have derived elements
         *
         * @return boolean
         */
        public boolean canHaveDerivedElements();

        /**
         * canQuickGroup, used for performing quick grouping on rows.
         *
         * @return boolean
         */
        public boolean canQuickGroup();

        /**
         * canOpenAlerts, used to open alert editor dialog
         *
         * @return boolean
         */
        public boolean canOpenAlerts();

        /**
         * canAddThresholds, used to open alert editor dialog to add thresholds
         *
         * @return boolean
         */
        public boolean canAddThresholds();

        /**
         * Get the drill path which has higher importance than other drillpath. This applied to the right-click
         * activated drill menu
         *
         * @return the most efficient drill path
         */
        public WebDrillPath getDrillPathWithHighImportance();

        // For JavaAPI template object
        public WebEvent getFilterOnEvent();

        /**
         * Each event getter returns a WebEvent that the caller can fire. The matching can... check
         * decides whether offering the action makes sense.
         */
        public WebEvent getOpenFormatEditorEvent();

        public WebEvent getSetFormatEditorTargetEvent();

        public WebEvent getRenameEvent();

        public WebEvent getDerivedElementsEvent();

        // whether filtering on the selection is allowed on this cell
        public boolean canFilterOnSelection();

        // get a drill event according to the drill path user clicked on and current text selection
        public WebEvent getDrillEvent(WebDrillPath iDrillPath, String iSelectedText, WebTitle iTitleForDrillElement);

        // create a common interface to return a control element selector
        // Parameters: 
        // control: The RWControl object associated with the the selected cell
        // selectedText: the element name clicked on the control object
        public WebEvent getControlElementSelectorEvent(RWControl control, String selectedText);
        /**
         * Key that identifies this cell within the grid. The delegating subclasses all return the
         * key of their wrapped cell.
         */
        public int getKey();

        /**
         * Need to check how HTML is being used with existing yarret transform\
         *
         * @param html HTML Content
         */
        @Deprecated
        public void setHTML(String html);

        /**
         * Need to check this as well
         *
         * @param html HTML Content
         */
        @Deprecated
        public void setInnerHTML(String html);

        /**
         * Content setters kept for compatibility only. generateOutput builds the markup that is
         * actually rendered.
         */
        @Deprecated
        public void setContent(String content);

        @Deprecated
        public void setPreContent(String content);

        @Deprecated
        public void setPostContent(String content);

        /**
         * Kind of cell, such as header, title or metric value. The delegating subclasses take it
         * from their wrapped cell.
         */
        @Deprecated
        public int getCellType();


        /**
         * Get the header content (attribute display form) of the cell
         * <br>Note: this should be done by init interface
         *
         * @param webHeader WebHeader
         * @return String formatted header content
         */
        @Deprecated
        public String getHeaderContent(WebHeader webHeader);

        /**
         * Legacy init overloads. The class comment says utility classes keep their own init
         * methods and must not implement these.
         */
        @Deprecated
        public void init(FormalParameters formalParameters);

        /**
         * Legacy init from a bean plus formal parameters.
         */
        @Deprecated
        public void init(WebComponent bean, FormalParameters formalParameters);

        /**
         * Legacy init from a bean plus a raw untyped map of parameters.
         */
        @Deprecated
        public void init(WebComponent bean, HashMap hashMap);

        /**
         * Transform context that also exposes the owning transform, the grid transform and the
         * cell being rendered, so code handed this context can reach all three.
         */
        public interface Context extends TransformContext
        {
                /**
                 * Transform that drives rendering of this cell.
                 */
                public Transform getTransform();
                /**
                 * Grid transform that owns the cell, typed as the concrete implementation.
                 */
                public ReportGridTransformImpl getReportGridTransform();
                /**
                 * Cell currently being rendered in this context.
                 */
                public ReportGridDisplayCell getDisplayCell();
        }
}
