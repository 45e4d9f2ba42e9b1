/*
 * Wraps one backend map, held as a cached PublisherMap snapshot, and turns each ThemeMap call into
 * request messages sent over the owning server's shared connection. Getters read only the
 * snapshot, translating the backend's byte codes through two static lookup tables. setName,
 * addRef, releaseRef and setMetaData send their message and then call update() to replace the
 * snapshot, while delete, reset and process only send, so getters keep the old values until
 * update() or refresh(). publish and urlIterator open a separate connection scoped to this map.
 * urlIterator hands that connection to a lazy iterator that drains asynchronous responses from a
 * queue.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeDoc;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.ThemeServer;
import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.data.PublisherMap;
import com.selririx.themeapi.messages.DocumentDataResponseMessage;
import com.selririx.themeapi.messages.ErrorMessage;
import com.selririx.themeapi.messages.MapAccessibleResponseMessage;
import com.selririx.themeapi.messages.MapInfoResponseMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.OpenMapMessage;
import com.selririx.themeapi.messages.OpenMapResponseMessage;
import com.selririx.themeapi.messages.ProcessMapMessage;
import com.selririx.themeapi.messages.PublishMapMessage;
import com.selririx.themeapi.messages.RemoveMapMessage;
import com.selririx.themeapi.messages.RequestDocumentDataMessage;
import com.selririx.themeapi.messages.RequestMapInfoMessage;
import com.selririx.themeapi.messages.ResetMapStateMessage;
import com.selririx.themeapi.messages.SaveMapEntryMessage;
import com.selririx.themeapi.messages.UpdateDirEntryPropertiesMessage;
import com.selririx.themeapi.messages.UpdateRefCountRequestMessage;
import com.selririx.themeapi.util.ReversibleHashMap;
import com.selririx.themeapi.util.ReversibleMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Identity rests on getUrl(), so two instances built from different snapshots of the same map are
 * equal. Every instance whose full path yields an empty URL is equal to every other such instance.
 */
public class ThemeMapImpl implements ThemeMap {

    //Processing codes
    //System Errors
    public static final int PROCESSING_ERROR_GENERAL = 1001;
    public static final int PROCESSING_ERROR_USER_ABORT = 1002;
    public static final int PROCESSING_ERROR_TOO_FEW_DOCS = 1003;
    public static final int PROCESSING_ERROR_NO_DOCS = 1004;
    public static final int PROCESSING_ERROR_INSUFFICIENT_VOCABULARY = 1005;
    public static final int PROCESSING_ERROR_OUT_OF_MEMORY = 1006;
    public static final int PROCESSING_HARVEST_FAILED = 1007;
    public static final int PROCESSING_COMPLETION_FAILED = 1008;
    public static final int PROCESSING_ILLEGAL_INPUT = 1009;
    public static final int PROCESSING_NO_DATABASE = 1010;
    public static final int PROCESSING_IMPLEMENTATION_ERROR = 1011;
    public static final int PROCESSING_INITIALIZATION_FAILED = 1012;
    public static final int PROCESSING_TERMINATION_FAILED = 1013;
    public static final int PROCESSING_EXECUTE_FAILED = 1014;
    public static final int PROCESSING_LABEL_PLACEMENT = 1015;
    public static final int PROCESSING_CONTOUR_GENERATION = 1016;
    public static final int PROCESSING_NO_TERRAIN_FOUND = 1017;
    public static final int PROCESSING_PROGRESSIVE_DISCLOSURE_GENERATION_FAILED = 1018;
    public static final int PROCESSING_TOPIC_GENERATION_FAILED = 1019;
    public static final int PROCESSING_PUBLISH_FAILED = 1020;
    public static final int PROCESSING_STEP_FAILED = 1021;
    //Processing Codes
    public static final int PROCESSING_PUBLISHED = 101;
    public static final int PROCESSING_PROCESSED = 102;
    public static final int PROCESSING_NO_NEW_DOCS = 103;
    public static final int PROCESSING_NO_DOCS_ADDED = 104;
    public static final int PROCESSING_HARVEST_COMPLETE = 105;
    public static final int PROCESSING_STEP_STARTED = 106;
    public static final int PROCESSING_STEP_COMPLETE = 107;
    
    
    /**
     * getState() looks up the snapshot's state byte here. The states tested by process, publish
     * and isInProgress all need an entry, or those comparisons silently fail.
     */
    private static ReversibleMap<Byte, ThemeMap.MapState> STATE_MAPPINGS = new ReversibleHashMap<Byte, ThemeMap.MapState>();

