/*
 * Holds the settings of a script runtime environment object and round-trips them through XML.
 * Every setter stores its value and flags the body as dirty, so the change is marked as needing to
 * be written out. buildXMLBody writes all eight values as attributes of a single srenv element,
 * and handleBody reads the same attribute names back when that element is parsed. The two methods
 * must keep their attribute names in step, or a saved value will not be restored.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

public class WebScriptRuntimeEnvImpl extends WebObjectInfoImpl  implements WebScriptRuntimeEnv {
    private String whitelist = null;
    private String installPackages = null;
    private String resource = null;
    private String others = null;
    private String version = null;
    /**
     * These defaults apply until a value is set or parsed: timeout 600, no minimum cached
     * instances, and a maximum of 5.
     */
    private int exectimeout = 600;
    private int minCachedInstances = 0;
    private int maxCachedInstances = 5;    

	// object type 80 is the script runtime environment
	WebScriptRuntimeEnvImpl(WebObjectsFactory objectsFactory, String id) {
		super(objectsFactory, id, 80);
	}


	@Override
    public String getWhitelist() {
        return whitelist;
    }

	@Override
    public void setWhitelist(String wl) {
    	// Every setter here flags the body dirty before assigning. A new setter that skips this
    	// would change the value without marking the body for writing.
    	setBodyDirty(true);
    	whitelist = wl;
    }

	@Override
    public String getPackages() {
        return installPackages;
    }

	@Override
	public void setPackages(String installPkgs) {
		setBodyDirty(true);
		installPackages = installPkgs;
	}

	@Override
	public String getResource() {
        return resource;
	}

	@Override
	public void setResource(String rsrc) {
		setBodyDirty(true);
		resource = rsrc;
	}

	@Override
	public String getOthers() {
        return others;
	}

	@Override
	public void setOthers(String osys) {
    	setBodyDirty(true);
        others = osys;
	}

	@Override
	public String getVersion() {
        return version;
	}

	@Override
	public void setVersion(String ver) {
    	setBodyDirty(true);
        version = ver;
	}

	@Override
	public int getExectimeout() {
		return exectimeout;
	}

	@Override
    public void setExectimeout(int timeout) {
		setBodyDirty(true);
		exectimeout = timeout;
	}


	public int getMinCachedInstances() {
		return minCachedInstances;
	}

	public void setMinCachedInstances(int cachedInstances) {
		setBodyDirty(true);
		minCachedInstances = cachedInstances;
	}

	public void setMaxCachedInstances(int cachedInstances) {
		setBodyDirty(true);
		maxCachedInstances = cachedInstances;
	}


	public int getMaxCachedInstances() {
		return maxCachedInstances;
	}    	
    
    
	@Override
    void buildXMLBody(WebXMLBuilder xmlBuilder) {
		xmlBuilder.addChild("srenv");
		xmlBuilder.addAttribute("srewl", whitelist);
		xmlBuilder.addAttribute("srepgs", installPackages);
		xmlBuilder.addAttribute("srers", resource);
		xmlBuilder.addAttribute("sreos", others);
		xmlBuilder.addAttribute("srever", version);
		xmlBuilder.addAttribute("sretimeout", exectimeout);
		xmlBuilder.addAttribute("sremin", minCachedInstances);
		xmlBuilder.addAttribute("sremax", maxCachedInstances);		
		xmlBuilder.closeElements("srenv", true);
	}

	@Override
	void handleBody(SAXSupport handler, String elemName, AttributesXt attrs)
			throws SAXException {
		// Only the srenv element carries these values; any other element name passed here is
		// ignored and leaves the fields unchanged.
		if ("srenv".equals(elemName)) {
			whitelist = attrs.getStrValue("srewl");
			installPackages = attrs.getStrValue("srepgs");
			resource = attrs.getStrValue("srers");
			others = attrs.getStrValue("sreos");
			version = attrs.getStrValue("srever");
			exectimeout = attrs.getIntValue("sretimeout");
			minCachedInstances = attrs.getIntValue("sremin");
			maxCachedInstances = attrs.getIntValue("sremax");
		}
	}		


}
