package com.ralrerix.web.objects.admin.licensing;

/**
 * One named-user licence of the server's compliance listing ({@link LicenseSource#getNamedUserCompliance()}).
 * No caller reads its members yet; the compliance itself is decided by the server.
 */
public interface NamedUserLicense {
}
