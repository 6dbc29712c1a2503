package com.calteto.search.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches the API's XML over HTTP and reads values out of it.
 */
public class ParseXML {

	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 20000;

	/**
	 * HTTP GET of the URL's body as text; null when the request fails or answers an HTTP error.
	 *
	 * @throws ConnectTimeoutException when no connection could be made in time
	 */
	public static String getXmlFromUrl(String url) throws ConnectTimeoutException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			try {
				connection.connect();
			} catch (SocketTimeoutException e) {
				// Only a connect timeout becomes ConnectTimeoutException. A read that times out
				// later is an IOException and returns null.
				throw new ConnectTimeoutException("Connect to " + url + " timed out");
			}
			// Any code but 200 counts as a failure, 204 included.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("ParseXML", "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4096-byte chunks until the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Always decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.w("ParseXML", "Request failed for " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Parses XML text into a DOM document; null for null or malformed XML. */
	public static Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.w("ParseXML", "Bad XML", e);
			return null;
		}
	}

	/** Text of the first element named str inside item; "" when there is none. */
	public static String getValue(Element item, String str) {
		NodeList nodes = item.getElementsByTagName(str);
		if (nodes.getLength() == 0) {
			return "";
		}
		// getElementsByTagName searches all descendants, not only direct children. getTextContent
		// joins the text of every node under the match.
		return nodes.item(0).getTextContent();
	}
}
