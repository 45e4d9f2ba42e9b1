package com.selririx.examples;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeFactory;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.ThemeServer;

import java.util.Iterator;

/**
 * What a user of the library does: log in, create a map, give it a web source, process it, list
 * the maps and the map's documents, publish it and log out. The port picks the implementation.
 *
 * Run: MapExample HOST PORT USER PASSWORD
 */
public class MapExample {

	public static void main(String[] args) {
		// args[1] must parse as an int. A bad port throws NumberFormatException before anything is
		// sent.
		ThemeServer server = ThemeFactory.newInstance().getServer(args[0], Integer.parseInt(args[1]));
		// Login sits outside the try, so a failed login never reaches the logout in finally.
		server.login(args[2], args[3]);
		try {
			ThemeMap map = server.createMap("Example map");
			System.out.println("Created " + map.getName() + " (" + map.getPath() + ")");

			ThemeMapSetup setup = map.openSetup();
			ThemeDataSource source = setup.addDataSource("web", ThemeDataSource.SourceType.WWW_SOURCE);
			source.setHarvestUrl("http://www.example.com/");
			setup.save();

			map.process();
			// Reads the map's state back after processing. The tests always refresh before reading
			// state, status or document count.
			map.refresh();

			System.out.println("Maps:");
			for (Iterator<ThemeMap> it = server.mapIterator(); it.hasNext();) {
				ThemeMap each = it.next();
				System.out.println("  " + each.getName() + ": " + each.getState() + ", " + each.getStatus());
			}

			System.out.println("Documents of " + map.getName() + ":");
			for (Iterator<String> it = map.urlIterator(); it.hasNext();) {
				System.out.println("  " + it.next());
			}

			// publish returns a separate map object. The printed state is the copy's, not the
			// state of the map that was processed.
			ThemeMap published = map.publish();
			System.out.println("Published " + published.getName() + ": " + published.getState());
		} finally {
			// Runs even when a step above throws, so the session is always closed once login
			// succeeded.
			server.logout();
		}
	}
}
