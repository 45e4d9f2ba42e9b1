/*
 * Picks a ThemeServer implementation by port. Ports 4910 through 4999 inclusive get this package's
 * ThemeServerImpl with host and port set on it. Any other port gets the rest package's
 * ThemeServerImpl.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeFactory;
import com.selririx.themeapi.ThemeServer;
import com.selririx.themeapi.ThemeTunnel;

import java.net.URL;

/**
 * Implementation of ThemeFactory interface.
 *
 */
public class ThemeFactoryImpl extends ThemeFactory {

	/**
	 * The port is not checked here, and a URL with no explicit port makes getPort return -1.
	 */
	public ThemeServer getServer(URL serviceUrl) {
		return new com.selririx.themeapi.rest.ThemeServerImpl(serviceUrl.getHost(), serviceUrl.getPort());
	}

	@Override
	public ThemeServer getServer(String host, int port) {
		// For example, port 4950 gives this package's server and port 8080 gives the rest server.
		if(port>=4910&&port<=4999) {
			ThemeServerImpl server = new ThemeServerImpl();
			server.setHost(host);
			server.setPort(port);
			return server;
		} else {
			return new com.selririx.themeapi.rest.ThemeServerImpl(host, port);
		}
	}

	@Override
	public ThemeTunnel getTunnel() {
		return ThemeTunnelImpl.getInstance();
	}

	@Override
	public ThemeServer getServer(String host, int port, String encoding) {
		if(port>=4910&&port<=4999) {
			ThemeServerImpl server = new ThemeServerImpl(encoding);
			server.setHost(host);
			server.setPort(port);
			return server;
		} else {
			// The encoding argument is only used on the in-range path above.
			return new com.selririx.themeapi.rest.ThemeServerImpl(host, port);
		}
	}
	
}
