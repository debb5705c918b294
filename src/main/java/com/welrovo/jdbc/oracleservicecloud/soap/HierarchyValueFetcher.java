/*
 * Fetches the values of a named-ID hierarchy field with one GetValuesForNamedIDHierarchy call and
 * returns them in response order. Each Entry is read as a NamedId, and its ParentID element
 * supplies the parent's ID.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** GetValuesForNamedIDHierarchy: the values of a hierarchy field, each with its parent's ID. */
public class HierarchyValueFetcher {
	public static final HierarchyValueFetcher INSTANCE = new HierarchyValueFetcher();

	public List<HierarchyValue> fetch(WebServiceRequest request, ServiceSessionApi session, String fieldName)
			throws ServiceException {
		Element response = request.call("GetValuesForNamedIDHierarchy", w -> {
			WebServiceRequest.writeText(w, "FieldName", fieldName);
		});
		List<HierarchyValue> result = new ArrayList<>();
		for (Element e : WebServiceRequest.children(response, "Entry")) {
			NamedId id = NamedIdValueFetcher.readNamedId(e);
			Element parent = WebServiceRequest.child(e, "ParentID");
			String p = parent == null ? null : parent.getAttribute("id");
			// A missing ParentID element or an empty id attribute gives a null parent, which marks
			// a top-level value.
			result.add(new HierarchyValue(id.getId(), id.getName(), p == null || p.isEmpty() ? null : Long.valueOf(p)));
		}
		return result;
	}
}
