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

}
