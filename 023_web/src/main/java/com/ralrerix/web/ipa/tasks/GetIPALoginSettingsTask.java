/*
 * Serves the IPALogin_Settings template through GetIPAPropertiesTask by filling its
 * buildLoginSettings hook. It emits one IPAProperty block per login-settings property name, taking
 * values from the template file or, when that file yields no pairs at all, from the sys_defaults
 * values.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetIPALoginSettingsTask extends GetIPAPropertiesTask {
	@Override
	public void buildLoginSettings(AppContext context, Map<String, String> configMap, BlockList iserverDefaultsPropertyList) throws Exception {
		List lsProperties = IPAAdminPropertiesMgr.getInstance().getIPALoginSettingsProperties();
		
		// if the configmap is empty we have to get the values from sys_defaults
		if (configMap.isEmpty())		
			configMap = IPAAdminPropertiesMgr.getInstance().getDefaultsValues(context);
		
		// Blocks follow the manager's name order. A name absent from the chosen map gets a null
		// value.
		for (Iterator it = lsProperties.iterator(); it.hasNext();) {
			String propName = (String)it.next();
			String propValue = (String) configMap.get(propName);
			Block block = createBlock(propName, propValue);

			iserverDefaultsPropertyList.add(block);
			
		}
		
	}
}
