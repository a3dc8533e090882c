package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class PageInfo extends AbstractConfigurationElement {
}
