// Stand-in for the ksoap2 library (org.ksoap2), written for this project: writes the request envelope and reads the reply.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first child of the reply's method element (SoapPrimitive or SoapObject), or null. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
	}

	/** Envelope, header elements as given, and the method element with one typed child per property. */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		if (headerOut != null) {
			writer.startTag(ENV, "Header");
			for (Element element : headerOut)
				if (element != null)
					element.write(writer);
			writer.endTag(ENV, "Header");
		}
		writer.startTag(ENV, "Body");
		SoapObject method = (SoapObject) bodyOut;
		// .NET wants the parameters in the method's namespace; otherwise they are unqualified.
		writer.setPrefix(dotNet ? "" : "n0", method.namespace);
		writer.startTag(method.namespace, method.name);
		String propertyNamespace = dotNet ? method.namespace : "";
		for (int i = 0; i < method.propertyNames.size(); i++) {
			Object value = method.propertyValues.get(i);
			writer.startTag(propertyNamespace, method.propertyNames.get(i));
			if (value == null) {
				writer.attribute(XSI, "nil", "true");
			} else {
				// Every value but an Integer is typed d:string here, while ksoap2 also types Long
				// and Boolean values as long and boolean.
				writer.attribute(XSI, "type", value instanceof Integer ? "d:int" : "d:string");
				writer.text(value.toString());
			}
			writer.endTag(propertyNamespace, method.propertyNames.get(i));
		}
		writer.endTag(method.namespace, method.name);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/**
	 * Body -> first element (the ...Response) -> its first child (the ...Result). A result holding
	 * text becomes a SoapPrimitive; an empty one, or one with child elements, a SoapObject. A
	 * Fault raises an IOException with its code and text.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName()))
				break;
		}
		if (type == XmlPullParser.END_DOCUMENT)
			throw new IOException("No SOAP Body in the reply");
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return;
		// A fault is thrown here, out of HttpTransportSE.call, while ksoap2 stores a SoapFault in
		// bodyIn and getResponse throws it.
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
			throw readFault(parser);
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		bodyIn = response;
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return;
		String namespace = parser.getNamespace();
		String name = parser.getName();
		int depth = parser.getDepth();
		StringBuilder text = new StringBuilder();
		boolean hasElements = false;
		while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (type == XmlPullParser.START_TAG)
				hasElements = true;
			else if (type == XmlPullParser.TEXT && parser.getDepth() == depth)
				text.append(parser.getText());
		}
		// A result with child elements becomes an empty SoapObject here; ksoap2 reads the children
		// into its properties.
		if (hasElements || text.length() == 0)
			response.addProperty(name, new SoapObject(namespace, name));
		else
			response.addProperty(name, new SoapPrimitive(namespace, name, text.toString()));
	}

	private IOException readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
		String faultCode = null;
		String faultString = null;
		int depth = parser.getDepth();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (type != XmlPullParser.START_TAG || parser.getDepth() != depth + 1)
				continue;
			if ("faultcode".equals(parser.getName()))
				faultCode = parser.nextText();
			else if ("faultstring".equals(parser.getName()))
				faultString = parser.nextText();
		}
		return new IOException("SOAP Fault " + faultCode + ": " + faultString);
	}
}
