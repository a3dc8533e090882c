/*
 * Changes the attribute transform so the attribute-form base block comes from the customize-block
 * helper with the fixed key "obf".
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;

public class VIMojoAttributeFormTransform extends MojoAttributeTransform {

	protected Block createAttrFormBaseBlock(WebAttribute attr,WebAttributeForm attrForm) throws Exception
	 {
		return createCustomizeAttrFormBlock(attr, attrForm, "obf");
	}


}
