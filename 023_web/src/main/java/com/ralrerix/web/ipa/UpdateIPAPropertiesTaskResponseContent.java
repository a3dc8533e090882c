/*
 * Carries one value/type pair back to the web client as an "IPADeployWidgetsResult" block, built
 * through BlockFactory when the response is rendered.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;

public class UpdateIPAPropertiesTaskResponseContent implements WebTaskResponseContentBase {
	private static final String BLK_IPADEPLOYWIDGETSRESULT = "IPADeployWidgetsResult";
	private static final String BLK_IPADEPLOYWIDGETSRESULT_ATTR_VALUE = "value";
	private static final String BLK_IPADEPLOYWIDGETSRESULT_ATTR_TYPE = "type";
	
	private String mValue;
	private String mType;
	
	public UpdateIPAPropertiesTaskResponseContent(String value, String type) {
		mValue = value;
		mType = type;
	}

	@Override
	public Block asBlock() throws Exception {
		// Builds a new block on each call and fills its "value" and "type" properties from the
		// constructor arguments.
		Block block = BlockFactory.getInstance().newBlock(BLK_IPADEPLOYWIDGETSRESULT);
        block.getProperty(BLK_IPADEPLOYWIDGETSRESULT_ATTR_VALUE).setValue(mValue);
        block.getProperty(BLK_IPADEPLOYWIDGETSRESULT_ATTR_TYPE).setValue(mType);
        return block;
	}

}
