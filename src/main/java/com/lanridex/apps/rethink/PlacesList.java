/*
 * Holds a places search response, with its @Key fields filled from matching JSON keys by the
 * Google API client parser.
 */
package com.lanridex.apps.rethink;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Key
    public String status;

    @Key
    public List<Place> results;
}
