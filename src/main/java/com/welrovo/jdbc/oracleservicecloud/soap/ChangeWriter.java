/*
 * Sends a batch of row objects to the service as one Create, Update or Destroy call and returns
 * how many objects it counts as done. Each row is cast to SoapObject and written inside its own
 * RNObjects element, followed by one set of processing options. For Create, the IDs in the
 * response are copied back onto the objects in order. Update and Destroy return the input size
 * without reading the response.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ChangeRequest;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Sends the objects of one chunk of a change request as Create, Update or Destroy, and counts the
 * objects the service reports back. The IDs of created objects are set on the objects.
 */
public class ChangeWriter {
	private final WebServiceRequest request;
	private final ServiceSessionApi session;
	private final ChangeRequest changeRequest;

	public ChangeWriter(WebServiceRequest request, ServiceSessionApi session, ChangeRequest changeRequest) {
		this.request = request;
		this.session = session;
		this.changeRequest = changeRequest;
	}

	public ChangeRequest getChangeRequest() {
		return changeRequest;
	}

	public int create(List<RowObject> objects, int offset, int count) throws ServiceException {
		return send("Create", objects);
	}

	public int update(List<RowObject> objects, int offset, int count) throws ServiceException {
		return send("Update", objects);
	}

	public int delete(List<RowObject> objects, int offset, int count) throws ServiceException {
		return send("Destroy", objects);
	}

	private int send(String operation, List<RowObject> objects) throws ServiceException {
		// An empty list makes no call and returns 0.
		if (objects.isEmpty()) {
			return 0;
		}
		boolean destroy = operation.equals("Destroy");
		Element response = request.call(operation, w -> {
			for (RowObject row : objects) {
				SoapObject object = (SoapObject) row;
				w.writeStartElement("v1", "RNObjects", WebServiceRequest.NS_MESSAGES);
				// Destroy sends only the class and the ID, not the other values of the object.
				if (destroy) {
					SoapObject idOnly = new SoapObject();
					idOnly.setClassFilter(object.getType());
					idOnly.setId(object.getId());
					SoapElement.writeObject(w, idOnly, true);
				} else {
					SoapElement.writeObject(w, object, true);
				}
				w.writeEndElement();
			}
			w.writeStartElement("v1", "ProcessingOptions", WebServiceRequest.NS_MESSAGES);
			WebServiceRequest.writeText(w, "SuppressExternalEvents", "false");
			WebServiceRequest.writeText(w, "SuppressRules", "false");
			w.writeEndElement();
		});
		if (!operation.equals("Create")) {
			return objects.size();
		}
		Element result = WebServiceRequest.child(response, "RNObjectsResult");
		List<Element> created = WebServiceRequest.children(result, "RNObjects");
		// Response entries are matched to inputs by position: the i-th returned entry gives its ID
		// to the i-th object. An entry without an id attribute leaves that object's ID unchanged.
		for (int i = 0; i < created.size() && i < objects.size(); i++) {
			Element id = WebServiceRequest.child(created.get(i), "ID");
			if (id != null && !id.getAttribute("id").isEmpty()) {
				((SoapObject) objects.get(i)).setId(Long.valueOf(id.getAttribute("id")));
			}
		}
		// Counts the returned entries, not the inputs, so 3 inputs with 2 returned entries give 2.
		return created.size();
	}
}
