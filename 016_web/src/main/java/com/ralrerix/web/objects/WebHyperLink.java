package com.ralrerix.web.objects;

public interface WebHyperLink {
}