    static {
        STATE_MAPPINGS.put(PublisherMap.CREATED, ThemeMap.MapState.CREATED);
        STATE_MAPPINGS.put(PublisherMap.READY_TO_PROCESS, ThemeMap.MapState.READY_TO_PROCESS);
        STATE_MAPPINGS.put(PublisherMap.READY, ThemeMap.MapState.READY);
        STATE_MAPPINGS.put(PublisherMap.FAILED_PROCESS, ThemeMap.MapState.FAILED_PROCESS);
        STATE_MAPPINGS.put(PublisherMap.IN_PROCESS_1, ThemeMap.MapState.IN_PROCESS_1);
        STATE_MAPPINGS.put(PublisherMap.IN_PROCESS_N, ThemeMap.MapState.IN_PROCESS_N);
        STATE_MAPPINGS.put(PublisherMap.BEING_PUBLISHED, ThemeMap.MapState.BEING_PUBLISHED);
        STATE_MAPPINGS.put(PublisherMap.BEING_COPIED, ThemeMap.MapState.BEING_COPIED);
        STATE_MAPPINGS.put(PublisherMap.BEING_REMOVED, ThemeMap.MapState.BEING_REMOVED);
        STATE_MAPPINGS.put(PublisherMap.BEING_EDITED, ThemeMap.MapState.BEING_EDITED);
        STATE_MAPPINGS.put(PublisherMap.PUBLISHED, ThemeMap.MapState.PUBLISHED);
    }
    /**
     * Turns the public process method into the byte carried by ProcessMapMessage; process() looks
     * the method up here before sending.
     */
    private static ReversibleMap<ThemeMap.ProcessMethod, Byte> METHOD_MAPPINGS = new ReversibleHashMap<ProcessMethod, Byte>();

    static {
        METHOD_MAPPINGS.put(ThemeMap.ProcessMethod.PROCESS_AUTO, PublisherMap.PROCESS_AUTO);
        METHOD_MAPPINGS.put(ThemeMap.ProcessMethod.PROCESS_INCREMENTAL, PublisherMap.PROCESS_INCRE);
        METHOD_MAPPINGS.put(ThemeMap.ProcessMethod.PROCESS_FULL, PublisherMap.PROCESS_FULL);
        METHOD_MAPPINGS.put(ThemeMap.ProcessMethod.PROCESS_STABLE, PublisherMap.PROCESS_STABLE);
    }
    /**
     * Not final because update() swaps in a new snapshot from the backend; every getter reads
     * whichever snapshot is current.
     */
    private PublisherMap publisherMap;
    private ThemeServerImpl server;

    /**
     * Package-private so only server-side code builds instances; the server supplies both the
     * shared connection and the protocol version used by the reference-count calls.
     */
    ThemeMapImpl(PublisherMap publisherMap, ThemeServerImpl server) {
        this.publisherMap = publisherMap;
        this.server = server;
    }

    @Override
    public String toString() {
        return getUrl() + " " + getName();
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use getUrl(); a snapshot whose URL changes after
        // update() also changes the hash, which matters if the instance sits in a hash-based
        // collection.
        return getUrl().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Any other ThemeMap implementation is never equal to this one, even for the same map.
        if (other instanceof ThemeMapImpl) {
            return getUrl().equals(((ThemeMapImpl) other).getUrl());
        } else {
            return false;
        }
    }

    @Override
    public void delete() {
        // Only sends the removal; the snapshot is not refreshed, so getters still report the map
        // as it was.
        RemoveMapMessage request = new RemoveMapMessage(publisherMap.getMap());
        server.getConnection().send(request);
    }

    @Override
    public void update() {
        RequestMapInfoMessage mapRequest = new RequestMapInfoMessage(publisherMap.getMap());
        // Blocking request; the cast assumes the backend answers with map info and would throw
        // ClassCastException otherwise. The whole snapshot is replaced, not merged.
        MapInfoResponseMessage mapResponse = (MapInfoResponseMessage) server.getConnection().send(mapRequest);
        publisherMap = mapResponse.getMapInfo();
    }

