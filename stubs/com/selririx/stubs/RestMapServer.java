/*
 * Serves JAX-RS resources under /frontapp/api from an insertion-ordered in-memory store. Every
 * resource method is synchronized on the one instance, so requests from the HTTP server's thread
 * pool see one state. Map ids and job ids share one counter. Maps are paged by id, where the next
 * page starts at the first map past the limit, and documents are paged by position, 100 at a time;
 * an empty page is sent as null.
 */
package com.selririx.stubs;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeMap.MapState;
import com.selririx.themeapi.rest.MapsStatus;
import com.selririx.themeapi.rest.RestDoc;
import com.selririx.themeapi.rest.RestDocs;
import com.selririx.themeapi.rest.RestMap;
import com.selririx.themeapi.rest.RestMapMeta;
import com.selririx.themeapi.rest.RestMaps;
import com.selririx.themeapi.rest.RestSetup;
import com.selririx.themeapi.rest.RestSource;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.container.filter.GZIPContentEncodingFilter;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * STAND-IN for the map server's REST service (http://host:port/frontapp/api), for the tests and the
 * README's example; it is not the real map server.
 *
 * A JAX-RS resource served by Jersey on the JDK's HTTP server, exchanging the project's own JAXB
 * entities. It keeps maps, their setups, documents and groups in memory. Processing does only the
 * plain part of the real work: it collects the map's documents from its setup (each WWW source's
 * harvest URL, each XML doc set's doc ids); nothing is harvested, analysed or drawn.
 *
 * Start: RestMapServer PORT
 */
@Path("/")
@Produces(MediaType.APPLICATION_XML)
public class RestMapServer {

	private static final int PAGE_SIZE = 100;

	/** A map as this stand-in keeps it: the entity the client sees, its setup and documents. */
	private static class StoredMap {
		RestMap map;
		RestSetup setup = new RestSetup();
		List<RestDoc> docs = new ArrayList<RestDoc>();
	}

	private final Map<String, StoredMap> maps = new LinkedHashMap<String, StoredMap>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	private int lastNumber;
	private HttpServer httpServer;
	private ExecutorService executor;

