/*
 * Wraps one map on a REST server, reached through a Jersey WebResource as maps/{id} under the
 * service root. It keeps a RestMap snapshot that the getters read from. refresh replaces that
 * snapshot with a fresh GET, while the ref-count, metadata and publish-text setters change the
 * snapshot and then PUT the whole object back. reset, process, publish and openSetup call
 * sub-resources of the map and throw a ThemeException when the HTTP status is not one they accept.
 * getStatusCode turns the server's free-text status into the numeric codes declared here, and the
 * two document iterators fetch the docs resource one page at a time as they are consumed.
 */
package com.selririx.themeapi.rest;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.selririx.themeapi.ThemeDoc;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.ThemeServer;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REST client implementation of ThemeMap.
 */
public class ThemeMapImpl implements ThemeMap
{

    /** Logging support */
    private static final Log logger = LogFactory.getLog(ThemeMapImpl.class.getName());

    // -----Processing Errors-------------------------------------------------

    /** General processing error. */
    public static final int PROCESSING_ERROR_GENERAL = 1001;

    /** User initiated abort. */
    public static final int PROCESSING_ERROR_USER_ABORT = 1002;

    /** Too few documents to generate a map. */
    public static final int PROCESSING_ERROR_TOO_FEW_DOCS = 1003;

    /** No documents found to process. */
    public static final int PROCESSING_ERROR_NO_DOCS = 1004;

    /** The vocabulary is too small. */
    public static final int PROCESSING_ERROR_INSUFFICIENT_VOCABULARY = 1005;

    /** Out of memory error.*/
    public static final int PROCESSING_ERROR_OUT_OF_MEMORY = 1006;

    /** Harvest failed */
    public static final int PROCESSING_HARVEST_FAILED = 1007;

    /** Completion failed.  */
    public static final int PROCESSING_COMPLETION_FAILED = 1008;

    /** Illegal input used for processing.  */
    public static final int PROCESSING_ILLEGAL_INPUT = 1009;

    /** No database available. */
    public static final int PROCESSING_NO_DATABASE = 1010;

    /** Implementation error. */
    public static final int PROCESSING_IMPLEMENTATION_ERROR = 1011;

    /** Map initialization failed. */
    public static final int PROCESSING_INITIALIZATION_FAILED = 1012;

    /** Map termination failed. */
    public static final int PROCESSING_TERMINATION_FAILED = 1013;

    /** Map execute failed. */
    public static final int PROCESSING_EXECUTE_FAILED = 1014;

    /** Label placement failed. */
    public static final int PROCESSING_LABEL_PLACEMENT = 1015;

    /** Contour generation failed. */
    public static final int PROCESSING_CONTOUR_GENERATION = 1016;

    /** No terrain found for constructing contours. */
    public static final int PROCESSING_NO_TERRAIN_FOUND = 1017;

    /** Progressive disclosure generation failed. */
    public static final int PROCESSING_PROGRESSIVE_DISCLOSURE_GENERATION_FAILED =
        1018;

    /** Generation of the topical summary failed. */
    public static final int PROCESSING_TOPIC_GENERATION_FAILED = 1019;

    /** Publish failed.  */
    public static final int PROCESSING_PUBLISH_FAILED = 1020;

    /** Map build step failed. */
    public static final int PROCESSING_STEP_FAILED = 1021;

    // ------------Success Codes------------------------------------------------

    /** Map published. */
    public static final int PROCESSING_PUBLISHED = 101;

    /** Map processed. */
    public static final int PROCESSING_PROCESSED = 102;

    /** No new documents. */
    public static final int PROCESSING_NO_NEW_DOCS = 103;

    /** No documents added. */
    public static final int PROCESSING_NO_DOCS_ADDED = 104;

    /** Harvest completed. */
    public static final int PROCESSING_HARVEST_COMPLETE = 105;

    /** Map build step started. */
    public static final int PROCESSING_STEP_STARTED = 106;

    /** Map build step completed. */
    public static final int PROCESSING_STEP_COMPLETE = 107;

