/*
 * Plain holder for one set of login entries (server, port, username, password, an mrServer and
 * mrPort pair, and an mrMode flag), with no checks in any setter; the tests fill one and pass it
 * to TorsaRaActivity.writeLoginInfo so that a later launch shows it.
 */
package TorsaRa.NVVideo.com;

public class LoginInfo {
	private String server;
	private String port;
	private String username;
	private String password;
	private String mrServer;
	private String mrPort;
	/**
	 * Starts false; when it is saved as true, the login screen opens with mrServer in its port
	 * field.
	 */
	private boolean mrMode;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMrServer() {
		return mrServer;
	}

	public void setMrServer(String mrServer) {
		this.mrServer = mrServer;
	}

	public String getMrPort() {
		return mrPort;
	}

	public void setMrPort(String mrPort) {
		this.mrPort = mrPort;
	}

	public boolean isMRMode() {
		return mrMode;
	}

	public void setMRMode(boolean mrMode) {
		this.mrMode = mrMode;
	}
}
