/*
 * Describes a drill action triggered by a pixel position on a graph. handleGd reads that position
 * from a gd element. buildHeader writes the request header in a fixed order: first a gd element
 * with the keep-thresholds flag, x, y and the dpi preference. Next come dru and dpoi elements
 * derived from the drill path key, when a key is set. Last is a da element carrying the
 * keep-original flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.preferences.Preferences;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebGraphCoordinatesDrillActionImpl extends WebDrillActionImpl
		implements WebGraphCoordinatesDrillAction {

	private int xPixel = 0;
	private int yPixel = 0;
	/**
	 * A flat token string, read in order as dpi, drpr and, optionally, field axis and field
	 * position.
	 */
	private String drillPathKey;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGraphCoordinatesDrillActionImpl";

	WebGraphCoordinatesDrillActionImpl(WebObjectsFactory factory,
									   WebViewInstanceImpl viewInstance, int drillUnit) {
		super(factory, viewInstance, drillUnit);
	}
	
	public void setXPixel(int xPixel) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setXPixel", "Property value", new Integer(xPixel).toString());
		}
		this.xPixel = xPixel;
	}
	
	public void setYPixel(int yPixel) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setYPixel", "Property value", new Integer(yPixel).toString());
		}
		this.yPixel = yPixel;
	}
	
	public int getXPixel() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getXPixel", "Property value", new Integer(xPixel).toString());
		}
		return this.xPixel;
	}
	
	public int getYPixel() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getYPixel", "Property value", new Integer(yPixel).toString());
		}
		return this.yPixel;
	}
	
	@Override
	void buildDAAttributesForHeader(XMLBuilder builder) {
		if (keepThresholds) {
			builder.addAttribute("kt", VALUE_TRUE,false);
		}
	}
	
	/*
	 * Builds the graph drill header, e.g.:
	 * <gd x="50" y="25"/>
	 * <dru/>
	 * <dpoi dpi="39946" drpr="0"/>
	 * <da/>
	 */
	@Override
	void buildHeader(XMLBuilder builder) throws WebObjectsException {
		// build elment: <gd>
		builder.addChild("gd");
		// Called right after gd is opened, so kt is written on gd itself.
		buildDAAttributesForHeader(builder);
		builder.addAttribute("x", String.valueOf(xPixel),false);
		builder.addAttribute("y", String.valueOf(yPixel),false);
		// Comes from the dpiConversion preference and is null when no factory, session or
		// preferences are available.
		builder.addAttribute("dots_per_inch", getDpiPreferenceValue());
		builder.closeElement();
		
		buildDrillUnitAndPathIndex(builder);
		
		// build elment: <da>
		builder.addChild("da");
		if (keepOriginal)
			builder.addAttribute("ko", VALUE_TRUE,false);
		builder.closeElement();
		
	}

	private String getDpiPreferenceValue() {
		String dpiPref = null;
		if (factory == null) return dpiPref;
		if (factory.getIServerSession() != null) {
			Preferences prefs = factory.getPreferences();
			if (prefs != null) {
				dpiPref = prefs.getValue("dpiConversion");
			}
		}
		return dpiPref;
	}

	private void buildDrillUnitAndPathIndex(XMLBuilder builder) {
		// A null or empty key writes neither dru nor dpoi.
		if (StringUtils.isNotEmpty(drillPathKey)) {
			FlatStateTokenizer fst = new FlatStateTokenizer(drillPathKey);
			int dpi = -1;
			int drpr= -1;
			dpi = fst.nextInt(); // dpi
			drpr= fst.nextInt(); // drpr
			//build <dru>
			builder.addChild("dru");
			// With only two tokens, dru is written empty. With four (dpi, drpr, fa and fps), dru
			// carries fa and fps, and dpoi still gets the first two.
			if (fst.hasMoreTokens()) {
				int fa = fst.nextInt(); // field axis
				int fps= fst.nextInt(); // field position
				builder.addAttribute("fa", fa)
			   		   .addAttribute("fps", fps);
			}
			builder.closeElement();

			//build <dpoi dpi="" drpr="">
			builder.addChild("dpoi")
				.addAttribute("drpr", drpr)
				.addAttribute("dpi", dpi)
				.closeElement();
		}
	}

	/**
	 * Handle <gd> elements.
	 *
	 */
	void handleGd(SAXSupport parser, Attributes attribs) throws SAXException {
		// Missing x or y attributes fall back to 0.
		xPixel = SAXSupport.getIntAttribute("gd", attribs, "x", 0);
		yPixel = SAXSupport.getIntAttribute("gd", attribs, "y", 0);
	}

	public void setDrillPathKey(String drillPathKey) {
		this.drillPathKey = drillPathKey;
    }
}
