/*
 * ksoap2 HttpTransportSE whose constructor only passes the endpoint URL and timeout through.
 */
package cn.brirador.gydyej.utils;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 项目的SOAP传输，带超时时间
 */
public class GyMyAndroidHttpTransport extends HttpTransportSE {

	public GyMyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
