package com.ralrerix.web.app.utils.log;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Configurable;
import com.ralrerix.utils.log.Filter;
import com.ralrerix.utils.log.LogManager;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.web.app.ThreadSessionMap;
import com.ralrerix.web.app.utils.GlobPattern;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;

/**
 * The purpose of this class is to provide an efficient implementation of 
 * <code>com.ralrerix.utils.log.Filter</code> that works with code elements (Class#method).  
 * Exclude list has higher precedence over include list; if both lists are empty, 
 * every record passes the pattern check.
 * 
 * This filter also takes care of tracing without a helper.
 * 
 */
public class GlobClassMethodTracingFilter implements Filter, Configurable {
	
	/**
	 * If true log entries will generate a stack trace.
	 */
	public static final String PROPERTY_TRACE = "trace";

	/**
	 * Property key for the list of class#method patterns to include. 
	 * Comma, semicolon or newline separated.  * can be used for exactly one class, module, or method.
	 */
	public static final String PROPERTY_PATTERN = "pattern";
	
	/**
	 * Property key for the list of class#method patterns to exclude. 
	 * Comma, semicolon or newline separated.  * can be used to exactly one class, module, or method.
	 */	
	public static final String PROPERTY_EXCLUDE = "exclude";

	/**
	 * Property key for the list of users to include. 
	 * Newline separated; matched case-insensitively.
	 */	
	public static final String PROPERTY_UNAMES = "userNames";
	
	/*
	 * Property key for including or excluding session-less sessions during filtering
	 */
	public static final String PROPERTY_INCLUDE_SESSIONLESS="includeSessionless"; 

	/**
	 * Exception codes to log. When set, records carrying other error codes are not logged.
	 */
	public static final String PROPERTY_CODES_INCLUDE = "errorCodesInclude";

	/**
	 * Exception codes that should never be logged. This overrides pattern and includes filters.
	 */
	public static final String PROPERTY_CODES_EXCLUDE = "errorCodesExclude";

	
	/**
	 * EMPTY_PATTERN
	 */
	private static final GlobPattern[] EMPTY_PATTERN = new GlobPattern[0];

	/**
	 * include is an array of globs to match
	 */
	private GlobPattern[] include = EMPTY_PATTERN;
	
	/**
	 * exlude is an array of globs to match
	 */
	private GlobPattern[] exclude = EMPTY_PATTERN;

	/**
	 * codeIncludes holds the error codes that may be logged.
	 */
	private Set<Integer> codeIncludes = new HashSet<Integer>();

	/**
	 * codeExcludes holds the error codes that should never be logged.
	 */	
	private Set<Integer> codeExcludes = new HashSet<Integer>();	

	/**
	 * stack trace flag
	 */
	private boolean trace = false;
	
	private Set<String> uNames; 
	
	private boolean includeSessionless=false;  

