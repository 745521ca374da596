/*
 * Builds a two-entry vector of string-to-integer associations, serializes it to JSON with Gson,
 * reads the JSON back as a raw Vector and then logs a marker.
 */
package com.eldato.cnf;

import com.eldato.android.CvLog;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ATest {
	static public void main(String[] pArgs) {
		
		Assoc<String, Integer> wA1 = new Assoc<String, Integer>("key1", 1);
		Assoc<String, Integer> wA2 = new Assoc<String, Integer>("key2", 2);
		Vector<Assoc<String, Integer>> wPropertiesIn = new Vector<Assoc<String, Integer>>(new Assoc[]{wA1, wA2});
		
		GsonBuilder wGsonbuilder = new GsonBuilder();
		// serializeNulls makes Gson write null-valued fields into the JSON instead of leaving them
		// out.
		String wJSON = wGsonbuilder.serializeNulls().create().toJson(wPropertiesIn);
		
		Gson wGSON = new Gson();
		Vector wV = wGSON.fromJson(wJSON, Vector.class);
		
		CvLog.d("here");
		
	}

	static public void main2(String[] pArgs) {
	}
}
