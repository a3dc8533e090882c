package com.ralrerix.utils.registry;

public class RegistryException extends Exception {
}
