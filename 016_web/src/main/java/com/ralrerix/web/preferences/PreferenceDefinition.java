package com.ralrerix.web.preferences;

public interface PreferenceDefinition {
}
