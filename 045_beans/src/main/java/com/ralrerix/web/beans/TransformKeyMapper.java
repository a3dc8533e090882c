package com.ralrerix.web.beans;

import com.ralrerix.web.transform.Transform;

/**
 * Gives the key under which a transform instance keeps the output of a transform, so one
 * instance can cache the output of several variants of it.
 */
public interface TransformKeyMapper {

    public String getKey(Transform t);
}
