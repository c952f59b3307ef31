/*
 * Builds one GET request per search from the configured base URL plus query parameters, runs it
 * synchronously and maps the JSON reply onto PlacesList through its @Key fields. Errors from the
 * request or from parsing reach the caller as exceptions.
 */
package com.lanridex.apps.rethink;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Asks the Places nearby search for the places around a point. The service address and key are
 * settings, the system properties rethink.places.url and rethink.places.key; no address is built in.
 */
public class GooglePlaces {
	public PlacesList search(double latitude, double longitude, double radius, String types)
			throws Exception {
		HttpRequestFactory factory = new NetHttpTransport().createRequestFactory();
		GenericUrl url = new GenericUrl(System.getProperty("rethink.places.url"));
		url.put("key", System.getProperty("rethink.places.key", ""));
		// The coordinates are joined with a comma; for example, 51.5 and -0.12 become
		// "51.5,-0.12".
		url.put("location", latitude + "," + longitude);
		url.put("radius", radius);
		url.put("sensor", "false");
		// When types is null the parameter is left out entirely rather than sent empty.
		if (types != null) {
			url.put("types", types);
		}
		HttpRequest request = factory.buildGetRequest(url);
		request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));
		return request.execute().parseAs(PlacesList.class);
	}
}
