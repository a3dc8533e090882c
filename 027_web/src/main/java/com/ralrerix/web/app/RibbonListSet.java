package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class RibbonListSet extends AbstractConfigurationElementList {
}
