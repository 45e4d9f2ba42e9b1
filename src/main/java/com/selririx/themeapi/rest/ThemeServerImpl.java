package com.selririx.themeapi.rest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.GZIPContentEncodingFilter;
import com.sun.jersey.api.representation.Form;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeServer;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

public class ThemeServerImpl implements ThemeServer {

	static final String MAP_NOT_FOUND_ERROR = "Unable to access specified database.";

	private final ClientConfig config = new DefaultClientConfig();
	private final String host;
	private final int port;
	private final WebResource service;
	
	public ThemeServerImpl(String host, int port) {
		this.host = host;
		this.port = port;
        URI uri = UriBuilder.fromUri("http://" + host + ":" + port + "/frontapp/api").build();
        Client client = Client.create(config);
        // The true argument makes the filter gzip request bodies as well as handle compressed
        // responses.
        client.addFilter(new GZIPContentEncodingFilter(true));
        // Both timeouts are in milliseconds: 300000 is five minutes to connect and 1800000 is
        // thirty minutes to read.
        client.setConnectTimeout(300000);
        client.setReadTimeout(1800000);
        service = client.resource(uri);
	}
	
	public String toString() {
		return host + ":" + port;
	}
	
	public void login(String user, String password) {
	}

	public void logout() {
	}

	public Iterator<ThemeMap> mapIterator() {
		// A null literal resolves to the String overload rather than the boolean one, so this
		// starts at the first map with detailed set to true.
		return mapIterator(null);
	}
	
	public Iterator<ThemeMap> mapIterator(boolean detailed) {
		return mapIterator(null, detailed);
	}
	
	public Iterator<ThemeMap> mapIterator(String fromId) {
		return mapIterator(fromId, true);
	}
	
