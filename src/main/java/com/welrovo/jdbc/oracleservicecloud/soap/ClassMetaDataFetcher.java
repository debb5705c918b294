/*
 * Fetches the metadata of chosen classes with one GetMetaDataForClass call and parses the reply
 * with MetaDataFetcher.readClasses. Class names, class filters and metadata links may each be
 * null. All given entries go into the same request, with class names first.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.util.List;

import org.w3c.dom.Element;

/** GetMetaDataForClass: the metadata of the named classes (or of the given metadata links). */
public class ClassMetaDataFetcher {
	public static final ClassMetaDataFetcher INSTANCE = new ClassMetaDataFetcher();

	public List<ClassReference> fetch(WebServiceRequest request, ServiceSessionApi session, String[] classNames,
			ClassFilter[] filters, String[] metaDataLinks) throws ServiceException {
		Element response = request.call("GetMetaDataForClass", w -> {
			if (classNames != null) {
				for (String name : classNames) {
					WebServiceRequest.writeText(w, "ClassName", name.trim());
				}
			}
			if (filters != null) {
				for (ClassFilter f : filters) {
					// A filter is written as namespace.name, or as just the name when the
					// namespace is null or empty.
					WebServiceRequest.writeText(w, "ClassName", f.toString());
				}
			}
			if (metaDataLinks != null) {
				for (String link : metaDataLinks) {
					WebServiceRequest.writeText(w, "MetaDataLink", link.trim());
				}
			}
		});
		return MetaDataFetcher.readClasses(response);
	}
}
