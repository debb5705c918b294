package com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types;

/** The content of a file attachment: its name, content type and bytes. */
public class AttachmentData {
	private final String fileName;
	private final String contentType;
	private final byte[] data;

	public AttachmentData(String fileName, String contentType, byte[] data) {
		this.fileName = fileName;
		this.contentType = contentType;
		// The array is kept as given, not copied, and getData returns that same array.
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		// A null array counts as zero bytes.
		return data == null ? 0 : data.length;
	}
}
