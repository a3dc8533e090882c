package com.ralrerix.web.objects.rw;

/**
 * Settings used to create a new document from a theme, see {@link RWSource#getTheme2RWSettings()}.
 */
public interface Theme2RWSettings {
}
