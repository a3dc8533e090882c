package com.ralrerix.utils.registry;

public class RegistrySource {
}
