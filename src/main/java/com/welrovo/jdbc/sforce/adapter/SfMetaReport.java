package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.XmlUtil;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ProcedureBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * SfMetaReport - metadata for a Salesforce report
 * 
 * <P>
 * Salesforce reports are represented as procedures and their parameters are the
 * report's Run-Time filters.
 * <UL>
 * <LI>A report name may occur more than once in the list returned by "getReportList".
 * This is handled by appending an integer to the name.
 * <P>
 */
class SfMetaReport extends ProcedureBase {
	static String footprint = "$Revision$";

	// XML Constant declarations
	private static final String RESULT_TAG = "result";
	private static final String REPORT_TAG = "report";
	private static final String ID_TAG = "id";
	private static final String URL_TAG = "url";
	private static final String IS_PUBLIC_TAG = "isPublic";
	private static final String DESCRIPTION_TAG = "description";

	/** Choice lists can be very long; this is used to truncate long ones nicely */
	private static final String TRUNCATION_SUFFIX = ", ...";
	/**
	 * Leaves room so that a truncated list plus ", ..." stays within 255 characters.
	 */
	private static final int MAX_CHOICES_LENGTH = 255 - TRUNCATION_SUFFIX.length ();

	private String id;
	private String url;
	private boolean publicReport;

	private SfMetaReportParameter[] formParameters;
	private String redirectUrl;

	/* ************************************* STATIC METHODS ***************************************** */

	/**
	 * Static method for processing the entire XML InputStream and returning an
	 * ArrayList of SfMetaReport objects.
	 * 
	 * @param xmlStream
	 *            InputStream of the SFORCE metadata
	 * @param sfError
	 *            SfError to be used in constructing exceptions
	 * @return ArrayList of SfMetaReport objects
	 * @exception SfException
	 */
	static ArrayList<SfMetaReport> parseReportList2 (InputStream xmlStream, SfError sfError)
			throws SfException {
		ArrayList<SfMetaReport> reportList = new ArrayList<SfMetaReport> ();

		XMLStreamReader reader;
		XMLInputFactory factory = XmlUtil.newXMLInputFactoryInstance ();

		try {
			reader = factory.createXMLStreamReader (xmlStream, "UTF-8");

			// Each top-level element must be a result element; anything else fails in
			// requireElement.
			while (reader.next () != XMLStreamReader.END_DOCUMENT) {
				int eventType = reader.getEventType ();

				if (eventType == XMLStreamReader.START_ELEMENT) {
					requireElement (reader, RESULT_TAG);
					processResult (reader, reportList, sfError);
				}
			}
			// Any XML error is rethrown as an SfException, and the reader is not closed on that
			// path.
			reader.close ();
		} catch (XMLStreamException xmlse) {
			throw ErrorFactory.xmlStreamError (xmlse);
		}

		return reportList;
	}

	/**
	 * Reads one result element up to its end tag. Names are unique only within this result, since
	 * the set is rebuilt per call.
	 */
	static void processResult (XMLStreamReader reader,
			ArrayList<SfMetaReport> reportList, SfError sfError)
			throws XMLStreamException, SfException {
		// Names already used; duplicates get a numeric suffix
		HashSet<String> names = new HashSet<String> ();

		int eventType;
		while ((eventType = reader.next ()) != XMLStreamReader.END_ELEMENT) {
			if (eventType == XMLStreamReader.START_ELEMENT) {
				// Every child must be a report element.
				requireElement (reader, REPORT_TAG);

				SfMetaReport mReport = new SfMetaReport ();
				mReport.initialize (reader);

				// Discarded reports are logged at FINEST only and never reach the list.
				if (mReport.discard ()) {
					if (sfError.logger.isLoggable (Level.FINEST)) {
						sfError.logger.startLogMessage ("Discarding")
								.addLogPair ("Name", mReport.name)
								.addLogPair ("Id", mReport.id)
								.addLogPair ("URL", mReport.url)
								.addLogPair ("Description", mReport.description)
								.addLogPair ("Public", mReport.publicReport)
								.log (Level.FINEST, "SfMetaReport.processResult");
					}
				} else {
					int duplicate = 0;
					String name = mReport.getName ();
					// The suffix is appended to the base name, not chained: "A", "A", "A" become
					// "A", "A1", "A2".
					while (names.contains (name)) {
						name = mReport.getName () + (++duplicate);
					}
					if (duplicate != 0) {
						mReport.setName (name);
					}
					names.add (name);
					reportList.add (mReport);
				}
			} else if (eventType == XMLStreamReader.CHARACTERS) {
				// Whitespace between elements is ignored; any other text is treated as an error
				// payload from the service.
				String trim = reader.getText ().trim ();
				if (trim.length () > 0) {
					throw sfError.reportListError (trim);
				}
			}
		}
	}

