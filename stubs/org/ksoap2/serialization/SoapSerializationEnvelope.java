// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
// body as a SOAP 1.1 envelope and reads the answer's body into a SoapObject (an empty element
// reads as "anyType{}", as ksoap2 reads it).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(OutputStream out) throws IOException {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Body><n0:").append(o.name).append(" xmlns:n0=\"").append(o.namespace).append("\">");
		for (Map.Entry<String, Object> e : o.properties.entrySet())
			sb.append("<").append(e.getKey()).append(">").append(escape(String.valueOf(e.getValue())))
					.append("</").append(e.getKey()).append(">");
		sb.append("</n0:").append(o.name).append("></v:Body></v:Envelope>");
		out.write(sb.toString().getBytes("UTF-8"));
	}

	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException(e);
		}
		Element answer = body == null ? null : firstElement(body);
		if (answer == null)
			throw new IOException("no SOAP body");
		if (answer.getLocalName().equals("Fault"))
			throw new IOException("SOAP fault: " + answer.getTextContent());
		bodyIn = read(answer);
	}

	private static Object read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			if (firstElement(c) != null)
				o.addProperty(c.getLocalName(), read(c));
			else if (c.getTextContent().isEmpty())
				o.addProperty(c.getLocalName(), new SoapObject("", "anyType"));
			else
				o.addProperty(c.getLocalName(), c.getTextContent());
		}
		return o;
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
