/*
 * Calls GetValuesForNamedID for one field, optionally scoped by package, and turns each Entry of
 * the reply into a NamedId of ID and Name.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** GetValuesForNamedID: the allowed values of a named-ID field ("Contact.Source" for example). */
public class NamedIdValueFetcher {
	public static final NamedIdValueFetcher INSTANCE = new NamedIdValueFetcher();

	public List<NamedId> fetch(WebServiceRequest request, ServiceSessionApi session, String packageName,
			String fieldName) throws ServiceException {
		// PackageName is left out entirely when null, while a null FieldName still goes out as an
		// empty element through writeText.
		Element response = request.call("GetValuesForNamedID", w -> {
			if (packageName != null) {
				WebServiceRequest.writeText(w, "PackageName", packageName);
			}
			WebServiceRequest.writeText(w, "FieldName", fieldName);
		});
		List<NamedId> result = new ArrayList<>();
		for (Element e : WebServiceRequest.children(response, "Entry")) {
			result.add(readNamedId(e));
		}
		return result;
	}

	static NamedId readNamedId(Element e) {
		Element id = WebServiceRequest.child(e, "ID");
		// DOM getAttribute gives an empty string for a missing attribute, so that case and a
		// missing ID element both yield a null id; a non-numeric id throws NumberFormatException.
		String idText = id == null ? null : id.getAttribute("id");
		return new NamedId(idText == null || idText.isEmpty() ? null : Long.valueOf(idText),
				WebServiceRequest.text(e, "Name"));
	}
}
