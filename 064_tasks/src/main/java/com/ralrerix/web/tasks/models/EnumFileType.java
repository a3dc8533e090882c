package com.ralrerix.web.tasks.models;

import java.util.Locale;

/**
 * Kind of file a FileInfo describes, with the extension that names it.
 */
public enum EnumFileType {
    Excel("xlsx"),
    ExcelLegacy("xls"),
    CSV("csv"),
    Text("txt"),
    JSON("json");

    private final String extension;

    EnumFileType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * The type for a file extension, ignoring case and a leading dot; null for an unknown one.
     */
    public static EnumFileType fromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        ext = ext.toLowerCase(Locale.ENGLISH);
        for (EnumFileType type : values()) {
            if (type.extension.equals(ext)) {
                return type;
            }
        }
        return null;
    }
}
