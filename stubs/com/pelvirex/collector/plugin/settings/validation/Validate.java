// Stands in for the collector host program's API (not available): a given property value must match the whole regex,
// checked by SettingsFactory.
package com.pelvirex.collector.plugin.settings.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Validate {
	String regex();
}
