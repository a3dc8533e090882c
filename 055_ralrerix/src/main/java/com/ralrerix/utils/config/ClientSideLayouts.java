package com.ralrerix.utils.config;

public class ClientSideLayouts {
}
