/*
 * Declares nothing itself, so implementers see only what EnumSecurityPluginProvidersBase declares.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.EnumSecurityPluginProvidersBase;

public interface EnumSecurityPluginProviders extends EnumSecurityPluginProvidersBase {

}
