/*
 * Declares questionnaire loading and answer submission, with results delivered as Notifier
 * messages.
 */
package com.taldania.finance.account;

import com.taldania.finance.platform.base.notify.Notifier;

public interface AnswerView extends Notifier {

	public void loadAnswers();

	public void submitAnswers(String answers);

}
