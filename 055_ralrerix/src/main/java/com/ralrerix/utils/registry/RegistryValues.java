package com.ralrerix.utils.registry;

public class RegistryValues {
}
