package com.ralrerix.web.app.gui;

/**
 * The drag-and-drop properties of an item of the page (see {@link DragAndDropItem}), whose short
 * keys ("DG", "TG", "OR", "MX", "FRMPOS", ...) the item writes for the client.
 */
public interface EnumDragAndDropProperties {
}
