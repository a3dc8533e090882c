/*
 * Reads the map connector's XML config file and copies the text of its first mk element into the
 * output block as a String property. addParameters hands off to getClientId, and nothing is added
 * when the file is empty. The property name depends on an isPremier attribute searched for from
 * the mk tag onward: only the exact value false selects trialKey, and a missing attribute or any
 * other value selects clientId.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.blocks.Block;

/**
 * Purpose:
 * <p><ul>
 * <li>Get extra configurations of the Google Maps viz
 * <li>Reads the clientId or the trialKey from the Google config file
 * </ul></p>
 */
public class GetGoogleExtraConfigurationTask extends GetMapExtraConfigurationTask {
	private static final String googleConfigfilePath = "plugins/ConnectorForGoogleMap/WEB-INF/xml/config/google/googleConfig.xml"; 
	private static final String DESC = "Get extra google map configurations";
	private static final String clientIdKey = "clientId";
	private static final String trialKeyKey = "trialKey";
	public GetGoogleExtraConfigurationTask() {
		super(DESC);
	}
	@Override
	public void addParameters(AppContext appContext, Block outputBlock) {
		this.getClientId(outputBlock);
	}
	
    private void getClientId (Block block){
		String configXml = FileLoader.getInstance().getFileContents(googleConfigfilePath);
		String clientId = null;
		String trialKey = null;
		if(StringUtils.isNotEmpty(configXml)){
			int index = configXml.indexOf("<mk");
			// 11 is the length of isPremier=" so index2+11 is the first character of the value;
			// for <mk isPremier="false">abc</mk> the value is false and abc is stored under
			// trialKey.
			int index2 = configXml.indexOf("isPremier=\"", index);
			boolean isClientId = true;
			if(index2>=0){
				int index3 = configXml.indexOf("\"", index2+11);
				if(index3>=0
					&& "false".equals(configXml.substring(index2+11, index3))){
					isClientId = false;
				}
			}
			int index4 = configXml.indexOf('>', index);
			int index5 = configXml.indexOf("</mk>", index4);
			
			if(isClientId){
				clientId = configXml.substring(index4+1, index5);
				block.setOrCreateProperty(clientIdKey, "String", clientId);
			}else{
				trialKey = configXml.substring(index4+1, index5);
				block.setOrCreateProperty(trialKeyKey, "String", trialKey);
			}
		}


	}
}
