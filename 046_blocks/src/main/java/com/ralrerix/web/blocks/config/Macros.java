package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The Macros class contain a list of the Macros that can be used within the configuration block
 */
public class Macros extends AbstractConfigurationElementList{
		public static final String NODE_MACROS		= "macros";
		
		/**
		 * Creates a new empty Macros
		 */
		public Macros(){
			super();
			setNodeName(NODE_MACROS);
			// Only macro children are collected into this list.
			registerElementInList(Macro.NODE_MACRO, Macro.class);
		}

		/**
		 * @param index Gets the macro at a given index
		 * @return Returns the Macro at the position <i>index</i>
		 */
		public Macro getMacro(int index) { return (Macro)get(index);}
		
		/**
		 * Adds a macro to the list
		 * @param macro The Macro element to add
		 */
		public void addMacro(Macro macro) { put(macro); }
		
		/**
		 * Deletes a Macro from the list
		 * @param key The key identifying the Macro to delete
		 */
		public void deleteMacro(String key) { delete(key); }

}
