package com.welrovo.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects parameters only from the form whose id is "report". A stack of open
 * tags inside that form ties labels, inputs, selects and options together.
 */
public class SfReportFormHandler extends DefaultHandler {
	static String footprint = "$Revision$";

	// Used for logging
	private Logger logger;

	private HashMap<String, String> labels;
	private Deque<HTMLTag> tagStack;
	private String reportFormUrl;
	/**
	 * Tags outside the report form are ignored. The flag is set when that form opens and cleared
	 * when its end tag pops the FORM entry.
	 */
	private boolean inReportForm;

	private ArrayList<SfMetaReportParameter> inputParameters = null;
	private ArrayList<SfMetaReportParameter> formParameters = null;

	public SfReportFormHandler() {
		logger = Logger.getLogger("datadirect.cloud.report.sax");
		labels = new HashMap<String, String>();
		tagStack = new LinkedList<HTMLTag>();
		inputParameters = new ArrayList<SfMetaReportParameter>();
		formParameters = new ArrayList<SfMetaReportParameter>();
	}

	/** Getter access for the parameters parsed out of the HTML. */
	SfMetaReportParameter[] getInputParameters() {
		SfMetaReportParameter[] parameters = new SfMetaReportParameter[inputParameters.size()];
		return inputParameters.toArray(parameters);
	}

	/** Getter access for the form parameters parsed out of the HTML. */
	SfMetaReportParameter[] getFormParameters() {
		SfMetaReportParameter[] parameters = new SfMetaReportParameter[formParameters.size()];
		return formParameters.toArray(parameters);
	}

	/** Getter access for the required form URL. */
	public String getReportFormURL() {
		return reportFormUrl;
	}

