/*
 * Builds an array text of map shapes for one configured ESRI shape. It loads the shape's settings
 * from the page manager's ESRI configuration and parses the KML file at the shape's path. It keeps
 * only the placemarks whose name matches one of the requested query values. Each kept entry
 * carries the name, a geometry type word and the geometry serialized by GeoDataJSONSerializer. The
 * text is appended to the markup output, and any failure is logged with its stack trace and
 * rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.maps.GeoData;
import com.ralrerix.web.app.maps.GeoDataJSONSerializer;
import com.ralrerix.web.app.maps.config.ShapeConfigInfo;
import com.ralrerix.web.app.maps.kml.KMLObject;
import com.ralrerix.web.app.maps.kml.KMLParser;
import com.ralrerix.web.app.maps.kml.KMLParserException;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

public class GetESRIKMLConfigurationTask extends AbstractAppTask {

	private static final String TASK_DESC = "Get ESRI KML xml file and analyze it";

	public static final String PARAM_shapeId = "shapeId";
	public static final String PARAM_queryField = "queryField";
	public static final String PLUGIN_FOLDER = "plugins/";
	
	/**
	 * Used as the source class in every log call below.
	 */
	private final String CLASS_NAME = "GetESRIKMLConfigurationTask";
	private TaskParameterMetadata shapeIdParam;
	private TaskParameterMetadata queryFieldParam;
	/**
	 * Shared by every request on this task instance; each call overwrites it before use.
	 */
	private ESRIConfigurationInfo esriConfig;
	/**
	 * The record separator character, used to split several query values sent in one queryField
	 * parameter.
	 */
	private static final String SPLITTER = "\u001E";
	
	public GetESRIKMLConfigurationTask() {
		super(TASK_DESC);
		// Both parameters are declared required.
		shapeIdParam = addParameterMetadata(PARAM_shapeId, "shape ID of the ESRI customed shape" , true, null);
		queryFieldParam = addParameterMetadata(PARAM_queryField, "values of query field in ESRI map geo-attribute", true, null);
	}
	
	//returns the stack trace as a string
	private String getStackTrace(Exception e) {
		// Captures the full trace as text so it fits into a single log record.
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		
		return writer.toString();
	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput out)
			throws TaskException {

		try {
			AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
			final PageManager pm = appContext.getPageManager();
			
			// A missing configuration writes the message to the output before throwing. That
			// TaskException is then caught by the final handler, logged, and wrapped in a new
			// TaskException.
			esriConfig = pm.getESRIConfiguration();
			if (esriConfig == null) {
				String errorMessage = "Invalid ESRI Configuration";
				out.append(errorMessage);
				throw new TaskException(errorMessage);
			}
			RequestKeys reqkey = context.getRequestKeys();
			String shapeid = shapeIdParam.getValue(reqkey);
			ESRIConfigurationInfo esriConfigurationInfo= pm.getESRIConfiguration();
			// Resolves the shape's file path, query field and name-path settings relative to the
			// "plugins/" folder.
			ShapeConfigInfo shapeinfo = new ShapeConfigInfo(esriConfigurationInfo,shapeid,PLUGIN_FOLDER);
			// When set, a placemark's name is taken from this KML property instead of its own
			// name.
			String strquery =  shapeinfo.getQueryField();
			KMLParser kmlParser = new KMLParser();
			if(shapeinfo.getNamePathConfig() != null) {
				kmlParser.setQueryNamePath(shapeinfo.getNamePathConfig());
			}
			ArrayList<KMLObject> jsons =  kmlParser.processKMLFile(shapeinfo.getPath());
			StringBuffer jo = new StringBuffer("[");
			String queryfields = queryFieldParam.getValue(reqkey);
			String[] arrQueryfield = queryfields.split(SPLITTER);
			GeoDataJSONSerializer gs = new GeoDataJSONSerializer(2); 
			for (int i=0; i < jsons.size(); i++) {
				GeoData gd = jsons.get(i).getGeoData();
				
				String name = null;
				if (strquery != null) {
					name = jsons.get(i).getPropertyValue(strquery);
				} else {
					name =jsons.get(i).getName();
				}
				
				// A null name throws NullPointerException here, which the handler below turns into
				// a generic message.
				if (Arrays.asList(arrQueryfield).contains(name.toLowerCase())) {
					jo.append("{ name:\"").append(name).append("\", ");
				
					String type = "undefined";
					// Geometry type codes 1 to 6 map to the names below; any other code leaves
					// "undefined".
					switch (gd.getGeoType()) {
						case 1 : 
							type = "point";
							break;
						case 2 : 
							type = "multiPoint";
							break;
						case 3 : 
							type = "polyline";
							break;
						case 4 : 
							type = "multiPolyline";
							break;
						case 5 : 
							type = "polygon";
							break;
						case 6 : 
							type = "multiPolygon";
							break;
					}
					jo.append("type:\"").append(type).append("\", ");
					
					jo.append("data:").append(gd.serialize(gs).getString());
					jo.append("}");
					if (i < (jsons.size() - 1) ) {
						jo.append(",");
					}
				}
			}
			jo.append("]");
			
			
			out.append(jo);
		} catch (KMLParserException e) {
			// Parse failures keep the original exception as the cause.
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e));
			throw new TaskException(e);
		}
		catch (NullPointerException e){
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e));
			// Null failures return a fixed message that points to the log instead of exposing the
			// exception.
			throw new TaskException("Please see the error log for more details.");
		}
		catch (Exception e) {
			com.ralrerix.web.app.tags.Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e));
			throw new TaskException(e);
		}
	}
	
}
