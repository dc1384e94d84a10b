/*
 * Sends feedback as a SOAP 1.1 request carrying subject, content and contact properties. It
 * returns the integer in the response's result property, or 1 when anything fails. The static
 * result field holds the latest outcome and is shared by all calls; FeedbackTask treats 0 as
 * success.
 */
package com.lorlatec.vicard.utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Classes of objects used to submit feedback
 */
public class FeedbackSender {

	private static int result = 1;

	public static int sendEmail(String subject, String content,
			String contact, String pickPath) {
		String nameSpace = "http://webservice.vendor.example/";
		String methodName = "doEmailforAndroid";
		// 服务器地址可由系统属性 vicard.feedback.url 改指（测试和启动类指向本机的替身服务器）
		String url = System.getProperty("vicard.feedback.url",
				"http://203.0.113.10:80/emailServer/emailService?");
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		soapObject.addProperty("subject", subject);
		soapObject.addProperty("content", content);
		soapObject.addProperty("contact", contact);
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = soapObject;
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE httpTransportSE = new HttpTransportSE(url);
			// The call passes a null SOAP action. A non-numeric result or an unexpected response
			// body throws and lands in the catch, which gives 1.
			httpTransportSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			FeedbackSender.result = Integer.valueOf(response.getProperty("result")
					.toString());
		} catch (Exception e) {
			FeedbackSender.result = 1;
		}
		return FeedbackSender.result;
	}
}
