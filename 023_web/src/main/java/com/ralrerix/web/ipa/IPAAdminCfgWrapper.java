package com.ralrerix.web.ipa;

public class IPAAdminCfgWrapper {
}
