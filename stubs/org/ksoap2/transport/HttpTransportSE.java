/*
 * Working replacement for ksoap2-android's HttpTransportSE (org.ksoap2.transport): posts the
 * envelope with its SOAPAction over HTTP and parses the answer with kxml2.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	private final int timeout;
	/** Set by callers; the replacement keeps no dumps. */
	public boolean debug;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Returns a java.net HttpURLConnection, where ksoap2 returns its own ServiceConnection
	 * wrapper.
	 */
	public HttpURLConnection getServiceConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return connection;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		KXmlSerializer xs = new KXmlSerializer();
		xs.setOutput(bos, "UTF-8");
		envelope.write(xs);
		xs.flush();
		byte[] request = bos.toByteArray();

		HttpURLConnection connection = getServiceConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream os = connection.getOutputStream();
		os.write(request);
		os.close();

		InputStream is;
		try {
			is = connection.getInputStream();
		} catch (IOException e) {
			// A SOAP fault comes with status 500 and is parsed like any answer.
			is = connection.getErrorStream();
			if (is == null) {
				throw e;
			}
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int len; (len = is.read(buf)) != -1;) {
			answer.write(buf, 0, len);
		}
		is.close();
		connection.disconnect();
		KXmlParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(answer.toByteArray()), "UTF-8");
		envelope.parse(parser);
	}
}
