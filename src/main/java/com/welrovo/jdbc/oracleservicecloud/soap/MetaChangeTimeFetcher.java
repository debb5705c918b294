/*
 * Sends a GetMetaDataLastChangeTime call with no body content and returns the time as trimmed text
 * without parsing it, or null when the response has no MetaDataLastChangeTime element.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import org.w3c.dom.Element;

/** GetMetaDataLastChangeTime: when the service's metadata last changed (as text). */
public class MetaChangeTimeFetcher {
	public static final MetaChangeTimeFetcher INSTANCE = new MetaChangeTimeFetcher();

	public String fetch(WebServiceRequest request, ServiceSessionApi session) throws ServiceException {
		Element response = request.call("GetMetaDataLastChangeTime", w -> {
		});
		String time = WebServiceRequest.text(response, "MetaDataLastChangeTime");
		return time == null ? null : time.trim();
	}
}
