package com.ralrerix.web.app.utils;

/**
 * The JavaScript bundles of the kit pages and of the kit build tools, kept apart from the
 * application's {@link JavaScriptBundles}: a bundle file loaded here (see
 * {@link JavaScriptBundles#get(String, java.io.File)}) does not replace the application's bundles.
 */
public class MkitJavaScriptBundles extends JavaScriptBundles
{
    private static final MkitJavaScriptBundles singleton = new MkitJavaScriptBundles();

    protected MkitJavaScriptBundles() {}

    /**
     * Returns the single instance of this class.
     *
     * @return The singleton object.
     */
    public static MkitJavaScriptBundles getInstance()
    {
        return singleton;
    }
}
