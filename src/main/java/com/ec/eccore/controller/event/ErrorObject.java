/*
 * Collects validation results for an event: a document whose property elements may carry
 * verificationText, plus free error and warning message lists. The has and is methods recompute
 * their flags from the document on every call, by the prefix of each verificationText.
 */
package com.ec.eccore.controller.event;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class ErrorObject implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String CONDITIONAL_ERROR_PREFIX = "Conditional Error: ";
	public static final String ERROR_PREFIX = "Error: ";
	public static final String WARNING_PREFIX = "Warning: ";
	private Document errorDoc;
	private String errorMsg;
	private boolean error;
	private boolean conditionalError;
	private boolean warning;
	private List<String> errors;
	private List<String> warnings;

	public ErrorObject() {
	}

	public ErrorObject(Document doc) {
		this.errorDoc = doc;
	}

	public Document getErrorDoc() {
		return this.errorDoc;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void addError(String msg) {
		// Lists are created on first add, so getErrors and getWarnings return null until then.
		if (this.errors == null) {
			this.errors = new LinkedList();
		}
		if (msg == null) {
			// A null message is stored as a fixed placeholder, so the list never holds null.
			msg = "Error message unknown";
		}
		this.errors.add(msg);
	}

	public List<String> getErrors() {
		return this.errors;
	}

	public void addWarning(String msg) {
		if (this.warnings == null) {
			this.warnings = new LinkedList();
		}
		// Unlike addError, a null warning is stored as is.
		this.warnings.add(msg);
	}

	public List<String> getWarnings() {
		return this.warnings;
	}

	public void addErrors(List<String> errors) {
		if (errors != null) {
			for (String error : errors) {
				addError(error);
			}
		}
	}

	/**
	 * Resets all flags and rescans the document; only the document counts, so messages added
	 * through addError or addWarning never set a flag. Each property sets at most one flag, chosen
	 * by the first prefix that matches.
	 */
	private void check() {
		this.error = false;
		this.conditionalError = false;
		this.warning = false;
		if (this.errorDoc != null) {
			List<Element> verificationNodes = this.errorDoc
					.selectNodes("//property[@verificationText]");
			for (Element propertyElm : verificationNodes) {
				String verificationText = propertyElm
						.attributeValue("verificationText");
				if (verificationText != null) {
					if (verificationText.startsWith("Conditional Error: ")) {
						this.conditionalError = true;
					} else if (verificationText.startsWith("Error: ")) {
						this.error = true;
					} else if (verificationText.startsWith("Warning: ")) {
						this.warning = true;
					}
				}
			}
		}
	}

	public boolean isConditionalErrorsOnly() {
		check();
		// True only when a conditional error was found and no plain error; warnings do not matter.
		return (this.conditionalError) && (!this.error);
	}

	public boolean hasErrors() {
		check();
		return this.error;
	}

	public boolean hasWarnings() {
		check();
		return this.warning;
	}
}
