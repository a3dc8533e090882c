/*
 * Builds the markup for a horizontal or vertical range scroller: a container div holding a
 * background track, three handle parts (start, selection, end) and, for DHTML output, the
 * client-side properties that drive the scroll script. Setters store units, pixel size, style and
 * layout flags, which are read only when renderElement or renderScroller runs. Positions and sizes
 * come from one pixels-per-unit scale shared by getStartPosition, getScrollStyle,
 * getScrollerSelectionSize and getCSSName. Setting the style also moves the start base, and
 * setStartBase is accepted only once the index style is set.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;
import java.util.List;

public class ScrollerImpl extends AbstractGuiElement implements Scroller {

	/**
	 * Orientation: 0 renders horizontally, any other value renders vertically.
	 */
	private int _type = 0;
	private int _maxUnits = 100;
	private int _startUnit = 1;
	private int _increment = 1;
	/**
	 * Copied from _maxUnits once at construction, so a later setMaxUnits does not move it.
	 */
	private int _endUnit = _maxUnits;
	private int _maxWindowSize = 100;
	private boolean _isResizable = true;
	private int _style = 0;
	/**
	 * Index offset sent to the script; setStyle switches it to 0 for percent style and back to 1
	 * when leaving it.
	 */
	private int _startBase = 1;
	
	/**
	 * Minimum pixel width of a handle; selections narrower than this are widened or centered
	 * around it.
	 */
	private final static int HANDLE_WIDTH = 11;

	private int _size = 0;
	private ClientSideHelper _clientSideHelper = null;
	private HashList _properties = null;
	private ArrayList _dataLabels = null;
	private List _dataValues = null;
	private String _scriptClass;
	/**
	 * Picks the div layout with selection areas over the two-table layout in renderScroller.
	 */
	private boolean supportIncludeState = false;

	public boolean isSupportIncludeState() {
		return supportIncludeState;
	}

	public void setSupportIncludeState(boolean isAnalyticalPage) {
		this.supportIncludeState = isAnalyticalPage;
	}

	private String cmdid = "setElements";

	public String getCmdid() {
		return cmdid;
	}

	public void setCmdid(String cmdId) {
		this.cmdid = cmdId;
	}

	ScrollerImpl() {
		_scriptClass = "mstrScrollerImpl";
	}

	public MarkupOutput renderElement() {
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		renderScroller(output, _type);
		return output;
	}

	public void setType(int type) {
		_type = type;
	}

	public int getType() {
		return _type;
	}

	public void renderScroller(MarkupOutput output, int type) {
		Tag scrollercontainer;
		scrollercontainer = TagsFactory.getInstance().newDivTag();
		scrollercontainer.setId(getName());
		scrollercontainer.setCssClass(getCSSName(0));

		scrollercontainer.setAttribute("st", getScrollType(0));

		// An empty script class falls back to mstrScrollerImpl for the attribute as well.
		scrollercontainer.setAttribute("scriptClass", StringUtils.isNotEmpty(_scriptClass)	? _scriptClass : "mstrScrollerImpl");
		
		// The track only gets an inline height when vertical with a positive size, which is size
		// minus one handle width.
		Tag track = scrollercontainer.addChild("div");
		track.setAttribute("id", getCSSName(4));
		track.setAttribute("ty", "sctrk");
		track.setCssClass(getCSSName(4));
		track.setAttribute("style",
				getScrollStyle(4));
		
		// The div layout renders one container; the table layout renders two tables, the second
		// (flag 7) with the -gh class and sctbgh type.
		if (isSupportIncludeState()) {
			renderSelectionAreas(scrollercontainer);
			renderScrollerContainerDIV(scrollercontainer.getContent(), 5);
		} else {
			renderScrollerContainer(scrollercontainer.getContent(), 5);
			renderScrollerContainer(scrollercontainer.getContent(), 7);
		}
		// mstrScrollerImpl.js is always loaded; the custom script class is loaded on top of it
		// only when set.
		if (isDhtml()) {
			getClientSideHelper().addScriptDependency("mstrScrollerImpl.js",
					"mstrScrollerImplScript");
			if (StringUtils.isNotEmpty(_scriptClass)) {
				getClientSideHelper().addScriptDependency(_scriptClass + ".js",
						_scriptClass + "Script");
			}
			JsonGenerator bonePropertiesGenerator = getClientSideHelper()
					.getBonePropertiesGenerator();
			bonePropertiesGenerator.setProperty("maxUnits", _maxUnits);
			bonePropertiesGenerator.setProperty("increment", _increment);
			bonePropertiesGenerator.setProperty("startUnit", _startUnit);
			bonePropertiesGenerator.setProperty("endUnit", _endUnit);
			bonePropertiesGenerator.setProperty("enableTooltip", true);

			bonePropertiesGenerator.setProperty("type", (_type == 0 ? "horizontal"
					: "vertical"));

			
			bonePropertiesGenerator.setProperty("maxWindowSize", _maxWindowSize);
			bonePropertiesGenerator.setProperty("isResizable", _isResizable);
			bonePropertiesGenerator.setProperty("trackSize", _size);
			bonePropertiesGenerator.setProperty("startBase", _startBase);
			
			// Style 0 or any unknown value sends no style property, leaving the script's default.
			switch (_style) {
			case 1:
				bonePropertiesGenerator.setProperty("style", "index");
				break;
			case 2:
				bonePropertiesGenerator.setProperty("style", "percent");
				break;
			case 3:
				bonePropertiesGenerator.setProperty("style", "range");
				break;
			default:
				break;
			}

			// The array has _maxUnits slots; when the list is shorter, the slots after the labels
			// are null.
			if (getDataLabels().size() > 0) {
				String[] dataLabels = new String[_maxUnits];
				getDataLabels().toArray(dataLabels);
				bonePropertiesGenerator.setProperty("dataLabels", dataLabels);
			}
			// The field is checked directly so rendering does not create an empty values list.
			if (this._dataValues != null && _dataValues.size() > 0) {
				String[] dataValues = new String[_maxUnits];
				getDataValues().toArray(dataValues);
				bonePropertiesGenerator.setProperty("dataValues", dataValues);
			}

			// Extra properties from addProperty are written after all built-in ones, in the order
			// they were added.
			if (_properties != null) {
				for (int i = 0; i < _properties.size(); i++) {
					bonePropertiesGenerator.setProperty((String) _properties.getKey(i),
							(String) _properties.get(i));
				}
			}
			// Registers the scroller under its element name, so the container id and bone name
			// match.
			getClientSideHelper().generateRegisterBoneJS(scrollercontainer.getContent(),
					getName());
		}
		scrollercontainer.render(output);

	}
	/**
	 * Each selection area carries its position in s: 0 start, 1 center, 2 end.
	 */
	private void renderSelectionAreas(Tag container) {
		Tag start_selection = container.addChild("div");
		start_selection.setCssClass("scroller-selection start");
		start_selection.setAttribute("s", "0");
		Tag center_selection = container.addChild("div");
		center_selection.setCssClass("scroller-selection center");
		center_selection.setAttribute("s", "1");
		Tag end_selection = container.addChild("div");
		end_selection.setCssClass("scroller-selection end");
		end_selection.setAttribute("s", "2");

	}
	private void renderScrollerContainer(MarkupOutput output, int nObjFlag) {

		TableTag tableTag = TagsFactory.getInstance().newTableTag();
		tableTag.setCssClass(getCSSName(nObjFlag));

		tableTag.setAttribute("ty", getContainerObjectType(nObjFlag));

		tableTag.setCellPadding("0");
		tableTag.setCellSpacing("0");

		// Horizontal places the three handle cells in one row and offsets with left; vertical
		// stacks them in three rows and offsets with top.
		if (_type == 0) {
			tableTag.setAttribute("style", "left:"
					+ String.valueOf(getStartPosition()) + "px;");

			RowTag row = tableTag.addRow();

			row.addChild(getScrollerCell(1));
			row.addChild(getScrollerCell(2));
			row.addChild(getScrollerCell(3));

		} else {
			// Unlike the horizontal case, the vertical offset gets no handle-centering adjustment.
			tableTag.setAttribute("style", "top:"
					+ String.valueOf((getPixelsPerUnit() * (_startUnit - 1)))
					+ "px;");

			tableTag.addRow().addChild(getScrollerCell(1));
			tableTag.addRow().addChild(getScrollerCell(2));
			tableTag.addRow().addChild(getScrollerCell(3));

		}
		tableTag.render(output);
	}
	
	/**
	 * Only the horizontal layout tags the three divs with scroll types and schn; vertical divs get
	 * just their CSS classes.
	 */
	private void renderScrollerContainerDIV(MarkupOutput output, int nObjFlag) {

		Tag container = TagsFactory.getInstance().newDivTag();
		container.setAttribute("ty",getContainerObjectType(nObjFlag));

		Tag left = container.addChild("div");
		left.setCssClass(getCSSName(1));
		if (_type == 0) {
			left.setAttribute("st", "sl");
			left.setAttribute("ty", "schn");
		}

		Tag center = container.addChild("div");
		center.setCssClass(getCSSName(2));
		if (_type == 0) {
			center.setAttribute("st", "sh");
			center.setAttribute("ty", "schn");
		}

		Tag end = container.addChild("DIV");
		end.setCssClass(getCSSName(3));
		if (_type == 0) {
			end.setAttribute("st", "sr");
			end.setAttribute("ty", "schn");
		}

		container.render(output);
	}

	private String getContainerObjectType(int nObjFlag) {
		if (nObjFlag == 7) {
			return "sctbgh";
		} else {
			return "sctb";
		}
	}

	/**
	 * With size 600 and maxUnits 20 (30 px per unit), startUnit 4 gives 90px; if not resizable and
	 * the selection is 7px, the handle is shifted by (11 - 7) / 2 to 88px so its 11px width
	 * centers on the range.
	 */
	private double getStartPosition() {
		double startPosition = getPixelsPerUnit() * (_startUnit - 1);
		if( !_isResizable && getScrollerSelectionSize() < HANDLE_WIDTH ){
			startPosition = startPosition- (HANDLE_WIDTH - getScrollerSelectionSize())/2;
		}
		return startPosition;
	}

	/**
	 * Cell IDs 1, 2 and 3 are the start handle, selection and end handle; the same IDs select CSS
	 * class, scroll type and inline style.
	 */
	private Tag getScrollerCell(int nCellID) {
		Tag returnvalue = TagsFactory.getInstance().newTag("td");
		returnvalue.setCssClass(getCSSName(nCellID));

		returnvalue.setAttribute("st", getScrollType(nCellID));

		returnvalue.setAttribute("style", getScrollStyle(nCellID));

		returnvalue.setAttribute("ty", "schn");
		return returnvalue;
	}
	/**
	 * Maps a part ID to its class: 0 container, 1 to 3 handles, 4 track, 5 and 7 containers, 6
	 * single ticker; other IDs return null.
	 */
	public String getCSSName(int nCellID) {

		String returnValue = null;
		switch (nCellID) {
		case 0:
			returnValue = _type == 0 ? "scroller-hor" : "scroller-ver";
			break;
		case 1:
			// A non-resizable scroller hides its end handles.
			if( !_isResizable ){
				returnValue = "scroller-hidden";
			}
			else if( _maxWindowSize == 0 && !_isResizable){
				returnValue = "";
			}
			else{
				returnValue = _type == 0 ? "scroller-left"
						: "scroller-top";
			}
			break;
		case 3:
			if( !_isResizable ){
				returnValue = "scroller-hidden";
			}
			else if( _maxWindowSize == 0 && !_isResizable){
				returnValue = "";
			}
			else{
				returnValue =  _type == 0 ? "scroller-right": "scroller-bottom";
			}
			break;
		case 2:
			// A non-resizable scroller shows a single ticker instead of a selection when the range
			// is under one handle wide or only one unit may be selected.
			returnValue =  (!_isResizable && (getScrollerSelectionSize()<HANDLE_WIDTH || _maxWindowSize ==1))?
									_type == 0 ? "scroller-singleticker-hor" : "scroller-singleticker-ver"
									:_type == 0 ? "scroller-selection-hor": "scroller-selection-ver";
			
			break;
		case 4:
			returnValue =  _type == 0 ? "scroller-background-hor" : "scroller-background-ver";
			break;
		case 5:
			returnValue =  _type == 0 ? "scroller-container-hor" : "scroller-container-ver";
			break;
		case 6:
			returnValue = _type == 0 ? "scroller-singleticker-hor" : "scroller-singleticker-ver";
			break;
		case 7:
			returnValue =_type == 0 ? "scroller-container-hor-gh" : "scroller-container-ver-gh";
			break;
		default:
			break;
		}
		return returnValue;
	}

	public void setIncrement(int increment) {
		_increment = increment;

	}

	public int getIncrement() {
		return _increment;
	}

	public void setMaxUnits(int maxitems) {
		_maxUnits = maxitems;

	}

	public int getMaxUnits() {
		return _maxUnits;
	}

	public void setStartUnit(int startUnit) {
		_startUnit = startUnit;
	}

	public int getStartUnit() {
		return _startUnit;
	}

	public void setEndUnit(int endUnit) {
		_endUnit = endUnit;
	}

	public int getEndUnit() {
		return _endUnit;
	}

	/**
	 * Keeps insertion order; the pairs become extra client properties at render time.
	 */
	public void addProperty(String name, String propertyValue) {
		if (_properties == null) {
			_properties = new HashList();
		}
		_properties.add(name, propertyValue);
	}

	public void setSize(int size) {
		_size = size;
	}

	public int getSize() {
		return _size;
	}

	public List getDataLabels() {
		if (_dataLabels == null) {
			_dataLabels = new ArrayList();
		}
		return _dataLabels;
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not reach the scroller; a
	 * null list throws.
	 */
	public void setDataLabels(List list) {
		_dataLabels = new ArrayList();
		_dataLabels.addAll(list);

	}

	public List getDataValues() {
		if (_dataValues == null) {
			_dataValues = new ArrayList();
		}
		return _dataValues;
	}

	/**
	 * Created on first use from the app context and reused, so script dependencies and bone
	 * properties go through one helper.
	 */
	protected ClientSideHelper getClientSideHelper() {
		if (_clientSideHelper == null)
			_clientSideHelper = new ClientSideHelper(getAppContext());
		return _clientSideHelper;
	}

	private String getScrollType(int nCellID) {

		String returnValue = null;
		switch (nCellID) {
		case 0:
			returnValue = "sc";
			break;
		case 1:
			returnValue = _type == 0 ? "sl"
					: "st";
			break;
		case 2:
			returnValue = _type == 0 ? "sh"
					: "sv";
			break;
		case 3:
			returnValue = _type == 0 ? "sr"
					: "sb";
			break;
		default:
			break;
		}
		return returnValue;

	}

	/**
	 * Only the selection cell (2), the vertical track (4) and the horizontal container (0) get
	 * sizes; any other part gets an empty style.
	 */
	private String getScrollStyle(int nCellID) {

		String returnValue = "";

		// A size of zero or less means no pixel layout, so no part gets inline sizes.
		if (_size <= 0)
			return returnValue;

		if (nCellID == 2) {
			if (_type == 0) {
				double finalPixels = getScrollerSelectionSize() ;
				if( finalPixels < 0 ){
					// A negative size means the range is narrower than the handles; a fixed
					// scroller still shows one handle width, a resizable one collapses to 0.
					finalPixels = !_isResizable ? HANDLE_WIDTH : 0;   
				}
				else if( finalPixels < HANDLE_WIDTH && !_isResizable){
					finalPixels = HANDLE_WIDTH;
				}
				returnValue += "width:" + finalPixels + "px;";
			} else {
				double finalPixels = getScrollerSelectionSize() ;
				if( finalPixels < 0 ){
					finalPixels = !_isResizable ? HANDLE_WIDTH : 0;   
				}
				else if( finalPixels < HANDLE_WIDTH && !_isResizable){
					finalPixels = HANDLE_WIDTH;
				}
				returnValue += "height:" + finalPixels + "px;";
			}
		} else if (nCellID == 4) {

			if (_type == 1)
				returnValue += "height:" + (_size - HANDLE_WIDTH) + "px;";
		} else if (nCellID == 0 && _type == 0) {
			returnValue += "width:" + _size + "px;";
		}
		return returnValue;
	}

	private double getScrollerSelectionSize() {
		
		// Subtract both handles plus 1px (horizontal) or 2px (vertical) for the track.
		double selectionSize  = 0;
		// With size 500 and maxUnits 100 (5 px per unit), units 1 to 20 span 100px, leaving 100 -
		// 22 - 1 = 77px horizontally.
		if( _type == 0 ){
			selectionSize = getPixelsPerUnit() * (_endUnit - _startUnit + 1) - ( HANDLE_WIDTH*2) -1;
		}
		else{
			selectionSize =  getPixelsPerUnit() * (_endUnit - _startUnit + 1) - ( HANDLE_WIDTH*2) - 2;
		}
		return selectionSize;
	}

	public JsonGenerator getBonePropertiesGenerator() {

		return getClientSideHelper().getBonePropertiesGenerator();
	}

	private double getPixelsPerUnit() {
		// Zero maxUnits uses 1 pixel per unit instead of dividing by zero; otherwise 500px over
		// 100 units gives 5.0.
		return _maxUnits == 0 ? 1 : (double) _size / _maxUnits;
	}

	public void setScriptClass(String scriptClass) {
		_scriptClass = scriptClass;

	}

	public String getScriptClass() {
		return _scriptClass;
	}

	public void setMaxWindowSize(int maxWindowSize) {
		_maxWindowSize = maxWindowSize;
	}

	public void setIsResizable( boolean canResize) {
		_isResizable = canResize;
	}

	public int getStyle() {
		return _style;
	}

	/**
	 * Setting the current style again returns early, so a start base set through setStartBase is
	 * kept.
	 */
	public void setStyle(int style) {
		if (_style == style) {
			return;
		}
		if (_style == 2) {
			_startBase = 1;
		}
		_style = style;

		if (_style == 2) {
			_startBase = 0;
		}
	}

	public int getStartBase() {
		return _startBase;
	}

	/**
	 * Only the index style (1) allows a custom base; call setStyle(1) first or this throws.
	 */
	public void setStartBase(int startBase) throws IllegalArgumentException {
		if (_style != 1) {
			throw new IllegalArgumentException(
					"Can not set start base for non-index style");
		}
		this._startBase = startBase;
	}

}
