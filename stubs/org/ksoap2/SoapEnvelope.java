/*
 * Working replacement for ksoap2-android's SoapEnvelope (org.ksoap2), which no registry serves:
 * writes a SOAP 1.1 envelope with its header elements and body, and reads the body of the answer.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Element[] headerOut;
	public Object bodyOut;
	/** The first element of the answer's body: its name, and the text of its first child. */
	protected String bodyInName;
	protected String bodyInText;
	protected String faultString;
	/** .NET services qualify the parameters with the method's namespace. */
	public boolean dotNet;

	/**
	 * Ignores the version and always writes the SOAP 1.1 namespace, where ksoap2 chooses the
	 * envelope namespace from it.
	 */
	public SoapEnvelope(int version) {
	}

	public void write(XmlSerializer xs) throws IOException {
		xs.setPrefix("v", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element element : headerOut) {
				element.write(xs);
			}
		}
		xs.endTag(ENV, "Header");
		xs.startTag(ENV, "Body");
		SoapObject body = (SoapObject) bodyOut;
		String ns = body.getNamespace();
		String pns = dotNet ? ns : "";
		xs.setPrefix("", ns);
		xs.startTag(ns, body.getName());
		for (int i = 0; i < body.getPropertyCount(); i++) {
			xs.startTag(pns, body.getPropertyName(i));
			// Each value goes out as its toString text with no xsi:type, unlike ksoap2, which
			// serializes nested objects and type attributes.
			Object value = body.getProperty(i);
			if (value != null) {
				xs.text(value.toString());
			}
			xs.endTag(pns, body.getPropertyName(i));
		}
		xs.endTag(ns, body.getName());
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int body = -1;
		StringBuilder text = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			int depth = parser.getDepth();
			if (event == XmlPullParser.START_TAG) {
				if (body < 0 && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
					body = depth;
				} else if (body > 0 && depth == body + 1 && bodyInName == null) {
					bodyInName = parser.getName();
				} else if (body > 0 && depth == body + 2) {
					text = new StringBuilder();
				}
			} else if (event == XmlPullParser.TEXT && text != null) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && text != null && depth == body + 2) {
				if ("faultstring".equals(parser.getName())) {
					faultString = text.toString();
				} else if (bodyInText == null) {
					bodyInText = text.toString();
				}
				text = null;
			}
		}
	}
}
