package com.ralrerix.web.transform;

/**
 * Decides whether a style map condition is met for a request.
 */
public interface StyleMapper {

    /**
     * @param bindingInfo the additional data of the condition
     */
    public StyleMapperResult mapStyle(String styleName, StyleRequestContext context, String bindingInfo);
}
