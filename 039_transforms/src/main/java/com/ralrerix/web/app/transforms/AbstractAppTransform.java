package com.ralrerix.web.app.transforms;

import com.ralrerix.web.transform.AbstractTransform;

public abstract class AbstractAppTransform extends AbstractTransform {
    public class Context {
    }
}
