package com.ec.eccore.controller.event;

/**
 * The response of a business action or of a whole user event. A new response is OK (status 0)
 * with no text; attributes carry extra results back to the caller. Beside the plain response it
 * has text that can be appended to and an error object.
 */
public class UserEventResponse extends ViewEventResponse {

	private static final long serialVersionUID = 1L;
	private ErrorObject errorObject;

	public UserEventResponse() {
	}

	/**
	 * Adds to the text as given; with no text yet the argument becomes the text.
	 */
	public void appendText(String text) {
		// No separator is added: "a" plus "b" gives "ab", while a null argument appended to "a"
		// gives "anull".
		setText(getText() == null ? text : getText() + text);
	}

	public ErrorObject getErrorObject() {
		return errorObject;
	}

	public void setErrorObject(ErrorObject errorObject) {
		this.errorObject = errorObject;
	}
}
