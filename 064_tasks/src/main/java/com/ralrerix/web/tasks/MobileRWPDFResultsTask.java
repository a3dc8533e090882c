/*
 * Builds a length-prefixed binary payload for a mobile client from an RW document instance looked
 * up by message ID. processRequest first calls setupInstance, which executes the instance and
 * forces the EmbedFonts property to -1. It also switches to the requested layout, applies group-by
 * selections through setupGroupBy, and re-runs the instance when group-by data is wanted. Then,
 * depending on three include flags, it collects the layout XML, the group-by XML, and the export
 * data followed by its info XML as byte arrays in that fixed order. The output is a 4-byte item
 * count, then each item as a 4-byte length and its bytes; toBytes and insert write those integers
 * low byte first.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWManipulation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Sets up an RW document instance for mobile and returns the layout XML, the group-by XML
 * and the exported data together with its info XML.
 */
public class MobileRWPDFResultsTask extends AbstractBaseTask
{
	/**
	 * Parameter handles registered in the constructor; each getValue call reads that parameter
	 * from the request keys.
	 */
	private TaskParameterMetadata m_messageIDParam;
	private TaskParameterMetadata m_includeLayoutParam;
	private TaskParameterMetadata m_includeGroupByParam;
	private TaskParameterMetadata m_includeExportDataParam;
	private TaskParameterMetadata m_layoutIndexParam;
	private TaskParameterMetadata m_groupByIDsParam;
	private TaskParameterMetadata m_desiredGroupByIDsParam;
	
	private static final String PARAM_NAME_MESSAGE_ID = "messageID";
	private static final String PARAM_NAME_INCLUDE_LAYOUT = "includeLayout";
	private static final String PARAM_NAME_INCLUDE_GROUP_BY = "includeGroupBy";
	private static final String PARAM_NAME_INCLUDE_EXPORT_DATA = "includeExportData";
	private static final String PARAM_NAME_LAYOUT_INDEX = "layoutIndex";
	private static final String PARAM_NAME_GROUP_BY_IDS = "groupByIDs";
	private static final String PARAM_NAME_DESIRED_GROUP_BY_IDS = "desiredGroupByIDs";

	/**
	 * The ASCII unit separator character, used as the token delimiter in both the groupByIDs and
	 * desiredGroupByIDs values.
	 */
	public static final String UNIT_SEPARATOR = "\u001f";
	
