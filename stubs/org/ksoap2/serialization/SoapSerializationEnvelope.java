// Small replacement of the ksoap2 library's SoapSerializationEnvelope (the library cannot be had): a SOAP 1.1 request and its result.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope
{
	public static final int VER11 = 110;

	/** The request is always written the way .NET services read it (namespace on the method element, children unprefixed). */
	public boolean dotNet;

	SoapObject request;
	Object response;

	public SoapSerializationEnvelope(int version)
	{
	}

	public void setOutputSoapObject(SoapObject request)
	{
		this.request = request;
	}

	/** The text of the method's Result element, null when the response had none. */
	public Object getResponse()
	{
		return response;
	}

	/** The request document; the transport sends it. */
	public String toXml()
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		xml.append("<soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++)
		{
			String name = request.propertyNames.get(i);
			Object value = request.propertyValues.get(i);
			xml.append('<').append(name).append('>');
			xml.append(escape(value == null ? "" : value.toString()));
			xml.append("</").append(name).append('>');
		}
		xml.append("</").append(request.name).append('>');
		xml.append("</soap:Body></soap:Envelope>");
		return xml.toString();
	}

	/** Reads the response document; the transport hands it over. */
	public void parseResponse(InputStream in) throws XmlPullParserException, IOException
	{
		String resultName = request.name + "Result";
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		response = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			if (event == XmlPullParser.START_TAG && parser.getName().equals(resultName))
			{
				response = parser.nextText();
				return;
			}
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
