/*
 * Looks up the logged-in user's bank card with bankType "1" and builds a display copy. Its logo is
 * resolved by scanning every stored bank record for a matching code. The class also takes the tail
 * of a card number.
 */
package com.taldania.finance.utils;

import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;

import java.util.List;

public class BankCardUtils {
    public static BankUserRrecord findBankCard() {
        // Null when no row matches; otherwise only name, space-free number, logo and background
        // from the first row are copied into a new, unsaved object.
        BankUserRrecord mBank = null;
        List<BankUserRrecord> BankList = BankUserRrecord.find(BankUserRrecord.class, "accountId = ? and bankType = ?",
                UserContext.getUser().getAccountId(), "1");
        if (BankList != null && BankList.size() > 0) {
            BankUserRrecord data = BankList.get(0);
            mBank = new BankUserRrecord();
            mBank.bankName = data.bankName;
            mBank.bankNumber = data.bankNumber.replaceAll(" ", "");
            mBank.bankLogo = getBankIcon(data.bankCode);
            mBank.bankBackground = data.bankBackground;
        }
        return mBank;
    }

    public static String getBankIcon(String bankCode) {
        String icon = "";
        // Loads all bank rows on each call and returns the first matching icon, or an empty
        // string.
        List<BankRecord> allList = BankRecord.listAll(BankRecord.class);
        for (BankRecord bankRecord : allList) {
            if (bankRecord.bankcode.equals(bankCode)) {
                return bankRecord.icon;
            }
        }
        return icon;
    }

	public static String getLastFourDigits(String bankNumber) {
		String bankLog = "";
		if (StringUtils.isNotEmpty(bankNumber)) {
			int length = bankNumber.length();
			bankLog = StringUtils.substringFrom(bankNumber, length - 4);
		}
		return bankLog;
	}
}
