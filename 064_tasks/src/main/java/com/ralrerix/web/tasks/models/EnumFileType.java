package com.ralrerix.web.tasks.models;

/**
 * Kind of file a FileInfo describes.
 */
public enum EnumFileType {
    Excel,
    CSV,
    Text,
    JSON
}
