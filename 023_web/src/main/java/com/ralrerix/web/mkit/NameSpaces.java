package com.ralrerix.web.mkit;

import com.ralrerix.utils.FileLoader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;

public class NameSpaces {
	// load rules from property file
	private static final String BUNDLE_NAME = "/WEB-INF/xml/mkitNamespaces.properties";
	
	private static final Properties RESOURCE_BUNDLE= new Properties();
	
	private static final String $_PREFIX = "$.fn";
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getProperty(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	private NameSpaces(){
	}
	
	private static NameSpaces instance = null;
	
	public static NameSpaces getInstance() {
		if (instance == null ) {
			
			instance = new NameSpaces();
			try {
				FileLoader fileLoader = FileLoader.getInstance();
				RESOURCE_BUNDLE.load(new FileReader(fileLoader.getRealPath(BUNDLE_NAME)));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return instance;
	}
	
	/**
	 * Get file paths for a list of namespaces. (comma delimited string) 
	 */
	public List<String> getFileNames(String nsStr) {
		String[] split = nsStr.split(",");
		List<String> list = new ArrayList<String>();
		
		for(String ns: split){
			list.add(getFileName(ns));
		}
		
		return list;
	}
	
	protected  String getFileName(String fqcn) {
		// <mkit:using>$.fn.android.resizable</mkit:using>
		int start = 0;
		String[] arr = null;
		String str = "";
		if(fqcn.startsWith($_PREFIX)){
			// this is a jquery plugin
			fqcn = fqcn.substring($_PREFIX.length());
			arr = fqcn.split("\\.");
			str = "ui/jquery-plugins";
		}else{
			arr = fqcn.split("\\.");
			str = convertDirectoryName(arr[0]);
			start = 1;
		}
		
        
        
        for (int i = start; i < arr.length-1; i++) {
            // append each intermediate segment as a directory
            str += "/" + arr[i];
        }
        return "/ui/bundles/ins/"+str+"."+arr[arr.length-1]+".ins";
    }
	
	/**
     * Converts the name of a namespace to a directory name using the
     * <em>mkitNamespaces.properties</em> file; unmapped names are returned
     * unchanged.
     */
    private String convertDirectoryName(String fqcn) {
        String directoryName = RESOURCE_BUNDLE.getProperty(fqcn,fqcn);
        return directoryName;
    }
}
