package com.ralrerix.web.beans;

/**
 * An object that stands in front of a web object for the bean owning it, so that changes made
 * through the object are also seen by the bean.
 */
interface BeanProxy {

    /**
     * @return the web object this proxy stands in front of
     */
    public Object resolve();
}
