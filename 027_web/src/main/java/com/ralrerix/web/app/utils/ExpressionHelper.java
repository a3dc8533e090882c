package com.ralrerix.web.app.utils;

public class ExpressionHelper {
}
