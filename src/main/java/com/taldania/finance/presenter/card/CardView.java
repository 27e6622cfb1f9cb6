package com.taldania.finance.presenter.card;

import com.taldania.finance.model.CardInfo;
import com.taldania.finance.platform.base.notify.Notifier;

/**
 * Card operations. Outcomes arrive later as notifier messages rather than as return values.
 */
public interface CardView extends Notifier {

	public void submitCardInfo(CardInfo cardInfo, String imgIds);
	
	public void recognizeIdCard(String imgKey);
}
