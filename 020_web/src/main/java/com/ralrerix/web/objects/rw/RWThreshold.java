package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebThreshold;

/**
 * WebThreshold subinterface with methods for RW implementations.
 * @exclude
 */
public interface RWThreshold extends WebThreshold
{

	/**
	 * Get the internal identifier associated with this threshold.
	 */
    public String getId();
	
	/**
	 * Get the WebFormat associated with this threshold.
	 */
    public WebFormat getFormat();

}
