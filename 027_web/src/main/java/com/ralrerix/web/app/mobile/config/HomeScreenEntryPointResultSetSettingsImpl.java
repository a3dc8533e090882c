package com.ralrerix.web.app.mobile.config;

/**
 * The result set the home screen opens as its entry point (the "rs" element of the home screen
 * settings): an object with its pre-cache folder and flag, read and written as any result set
 * setting (see {@link HomeScreenResultSetSettingsImpl}).
 */
class HomeScreenEntryPointResultSetSettingsImpl extends HomeScreenResultSetSettingsImpl {

    HomeScreenEntryPointResultSetSettingsImpl() {
        super();
    }

    private HomeScreenEntryPointResultSetSettingsImpl(HomeScreenEntryPointResultSetSettingsImpl source) {
        super(source);
    }

    @Override
    HomeScreenEntryPointResultSetSettingsImpl getCopy() {
        return new HomeScreenEntryPointResultSetSettingsImpl(this);
    }
}
