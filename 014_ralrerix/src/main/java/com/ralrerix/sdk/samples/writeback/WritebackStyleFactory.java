/*
 * Maps style codes and configured style names to writeback control objects, through one lazily
 * created shared factory instance.
 */
package com.ralrerix.sdk.samples.writeback;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WritebackStyleFactory {


	private static WritebackStyleFactory _instance = null;
	
	private WritebackStyleFactory() {
		//no instances
	}
	
	public static WritebackStyleFactory newInstance() {
		if (_instance == null)
			_instance = new WritebackStyleFactory();
		return _instance;
	}

	/**
	 * Codes 1, 2 and 3 match the getType values of the button, text box and drop-down; any other
	 * code throws WritebackException.
	 */
	public WritebackControl getWritebackStyle(int type) {
		switch (type) {
			case 1:
				return new WritebackStyleButton();
			case 2:
				return new WritebackStyleTextbox();
			case 3:
				return new WritebackStyleDropdown();
		}
		throw new WritebackException("Invalid style specified:" + type);
	}

	/**
	 * The list is rebuilt from configuration on each call, so the index follows the order of the
	 * WritebackStyles property.
	 */
	public WritebackControl getWritebackStyleByIndex(int index) {
		ArrayList list = getAvailableStyles();
		return (WritebackControl) list.get(index);
	}

	public static ArrayList getAvailableStyles() {
		ArrayList list = new ArrayList();
			String commaList = WritebackUtils.getSafeStringProperty("WritebackStyles");
			StringTokenizer st = new StringTokenizer(commaList, ",");
			while (st.hasMoreTokens()) {
				list.add(WritebackUtils.getStyleClass(st.nextToken()));
			}
		return list;		
	}

}
