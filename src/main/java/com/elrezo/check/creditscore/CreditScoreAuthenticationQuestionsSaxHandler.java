/*
 * Builds a list of question beans, each holding its answers, from question XML through SAX
 * callbacks. At the start of the document a fresh result list is created. Each question start
 * resets the question fields and answer list; answer-text and answer-id values become an answer
 * bean when an answer element ends. When a question element ends, a question bean is built from
 * the collected text, ID and answers and appended to the result.
 */
package com.elrezo.check.creditscore;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CreditScoreAuthenticationQuestionsSaxHandler extends
		AbstractSaxhandler {

	// <question>
	// <question-text>In which County have you ever lived?</question-text>
	// <question-id>3</question-id>
	// <answers>
	// <answer>
	// <answer-text>CAMPBELL</answer-text>
	// <answer-id>1</answer-id>
	// </answer>
	// <answer>
	// <answer-text>LAMAR</answer-text>
	// <answer-id>2</answer-id>
	// </answer>
	// <answer>
	// <answer-text>WISE</answer-text>
	// <answer-id>3</answer-id>
	// </answer>
	// <answer>
	// <answer-text>NONE OF THE ABOVE / DOES NOT APPLY</answer-text>
	// <answer-id>4</answer-id>
	// </answer>
	// </answers>
	// </question>

	private List<CreditScoreAuthenticationQuestionBean> _list;
	private static final String ELEMENT_ITEM = "question";
	private static final String QUESTION_TEXT = "question-text";
	private static final String QUESTION_ID = "question-id";
	private static final String ANSWER_TEXT = "answer-text";
	private static final String ANSWER_ID = "answer-id";
	private static final String ANSWER = "answer";
	private String _answerText;
	private String _answerID;
	private String _questionText;
	private String _questionID;
	private List<CreditScoreAuthenticationAnswerBean> _answers;

	@Override
	public void doStartElement(String uri, String localName, String name,
			Attributes attributes) {

		if (ELEMENT_ITEM.equals(localName)) {
			clearQuestions();
		}

	}

	@Override
	protected void doEndElement(String localName, String value) {
		// The question bean takes the current _answers list itself. The next question start
		// assigns a new list rather than clearing this one, so earlier questions keep their own
		// answers.
		if (ELEMENT_ITEM.equals(localName)) {
			CreditScoreAuthenticationQuestionBean question = new CreditScoreAuthenticationQuestionBean();
			question.setQuestionText(_questionText);
			question.setQuestionID(_questionID);
			question.setAnswers(_answers);
			getData().add(question);
		} else if (QUESTION_TEXT.equals(localName)) {
			_questionText = value;
		} else if (QUESTION_ID.equals(localName)) {
			_questionID = value;
		} else if (ANSWER_TEXT.equals(localName)) {
			_answerText = value;
		} else if (ANSWER_ID.equals(localName)) {
			_answerID = value;
		} else if (ANSWER.equals(localName)) {
			CreditScoreAuthenticationAnswerBean answerBean = new CreditScoreAuthenticationAnswerBean();
			answerBean.setAnswerID(_answerID);
			answerBean.setAnswerText(_answerText);
			_answers.add(answerBean);
			// Answer fields are reset after each answer, so a child missing from the next answer
			// stays null instead of carrying over the previous value.
			_answerText = null;
			_answerID = null;
		}

	}

	@Override
	public void doStartDocument() {
		setData(new ArrayList<CreditScoreAuthenticationQuestionBean>());
		// The answer list is also created here so that answers appearing before any question
		// element still have a list to go into.
		_answers = new ArrayList<CreditScoreAuthenticationAnswerBean>();
	}

	private void clearQuestions() {
		_questionText = null;
		_questionID = null;
		_answers = new ArrayList<CreditScoreAuthenticationAnswerBean>();

	}

	@Override
	public List<CreditScoreAuthenticationQuestionBean> getData() {
		return _list;
	}

	private void setData(List<CreditScoreAuthenticationQuestionBean> arrayList) {
		_list = arrayList;

	}


}
