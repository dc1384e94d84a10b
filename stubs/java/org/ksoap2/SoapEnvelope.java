// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (the library is not served by Maven Central): a
// SOAP 1.1 envelope that writes bodyOut as XML and reads a reply into bodyIn, a SoapObject.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** the reply's body element */
	public Object bodyIn;
	/** the request's body element */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request as UTF-8 XML. */
	public byte[] toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		writeObject(sb, (SoapObject) bodyOut);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeObject(StringBuilder sb, SoapObject object) {
		sb.append("<n0:").append(object.getName()).append(" xmlns:n0=\"")
				.append(escape(object.getNamespace())).append("\">");
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			sb.append('<').append(name).append('>');
			if (value instanceof SoapObject) {
				writeObject(sb, (SoapObject) value);
			} else if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
		sb.append("</n0:").append(object.getName()).append('>');
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** Reads a reply: its body element goes to bodyIn; a SOAP fault throws. */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("bad SOAP reply", e);
		}
		Element body = firstChild(root, "Body");
		Element content = body == null ? null : firstChild(body, null);
		if (content == null) {
			throw new IOException("SOAP reply without body");
		}
		// A fault throws here, from parse; ksoap2 instead stores the SoapFault in bodyIn and
		// throws it only when the response is asked for.
		if ("Fault".equals(content.getLocalName())) {
			Element reason = firstChild(content, "faultstring");
			throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
		}
		bodyIn = toObject(content);
	}

	private static SoapObject toObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				// Leaf elements become plain Strings here, whereas ksoap2's serialization envelope
				// gives SoapPrimitive values.
				object.addProperty(child.getLocalName(), firstChild(child, null) != null
						? toObject(child) : child.getTextContent());
			}
		}
		return object;
	}

	/** The first child element with this local name (any name when null). */
	public static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}
}
