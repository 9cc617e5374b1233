// Small replacement of the ksoap2 library's SoapObject (the library cannot be had): a method call and its named values.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value)
	{
		propertyNames.add(name);
		propertyValues.add(value);
	}
}
