/*
 * Turns the entries of a MapNameConversions collection into a BlockList, with one Block per kept
 * entry and each field stored as a String property. getNameConversionList picks the entries for
 * one plugin: first those whose scope matches the plugin name, then unscoped entries whose unique
 * name no scoped match has already covered. getAllNameConversionList copies every entry and also
 * adds its scope.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.config.nameconversion.MapNameConversionElement;
import com.ralrerix.web.config.nameconversion.MapNameConversions;

import java.util.HashMap;

public class NameConversionBlockBuilder
{
	public static BlockList getNameConversionList(MapNameConversions nameConversions, String pluginName)
    {
       BlockList nameConversionList = BlockFactory.getInstance().newBlockList();
       
       // Holds the unique names of the scoped matches so the second pass can skip unscoped entries
       // with the same unique name. Only the keys are ever checked.
       HashMap hash = new HashMap();
       
       for (int i=0; i < nameConversions.size(); i++)
       {
          MapNameConversionElement nameConversion = nameConversions.getNameConversionElement(i);
          
          String scope = nameConversion.getScope();
          
  		  // The scope match ignores case, so scope "Abc" matches plugin name "abc". An empty scope
  		  // never matches here, and a null pluginName makes equalsIgnoreCase return false.
  		  if (StringUtils.isNotEmpty(scope) && (scope.equalsIgnoreCase(pluginName)))
  		  {
  		       Block nameConversionBlock = BlockFactory.getInstance().newBlock();

  		       nameConversionBlock.setOrCreateProperty("n", "String", nameConversion.getName());
  		       nameConversionBlock.setOrCreateProperty("value", "String", nameConversion.getNodeValue());
  			   nameConversionBlock.setOrCreateProperty("sfv", "String", nameConversion.getSecondaryFieldValue());
  		       nameConversionBlock.setOrCreateProperty("role", "String", nameConversion.getRole());
  		       nameConversionBlock.setOrCreateProperty("shapeId", "String", nameConversion.getShapeId());

  		       nameConversionList.add(nameConversionBlock);  		       
  		       hash.put(nameConversion.getUniqueName(), true);

  		  }
       }
       
       // The second pass adds unscoped entries after all scoped ones, in collection order.
       // Example: A is scoped to the plugin, B is unscoped with A's unique name, and C is unscoped
       // with its own name. The result is A, C, because A shadows B.
       for (int i=0; i < nameConversions.size(); i++)
       {
          MapNameConversionElement nameConversion = nameConversions.getNameConversionElement(i);
          
          String mapId = nameConversion.getUniqueName();
          
          // An entry with a non-empty scope is never added here, so entries scoped to a different
          // plugin are dropped from the result entirely.
          if (!StringUtils.isNotEmpty(nameConversion.getScope()) && !hash.containsKey(mapId))
          {
  		       Block nameConversionBlock = BlockFactory.getInstance().newBlock();
    	       
    	       nameConversionBlock.setOrCreateProperty("n", "String", nameConversion.getName());
    	       nameConversionBlock.setOrCreateProperty("value", "String", nameConversion.getNodeValue());
    	       nameConversionBlock.setOrCreateProperty("sfv", "String", nameConversion.getSecondaryFieldValue());
  		       nameConversionBlock.setOrCreateProperty("role", "String", nameConversion.getRole());
    	       nameConversionBlock.setOrCreateProperty("shapeId", "String", nameConversion.getShapeId());
    	       
    	       nameConversionList.add(nameConversionBlock);  		       
          }
       }
       
       return nameConversionList;
    }
    
	/**
	 * Copies every entry in order, with no scope filter or duplicate check, and adds scope as an
	 * extra property.
	 */
	public static BlockList getAllNameConversionList(MapNameConversions nameConversions)
    {
       BlockList nameConversionList = BlockFactory.getInstance().newBlockList();
       
       for (int i=0; i < nameConversions.size(); i++)
       {
          MapNameConversionElement nameConversion = nameConversions.getNameConversionElement(i);
          
          Block nameConversionBlock = BlockFactory.getInstance().newBlock();
          
          nameConversionBlock.setOrCreateProperty("n", "String", nameConversion.getName());
          nameConversionBlock.setOrCreateProperty("scope", "String", nameConversion.getScope());
          nameConversionBlock.setOrCreateProperty("value", "String", nameConversion.getNodeValue());
          nameConversionBlock.setOrCreateProperty("sfv", "String", nameConversion.getSecondaryFieldValue());
          nameConversionBlock.setOrCreateProperty("role", "String", nameConversion.getRole());
          nameConversionBlock.setOrCreateProperty("shapeId", "String", nameConversion.getShapeId());
          
          nameConversionList.add(nameConversionBlock);
       }
       
       return nameConversionList;
    }   
}
