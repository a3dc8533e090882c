package com.ralrerix.utils.registry;

public class RegistryKey {
}
