package com.ralrerix.web.objects;

/**
 * Marks the objects of the object model that can hold prompts: objects and expression nodes.
 */
public interface WebPromptSite {
}
