package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.dao.ContactRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Three emergency contacts picked from the phone book (type 15) and saved at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private ProfileUser user;
    private ArchivesActivity page;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        page = user.openStep(15);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void picksThreeContactsAndSaves() {
        Uri[] book = PhoneBook.fill("张父亲", "138 0000-0001", "李朋友", "13800000002", "王同事", "+8613800000003",
                "张家老父亲", "13800000004");
        pick(R.id.contact_fragment_my_family_phone, book[0]);
        pick(R.id.contact_fragment_my_friend_phone, book[1]);
        pick(R.id.contact_fragment_my_colleague_phone, book[2]);
        assertEquals("13800000001", ((TextView) page.findViewById(R.id.contact_fragment_my_family_phone)).getText().toString());
        // another contact picked for a slot whose name is being edited: the long name is kept whole
        assertTrue(page.findViewById(R.id.contact_fragment_my_family_name).requestFocus());
        pick(R.id.contact_fragment_my_family_phone, book[3]);

        ProfileUser.click(page.findViewById(R.id.contact_fragment_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.contact_fragment_save_success)));
        assertTrue(page.isFinishing());
        assertEquals(1, ContactRecord.find(ContactRecord.class, "contactname = ?", "张家老父亲").size());
    }

    @Test
    public void refusesOwnVirtualRepeatedAndMissingNumbers() {
        Uri[] book = PhoneBook.fill("自己", ProfileUser.MOBILE, "固话", "01012345678", "朋友", "13800000002", "重复", "13800000002");
        pick(R.id.contact_fragment_my_family_phone, book[0]);
        showsError(ProfileUser.text(R.string.contact_fragment_user_tips_1));
        pick(R.id.contact_fragment_my_family_phone, book[1]);
        showsError(ProfileUser.text(R.string.contact_fragment_not_mobile_user_tips));
        pick(R.id.contact_fragment_my_family_phone, book[2]);
        pick(R.id.contact_fragment_my_friend_phone, book[3]);
        showsError(ProfileUser.text(R.string.contact_fragment_mobile_double_tip));

        ProfileUser.click(page.findViewById(R.id.contact_fragment_submit));
        showsError(ProfileUser.text(R.string.contact_fragment_common_user_tips));
        assertTrue(!page.isFinishing());
    }

    private void pick(int field, Uri entry) {
        ProfileUser.click(page.findViewById(field));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(entry));
        ProfileUser.click(page.findViewById(R.id.tv_contact_error)); // idle
    }

    private void showsError(final String text) {
        assertTrue(error(), user.until(() -> text.equals(error())));
    }

    private String error() {
        return ((TextView) page.findViewById(R.id.tv_contact_error)).getText().toString();
    }
}
