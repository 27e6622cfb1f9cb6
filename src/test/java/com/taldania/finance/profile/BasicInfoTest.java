package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.platform.base.config.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The basic-info step (type 13) filled with the area pickers and saved at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

    private ProfileUser user;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void savesAddressesCompanyPhoneAndIncome() throws Exception {
        final ArchivesActivity page = user.openStep(13);
        pickArea(page, R.id.basic_fragment_live_city_picker);
        enter(page, R.id.basic_fragment_my_address, "长安街一号院三号楼");
        pickArea(page, R.id.basic_fragment_my_work_city_picker);
        enter(page, R.id.basic_fragment_my_work_address, "建国门外大街二十号");
        enter(page, R.id.basic_fragment_company_name, "北京某某科技有限公司");
        ProfileUser.click(page.findViewById(R.id.basic_fragment_company_phone));
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.picker_phone_area)).setText("010");
        ((EditText) phone.findViewById(R.id.picker_phone_number)).setText("12345678");
        ProfileUser.click(phone.findViewById(R.id.picker_ok));
        ProfileUser.click(page.findViewById(R.id.basic_fragment_income_picker));
        ProfileUser.pickerOk();

        ProfileUser.click(page.findViewById(R.id.base_info_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.basic_personal_fragment_save_success)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAreaPickerOpensOnTheLocatedDistrict() {
        ConfigStore.put("GPS_AD_CODE", "110105"); // the location reply: 朝阳区, 北京
        ArchivesActivity page = user.openStep(13);
        pickArea(page, R.id.basic_fragment_live_city_picker);
        String live = ((TextView) page.findViewById(R.id.basic_fragment_live_city_picker)).getText().toString();
        assertTrue(live, live.endsWith("朝阳区"));
    }

    @Test
    public void emptyFormShowsEachSectionsTipAndSendsNothing() {
        ArchivesActivity page = user.openStep(13);
        ProfileUser.click(page.findViewById(R.id.base_info_fragment_save));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_home_adress_tips_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_company_adress_tips_view).getVisibility());
        assertEquals(ProfileUser.text(R.string.basic_personal_fragment_company_phone_salary_error),
                ((TextView) page.findViewById(R.id.tv_company_name_tips_view)).getText().toString());
        assertTrue(!page.isFinishing());
    }

    private static void pickArea(ArchivesActivity page, int picker) {
        ProfileUser.click(page.findViewById(picker));
        ProfileUser.pickerOk();
    }

    private static void enter(ArchivesActivity page, int id, String text) {
        EditText edit = (EditText) page.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
    }
}
