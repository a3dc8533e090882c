/*
 * Loads layout files through the file loader held by ResourceCacheManager. A missing loader and a
 * missing file are each logged as SEVERE and thrown as WebTransformException, so a caller either
 * gets a stream or an exception, never null. No other lookup is tried.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.transform.LayoutSourceFile;
import com.ralrerix.web.transform.WebTransformException;

import java.io.InputStream;

public class AppLayoutSourceFile extends LayoutSourceFile {


    /** Class name. */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AppLayoutSourceFile"; //$NON-NLS-1$


    /**
     * @see com.ralrerix.web.transform.LayoutSourceFile#getLayoutAsStream(java.lang.String)
     */
    @Override
    protected InputStream getLayoutAsStream(String fileName) throws WebTransformException {
        final String METHOD_NAME = "getLayoutAsStream"; //$NON-NLS-1$
        FileLoader loader = ResourceCacheManager.getInstance().getFileLoader();
        // Without a file loader there is no other source to read the layout from, so this case
        // fails in the same way as a missing file.
        if(loader != null) {
            InputStream is = loader.getFileInputStream(fileName);
            if (is != null) {
                return is;
            } else {
                WebTransformException e = new WebTransformException("Can not find the layout file: " + fileName);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "EXCEPTION", e);
                throw e;
            }
        } else {
            WebTransformException e = new WebTransformException("Null FileLoader instance.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "EXCEPTION", e);
            throw e;
        }
    }
}
