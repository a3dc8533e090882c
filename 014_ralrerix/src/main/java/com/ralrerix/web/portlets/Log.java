package com.ralrerix.web.portlets;

import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * general Log class
 */
@SuppressWarnings("unchecked")
public class Log
{
	/**
	 * The logger is created when the class loads. Its level, filter and handlers come from
	 * logger.properties on the class path.
	 */
	public static Logger logger;
	private static final String LOGGER_PROPS = "logger.properties";
	private static Properties props = null;
	
	static{
		try{
			logger = Logger.getLogger("com.ralrerix.web.portlets");
			props = new Properties();
			// A missing file makes getResourceAsStream return null, and Properties.load then
			// throws NullPointerException. That lands in the general catch, so the logger keeps
			// its default setup.
			props.load(Log.class.getClassLoader().getResourceAsStream(LOGGER_PROPS));
			initLogger(logger, props);
		}catch(IOException ioe){
			System.out.println("RalreRix Web logging disabled - could not find configuration file." + ioe.getMessage());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * loads all handlers from property
	 * @param logger
	 * @param props
	 */
	private static void initLogger(Logger logger, Properties props){
		// "handlers" is a comma-separated list of class names. Items are not trimmed, so "A, B"
		// yields " B", which fails in Class.forName and is skipped.
		String loggers[] = getItemList(props.getProperty("handlers"),",");
		configureLogger(logger, props);
		for(int i = 0; i < loggers.length; i++){
			Handler handler = (Handler)getObject(loggers[i]);
			if(handler != null){
				logger.addHandler(handler);
			}
		}
	}
	
	/**
	 * assign level and filter to the logger
	 * @param logger
	 * @param props
	 */
	private static void configureLogger(Logger logger, Properties props) {
		// A missing or empty level turns logging OFF. An unparsable level makes Level.parse throw,
		// which stops setup before any handler is added.
		String management = props.getProperty("level");
		if(StringUtils.isEmpty(management)){
			management = Level.OFF.getName();
		}
		logger.setLevel(Level.parse(management));
		
		management = props.getProperty("filter");
		if(StringUtils.isNotEmpty(management)){
			Filter filter = (Filter) getObject(management);
			if(filter != null){
				logger.setFilter(filter);
			}
		}
	}
	
	/**
	 * get a instance of an object by name
	 * @param className
	 * @return the new instance, or null if it could not be created
	 */
	private static Object getObject(String className){
		// The class needs a public no-argument constructor. Any failure prints a stack trace and
		// returns null, which callers skip.
		Object o = null;
		if(StringUtils.isNotEmpty(className)){
			try {
				Class clazz = Class.forName(className);
				o = clazz.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return o;
	}
	
	/**
	 * gets a list of items
	 * @param list
	 * @param delimit
	 * @return the items between the delimiters
	 */
	private static String[] getItemList(String list, String delimit) {
	    if (list != null && !(list.trim().equalsIgnoreCase(""))) {
	    	String listForSection = list;
	        // Slot 0 holds -1 so the first item starts at index 0. For example, "a,b" gives slots
	        // [-1,1,3] and the items "a" and "b".
	        int match_index[] = new int[100];
	        match_index[0] = -1;
	        int itr = 1;
	        int ind = listForSection.indexOf(delimit);
	        while(ind != -1){
	        	match_index[itr] = ind + match_index[itr-1] + 1;
	            itr++;
	            // A trailing delimiter ends the scan. For example, "a," gives the items "a" and
	            // "", and an empty class name creates no object.
	            if(ind >= listForSection.length() - 1){ //end of string, quit while loop
	            	break;
	            }
	            listForSection = listForSection.substring(ind+1);
	            ind = listForSection.indexOf(delimit);
	        }
	        String[] item = new String[itr];
	        //get substring
	        match_index[itr] = list.length();
	        for (int k=0; k<itr; k++) {
	            item[k] = list.substring((match_index[k]+1), match_index[k+1]);
	        }
	        return item;
        }
        return new String[0];
    }
}
