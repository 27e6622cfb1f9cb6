package com.taldania.finance.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The card-number, name and address fields: what they show and what they refuse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputWatchersTest {

    private EditText newField() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cardNumberIsGroupedInFoursAndStopsAtNineteenDigits() {
        EditText card = newField();
        new AddSpaceTextWatcher(card, 23).setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);

        card.setText("62220212");
        assertEquals("6222 0212", card.getText().toString());

        card.setText("");
        card.append("6222021234567890123");
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());
        card.append("4");
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());
        // the number sent to the server is the text without its spaces (AddBankFragment)
        assertEquals("6222021234567890123", card.getText().toString().replaceAll(" ", ""));
    }

    @Test
    public void invalidCharWatcherDropsEmojiAndSymbolsAndCutsToMaxLength() {
        EditText name = newField();
        name.addTextChangedListener(new InvalidCharWatcher(name, 15));
        name.setText("张三\uD83D\uDE00\u2605丰");
        assertEquals("张三丰", name.getText().toString());
        name.setText("一二三四五六七八九十一二三四五六七");
        assertEquals(15, name.length());

        EditText address = newField();
        address.addTextChangedListener(new InvalidCharWatcher(address));
        address.setText("北京市朝阳区建国路88号-3单元（东）\u2764\uFE0F");
        assertEquals("北京市朝阳区建国路88号-3单元（东）", address.getText().toString());
    }

    @Test
    public void nameFilterRefusesEmojiAndCountsChineseTwice() {
        EditText contact = newField();
        EditTextFilterHelper.applyInputFilter(null, contact, 3, 30);
        contact.setText("李四\uD83D\uDE00...");
        assertEquals("李四...", contact.getText().toString());

        contact.setText("一二三四五六七八九十一二三四五六七");
        assertEquals("一二三四五六七八九十一二三四五", contact.getText().toString());
        contact.setText("abcdefghijabcdefghijabcdefghijabc");
        assertEquals(30, contact.length());
    }
}
