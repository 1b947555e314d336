/*
 * Fetches a URL with GET under a 15 second connect and read timeout and returns the whole body as
 * bytes, or as UTF-8 text when getResponseContent decodes what getResponseBytes reads.
 */
package com.teltalin.mobile.glosbedictionary.util;

import com.teltalin.mobile.glosbedictionary.GlosbeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET requests. Any failure, an answer other than 200 included, is a GlosbeException.
 */
public class HttpUtil {

	private static final int TIMEOUT_MILLIS = 15000;

	public static String getResponseContent(String url) throws GlosbeException {
		try {
			// UTF-8 is always supported, so this catch only maps the checked encoding exception.
			return new String(getResponseBytes(url), "UTF-8");
		} catch (IOException e) {
			throw new GlosbeException("Can't read response of " + url, e);
		}
	}

	public static byte[] getResponseBytes(String url) throws GlosbeException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Any status but 200 fails before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new GlosbeException("Server answered " + connection.getResponseCode() + " to " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new GlosbeException("Can't connect to " + url, e);
		} finally {
			// Runs on success and on failure, so the connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
