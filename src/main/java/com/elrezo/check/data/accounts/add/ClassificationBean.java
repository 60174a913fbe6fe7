/*
 * Holds the parsed questions as a list in document order, plus the optional error text and title.
 * ClassificationSaxHandler sets both at document end, and buildLayout shows them above the
 * questions.
 */
package com.elrezo.check.data.accounts.add;

import java.util.ArrayList;

public class ClassificationBean extends ArrayList<ClassificationQuestionBean> {
	private static final long serialVersionUID = 1L;
	private String _errorText;
	private String _questionTitle;

	public String getErrorText() {
		return _errorText;
	}

	public void setErrorText(String errorText) {
		_errorText = errorText;
	}
	
	public void setQuestionTitle(String questionTitle) {
		_questionTitle = questionTitle;
	}
	
	public String getQuestionTitle() {
		return _questionTitle;
	}
}
