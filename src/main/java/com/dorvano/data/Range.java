/*
 * Describes a span by its start location and length. It converts to and from a text form, "range:"
 * followed by a JSON object with location and length, and can intersect two spans.
 */
package com.dorvano.data;

import com.dorvano.logs.Logger;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Copying;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Range implements Copying {
	/**
	 * The overlap runs from the larger start to the smaller end. For example, (2,5) and (4,10)
	 * give (4,3); the touching spans (0,2) and (2,3) give the empty range (2,0); and (0,2) and
	 * (3,1) do not overlap, so the result is null.
	 */
	public static Range newIntersectionRange(Range range1, Range range2) {
		int startPos1 = range1.location;
		int endPos1 = startPos1 + range1.length;
		
		int startPos2 = range2.location;
		int endPos2 = startPos2 + range2.length;
		
		int intersectionStartPos = Math.max(startPos1, startPos2);
		int intersectionEndPos = Math.min(endPos1, endPos2);
		
		if(intersectionStartPos > intersectionEndPos)
			return null;
		
		Range result = new Range(intersectionStartPos, intersectionEndPos - intersectionStartPos);
		
		return result;
	}
	
	public Range() {
		location = 0;
		length = 0;
	}
	
	public Range(int location, int length) {
		this.location = location;
		this.length = length;
	}
	
	/**
	 * Text without the "range:" prefix leaves the range at (0,0). A JSONException during parsing
	 * is logged, not thrown, and a null string throws.
	 */
	public Range(String string) {
		this();
		final String prefix = "range:";
		if(string.startsWith(prefix)) {
			final int prefixSize = prefix.length();
			String content = string.substring(prefixSize);
		
			try {
				JSONObject jObj = new JSONObject(content);
			
				location = JSON.getInteger(jObj, LOCATION_KEY, location);
				length = JSON.getInteger(jObj, LENGTH_KEY, length);
			} catch(JSONException e) {
				Logger.logError(this, String.format(Locale.US, "Failed to deserialize range. [string = '%s']", content), e);
			}
		}
	}

	@Override
	public String toString() {
		JSONObject jObj = new JSONObject();
		
		try {
			jObj.putOpt(LOCATION_KEY, location);
			jObj.putOpt(LENGTH_KEY, length);
		}
		catch(JSONException e) {
			Logger.logError(this, String.format(Locale.US, "Failed to serialize range. [location = '%d'; length = '%d']", location, length), e);
		}
		
		String content = jObj.toString();
		
		// The output has the form that Range(String) parses, so the two round-trip.
		return PREFIX + content;
	}
	
  @Override 
  public Range copy() {
    return new Range(location, length);
  }

	public int location;
	public int length;

	private static final String PREFIX = "range:";
	private static final String LOCATION_KEY = "location";
	private static final String LENGTH_KEY = "length";
}
