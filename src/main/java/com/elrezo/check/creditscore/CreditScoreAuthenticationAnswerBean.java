/*
 * Serializable holder for one answer choice, with its ID and display text, as listed in a
 * CreditScoreAuthenticationQuestionBean.
 */
package com.elrezo.check.creditscore;

import java.io.Serializable;

public class CreditScoreAuthenticationAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _answerID;
	private String _answerText;
	public String getAnswerText() {
		return _answerText;
	}
	public void setAnswerText(String _answerText) {
		this._answerText = _answerText;
	}
	public String getAnswerID() {
		return _answerID;
	}
	public void setAnswerID(String _answerID) {
		this._answerID = _answerID;
	}
	
	
}
