package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebHyperLinkContainer;

/**
 * Image field. The path is relative to the application root, not absolute.
 */
public interface RWImageDef extends RWFieldDef, WebHyperLinkContainer
{
    /**
     * @return the path (relative to the application's root) to the File repository.
     */
    public String				getPath() ;
    /**
     * @param path the path (relative to the application's root) to the File repository.
     */
    public void				    setPath(String path) ;

    /**
     * @return the type of the image's URL.
     */
    public int				    getURLType() ;

    /**
     * @return the name of the image file.
     */
    public String				    getImageName() ;

}
