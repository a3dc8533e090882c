package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Creates the beans of one package for the <code>BeanFactory</code>, from their names.
 */
public interface LocalBeanFactory {

    /**
     * @throws BeanNotFoundException if no bean class answers the name
     * @throws MSTRUncheckedException if the class cannot be instantiated
     */
    public WebComponent newBean(String beanName) throws IllegalArgumentException, BeanNotFoundException, MSTRUncheckedException;

    /**
     * @return whether a bean class answers the name
     */
    public boolean canCreateBean(String beanName);
}
