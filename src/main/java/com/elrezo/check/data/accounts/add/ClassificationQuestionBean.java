/*
 * Holds one parsed question: its text, which may contain ##br## line markers, the preselected
 * answer value, and its options list. The options list stays null when the question had no
 * answer-option elements. All three are set once in the constructor through private setters.
 */
package com.elrezo.check.data.accounts.add;

import java.util.ArrayList;

public class ClassificationQuestionBean {
	/*
	 * a single question data bean 
	 */

	private String _question;
	private String _answer;
	private ArrayList<ClassificationOptionBean> _options;
	

	public ClassificationQuestionBean(String question, String answer,
			ArrayList<ClassificationOptionBean> options) {
		super();
		setQuestion(question);
		setAnswer(answer);
		setOptions(options);
	}
	
	public String getQuestion() {
		return _question;
	}

	private void setQuestion(String question) {
		this._question = question;
	}

	public String getAnswer() {
		return _answer;
	}

	private void setAnswer(String answer) {
		this._answer = answer;
	}

	public ArrayList<ClassificationOptionBean> getOptions() {
		return _options;
	}

	private void setOptions(ArrayList<ClassificationOptionBean> options) {
		this._options = options;
	}

}
