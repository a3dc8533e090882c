/*
 * Produces a binary-framed response for a document instance by assembling up to four byte chunks
 * in order: layout XML, group-by XML, either export data or a styled grid or graph rendering, and
 * a closing info XML. renderShell reads the four formal parameters registered in the constructor
 * to decide which chunks to build and collects them in a list. It then writes the chunk count,
 * followed by each chunk's length and bytes, with count and lengths as four-byte
 * least-significant-first integers. The group-by chunk comes from a recursive walk that fills two
 * builders at once: a numbered dictionary of distinct elements and a tree of indexes into it.
 * Every chunk except the bytes from getExportData is built as a string and encoded as UTF-8.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.IPhoneUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPhoneRWTransform extends AbstractRWTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneRWTransform";

	private static final String PARAM_NAME_INCLUDE_LAYOUT = "includeLayout";
	private static final String PARAM_NAME_INCLUDE_GROUP_BY = "includeGroupBy";
	private static final String PARAM_NAME_INCLUDE_EXPORT_DATA = "includeExportData";
	private static final String PARAM_NAME_GRID_KEY = "gridKey";

	/**
	 * Defaults to "1", so layout XML is sent unless the request sets another value. Being a field
	 * initializer, it runs after super() and before the constructor body, which is why the
	 * constructor can annotate it first.
	 */
	protected FormalParameter includeLayoutParam = addFormalParameter(PARAM_NAME_INCLUDE_LAYOUT,
			1,
			"1",
			"Formal parameter that specifies whether to include layout data or not.");
	
	protected FormalParameter includeGroupByParam;
	protected FormalParameter includeExportDataParam;
	protected FormalParameter gridKeyParam;

	/**
	 * Registers the three remaining parameters with defaults "0", "0" and "" (group-by off, export
	 * data off, no grid key) and marks all four USABLE.
	 */
	public IPhoneRWTransform () {
		super();
		setAnnotation(this.includeLayoutParam, FormalParameterAnnotation.USABLE);
		this.includeGroupByParam = addFormalParameter(PARAM_NAME_INCLUDE_GROUP_BY,
		    			1,
		    			"0",
		    			"Formal parameter that specifies whether to include group by data or not.");

		setAnnotation(this.includeGroupByParam, FormalParameterAnnotation.USABLE);
		this.includeExportDataParam = addFormalParameter(PARAM_NAME_INCLUDE_EXPORT_DATA, 
				1, 
				"0", 
				"Formal parameter that specifies whether to include export data or not.");
		setAnnotation(this.includeExportDataParam, FormalParameterAnnotation.USABLE);

		this.gridKeyParam = addFormalParameter(PARAM_NAME_GRID_KEY, 
				1, 
				"", 
				"Formal parameter that specifies the key of the grid/graph to be transformed");
		setAnnotation(this.gridKeyParam, FormalParameterAnnotation.USABLE);
	}

	
	@Override
	public void renderShell(MarkupOutput output){
		try {
			// Each flag is on only for the exact value "1"; any other value, including null,
			// leaves it off because equals is called on the literal.
			boolean includeLayout = "1".equals(this.includeLayoutParam.getValue());
			boolean includeGroupBy = "1".equals(this.includeGroupByParam.getValue());
			boolean includeExportData = "1".equals(this.includeExportDataParam.getValue());
			// An empty or null key is resolved later in generateGridXML.
			String gridKey = (String) this.gridKeyParam.getValue();
			RWInstance rwInstance = ((RWBean)getRWBean()).getRWInstance();
			// Chunks are collected first and counted afterwards, so a chunk skipped because of a
			// swallowed failure never puts the count and the framing out of step.
			ArrayList totalXMLs = new ArrayList();
			if (includeLayout) {
				String xml = buildLayoutXML(rwInstance);
				totalXMLs.add(xml.getBytes("UTF-8"));
			}
	
			// Without a current layout the style stays empty, which turns noPageBys off and sends
			// the export branch to generateExportData.
			RWSectionDef currentLayout = rwInstance.getDefinition().getCurrentLayout();
			String layoutStyle = "";
			if (currentLayout != null) {
				layoutStyle = currentLayout.getFormat().getValue("Visualization", "IPhoneVisualization", "");
			}
            if(includeGroupBy){
                // Elements of type 14 are dropped from the group-by tree only for the
                // IPhoneInteractiveGridStyle visualization.
                String xml = buildGroupBy(rwInstance, "IPhoneInteractiveGridStyle".equals(layoutStyle));
                totalXMLs.add(xml.getBytes("UTF-8"));

            }

			// An iPhone visualization on the current layout gets the style rendering of one grid
			// or graph; every other case, including no current layout, gets the instance's export
			// bytes.
			if (includeExportData) {
				if (currentLayout == null) {
					generateExportData(totalXMLs);
				}
				else {
					if (IPhoneUtils.isIPhoneVisualization(layoutStyle, getAppContext())) {
						generateGridXML(totalXMLs, layoutStyle, gridKey);
					}
					else {
						generateExportData(totalXMLs);
					}
				}
			}
			// The info chunk is always added last, even when all three flags are off, so the count
			// written below is at least 1.
			generateInfoXML(totalXMLs);
			// Frame layout: four-byte chunk count, then for each chunk its four-byte length
			// followed by its bytes. With layout and info chunks of 120 and 80 bytes, the stream
			// is count 2, length 120, the 120 bytes, length 80, the 80 bytes.
			byte[] bs = toBytes(totalXMLs.size());
			output.append(bs);
			for (int i = 0; i < totalXMLs.size(); i++) {
				bs = toBytes(((byte[])totalXMLs.get(i)).length);
				output.append(bs);
				output.append((byte[])totalXMLs.get(i));
			}
			return;
		} catch (MSTRCheckedException e) {
			throw new MSTRUncheckedException(e);
		} catch (UnsupportedEncodingException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Renders one grid or graph through the given style and appends the result. The key comes from
	 * the parameter, or else from IPhoneUtils.getGridKey. When neither yields a key, or the key
	 * matches no data unit, the no-data marker chunk is added instead. Only the first matching
	 * unit is rendered, and if the transform or the encoding fails, the exception is swallowed and
	 * no chunk is added.
	 */
	private void generateGridXML(ArrayList<byte[]> totalXMLs, String style, String gridKey) throws WebObjectsException, WebBeanException {
		RWInstance rwInstance = ((RWBean)getRWBean()).getRWInstance();
		rwInstance.getDefinition();
		if (StringUtils.isEmpty(gridKey)) {
			gridKey = IPhoneUtils.getGridKey(rwInstance);
		}
		if (StringUtils.isEmpty(gridKey)) {
			generateNoGridsXml(totalXMLs);
			return;
		}
		List gridGraphs = rwInstance.getData().findUnits(gridKey);
		if (gridGraphs.isEmpty())  {
			generateNoGridsXml(totalXMLs);
			return;
		}
		else {
			ViewBean viewBean = ((RWBean)getRWBean()).getViewBean((RWGridGraphObject)gridGraphs.get(0));
			TransformInstance style_ti = BeanHelper.addStyle(viewBean, style);
			try {
				String docStr =  viewBean.transform(style_ti.getKey()).getCopyAsString();
				byte[] b = docStr.getBytes("UTF-8");
				totalXMLs.add(b);
			} catch (TransformDoesNotExistException e) {
			} catch (KeyDoesNotExistException e) {
			} catch (UnsupportedEncodingException e) {
			}
		}
	}


	/**
	 * Adds the marker chunk that reports no grid or graph was found; an encoding failure leaves
	 * the list unchanged.
	 */
	private void generateNoGridsXml(ArrayList<byte[]> totalXMLs) {
		try {
			String intro = "<report_data_list no_data='1'/>";
			byte[] xml = intro.getBytes("UTF-8");
			totalXMLs.add(xml);
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Switches the instance to execution mode 3 and export mode 3 before asking for its export
	 * data; the returned bytes are added as they are, without UTF-8 re-encoding.
	 */
	private void generateExportData(ArrayList<byte[]> totalXMLs) throws WebObjectsException, UnsupportedEncodingException, WebBeanException {
		RWInstance rwInstance = ((RWBean)getRWBean()).getRWInstance();
		rwInstance.setExecutionMode(3);
		rwInstance.getExportSettings().setMode(3);
		byte[] exportData = rwInstance.getExportData();
		totalXMLs.add(exportData);
	}

	private void generateInfoXML(ArrayList<byte[]> xml) throws WebBeanException, WebObjectsException, UnsupportedEncodingException {
		RWInstance rwInstance = ((RWBean)getRWBean()).getRWInstance();
		String xmlStrInfo =buildInfoXML(rwInstance);
		xml.add(xmlStrInfo.getBytes("UTF-8"));
	}

	/**
	 * Returned when the document has no group-bys, or none that buildGroupBy keeps.
	 */
	private static String EMPTY_GROUP_BYS = "<group_bys/>";

	/**
	 * Builds the group_bys XML: a flat list of distinct elements, followed by a nested tree of
	 * unit levels whose entries refer to that list by number. Only non-null units whose page-by
	 * style is not 2 become levels, in their original order. The tree starts from the elements of
	 * the first kept unit, and deeper levels come from each element's children.
	 */
	private String buildGroupBy(RWInstance rwInstance, boolean noPageBys) throws WebObjectsException {
		RWGroupBys groupBys = rwInstance.getDefinition().getGroupBys();
		if (groupBys.size() == 0) {
			return EMPTY_GROUP_BYS;
		}
		ArrayList<RWGroupByUnit>  gb_units = new ArrayList<RWGroupByUnit>(groupBys.size());

		RWGroupByElements firstLevelElements = null;

		for (int i = 0; i < groupBys.size(); i++) {
			RWGroupByUnit unit = groupBys.get(i).getUnit();
			if (unit != null) {
				// units with page-by style 2 are skipped
				if (unit.getPageByStyle() != 2)
				{
					gb_units.add(unit);
					if (firstLevelElements == null) {
						firstLevelElements = unit.getElements();
					}
				}
			}
		}
		if (firstLevelElements == null) {
			return EMPTY_GROUP_BYS;
		}

		XMLBuilder elementsXML = new XMLBuilder();
		XMLBuilder attributesXML = new XMLBuilder();

		// Numbering starts at 0 with one map shared by the whole walk, so an element ID seen at
		// any level gets a single number.
		generateElementsXml(elementsXML, attributesXML, new HashMap<String, String>(), gb_units, firstLevelElements, 0, noPageBys, 0);
		// The dictionary is written before the tree, so every ix value refers to an e entry that
		// already appears earlier in the output.
		StringBuffer xmlStr = new StringBuffer("<group_bys>");
		xmlStr.append(attributesXML.getBuffer());
		xmlStr.append(elementsXML.getBuffer());
		xmlStr.append("</group_bys>");
		return xmlStr.toString();
	}

	/**
	 * Writes one ph node for the unit at this level and one h node per element, recursing into the
	 * children at level + 1. It returns the next free number so the caller's counter carries on
	 * across siblings. For elements A and B that each have a child with ID X, A gets 0, X gets 1
	 * and B gets 2, while B's child reuses 1; that gives three e entries and a return of 3.
	 */
	private int generateElementsXml(XMLBuilder elementsXML, XMLBuilder attributesXML, Map<String, String> attrMap, ArrayList<RWGroupByUnit>  gbUnits, RWGroupByElements elements, int level, boolean noPageBys, int attrNumber) {
		// Recursion stops when there are more element levels than kept units, or when an element
		// has no children; a non-null but empty list still emits an empty ph.
		if ((level >= gbUnits.size()) || (elements == null)) {
			return attrNumber;
		}

		WebObjectInfo attribute = gbUnits.get(level).getTarget();
		
		String name = attribute.getDisplayName();
		String id = attribute.getID();
		String type = String.valueOf(attribute.getType());
		elementsXML.addChild("ph");
		elementsXML.addAttribute("id", id);
		elementsXML.addAttribute("tp", type);
		elementsXML.addAttribute("n", name);
		
		for(int i=0; i< elements.size(); i++ ) {
			
			RWGroupByElement element = elements.get(i);
			if (noPageBys) {
				int subtype = element.getType();
				// elements of type 14 are left out when noPageBys is set
				if (subtype == 14) {
					continue;
				}
			} 

			String elemName = element.getDisplayName();
			String elemID = element.getID();
			String elemNumberStr = (String) attrMap.get(elemID);
			if (!StringUtils.isEmpty(elemNumberStr)) { 
				// this element is already defined
			}
			else {
				// The post-increment stores the current counter value and advances it for the next
				// new element.
				elemNumberStr = String.valueOf(attrNumber++); 
				attrMap.put(elemID, elemNumberStr);
				// The dictionary entry carries the reduced form of the ID, while the map is keyed
				// on the full ID.
				String attr_id_fixed = WebElementHelper.reduceElementID(elemID, true);	
				attributesXML.addChild("e");
				attributesXML.addAttribute("ei", attr_id_fixed);
				attributesXML.addAttribute("en", elemName);
				attributesXML.closeElement();
			}
			elementsXML.addChild("h");
			elementsXML.addAttribute("ix", elemNumberStr);
			
			// cet="1" is written only for elements reporting isCurrent; the others omit the
			// attribute.
			if (element.isCurrent()) {
				elementsXML.addAttribute("cet", "1");
			}
			RWGroupByElements children = element.getChildren();
			attrNumber = generateElementsXml(elementsXML, attributesXML, attrMap, gbUnits, children, level + 1, noPageBys, attrNumber);
			
			// Each h is closed after its children are written, so the children nest inside it.
			elementsXML.closeElement();
		}
		
		// Closes the ph opened for this level.
		elementsXML.closeElement();
		return attrNumber;
	}



	/**
	 * Builds the layouts XML. Bar style and position come from document properties, with defaults
	 * "0" and "1". Then comes one layout node per layout with its title, info-window flag, ID,
	 * current flag, visualization, orientations and three display flags, each boolean written as
	 * "1" or "0".
	 */
	private String buildLayoutXML(RWInstance rwInstance) throws WebObjectsException, WebBeanException {
		int layoutCount = rwInstance.getDefinition().getLayoutCount();
		XMLBuilder buffer = new XMLBuilder();
		buffer.addChild("layouts");
		String st = 
		    RWTransformHelper.getRWPropertyValue(getRWBean(), 
		        "RWDocumentProperties", "layoutBarStyle","0");
		buffer.addAttribute("st", st);
		String p = 
		    RWTransformHelper.getRWPropertyValue(getRWBean(), 
		        "RWDocumentProperties", "layoutBarPosition", "1");
		buffer.addAttribute("p", p);
		for(int jj=0; jj<layoutCount;jj++) {
			RWLayoutSectionDef ld = rwInstance.getDefinition().getLayout(jj);
			ld.getGroupBy();
			buffer.addChild("layout");
			String view_lname = ld.getFormat().getValue( "FormattingView", "Title");
			buffer.addAttribute("n", view_lname);
			boolean useinfoWindow = false;
			// A failure while reading the info-window flag counts as false rather than aborting
			// the chunk.
			try {
				useinfoWindow = ld.getFormat().getBoolValue( "FormattingLayout", "UseAsInfoWindow", false);
			} catch (Exception e) {
				// this property does not exist
				useinfoWindow = false;
			}
			buffer.addAttribute("iw", useinfoWindow ? "1" : "0" );
			buffer.addAttribute("lk", ld.getID());
			if  (ld.isCurrent()) {
				buffer.addAttribute("isc", "1" );
			}
			String vs = ld.getFormat().getValue( "Visualization", "IPhoneVisualization", "");
			buffer.addAttribute("vs", vs);
			
			// If reading the orientations fails, "3" is written instead.
			try {
				String or = ld.getFormat().getValue( "FormattingLayout", "SupportedOrientations");
				buffer.addAttribute("or", or);
			} catch (Exception e) {
				// property does not exist => use default setting
				buffer.addAttribute("or", "3");
			}
			// These three flags default to true when the format gives no value.
			boolean b_m = ld.getFormat().getBoolValue( "FormattingLayout", "FitPDFContentHeight", true);
			buffer.addAttribute("m", b_m ? "1" : "0");
			b_m = ld.getFormat().getBoolValue( "FormattingLayout", "DisplayPageByBar", true);
			buffer.addAttribute("dp", b_m ? "1" : "0");
			b_m = ld.getFormat().getBoolValue( "FormattingLayout", "DisplayRePromptIcon", true);
			buffer.addAttribute("rp", b_m ? "1" : "0");
			// Time-series layouts also get a prs child carrying their visualization properties.
			if (IPhoneUtils.isIPhoneTimeSeriesStyle(ld)) {
				buildLayoutProperties(buffer, ld);
			}
			buffer.closeElement();
		}
		buffer.closeElement();
		return buffer.getBuffer().toString();
	}

	/**
	 * Adds nothing when the layout's visualization props string is empty. Otherwise it writes a
	 * prs block with two pr entries: ti, holding the value IPhoneUtils.getRLFromVisProps derives
	 * from the props, and VisProps, holding the props string itself.
	 */
	private void  buildLayoutProperties(XMLBuilder buffer, RWLayoutSectionDef ld) throws WebObjectsException, WebBeanException {
		String visProps = ld.getVisualizationSettings().getProps();
		if (StringUtils.isEmpty(visProps)) {
			return;
		}
		buffer.addChild("prs");
		buffer.addChild("pr");
		buffer.addAttribute("n", "ti");
		String rlStr = IPhoneUtils.getRLFromVisProps(visProps);
		
		buffer.addAttribute("v", rlStr);
		buffer.closeElements("pr", true);

		buffer.addChild("pr");
		buffer.addAttribute("n", "VisProps");
		buffer.addAttribute("v", visProps);

		buffer.closeElements("prs", true);
	}

	/**
	 * Builds report_info from the document name and a pbe list with one pb per group-by whose
	 * level lies between 1 and 99. It then adds cache information from MobileTaskUtils and the
	 * index of the current layout.
	 */
	private String buildInfoXML(RWInstance rwInstance) throws WebObjectsException {
		XMLBuilder buffer = new XMLBuilder();

		buffer.addChild("report_info");
		buffer.addAttribute("n", rwInstance.getDefinition().getName());
		RWGroupBys gbs = rwInstance.getDefinition().getGroupBys();
		int nGbs = gbs.size();
		if (nGbs > 0) {
			buffer.addChild("pbe");
			for(int ii = 0; ii < nGbs; ii++ ) {
				RWGroupBy gb = gbs.get(ii);
				// only group levels [1,99] are written
				if ((gb.getLevel() < 1) || (gb.getLevel() > 99))
					continue; // pass
				RWGroupByUnit u = gb.getUnit();
				RWGroupByElements elems = u.getElements();
				// The current element is taken from the unit's element list first and from the
				// unit itself as a fallback; if neither has one, pb is written without ei.
				RWGroupByElement el = elems.getCurrentElement();
				if (el == null) {
					el = u.getCurrentElement();
				}
				buffer.addChild("pb");
				if (el != null) {
					buffer.addAttribute("ei", el.getID());
				}
				buffer.closeElement();
			}
			buffer.closeElement();
		}
		MobileTaskUtils.generateCacheInfo(buffer, rwInstance, this.getRWBean().getSessionInfo());
		// Stays -1 when no layout is current, in which case no layout node is written; otherwise
		// the first current layout's zero-based index is used.
		int currentLevelIx = -1;
		for(int i=0; i < rwInstance.getDefinition().getLayoutCount();i++) {
			if  (rwInstance.getDefinition().getLayout(i).isCurrent()) {
				currentLevelIx = i;
				break;
			}
		}
		if (currentLevelIx >= 0) {
			buffer.addChild("layout");
			buffer.addAttribute("id", String.valueOf(currentLevelIx));
			buffer.closeElement();
		}
		buffer.closeElement();
		return buffer.getBuffer().toString();
	}

	private static final String NO_DATA_XML = "<report_data_list no_data='1'/>";

	/**
	 * Encodes i as four bytes, least significant byte first: 300 (binary 100101100) gives 0x2C,
	 * 0x01, 0x00, 0x00. A negative value's binary string has all 32 bits, so its two's-complement
	 * pattern fills the whole array.
	 */
	private byte[] toBytes(int i) {
		byte[] result = new byte[4];
		String s = Integer.toBinaryString(i);
		insert(s, result);
		return result;
	}

	// writes the binary string into the block, least significant bit first
	private   void insert(String s, byte[] dataBlock) {
		// Bit i, counted from the right end of the string, goes to byte i / 8 at bit position i %
		// 8; bits beyond the array's capacity are dropped.
		int dataBits = dataBlock.length * 8;
		int stringLen = s.length();
		int bitIndex;
		int i = 0, j = stringLen - 1;

		while(j >= 0 && i < dataBits) {
			if  (s.charAt(j) == '1') {
				bitIndex = i >> 3;
				// The array starts zeroed, so only the 1 bits need to be set.
				dataBlock[bitIndex] = (byte) (0xFF & dataBlock[bitIndex] | (1 << (i%8)));
			}
			i++;
			j--;
		}
	}

	/**
	 * Writes nothing; this class's output comes from renderShell.
	 */
	@Override
    public void transformForRequestSuccessful(MarkupOutput arg0) {
    }

    /**
     * Returns a fixed description, logging entry and exit only when FINE logging is enabled.
     */
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.IPhoneRWTransform", "getDescription");
        }

        String x = "This is the Transform that generates RW data for the IPhone application.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.IPhoneRWTransform", "getDescription", x);
        }
        return x;
    }
    
    /**
     * Matches the casts of getRWBean() to RWBean used throughout this class.
     */
    @Override
    public Class getSupportedBeanType()
    {
        return RWBean.class;
    }

}
