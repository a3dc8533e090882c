package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDriver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Per-server and per-database settings for the RalreRix back end, each filled from an XML
 * configuration element by its load method: a server has the host and port of the RalreRix
 * server and the allowed login modes, a database names a project.
 */
public abstract class RalreRixDataSourceConfiguration {

	public static class Database extends JdbcDataSourceConfiguration.Database {
		private String project = null;

		public Database() {}

		public String getProject() {
			return project;
		}

		public void setProject(String project) {
			this.project = project;
		}

		/**
		 * A missing project attribute takes the database name.
		 */
		@Override
		public void load(Element eDb, BigDecimal version) {
			super.load(eDb, version);
			String str = eDb.getAttribute("project");
			setProject(str == null || str.trim().length() == 0 ? getName() : str.trim());
		}
	}

	public static class Server extends JdbcDataSourceConfiguration.Server {
		// The port a RalreRix server listens on when none is configured.
		private static final int DEFAULT_PORT = 34952;

		private String host = null;
		private int port = DEFAULT_PORT;
		private List<RalreRixDriver.LoginMode> loginModes = new ArrayList<RalreRixDriver.LoginMode>();

		public Server() {
			type = JdbcDriver.ServerType.RalreRix;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public List<RalreRixDriver.LoginMode> getLoginModes() {
			return Collections.unmodifiableList(loginModes);
		}

		public void setLoginModes(List<RalreRixDriver.LoginMode> loginModes) {
			this.loginModes.clear();
			this.loginModes.addAll(loginModes);
		}

		/**
		 * @return the allowed login mode whose name or display name is the given one, ignoring
		 * case, or null.
		 */
		public RalreRixDriver.LoginMode getLoginMode(String name) {
			if (name == null)
				return null;
			for (RalreRixDriver.LoginMode lm : loginModes) {
				if (lm.name().equalsIgnoreCase(name.trim()) || lm.toString().equalsIgnoreCase(name.trim()))
					return lm;
			}
			return null;
		}

		/**
		 * The loginModes attribute is a comma-separated list of mode names; without it only
		 * STANDARD is allowed. An unknown name fails the load.
		 */
		@Override
		public void load(Element eSvr, BigDecimal version) {
			super.load(eSvr, version);

			setHost(eSvr.getAttribute("host").trim());

			String str = eSvr.getAttribute("port");
			setPort(str == null || str.trim().length() == 0 ? DEFAULT_PORT : Integer.parseInt(str.trim()));

			str = eSvr.getAttribute("loginModes");
			loginModes.clear();
			for (String s : str.split(",")) {
				s = s.trim();
				if (s.length() == 0) continue;
				try {
					loginModes.add(RalreRixDriver.LoginMode.valueOf(s.toUpperCase()));
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException(String.format("Invalid login mode %s.", s), e);
				}
			}
			if (loginModes.isEmpty())
				loginModes.add(RalreRixDriver.LoginMode.STANDARD);
		}
	}
}
