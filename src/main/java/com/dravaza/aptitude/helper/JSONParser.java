/*
 * Fetches the whole response body line by line, rejoins the lines and parses the result as one
 * JSONObject.
 */
package com.dravaza.aptitude.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from an http or https address. An unreachable server or a body that is not
 * a JSON object throws.
 */
public class JSONParser {

	public JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				// readLine strips line endings, so '\n' is added back. Inside JSON it counts only
				// as whitespace.
				sb.append(line).append('\n');
			}
			return new JSONObject(sb.toString());
		} finally {
			// The finally block closes the network stream on both success and a parse error.
			is.close();
		}
	}
}
