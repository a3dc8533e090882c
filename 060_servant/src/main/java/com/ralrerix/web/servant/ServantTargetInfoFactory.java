package com.ralrerix.web.servant;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Maps a target name to its ServantTargetInfo. The list is filled by the constructor, which runs
 * once when the singleton is created.
 */
public class ServantTargetInfoFactory {

    private static ArrayList<ServantTargetInfo> targets = new ArrayList<ServantTargetInfo>();
    private static final ServantTargetInfoFactory singleton = new ServantTargetInfoFactory();

    /**
     * Private constructor as we are implementing the Singleton design pattern.
     */
    private ServantTargetInfoFactory() {
	// The default slot (0) uses the same target as "axis2"...
	ServantTargetInfoFactory.targets.add(0, new Axis2ServantTargetInfo());
	// Slots 0 and 1 each hold their own Axis2ServantTargetInfo instance.
	ServantTargetInfoFactory.targets.add(1, new Axis2ServantTargetInfo());
	ServantTargetInfoFactory.targets.add(2, new NetServantTargetInfo());
    }

    /**
     * Get the singleton object.
     */
    public static ServantTargetInfoFactory getInstance() {
	return singleton;
    }

    /**
     * Get back the appropriate target information object. If none is found, we
     * default to Axis2. If the empty String is provided, the default target is
     * also used.
     */
    public ServantTargetInfo getServantTarget(final String target) {
	int slot = 0;
	// Matching ignores case, and a null target throws NullPointerException. Any unknown name,
	// including "", falls back to slot 0.
	final String lctarget = target.toLowerCase(Locale.ENGLISH);
	if (lctarget.equals("axis2")) {
	    slot = 1;
	} else if (lctarget.equals("net")) {
	    slot = 2;
	}

	return ServantTargetInfoFactory.targets.get(slot);
    }
}
