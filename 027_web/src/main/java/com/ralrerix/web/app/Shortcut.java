package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class Shortcut extends AbstractConfigurationElement {
}
