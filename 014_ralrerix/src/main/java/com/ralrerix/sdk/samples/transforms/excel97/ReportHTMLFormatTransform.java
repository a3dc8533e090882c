/*
 * Report grid transform that renders styling as inline HTML tags and attributes.
 * initializeTransform must run first: it builds one CssHTMLMappingHelper from the report data,
 * which renderGrid and getAttributesGridTable read for the cssDefault rule and which getGridCell
 * hands to each styled cell it creates. main shows the whole flow: open a session from sample
 * settings, attach this transform to a report bean by class name, then transform and print the
 * markup.
 */
package com.ralrerix.sdk.samples.transforms.excel97;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.Map;
import java.util.StringTokenizer;

public class ReportHTMLFormatTransform extends ReportGridTransformImpl {
	private static final String CLASS_NAME = "com.ralrerix.sdk.samples.transforms.excel97.ReportHTMLFormatTransform";
	
	/**
	 * Shared by every cell from getGridCell; stays null if building it fails.
	 */
	private CssHTMLMappingHelper _helper;
	
	public void initializeTransform(Transformable transformer){
		super.initializeTransform(transformer);
		
		ReportBean reportBean = getReportBean();
		
    	// getReportData can throw WebBeanException; the transform logs a warning and continues
    	// without a helper.
    	try {
			_helper = new CssHTMLMappingHelper(reportBean.getReportData());
		} catch (WebBeanException e) {
			// this is not a show stopper...
			e.printStackTrace();
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", "EXCEPTION", e);
		}
	}
	
	public void renderGrid(MarkupOutput output){		
		// The cssDefault opening tags go before the whole grid and its closing tags after it, so
		// they enclose each cell's own formatting.
		String[] cssDefault = _helper.getHTMLFormat("cssDefault");
		if(cssDefault != null)
			output.append(cssDefault[CssHTMLMappingHelper.OPEN_TAGS]);
		super.renderGrid(output);
		if(cssDefault != null)
			output.append(cssDefault[CssHTMLMappingHelper.CLOSE_TAGS]);
	}
	
	/**
	 * Embed the report specific style off of the main table (cssDefault).
	 */
	public Map getAttributesGridTable() {
	    // Copies each name="value" pair from cssDefault's attributes onto the grid table, e.g. '
	    // Align="center" BORDER="0"' adds Align=center and BORDER=0, replacing any entry of the
	    // same name.
	    Map map = super.getAttributesGridTable();
	    String[] cssDefault = _helper.getHTMLFormat("cssDefault");
	    
	    if(cssDefault != null){
	    	String tagAttributes = cssDefault[CssHTMLMappingHelper.TAG_ATTRIBUTES];
	    	
	    	//split the name="value" pairs
	    	StringTokenizer st = new StringTokenizer(tagAttributes, " ");
	    	while(st.hasMoreTokens()){
	    		StringTokenizer pair = new StringTokenizer(st.nextToken(), "=");
	    		String key = pair.nextToken(); 
	    		String val = pair.nextToken();
	    		// Strips the surrounding double quotes the helper writes.
	    		if(val.startsWith("\""))
	    			val = val.substring(1, val.length()-1);
	    		
	    		map.put(key,val);
	    	}
	    }
	    
	    return map;
	}
	
	/**
	 * The five known cell tags get a styled cell sharing this transform's helper; any other tag
	 * falls back to the base cell.
	 */
	protected ReportGridDisplayCell getGridCell(String cellTag){
		if("colHeader".equals(cellTag)){
			ColHeader colHeader = new ColHeader();
			colHeader.setCssHelper(_helper);
			return colHeader;
		}
		else if("colTitle".equals(cellTag)){
			ColTitle colTitle = new ColTitle();
			colTitle.setCssHelper(_helper);
			return colTitle;
		}
		else if("rowHeader".equals(cellTag)){
			RowHeader rowHeader = new RowHeader();
			rowHeader.setCssHelper(_helper);
			return rowHeader;
		}
		else if("rowTitle".equals(cellTag)){
			RowTitle rowTitle = new RowTitle();
			rowTitle.setCssHelper(_helper);
			return rowTitle;
		}
		else if("metricValue".equals(cellTag)){
			MetricValue metricVal = new MetricValue();
			metricVal.setCssHelper(_helper);
			return metricVal;
		}
		
		return super.getGridCell(cellTag);
		
	}
	
	/**
	 * Empty override, so this hook writes nothing.
	 */
	public void renderCssLink(MarkupOutput output){}
		
	public static void main(String[] args){
		String reportName = "Regional Profit and Margins";
		WebIServerSession session = getSession();
		
		try {
			ReportBean reportBean = WebBeanFactory.getInstance().newReportBean();
    		reportBean.setSessionInfo(session);
    		reportBean.setObjectName(reportName);
    		// The bean is given this transform by its fully qualified class name before
    		// transform() renders the report.
    		reportBean.addTransformByClass("com.ralrerix.sdk.samples.transforms.excel97.ReportHTMLFormatTransform");
    		
    		MarkupOutput output = reportBean.transform();
    		System.out.println(output.getCopyAsString());
    		
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The session is closed whether or not the transform succeeded; a failure to close is
			// only printed.
			try {
				session.closeSession();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	protected static WebIServerSession getSession(){
		String server = SampleSettings.get("server"); // the name of the Intelligence Server machine
		String project = SampleSettings.get("project"); // the project name
		String login = SampleSettings.get("login"); // the name of the user
		String password = SampleSettings.get("password");
		WebIServerSession session = 
			WebObjectsFactory.getInstance().getIServerSession();
		
		session.setServerName(server);
		// The port setting must be a whole number, or parseInt throws before main's try block.
		session.setServerPort(Integer.parseInt(SampleSettings.get("port")));
		session.setProjectName(project);
		session.setLogin(login);
		session.setPassword(password);
		
		return session;
	}
}
