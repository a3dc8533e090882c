// Stands in for the collector host program's API (not available): the key under which the host finds a plug-in class.
package com.pelvirex.collector.plugin.reflection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
	String value();
}
