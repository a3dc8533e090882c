package com.ralrerix.web.ipa.utils;

public class IPAMHAConnectionDetails {
}
