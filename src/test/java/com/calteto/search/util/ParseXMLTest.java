/*
 * Checks the three ParseXML helpers. getValue returns the text of the first matching child, or an
 * empty string when the tag is absent. getDomElement returns null for null, malformed or non-XML
 * input, and getXmlFromUrl returns null when the port refuses or the URL cannot be parsed.
 */
package com.calteto.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ParseXMLTest {

	@Test
	public void getValueGivesFirstChildTextOrEmptyWhenTagMissing() {
		Element station = (Element) ParseXML.getDomElement(
				"<r><station><callsign>WROK</callsign><callsign>XX</callsign></station></r>")
				.getElementsByTagName("station").item(0);
		// Two callsign children exist; only the first, WROK, is returned.
		assertEquals("WROK", ParseXML.getValue(station, "callsign"));
		assertEquals("", ParseXML.getValue(station, "artist"));
	}

	@Test
	public void getDomElementIsNullForNullOrBadXml() {
		assertNull(ParseXML.getDomElement(null));
		assertNull(ParseXML.getDomElement("<r><station></r>"));
		assertNull(ParseXML.getDomElement("not xml"));
	}

	@Test
	public void getXmlFromUrlIsNullWhenNothingAnswers() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port number that nothing listens
		// on, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Removing any proxy setting makes the request go straight to localhost; the old value is
		// put back only if one was set.
		String proxy = System.clearProperty("http.proxyHost");
		try {
			assertNull(ParseXML.getXmlFromUrl("http://localhost:" + closedPort + "/onnow_api.php"));
		} finally {
			if (proxy != null) {
				System.setProperty("http.proxyHost", proxy);
			}
		}
		assertNull(ParseXML.getXmlFromUrl("not a url"));
	}
}
