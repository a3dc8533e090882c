package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Thrown when a bean name cannot be mapped to a bean class. Like the failure to instantiate a
 * mapped class, it is unchecked.
 */
public class BeanNotFoundException extends MSTRUncheckedException {

    /**
     * @param beanName the name no bean class answers
     */
    public BeanNotFoundException(String beanName) {
        super("No bean class found for the bean name '" + beanName + "'.");
    }
}
