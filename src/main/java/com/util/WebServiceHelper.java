/*
 * Sends a SOAP 1.1 request in .NET style and returns a primitive response as a string. Callbacks
 * registered beforehand add the body properties and the header. After the call, isRequestTimeOut
 * tells a timeout or unreachable host apart from other failures, since both return null.
 */
package com.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class WebServiceHelper {
	private InsertSoapHeader header;
	private InsertSoapObject dataiso;
	private boolean requestTimeOut = false;

	public String RequestService(String NAMESPACE, String URL,
			String METHODNAME) {
		String result = null;
		// Reset on every call so the flag describes only the latest request.
		requestTimeOut = false;
		try {
			SoapObject rquest = new SoapObject(NAMESPACE, METHODNAME);
			if (dataiso != null)
				dataiso.setSoapObjectProperty(rquest);
			// A one-slot array for the header callback to fill; it is attached to the envelope
			// only when a header callback is set.
			Element[] headerEl = new Element[1];
			if (header != null)
				header.setShopHeader(headerEl, NAMESPACE);
			// .net 要求的SOAP格式
			SoapSerializationEnvelope env = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			if (header != null) {
				env.headerOut = headerEl;
			}
			env.bodyOut = rquest;
			env.dotNet = true;
			env.setOutputSoapObject(rquest);
			HttpTransportSE ht = new HttpTransportSE(URL, 11000);
			// The SOAP action is the namespace and method name joined directly, so NAMESPACE must
			// carry any separator itself.
			ht.call(NAMESPACE + METHODNAME, env);
			Object detail = env.getResponse();
			// A complex response yields null, the same value as a failure.
			if (detail instanceof SoapPrimitive) {
				result = detail.toString();
			} else if (detail instanceof SoapObject) {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only these two exact messages set the flag; any other error returns null with the
			// flag left false.
			if (e.getMessage() != null
					&& (e.getMessage().equals("Connection timed out") || e
							.getMessage().equals("No route to host"))) {
				requestTimeOut = true;
			}
			result = null;
		}
		return result;
	}

	public boolean isRequestTimeOut() {
		return requestTimeOut;
	}

	public void setInsertSoapObject(InsertSoapObject _iso) {
		dataiso = _iso;
	}

	public void setSoapHeader(InsertSoapHeader _shopheader) {
		this.header = _shopheader;
	}

	public interface InsertSoapHeader {
		public void setShopHeader(Element[] headerEl, String NAMESPACE);
	}

	public interface InsertSoapObject {
		public void setSoapObjectProperty(SoapObject rquest);
	}
}
