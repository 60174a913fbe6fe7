/*
 * Serializable holder for one authentication question: its ID, its text and the list of possible
 * answers.
 */
package com.elrezo.check.creditscore;

import java.io.Serializable;
import java.util.List;

public class CreditScoreAuthenticationQuestionBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String _questionText;
	private String _questionID;
	/**
	 * Stored and returned as given, with no copy, and null until setAnswers is called. The bean
	 * serializes only if the list implementation passed in is serializable.
	 */
	private List<CreditScoreAuthenticationAnswerBean> _answers;
	public String getQuestionText() {
		return _questionText;
	}
	public void setQuestionText(String _questionText) {
		this._questionText = _questionText;
	}
	public String getQuestionID() {
		return _questionID;
	}
	public void setQuestionID(String _questionID) {
		this._questionID = _questionID;
	}
	public List<CreditScoreAuthenticationAnswerBean> getAnswers() {
		return _answers;
	}
	public void setAnswers(List<CreditScoreAuthenticationAnswerBean> _answers) {
		this._answers = _answers;
	}


	

}
