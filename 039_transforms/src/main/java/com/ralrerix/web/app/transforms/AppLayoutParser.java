package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.transform.MSTRLayoutParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Layout parser that loads DTD entities through the {@link FileLoader},
 * falling back to the default lookup when the file is not found.
 */
public class AppLayoutParser extends MSTRLayoutParser 
{    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AppLayoutParser"; //$NON-NLS-1$

    @Override
    protected InputStream getEntityAsStream(String systemId) throws IOException {
        final String METHOD_NAME = "getEntityAsStream"; //$NON-NLS-1$

        // Tries the local file system first. Each miss is logged as a warning, and the parent's
        // lookup is used instead.
        InputStream is = FileLoader.getInstance().getDTDInputStream(systemId);
        if (is != null) {
            return is;
        }
        Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not load dtd file from File System: " + systemId);
        return super.getEntityAsStream(systemId);
    }
}
