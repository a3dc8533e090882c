package com.ralrerix.web.objects;

public interface WebMessageStatusList {

    /**
     * Duplicates are kept, and each entry becomes its own element in the output.
     */
    public void add(String messageID, int status);

    public void clear();
}
