package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * A pairing of an attribute with an int direction. The meaning of the direction is not checked
 * here.
 */
class WebDirectedAttributeImpl implements WebDirectedAttribute
{
	private static final String CLASSNAME="com.ralrerix.web.objects.WebDirectedAttributeImpl";
	
	private WebAttributeImpl attributeInfo;
	private int direction;
	
	/**
	* Construct a WebDirectedAttribute
	*/
	WebDirectedAttributeImpl(WebObjectsFactory factory, WebAttributeImpl attr, int dir) {
		this.attributeInfo = attr;
		this.direction = dir;
	}
	
	/**
	 * Gets the attribute related to this directed attribute.
	 * @return The WebAttribute related to this directed attribute.
	 */
	public WebAttribute getAttribute() {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getAttribute", "Property value", String.valueOf (this.attributeInfo));
		}
	
		return this.attributeInfo; 
	}
	
	/**
	 * Sets the attribute related to this WebDirectedAttribute
	 * @param a The WebAttribute that is related to this WebDirectedAttribute
	 */
	public void setAttribute(WebAttribute a) {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setAttribute", "Property value", String.valueOf (a));
		}

		// The cast throws ClassCastException for any WebAttribute that is not a WebAttributeImpl.
		// The field can only hold the implementation class.
		this.attributeInfo = (WebAttributeImpl)a; 
	}

	/**
	 * Gets the direction of the WebDirectedAttribute
	 * @return direction of the directed attribute
	 */
	public int getDirection() {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getDirection", "Property value", String.valueOf (this.direction));
		}

		return this.direction; 

	}
	
	/**
	 * Sets the direction of the WebDirectedAttribute
	 * @param direction int that indicates the direction of the directed attribute
	 */
	public void setDirection(int direction) {
		if (Log.logger.isLoggable (Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "setDirection", "Property value", String.valueOf (direction));
		}

		this.direction = direction; 
	}
}
