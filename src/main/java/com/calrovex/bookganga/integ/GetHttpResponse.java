/*
 * Calls one SOAP 1.1 web method with ksoap2 while the object is being constructed, so the call
 * blocks the calling thread, and leaves the reply text in HttpResult. If any step throws,
 * HttpResult keeps its empty default.
 */
package com.calrovex.bookganga.integ;

import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetHttpResponse {
	public String HttpResult="";

	public GetHttpResponse(String Method_Name,String[][] Para) {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		
	    try {
			SoapObject request = new SoapObject("http://ebookstore.example/", Method_Name);
			// Each row of Para is one name/value pair (index 0 the property name, index 1 its
			// value), added in array order.
			for (int i = 0; i < Para.length; i++) {
				request.addProperty(Para[i][0], Para[i][1]);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);

			// Setting dotNet makes ksoap2 encode the request the way .NET SOAP services expect.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(com.calrovex.bookganga.util.BookUtility.SoapServiceUrl);
			// The SOAP action is the namespace string with the method name appended.
			androidHttpTransport.call("http://ebookstore.example/" + Method_Name, envelope);
			 HttpResult = envelope.getResponse().toString();
		} catch (Exception ex) {
			// HttpResult stays "" for the callers; the failure itself is logged
			Log.e("GetHttpResponse", Method_Name + " failed", ex);
		}

	}
}