	/**
	 * Configure the middle-tier filter properties.
	 */
	public void configure(String iCallerClassName) {
		try {

			trace = getBooleanProperty(LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_TRACE), false);
			
		
			String includes = LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_PATTERN);
			String excludes = LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_EXCLUDE);
			
			if(includes != null) {
				// Patterns may be split by comma, semicolon or line breaks; invalid ones are
				// skipped.
				StringTokenizer st = new StringTokenizer(includes, ",;\r\n");
				List<GlobPattern> glob = new ArrayList<GlobPattern>();
				GlobPattern pt = null;
				while(st.hasMoreTokens()) {
					pt = parseGlobExpression(st.nextToken());
					if(pt!=null) {
						glob.add(pt);
					}
				}							
				// A present but all-invalid property yields a new empty array, not the constant,
				// so the quick exit above no longer fires and nothing matches the include list.
				include = glob.toArray(new GlobPattern[glob.size()]);
			}
			
			if(excludes != null) {
				StringTokenizer st = new StringTokenizer(excludes, ",;\r\n");
				List<GlobPattern> glob = new ArrayList<GlobPattern>();
				GlobPattern pt = null;
				while(st.hasMoreTokens()) {
					pt = parseGlobExpression(st.nextToken());
					if(pt!=null) {
						glob.add(pt);
					}
				}							
				exclude = glob.toArray(new GlobPattern[glob.size()]);
			}
			
						
			String uNames = LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_UNAMES);
			// Names are only added, never cleared, so reconfiguring keeps earlier names.
			populateUserNames(uNames);
			
		}
		catch(Exception e) {
		}
		
		
		try {

			String catchCodes = LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_CODES_INCLUDE);
			String generalExcludes = LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_CODES_EXCLUDE);
			
			if(StringUtils.isNotEmpty(catchCodes)) {
				StringTokenizer st = new StringTokenizer(catchCodes, ",");
				// Cleared only when a non-empty value is given, so an absent property keeps the
				// old codes.
				codeIncludes.clear();
				while(st.hasMoreTokens()) {
					try {
						// Non-numeric codes, including ones with spaces around them, are silently
						// skipped.
						codeIncludes.add(Integer.parseInt(st.nextToken()));
					}
					catch(Exception e) {}
				}
			}

			if(StringUtils.isNotEmpty(generalExcludes)) {
				StringTokenizer st = new StringTokenizer(generalExcludes, ",");
				codeExcludes.clear();
				while(st.hasMoreTokens()) {
					try {
						codeExcludes.add(Integer.parseInt(st.nextToken()));
					}
					catch(Exception e) {}
				}
			}
			
		}
		catch(Exception e) {
		}
		
		
		try {

			includeSessionless = getBooleanProperty(LogManager.getLogManager().getProperty(iCallerClassName, PROPERTY_INCLUDE_SESSIONLESS) , false);
			
		}
		catch(Exception e) {
		}
	}
	
	private String getUserName(WebIServerSession session) {
		String uName = null;
		if(session != null) {
			
			try {
				uName = session.getUserInfo().getName();
						
			} catch (WebObjectsException e) {
				
			}
			
		}
		return uName;
	}
	
	/**
	 * Determines if this log record should be published.
	 * 
	 * @return boolean Returns <i>true</i> if it should be published.
	 */
	public boolean isLoggable(LogRecord iRecord) {

		boolean log = false;
		
		try{
		
			//set thrown exception if requested 
			if ((trace) && (iRecord.getThrown() == null) && ("ENTRY".equals(iRecord.getMessage()))) {
				iRecord.setThrown(new MSTRUncheckedException("TRACE"));
			}
	
			// The user check runs only when a userNames list was configured; with no session,
			// includeSessionless decides.
			if(uNames != null) { 
				ThreadSessionMap.SessionObjects sessionObject = ThreadSessionMap.getSessionObjects();
				if(sessionObject.getSession() != null){
					// Skipping while user-info logging is off stops the name lookup below from
					// logging back into this filter.
					if(!sessionObject.sessionUserInfoLoggingEnabled())
						return false;
					
					// disable user info logging while reading the user name to avoid recursive logging
					sessionObject.setSessionUserInfoLogging(false);
					String name = getUserName(sessionObject.getSession());
					// Re-enabled only on normal return; getUserName swallows WebObjectsException,
					// so this line is reached for that case.
					sessionObject.setSessionUserInfoLogging(true);
					
					boolean found = false;
					Iterator<String> it = uNames.iterator();
					
					if(name!=null) name = name.trim();
					
					while(it.hasNext()){
						String nm = it.next();
						// A null name never matches, so sessions whose user name cannot be read
						// are filtered out.
						if(nm.equalsIgnoreCase(name)){
							found =true;
							break;
						}
					}
					if(!found){
						return false;
					}
				}else if (!includeSessionless){
					return false;
				}
			}
			
			// Error-code rules are checked before patterns, so an excluded code drops the record
			// whatever its class and method.
			if(acceptErrorCodes(iRecord)) {
				//log it if the pattern is acceptable
				log = acceptPattern(iRecord);
			}
		
		}catch(Exception e){
			// Any failure while filtering drops the record rather than breaking the logging call.
			return false;
		}

		return log;
	}

	/**
	 * Determines if this applied pattern is acceptable.
	 * 
	 * @return boolean Returns <i>true</i> if it is acceptable.
	 */
	private boolean acceptPattern(LogRecord iRecord) {
		// quick exit
		if(include == EMPTY_PATTERN && exclude == EMPTY_PATTERN) {
			return true;
		}
		
		// build target for matching
		StringBuilder target = new StringBuilder();
		// Target has the form "Class#method"; a missing part becomes empty, e.g. "com.Foo#".
		target.append(iRecord.getSourceClassName() != null ? iRecord.getSourceClassName():"");
		target.append("#");
		target.append(iRecord.getSourceMethodName() != null ? iRecord.getSourceMethodName():"");
		String tar = target.toString();
		
		int len = exclude.length;
		
		for(int i=0; i<len; i++) {
			// Excludes are tried first so they win over any matching include.
			if(exclude[i].matches(tar)) {
				return false;
			}
		}

		// if we got to this point and include is empty, we've got a green light
		if(include == EMPTY_PATTERN) {
			// With only excludes configured, everything not excluded passes.
			return true;
		}
		
		len = include.length;
		
		for(int i=0; i<len; i++) {
			if(include[i].matches(tar)) {
				return true;
			}
		}
		
		// default to false
		return false;
	}
	
	/**
	 * Determines if the error code of the thrown exception is acceptable.
	 * 
	 * @return boolean Returns <i>true</i> if it is acceptable.
	 */
	private boolean acceptErrorCodes(LogRecord iRecord) {
		
		// Records without an exception, or with exceptions lacking an error code, are not filtered
		// by code.
		if((iRecord == null) || (iRecord.getThrown() == null)) {
			return true;
		}
		
		if(iRecord.getThrown() instanceof MSTRCheckedException) {
			return acceptErrorCodes(((MSTRCheckedException)iRecord.getThrown()).getErrorCode());
		}
		if(iRecord.getThrown() instanceof MSTRUncheckedException) {
			return acceptErrorCodes(((MSTRUncheckedException)iRecord.getThrown()).getErrorCode());
		}
		return true;
	}
	
	
	private boolean acceptErrorCodes(int iCode) {
		
		// With no code lists, every code passes; with only excludes, all but those pass.
		if(codeExcludes.isEmpty() && codeIncludes.isEmpty()) {
			return true;
		}
		
		if(codeExcludes.contains(iCode)){
			return false;
		}
		
		if(codeIncludes.isEmpty()) {
			return true;
		}
		
		return codeIncludes.contains(iCode);
	}
	
	/**
	 * Compiles and returns the GlobPattern or null if error occurs
	 * @param iString
	 * @return compiled pattern
	 */
	private GlobPattern parseGlobExpression(String iString){
		GlobPattern pt = null;

		try {
			pt = GlobPattern.compile(iString);
		}
		catch(PatternSyntaxException e) {
			// The bad pattern is reported and dropped so the rest of the list still loads.
			System.err.println("Illegal pattern: "+iString);
			return null;
		}
		
		return pt;
	}

	/**
	 * Determines if a boolean property value is true or false. Returns the default
	 * value if the value is null or empty.
	 * 
	 * @param iValue the value of true or false.
	 * @return If the property is true, returns true. Otherwise false or the default value.
	 */
	private static boolean getBooleanProperty(String iValue, boolean iDefault) {
		boolean rc = iDefault;

		if((iValue != null) && (iValue.length() > 0)) {
			try {
				// Any text other than "true" in any case gives false.
				rc = Boolean.valueOf(iValue);
			} catch(MissingResourceException e) {
			}
		}

		return rc;
	}
	
	private void populateUserNames(String uNames) {

		if(StringUtils.isNotEmpty(uNames)) {
			// User names are split only on line breaks, so commas stay part of a name.
			StringTokenizer st = new StringTokenizer(uNames, "\r\n"); 
			if(this.uNames == null) this.uNames = new HashSet<String>();
			String str;
			while(st.hasMoreTokens()) {

				str = st.nextToken();
				if(str != null) {
					this.uNames.add(str.trim());
				}
			}
		}
	}

	
}