	@Override
	public void startElement(String namespaceURI, String lName, // local name
			String qName, // qualified name
			Attributes attrs) throws SAXException {
		// Only handle tags if we are inside the report form
		if (inReportForm) {
			if (logger.isLoggable(Level.FINEST))
				logger.finest("Start Element: <" + lName + ">");

			// The only HTML tags that we need to process are "label", "input", "select" and "option".
			if (lName.equalsIgnoreCase(HTMLTagType.LABEL.toString())) {
				processLabel(attrs);
			} else if (lName.equalsIgnoreCase(HTMLTagType.INPUT.toString())) {
				processInput(attrs);
			} else if (lName.equalsIgnoreCase(HTMLTagType.SELECT.toString())) {
				processSelect(attrs);
			} else if (lName.equalsIgnoreCase(HTMLTagType.OPTION.toString())) {
				processOption(attrs);
			}
		} else {
			if (lName.equalsIgnoreCase(HTMLTagType.FORM.toString())) {
				String idValue = attrs.getValue("id");
				if (logger.isLoggable(Level.FINEST))
					logger.finest("Form id: " + idValue);
				// The id check ignores case, so "Report" also matches. Other forms never turn on
				// collection.
				if (idValue != null && idValue.equalsIgnoreCase("report")) {
					inReportForm = true;
					reportFormUrl = attrs.getValue("action");
					SfMetaReportParameter info = new SfMetaReportParameter(idValue);
					HTMLTag tag = new HTMLTag(HTMLTagType.FORM);
					tag.setParamInfo(info);
					tagStack.push(tag);
				}
			}

		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, // simple name (localName)
			String qName // qualified name
	) throws SAXException {
		// Only handle tags if we are inside the report form
		if (inReportForm) {
			if (logger.isLoggable(Level.FINEST))
				logger.finest("End Element:   <" + sName + "/>");

			// Every end tag inside the form must match the tag on top of the stack. A mismatch or
			// an empty stack raises SAXException, so this handler needs markup with balanced end
			// tags.
			HTMLTag tagInProgress = getTopOfTagStack();

			if (sName.equalsIgnoreCase(HTMLTagType.FORM.toString())) {
				if (tagInProgress.getTagType().equals(HTMLTagType.FORM)) {
					// Reset the flag so that we know to ignore subsequent calls
					inReportForm = false;

					// Pop the FORM off of the stack.
					tagStack.pop();
				} else {
					throw new SAXException("Got an FORM end tag when a "
							+ tagInProgress.getTagType() + " end tag was expected");
				}
			} else if (sName.equalsIgnoreCase(HTMLTagType.LABEL.toString())) {
				if (tagInProgress.getTagType().equals(HTMLTagType.LABEL)) {
					// Add this information to the label map
					SfMetaReportParameter info = tagInProgress.getParamInfo();
					// Labels are keyed by their "for" value. A label must close before the input
					// or select it names opens, or that parameter gets a null display name.
					labels.put(info.getActualName(), info.getDisplayName());
					if (logger.isLoggable(Level.FINER))
						logger.finer("Found label: " + info.getDisplayName() + "(" + info.getActualName()
								+ ")");
					// Pop the LABEL off of the stack.
					tagStack.pop();
				} else {
					throw new SAXException("Got an LABEL end tag when a "
							+ tagInProgress.getTagType() + " end tag was expected");
				}

			} else if (sName.equalsIgnoreCase(HTMLTagType.INPUT.toString())) {
				if (tagInProgress.getTagType().equals(HTMLTagType.INPUT)) {
					String type = tagInProgress.getAttributes().getValue("type");
					// The INPUT's "type" attribute is read again at close. A missing type is
					// treated as "text", as in processInput.
					if (type == null || type.equalsIgnoreCase("text")) {
						// Add this to the input parameters.  Its display name was taken from the
						// matching label.
						inputParameters.add(tagInProgress.getParamInfo());
						if (logger.isLoggable(Level.FINEST))
							logger.finest("Added info for input parameter "
									+ tagInProgress.getParamInfo().getDisplayName() + "("
									+ tagInProgress.getParamInfo().getActualName() + ")");
					} else if (type.equalsIgnoreCase("hidden")) {
						// Hidden inputs are kept as form parameters.
						SfMetaReportParameter info = tagInProgress.getParamInfo();
						formParameters.add(info);
						if (logger.isLoggable(Level.FINER))
							logger.finer("Added info for form parameter " + info.getActualName() + "="
									+ info.getValue());
					}

					// Pop the INPUT off of the stack.
					tagStack.pop();
				} else {
					throw new SAXException("Got an INPUT end tag when a "
							+ tagInProgress.getTagType() + " end tag was expected");
				}
			} else if (sName.equalsIgnoreCase(HTMLTagType.SELECT.toString())) {
				if (tagInProgress.getTagType().equals(HTMLTagType.SELECT)) {
					// The select named "drillbreak" is still pushed and popped, but it is never
					// added as an input parameter.
					if (!tagInProgress.getParamInfo().getActualName().equals("drillbreak")) {
						// Add this to the input parameters.  Its display name was taken from the
						// matching label.
						inputParameters.add(tagInProgress.getParamInfo());
						if (logger.isLoggable(Level.FINER))
							logger.finer("Added info for input parameter "
									+ tagInProgress.getParamInfo().getDisplayName() + "("
									+ tagInProgress.getParamInfo().getActualName() + ")");
					}

					// Pop the SELECT off of the stack.
					tagStack.pop();
				} else {
					throw new SAXException("Got an SELECT end tag when a "
							+ tagInProgress.getTagType() + " end tag was expected");
				}
			} else if (sName.equalsIgnoreCase(HTMLTagType.OPTION.toString())) {
				if (tagInProgress.getTagType().equals(HTMLTagType.OPTION)) {
					// This option is now closed.

					// Pop the OPTION off of the stack.
					tagStack.pop();

					// Get the SELECT at the top of the stack so that we can add the choice information
					HTMLTag selectTag = getTopOfTagStack();
					if (selectTag.getTagType().equals(HTMLTagType.SELECT)) {
						SfMetaReportParameter paramInfo = selectTag.getParamInfo();
						SfMetaReportParameter parameter = tagInProgress.getParamInfo();
						String choice = parameter.getDisplayName();
						String value = parameter.getActualName();

						// Make sure that the choice is unique
						while (paramInfo.doesChoiceExist(choice)) {
							choice = SfMetaReportParameter.fixDuplicateName(choice);
						}
						paramInfo.addChoice(choice, value);

						// See if this OPTION tag was selected by default
						String selected = tagInProgress.getAttributes().getValue("selected");
						if (selected != null) {
							// Any "selected" attribute, whatever its value, makes this choice the
							// default; a later selected option overrides an earlier one.
							paramInfo.setDefaultValue(parameter.getDisplayName());
							paramInfo.setValue(parameter.getActualName());
						}

						if (logger.isLoggable(Level.FINER))
							logger.finer("Added choice # PARAMETER: " + paramInfo.getDisplayName()
									+ " CHOICE: " + choice + "(" + value + ")");
					}
				} else {
					throw new SAXException("Got an OPTION end tag when a "
							+ tagInProgress.getTagType() + " end tag was expected");
				}

			} else if (sName.equalsIgnoreCase("optgroup")) {
				// Ignored.
			}
		}
	}

	@Override
	public void characters(char buf[], int offset, int len) throws SAXException {
		if (inReportForm) {
			String s = new String(buf, offset, len);

			if (logger.isLoggable(Level.FINEST))
				logger.finest("Characters: " + s);

			// See what kind of tag is on top of the stack
			HTMLTag tag = getTopOfTagStack();
			HTMLTagType tagType = tag.getTagType();

			if (tagType.equals(HTMLTagType.LABEL)) {
				// If this tag is on top of the stack, then the characters are a display name
				tag.getParamInfo().appendDisplayName(s);
			} else if (tagType.equals(HTMLTagType.OPTION)) {
				// If this tag is on top of the stack, then the characters are part of the display
				// name for the choice for this parameter
				tag.getParamInfo().appendDisplayName(s);
			}
		}
	}

	private void processLabel(Attributes attrs) {
		String forValue = attrs.getValue("for");
		HTMLTag tag = new HTMLTag(HTMLTagType.LABEL);
		tag.setAttributes(attrs);
		tag.setParamInfo(new SfMetaReportParameter(forValue));
		tagStack.push(tag);
	}

	private void processSelect(Attributes attrs) {
		String id = attrs.getValue("id");
		String name = attrs.getValue("name");
		String friendlyName = labels.get(id);

		HTMLTag tag = new HTMLTag(HTMLTagType.SELECT);
		tag.setAttributes(attrs);
		SfMetaReportParameter paramInfo = new SfMetaReportParameter(name);
		paramInfo.setDisplayName(friendlyName);
		tag.setParamInfo(paramInfo);
		tagStack.push(tag);
	}

	private void processOption(Attributes attrs) throws SAXException {
		// Get the tag that is on top of the stack.  This should be the SELECT tag.
		HTMLTag tag = getTopOfTagStack();
		// An option is accepted only directly inside a SELECT; otherwise parsing stops with
		// SAXException.
		if (tag.getTagType().equals(HTMLTagType.SELECT)) {
			// Get the value
			String value = attrs.getValue("value");

			// Add this to the PARAMETER
			HTMLTag option = new HTMLTag(HTMLTagType.OPTION);
			option.setAttributes(attrs);
			option.setParamInfo(new SfMetaReportParameter(value));
			tagStack.push(option);
		} else {
			throw new SAXException(
					"Got an OPTION tag that is not nesting a SELECT tag.  Parent tag: "
							+ tag.getParamInfo().getActualName() + "("
							+ tag.getParamInfo().getDisplayName() + ")");
		}
	}

	private void processInput(Attributes attrs) {
		String type = attrs.getValue("type");

		HTMLTag tag = new HTMLTag(HTMLTagType.INPUT);
		tag.setAttributes(attrs);

		if (type == null || type.equalsIgnoreCase("text")) {
			String name = attrs.getValue("name");
			String friendlyName = labels.get(name);
			SfMetaReportParameter paramInfo = new SfMetaReportParameter(name);
			paramInfo.setDisplayName(friendlyName);
			tag.setParamInfo(paramInfo);
		} else if (type.equalsIgnoreCase("hidden")) {
			String name = attrs.getValue("name");
			String value = attrs.getValue("value");
			SfMetaReportParameter paramInfoObject = new SfMetaReportParameter(name);
			paramInfoObject.setValue(value);
			tag.setParamInfo(paramInfoObject);
		} else if (type.equalsIgnoreCase("submit")) {
			// Do nothing.
		}
		// Every input type is pushed, including submit and unknown types with no parameter info,
		// so its end tag still pops a matching entry.
		tagStack.push(tag);
	}

	private HTMLTag getTopOfTagStack() throws SAXException {
		if (tagStack.isEmpty()) {
			throw new SAXException(
					"Tag Stack out of sync with parser.  Stack is empty but there are more tags to process");
		}
		return tagStack.peek();
	}

	// This class is a wrapper around the parameter info structure and
	// is used specifically for managing the tag stack.
	static class HTMLTag {
		private final HTMLTagType tagType;
		private SfMetaReportParameter paramInfo;
		private Attributes attrs;

		public HTMLTag(HTMLTagType tagType) {
			this.tagType = tagType;
			paramInfo = null;
		}

		public HTMLTagType getTagType() {
			return tagType;
		}

		public SfMetaReportParameter getParamInfo() {
			return paramInfo;
		}

		public void setParamInfo(SfMetaReportParameter paramInfo) {
			this.paramInfo = paramInfo;
		}

		public Attributes getAttributes() {
			return attrs;
		}

		public void setAttributes(Attributes attrs) {
			this.attrs = attrs;
		}
	}

	// This class encapsulates the interesting HTML tag types
	// Maintain a mapping of the tag constant to the tag string
	// so that it is easy to use 1 reference to refer to all tag types.
	static enum HTMLTagType {
		FORM("form"),
		LABEL("label"),
		INPUT("input"),
		SELECT("select"),
		OPTION("option"),
		UNKNOWN("unknown");

		private final String label;

		HTMLTagType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		/**
		 * Matching is exact and case-sensitive, unlike the handler's tag checks. Any other label
		 * returns null.
		 */
		public static HTMLTagType parse(String label) {
			HTMLTagType tagType = null;

			if (label.equals(FORM.toString())) {
				tagType = FORM;
			} else if (label.equals(LABEL.toString())) {
				tagType = LABEL;
			} else if (label.equals(INPUT.toString())) {
				tagType = INPUT;
			} else if (label.equals(SELECT.toString())) {
				tagType = SELECT;
			} else if (label.equals(OPTION.toString())) {
				tagType = OPTION;
			} else if (label.equals(UNKNOWN.toString())) {
				tagType = UNKNOWN;
			}

			return tagType;
		}
	}
}
