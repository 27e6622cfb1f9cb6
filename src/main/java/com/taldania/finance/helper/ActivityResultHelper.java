package com.taldania.finance.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.idcard.CardInfo;
import com.taldania.finance.activity.BankORCResultActivity;
import com.taldania.finance.platform.util.Logger;

import java.util.HashMap;

/**
 * Starts the pickers a web page asks for and reads their results: the bank-card scan and the
 * contact picker (request 111).
 */
public class ActivityResultHelper {

    /**
     * The scanned card goes to the result page, which answers with request code 110 (the same
     * step as AddBankFragment's).
     */
    public static void handleCaptureResult(Activity activity, Intent data) {
        if (data == null) {
            return;
        }
        Intent ocrResultIntent = new Intent(activity, BankORCResultActivity.class);
        ocrResultIntent.putExtra("EXTRA_KEY_RESULT", (CardInfo) data.getSerializableExtra("cardinfo"));
        activity.startActivityForResult(ocrResultIntent, 110);
    }

    public static void openContacts(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        activity.startActivityForResult(intent, 111);
    }

    /**
     * Reads the picked contact's "name" and "number". Null when the pick was not RESULT_OK or
     * the contact could not be read (the caller takes that as a missing permission).
     */
    public static HashMap<String, String> parseContact(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = data.getData();
            cursor = activity.getContentResolver().query(uri,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            HashMap<String, String> contact = new HashMap<>();
            contact.put("name", cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
            contact.put("number", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
            return contact;
        } catch (Exception e) {
            Logger.debug("ActivityResultHelper", String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A page that is closing takes no further step.
     */
    public static boolean isBlocked(Activity activity) {
        return activity == null || activity.isFinishing();
    }
}
