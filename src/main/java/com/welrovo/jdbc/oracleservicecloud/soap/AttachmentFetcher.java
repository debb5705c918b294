/*
 * Fetches the content of one file attachment with a GetFileData call and returns the file name,
 * the content type and the decoded bytes. The request names the owning object by its type and ID,
 * then the attachment by its own ID.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.AttachmentData;

import java.util.Base64;

import org.w3c.dom.Element;

/** GetFileData: the content of one file attachment of an object. */
public class AttachmentFetcher {
	public static final AttachmentFetcher INSTANCE = new AttachmentFetcher();

	public AttachmentData fetch(WebServiceRequest request, ServiceSessionApi session, String objectName, long objectId,
			long attachmentId) throws ServiceException {
		Element response = request.call("GetFileData", w -> {
			w.writeStartElement("v1", "RNObject", WebServiceRequest.NS_MESSAGES);
			w.writeAttribute("xsi", WebServiceRequest.NS_XSI, "type", objectName);
			w.writeStartElement("base", "ID", WebServiceRequest.NS_BASE);
			w.writeAttribute("id", Long.toString(objectId));
			w.writeEndElement();
			w.writeEndElement();
			w.writeStartElement("v1", "FileAttachmentID", WebServiceRequest.NS_MESSAGES);
			w.writeAttribute("id", Long.toString(attachmentId));
			w.writeEndElement();
		});
		String data = WebServiceRequest.text(response, "FileData");
		// The MIME decoder skips line breaks in the base64 text. A missing FileData element gives
		// an empty array rather than null.
		byte[] bytes = data == null ? new byte[0] : Base64.getMimeDecoder().decode(data.trim());
		return new AttachmentData(WebServiceRequest.text(response, "FileName"),
				WebServiceRequest.text(response, "ContentType"), bytes);
	}
}
