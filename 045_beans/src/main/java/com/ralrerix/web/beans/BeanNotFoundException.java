package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when a bean name cannot be mapped to a bean class.
 */
public class BeanNotFoundException extends MSTRCheckedException {

    /**
     * @param beanName the name no bean class answers
     */
    public BeanNotFoundException(String beanName) {
        super("No bean class found for the bean name '" + beanName + "'.");
    }
}
