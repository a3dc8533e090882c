// Stands in for the collector host program's API (not available): marks a secret settings field. The request hands
// it over as given; SettingsFactory keeps its value out of the log.
package com.pelvirex.collector.plugin.settings.di;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Encrypted {
}
