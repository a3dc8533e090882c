/*
 * Checks that the driver class fails to load when the driver home holds no key file, and that
 * DriverManager then opens no connection for the driver's URL.
 */
package com.norrirex.jdbc;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Without Norrirex.key in the driver home the driver refuses to load, so no connection opens.
 */
class JdbcDriverLicenceTest {

	@Test
	void driverWithoutKeyRefusesToLoadAndConnect(@TempDir Path home) {
		// The empty temporary directory must be set as driver home before the class is loaded
		// below, since loading is where the refusal is expected.
		System.setProperty("norrirex.jdbc_home", home.toString());

		Throwable t = assertThrows(Throwable.class, () -> Class.forName("com.norrirex.jdbc.JdbcDriver"));
		StringBuilder messages = new StringBuilder();
		// The licence message may sit on any throwable in the cause chain, so every message is
		// joined before searching.
		for (Throwable c = t; c != null; c = c.getCause())
			messages.append(c.getMessage()).append('\n');
		assertTrue(messages.toString().contains("Failed to read license 'Norrirex.key'"), messages.toString());

		Properties info = new Properties();
		info.setProperty("UID", "user");
		info.setProperty("PWD", "password");
		// With the driver unloaded, asking for a connection to this URL must fail with
		// SQLException.
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:norrirex://localhost;", info));
	}
}
