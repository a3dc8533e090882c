package com.ralrerix.web.transform;

import com.ralrerix.utils.config.ConfigException;

/**
 * Checked exception thrown when a transform cannot be found, created or resolved from the style
 * catalog, or the catalog cannot be loaded or saved. It is a configuration exception, as the style
 * catalog is a configuration file.
 */
public class WebTransformException extends ConfigException {

    public WebTransformException(String message) {
        super(message);
    }

    public WebTransformException(Throwable cause) {
        super(cause);
    }

    public WebTransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
