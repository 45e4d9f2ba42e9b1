package com.selririx.themeapi;

import java.util.Date;
import java.util.Iterator;

/**
 *  Represents an individual Theme map object.
 */
public interface ThemeMap {

    /**
     * Lifecycle states of a map. IN_PROCESS_1 and IN_PROCESS_N are separate values, so code that
     * checks for "processing" must test both.
     */
    enum MapState {
        CREATED, READY_TO_PROCESS, READY, FAILED_PROCESS, IN_PROCESS_1,
        IN_PROCESS_N, BEING_PUBLISHED, BEING_COPIED, BEING_REMOVED,
        BEING_EDITED, PUBLISHED
    }

    /**
     * Processing modes. The no-argument process() uses the server's default mode.
     */
    enum ProcessMethod {
        PROCESS_AUTO, PROCESS_INCREMENTAL, PROCESS_STABLE, PROCESS_FULL
    }

    /**
     * Deletes this map from Theme Service.
     */
    void delete();

    /**
     * Updates map status from the Theme Serevr.
     */
    void update();

    /**
     * Refreshes sources from the Theme Serevr.
     */
    void refresh();

    /**
     * Resets maps data on the Theme Serevr.
     */
    void reset();

    /**
     * Sets up the map source definitions.
     * 
     * @return ThemeMapSetup for this map
     */
    ThemeMapSetup openSetup();

    /**
     * Sets up the map source definitions.
     *
     * @param encoding if not null specifies the string encoding with which the settings will be configured
     */
    ThemeMapSetup openSetup(String encoding);

    /**
     * Processes the map in the default processing mode.
     */
    void process();

    /**
     * Processes the map in the specified processing mode.
     * 
     * @param method specifies whether document set will be re-processed or processed incrementally
     */
    void process(ProcessMethod method);

    /**
     * Publishes the map for public access.
     * @return new map handle for physical map copy
     */
    ThemeMap publish();

    /**
     * Gets map's name.
     */
    String getName();

    /**
     * Sets map's name.
     */
    void setName(String name);

    /**
     * Gets full URL for this map.
     */
    String getUrl();

    /**
     * Gets map's path.
     */
    String getPath();

    /**
     * Gets full path of the file system where the map resides.
     */
    String getFullPath();

    /**
     * Returns number of documents in this map.
     */
    int getDocCount();

    /**
     * Returns a collection of document URLs in the map.
     */
    Iterator<String> urlIterator();

    /**
     * Returns a collection of document objects in the map.
     */
    Iterator<ThemeDoc> docIterator();

    /**
     *  Returns map processing status.
     */
    String getStatus();

    /**
     *  Returns map processing status code.
     */
    int getStatusCode();

    /**
     *  Returns current map processing step.
     */
    int getProcessingStep();

    /**
     * Returns true if map was published.
     */
    boolean isPublished();

    /**
     * Map's human readable name.
     */
    String getPublishTitle();

    /**
     * @param publishTitle human readable name of the map.
     */
    void setPublishTitle(String publishTitle);

    /**
     * Map's human readable description.
     */
    String getPublishDescription();

    /**
     * @param publishDescription human readable description of the map.
     */
    void setPublishDescription(String publishDescription);

    /**
     *  Returns current state of the map.
     */
    MapState getState();

    /**
     *  Returns the date the map was created.
     */
    Date getCreated();

    /**
     *  Returns the date the map was last modified.
     */
    Date getModified();

    /**
     *  Returns the date the map was processed.
     */
    Date getProcessedDate();

    /**
     *  Returns ThemeServer instance for this ThemeMap instance.
     */
    ThemeServer getServer();

    /**
     *  Increments map reference counter.
     */
    void addRef();

    /**
     *  Decrements map reference counter.
     */
    void releaseRef();

    /**
     *  Retrieves map reference counter.
     */
    int getRefCount();

    /**
     * Gets the meta data associated with the map.
     */
    String getMetaData();

    /**
     * Sets the meta data associated with the map.
     */
    void setMetaData(String value);
}
