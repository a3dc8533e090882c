/*
 * Tag for licensing information that forwards each attribute to a lazily created
 * LicensingInfoTagHelper, which holds the values.
 */
package com.ralrerix.web.app.taglibs;

public class LicensingInfoTag extends AbstractNoBodyTag {
    private static final long serialVersionUID = -27596434004236126L;
    /**
     * Transient, so after deserialization it is null and getHelper creates a fresh helper without
     * earlier values.
     */
    private transient LicensingInfoTagHelper _helper = null;

    public void setContentType(String value) {
        ((LicensingInfoTagHelper)getHelper()).setContentType(value);
    }

    public void setAdministrator(boolean value) {
        ((LicensingInfoTagHelper)getHelper()).setAdministrator(value);
    }

    @Override
    public AbstractNoBodyTagHelper getHelper() {
        if (_helper == null) {
            _helper = new LicensingInfoTagHelper();
        }
        return _helper;
    }
}