	public Iterator<ThemeMap> mapIterator(String fromId, final boolean detailed) {
		// Get first page
		WebResource wr = service.path("maps");
		if (fromId != null) {
			wr = wr.path("from").path(fromId);
		}
		// Pages are requested 100 maps at a time, and hasNext repeats this limit and the detailed
		// flag on every later page.
		wr = wr.queryParam("limit", "100");
		if (detailed) {
			wr = wr.queryParam("detailed", "true");
		}
		ClientResponse response = wr.accept("application/xml").get(ClientResponse.class);
        if (response.getStatus() != 200) {
           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        }
        final RestMaps restMaps = response.getEntity(RestMaps.class);
        // A null first page means there are no maps, so no paging state is built and no further
        // request is made.
        if (restMaps.getCurrentPage() == null) {
        	 return Collections.<ThemeMap>emptyIterator();
        }
        
		return new Iterator<ThemeMap>() {

			// nextId being non-null means another page may exist; hasNext fetches it when the
			// current page is used up, and skips a page that comes back empty.
			private String nextId = restMaps.getNextId();
			private Iterator<? extends RestMap> pageIterator = restMaps.getCurrentPage().iterator();
			
			public boolean hasNext() {
				while (!pageIterator.hasNext() && nextId != null) {

					// Get next page
					WebResource wr = service.path("maps").path("from").path(nextId).queryParam("limit", "100");
					if (detailed) {
						wr = wr.queryParam("detailed", "true");
					}
					ClientResponse response = wr.accept("application/xml").get(ClientResponse.class);
					// If this throws, pageIterator and nextId keep their previous values, so a
					// later hasNext call retries the same page.
					if (response.getStatus() != 200) {
			           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
			        }
					
					// Get results of page
			        RestMaps restMaps = response.getEntity(RestMaps.class);
			
			        // Prepare page iterator; a null page has no maps
					pageIterator = restMaps.getCurrentPage() != null ? restMaps.getCurrentPage().iterator()
							: Collections.<RestMap>emptyIterator();
					nextId = restMaps.getNextId();
				}
				return pageIterator.hasNext();
			}

			public ThemeMap next() {
				// Serve from the current page; hasNext makes a new request only when it is
				// exhausted.
				if (hasNext()) {
					// Each call makes a new wrapper bound to the shared service and the enclosing
					// server.
					return new ThemeMapImpl(service, pageIterator.next(), ThemeServerImpl.this);
				}
				else {
					throw new NoSuchElementException();
				}
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}
	
	/**
	 * Sends no limit parameter, so the page size is whatever the server chooses; a null startId
	 * requests the first page.
	 */
	public List<ThemeMap> getAllMaps() {
		List<ThemeMap> list = new LinkedList<ThemeMap>();
		String startId = null;
		
		// Paging if necessary
		while (true) {
			// Fetch a page of maps
			WebResource wr = service.path("maps");
			if (startId != null) {
				wr = wr.path("from").path(startId);
			}
			ClientResponse response = wr.accept("application/xml").get(ClientResponse.class);
	        if (response.getStatus() != 200) {
	           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
	        }
	        
			// Extract the maps
	        RestMaps restMaps = response.getEntity(RestMaps.class);
	        // A null page ends the loop, and the maps added from earlier pages are still returned.
	        if (restMaps.getCurrentPage() == null) {
	        	break;
	        }
	        for (RestMap map : restMaps.getCurrentPage()) {
				list.add(new ThemeMapImpl(service, map, this));
			}
	
	        // Prepare next page
			startId = restMaps.getNextId();
			// For example, if the first page returns nextId X, the next pass requests maps/from/X;
			// a page with no nextId completes the list.
			if (startId == null) {
				// That was the last page
				break;
			}
		}
		return list;
	}

	public ThemeMap lookupMap(String mapUrl) {
		// mapUrl is appended as a path segment below maps, and unlike the listing calls no Accept
		// type is set.
		ClientResponse response = service.path("maps").path(mapUrl).get(ClientResponse.class);
		// 204 No Content means no map matched and is reported as null; any status other than 200
		// or 204 throws.
		if (response.getStatus() == 204) {
			return null;
		}
		else {
			if (response.getStatus() != 200) {
				throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
			}
			return new ThemeMapImpl(service, response.getEntity(RestMap.class), this);
		}
	}

	/**
	 * Posts the fields as a URL-encoded form to maps and returns the map from the response body;
	 * state is sent by its enum constant name.
	 */
	public ThemeMap createMap(String guid, String name, ThemeMap.MapState state, String status, int docCount) {
		Form form = new Form();
		form.add("guid", guid);
		form.add("name", name);
		form.add("state", state.name());
		form.add("status", status);
		form.add("docCount", docCount);
		
		ClientResponse response = service.path("maps").type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
        if (response.getStatus() != 200) {
           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        }
        return new ThemeMapImpl(service, response.getEntity(RestMap.class), this);
	}

	/**
	 * Same request as the five-argument createMap but with an extra path field.
	 */
	public ThemeMap createMap(String guid, String path, String name, ThemeMap.MapState state, String status, int docCount) {			
			Form form = new Form();
			form.add("guid", guid);
			form.add("path", path);
			form.add("name", name);
			form.add("state", state.name());
			form.add("status", status);
			form.add("docCount", docCount);
			
			ClientResponse response = service.path("maps").type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
	        if (response.getStatus() != 200) {
	           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
	        }
	        return new ThemeMapImpl(service, response.getEntity(RestMap.class), this);
	}
	
	/**
	 * Only the name is sent, and the response still supplies the full map.
	 */
	public ThemeMap createMap(String name) {
		Form form = new Form();
		form.add("name", name);
		
		ClientResponse response = service.path("maps").type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
        if (response.getStatus() != 200) {
           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        }
        return new ThemeMapImpl(service, response.getEntity(RestMap.class), this);
	}
	
	/**
	 * Returns true on status 200 and throws on any other status, so it never returns false.
	 */
	public boolean createGroup(String mapId, String groupInfo) {
		Form form = new Form();
		form.add("mapId", mapId);
		form.add("groupInfo", groupInfo);
		
		ClientResponse response = service.path("groups")
					 					.header("Content-Encoding", "gzip")
					 					.type(MediaType.APPLICATION_FORM_URLENCODED)
					 					.post(ClientResponse.class, form);
		response.close();
      
		if (response.getStatus() != 200) {
           throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        }
		return true;
	}
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		throw new UnsupportedOperationException();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		throw new UnsupportedOperationException();
	}

	public boolean isConnected() {
		throw new UnsupportedOperationException();
	}


	private int responseTimeout = 600000; // in milliseconds

	public int getResponseTimeout() {
		return responseTimeout;
	}

	public void setResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	public int getCommVersion() {
		throw new UnsupportedOperationException();
	}

	public String getUser() {
		throw new UnsupportedOperationException();
	}

	public String getPassword() {
		throw new UnsupportedOperationException();
	}
	
	public MapsStatus getMapsStatus(String mapIds) {
		Form form = new Form();
		form.add("mapIds", mapIds);
		
		// mapIds travels as a single form field, and a 200 response body is read as MapsStatus.
		ClientResponse response = service.path("groups").path("mapsStatus").type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
		if (response.getStatus() == 200) {
			return response.getEntity(MapsStatus.class);
		} else {
			throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
		}
	}

	public void deleteAllGroups(String mapId) {
		
		Form form = new Form();
		form.add("mapId", mapId);
		
		ClientResponse response = service.path("groups").path("deleteAllGroups").type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
		// Success here is only 204 No Content, so even a 200 throws.
		if (response.getStatus() != 204) {
			throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
		}
	}
	
}