    @Override
    public void reset() {
        ResetMapStateMessage request = new ResetMapStateMessage(publisherMap.getMap());
        server.getConnection().send(request);
    }

    @Override
    public ThemeMapSetup openSetup() {
        // The setup object is built from the map entry of the snapshot held before update() runs,
        // so it keeps that entry while this instance moves to the fresh one.
        ThemeMapSetup setup = new ThemeMapSetupImpl(this, publisherMap.getMap());
        update();
        return setup;
    }

    @Override
    public ThemeMapSetup openSetup(String encoding) {
        // Same order as openSetup(), with the given encoding passed to the setup object.
        ThemeMapSetup setup = new ThemeMapSetupImpl(this, publisherMap.getMap(), encoding);
        update();
        return setup;
    }

    @Override
    public void process() {
        process(ProcessMethod.PROCESS_AUTO);
    }

    @Override
    public void process(ThemeMap.ProcessMethod method) {
        // Only READY_TO_PROCESS and READY are accepted; CREATED, FAILED_PROCESS, PUBLISHED and the
        // transient states all throw. The check uses the cached snapshot, so it can be stale
        // unless update() ran first.
        if (getState() != MapState.READY_TO_PROCESS && getState() != MapState.READY) {
            throw new ThemeException("Map is not ready to be processed, processing in progress.");
        }
        // No refresh follows, so getState() keeps returning the pre-request state until update()
        // or refresh().
        ProcessMapMessage request = new ProcessMapMessage(METHOD_MAPPINGS.get(method), publisherMap.getMap());
        server.getConnection().send(request);
    }

