/*
 * Reports whether the session user holds two fixed privileges, as a nested Block named
 * "privileges" whose Boolean properties are keyed by the privilege number as text. A server error
 * during any check aborts the whole response with HandlerException.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeCheckerHandler {

	public static Block process(WebObjectsFactory webObjectsFactory) throws HandlerException{
		
		Block responseBlock = BlockFactory.getInstance().newBlock();		
		List<Integer> privilegeIds = new ArrayList<Integer>();
		privilegeIds.add(Integer.valueOf(57));
		privilegeIds.add(Integer.valueOf(232));
		Block privilegeBlock = BlockFactory.getInstance().newBlock();
		try
		{
			for (Integer privilegeId : privilegeIds) {
				// Each ID becomes its own property name, so 57 is stored under "57". A duplicate
				// ID in the list would overwrite the same property.
				privilegeBlock.setOrCreateProperty(String.valueOf(privilegeId), 
													"Boolean", 
													webObjectsFactory.getIServerSession().checkUserPrivilege(privilegeId));
			}			
		} catch (WebObjectsException WobE) {
			
			throw new HandlerException(WobE);
		}
		
		responseBlock.setOrCreateProperty("privileges", "Block", privilegeBlock);

		return responseBlock;
	}
}
