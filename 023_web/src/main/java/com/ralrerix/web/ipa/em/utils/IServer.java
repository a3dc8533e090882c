package com.ralrerix.web.ipa.em.utils;

public class IServer {
}
