package com.ralrerix.web.objects;

/**
 * Where the derived elements of an attribute are calculated (WebReportInstance.getDESourceMode):
 * 0 an attribute of an MDX source that takes none, 1 the MDX source itself (pass-through
 * calculated members), 2 the data engine. The modes are passed as plain numbers.
 */
public interface EnumDESourceMode {
}
