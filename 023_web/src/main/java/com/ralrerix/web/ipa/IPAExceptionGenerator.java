/*
 * Builds IPAException instances from a fixed set of Error values. A coded error takes its message
 * from the descriptor of the session manager registered through setSessionManager. Otherwise, or
 * when no manager is registered, the message is the constant name in sentence case. The manager
 * sits in a static field, so one registration serves every later call until replaced.
 */
package com.ralrerix.web.ipa;

public class IPAExceptionGenerator {
	private static IPASessionManager mSessionManager = null;
	
	public static  void setSessionManager(IPASessionManager mgr) {
		mSessionManager = mgr; 
	}
	
	public enum Error {
		MASTER_HEATH_AGENT_NOT_CONFIGURED(8829), 
		MASTER_HEATH_AGENT_NOT_LOGGED_IN(8830), 
		UNABLE_TO_GET_COUNTERS_VALUES_FROM_THE_HEALTH_CENTER_AGENT(8818),
		UNABLE_TO_ADD_COUNTERS_TO_HEALTH_AGENT,
		HEALTH_CENTER_IS_OLDER_VERSION,
		UNABLE_TO_FIND_KNOWLEDGE_ITEM;

		/**
		 * Stays -1, meaning no code, for constants declared without a number.
		 */
		private int mCode = -1;
		
		private Error() {
			
		}
		
		private Error(int code) {
			mCode = code;
		}
		
		public int getCode() {
			return mCode;
		}
		
		public boolean hasCode() {
			return mCode != -1;
		}
		
		@Override
		public String toString() {
			return toNormalCase(name());
		}
		
	    /**
	     * Capitalizes the first underscore-separated word and lowercases the rest, so
	     * UNABLE_TO_FIND_KNOWLEDGE_ITEM becomes "Unable to find knowledge item".
	     */
	    private String toNormalCase(String val){
	        String words[] = val.split("_");
	        String finalStr = "";
	        for (int i = 0; i < words.length; i++) {
	            String aword = words[i];
	            
	            if( i == 0){
	                finalStr = upperCaseFirst(aword);
	            }else{
	                finalStr += " " + aword.toLowerCase();
	            }
	        }
	        return finalStr;
	    }
	    
	    private String upperCaseFirst(String val) {
	        return val.substring(0, 1).toUpperCase() + val.substring(1).toLowerCase();
	    }
	}

	public static IPAException from(Error error) {
		String message = getMessage(error);
		
		return new IPAException(message);
	}
	
	public static IPAException from(Error error, Throwable source) {
		String message = getMessage(error);
		
		return new IPAException(message, source);
	}

	private static String getMessage(Error error) {
		String message = "";
		
		if (mSessionManager != null) {
			if (error.hasCode()) {
				message = mSessionManager.getDescriptor(error.getCode());
			} else {
				message = error.toString();
			}
		} else {
			message = error.toString();
		}
		return message;
	}
}
