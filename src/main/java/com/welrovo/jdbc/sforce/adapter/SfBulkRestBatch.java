/*
 * Holds the status of one bulk batch, filled either through the package-private setters or by
 * parsing an XML batch status response. parseBatchStatusResponse walks the document with a StAX
 * reader and hands each top-level batchInfo element to parseBatchInfo. parseBatchInfo copies the
 * text of the child elements it recognises into the fields, converting dates, counts and state on
 * the way. A parse overwrites only the fields whose elements appear, so values set earlier survive
 * when an element is absent.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.IoErrors;
import com.welrovo.jdbc.sforce.phoenix.api.io.XmlFactories;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class SfBulkRestBatch {
	
	static String footprint = "$Revision$";

	private String			   id;
	private Date				createdDate;
	private Date				finishedDate;
	private int				  numberRecordsProcessed;
	private String			   jobId;
	private SfBulkRestBatchState state;
	private String			   stateMessage;
	/**
	 * Final, so it is fixed at construction; the no-argument constructor leaves it null.
	 */
	private final SfBulkRestJob	 owner;
	private int				  numberRecordsFailed;
	private String totalProcessingTime;
	private String apiActiveProcessingTime;
	private String apexProcessingTime;

	private SfBulkReportReader bulkReportReader;
	

	
	SfBulkRestBatch(SfBulkRestJob owner) {
		this.owner = owner;
	}
	
	public SfBulkReportReader getBulkReportReader() {
		return bulkReportReader;
	}

	public void setBulkReportReader(SfBulkReportReader bulkReportReader) {
		this.bulkReportReader = bulkReportReader;
	}

	/**
	 * Builds a batch with no owning job; fields not listed still take their Java defaults, such as
	 * zero counts.
	 */
	SfBulkRestBatch() {
		this.id = null;
		this.jobId = null;
		this.state = null;
		this.createdDate = null;
		this.owner = null;
		this.bulkReportReader = null;
	}
	
	void setId (String p) 					{ this.id = p; }
	void setCreatedDate (Date p) 		{ this.createdDate = p; }
	void setFinishedDate (Date p) 		{ this.finishedDate = p; }
	void setNumberRecordsProcessed (int p) 	{ this.numberRecordsProcessed = p; }
	void setJobId (String p)			{ this.jobId = p; }
	void setState (SfBulkRestBatchState p) 	{ this.state = p; }
	void setStateMessage (String p)		{ this.stateMessage = p; }
	void setNumberRecordsFailed (int p)	{ this.numberRecordsFailed = p; }
	void setTotalProcessingTime(String p) { this.totalProcessingTime = p; }
	void setApiActiveProcessingTime(String p) { this.apiActiveProcessingTime = p; }
	void setApexProcessingTime(String p) { this.apexProcessingTime = p; }

	String getTotalProcessingTime() { return totalProcessingTime; }
	String getApiActiveProcessingTime() { return apiActiveProcessingTime; }
	String getApexProcessingTime() { return apexProcessingTime; }
	
	String getId () { return this.id; }
	Date getCreatedDate () { return this.createdDate; }
	Date getFinishedDate () { return this.finishedDate; }
	int getNumberRecordsProcessed () { return this.numberRecordsProcessed; }
	SfBulkRestJob getOwner () { return this.owner; }
	String getJobId ()  { return this.jobId; }
	SfBulkRestBatchState getState ()  { return this.state; }
	String getStateMessage ()  { return this.stateMessage; }
	int getNumberRecordsFailed () { return this.numberRecordsFailed; }

	/**
	 * The caller keeps ownership of istream: it is read as UTF-8, and closing the StAX reader does
	 * not close the stream it wraps. Any XMLStreamException, including a failed require, reaches
	 * the caller as the SfException built by IoErrors.
	 */
	void parseBatchStatusResponse(InputStream istream) throws SfException {
		XMLInputFactory factory = XmlFactories.newXMLInputFactoryInstance();
		XMLStreamReader xmlr = null;

		try {
			xmlr = factory.createXMLStreamReader(istream, "UTF-8");
			for (int event = xmlr.next(); event != XMLStreamConstants.END_DOCUMENT; event = xmlr.next()) {
				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					// Every start element seen at this level must be named batchInfo; any other
					// name makes require throw.
					xmlr.require(XMLStreamConstants.START_ELEMENT, null, "batchInfo");
					parseBatchInfo(xmlr);
					break;
				}
			}
			xmlr.close();
		} catch (XMLStreamException e) {
			throw IoErrors.xmlStreamError(e);
		}

		return;
	}

	private void parseBatchInfo(XMLStreamReader xmlr) throws XMLStreamException {

		// A fresh formatter per call, since SimpleDateFormat keeps mutable state. The trailing Z
		// is a quoted literal and no zone is set, so it is matched but not interpreted, and the
		// text is read in the JVM default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		// getElementText reads each recognised child through its own end tag, so those children do
		// not end this loop.
		for (int xmlEvent = xmlr.next(); xmlEvent != XMLStreamConstants.END_ELEMENT; xmlEvent = xmlr.next()) {
			switch (xmlEvent) {
			case XMLStreamConstants.START_ELEMENT:
				String startElementName = xmlr.getLocalName();
				if (startElementName.compareTo("id") == 0) {
					this.id = xmlr.getElementText();
				} else if (startElementName.compareTo("jobId") == 0) {
					this.jobId = xmlr.getElementText();
				} else if (startElementName.compareTo("state") == 0) {
					// An unrecognised state label gives null rather than an error.
					this.state = SfBulkRestBatchState.parse(xmlr.getElementText());
				} else if (startElementName.compareTo("stateMessage") == 0) {
					this.stateMessage = xmlr.getElementText();
				} else if (startElementName.compareTo("createdDate") == 0) {
					try {
						// Text that does not match the pattern is ignored, and createdDate keeps
						// its previous value.
						this.createdDate = df.parse(xmlr.getElementText());
					} catch (ParseException e) {
					}
				} else if (startElementName.compareTo("systemModstamp") == 0) {
					try {
						// The systemModstamp element is what fills finishedDate; parse failures
						// are ignored as for createdDate.
						this.finishedDate = df.parse(xmlr.getElementText());
					} catch (ParseException e) {
					}
				} else if (startElementName.compareTo("numberRecordsProcessed") == 0) {
					// Non-numeric text throws NumberFormatException, which is not caught here and
					// propagates out of parseBatchStatusResponse.
					this.numberRecordsProcessed = Integer.parseInt(xmlr.getElementText());
				} else if (startElementName.compareTo("numberRecordsFailed") == 0) {
					this.numberRecordsFailed = Integer.parseInt(xmlr.getElementText());
				} else if (startElementName.compareTo("totalProcessingTime") == 0) {
					// The three processing times are stored as raw text, with no unit conversion.
					this.totalProcessingTime = xmlr.getElementText();
				} else if (startElementName.compareTo("apiActiveProcessingTime") == 0) {
					this.apiActiveProcessingTime = xmlr.getElementText();
				} else if (startElementName.compareTo("apexProcessingTime") == 0) {
					this.apexProcessingTime = xmlr.getElementText();
				}
				break;
			}
		}
	}
}
