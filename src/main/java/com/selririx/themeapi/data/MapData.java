/*
 * Holds one map's name, path and full path, and moves them to and from the program's data streams.
 * The stream constructor and encode use one field order, name then path then full path, so
 * changing either means changing both. Instances sort by name through compareTo.
 */
package com.selririx.themeapi.data;

import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class MapData implements Comparable, Serializable {

    private String m_path;
    private String m_name;
    private String m_fullPath;

    public MapData() {}

    /**
     * Any IOException from the stream is rethrown as MalformedDataException carrying the original
     * exception's text.
     */
    public MapData( DataInputStream dis ) throws MalformedDataException {
        assert dis != null;
        try {
            this.m_name     = dis.readString();
            this.m_path     = dis.readString();
            this.m_fullPath = dis.readString();
        } catch ( IOException e ) {
            throw new MalformedDataException( e.toString() );
        }
    }

    /**
     * The full path starts out equal to the given path, and this class has no setter that changes
     * it later.
     */
    public MapData( String path, String name ) {
        assert path != null;
        this.m_path     = path;
        this.m_name     = name;
        this.m_fullPath = path;
    }

    public String getPath() {
        return m_path;
    }

    public String getName() {
        return m_name;
    }

    public String getFullPath() {
        return m_fullPath;
    }

    public void encode( DataOutputStream dos ) throws IOException {
        assert dos != null;
        // A null name is written as an empty string, so a decoded copy has an empty name instead
        // of null.
        dos.writeString(this.m_name != null ? this.m_name : "" );
        dos.writeString(this.m_path);
        dos.writeString(this.m_fullPath);
    }

    public String toString() {
        String returnString = "Map || ";
        returnString += "Path: " + m_path;
        returnString += " Name: " + m_name;
        returnString += " FullPath: " + m_fullPath;
        return returnString;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setPath(String path) {
        m_path = path;
    }

    public int compareTo(Object o) {
        assert(o instanceof MapData);
        // equals is not overridden here, so only the same instance compares as 0. Any other
        // instance is ordered by name alone, a map with no name first.
        if(equals(o)) {
            return 0;
        } else {
            MapData map = (MapData) o;
            return Objects.compare(getName(), map.getName(), Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        }
    }

}
