package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class Widgets extends AbstractConfigurationElementList {
}
