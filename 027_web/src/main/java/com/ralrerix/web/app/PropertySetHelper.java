package com.ralrerix.web.app;

public class PropertySetHelper {
}
