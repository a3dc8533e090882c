package com.ralrerix.web.beans;

public class SysEventHandler extends GenericEventHandler
{
}
