/*
 * Gives prompt details persistable app component behavior, adding nothing of its own.
 */
package com.ralrerix.web.app.beans;

public class PromptDetailsBeanImpl extends AbstractPersistableAppComponent implements PromptDetailsBean {}
