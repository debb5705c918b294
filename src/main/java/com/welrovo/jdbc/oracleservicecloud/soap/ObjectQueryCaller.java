/*
 * Sends a QueryObjects call with a ROQL text and page size, and maps the reply to one QueryObject
 * per RNObjectsResult, in reply order. Each RNObjects element is copied out of the DOM and read
 * again with StAX through SoapReaderUtil.readValue. Only values that come back as SoapObject
 * become rows, and those typed AnalyticsReport are rebuilt as AnalyticsReport with their columns
 * and filters. A Fault child of a result is kept on that QueryObject rather than thrown.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/** QueryObjects: runs ROQL object queries and returns their objects, one QueryObject per query. */
public class ObjectQueryCaller {
	public static final ObjectQueryCaller INSTANCE = new ObjectQueryCaller();

	public List<QueryObject> call(WebServiceRequest request, ServiceSessionApi session, String roql, int pageSize)
			throws ServiceException {
		Element response = request.call("QueryObjects", w -> {
			WebServiceRequest.writeText(w, "Query", roql);
			WebServiceRequest.writeText(w, "PageSize", Integer.toString(pageSize));
		});
		List<QueryObject> result = new ArrayList<>();
		// With no Result element, children gets null and returns an empty list, so the call yields
		// no QueryObjects rather than failing.
		Element set = WebServiceRequest.child(response, "Result");
		for (Element query : WebServiceRequest.children(set, "RNObjectsResult")) {
			QueryObject qo = new QueryObject();
			for (Element obj : WebServiceRequest.children(query, "RNObjects")) {
				Object value = read(obj, session);
				// For other element shapes readValue returns a NamedId, Long, String or null;
				// those are not added as rows.
				if (value instanceof SoapObject) {
					SoapObject so = (SoapObject) value;
					if (so.getType() != null && "AnalyticsReport".equals(so.getType().getTypeName())) {
						so = toReport(so);
					}
					qo.getRows().add(so);
				}
			}
			// A fault is recorded next to any rows already read, so callers must check getFault
			// even when getRows is not empty.
			String fault = WebServiceRequest.text(query, "Fault");
			if (fault != null) {
				qo.setFault(new SoapFault("Fault", fault));
			}
			result.add(qo);
		}
		return result;
	}

	private static Object read(Element e, ServiceSessionApi session) throws ServiceException {
		try {
			StringWriter out = new StringWriter();
			// Serializing the element and parsing it again gives a StAX reader over a standalone
			// document, which is what readValue works on.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e), new StreamResult(out));
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(out.toString()));
			// Advancing to the first start tag puts the reader on the RNObjects element itself,
			// where readValue expects to begin.
			while (r.hasNext() && r.next() != XMLStreamConstants.START_ELEMENT) {
				// to the object's start tag
			}
			return SoapReaderUtil.readValue(r, session);
		} catch (XMLStreamException | javax.xml.transform.TransformerException ex) {
			throw new ServiceException(ex.getMessage(), "HY000", 9917, ex);
		}
	}

	/** An AnalyticsReport object with its Columns and Filters lists read out. */
	private static AnalyticsReport toReport(SoapObject so) {
		AnalyticsReport report = new AnalyticsReport();
		report.setClassFilter(so.getType());
		report.setId(so.getId());
		report.getFields().addAll(so.getFields());
		// Fields are first copied whole; each Columns or Filters field holding an object then also
		// becomes a column or filter, and other fields stay only in the copy.
		for (SoapElement e : so.getFields()) {
			Object v = e.getValue() == null ? null : e.getValue().getValue();
			if (!(v instanceof SoapObject)) {
				continue;
			}
			SoapObject item = (SoapObject) v;
			if (e.getName().equals("Columns")) {
				AnalyticsReportColumn c = new AnalyticsReportColumn();
				c.setDescription(string(item, "Description"));
				c.setHeading(string(item, "Heading"));
				c.setDataType(namedId(item, "DataType"));
				report.getColumns().add(c);
			} else if (e.getName().equals("Filters")) {
				AnalyticsReportFilter f = new AnalyticsReportFilter();
				f.setName(string(item, "Name"));
				f.setPrompt(string(item, "Prompt"));
				f.setOperator(namedId(item, "Operator"));
				f.setDataType(namedId(item, "DataType"));
				for (SoapElement fe : item.getFields()) {
					if (fe.getName().equals("Values") && fe.getValue() != null) {
						f.getValues().add(String.valueOf(fe.getValue().getValue()));
					}
				}
				report.getFilters().add(f);
			}
		}
		return report;
	}

	private static String string(SoapObject o, String name) {
		SoapElement e = o.getField(name);
		Object v = e == null || e.getValue() == null ? null : e.getValue().getValue();
		return v == null ? null : v.toString();
	}

	/**
	 * Never returns null: a NamedId value passes through, anything else becomes a NamedId with a
	 * null id and the value's text as name, so text Integer gives NamedId(null, "Integer"); a
	 * missing field gives both parts null.
	 */
	private static NamedId namedId(SoapObject o, String name) {
		SoapElement e = o.getField(name);
		Object v = e == null || e.getValue() == null ? null : e.getValue().getValue();
		return v instanceof NamedId ? (NamedId) v : new NamedId(null, v == null ? null : v.toString());
	}
}
