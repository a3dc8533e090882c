package com.norrirex.jdbc.ralrerix;

/**
 * What the driver knows of a RalreRix back end apart from the connection: the ways a user logs
 * on.
 */
public final class RalreRixDriver {

	private RalreRixDriver() {
	}

	/**
	 * The log on modes of a RalreRix server; a server lists the ones it allows in the loginModes
	 * of its configuration, by name. The display names are what the login prompts show.
	 */
	public static enum LoginMode {
		STANDARD("Standard"),
		LDAP("LDAP"),
		WINDOWS("Windows");

		private final String displayName;

		private LoginMode(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}
}