	/** Serves on the given port of this machine (0 picks a free one). */
	public static RestMapServer start(int port) throws IOException {
		RestMapServer stub = new RestMapServer();
		ResourceConfig config = new DefaultResourceConfig();
		config.getSingletons().add(stub);
		// The client gzips every request body.
		config.getProperties().put(ResourceConfig.PROPERTY_CONTAINER_REQUEST_FILTERS, GZIPContentEncodingFilter.class.getName());
		stub.httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		stub.httpServer.createContext("/frontapp/api", ContainerFactory.createContainer(HttpHandler.class, config));
		stub.executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "RestMapServer");
			thread.setDaemon(true);
			return thread;
		});
		stub.httpServer.setExecutor(stub.executor);
		stub.httpServer.start();
		return stub;
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public void stop() {
		httpServer.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		RestMapServer stub = start(Integer.parseInt(args[0]));
		System.out.println("REST map server stand-in listening on port " + stub.getPort());
		Thread.currentThread().join();
	}

	@GET
	@Path("maps")
	public synchronized RestMaps firstMaps(@QueryParam("limit") @DefaultValue("100") int limit) {
		return page(null, limit);
	}

	@GET
	@Path("maps/from/{fromId}")
	public synchronized RestMaps mapsFrom(@PathParam("fromId") String fromId, @QueryParam("limit") @DefaultValue("100") int limit) {
		return page(fromId, limit);
	}

	private RestMaps page(String fromId, int limit) {
		List<RestMap> page = new ArrayList<RestMap>();
		String nextId = null;
		boolean started = fromId == null;
		for (StoredMap stored : maps.values()) {
			started |= stored.map.getId().equals(fromId);
			if (!started) {
				continue;
			}
			if (page.size() == limit) {
				nextId = stored.map.getId();
				break;
			}
			page.add(stored.map);
		}
		return new RestMaps(page.isEmpty() ? null : page, nextId, maps.size());
	}

	@POST
	@Path("maps")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public synchronized RestMap createMap(@FormParam("guid") String guid, @FormParam("path") String path,
			@FormParam("name") String name, @FormParam("state") String state, @FormParam("status") String status,
			@FormParam("docCount") int docCount) {
		RestMapMeta meta = new RestMapMeta();
		meta.setState(state != null ? MapState.valueOf(state) : MapState.CREATED);
		meta.setStatus(status);
		meta.setDocCount(docCount);
		meta.setModified(new Date());
		return store(guid != null ? guid : "m" + (++lastNumber), path, name, meta).map;
	}

	private StoredMap store(String id, String path, String name, RestMapMeta meta) {
		StoredMap stored = new StoredMap();
		stored.map = new RestMap(id, path, name, new Date(), meta);
		maps.put(id, stored);
		return stored;
	}

	/** A map is named by its id, or by its path and id ("a/b/id"). */
	private StoredMap find(String idOrPath) {
		return maps.get(idOrPath.substring(idOrPath.lastIndexOf('/') + 1));
	}

	private StoredMap get(String idOrPath) {
		StoredMap stored = find(idOrPath);
		if (stored == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return stored;
	}

	@GET
	@Path("maps/{id: .+}")
	public synchronized RestMap lookupMap(@PathParam("id") String id) {
		StoredMap stored = find(id);
		return stored != null ? stored.map : null;
	}

	@PUT
	@Path("maps/{id: .+}")
	@Consumes(MediaType.APPLICATION_XML)
	public synchronized void updateMap(@PathParam("id") String id, RestMap map) {
		StoredMap stored = get(id);
		map.getMeta().setModified(new Date());
		stored.map = new RestMap(stored.map.getId(), stored.map.getPath(), map.getName(), stored.map.getCreated(), map.getMeta());
	}

	@DELETE
	@Path("maps/{id: .+}")
	public synchronized void deleteMap(@PathParam("id") String id) {
		maps.remove(get(id).map.getId());
		groups.remove(id);
	}

	@PUT
	@Path("maps/{id}/reset")
	public synchronized void reset(@PathParam("id") String id) {
		StoredMap stored = get(id);
		stored.docs.clear();
		RestMapMeta meta = stored.map.getMeta();
		meta.setState(MapState.READY_TO_PROCESS);
		meta.setStatus(null);
		meta.setDocCount(0);
		meta.setProcessed(null);
		meta.setModified(new Date());
	}

	@GET
	@Path("maps/{id: .+}/setup")
	public synchronized RestSetup getSetup(@PathParam("id") String id) {
		return get(id).setup;
	}

	@PUT
	@Path("maps/{id: .+}/setup")
	@Consumes(MediaType.APPLICATION_XML)
	public synchronized void saveSetup(@PathParam("id") String id, RestSetup setup) {
		StoredMap stored = get(id);
		stored.setup = setup;
		RestMapMeta meta = stored.map.getMeta();
		if (meta.getState() == MapState.CREATED) {
			meta.setState(MapState.READY_TO_PROCESS);
		}
		meta.setModified(new Date());
	}

	@POST
	@Path("maps/{id}/process")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public synchronized RestMap process(@PathParam("id") String id, @FormParam("mode") String mode) {
		StoredMap stored = get(id);
		stored.docs.clear();
		for (RestSource source : stored.setup.getSources()) {
			if (source.getSourceType() == ThemeDataSource.SourceType.WWW_SOURCE && source.getHarvestUrl() != null) {
				stored.docs.add(new RestDoc(source.getHarvestUrl(), source.getHarvestUrl()));
			} else if (source.getSourceType() == ThemeDataSource.SourceType.XML_SOURCE) {
				for (Iterator<ThemeDocSet> docSets = source.docSetIterator(); docSets.hasNext();) {
					for (Iterator<String> ids = docSets.next().docIdIterator(); ids.hasNext();) {
						String docId = ids.next();
						stored.docs.add(new RestDoc(docId, docId));
					}
				}
			}
		}
		RestMapMeta meta = stored.map.getMeta();
		meta.setModified(new Date());
		meta.setDocCount(stored.docs.size());
		meta.setLastJobId("job" + (++lastNumber));
		if (stored.docs.isEmpty()) {
			meta.setState(MapState.FAILED_PROCESS);
			meta.setStatus("No documents found");
		} else {
			meta.setState(MapState.READY);
			meta.setProcessed(meta.getModified());
			meta.setStatus("Processed " + SocketMapServer.statusDate(meta.getModified()));
		}
		return stored.map;
	}

	@POST
	@Path("maps/{id}/publish")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public synchronized RestMap publish(@PathParam("id") String id, @FormParam("name") String name) {
		StoredMap source = get(id);
		RestMapMeta meta = new RestMapMeta();
		meta.setState(MapState.PUBLISHED);
		meta.setPublished(true);
		meta.setModified(new Date());
		meta.setProcessed(source.map.getMeta().getProcessed());
		meta.setDocCount(source.docs.size());
		meta.setLastJobId("job" + (++lastNumber));
		meta.setStatus("Published " + SocketMapServer.statusDate(meta.getModified()));
		StoredMap copy = store("m" + (++lastNumber), source.map.getPath(), name, meta);
		copy.setup = source.setup;
		copy.docs.addAll(source.docs);
		return copy.map;
	}

	@GET
	@Path("maps/{id}/docs")
	public synchronized RestDocs firstDocs(@PathParam("id") String id, @QueryParam("detailed") boolean detailed) {
		return docs(get(id), 0, detailed);
	}

	@GET
	@Path("maps/{id}/docs/from/{from}")
	public synchronized RestDocs docsFrom(@PathParam("id") String id, @PathParam("from") int from, @QueryParam("detailed") boolean detailed) {
		return docs(get(id), from, detailed);
	}

	/** A page of documents from a position; the next page's key is its position. */
	private RestDocs docs(StoredMap stored, int from, boolean detailed) {
		List<RestDoc> page = new ArrayList<RestDoc>();
		int to = Math.min(from + PAGE_SIZE, stored.docs.size());
		for (RestDoc doc : stored.docs.subList(Math.min(from, to), to)) {
			page.add(detailed ? doc : new RestDoc(doc.getId()));
		}
		return new RestDocs(page.isEmpty() ? null : page, to < stored.docs.size() ? String.valueOf(to) : null);
	}

	@POST
	@Path("groups")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public synchronized Response createGroup(@FormParam("mapId") String mapId, @FormParam("groupInfo") String groupInfo) {
		get(mapId);
		if (!groups.containsKey(mapId)) {
			groups.put(mapId, new ArrayList<String>());
		}
		groups.get(mapId).add(groupInfo);
		return Response.ok(String.valueOf(groups.get(mapId).size()), MediaType.TEXT_PLAIN).build();
	}

	@POST
	@Path("groups/mapsStatus")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public synchronized MapsStatus mapsStatus(@FormParam("mapIds") String mapIds) {
		List<RestMap> found = new ArrayList<RestMap>();
		for (String id : mapIds.split("[,\\s]+")) {
			StoredMap stored = id.isEmpty() ? null : find(id);
			if (stored != null) {
				found.add(stored.map);
			}
		}
		return new MapsStatus(found);
	}

	@POST
	@Path("groups/deleteAllGroups")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public synchronized void deleteAllGroups(@FormParam("mapId") String mapId) {
		groups.remove(mapId);
	}

	/** The groups created for a map, in order. */
	public synchronized List<String> getGroups(String mapId) {
		return groups.containsKey(mapId) ? new ArrayList<String>(groups.get(mapId)) : new ArrayList<String>();
	}
}
