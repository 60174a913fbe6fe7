/*
 * An ordered list of question strings that also carries the optional error text and title found
 * alongside the questions.
 */
package com.elrezo.check.data.accounts;

import java.util.ArrayList;

public class SecurityQuestionsBean extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;
	
	private String _errorText;
	private String _questionTitle;
	
	public String getErrorText(){
		return _errorText;
	}
	
	public void setErrorText( String errorText){
		_errorText = errorText;
	}

	public void setQuestionTitle(String questionTitle)
	{
		_questionTitle = questionTitle;
	}

	public String getQuestionTitle()
	{
		return _questionTitle;
	}
}