	public MobileRWPDFResultsTask() 
	{
		super("Retrieves RW PDF results for mobile.");
				
		addSessionStateParam(false, "");
		
		// Only messageID is required; the include flags default to "1", so all sections are sent
		// unless the client overrides them, and layoutIndex defaults to -1, which setupInstance
		// treats as no layout switch.
		m_messageIDParam = addParameterMetadata(PARAM_NAME_MESSAGE_ID, "The message ID of the document to build results for.", true, null);
		m_includeLayoutParam = addParameterMetadata(PARAM_NAME_INCLUDE_LAYOUT, "Whether to include the layout XML in the return payload.", false, "1");
		m_includeGroupByParam = addParameterMetadata(PARAM_NAME_INCLUDE_GROUP_BY, "Whether to include group-by information in the return payload.", false, "1");
		m_includeExportDataParam = addParameterMetadata(PARAM_NAME_INCLUDE_EXPORT_DATA, "Whether to include export information in the return payload", false, "1");
		m_layoutIndexParam = addParameterMetadata(PARAM_NAME_LAYOUT_INDEX, "The index of the layout to render", false, "-1");
		m_groupByIDsParam = addParameterMetadata(PARAM_NAME_GROUP_BY_IDS, "The IDs of the group by elements", false, null);
		m_desiredGroupByIDsParam = addParameterMetadata(PARAM_NAME_DESIRED_GROUP_BY_IDS, "The desired IDs of the group by elements", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext requestContext, MarkupOutput results) throws TaskException 
	{
		BaseTaskRequestContext baseCtx = (BaseTaskRequestContext) requestContext;
		RequestKeys requestKeys = baseCtx.getRequestKeys();
		
		checkForRequiredParameters(requestKeys);
		
		// Only the exact string "1" enables a section; "true", "yes" or "0" all disable it.
		boolean includeLayout = "1".equals(m_includeLayoutParam.getValue(requestKeys));
		boolean includeGroupBy = "1".equals(m_includeGroupByParam.getValue(requestKeys));
		boolean includeExportData = "1".equals(m_includeExportDataParam.getValue(requestKeys));
		
		try 
		{
			// The instance must be set up before any section is built, because layout and group-by
			// manipulations can replace it with a new instance.
			RWInstance instance = setupInstance(baseCtx);
			
			ArrayList<byte[]> arrayPayload = new ArrayList<byte[]>();
			
			if (includeLayout)
			{
				byte[] layoutData = buildLayoutXML(instance).getBytes("UTF-8"); 
				arrayPayload.add(layoutData);
			}
			
			if (includeGroupBy)
			{
				byte[] groupByData = buildGroupBy(instance).getBytes("UTF-8");	// do we need this XML?
				arrayPayload.add(groupByData);	
			}
			
			if (includeExportData)
			{				
				// The info XML is built before the execution mode is changed and polled, so it
				// reads the definition as setupInstance left it.
				String exportInfo = buildInfoXML(instance);
				
				instance.setExecutionMode(3);
				instance.getExportSettings().setMode(3);
				instance.pollStatus();
				
				byte[] exportData = instance.getExportData();
				// Export bytes are added before the info XML bytes; the client reads items by
				// position, so this order and the layout, then group-by, then export order must
				// stay fixed.
				arrayPayload.add(exportData);
				
				byte[] exportInfoData = exportInfo.getBytes("UTF-8");
				arrayPayload.add(exportInfoData);
			}
						
			
			// The count is written first; with every flag off the whole response is four zero
			// bytes.
			results.append(toBytes(arrayPayload.size()));														// number of items				
			
			for (int i = 0; i < arrayPayload.size(); i++)
			{				
				// get the size of the payload
				results.append(toBytes(arrayPayload.get(i).length));											// number of bytes
				results.append(arrayPayload.get(i));
			}
		} 
		catch (WebObjectsException wbe) 
		{
			throw new TaskInternalException(wbe);
		} 
		catch (UnsupportedEncodingException e) 
		{
			throw new TaskInternalException(-8675309, "UTF-8 encoding problem.");			
		}		
	}	
	
	/**
	 * Builds the XML for the group by based on the current groupbys of the document.
	 */
	private String buildGroupBy(RWInstance instance) throws WebObjectsException
	{
		RWGroupBys groupBys = instance.getDefinition().getGroupBys();

		// With no group-bys at all this literal is returned; when group-bys exist but none
		// qualifies, renderGroupByUnits writes an empty groupbys element instead.
		if (groupBys.size() == 0)
		{
			return "<group_bys/>";
		}
		else
		{
			XMLBuilder builder = new XMLBuilder();

			renderGroupByUnits(builder, groupBys);

			return builder.getBuffer().toString();
		}
	}

	/**
	 * Keeps units in group-by order, skipping null units and those with page-by style 2, so that
	 * units.get(depth) lines up with the nesting depth in printElements. The element tree is taken
	 * only from the first kept unit; deeper levels come from each element's children.
	 */
	private void renderGroupByUnits(XMLBuilder builder, RWGroupBys groupBys)
	{
		ArrayList<RWGroupByUnit> units = new ArrayList<RWGroupByUnit>(groupBys.size());
		RWGroupByElements elements = null;

		for (int i = 0; i < groupBys.size(); ++i)
		{
			RWGroupBy groupBy = groupBys.get(i);
			RWGroupByUnit unit = groupBy.getUnit();
			// page-by style 2 units are left out
			if (unit != null && unit.getPageByStyle() != 2)
			{
				units.add(unit);

				if (elements == null)
					elements = unit.getElements();
			}
		}

		if (elements != null)
			printElements(builder, units, elements, 0);
		else
		{
			builder.addChild("groupbys");
			builder.closeElement();
		}
	}

	/**
	 * Writes one ph element per level, with one h child per element and the next unit's elements
	 * nested inside it. For example, with units Year and Month, each Year h contains a ph for
	 * Month listing its months. Recursion stops when depth passes the last kept unit or an element
	 * has no children.
	 */
	private void printElements(XMLBuilder builder, ArrayList<RWGroupByUnit> units, RWGroupByElements elements, int depth)
	{
		if (depth >= units.size() || elements == null)
			return;

		WebObjectInfo target = units.get(depth).getTarget();
		String unitName = target.getDisplayName();
		String targetID = target.getID();
		String type = String.valueOf(target.getType());

		builder.addChild("ph");
		builder.addAttribute("id", targetID);
		builder.addAttribute("tp", type);
		builder.addAttribute("n", unitName);

		for (int i = 0; i < elements.size(); ++i)
		{
			RWGroupByElement ele = elements.get(i);

			builder.addChild("h");
			builder.addAttribute("ei", ele.getID());
			builder.addAttribute("en", ele.getDisplayName());
			if (ele.isCurrent())
				builder.addAttribute("cet", "1"); // mark the current element

			// print elements for next unit
			printElements(builder, units, ele.getChildren(), depth + 1);

			builder.closeElement();
		}

		builder.closeElement();
	}
	
	/**
	 * Produces a root element that holds ri with the document name, then a layouts list. Each
	 * layout carries its title in n, isc="1" when it is the current layout, and its supported
	 * orientations in or.
	 */
	private String buildLayoutXML(RWInstance instance) throws WebObjectsException
	{
		int numLayouts = instance.getDefinition().getLayoutCount();

		XMLBuilder builder = new XMLBuilder();
		builder.addChild("root"); // Root Tag

		// Build document's properties
		builder.addChild("ri");
		builder.addAttribute("n", instance.getDefinition().getName());

		builder.closeElement();

		builder.addChild("layouts"); 

		for (int i=0;i<numLayouts;++i)
		{
			// Build a layout element with its display name and current layout flag
			RWLayoutSectionDef theLayout = instance.getDefinition().getLayout(i);
			theLayout.getGroupBy();
			
			builder.addChild("layout");
			builder.addAttribute("n",theLayout.getFormat().getValue("FormattingView", "Title"));
		
			if (theLayout.isCurrent())
				builder.addAttribute("isc", "1");
			
			try 
			{
				// Any exception while reading the orientation format value is caught, so a layout
				// without it still gets an or attribute.
				builder.addAttribute("or", theLayout.getFormat().getValue("FormattingLayout", "SupportedOrientations"));
			}
			catch (Exception ex)
			{
				// fall back to the default orientation value
				builder.addAttribute("or", "3");
			}
			builder.closeElement(); // Layout
		}

		builder.closeElement(); // Layouts
		builder.closeElement(); // Root

		return builder.getBuffer().toString();
	}
	
	/**
	 * Lists the current element ID of each group-by whose level lies in 1 to 99 inclusive. The pbe
	 * wrapper is written whenever group-bys exist, so it can be empty when none is in that range.
	 */
	private String buildInfoXML(RWInstance instance) throws WebObjectsException
	{
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("report_info");
		builder.addAttribute("n", instance.getDefinition().getName());
		RWGroupBys gbs = instance.getDefinition().getGroupBys();
		int size = gbs.size();
		if (size > 0)
		{
			builder.addChild("pbe");
			for (int i=0; i<size; ++i)
			{
				RWGroupBy gb = gbs.get(i);
				if (gb.getLevel() >= 1 && gb.getLevel() <= 99)
				{
					builder.addChild("pb");
					builder.addAttribute("ei", gb.getUnit().getElements().getCurrentElement().getID());
					builder.closeElement(); // pb
				}
			}
			builder.closeElement(); // pbe
		}
		
		builder.closeElement(); // report_info
		return builder.getBuffer().toString();
	}
	
	/**
	 * Tokens come in unit-ID, element-ID pairs and only the element IDs are kept, in order; for
	 * example "u1␟e1␟u2␟e2" yields [e1, e2]. StringTokenizer merges adjacent separators, so an
	 * empty ID would shift every later pair.
	 */
	private ArrayList<String> splitElementIDs(String rawElementData)
	{
		ArrayList<String> rawIDs = new ArrayList<String>();

		StringTokenizer st = new StringTokenizer(rawElementData, UNIT_SEPARATOR);
		
		while (st.hasMoreElements())
		{
			st.nextElement(); // unit id
			String elementID = (String) st.nextElement(); // element id
			
			rawIDs.add(elementID);	
		}
		
		return rawIDs;
	}
	
	private RWInstance setupInstance(BaseTaskRequestContext ctx) throws WebObjectsException, TaskException 
	{
		RequestKeys requestKeys = ctx.getRequestKeys();
		
		checkForRequiredParameters(requestKeys);							
		
		// The session comes from the sessionState parameter; without one no instance can be
		// fetched, so the request is rejected as malformed.
		WebIServerSession session = ctx.getWebIServerSession("sessionState", null);
		if (session == null)
			throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
			
		String messageID = m_messageIDParam.getValue(requestKeys);
		if (messageID.equals("")) 
		{
			throw new TaskRequestMalformedException("The '" + PARAM_NAME_MESSAGE_ID + "' parameter is empty.");
		}

		boolean includeGroupBy = "1".equals(m_includeGroupByParam.getValue(requestKeys));
		
		// An absent, empty or non-numeric layoutIndex all become -1, which skips the layout switch
		// below.
		String layoutIndexStr = m_layoutIndexParam.getValue(requestKeys);
		int layoutIndex = -1;
		if (layoutIndexStr !=null && layoutIndexStr.length() > 0)
		{
			try {
				layoutIndex = Integer.parseInt(layoutIndexStr);
			} catch (NumberFormatException ex) {
				layoutIndex = -1;
			}
		}
			

		RWInstance instance = session.getFactory().getRWSource().getInstance(messageID); 


		boolean docFormattingChanged = false;

		// The instance is executed with mode 2 and result flag 0x100 added to the existing flags,
		// then polled before its document properties are read.
		instance.setExecutionMode(2);
		RWSettings settings = instance.getResultSettings();
		settings.setResultFlags(settings.getResultFlags() | 0x100);
		instance.pollStatus();

		int embedFlags = 0;
		try
		{
			// NumberFormatException is a subclass of IllegalArgumentException, so a non-numeric
			// EmbedFonts value falls back to 0.
			embedFlags = Integer.parseInt(instance.getDocumentProperties().getItemByName("FormattingPage").getItemByName("EmbedFonts").getValue());
		}
		catch (IllegalArgumentException ex)
		{
			embedFlags = 0;
		}
		
		// Any value other than -1, including the 0 fallback, is overwritten with -1 and recorded
		// as a change that applyChanges must commit.
		if (embedFlags != -1)
		{
			instance.setDocumentProperty("FormattingPage", "EmbedFonts", "-1");
			docFormattingChanged = true;
		}

		RWDefinition def = instance.getDefinition();

		// The switch happens only for an in-range index that is not already current.
		// setCurrentLayout returns a new instance, so both instance and def are replaced.
		if ((layoutIndex >= 0) && (def.getLayoutCount() > layoutIndex))
		{
			RWLayoutSectionDef theLayout = def.getLayout(layoutIndex);
			if (!theLayout.isCurrent())
			{
				RWManipulation manipulation = instance.getRWManipulator(); 
				instance = manipulation.setCurrentLayout(def.getLayout(layoutIndex).getKey()); 
	            instance.pollStatus();
                def = instance.getDefinition();
			}
		}

		// The non-short-circuit | makes setupGroupBy run even when formatting already changed;
		// with || the requested group-by selections would never be queued. All queued
		// manipulations are then applied in one call, which returns a new instance.
		if (docFormattingChanged | setupGroupBy(requestKeys, instance))
		{
			RWManipulation manipulation = instance.getRWManipulator(); 
			instance = manipulation.applyChanges();
            instance.pollStatus();
		}

		/* Re-run with flag 0x100 cleared and flag 0x10000 set when group-by information is requested */
		if (includeGroupBy == true)
		{
            // The other result-flag bits are kept; for example, flags 0x101 become 0x10001.
            instance.discardState();

			instance.setExecutionMode(2);
			settings = instance.getResultSettings();
			settings.setResultFlags((settings.getResultFlags() & ~0x100) | 0x10000);
			instance.pollStatus();
		}

		return instance;
	}

	/**
	 * Queues group-by selections in two passes and reports whether anything was queued; the caller
	 * must call applyChanges for them to take effect.
	 */
	private boolean setupGroupBy(RequestKeys requestKeys, RWInstance instance) throws WebObjectsException
	{
		boolean changed = false;
		RWDefinition def = instance.getDefinition();
		String rawElementData = m_groupByIDsParam.getValue(requestKeys);

		ArrayList<String> elements = null;

		if (rawElementData != null && rawElementData.length() > 0)
		{
			elements = splitElementIDs(rawElementData);
		}

		RWGroupBys gbs = def.getGroupBys();
		RWManipulation manipulation = instance.getRWManipulator(); 

		if (elements != null && elements.size() > 0)
		{
			RWGroupBy gb;
			int i,j;
			j= 0;
			
			// First pass, by position: IDs are assigned in order to group-bys that have a unit
			// whose page-by style is not 2. For example, with [A(style 2), B, C] and IDs [e1, e2],
			// B gets e1 and C gets e2. Extra IDs are ignored, and a selection is queued only when
			// it differs from the current element.
			for (i = 0;i < gbs.size() && j<elements.size(); ++i)
			{
				gb = gbs.get(i);
				if (gb == null || gb.getUnit() == null) continue;

				if (gb != null && gb.getUnit() != null && gb.getUnit().getPageByStyle() != 2)
				{
					if ((gb.getUnit().getCurrentElement() == null) || !(gb.getUnit().getCurrentElement().getID()).equals(elements.get(j)))
					{
						manipulation.setCurrentGroupByElement(gb.getKey(), elements.get(j), false);
						changed = true;
					}
					++j;
				}
			}
		}

		String desiredElementData = m_desiredGroupByIDsParam.getValue(requestKeys);
		
		if (StringUtils.isNotEmpty(desiredElementData))	
		{
			StringTokenizer st = new StringTokenizer(desiredElementData, UNIT_SEPARATOR);

			// Second pass, by unit: tokens come in triples of unit ID, child count and element ID.
			// The count must parse as an integer, or NumberFormatException propagates. This pass
			// runs after the first, so for the same unit its selection is queued later.
			while (st.hasMoreElements())
			{
				String desiredId = (String) st.nextElement(); // unit id
				String numberOfChildrenStr = (String) st.nextElement(); // number of children
				Integer.valueOf(numberOfChildrenStr).intValue();
				String desiredElementId = (String) st.nextElement(); // element id

				RWGroupByUnit unit = null; 
				RWGroupBy gb;
				// The loop does not stop at the first match, so every qualifying group-by whose
				// target ID equals the unit ID gets the element.
				for (int index = 0; index < gbs.size(); ++index)
				{					
					gb = gbs.get(index);
					if (gb == null)
						continue;

					unit = gb.getUnit();
					
					if (unit == null || unit.getPageByStyle() == 2)
						continue;

					WebObjectInfo target = unit.getTarget();
					
					if (target == null)
						continue;
					
					String unitId = target.getID();
					
					if (StringUtils.isNotEqual(unitId, desiredId))
						continue;	
					
					// select the element if it's not the current element
					
					RWGroupByElement ge = unit.getCurrentElement();
					
					if (ge == null || StringUtils.isNotEqual(ge.getID(), desiredElementId))
					{
						manipulation.setCurrentGroupByElement(gb.getKey(), desiredElementId, false);
						changed = true;
					}
								
				}
			}
	
			
		}
		
		
		return changed;
	}
	
	/**
	 * Encodes the int into 4 bytes, low byte first; for example, 300 (binary 100101100) becomes
	 * 0x2C, 0x01, 0x00, 0x00.
	 */
	private byte[] toBytes(int length)
	{
		byte[] ret = new byte[32/8];
		String binStr = Integer.toBinaryString(length);
		insert(binStr, ret);
		
		return(ret);
	}
	
	private void insert(String binStr, byte[] result)
	{
		// maxDigits is 32 for the 4-byte array, which caps the loop at 32 bits; a negative int's
		// binary string is exactly 32 digits, so it fits.
		int numDigits = binStr.length();
		int maxDigits = result.length << 3;
		int i;
		
		// lowest bit goes into bit 0 of result[0]
		for (i = numDigits - 1;i >= 0 && numDigits - 1 - i < maxDigits; --i)
		{
			char c = binStr.charAt(i);
			if (c == '1')
			{
				// offset counts bits from the right; offset >>> 3 picks the byte and offset % 8
				// the bit inside it, so offset 8 sets bit 0 of result[1].
				int offset = numDigits - 1 - i; 
				int sh = offset >>> 3;
				result[sh] = (byte) (result[sh] & 0xff | (1 << offset % 8));
			}
		}		
	}
}