    //-----------------------------------------------------------------------

    private final WebResource service;

    /**
     * Local snapshot of the server map; not final because refresh swaps it. Every request path
     * takes its id from here, and getters read its meta, which some getters allow to be null.
     */
    private RestMap restMap;

    /**
     * Returned by getServer and handed on to the map object that publish returns.
     */
    private final ThemeServer server;

    /**
     * Stores the given snapshot as is; no request is made until a method needs the server.
     */
    public ThemeMapImpl(WebResource service, RestMap restMap, ThemeServer server)
    {
        this.service = service;
        this.restMap = restMap;
        this.server = server;
    }

    @Override
    public void delete()
    {
        // Sends DELETE to maps/{id} using the snapshot's id; the local snapshot is left unchanged.
        service.path("maps").path(restMap.getId()).delete();
    }

    @Override
    @Deprecated
    public void update()
    {
        // Kept only for the interface; it does exactly what refresh does.
        refresh();
    }

    @Override
    public void refresh()
    {

        // Only status 200 is accepted. On failure the exception is thrown before the assignment
        // below, so the old snapshot stays in place.
        ClientResponse response =
            service.path("maps").path(restMap.getId()).get(ClientResponse.class);

        if (response.getStatus() != 200)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());

        restMap = response.getEntity(RestMap.class);
    }

    @Override
    public void reset()
    {
        // PUTs an empty body to maps/{id}/reset; both 200 and 204 count as success, since a PUT
        // may answer with no content.
        ClientResponse response =
            service.path("maps").path(restMap.getId()).path("reset").
                put(ClientResponse.class, "");
        response.close();
        logger.info("service is configured as " + service.getURI().toString() + " restmap id: " + restMap.getId());
        if (response.getStatus() != 200 && response.getStatus() != 204)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());

    }

    @Override
    public ThemeMapSetup openSetup()
    {
        // The returned setup shares this service and this map, so its save writes back under this
        // map's path and its getMapName reads this object's snapshot.
        ClientResponse response =
            service.path("maps").path(restMap.getId()).path("setup").
                get(ClientResponse.class);
        if (response.getStatus() != 200)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        RestSetup setup = response.getEntity(RestSetup.class);
        return new ThemeMapSetupImpl(service, this, setup);
    }

    @Override
    public ThemeMapSetup openSetup(String encoding)
    {
        // Exact, case-sensitive check: "utf-8" and null are both rejected, and only "UTF-8" goes
        // on to the plain openSetup.
        if (!"UTF-8".equals(encoding))
            throw new IllegalArgumentException("Only UTF-8 encoding is supported");
        return openSetup();
    }

    @Override
    public void process()
    {
        // Posts mode=FULL as a form. The reply's job id is only logged, and this object's snapshot
        // is not replaced, so getStatus shows the new state only after refresh.
        Form form = new Form();
        form.add("mode", ProcessMode.FULL.name());
        ClientResponse response = service.path("maps").path(restMap.getId()).path("process").
            type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
        if (response.getStatus() != 200)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        RestMap map = response.getEntity(RestMap.class);
        logger.info("Job started: "+map.getMeta().getLastJobId());
    }

    @Override
    public void process(ProcessMethod method)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ThemeMap publish()
    {
        // Sends the name from the local snapshot, so a name changed with setName but never stored
        // is the one the server receives.
        Form form = new Form();
        form.add("name", restMap.getName());

        logger.info("publish service is configured as " + service.getURI().toString());
        ClientResponse response = service.path("maps").path(restMap.getId()).
            path("publish").type(MediaType.APPLICATION_FORM_URLENCODED).post(ClientResponse.class, form);
        if (response.getStatus() != 200)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        RestMap map = response.getEntity(RestMap.class);
        logger.info("Job started: "+map.getMeta().getLastJobId());
        // The published map comes back as a new wrapper around the server's reply; this instance
        // keeps its old snapshot.
        return new ThemeMapImpl(service, map, server);
    }

    @Override
    public String getName()
    {
        return restMap.getName();
    }

    @Override
    public void setName(String name)
    {
        // Changes only the local snapshot; the name reaches the server through publish or through
        // the PUT in the ref-count and metadata setters.
        restMap.setName(name);
    }

    @Override
    public String getUrl()
    {
        // Same value as getPath and getFullPath.
        return getFullPath();
    }

    @Override
    public String getPath()
    {
        return getFullPath();
    }

    @Override
    public String getFullPath()
    {
        // Example: path "projects" and id "42" give "projects/42"; a null or empty path gives just
        // "42".
        if (restMap.getPath() == null || restMap.getPath().length() == 0)
        {
            return restMap.getId();
        } else
        {
            return restMap.getPath() + "/" + restMap.getId();
        }
    }

    @Override
    public int getDocCount()
    {
        // Reports 0 when the snapshot carries no meta.
        return (restMap.getMeta() != null ? restMap.getMeta().getDocCount() : 0);
    }

    @Override
    @Deprecated
    public Iterator<String> urlIterator()
    {
        // Asks for the first page with detailed=true as XML. If the page is missing, an empty
        // iterator is returned and no more pages are requested.
        WebResource wr = service.path("maps").path(restMap.getId()).path("docs").
            queryParam("detailed", "true");

        ClientResponse response =
            wr.accept("application/xml").get(ClientResponse.class);

        if (response.getStatus() != 200)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());

        final RestDocs restDocs = response.getEntity(RestDocs.class);
        if (restDocs.getCurrentPage() == null)
            return Collections.<String>emptyList().iterator();
        else
        {
            return new Iterator<String>()
            {

                // Id to ask the next page from; null once the server reports no further page.
                private String nextId = restDocs.getNextId();

                private Iterator<? extends RestDoc> pageIterator = restDocs.getCurrentPage().
                    iterator();

                @Override
                public boolean hasNext()
                {
                    // True while the current page has entries or another page can be fetched; this
                    // assumes a page reached through nextId is never empty.
                    return pageIterator.hasNext() || nextId != null;
                }

                @Override
                public String next()
                {
                    if (pageIterator.hasNext())
                    {
                        return pageIterator.next().getUrl();
                    } else if (nextId == null)
                        throw new NoSuchElementException();
                    else
                    {
                        // Fetches the next page from docs/from/{nextId} and replaces both the page
                        // iterator and nextId before returning its first entry.
                        WebResource wr = service.path("maps").path(restMap.getId()).
                            path("docs").path("from").path(nextId).
                            queryParam("detailed", "true");

                        ClientResponse response =
                            wr.accept("application/xml").get(ClientResponse.class);

                        if (response.getStatus() != 200)
                            throw new ThemeException(
                                "Failed : HTTP error code : " + response.getStatus());

                        final RestDocs restDocs = response.getEntity(RestDocs.class);
                        pageIterator = restDocs.getCurrentPage().iterator();
                        nextId = restDocs.getNextId();

                        // Checked only when the JVM runs with assertions enabled.
                        assert pageIterator.hasNext();
                        return pageIterator.next().getUrl();
                    }
                }

                @Override
                public void remove()
                {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    @Override
    public Iterator<ThemeDoc> docIterator()
    {
        // Same paging scheme as urlIterator, but without detailed=true, and it hands back the
        // RestDoc entries themselves as ThemeDoc.
        WebResource wr = service.path("maps").path(restMap.getId()).path("docs");

        ClientResponse response =
            wr.accept("application/xml").get(ClientResponse.class);

        if (response.getStatus() != 200)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());

        final RestDocs restDocs = response.getEntity(RestDocs.class);
        if (restDocs.getCurrentPage() == null)
            return Collections.<ThemeDoc>emptyList().iterator();
        else
        {
            return new Iterator<ThemeDoc>()
            {

                private String nextId = restDocs.getNextId();

                private Iterator<? extends RestDoc> pageIterator = restDocs.getCurrentPage().
                    iterator();

                @Override
                public boolean hasNext()
                {
                    return pageIterator.hasNext() || nextId != null;
                }

                @Override
                public ThemeDoc next()
                {
                    if (pageIterator.hasNext())
                    {
                        return pageIterator.next();
                    } else if (nextId == null)
                        throw new NoSuchElementException();
                    else
                    {
                        WebResource wr = service.path("maps").path(restMap.getId()).
                            path("docs").path("from").path(nextId);

                        ClientResponse response =
                            wr.accept("application/xml").get(ClientResponse.class);

                        if (response.getStatus() != 200)
                            throw new ThemeException(
                                "Failed : HTTP error code : " + response.getStatus());

                        final RestDocs restDocs = response.getEntity(RestDocs.class);
                        pageIterator = restDocs.getCurrentPage().iterator();
                        nextId = restDocs.getNextId();

                        assert pageIterator.hasNext();
                        return pageIterator.next();
                    }
                }

                @Override
                public void remove()
                {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    @Override
    public String getStatus()
    {
        // Null when the snapshot carries no meta, which getStatusCode treats as having no status
        // text.
        return restMap.getMeta() != null ? restMap.getMeta().getStatus() : null;
    }

    @Override
    public int getStatusCode()
    {
        // With no status text, the code depends only on the state: FAILED_PROCESS gives 1001
        // (general error), anything else gives 0.
        String status = getStatus();
        if (status == null)
            return (getState() == MapState.FAILED_PROCESS) ? PROCESSING_ERROR_GENERAL : 0;

        // Matching uses lower-case substrings and the first test that matches wins, so order
        // matters. Example: "Harvest failed: out of memory" hits the memory test before the
        // harvest test and gives 1006.
        status = status.toLowerCase();

        if (status.contains("abort"))
            return PROCESSING_ERROR_USER_ABORT;

        if (status.contains("too few"))
            return PROCESSING_ERROR_TOO_FEW_DOCS;

        // "no documents added" is not an error; it is matched with the success states below.
        if (status.contains("no documents") && !status.contains("no documents added"))
            return PROCESSING_ERROR_NO_DOCS;

        if (status.contains("insufficient vocabulary"))
            return PROCESSING_ERROR_INSUFFICIENT_VOCABULARY;

        if (status.contains("out of memory") || status.contains("outofmemory"))
            return PROCESSING_ERROR_OUT_OF_MEMORY;

        if (status.contains("harvest failed"))
            return PROCESSING_HARVEST_FAILED;

        if (status.contains("completion failed"))
            return PROCESSING_COMPLETION_FAILED;

        if (status.contains("illegal input"))
            return PROCESSING_ILLEGAL_INPUT;

        if (status.contains("no database"))
            return PROCESSING_NO_DATABASE;

        if (status.contains("implementation error"))
            return PROCESSING_IMPLEMENTATION_ERROR;

        if (status.contains("initialization failed"))
            return PROCESSING_INITIALIZATION_FAILED;

        if (status.contains("execute failed"))
            return PROCESSING_EXECUTE_FAILED;

        if (status.contains("termination failed"))
            return PROCESSING_TERMINATION_FAILED;

        // "exit failed" is reported with the same code as "termination failed".
        if (status.contains("exit failed"))
            return PROCESSING_TERMINATION_FAILED;

        if (status.contains("label placement failed"))
            return PROCESSING_LABEL_PLACEMENT;

        if (status.contains("contour generation failed"))
            return PROCESSING_CONTOUR_GENERATION;

        if (status.contains("no terrain found to construct contours"))
            return PROCESSING_NO_TERRAIN_FOUND;

        if (status.contains("pdgeneration failed"))
            return PROCESSING_PROGRESSIVE_DISCLOSURE_GENERATION_FAILED;

        if (status.contains("sugeneration failed"))
            return PROCESSING_TOPIC_GENERATION_FAILED;

        if (status.contains("publisher failed"))
            return PROCESSING_PUBLISH_FAILED;

        // The success words are matched at the start only, so "processed" inside a longer message
        // falls through to the later tests.
        if (status.startsWith("published"))
            return PROCESSING_PUBLISHED;

        if (status.startsWith("processed"))
            return PROCESSING_PROCESSED;

        if (status.contains("no new documents"))
            return PROCESSING_NO_NEW_DOCS;

        if (status.contains("no documents added"))
            return PROCESSING_NO_DOCS_ADDED;

        if (status.contains("harvest complete"))
            return PROCESSING_HARVEST_COMPLETE;

        // Step messages must both start with "step" and end with the outcome word, e.g. "step 3
        // started" gives 106. "step 3 execute failed" is caught earlier by the execute test and
        // gives 1014.
        if (status.startsWith("step") && status.endsWith("started"))
            return PROCESSING_STEP_STARTED;

        if (status.startsWith("step") && status.endsWith("complete"))
            return PROCESSING_STEP_COMPLETE;

        if (status.startsWith("step") && status.endsWith("failed"))
            return PROCESSING_STEP_FAILED;

        // Text that matches no pattern falls back to the same state-based rule used for a missing
        // status.
        return (getState() == MapState.FAILED_PROCESS) ? PROCESSING_ERROR_GENERAL : 0;
    }

    @Override
    public int getProcessingStep()
    {
        return restMap.getMeta() != null ? restMap.getMeta().getProcessingStep() : 0;
    }

    @Override
    public boolean isPublished()
    {
        return restMap.getMeta() != null ? restMap.getMeta().isPublished() : false;
    }

    @Override
    public MapState getState()
    {
        return restMap.getMeta() != null ? restMap.getMeta().getState() : null;
    }

    @Override
    public Date getCreated()
    {
        return restMap.getCreated();
    }

    @Override
    public Date getModified()
    {
        // Unlike the getters above, this one and the ones below read meta without a null check, so
        // they need a snapshot that includes meta.
        return restMap.getMeta().getModified();
    }

    @Override
    public Date getProcessedDate()
    {
        return restMap.getMeta().getProcessed();
    }

    @Override
    public ThemeServer getServer()
    {
        return server;
    }

    @Override
    public void addRef()
    {
        // The new count comes from the local snapshot: a local 2 becomes 3 and is PUT with the
        // whole map, including any unsaved local name change.
        restMap.getMeta().setRefCount(restMap.getMeta().getRefCount()+1);
        service.path("maps").path(restMap.getId()).put(restMap);
    }

    @Override
    public void releaseRef()
    {
        // No lower bound is applied, so a local count of 0 is stored as -1.
        restMap.getMeta().setRefCount(restMap.getMeta().getRefCount()-1);
        service.path("maps").path(restMap.getId()).put(restMap);
    }

    @Override
    public int getRefCount()
    {
        return restMap.getMeta().getRefCount();
    }

    @Override
    public String getMetaData()
    {
        return restMap.getMeta().getExtra();
    }
    
    @Override
    public void setMetaData(String metaData)
    {
        // The new text is stored in meta's extra field, and the whole snapshot is PUT to maps/{id}
        // at once.
        restMap.getMeta().setExtra(metaData);
        service.path("maps").path(restMap.getId()).put(restMap);
    }
    
    @Override
    public String getPublishTitle()
    {
        return restMap.getMeta().getPublishTitle();
    }

    @Override
    public void setPublishTitle(String publishTitle)
    {
        // Same pattern: update the snapshot, then PUT all of it.
        restMap.getMeta().setPublishTitle(publishTitle);
        service.path("maps").path(restMap.getId()).put(restMap);
    }
    
    @Override
    public String getPublishDescription()
    {
        return restMap.getMeta().getPublishDescription();
    }

    @Override
    public void setPublishDescription(String publishDescription)
    {
        // Same pattern as setPublishTitle.
        restMap.getMeta().setPublishDescription(publishDescription);
        service.path("maps").path(restMap.getId()).put(restMap);
    }
}
