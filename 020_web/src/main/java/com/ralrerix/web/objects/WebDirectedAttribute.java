package com.ralrerix.web.objects;

public interface WebDirectedAttribute {

    /**
     * Gets the attribute related to this directed attribute.
     * @return The WebAttribute related to this directed attribute.
     */
    public WebAttribute getAttribute();

    /**
     * Sets the attribute related to this WebDirectedAttribute
     * @param a The WebAttribute that is related to this WebDirectedAttribute
     */
    public void setAttribute(WebAttribute a);

    /**
     * Gets the direction of the WebDirectedAttribute
     * @return direction of the directed attribute
     */
    public int getDirection();

    /**
     * Sets the direction of the WebDirectedAttribute
     * @param direction int that indicates the direction of the directed attribute
     */
    public void setDirection(int direction);
}