    private boolean isInProgress() {
        // These six transient states block content access in urlIterator; CREATED,
        // READY_TO_PROCESS, READY, FAILED_PROCESS and PUBLISHED all count as not in progress.
        if (getState() == MapState.IN_PROCESS_1 || getState() == MapState.IN_PROCESS_N || getState() == MapState.BEING_PUBLISHED || getState() == MapState.BEING_COPIED || getState() == MapState.BEING_REMOVED || getState() == MapState.BEING_EDITED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ThemeMapImpl publish() {
        //start a connection with backend and open map
        if (getState() != MapState.READY) {
            // Publishing needs READY exactly; a map still READY_TO_PROCESS is refused here
            // although process() accepts it.
            throw new ThemeException("Publish cannot be requested at this time");
        }

        // Publishing runs on its own map-scoped connection, and the finally block closes it
        // whether a new map is returned or any step throws.
        ThemeConnection mapConnection = new ThemeConnection(server.getConnection(), publisherMap.getMap());
        try {
            OpenMapMessage request = new OpenMapMessage(publisherMap);
            // The map must be opened on this connection first so that the following publish
            // request applies to it.
            OpenMapResponseMessage response = (OpenMapResponseMessage) mapConnection.send(request);
            //send a publish request
            PublishMapMessage pubRequest = new PublishMapMessage();
            // The backend's reply names the newly published map entry, which is then used to fetch
            // that map's full information.
            MapAccessibleResponseMessage pubResponse = (MapAccessibleResponseMessage) mapConnection.send(pubRequest);

            //Obtain map info for the new map
            RequestMapInfoMessage mapRequest = new RequestMapInfoMessage(pubResponse.getMap());
            // The returned instance wraps the published map, a different entry from this one; this
            // instance's own snapshot is not refreshed.
            MapInfoResponseMessage mapResponse = (MapInfoResponseMessage) mapConnection.send(mapRequest);
            //return the new map created
            return new ThemeMapImpl(mapResponse.getMapInfo(), server);
        } finally {
            mapConnection.close();
        }
    }

    @Override
    public String getName() {
        return publisherMap.getMap().getName();
    }

    @Override
    public void setName(String name) {
        // The cached entry is renamed in place before being saved, then update() replaces it with
        // the backend's stored version.
        publisherMap.getMap().setName(name);
        SaveMapEntryMessage request = new SaveMapEntryMessage(publisherMap.getMap());
        server.getConnection().send(request);
        update();
    }

    @Override
    public String getUrl() {
        String url = "map://";
        String path = publisherMap.getMap().getFullPath();
        int pos = path.indexOf("::");
        if (pos == -1) {
            // A full path without "::" yields an empty URL, which then drives equals and hashCode.
            return "";
        }
        String host = path.substring(0, pos);
        int pos2 = path.lastIndexOf('/');
        if (pos2 == -1) {
            // A path with no '/' also yields an empty URL; a '/' that appears only before "::"
            // makes the substring call below throw StringIndexOutOfBoundsException.
            return "";
        }
        String domain = path.substring(pos + 2, pos2 + 1);
        url += host;
        url += domain;
        url += publisherMap.getMap().getPath();
        return url;
    }

    @Override
    public String getPath() {
        return publisherMap.getMap().getPath();
    }

    @Override
    public String getFullPath() {
        return publisherMap.getMap().getFullPath();
    }

    @Override
    public int getDocCount() {
        // Document count from the snapshot; it can lag behind processing until update() runs.
        return publisherMap.getDocumentSize();
    }

    @Override
    public String getStatus() {
        return publisherMap.getStatus();
    }

    @Override
    public int getProcessingStep() {
        return publisherMap.getProcessingStep();
    }

    @Override
    public boolean isPublished() {
        return publisherMap.isPublished();
    }

    @Override
    public MapState getState() {
        // The backend's byte state is translated through STATE_MAPPINGS on every call, always from
        // the current snapshot.
        return STATE_MAPPINGS.get(publisherMap.getState());
    }

    @Override
    public Date getCreated() {
        return publisherMap.getCreatedDate();
    }

    @Override
    public Date getModified() {
        return publisherMap.getLastModifiedDate();
    }

    @Override
    public ThemeServer getServer() {
        return server;
    }

    @Override
    public void addRef() {
        // Reference counting needs backend communication protocol 5.0 or later.
        if (getServer().getCommVersion() < Server.COMM_PROTOCOL_5_0) {
            throw new UnsupportedOperationException("Not supported by the backend version");
        }
        // The version check runs before anything is sent, so older backends get the exception with
        // no message sent; the +1 delta increments the count and update() then reloads it.
        UpdateRefCountRequestMessage request = new UpdateRefCountRequestMessage(publisherMap.getMap(), 1);
        server.getConnection().send(request);
        update();
    }

    @Override
    public void releaseRef() {
        if (getServer().getCommVersion() < Server.COMM_PROTOCOL_5_0) {
            throw new UnsupportedOperationException("Not supported by the backend version");
        }
        // Same check and sequence as addRef, with a -1 delta.
        UpdateRefCountRequestMessage request = new UpdateRefCountRequestMessage(publisherMap.getMap(), -1);
        server.getConnection().send(request);
        update();
    }

    @Override
    public int getRefCount() {
        return publisherMap.getRefCount();
    }

    @Override
    public String getMetaData() {
        return publisherMap.getCustomProperties();
    }

    @Override
    public void setMetaData(String metaData) {
        // The metadata string is sent whole; getMetaData() reads it back as custom properties only
        // after update() has replaced the snapshot.
        UpdateDirEntryPropertiesMessage request = new UpdateDirEntryPropertiesMessage(publisherMap.getMap(), metaData);
        server.getConnection().send(request);
        update();
    }

    @Override
    public int getStatusCode() {
        // Matching is on the lowercased status, so it ignores case, and checks run in order with
        // the first match winning: error phrases first, then progress phrases, then the state
        // fallback.
        String status = getStatus();
        if (status == null) {
            // With no status text at all, the state alone decides: 1001 if FAILED_PROCESS,
            // otherwise 0.
            if (getState() == MapState.FAILED_PROCESS) {
                return PROCESSING_ERROR_GENERAL;
            } else {
                return 0;
            }
        }
        status = status.toLowerCase();
        //parse out meaning
        if (status.contains("abort")) {
            return PROCESSING_ERROR_USER_ABORT;
        }
        if (status.contains("too few")) {
            return PROCESSING_ERROR_TOO_FEW_DOCS;
        }
        // "no documents added" is not an error; it is matched with the other non error codes.
        if (status.contains("no documents") && !status.contains("no documents added")) {
            return PROCESSING_ERROR_NO_DOCS;
        }
        if (status.contains("insufficient vocabulary")) {
            return PROCESSING_ERROR_INSUFFICIENT_VOCABULARY;
        }
        if (status.contains("out of memory")) {
            return PROCESSING_ERROR_OUT_OF_MEMORY;
        }
        if (status.contains("harvest failed")) {
            return PROCESSING_HARVEST_FAILED;
        }
        if (status.contains("completion failed")) {
            return PROCESSING_COMPLETION_FAILED;
        }
        if (status.contains("illegal input")) {
            return PROCESSING_ILLEGAL_INPUT;
        }
        if (status.contains("no database")) {
            return PROCESSING_NO_DATABASE;
        }
        if (status.contains("implementation error")) {
            return PROCESSING_IMPLEMENTATION_ERROR;
        }
        if (status.contains("initialization failed")) {
            return PROCESSING_INITIALIZATION_FAILED;
        }
        if (status.contains("execute failed")) {
            return PROCESSING_EXECUTE_FAILED;
        }
        if (status.contains("termination failed")) {
            return PROCESSING_TERMINATION_FAILED;
        }
        // "exit failed" shares the termination code 1013 with "termination failed".
        if (status.contains("exit failed")) {
            return PROCESSING_TERMINATION_FAILED;
        }
        if (status.contains("label placement failed")) {
            return PROCESSING_LABEL_PLACEMENT;
        }
        if (status.contains("contour generation failed")) {
            return PROCESSING_CONTOUR_GENERATION;
        }
        if (status.contains("no terrain found to construct contours")) {
            return PROCESSING_NO_TERRAIN_FOUND;
        }
        if (status.contains("pdgeneration failed")) {
            return PROCESSING_PROGRESSIVE_DISCLOSURE_GENERATION_FAILED;
        }
        if (status.contains("sugeneration failed")) {
            return PROCESSING_TOPIC_GENERATION_FAILED;
        }
        if (status.contains("publisher failed")) {
            return PROCESSING_PUBLISH_FAILED;
        }
        
        
        //non error codes
        if (status.startsWith("published")) {
            return PROCESSING_PUBLISHED;
        }
        if (status.startsWith("processed")) {
            return PROCESSING_PROCESSED;
        }
        if (status.contains("no new documents")) {
            return PROCESSING_NO_NEW_DOCS;
        }
        if (status.contains("no documents added")) {
            return PROCESSING_NO_DOCS_ADDED;
        }
        if (status.contains("harvest complete")) {
            return PROCESSING_HARVEST_COMPLETE;
        }
        // Step statuses must both start with "step" and end with the outcome word, e.g. "step 4
        // complete" gives 107. Because error phrases are checked first, "step 2 harvest failed"
        // returns 1007 rather than 1021.
        if (status.startsWith("step") && status.endsWith("started")) {
            return PROCESSING_STEP_STARTED;
        }
        if (status.startsWith("step") && status.endsWith("complete")) {
            return PROCESSING_STEP_COMPLETE;
        }
        if (status.startsWith("step") && status.endsWith("failed")) {
            return PROCESSING_STEP_FAILED;
        }
        
        
        //default
        if (getState() == MapState.FAILED_PROCESS) {
            // Unrecognised text falls back to the state, exactly as for a null status.
            return PROCESSING_ERROR_GENERAL;
        } else {
            return 0;
        }
    }

    @Override
    public Date getProcessedDate() {
        // Pattern expects English month abbreviations and a 12-hour time with an AM/PM marker;
        // DateFormat.parse(String) reads from the start and ignores trailing text, and unparseable
        // text ends in null.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yy, hh:mma", Locale.ENGLISH);
        String status = getStatus();
        
        // The prefix is cut from the original status by fixed length, so any capitalisation of
        // "processed" works as long as exactly one space follows it.
        if (getStatusCode() == PROCESSING_PROCESSED) {
            try {
                return format.parse(status.substring("Processed ".length()));
            } catch (ParseException ex) {
                return null;
            }
        } else if (getStatusCode() == PROCESSING_PUBLISHED) {
            try {
                return format.parse(status.substring("Published ".length()));
            } catch (ParseException ex) {
                return null;
            }
        }
        return null;
        
    }

    @Override
    public Iterator<String> urlIterator() {
        //initiate a document request to map and all documents
        if (isInProgress()) {
            // Content is refused only in the six transient states; the check uses the cached
            // snapshot.
            throw new ThemeException("Map content is not available while it is being processed");
        }
        // A separate map-scoped connection is used. It is closed when the completion message
        // arrives, on any error (opening the map included), or in finalize if iteration is
        // abandoned.
        final ThemeConnection mapConnection = new ThemeConnection(server.getConnection(), publisherMap.getMap());
        // Unbounded queue, so put() in the handler never waits for space; responses pile up here
        // until hasNext() takes them.
        final BlockingQueue<Message> responseQueue = new LinkedBlockingQueue<Message>();
        try {
        //synchronously open the session
        OpenMapMessage request = new OpenMapMessage(publisherMap);
        // Opening the map synchronously reports how many documents it holds, which sets the ids to
        // request.
        OpenMapResponseMessage response = (OpenMapResponseMessage) mapConnection.send(request);
        //assemble an array of doc ids
        int numDocs = response.getNumberOfDocuments();
        // Ids are simply 0 to numDocs-1, e.g. three documents give {0, 1, 2}; zero documents give
        // an empty array, and iteration then depends on the completion message alone.
        int[] ids = new int[numDocs];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        //initiate asynchronous request for documents
        RequestDocumentDataMessage docRequest = new RequestDocumentDataMessage(ids);
        // The handler only enqueues, so all decoding and error handling happens in hasNext() on
        // the caller's thread.
        mapConnection.send(docRequest, new MessageHandler() {

            @Override
            public void handleMessage(Message message) {
                try {
                    responseQueue.put(message);
                } catch (InterruptedException ex) {
                    //just drop the message
                }
            }
        });
        } catch (RuntimeException ex) {
            // The same exception is rethrown after closing, so a failed open or send never leaves
            // the map connection open.
            mapConnection.close();
            throw ex;
        }
        //now return an iterator that waits for responses as it iterates
        return new Iterator<String>() {

            // Set once a message flagged complete arrives or anything fails; after that, hasNext()
            // returns false as soon as the current batch runs out.
            boolean complete = false;
            // Current batch of URLs from one document-data response; null until the first batch
            // arrives and again after a failure.
            Iterator<String> urlIter = null;

            @Override
            public void finalize() {
                // Closes the connection if the caller stops iterating before completion.
                mapConnection.close();
            }

            @Override
            public boolean hasNext() {
                try {
                    // take() blocks with no timeout until a message arrives; an empty batch just
                    // loops for the next one. The complete check comes before the type check, so a
                    // final data message flagged complete still yields its URLs.
                    while (urlIter == null || !urlIter.hasNext()) {
                        if (complete) {
                            return false;
                        }
                        Message msg = responseQueue.take();
                        if (msg.isComplete()) {
                            complete = true;
                            mapConnection.close();
                        }
                        if (msg instanceof DocumentDataResponseMessage) {
                            DocumentDataResponseMessage docResponse = (DocumentDataResponseMessage) msg;
                            urlIter = Arrays.asList(docResponse.getDocuments()).iterator();
                        } else if (msg instanceof ErrorMessage) {
                            // The error text becomes an exception here, which the catch below
                            // wraps once more.
                            throw new ThemeException(msg.toString());
                        }

                    }
                    return true;
                } catch (Throwable ex) {
                    complete = true;
                    urlIter = null;
                    mapConnection.close();
                    throw new ThemeException(ex);
                }
            }

            @Override
            public String next() {
                try {
                    // Relies on hasNext() having filled urlIter first. Calling next() without it
                    // fails and closes the connection.
                    return urlIter.next();
                } catch (Throwable ex) {
                    // After a failure here, later hasNext() calls return false because complete is
                    // set and urlIter is cleared.
                    complete = true;
                    urlIter = null;
                    mapConnection.close();
                    throw new ThemeException(ex);
                }
            }

            @Override
            public void remove() {
                // The iterator is read-only; documents cannot be removed through it.
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    @Override
    public void refresh() {
        // Only re-fetches the snapshot; nothing is sent that changes the map.
        update();
    }
    
    @Override
    public Iterator<ThemeDoc> docIterator() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public String getPublishTitle() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPublishTitle(String publishTitle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getPublishDescription() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPublishDescription(String publishDescription) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