	/**
	 * Name is FOLDER_NAME built from both attributes after massaging; with no folder only the name
	 * part is used. Unknown child elements are skipped together with all of their content.
	 */
	void initialize (XMLStreamReader reader) throws XMLStreamException {
		String text = null;
		StringBuilder sb = new StringBuilder ();

		text = reader.getAttributeValue (null, "foldername");
		if (text != null) {
			massageName (sb, text);
			sb.append ('_');
		}
		text = reader.getAttributeValue (null, "name");
		if (text != null) {
			massageName (sb, text);
		}
		setName (sb.toString ());

		int eventType;
		while ((eventType = reader.next ()) != XMLStreamReader.END_ELEMENT) {
			if (eventType == XMLStreamReader.START_ELEMENT) {
				String elementName = reader.getLocalName ();

				if (elementName.compareTo (ID_TAG) == 0) {
					id = reader.getElementText ();
				} else if (elementName.compareTo (URL_TAG) == 0) {
					url = reader.getElementText ();
				} else if (elementName.compareTo (DESCRIPTION_TAG) == 0) {
					description = reader.getElementText ();
				} else if (elementName.compareTo (IS_PUBLIC_TAG) == 0) {
					// Anything other than "true" ignoring case gives false.
					publicReport = Boolean.parseBoolean (reader.getElementText ());
				} else {
					// Skip the unknown element up to its own end tag
					int depth = 1;
					while (depth > 0) {
						int skipEvent = reader.next ();
						if (skipEvent == XMLStreamReader.START_ELEMENT) {
							depth++;
						} else if (skipEvent == XMLStreamReader.END_ELEMENT) {
							depth--;
						}
					}
				}
			}
		}
	}

	public String getID () {
		return id;
	}

	public void setID (String id) {
		this.id = id;
	}

	public String getURL () {
		return url;
	}

	public void setURL (String url) {
		this.url = url;
	}

	boolean isPublicReport () {
		return publicReport;
	}

