/*
 * Holds one search result as parsed from JSON. The @Key fields follow the nesting of the reply, so
 * a place's coordinates are read as geometry.location.lat and geometry.location.lng. All three
 * classes are Serializable with fixed version ids.
 */
package com.lanridex.apps.rethink;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One result of a nearby places search: its name and where it is.
 */
public class Place implements Serializable {

    private static final long serialVersionUID = 1L;

    @Key
    public String name;

    @Key
    public Geometry geometry;

    public static class Geometry implements Serializable {
        private static final long serialVersionUID = 1L;

        @Key
        public Location location;
    }

    public static class Location implements Serializable {
        private static final long serialVersionUID = 1L;

        @Key
        public double lat;

        @Key
        public double lng;
    }
}
