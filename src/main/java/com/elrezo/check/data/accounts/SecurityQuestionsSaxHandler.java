/*
 * Collects security questions during SAX parsing. Each ended question element is appended to a
 * SecurityQuestionsBean, while the error and title elements are kept in fields. At the end of the
 * document both are copied onto the bean, so they are only readable once parsing has finished.
 */
package com.elrezo.check.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

public class SecurityQuestionsSaxHandler extends AbstractSaxhandler
{
	private static final String ELEMENT_QUESTION = "question";
	private static final String ELEMENT_QUESTION_ERROR = "questions-error";
	private static final String ELEMENT_QUESTION_TITLE = "questions-title";
	private SecurityQuestionsBean _securityQuestionsBean;
	private String _questionError;
	private String _questionTitle;
	
	@Override
	public Object getData(){
		return getSecurityQuestionsBean();
	}

	@Override
	public void doEndDocument(){
		// A title alone does not create the bean, so a document that holds only a title yields
		// null.
		if (getSecurityQuestionsBean() == null){
			if (_questionError == null){
				return;
			}
			setSecurityQuestionsBean( new SecurityQuestionsBean());
		}
		getSecurityQuestionsBean().setQuestionTitle( _questionTitle);
		getSecurityQuestionsBean().setErrorText( _questionError);
	}

	@Override
	protected void doEndElement( String name,String value ){
		if( ELEMENT_QUESTION.equals( name)){
			addQuestion( value);
		}
		else if( ELEMENT_QUESTION_ERROR.equals( name)){
			// If the error or title element repeats, the last value wins.
			_questionError = value;
		}
		else if (ELEMENT_QUESTION_TITLE.equals(name)){
			_questionTitle = value;
		}
	}

	/**
	 * The bean is created lazily on the first question; a document without questions gets it at
	 * the end of the document only when it carries an error text, else getSecurityQuestionsBean
	 * returns null.
	 */
	private void addQuestion(String value){
		if (getSecurityQuestionsBean() == null){
			setSecurityQuestionsBean( new SecurityQuestionsBean());
		}
		getSecurityQuestionsBean().add( value);
	}

	public SecurityQuestionsBean getSecurityQuestionsBean(){
		return _securityQuestionsBean;
	}

	private void setSecurityQuestionsBean(SecurityQuestionsBean securityQuestionsBean){
		_securityQuestionsBean = securityQuestionsBean;
	}
}
