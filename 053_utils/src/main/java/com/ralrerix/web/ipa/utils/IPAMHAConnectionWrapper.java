package com.ralrerix.web.ipa.utils;

public class IPAMHAConnectionWrapper {
}
