package com.ralrerix.web.servant;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements a factory to provide specific ServantTarget instances. 
 */
public class ServantTargetInfoFactory {

	/**
	 * The list of supported servant target definitions.
	 */
	private static ArrayList<ServantTargetInfo> targets = new ArrayList<ServantTargetInfo>();
	
	/**
	 * Creates and returns a shared singleton instance for this class.
	 */
	private static final ServantTargetInfoFactory singleton = new ServantTargetInfoFactory();

	/**
	 * Constructor. 
	 */
	private ServantTargetInfoFactory() {
		// Index 0: generic target, 1: Axis2 target, 2: .NET target.
		targets.add(0, new Axis2ServantTargetInfo());
		// The indices must match the enumTarget values chosen in getServantTarget.
		targets.add(1, new Axis2ServantTargetInfo());
		targets.add(2, new NetServantTargetInfo());
	}

	/**
	 * Returns a shared instance for this class. 
	 * 
	 * @return A shared instance for this class. 
	 */
	public static ServantTargetInfoFactory getInstance() {
		return singleton;
	}
	
	/**
	 * Returns the servant target definition for the given name, falling back to
	 * the generic target when the name is not recognized.
	 */
	public ServantTargetInfo getServantTarget(String targetName) {
		// The match ignores case, for example "NET" selects index 2, and a null name throws
		// NullPointerException.
		String tempTarget = targetName.toLowerCase(Locale.ENGLISH);
		int enumTarget = 0;
		if(tempTarget.equals("axis2")) {
			enumTarget = 1;
		} // if
		else if(tempTarget.equals("net")) {
			enumTarget = 2;
		} // else if
		
		return targets.get(enumTarget);
	} // getServantTarget

} // class ServantTargetInfoFactory
