/*
 * Resolves, for one geo shape ID, the map layer file path, the map of shape keys to paths, and the
 * query, secondary and role fields from a shape configuration, all at construction. The
 * constructor runs one lookup: it finds the matching geo shape entry, follows that entry's layer
 * ID to the matching area layer, and joins the real path, plugin name and layer URL into one file
 * path. The getters only return the stored results. When no shape or layer matches, the values
 * that depend on it stay null.
 */
package com.ralrerix.web.app.maps.config;

import com.ralrerix.web.config.AreaLayerInfo;
import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.GeoShapeInfo;
import com.ralrerix.web.config.GeoShapesInfoList;
import com.ralrerix.web.config.ShapeKeyInfo;
import com.ralrerix.web.config.ShapeKeysInfoList;
import com.ralrerix.web.config.shape.MSTRShapeConfigurationInfo;

import java.util.HashMap;
import java.util.Map;

public class ShapeConfigInfo {
	private String path;
	/**
	 * Maps each shape key to its shape key path, taken from the matched area layer; null when no
	 * layer matches or the layer lists no shape keys.
	 */
	private Map<String, String> objectConfig;
	private String queryField;
	private String secondaryField;
	private String geoRoleId;
	
	public ShapeConfigInfo(MSTRShapeConfigurationInfo shapeConfigInfoObject, String geoShapeId, String realPath) {
		getLayerLink(shapeConfigInfoObject, geoShapeId, realPath);
	}
	
	public String getPath() {
		return path;
	}
	
	public Map<String, String> getNamePathConfig() {
		return objectConfig;
	}
	
	public String getQueryField() {
		return queryField;
	}
	
	public String getSecondaryField() {
		return secondaryField;
	}
	
	public String getGeoRoleId() {
		return geoRoleId;
	}
	
	/**
	 * Builds realPath + pluginPath + layerName with exactly one slash between the last two;
	 * nothing is inserted between realPath and pluginPath. With no plugin path it returns
	 * layerName as is and ignores realPath; with a plugin path but a null layerName it returns
	 * null. Example: realPath "/app/", pluginPath "plugins/geo", layerName "us.kml" gives
	 * "/app/plugins/geo/us.kml".
	 */
	private String getFileFullPath(String pluginPath, String layerName,  String realPath){
		if(pluginPath == null || pluginPath.isEmpty()) {
			return layerName;
		}
		
		String fileLink = null;
		if(layerName != null){
			fileLink = realPath + pluginPath;
			if(fileLink.endsWith("/") && layerName.startsWith("/")) {
				fileLink += layerName.substring(1);
			} else {
				if((fileLink.endsWith("/") && !layerName.startsWith("/")) || (!fileLink.endsWith("/") && layerName.startsWith("/"))){
					fileLink += layerName;
				} else {
					fileLink +=  "/" + layerName;
				}
			}
		}
		
		return fileLink;
	}
	
	/**
	 * Fills all five fields and runs once, from the constructor. Only the first geo shape whose ID
	 * equals geoShapeId is used, and only the first area layer whose ID equals that shape's layer
	 * ID.
	 */
	private void getLayerLink(MSTRShapeConfigurationInfo shapeConfigInfoObject, String geoShapeId,  String realPath){
        String layerUrl = null;
        GeoShapesInfoList geoShapes = shapeConfigInfoObject.getGeoShapes();
        String componentName = null;
        String pluginPath = null;
        String queryField = null;
        String secondaryField = null;
        String roleId = null;
        int i = 0, gs = geoShapes.size();
        for ( ; i < gs; i++) {
                GeoShapeInfo shapeConfiguration = geoShapes.getGeoShape(i);
                if(shapeConfiguration.getID().equals(geoShapeId)){
                                componentName = shapeConfiguration.getLayerId();
                                pluginPath = shapeConfiguration.getPluginName();
                                queryField = shapeConfiguration.getShapeKey();
                                secondaryField = shapeConfiguration.getSecondaryField();
                                roleId = shapeConfiguration.getRoleId();
                                break;
                }
        }
        
        HashMap<String, String> nameFieldRelation = null;
        // The area layer search runs only when a shape matched and gave a non-null layer ID.
        if(componentName != null){
                
                AreaLayersInfoList areaLayers = shapeConfigInfoObject.getAreaLayers();
                for (i = 0, gs = areaLayers.size(); i < gs; i++) {
                        AreaLayerInfo areaLayer = areaLayers.getAreaLayer(i);
                        if(areaLayer.getID().equals(componentName)){
                                layerUrl = areaLayer.getMapLayerUrl();
                                ShapeKeysInfoList relationsInfo = areaLayer.getShapeKeys();
                                
                                // An empty shape key list leaves the map null rather than empty;
                                // duplicate keys keep the last path.
                                if(relationsInfo.size() > 0){
                                        nameFieldRelation = new HashMap<String, String>();
                                        for (int j = 0, ks = relationsInfo.size(); j < ks; j++) {
                                                ShapeKeyInfo shapeKeyInfo = relationsInfo.getShapeKeyInfo(j);
                                                nameFieldRelation.put(shapeKeyInfo.getShapeKey(), shapeKeyInfo.getShapeKeyPath());
                                        }
                                        
                                }
                                break;
                        }
                }
        }
        
        // All fields are assigned together at the end, so failed lookups leave them null.
        path = getFileFullPath(pluginPath, layerUrl, realPath);
        objectConfig = nameFieldRelation; 
        this.queryField = queryField;
        this.secondaryField = secondaryField;
        this.geoRoleId = roleId;
	}
}