	boolean discard () {
		// These campaign reports are always skipped
		if (name.equals ("CAMPAIGN_REPORTS_CAMPAIGN_CALL_DOWN_REPORT")
				|| name.equals ("CAMPAIGN_REPORTS_CAMPAIGN_CONTACTS")
				|| name.equals ("CAMPAIGN_REPORTS_CAMPAIGN_LEADS")
				|| name.equals ("CAMPAIGN_REPORTS_CAMPAIGN_MEMBER_ANALYSIS_REPORT")
				|| name.equals ("CAMPAIGN_REPORTS_CAMPAIGN_ROI_ANALYSIS_REPORT")
				|| name.equals ("CAMPAIGN_REPORTS_CAMPAIGN_MEMBER_REPORT")
				|| name.equals ("CAMPAIGN_REPORTS_CAMPAIGNS_WITH_INFLUENCED_OPPORTUNITIES")) {
			return true;
		}
		// Reports whose URL asks for edit mode are dropped.
		if (url != null && url.indexOf ("edit=yes") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Edit-mode or parameter-form URLs need an extra round trip to describe.
	 */
	boolean reportRequiresTwoTripsToDescribe () {
		if (url != null && (url.indexOf ("edit=yes") != -1 || url.indexOf ("paramform=yes") != -1)) {
			return true;
		}
		return false;
	}

	/**
	 * Copy the characters in the original String to the specified StringBuilder.
	 * Accepted characters are Java identifier characters, with '_' in place of
	 * whitespace, and any other characters ignored.
	 * 
	 * @param sb
	 *            The StringBuilder to append the accepted characters to
	 * @param original
	 *            The original String, all characters of which will be appended
	 *            after being "massaged"
	 */
	private static void massageName (StringBuilder sb, String original) {
		// Upper-cased first, so names compare case-insensitively across reports. A leading
		// character that cannot start an identifier is dropped, and while the builder is empty
		// leading whitespace is dropped too: " 1a b" gives "A_B".
		original = original.toUpperCase ();
		int originalLength = original.length ();

		for (int i = 0; i < originalLength; i++) {
			char ch = original.charAt (i);

			if (sb.length () == 0) {
				if (Character.isJavaIdentifierStart (ch)) {
					sb.append (ch);
				}
			} else if (Character.isJavaIdentifierPart (ch)) {
				sb.append (ch);
			} else if (Character.isWhitespace (ch)) {
				sb.append ('_');
			}
		}
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ();
		sb.append ("\n");
		sb.append ("Name:        ").append (name).append ("\n");
		sb.append ("Id:          ").append (id).append ("\n");
		sb.append ("URL:         ").append (url).append ("\n");
		sb.append ("Description: ").append (description).append ("\n");
		sb.append ("Public:      ").append (publicReport).append ("\n");
		return sb.toString ();
	}

	/**
	 * For each of the passed-in SfMetaReportParameter objects, set its name based on
	 * the display name. Then convert any multiple choice parameters into
	 * character string parameters that have the valid choices as part of their
	 * descriptions.
	 * 
	 * @param parameters
	 *            The list of SfMetaReportParameter objects for this report
	 */
	void setInputParameters (SfMetaReportParameter[] parameters) {
		StringBuilder sb = new StringBuilder ();
		HashSet<String> names = new HashSet<String> ();

		// One builder is reused; it must be cleared after each name and each description.
		for (SfMetaReportParameter parameter : parameters) {
			// Get a SQL-ready variable name
			massageName (sb, parameter.getDisplayName ());
			String newName = sb.toString ();
			// Clashing names get a digit appended or bumped: "X", "X1", "X2".
			while (names.contains (newName)) {
				newName = SfMetaReportParameter.fixDuplicateName (newName);
			}
			names.add (newName);
			parameter.setName (newName);
			sb.setLength (0);

			// Parameters are typed 22 by default; the three date-like names get 14.
			int dataType = 22;
			if (newName.equals ("START_DATE") || newName.equals ("END_DATE")
					|| newName.equals ("CREATED_SINCE")) {
				dataType = 14;
			}
			parameter.setNativeType (dataType);

			int choices = parameter.getChoiceCount ();
			if (choices > 0) {
				sb.append ("Choices: ");
				for (int i = 0; i < choices; i++) {
					String choice = parameter.getChoice (i);
					// Stops before exceeding the limit; a first choice longer than the limit
					// yields just "Choices: , ...".
					if (choice.length () + sb.length () > MAX_CHOICES_LENGTH) {
						sb.append (TRUNCATION_SUFFIX);
						break;
					}
					if (i != 0) {
						sb.append (", ");
					}
					sb.append (choice);
				}
				parameter.setDescription (sb.toString ());
				sb.setLength (0);
			}
		}
		super.setParameters (parameters);
	}

	void setFormParameters (SfMetaReportParameter[] formParameters) {
		this.formParameters = formParameters;
	}

	SfMetaReportParameter[] getFormParameters (boolean includeParameters) {
		SfMetaReportParameter[] params = formParameters;
		if (includeParameters) {
			// Form parameters come first, then the report parameters; formParameters must already
			// be set or this fails.
			params = new SfMetaReportParameter[formParameters.length + getParameterCount ()];
			for (int i = 0; i < formParameters.length; i++) {
				params[i] = formParameters[i];
			}
			for (int i = 0; i < getParameterCount (); i++) {
				params[formParameters.length + i] = (SfMetaReportParameter) getParameter (i);
			}
		}
		return params;
	}

	void setRedirectUrl (String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	String getRedirectURL () {
		return redirectUrl;
	}

	public SfMetaReportColumn getColumnInfo (String colName) {
		// Null until columns have been registered.
		if (columnsByName == null) {
			return null;
		}
		return (SfMetaReportColumn) columnsByName.get (colName);
	}
}
