package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.tasks.actions.Util;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tasks.TaskException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class ViewBeanTransformHelper {

	private static class FormatInfo {
		// property set
		String set;
		// property
		String prop;
		// type
		int type;  //0 color, 3 inverted boolean

		FormatInfo(String set, String prop, int type) {
			super();
			this.set = set;
			this.prop = prop;
			this.type = type;
		}
	}
	
	//some mappings for client-side manipulation
	private static final HashMap<String, FormatInfo> nameFormatMap = new HashMap<String, FormatInfo>();
	private static final String[] allProperties;
	private static final String[] borderProperties;
	
	private static int getBD(WebTemplate template, ArrayList list, int offset, int layout, int level)
	{
		// 2 is the fallback for mixed borders, kept unless the checks below prove uniformity.
		int res = 2;
		String defVal = "0";
		String valTop = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "TopStyle", defVal, offset, layout, level);
		String valBottom = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "BottomStyle", defVal, offset, layout, level);
		String valLeft = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "LeftStyle", defVal, offset, layout, level);
		String valRight = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "RightStyle", defVal, offset, layout, level);
		// Colours are fetched even when the styles differ, so all eight compared values are always
		// read.
		String colorTop = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "TopColor", defVal, offset, layout, level);
		String colorBottom = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "BottomColor", defVal, offset, layout, level);
		String colorRight = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "RightColor", defVal, offset, layout, level);
		String colorLeft = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "LeftColor", defVal, offset, layout, level);
		// All four border styles must match before the colours are compared; the result is 0 when
		// every side has style "0", 1 when all sides share one non-zero style and one colour, and
		// 2 for any other mix.
		if(valTop.equals(valBottom) && valTop.equals(valLeft) && valTop.equals(valRight))
		{
			if(valTop.equals("0"))
			{
				res = 0;
			}
			else
			{
				if(colorTop.equals(colorBottom) && colorTop.equals(colorRight) && colorTop.equals(colorLeft)) res = 1;
			}
		}
		return res;
	}

	private static Block getDefaultProperties(WebTemplate template, AppContext appCxt, String[] props) throws Exception
	{
		Block resb = BlockFactory.getInstance().newBlock("GridFormatObject");
		for(String pp : props)
		{
			FormatInfo fi = nameFormatMap.get(pp);
			String val = "";
			// "gr" has no default, so its value stays the empty string.
			if("gr".equals(pp))
			{
			}			
			else if("bd".equals(pp))
			{
				val = "0";
			}
			else
			{
				val = getDefault(template, appCxt, pp, fi);
				if(!("fz".equals(pp)) && !("ff".equals(pp)) && !("fw".equals(pp)) && !("fs".equals(pp)) && 
				   !("nct".equals(pp)) &&
				   !("vt".equals(pp))	   
				   )//ignored properties
				{
					// A value of -2 means no explicit default, so the header format of the
					// template supplies it; the font, number category and vertical alignment
					// entries listed above keep -2 unchanged.
					if(String.valueOf(-2).equals(val))
					{
						val = template.getFormatContainer().getHeaderFormat().getValue(fi.set, fi.prop);
					}
				}
				 
				 // Type 0 expects a decimal colour integer; a non-numeric value here throws
				 // NumberFormatException out of the method.
				 switch(fi.type)
				 {
				 case 0:
					 val = GridFormatHelper.convertColorDecimalToHTMLHex(Integer.parseInt(val));
					 break;
				 case 3:
					 //make inverted boolean
					 val = String.valueOf("-1".equals(val));
					 break;
					 default:
						 break;
				 }
			}
			
			resb.getProperty(pp).setValue(val);
		}
		return resb;
	}
	
	private static String getDefault(WebTemplate template, AppContext appCxt, String pName, FormatInfo fi) throws WebObjectsException
	{
		// -2 is the fallback default for every name not matched below.
		String val = String.valueOf(-2);
		if("nnn".equals(pName))
		{
			val = String.valueOf(1);
		}
		else if("nct".equals(pName))
		{
			val = String.valueOf(-2);
		} 
		else if("ncs".equals(pName))
		{
			val = GridFormatHelper.getDefaultNumberDateDescriptor(appCxt, GridFormatHelper.getNumberDateLocale(appCxt), "mstrWeb.2369");
		} 
		else if("ndp".equals(pName))
		{
			val = GridFormatHelper.getDefaultNumberDateDescriptor(appCxt, GridFormatHelper.getNumberDateLocale(appCxt), "mstrWeb.2472");
		} 
		else if("vt".equals(pName))
		{
			 val = String.valueOf(-2);
		}
		else if ("hz".equals(pName))
		{
			 val = String.valueOf(-2);
		}
		else if ("atb".equals(pName))
		{
			 val = "0";
		}
		return val;
	}
	
	/**
	 * Builds a GridFormatObject block holding the given formatting properties.
	 * 
	 * @param template
	 * @param props
	 * @param offset
	 * @param layout
	 *            : values equal to their default are only written when layout is -99
	 * @param level
	 * @param appCxt
	 * @return
	 * @throws Exception
	 */
	public static Block getBlockProps(WebTemplate template, String[] props, int offset,
			int layout, int level, AppContext appCxt) throws Exception {
		boolean fixlist = false;
		ArrayList list = GridFormatHelper.getGridFormatObjectsArray(fixlist, template, offset, layout, level);
		Block block = BlockFactory.getInstance().newBlock("GridFormatObject");
		
		for(int i=0; i<props.length; i++)
		{
			FormatInfo fi = nameFormatMap.get(props[i]);
			String pp = props[i];
			String basicpp = props[i];
			String val = "";
			if(pp.equals("gr"))
			{
				// An empty default means a "gr" value is skipped only when it is itself empty,
				// unless layout is -99.
				basicpp = "";
				val = getGR(template, list, offset, layout, level);
			}			
			else if(pp.equals("bd"))
			{
				// "0" matches the no-border result of getBD, so a borderless grid writes nothing
				// outside layout -99.
				basicpp = "0";
				val = "" + getBD(template, list, offset, layout, level);
			}
			else
			{
				// The default is taken before the comparison so the compared value and the skip
				// test below use the same baseline.
				basicpp = getDefault(template, appCxt, props[i], fi);
				val = GridFormatHelper.getComparedPropertyValue(template, list, fi.set, fi.prop, basicpp, offset, layout, level);
				// Conversion happens only when the value will be written, so defaults skipped
				// later never reach Integer.parseInt.
				if(shouldSerializeFormattingPropertyValue(layout, val, basicpp))
				{
					 switch(fi.type)
					 {
					 case 0:
						 val = GridFormatHelper.convertColorDecimalToHTMLHex(Integer.parseInt(val));
						 break;
					 case 3:
						 //make inverted boolean
						 val = String.valueOf("-1".equals(val));
						 break;
						 default:
							 break;
					 }
				}
			}
			 
			// After a type conversion val no longer looks like the raw default, so converted
			// values are written even if the raw value was the default.
			if(shouldSerializeFormattingPropertyValue(layout, val, basicpp)) block.getProperty(props[i]).setValue(val);
		}		
		
		return block;
	}
	
	/**
	 * Layout -99 forces every value out, defaults included; otherwise a value equal to its default
	 * is left off the block.
	 */
	private static boolean shouldSerializeFormattingPropertyValue(int layout, String val, String defaultVal) {
		if (layout == -99 || !val.equals(defaultVal))
			return true;
		
		return false;
	}
	
	public static Block generateFormattingInfoBlock(WebTemplate template, AppContext appCxt)
			throws Exception {
		Block fmtb = BlockFactory.getInstance().newBlock("GridFormatTargets");
		generateFormattingInfoBlock(template, appCxt, fmtb);
		return fmtb;
	}
	
	public static void generateFormattingInfoBlock(WebTemplate template, AppContext appCxt, Block fmtb)
			throws Exception {
		if (fmtb == null) {
			throw new IllegalArgumentException(
					"Block can not be null, call "
							+ "--public static Block com.ralrerix.web.app.transforms.ViewBeanTransformHelper.generateFormattingInfoBlock(WebTemplate template, AppContext context) --"
							+ " instead");
		}

		// The defaults block is built first from the full property list, and the client reads the
		// others against it.
		fmtb.getProperty("de").setValue(getDefaultProperties(template, appCxt, allProperties));
		
		// Border properties are read with offset 0, layout -99 and level 6, so every value is
		// written even when it equals the default.
		fmtb.getProperty("gb").setValue(getBlockProps(template, borderProperties, 0, -99, 6, appCxt));
		
		fmtb.getProperty("agc").setValue(getNonMetricFormats(template, null, 0, -9999, appCxt));
		fmtb.getProperty("ra").setValue(getNonMetricFormats(template, null, 1, 0, appCxt));
		fmtb.getProperty("ca").setValue(getNonMetricFormats(template, null, 2, 0, appCxt));
		fmtb.getProperty("am").setValue(getMetricFormats(template, null, 0, -999, appCxt));
				
		fmtb.getProperty("u").setValue(getUnitsFormats(template, appCxt));
	}

	/**
	 * Helper function that generates graph properties that we pass to the
	 * client. What we pass to the client mostly consists of the bare
	 * minimum regarding graph series and graph properties.
	 * @param graph
	 * @param appCxt
	 * @return
	 * @throws WebObjectsException
	 */
	public static Block generateGraphPropertiesInfoBlock(WebGraph graph, AppContext appCxt) throws WebObjectsException {
		Block grPropsB = null;
		try {
			grPropsB = BlockFactory.getInstance().newBlock("GraphProperties");
		} catch (Exception e) {
			throw new WebObjectsException(e);
		}

		generateGraphProperties(graph, appCxt, grPropsB);
		return grPropsB;
	}

	public static void generateGraphProperties(WebGraph graph, AppContext appCxt, Block resBlock) {
		if (resBlock == null) {
			throw new IllegalArgumentException(
					"Block can not be null, call "
							+ "--public static Block com.ralrerix.web.app.transforms.ViewBeanTransformHelper.generateFormattingInfoBlock(WebTemplate template, AppContext context) --"
							+ " instead");
		}

		WebGraphProperties grProps = null;
		try {
			grProps = graph.getGraphProperties(true);
		} catch (WebObjectsException e) {
			// If the graph properties cannot be read, the block is returned with none of the graph
			// fields set.
			return;
		}		
		BlockFactory bf = BlockFactory.getInstance();
		resBlock.getProperty("majorType").setValue(grProps.getMajorType());
		resBlock.getProperty("minorType").setValue(grProps.getMinorType());
		
		resBlock.getProperty("maxCategories").setValue(graph.getCategories());
		resBlock.getProperty("maxSeries").setValue(graph.getSeries());
		
		resBlock.getProperty("showSubtotals").setValue(grProps.isTotalsEnabled());
		resBlock.getProperty("seriesByCol").setValue(grProps.isSeriesByColumns());
		
		Block gPropsBlock = bf.newBlock(); 		
		for (Enumeration<?> grPropsEnumeration = grProps.elements(); grPropsEnumeration.hasMoreElements();) {

			//0- First populate the graph properties
			WebGraphProperty grProp = (WebGraphProperty) grPropsEnumeration.nextElement();
			String key = grProp.getObjectID() + "_" + grProp.getAttributeID()
					+ "_" + grProp.getSeriesID();
			// Properties on object 286 with attribute 10142 or 10143 and series 0 get the key
			// "28600_<attr>_0" instead of "286_<attr>_0", so they do not share a key with the
			// pattern used for other entries.
			if (grProp.getObjectID() == 286
					&& (grProp.getAttributeID() == 10142 || grProp
							.getAttributeID() == 10143)
					&& grProp.getSeriesID() == 0) {
				key = 286 + "00" + "_" + grProp.getAttributeID()
						+ "_" + 0;
			}

			// Keys are unique per object, attribute and series; a later property with the same key
			// overwrites the earlier one.
			gPropsBlock.getOrCreateProperty(key, "String").setValue(grProp.getValue());

		}
		resBlock.getProperty("gPropsSet").setValue(gPropsBlock);

		//1- Now we add series information
		int seriesNum = GraphFormatHelper.getMaxGraphSeries(graph);
		resBlock.getProperty("seriesNum").setValue(seriesNum);
		
		//The following code populates series information, skipping series beyond the maximum.
		BlockList list = bf.newBlockList();
		WebGraphProperty grProp = null;
		for (Enumeration<?> seriesProperties = grProps.elements(286, 9999); seriesProperties.hasMoreElements();) {
			grProp = (WebGraphProperty) seriesProperties.nextElement();
			// A series count of -1 means no limit; otherwise series IDs at or beyond the count are
			// dropped, e.g. with a count of 3 only IDs 0, 1 and 2 are listed.
			if (seriesNum == -1 || grProp.getSeriesID() < seriesNum) {
				try {
					Block item = bf.newBlock("ItemInfo");
					item.getProperty("dssid").setValue(grProp.getSeriesID());
					item.getProperty("n").setValue(grProp.getValue());
					list.add(item);

				} catch (Exception e) {
					Log.logger.logp(Level.WARNING,
							ViewBeanTransformHelper.class.getName(),
							"generateGraphProperties", e.getMessage());
				}
			}
		}

		resBlock.getProperty("seriesInfo").setValue(list);
		addColorPalette(appCxt, resBlock);
	}

	/**
	 * Get color palette from DefaultProjectProperties.Add color palette to
	 * graph property block.
	 */
	private static void addColorPalette(AppContext appCxt, Block resBlock) {
		WebIServerSession session = appCxt.getAppSessionManager().getActiveSession();
		try {
			//from session to project, to get the properties, then convert the value to json
			String projectPropValue = Util.populateResultFromXML(session.getFactory().getProjectSource()
					.getProjectProperties("DefaultProjectProperties").getItemByName("ColorPalettes").getValue(), "json");
			
			//put value in block
			resBlock.getProperty("colorPalette").setValue(projectPropValue);
		} catch (WebObjectsException | TaskException te) {
			// On failure the palette property is left unset and the graph block is still returned.
			Log.logger.logp(Level.SEVERE,
					ViewBeanTransformHelper.class.getName(),
					"addColorPalette",
					"Error while adding graph property for ColorPalettes from Project Property \"DefaultProjectProperties\".",
					te);
		}
	}

	
	/**
	 * This classes generates a string of attribute forms, with items separated by
	 * \u001f and fields separated by \u001e: the use name, the id, the status of
	 * the form such as displayed (1), available (2), not available (3), and
	 * whether it is a template form. The string formatted as such will be passed
	 * to the client, and we'll use this string client-side for manipulating
	 * attribute forms for attributes.
	 * 
	 * Depending on the context the generated string of attributes forms are used
	 * in, each form's status is different. For example, the if intent is to
	 * figure out what forms are currently on the grid, the status attached to
	 * each form in the returned string will be 1 or 2 (displayed or available).
	 * However, is we're figuring out what forms are on the describing a
	 * projection of certain attributes, the status attached to each form will be
	 * 1 or 2 (already projected or not yet projected). Hence, based on the
	 * context the string gets to be used, we return a different status.
	 */
	private static abstract class AttributeFormStatusGenerator {

		/**
		 * Fully qualified name of this nested class, using the binary "$" separator.
		 */
		private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.transforms.ViewBeanTransformHelper$AttributeFormStatusGenerator";
		protected WebWorkingSet ws = null;
		protected WebAttribute wa = null;
		protected StringBuffer attFormsBuffer = new StringBuffer();

		@Override
		public String toString() {
			try {
				// An attribute absent from a non-null working set is listed with all its forms
				// marked "3"; otherwise working-set forms come first, then the rest, which fixes
				// the order in the output string.
				if(ws != null && ws.getWorkingSetObjects() != null && ws.getWorkingSetObjects().contains(wa) == false) {
					// A populate failure is only logged, and getAllForms then runs on whatever
					// forms the attribute holds.
					if(!wa.isPopulated()) {
						try {
							wa.populate();
						} catch (WebObjectsException e) {
							Log.logger.logp(Level.WARNING,
									AttributeFormStatusGenerator.class.getName(),
									"toString",
									"Error populating attribute: " + e.getMessage(), e);
						}
					}
					getAllForms();
					
				} else {
					getWorkingSetForms();
					getNonWorkingSetForms();
				}

			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING,
						AttributeFormStatusGenerator.class.getName(),
						"toString", "Error when generating atttribute forms"
								+ " list for client side manipulations.", e);
				// The client receives the literal "[error]" instead of a form list when reading
				// the working set fails.
				return "[error]";
			}

			return attFormsBuffer.toString();
		}

		protected WebAttributeForms getTemplateForms() {
			WebAttributeForms templateForms = null;
			
			if(ws != null) {
				try {
		
					// Forms for an attribute on the working set come from the working set;
					// otherwise from the attribute itself.
					if(ws.getWorkingSetObjects().contains(wa)) {
						templateForms = ws.getTemplateForms(wa);
					} else {
						templateForms = wa.getTemplateForms();
					}
				} catch (WebObjectsException we) {
					Log.logger.logp(Level.WARNING, AttributeFormStatusGenerator.class.getName(), "getTemplateForms", "Could not fetch template forms", we);
				}
			}
	
			return templateForms;
		}

		protected void getAllForms() {
			WebAttributeForms afs = wa.getForms();
			if (afs != null) {
				for (int j = 0; j < afs.size(); ++j) {
					generateAttributeFormListItem((WebAttributeForm) afs.get(j), "3");
				}
			}
		}

		protected void getWorkingSetForms() {
			if(ws != null) {
				WebAttributeForms wsvFrms = ws.getWorkingSetForms(wa);
				
				if (wsvFrms != null) {
					for (int j = 0; j < wsvFrms.size(); ++j) {
						generateAttributeFormListItem(
										(WebAttributeForm) wsvFrms.get(j),
										getWorkingSetFormStatus((WebAttributeForm) wsvFrms.get(j)));
					}
				}
			}
		}

		protected void getNonWorkingSetForms() {
			// This uses ws without a null check, so toString reaches it only when ws is non-null
			// or the attribute is on the working set.
			WebAttributeForms wAllForms = ws.getAllForms(wa);
			if (wAllForms != null) {
				WebAttributeForm form;
				for (int j = 0; j < wAllForms.size(); ++j) {
					form = (WebAttributeForm) wAllForms.get(j);

					// Forms already listed by getWorkingSetForms are skipped here so no form
					// appears twice.
					if (!ws.isFormOnWorkingSet(wa, form)) {
						generateAttributeFormListItem(form, "3");
					}
				}
			}
		}

		protected abstract String getWorkingSetFormStatus(WebAttributeForm attributeForm);

		protected void generateAttributeFormListItem(WebAttributeForm attributeForm, String status) {
			// The item separator goes only between items, so an empty buffer gets no leading
			// separator.
			if (attFormsBuffer.length() > 0) {
					attFormsBuffer.append("\u001f");
			}

			attFormsBuffer
					.append(JavaScriptHelper.encodeJSCode(attributeForm.getUseName()))
					.append("\u001e")
					.append(attributeForm.getID())
					.append("\u001e")		
					.append(status)	
					.append("\u001e")
					.append((getTemplateForms().contains(attributeForm)) ? "-1" : "0");
		}

		
		public AttributeFormStatusGenerator(WebWorkingSet ws, WebAttribute wa) {
			super();
			this.ws = ws;
			this.wa = wa;
		}
	}

    // defines AttributeFormStatusGenerator for a WebAttribute object not in the WorkingSet
    private static class DerivedAttributeFormStatusGenerator extends AttributeFormStatusGenerator {
        WebTemplateAttribute templateAttr;

        /**
         * With no working set, the base toString would take the getWorkingSetForms branch, which
         * is why toString is overridden below.
         */
        public DerivedAttributeFormStatusGenerator(WebAttribute wa) {        	
            super(null, wa);
        }

        public DerivedAttributeFormStatusGenerator(WebTemplateAttribute templateAttr){
            super(null, (WebAttribute)templateAttr.getAttributeInfo());
            this.templateAttr = templateAttr;     
        }

        @Override
        public String toString() {
            // Every form is listed; status is "1" for forms on the template attribute and "2" for
            // the rest, or "2" for all when no template attribute was given.
            WebAttributeForms afs = wa.getForms();
            if ( afs != null ) {

                for (int j = 0; j < afs.size(); ++j) {
                    WebAttributeForm form = (WebAttributeForm)afs.get(j);

                    generateAttributeFormListItem(form,
                            (this.templateAttr != null && this.templateAttr.getForms().contains(form)) ? "1" : "2");
                }
            }

            return attFormsBuffer.toString();
        }

        @Override
        protected void generateAttributeFormListItem(WebAttributeForm attributeForm, String status) {

            if (attFormsBuffer.length() > 0) {
                attFormsBuffer.append("\u001f");
            }

            // With no template forms available, the ID form is the one marked as selected.
            boolean isSelected = getTemplateForms() != null ? getTemplateForms().contains(attributeForm) : attributeForm.isIDForm();
            attFormsBuffer.append(JavaScriptHelper.encodeJSCode(attributeForm.getUseName())).
            append("\u001e").
            append(attributeForm.getID()).
            append("\u001e").          
            append(status).
            append("\u001e").
            append((isSelected) ? "-1" : "0");
        }

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm attributeForm) {
			// Never called, since toString here does not use the working-set path.
			return null;
		}
    }
    
	private static class TemplateAttributeFormStatusGenerator extends AttributeFormStatusGenerator {

		protected WebTemplateAttribute wta = null;

		public TemplateAttributeFormStatusGenerator(WebWorkingSet ws,
				WebTemplateAttribute wta) {
			super(ws, (WebAttribute) wta.getAttributeInfo());
			this.wta = wta;
		}

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm attributeForm) {
			// "1" marks a form the template attribute shows, "2" one that is only available.
			return wta.getForms().contains(attributeForm) ? "1" 
														  : "2";
		}
	}
	
	private static class TemplateAttributeFormStatusGeneratorRWD extends TemplateAttributeFormStatusGenerator {

		public TemplateAttributeFormStatusGeneratorRWD(WebWorkingSet ws,
				WebTemplateAttribute wta) {
			super(ws, wta);
		}

		
		@Override
		protected void getNonWorkingSetForms() {
			// Nothing to be done here
		}
	}
	
	private static abstract class ObjBrowserAttributeFormStatusGenerator extends AttributeFormStatusGenerator {

		public ObjBrowserAttributeFormStatusGenerator(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}
		
	}
	
	
	//Document
	private static class ObjBrowserAttributeFormStatusGeneratorRWD extends ObjBrowserAttributeFormStatusGenerator {

		public ObjBrowserAttributeFormStatusGeneratorRWD(WebWorkingSet ws, WebAttribute wa) {
			super(ws, wa);
		}

		@Override
		protected void getNonWorkingSetForms() {
			// Nothing to be done here
		}

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm attributeForm) {
			// Every working-set form is reported as available, never as displayed.
			return "2";
		}
		
	}
	
	//Grid/Graph
	private static class ObjBrowserAttributeFormStatusGeneratorRPT extends ObjBrowserAttributeFormStatusGenerator {

		public ObjBrowserAttributeFormStatusGeneratorRPT(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}
		
		
		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm attributeForm) {
			// Status follows what is on the view rather than the template attribute.
			return ws.isFormOnView(wa, attributeForm) ? "1" 
													  : "2";
		}

	}
}
