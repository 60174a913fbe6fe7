/*
 * Builds a ClassificationBean from classification XML through SAX callbacks. A question-item start
 * tag clears the per-question holders, and the question and answer end tags fill them. Each
 * answer-option start tag adds an option from its name and value attributes. The question-item end
 * tag packs the holders into a ClassificationQuestionBean appended in order. The title and error
 * texts are kept apart and copied onto the bean only at document end, and doStartDocument must run
 * first because it creates that bean.
 */
package com.elrezo.check.data.accounts.add;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ClassificationSaxHandler extends AbstractSaxhandler {
	private static final String ELEMENT_QUESTION_TITLE = "questions-title";
	private static final String ELEMENT_QUESTION_ERROR = "questions-error";
	private static final String ELEMENT_QUESTION_ITEM = "question-item";
	private static final String ELEMENT_QUESTION = "question";
	private static final String ELEMENT_ANSWER_OPTION = "answer-option";
	private static final String ELEMENT_ANSWER = "answer";

	private String _question;
	private String _answer;
	private String _questionError;
	private String _questionTitle;

	private ArrayList<ClassificationOptionBean> _options;
	private ClassificationBean _classificationBean;

	@Override
	public Object getData() {
		return getClassificationBean();
	}

	@Override
	public void doStartDocument() {
		setClassificationBean(new ClassificationBean());
	}

	@Override
	public void doEndDocument() {
		getClassificationBean().setQuestionTitle(_questionTitle);
		getClassificationBean().setErrorText(_questionError);
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		if (ELEMENT_QUESTION_ITEM.equals(localName)) {
			clearQuestionData();
		} else if (ELEMENT_ANSWER_OPTION.equals(localName)) {
			// Attribute lookup by name gives null when the attribute is absent, so the option's
			// name or value is then null.
			String optionName = atts.getValue("name");
			String optionValue = atts.getValue("value");
			ClassificationOptionBean optionBean = new ClassificationOptionBean(
					optionName, optionValue);
			// The list is created lazily, so a question with no answer-option has null options.
			// Because clearQuestionData nulls it, each question gets its own list.
			_options = addOption(_options, optionBean);

		}
	}

	private ArrayList<ClassificationOptionBean> addOption(
			ArrayList<ClassificationOptionBean> options,
			ClassificationOptionBean optionBean) {
		if (options == null) {
			options = new ArrayList<ClassificationOptionBean>();
		}

		options.add(optionBean);

		return options;
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_QUESTION_ITEM.equals(elementName)) {
			ClassificationQuestionBean questionBean = new ClassificationQuestionBean(
					_question, _answer, _options);
			getClassificationBean().add(questionBean);
		}
		// A question or answer that closes after its question-item is dropped when the next
		// question-item start clears the holders.
		if (ELEMENT_QUESTION.equals(elementName)) {
			_question = value;
		}

		if (ELEMENT_ANSWER.equals(elementName)) {
			_answer = value;
		}
		else if (ELEMENT_QUESTION_ERROR.equals(elementName)) {
			_questionError = value;
		}
		else if (ELEMENT_QUESTION_TITLE.equals(elementName)) {
			_questionTitle = value;
		}
	}

	/**
	 * Title and error are left alone because they belong to the whole document, not to one
	 * question.
	 */
	private void clearQuestionData() {
		_question = null;
		_answer = null;
		_options = null;

	}

	public ClassificationBean getClassificationBean() {
		return _classificationBean;
	}

	private void setClassificationBean(
			ClassificationBean classificationBean) {
		this._classificationBean = classificationBean;
	}
}
