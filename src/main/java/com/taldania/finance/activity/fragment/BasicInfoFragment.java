/*
 * Drives a form screen that collects a home address, a work address, a company name, a company
 * phone and an income type, checks them, and sends them to the profile service. onCreateView
 * inflates the layout once and binds the views, then calls loadProvinces. loadProvinces reads area
 * rows from the local database, or parses them on a background thread and comes back through the
 * handler; it then builds the area picker and restores the saved records and texts. Each text
 * field keeps its full trimmed text in its view tag and shows a shortened copy while unfocused,
 * and submission reads the tags. A successful save, reported to onMessage, writes addressRecords
 * to the database and leaves the page, while a location permission and GPS flow runs beside the
 * form.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.profile.UserDetail;
import com.taldania.finance.b.profile.ProfileService;
import com.taldania.finance.dao.AddressUserRecord;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.dao.GpsStatusRecord;
import com.taldania.finance.dao.IncomeTypeRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.helper.InvalidCharWatcher;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.ResultCallback;
import com.taldania.finance.model.ErrorDetailInfo;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.LocalDataHelper;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.AreaPickerPopup;
import com.taldania.finance.view.BasicInfoDialog;
import com.taldania.finance.view.GpsPermissionDialog;
import com.taldania.finance.view.IncomeTypePickerPopup;
import com.taldania.finance.view.OpenAccountFlagLinearLayout;
import com.taldania.finance.view.PhoneDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every clickable view it binds. The area popup is shared by the
 * home and work pickers, and pickerType records which one the next selection belongs to.
 */
public class BasicInfoFragment extends BasicFragment implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private OpenAccountFlagLinearLayout openFlagView;
    private ProfileService profileService;
    private TextView liveCityText;
    private EditText liveAddressEdit;
    private TextView workCityText;
    private EditText workAddressEdit;
    private EditText companyNameEdit;
    private TextView companyPhoneText;
    private TextView incomeText;
    private EditText phoneAreaEdit;
    private EditText phoneNumberEdit;
    private EditText phoneExtensionEdit;
    /**
     * Message code for the delayed cursor move. FocusChangeListener and onMessage also write 7777
     * as a literal, so changing this field alone does not change the code they use.
     */
    private final int msgMoveCursor = 7777;
    /**
     * Message code posted when the background area parse ends, carrying a Boolean success flag
     * that onMessage casts without a type check.
     */
    private final int msgAreaLoaded = 8888;
    /**
     * The saved* snapshots hold the values restored from the local records, and isAddressChanged
     * compares against them. They start as empty strings, so with no stored record any entered
     * value counts as a change.
     */
    private String savedLiveCity = "";
    private String savedLiveAddress = "";
    private String savedWorkCity = "";
    private String savedWorkAddress = "";
    private String savedCompanyName = "";
    private String savedCompanyPhone = "";
    /**
     * Holds the district code when a district was picked, otherwise the city code, or the province
     * code when no city name came back from the picker.
     */
    private String liveAreaCode;
    private String workAreaCode;
    /**
     * True when the matching area code is at city level, with no district. saveAddressRecords then
     * looks up the code itself rather than its parent.
     */
    private boolean liveAreaIsCity = false;
    private boolean workAreaIsCity = false;
    private LinearLayout liveAddressLayout;     // 个人地址layout
    private LinearLayout workAddressLayout;     // 工作地址layout
    private TextView liveAddressTip;            // 个人地址提示
    private TextView workAddressTip;            // 工作地址提示
    private TextView companyTip;                // 公司名称提示
    private View homeDivider;                   // 个人地址下方的分隔线
    private View companyDivider;                // 公司名称下方的分隔线
    /**
     * Stays null until restoreSavedAddresses loads it. saveAddressRecords reads its size and
     * onMessage saves it, so it must be loaded before a submit can reach them.
     */
    private List<AddressUserRecord> addressRecords;

    private AreaPickerPopup areaPicker;         // 城市选择器对象实例
    private List<AreaRecord> provinces;         // 省数据
    private List<AreaRecord> cities;            // 市数据
    private List<AreaRecord> districts;         // 区数据

    private IncomeTypePickerPopup incomePicker; // 月收入选择器
    private ArrayList<IncomeTypeRecord> incomeTypes;   // 月收入数据
    /**
     * The income code from the stored record. isAddressChanged compares it with incomeCode, which
     * the income picker overwrites.
     */
    private String savedIncomeCode;
    private String incomeCode;
    /**
     * 1 selects the home fields; any other value selects the work fields in showCityPicker,
     * saveCityPickResult, setLiveCityText and the picker listener.
     */
    private int pickerType = 1;                 // 当前使用的是个人城市选择还是工作城市选择
    /**
     * Set just before the app details screen opens and cleared in onResume, so the permission is
     * checked again only on that return.
     */
    private boolean returnFromAppSettings = false;

    private AffirmCancelDialog gpsSettingsDialog;
    private GpsPermissionDialog gpsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance; later calls reuse it and keep the entered
        // values.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_basic_info, null);
            bindViews();
            // Must run after bindViews, because the restore steps it triggers write into the bound
            // views.
            loadProvinces();
        } else {
            // A reused view may still sit in its previous container, and a View cannot be added to
            // a second parent while it has one, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        // profileService is used only in submitBasicInfo and must be set before the first save.
        profileService = ServiceRegistry.get(ProfileService.class);
    }

    private void bindViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.basic_personal_fragment_title);

        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);

        openFlagView = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);
        // 修改纠错说明
        rootView.findViewById(R.id.tv_basic_fragment_correct_write).setOnClickListener(this);
        // 居住地址选择
        liveCityText = (TextView) rootView.findViewById(R.id.basic_fragment_live_city_picker);
        liveCityText.setOnClickListener(this);
        // 居住详细地址
        liveAddressEdit = (EditText) rootView.findViewById(R.id.basic_fragment_my_address);
        // An empty tag lets getTag().toString() work in the focus handler and in submitBasicInfo
        // before the field has ever lost focus.
        liveAddressEdit.setTag("");
        liveAddressEdit.addTextChangedListener(new InvalidCharWatcher(liveAddressEdit));
        // The number passed in tells the shared listener which field it serves: 1 home address, 2
        // work address, 3 company name.
        liveAddressEdit.setOnFocusChangeListener(new FocusChangeListener(1));
        // 工作地址选择
        workCityText = (TextView) rootView.findViewById(R.id.basic_fragment_my_work_city_picker);
        workCityText.setOnClickListener(this);
        // 工作详细地址
        workAddressEdit = (EditText) rootView.findViewById(R.id.basic_fragment_my_work_address);
        workAddressEdit.setTag("");
        workAddressEdit.addTextChangedListener(new InvalidCharWatcher(workAddressEdit));
        workAddressEdit.setOnFocusChangeListener(new FocusChangeListener(2));
        // 公司名称
        companyNameEdit = (EditText) rootView.findViewById(R.id.basic_fragment_company_name);
        companyNameEdit.setTag("");
        companyNameEdit.addTextChangedListener(new InvalidCharWatcher(companyNameEdit));
        companyNameEdit.setOnFocusChangeListener(new FocusChangeListener(3));
        // 公司电话
        companyPhoneText = (TextView) rootView.findViewById(R.id.basic_fragment_company_phone);
        companyPhoneText.setOnClickListener(this);
        // 居住地址layout
        liveAddressLayout = (LinearLayout) rootView.findViewById(R.id.base_info_fragment_my_address_layout);
        // 工作地址layout
        workAddressLayout = (LinearLayout) rootView.findViewById(R.id.base_info_fragment_my_work_address_layout);
        // 收入来源
        incomeText = (TextView) rootView.findViewById(R.id.basic_fragment_income_picker);
        incomeText.setOnClickListener(this);
        // 居住地址下方分隔线
        homeDivider = rootView.findViewById(R.id.view_divider_work);
        // 工作地址下方分隔线
        companyDivider = rootView.findViewById(R.id.view_divider_company);
        // 居住地址提示信息
        liveAddressTip = (TextView) rootView.findViewById(R.id.tv_home_adress_tips_view);
        // 工作地址提示信息
        workAddressTip = (TextView) rootView.findViewById(R.id.tv_company_adress_tips_view);
        // 公司名称提示信息
        companyTip = (TextView) rootView.findViewById(R.id.tv_company_name_tips_view);
        // 提交内容
        rootView.findViewById(R.id.base_info_fragment_save).setOnClickListener(this);
        // 隐藏软键盘
        ActivityUtils.hideSoftInput(activity);

    }

    // 输入框焦点变化处理
    private class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * On gaining focus the listener puts the full text back from the tag, shows the field's
         * hint and posts a cursor move. On losing focus it saves the trimmed text into the tag and
         * shows the shortened copy.
         */
        private int focusType;

        public FocusChangeListener(int focusType) {
            this.focusType = focusType;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (focusType == 1) {
                    showHomeAddressTip(getString(
                            R.string.basic_info_fragment_home_address_tips), false);
                    String fullAddr = liveAddressEdit.getTag()
                            .toString().trim();
                    liveAddressEdit.setText(fullAddr);
                    // The cursor move is posted to the handler instead of being done here, so it
                    // runs after this setText and the focus callback have finished.
                    sendToHandler(7777, Integer.valueOf(1));
                } else if (focusType == 2) {
                    showWorkAddressTip(getString(
                            R.string.basic_info_fragment_company_address_tips), false);
                    String fullAddr = workAddressEdit.getTag()
                            .toString().trim();
                    workAddressEdit.setText(fullAddr);
                    sendToHandler(7777, Integer.valueOf(2));
                } else if (focusType == 3) {
                    // Passing 1 stores 1 in the company tip tag, the same value showCompanyNameTip
                    // receives when the company name is the first failed item.
                    showCompanyNameTip(getString(R.string.basic_personal_fragment_company_hint), false, 1, null);
                    String companyName = companyNameEdit.getTag().
                            toString().trim();
                    companyNameEdit.setText(companyName);
                    sendToHandler(7777, Integer.valueOf(3));
                }
                ActivityUtils.showSoftInput(v);
            } else {
                // Focus loss also happens through clearInputFocus, which onClick calls first, so
                // the tag is refreshed before any button action reads it.
                ActivityUtils.hideSoftInput(
                        activity);
                if (focusType == 1) {
                    hideHomeTip();
                    String fullAddr = liveAddressEdit.getText().toString().trim();
                    // From here the tag holds the value for submission. The text shown may be a
                    // shortened copy of it and must not be read back as the real value.
                    liveAddressEdit.setTag(fullAddr);
                    String endShow = UiUtils.ellipsizeText(fullAddr, liveAddressEdit);
                    liveAddressEdit.
                            setText(endShow);
                } else if (focusType == 2) {
                    hideWorkTip();
                    String workFullAddr = workAddressEdit.getText().toString().trim();
                    workAddressEdit.setTag(workFullAddr);
                    String workendShow = UiUtils.ellipsizeText(workFullAddr, workAddressEdit);
                    workAddressEdit.setText(workendShow);
                } else if (focusType == 3) {
                    hideCompanyTip();
                    String companyName = companyNameEdit.getText().toString().trim();
                    companyNameEdit.setTag(companyName);
                    String companyNameEndShow = UiUtils.ellipsizeText(companyName, companyNameEdit);
                    companyNameEdit.setText(companyNameEndShow);
                }
            }
        }
    }

    private void showIncomePicker() {
        // The popup and its listener are created on the first call only, and incomeTypes is passed
        // in once at that point.
        if (incomePicker == null) {
            incomePicker = new IncomeTypePickerPopup(activity, incomeTypes);
            incomePicker.setListener(new IncomeTypePickerPopup.OnIncomeTypeSelectedListener() {
                @Override
                public void onSelected(String code, String text) {
                    BasicInfoFragment.this.clearInputFocus();
                    incomeCode = code;
                    BasicInfoFragment.this.incomeText.setText(text);
                    BasicInfoFragment.this.incomeText.setTextColor(
                            BasicInfoFragment.this.getResources().getColor(R.color.black_general_title));

                    // A tag of 3 means income was the first item flagged by the last check, so
                    // choosing an income clears that tip; any other tag leaves the tip shown.
                    Object o = companyTip.getTag();
                    if (o != null && o instanceof Integer && (Integer) o == 3) {
                        companyTip.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Preselects the current incomeCode, which may be null when neither a record nor an
        // earlier choice set it.
        incomePicker.showWithSelection(incomeCode);
        incomePicker.showAtLocation(rootView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void loadIncomeTypes() {
        // Refills the same list in place from all stored income type rows. When the table is empty
        // the list stays empty, and onClick then does not open the picker.
        if (incomeTypes == null) {
            incomeTypes = new ArrayList<IncomeTypeRecord>();
        }
        incomeTypes.clear();
        List<IncomeTypeRecord> incomeTypeRecords = IncomeTypeRecord.listAll(IncomeTypeRecord.class);
        if (CollectionUtils.isNotEmpty(incomeTypeRecords)) {
            incomeTypes.addAll(incomeTypeRecords);
        }
    }

    /**
     * Returns the 1-based position of the first false flag when at least one flag is true. When
     * all three are false or all are true it returns 0. For example, {true, false, false} gives 2,
     * and {false, false, false} gives 0 through the else branch.
     */
    private int findFirstMissingIndex(boolean[] flags) {
        int idx = 0;
        if (flags[0] || flags[1] || flags[2]) {
            for (int i = 0; i < flags.length; i++) {
                if (!flags[i]) return i + 1;
            }
        } else {
            return idx;
        }

        return idx;
    }

    private void setEditTextValue(EditText editText, String fullAddr) {
        // The full value goes into the tag, which submission reads, and only the shortened copy
        // from ellipsizeText is displayed.
        editText.setTag(fullAddr);
        String address = UiUtils.ellipsizeText(fullAddr, editText);
        editText.setText(address);
    }

    // 居住地址或工作地址的省市区文字
    private void setLiveCityText(String province, String city, String county) {
        // Joins the parts with single spaces and leaves out an empty city or county. For example,
        // province "A", city "B" and an empty county give "A B".
        StringBuffer builder = new StringBuffer(province);
        if (!CollectionUtils.isEmpty(city)) {
            builder.append(" ").append(city);
        }
        if (!CollectionUtils.isEmpty(county)) {
            builder.append(" ").append(county);
        }

        if (pickerType == 1) {
            liveCityText.setText(builder.toString());
        } else {
            workCityText.setText(builder.toString());
        }
    }

    /**
     * flags[0] is the company name check, flags[1] the phone check and flags[2] the income check,
     * true meaning it passed. Each combination of failures picks one combined message. For
     * example, {false, true, false} means name and income failed and selects the
     * company-and-salary message; all three true falls to the last branch.
     */
    private String getCompanyErrorMessage(boolean[] flags) {
        String result;

        if (!flags[0] && !flags[1] && !flags[2]) {
            result = getString(R.string.basic_personal_fragment_company_phone_salary_error);
        } else if (!flags[0] && !flags[1] && flags[2]) {
            result = getString(R.string.basic_personal_fragment_company_phone_error);

        } else if (!flags[0] && flags[1] && !flags[2]) {
            result = getString(R.string.basic_personal_fragment_company_salary_error);

        }else if(flags[0] && !flags[1] && !flags[2]) {
            result = getString(R.string.basic_personal_fragment_phone_salary_error);

        } else if (!flags[0] && flags[1] && flags[2]) {
            result = getString(R.string.basic_personal_fragment_company_error);

        } else if (flags[0] && !flags[1] && flags[2]) {
            result = getString(R.string.basic_personal_fragment_telphone_error);

        } else if (flags[0] && flags[1] && !flags[2]) {
            result = getString(R.string.basic_personal_fragment_income_error);

        } else {
            result = getString(R.string.basic_personal_fragment_company_phone_salary_error);
        }

        return result;
    }

    private void showCityPicker(int type) {
        // pickerType is set before the picker is shown, because the selection listener reads it
        // later to decide which fields receive the result.
        pickerType = type;
        if (areaPicker == null) {
            initCityPicker();
        }

        if (pickerType == 1) {
            areaPicker.setTitle(getString(R.string.basic_personal_fragment_dialog_city_title));
            // Reopens the picker at the code saved for this side, so each side remembers its own
            // choice.
            areaPicker.showWithCode(liveAreaCode);
        } else {
            areaPicker.setTitle(getString(R.string.basic_personal_fragment_dialog_work_title));
            areaPicker.showWithCode(workAreaCode);
        }
        areaPicker
                .showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 保存当前修改的省市信息
     *
     * @param areacode
     */
    private void saveCityPickResult(String areacode, boolean showCounty) {
        if (pickerType == 1) {
            liveAreaCode = areacode;
            liveAreaIsCity = showCounty;
        } else {
            workAreaCode = areacode;
            workAreaIsCity = showCounty;
        }
    }

    /**
     * 加载指定省的所有市对象
     */
    private void loadCities(String provinceCode) {
        // Clears and refills the same list object instead of replacing it, so any holder of this
        // reference sees the new cities. The query takes level-2 rows whose parent code matches.
        if (cities == null) {
            cities = new ArrayList<AreaRecord>();
        }
        cities.clear();

        List<AreaRecord> cityRecords = AreaRecord.find(AreaRecord.class,
                "datalevel = ? and parentcode = ?", String.valueOf(2), provinceCode);

        cities.addAll(cityRecords);
    }

    /**
     * 加载指定市的所有区对象
     */
    private void loadDistricts(String cityCode) {
        // Same in-place refill as loadCities, for level-3 rows under the given city code.
        if (districts == null) {
            districts = new ArrayList<AreaRecord>();
        }
        districts.clear();

        List<AreaRecord> districtRecords = AreaRecord.find(AreaRecord.class,
                "datalevel = ? and parentcode = ?", String.valueOf(3), cityCode);

        districts.addAll(districtRecords);
    }

    private void loadProvinces() {
        // Level-1 rows are the provinces. An empty result means the area table has not been filled
        // yet.
        provinces = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        if (provinces == null || provinces.size() == 0) {
            // 城市基础数据没有解析
            showDialogRes(R.string.base_dialog_text_loading);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 缓存城市基础数据
                    HomeDataParser.loadAreas(new ResultCallback() {

                        @Override
                        public void onResult(boolean success) {
                            // The callback runs on the worker thread, so the result is passed
                            // through the handler and onMessage handles it on the handler's
                            // thread.
                            sendToHandler(8888, success);
                        }
                    });
                }
            }).start();
        } else {
            // Loads the first province's cities and that city's districts, so the lists handed to
            // the picker are not empty when it is built.
            loadCities(provinces.get(0).areacode);
            loadDistricts(cities.get(0).areacode);
            initCityPicker();
            // 判断从哪里进入页面，加载本地保存的数据
            restoreSavedAddresses();
            // 填充已保存的详细地址和公司名称
            restoreAddressTexts();
        }
        // Runs in both branches. On the first pass of the loading branch the areas are not ready
        // yet, and this runs again when onMessage calls loadProvinces after the parse.
        loadIncomeTypes();
    }

    /**
     * 提交用户修改后的个人、工作地址信息和公司信息
     */
    private void submitBasicInfo() {
        // 个人居住地址信息
        boolean isLiveAddrValid = true;
        ArrayList<String> homeStringTexts = new ArrayList<String>();
        String address = liveCityText.getText().toString();
        // The city text is empty until a picker selection or a stored record has filled it.
        if (StringUtils.isEmpty(address)) {
            isLiveAddrValid = false;
            homeStringTexts.add("\u8bf7\u9009\u62e9\u5c45\u4f4f\u5730\u5740");
        }

        // Reads the tag rather than the field, because the field may show a shortened copy. Fewer
        // than 5 characters after trimming fails.
        String fullAddr = liveAddressEdit.getTag().toString().trim();
        if (StringUtils.isEmpty(fullAddr) || fullAddr.length() < 5) {
            isLiveAddrValid = false;
            homeStringTexts.add("\u8bf7\u586b\u5199\u8be6\u7ec6\u5c45\u4f4f\u5730\u5740");
        }

        if (isLiveAddrValid) {
            hideHomeTip();
            homeDivider.setVisibility(View.VISIBLE);
        } else {
            StringBuilder builder = new StringBuilder();
            // When both home checks fail, the text appended is the same as the first entry, so
            // only that one message shows.
            if (homeStringTexts.size() == 2) {
                builder.append("\u8bf7\u9009\u62e9\u5c45\u4f4f\u5730\u5740");
            } else {
                builder.append(homeStringTexts.get(0));
            }
            showHomeAddressTip(builder.toString(), true);
            homeDivider.setVisibility(View.GONE);
        }

        // 工作地址信息
        homeStringTexts.clear();
        boolean isWorkAddrValid = true;
        String workAddress = workCityText.getText().toString();
        if (StringUtils.isEmpty(workAddress)) {
            isWorkAddrValid = false;
            homeStringTexts.add("\u8bf7\u9009\u62e9\u5de5\u4f5c\u5730\u5740");
        }
        String workFullAddr = workAddressEdit.getTag().toString().trim();
        if (StringUtils.isEmpty(workFullAddr) || workFullAddr.length() < 5) {
            isWorkAddrValid = false;
            homeStringTexts.add("\u8bf7\u586b\u5199\u8be6\u7ec6\u5de5\u4f5c\u5730\u5740");
        }
        if (isWorkAddrValid) {
            hideWorkTip();
            companyDivider.setVisibility(View.VISIBLE);
        } else {
            StringBuilder builder = new StringBuilder();
            if (homeStringTexts.size() == 2) {
                builder.append("\u8bf7\u9009\u62e9\u5de5\u4f5c\u5730\u5740");
            } else {
                builder.append(homeStringTexts.get(0));
            }
            showWorkAddressTip(builder.toString(), true);
            companyDivider.
                    setVisibility(View.GONE);
        }

        // 公司地址信息
        homeStringTexts.clear();
        boolean isCompanyValid = true;
        // Each slot starts as passed and is set to false by its own check below.
        // getCompanyErrorMessage and the field colours read these slots.
        boolean[] resultFlag = new boolean[]{true, true, true};
        String[] resultMsg = new String[resultFlag.length];
        String comanyName = companyNameEdit.getTag().toString().trim();
        // The company name comes from the tag, like the addresses, and needs at least 3 characters
        // after trimming.
        if (StringUtils.isEmpty(comanyName) || comanyName.length() < 3) {
            isCompanyValid = false;
            resultFlag[0] = false;
            resultMsg[0] = getString(R.string.basic_personal_fragment_company_error);
        }

        // This text is written only by validateCompanyPhone or restoreSavedAddresses, both in the
        // "zone-number" or "zone-number-extension" form that is split further down.
        String companyPhoneNum = companyPhoneText.getText().toString().trim();
        if (StringUtils.isEmpty(companyPhoneNum)) {
            isCompanyValid = false;
            resultFlag[1] = false;
            resultMsg[1] = getString(R.string.basic_personal_fragment_telphone_error);
        }

        String income = incomeText.getText().toString().trim();
        // Uses isBlank here, where the other checks use isEmpty.
        if (StringUtils.isBlank(income)) {
            isCompanyValid = false;
            resultFlag[2] = false;
            resultMsg[2] = getString(R.string.basic_personal_fragment_income_error);
        }

        if (isCompanyValid) {
            hideCompanyTip();
        } else {
            // 展示公司tip
            showCompanyNameTip(getCompanyErrorMessage(resultFlag), true,findFirstMissingIndex(resultFlag), resultFlag);
        }

        // Returns only after all three tip areas have been updated.
        if (!isLiveAddrValid || !isWorkAddrValid || !isCompanyValid) {
            // 存在错误
            return;
        }

        // When status 2 of the flag view equals 3 and nothing differs from the saved snapshots,
        // the user gets a toast and no request is sent.
        if (openFlagView.getStatus(2) == 3
                && !isAddressChanged(address, fullAddr, workAddress, workFullAddr, comanyName, companyPhoneNum)) {
            showToastResource(R.string.base_not_modify_tips);
            return;
        }

        // The area codes are sent as they are: district-level or city-level, depending on what was
        // picked.
        UserDetail userDetail = new UserDetail(liveAreaCode, fullAddr, workAreaCode, workFullAddr);
        // ProfilePresenter sends nickname, address, city, province and zipCode as companyname,
        // companyzone, comptelephone, compextnum and incomecode.
        userDetail.nickname = comanyName;
        // 拆分公司电话
        String[] phone = companyPhoneNum.split("-");
        userDetail.address = phone[0];
        userDetail.city = phone[1];
        if (phone.length > 2) {
            userDetail.province = phone[2];
        }
        userDetail.zipCode = incomeCode;
        // 更新本地记录
        saveAddressRecords(fullAddr, workFullAddr, comanyName, companyPhoneNum);
        // 上传到服务器
        showDialogRes(R.string.base_dialog_text_submit);
        // The response reaches onMessage through the base fragment's handler: a save result or a
        // server error code.
        profileService.updateProfile(userDetail);
    }

    /**
     * Checks the dialog fields in order: area code of 3 to 4 characters, number of 7 to 8
     * characters, optional extension. It focuses the first field that fails and shows a toast. On
     * success it writes the joined text into companyPhoneText, for example "123" and "1234567"
     * with no extension give "123-1234567".
     */
    private boolean validateCompanyPhone() {
        String areaCode = phoneAreaEdit.getText().toString().trim();
        if (StringUtils.isEmpty(areaCode)) {
            showToastResource(R.string.basic_personal_fragment_company_phone_are_null);
            phoneAreaEdit.requestFocus();
            return false;
        }
        if (areaCode.length() < 3 || areaCode.length() > 4) {
            showToastResource(R.string.basic_personal_fragment_company_phone_are_null);
            phoneAreaEdit.requestFocus();
            return false;
        }

        String numberCode = phoneNumberEdit.getText().toString().trim();
        if (StringUtils.isEmpty(numberCode)) {
            showToastResource(R.string.basic_personal_fragment_company_phone_number_null);
            phoneNumberEdit.requestFocus();
            return false;
        }

        if (numberCode.length() < 7 || numberCode.length() > 8) {
            showToastResource(R.string.basic_personal_fragment_company_phone_number_null);
            phoneNumberEdit.requestFocus();
            return false;
        }

        String extensionCode = phoneExtensionEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(extensionCode)) {
            companyPhoneText.setText(areaCode + "-" + numberCode + "-" + extensionCode);
        } else {
            companyPhoneText.setText(areaCode + "-" + numberCode);
        }
        return true;
    }

    private void showCompanyPhoneDialog() {
        // A new dialog is built on every open, and the phone edit fields below are repointed to
        // the newest one.
        final PhoneDialog dialog = new PhoneDialog(activity);
        dialog.show();
        // The edits are fetched after show() and kept in fields so restoreSavedAddresses can also fill
        // them when they exist.
        phoneAreaEdit = dialog.getAreaEdit();
        phoneNumberEdit = dialog.getNumberEdit();
        phoneExtensionEdit = dialog.getExtensionEdit();

        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open while validation fails, so the user can correct the
                // focused field.
                if (validateCompanyPhone()) {
                    // 清除错误提示
                    clearInputFocus();
                    Object o = companyTip.getTag();
                    // A tag of 2 means the phone was the first item flagged, so a valid phone
                    // clears the company tip only in that case.
                    if (o != null && o instanceof Integer && (Integer) o == 2) {
                        companyTip.setVisibility(View.GONE);
                    }
                    companyPhoneText.setTextColor(getResources().getColor(R.color.black_general_title));
                    dialog.dismiss();
                }
            }
        });

        String text = companyPhoneText.getText().toString();
        if (!StringUtils.isEmpty(text)) {
            // Pre-fills the dialog by splitting the current text on "-": part 0 is the zone, part
            // 1 the number, and an optional part 2 the extension.
            String[] showNum = text.split("-");
            phoneAreaEdit.setText(showNum[0]);
            phoneNumberEdit.setText(showNum[1]);
            if (showNum.length > 2) {
                phoneExtensionEdit.setText(showNum[2]);
            }
        } else {
            // 无号码弹出框弹出键盘
            phoneAreaEdit.requestFocus();
        }
    }

    // 省市区选择控件
    private void initCityPicker() {
        // Built once, over the province, city and district lists loaded by loadProvinces.
        if (areaPicker == null) {
            areaPicker = new AreaPickerPopup(activity, provinces, cities, districts);
            areaPicker.setSelectListener(new AreaPickerPopup.AreaSelectListener() {
                @Override
                public void onAreaSelected(String provinceCode, String provinceName, String cityCode, String cityName,
                                           String country, String countryName) {
                    String areaCode;
                    boolean showcountry;
                    // With no city name the province code stands in for the city code. A
                    // province-only pick therefore stores the province code with the city-level
                    // flag set.
                    if (StringUtils.isEmpty(cityName)) {
                        cityCode = provinceCode;
                    }
                    // Example: province P, city C and no district give area code C with the flag
                    // true. Adding district D gives D with the flag false.
                    if (StringUtils.isEmpty(countryName)) {
                        showcountry = true;
                        areaCode = cityCode;
                    } else {
                        showcountry = false;
                        areaCode = country;
                    }
                    saveCityPickResult(areaCode, showcountry);
                    // Both branches call setLiveCityText, which picks the home or work text by
                    // pickerType. Only the revealed detail layout differs.
                    if (pickerType == 1) {
                        setLiveCityText(provinceName, cityName, countryName);
                        liveAddressLayout.setVisibility(View.VISIBLE);
                    } else {
                        setLiveCityText(provinceName, cityName, countryName);
                        workAddressLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    /**
     * Reads the entry source and status list from the intent, then fills the form from the stored
     * records of the current account. It shows any cached server errors and finally starts the
     * location check.
     */
    void restoreSavedAddresses() {
        // 判断从哪里进入页面
        if (activity.getIntent() != null) {
            // "from" defaults to 2 when the intent has no such extra.
            int from = activity.getIntent().getIntExtra("from", 2);
            openFlagView.setFrom(from);
            ArrayList<Integer> statusList = activity
                    .getIntent().getIntegerArrayListExtra("statusList");
            // The status list is applied only when it has exactly 5 entries; otherwise the flag
            // view keeps its own state.
            if (statusList != null && statusList.size() == 5) {
                openFlagView.setStatusList(statusList, 2);
            }
        }

        // 加载本地数据库
        addressRecords = AddressUserRecord.find(AddressUserRecord.class,
                "accountId = ?", UserContext.getUser().getAccountId());
        // With no stored record both detail layouts stay hidden until a city is picked, because
        // the picker listener makes them visible.
        if (addressRecords.size() == 0) {
            // 不存在居住地址和工作地址
            liveAddressLayout.setVisibility(View.GONE);
            workAddressLayout.setVisibility(View.GONE);
            hideAllTips();
            // 开启位置服务
            checkLocationPermission();
        } else {
            for (AddressUserRecord record : addressRecords) {
                String province = LocalDataHelper.getAreaName(record.addrprovince);
                String city = LocalDataHelper.getAreaName(record.addrcity);
                String area = LocalDataHelper.getAreaName(record.addrarea);
                StringBuilder builder = new StringBuilder(province);
                // Always joins all three names with spaces, even when the district code is empty.
                // setLiveCityText instead leaves out empty parts.
                builder.append(" ").append(city).append(" ").append(area);

                // A record of type 1 fills the home fields, and a record of any other type fills
                // the work and company fields.
                if (record.addrtype == 1) {
                    // 个人地址
                    liveCityText.setText(builder.toString());
                    // An empty district code means a city-level address, so the city code is used
                    // and the flag is set.
                    if (StringUtils.isEmpty(record.addrarea)) {
                        liveAreaCode = record.addrcity;
                        liveAreaIsCity = true;
                    } else {
                        liveAreaCode = record.addrarea;
                    }

                    savedLiveCity = builder.toString();
                    savedLiveAddress = record.fulladdr;
                } else {
                    // 工作地址
                    workCityText.setText(builder.toString());
                    if (StringUtils.isEmpty(record.addrarea)) {
                        workAreaCode = record.addrcity;
                        workAreaIsCity = true;
                    } else {
                        workAreaCode = record.addrarea;
                    }
                    savedWorkCity = builder.toString();
                    savedWorkAddress = record.fulladdr;
                    savedCompanyName = record.companyname;
                    incomeCode = record.income;
                    savedIncomeCode = record.income;

                    // 公司电话
                    StringBuilder companyPhoneBuilder = new StringBuilder(record.companyzone);
                    companyPhoneBuilder.append("-")
                            .append(record.comptelephone);
                    if (!StringUtils.isEmpty(record.compextensionnum)) {
                        companyPhoneBuilder.append("-").append(record.compextensionnum);
                    }
                    companyPhoneText.setText(companyPhoneBuilder.toString());

                    savedCompanyPhone = companyPhoneBuilder.toString();
                    // These fields are null until the phone dialog has been opened at least once.
                    if (phoneAreaEdit != null) {
                        phoneAreaEdit.setText(record.companyzone);
                    }
                    if (phoneNumberEdit != null) {
                        phoneNumberEdit.setText(record.comptelephone);
                    }
                    if (phoneExtensionEdit != null) {
                        phoneExtensionEdit.setText(record.compextensionnum == null ? "" : record.compextensionnum);
                    }
                    incomeText.setText(LocalDataHelper.getIncomeTypeName(incomeCode));
                }
            }

            // 加载缓存的错误提示信息
            ErrorInfo errorInfo = ErrorInfoCache.getInstance().getErrorInfo(2);
            if (errorInfo != null && errorInfo.errorDetails != null) {
                showServerErrors(errorInfo.errorDetails);
            } else {
                hideAllTips();
            }
            // The location check runs after the form is filled, on both the empty path and the
            // record path.
            checkLocationPermission();
        }
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        // A save result carries a DynaCommonResult. Any retcode other than 200 only shows the
        // server's message and keeps the page open.
        if (message.what == 1073741825) {
            // 保存结果
            DynaCommonResult result = (DynaCommonResult) message.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToastResource(R.string.basic_personal_fragment_save_success);
                // Saves every in-memory record in one transaction, including the records
                // saveAddressRecords created or changed for this submit.
                AddressUserRecord.saveInTx(addressRecords);

                // The result of tryAdvance decides below whether ArchivesActivity is opened before
                // the page closes.
                boolean showStatus = openFlagView.tryAdvance(2);
                int homeStatus = ConfigStore.getInt("home_status");
                // The home update broadcast is sent when the page was opened with from 3, or the
                // IS_MODIFY_FOR_NO_REASON setting is true, or the home_status config is 5.
                if (openFlagView.getFrom() == 3
                        || AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")
                        || homeStatus == 5) {
                    UiUtils.sendHomeUpdateBroadcast(activity, 5);

                    if (!showStatus && openFlagView.getFrom() != 2 && openFlagView.getFrom() != 1) {
                        // 跳转到档案管理页
                        FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                    }
                }
                // With from 1 and a false tryAdvance result, ArchivesActivity opens. The branch
                // above covers every from value other than 1 and 2, and every success path ends in
                // finish().
                if (!showStatus && openFlagView.getFrom() == 1) {
                    // 跳转回档案管理页
                    FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                }
                activity.finish();
            }
        } else if (message.what == 1073741826) {
            showToastResource(R.string.base_server_error_tip);
        } else if (message.what == 7777) {
            // The focus listener posts 1, 2 or 3 as an Integer; any other object is ignored.
            if (message.obj != null && message.obj instanceof Integer) {
                int focusType = (Integer) message.obj;
                if (focusType == 1) {
                    UiUtils.moveCursorToEnd(liveAddressEdit);
                } else if (focusType == 2) {
                    UiUtils.moveCursorToEnd(workAddressEdit);
                } else if (focusType == 3) {
                    UiUtils.moveCursorToEnd(companyNameEdit);
                }
            }
        } else if (message.what == msgAreaLoaded) {
            // On success loadProvinces runs again, now finds the parsed rows and takes the normal
            // branch. On failure the page closes, because the form cannot work without area data.
            boolean success = (Boolean) message.obj;
            if (success) {
                dismissDialog();
                // 初始化省级数据
                loadProvinces();
            } else {
                // 数据初始化失败不应该继续向下执行，退出应用重试
                showToast("\u521d\u59cb\u5316\u7701\u5e02\u533a\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u5e94\u7528\u91cd\u8bd5");
                activity.finish();
            }
        }
    }

    /**
     * Brings the in-memory records up to date from the form. With no stored record it creates one
     * home record and one work record; otherwise it updates records by type. It never writes to
     * the database.
     */
    void saveAddressRecords(String liveFullAddr, String workFullAddr, String companyName, String companyPhone) {
        String accountId = UserContext.getUser().getAccountId();
        // When the first two records share the same type, one is retyped, so there is one home
        // record (type 1) and one work record (type 2) to update.
        if (addressRecords.size() >= 2) {
            if (addressRecords.get(0).addrtype == 1
                    && addressRecords.get(1).addrtype == 1) {
                // 结构改变，需要做修正
                addressRecords.get(1).addrtype = 2;
            } else if (addressRecords
                    .get(0).addrtype == 2
                    && addressRecords.get(1).addrtype == 2) {
                // 结构改变，需要做修正
                addressRecords.get(0).addrtype = 1;
            }
        }

        // 本地数据库没有
        if (addressRecords.size() == 0) {
            // 新建个人地址
            addressRecords = new ArrayList<AddressUserRecord>();
            // Looks up the city-level area: the code itself when no district was picked, otherwise
            // the district's parent.
            AreaRecord area = LocalDataHelper.findArea(liveAreaIsCity
                    ? liveAreaCode : LocalDataHelper.getParentAreaCode(liveAreaCode));
            String area1Province = area.areacode;
            String area1City = area.parentcode;
            AddressUserRecord record = new AddressUserRecord(accountId,
                    liveAreaCode, area1Province, area1City, liveFullAddr, 1);
            addressRecords.add(record);

            // 工作地址
            String[] phoneParts = companyPhone.split("-");
            String phoneZone = phoneParts[0];
            String phoneNumber = phoneParts[1];
            String phoneExtension = phoneParts.length > 2 ? phoneParts[2] : "";
            AreaRecord area2 = LocalDataHelper.findArea(workAreaIsCity
                    ? workAreaCode : LocalDataHelper.getParentAreaCode(workAreaCode));
            String area2Province = area2.areacode;
            String area2City = area2.parentcode;
            record = new AddressUserRecord(accountId, workAreaCode, area2Province, area2City, workFullAddr, 2,
                    phoneZone, phoneNumber, phoneExtension, companyName);
            // The income code is set after construction, because the constructor does not take it.
            record.income = incomeCode;

            addressRecords.add(record);
        } else {
            // Records are matched by addrtype; a record of any other type is left as it is.
            for (int i = 0; i < addressRecords.size(); i++) {
                if (addressRecords.get(i).addrtype == 1) {

                    // 更新个人地址信息
                    AreaRecord area;
                    String areaCode;
                    if (liveAreaIsCity) {
                        areaCode = liveAreaCode;
                        area = LocalDataHelper.findArea(areaCode);
                    } else {
                        areaCode = liveAreaCode;
                        // 有区，取区的上级市
                        area = LocalDataHelper.findArea(LocalDataHelper.getParentAreaCode(areaCode));
                    }
                    // When the area lookup finds nothing, the record keeps its old values and the
                    // new full address is not written to it.
                    if (area != null) {
                        if (liveAreaIsCity) {
                            // A city-level choice clears the district field, and
                            // restoreSavedAddresses reads that empty field as "city level".
                            addressRecords.get(i).addrarea = "";
                        } else {
                            addressRecords.get(i).addrarea = liveAreaCode;
                        }
                        addressRecords.get(i).addrcity = area.areacode;
                        addressRecords.get(i).addrprovince = area.parentcode;
                        addressRecords.get(i).fulladdr = liveFullAddr;
                        addressRecords.get(i).addrtype = 1;
                    }
                } else if (addressRecords.get(i).addrtype == 2) {
                    // 更新工作地址信息
                    String[] array = companyPhone.split("-");
                    String zone = array[0];
                    String tel = array[1];
                    String extension = array.length > 2 ? array[2] : "";
                    AreaRecord area;
                    String areaCode;
                    if (workAreaIsCity) {
                        areaCode = workAreaCode;
                        area = LocalDataHelper.findArea(areaCode);
                    } else {
                        areaCode = workAreaCode;
                        area = LocalDataHelper.findArea(LocalDataHelper.getParentAreaCode(areaCode));
                    }
                    if (area != null) {
                        if (workAreaIsCity) {
                            addressRecords.get(i).addrarea = "";
                        } else {
                            addressRecords.get(i).addrarea = workAreaCode;
                        }
                        addressRecords.get(i).addrcity = area.areacode;
                        addressRecords.get(i).addrprovince = area.parentcode;
                        addressRecords.get(i).fulladdr = workFullAddr;
                        addressRecords.get(i).companyname = companyName;
                        addressRecords.get(i).compextensionnum = extension;
                        addressRecords.get(i).comptelephone = tel;
                        addressRecords.get(i).companyzone = zone;
                        addressRecords.get(i).addrtype = 2;
                        addressRecords.get(i).income = incomeCode;
                    }
                }
            }
        }
    }

    /**
     * isError selects red text with the error icon; otherwise normal text, a gray tip and the hint
     * icon. Either way the tip ends up visible with the given text.
     */
    void showHomeAddressTip(String text, boolean isError) {
        // 居住地址
        if (isError) {
            liveAddressEdit.setTextColor(getResources().getColor(R.color.red_general_error));
            liveAddressTip.setTextColor(getResources().getColor(R.color.red_general_error));
            liveAddressTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_la_cav), null, null, null);
        } else {
            liveAddressEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            liveAddressTip.setTextColor(getResources().getColor(R.color.gray_general_title));
            liveAddressTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_global_tips), null, null, null);
        }
        // 设置文字
        liveAddressTip.setText(text);
        liveAddressTip.setVisibility(View.VISIBLE);
    }

    /**
     * firstError is stored in the tip's tag, so the phone dialog (tag 2) and the income picker
     * (tag 3) can later hide the tip they fixed. type, when it has three entries, colours the name
     * and phone fields red for each false slot.
     */
    void showCompanyNameTip(String text, boolean isError, int firstError, boolean[] type) {
        if (isError) {
            companyTip.setTextColor(getResources().getColor(R.color.red_general_error));
            companyTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_la_cav), null, null, null);

            if (type != null && type.length == 3) {
                companyNameEdit.setTextColor(getResources().getColor(type[0] ? R.color.black_general_title : R.color.red_general_error));

                companyPhoneText.setTextColor(getResources().getColor(type[1] ? R.color.black_general_title : R.color.red_general_error));

            } else {
                companyNameEdit.setTextColor(getResources().getColor(R.color.black_general_title));
                companyPhoneText.setTextColor(getResources().getColor(R.color.black_general_title));
            }
        } else {
            companyNameEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            companyPhoneText.setTextColor(getResources().getColor(R.color.black_general_title));
            incomeText.setTextColor(getResources().getColor(R.color.black_general_title));
            companyTip.setTextColor(getResources().getColor(R.color.gray_general_title));
            companyTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_global_tips), null, null, null);

        }
        // The company divider is hidden while the work address tip is visible and shown otherwise.
        if (workAddressTip.getVisibility() == View.VISIBLE) {
            companyDivider.setVisibility(View.GONE);
        } else {
            companyDivider.setVisibility(View.VISIBLE);
        }
        companyTip.setTag(firstError);
        companyTip.setText(text);
        companyTip.setVisibility(View.VISIBLE);
    }

    /**
     * Maps server error codes onto the tips: "1" home, "2" work, "3" company name, "4" phone; "5"
     * is matched but shows nothing. Only one company message is shown, and the name error comes
     * before the phone error. For example, with both "3" and "4" the name text shows, the tag is 1
     * and both fields turn red.
     */
    void showServerErrors(List<ErrorDetailInfo> errorDetails) {
        // 显示错误提示
        String companyNameError = "";
        String companyPhoneError = "";
        boolean[] type = new boolean[]{true, true, true};
        boolean isCo = false;
        boolean isTel = false;
        for (ErrorDetailInfo errorDetailInfo : errorDetails) {
            if ("1".equals(errorDetailInfo.code)) {
                // 居住
                showHomeAddressTip(errorDetailInfo.desc, true);
            } else if ("2".equals(errorDetailInfo.code)) {
                // 工作
                showWorkAddressTip(errorDetailInfo.desc, true);
            } else if ("3".equals(
                    errorDetailInfo.code)) {
                companyNameError = errorDetailInfo.desc;
                type[0] = false;
                isCo = true;
            } else if ("4".equals(errorDetailInfo.code)) {
                companyPhoneError = errorDetailInfo.desc;
                type[1] = false;
                isTel = true;
            } else if ("5".equals(errorDetailInfo.code)) {
                // 薪金不展示提示
            }
        }
        // 设置公司异常提示
        if (isCo) {
            // 存在公司
            showCompanyNameTip(companyNameError, true, 1, type);
        } else if (isTel) {
            showCompanyNameTip(companyPhoneError, true, 2, type);
        }
    }

    /**
     * True when any form value differs from its saved snapshot, when the income code differs, or
     * when the IS_MODIFY_FOR_NO_REASON setting is true. A null incomeCode counts as unchanged.
     */
    boolean isAddressChanged(String liveAddress, String detailliveAddress, String workAddress, String detailWorkAddress,
                             String companyName, String telphone) {

        return (!savedLiveCity.equals(liveAddress)
                || !savedLiveAddress.equals(detailliveAddress)
                || !savedWorkCity.equals(workAddress)
                || !savedWorkAddress.equals(detailWorkAddress)
                || !savedCompanyName.equals(companyName)
                || !savedCompanyPhone.equals(telphone)
                || (incomeCode != null ? !incomeCode
                .equals(savedIncomeCode) : false)) || AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
    }

    void checkLocationPermission() {
        // Does nothing once GpsStatusRecord reports an upload for this account.
        if (GpsStatusRecord.isUpload(UserContext.getUser().getAccountId())) {
            return;
        }
        // With GPS off, the GPS dialog asks the user to enable it, and onResume picks up the flow
        // on return. With GPS on, the permission is checked and, if missing, requested with code
        // 1, which onRequestPermissionsResult handles.
        if (!ActivityUtils.isGpsEnabled(activity)) {
            // 开始提示用户去开启GPS
            showGpsDialog();
        } else {
            // GPS已经开启了，检查权限
            int permissionLocationStatus = ContextCompat.
                    checkSelfPermission(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionLocationStatus != PackageManager.PERMISSION_GRANTED) {
                // 没有权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                // 有权限，开启服务
                startLocationService();
            }
        }
    }

    /**
     * Unlike showHomeAddressTip, this also always hides the company divider; hideWorkTip shows it
     * again.
     */
    void showWorkAddressTip(String text, boolean isError) {
        // 工作地址提示
        if (isError) {
            workAddressEdit.setTextColor(getResources().getColor(R.color.red_general_error));
            workAddressTip.setTextColor(getResources().getColor(R.color.red_general_error));
            workAddressTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_la_cav), null, null, null);
        } else {
            workAddressEdit.setTextColor(getResources().getColor(R.color.black_general_title));
            workAddressTip.setTextColor(getResources().getColor(R.color.gray_general_title));
            workAddressTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_global_tips), null, null, null);
        }
        // 设置文字
        companyDivider.setVisibility(View.GONE);
        workAddressTip.setText(text);
        workAddressTip.setVisibility(View.VISIBLE);
    }

    /**
     * Filling each field is deferred until the field's first layout pass. The listener then
     * removes itself so it fires once, and only fields with a saved value get a listener.
     */
    void restoreAddressTexts() {
        if (StringUtils.isNotEmpty(savedLiveAddress)) {
            liveAddressEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Puts the full value into the tag as well, so a submit with no edits still
                    // reads the stored address.
                    setEditTextValue(liveAddressEdit, savedLiveAddress);
                    liveAddressEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        if (StringUtils.isNotEmpty(savedWorkAddress)) {
            workAddressEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setEditTextValue(workAddressEdit, savedWorkAddress);
                    workAddressEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        if (StringUtils.isNotEmpty(savedCompanyName)) {
            companyNameEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setEditTextValue(companyNameEdit, savedCompanyName);
                    companyNameEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onBack() {
        // When step 2 of the flag view is not finished, the user is asked before leaving;
        // otherwise the page exits at once.
        if (!openFlagView.isFinished(2)) {
            showLeaveDialog();
        } else {
            exitPage();
        }
    }

    void hideAllTips() {
        liveAddressTip.setVisibility(View.GONE);
        workAddressTip.setVisibility(View.GONE);
        companyTip.setVisibility(View.GONE);
    }

    void hideHomeTip() {
        liveAddressTip.setVisibility(View.GONE);
    }

    void hideWorkTip() {
        workAddressTip.setVisibility(View.GONE);
        companyDivider.setVisibility(View.VISIBLE);
    }

    void hideCompanyTip() {
        companyTip.setVisibility(View.GONE);
    }

    void exitPage() {
        // Pages opened with from 1 or 3 go back to ArchivesActivity before this activity finishes.
        if (openFlagView.getFrom() == 1 || openFlagView
                .getFrom() == 3) {
            FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
        }
        activity.finish();

    }

    void showLeaveDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText(getString(R.string.identity_auto_dialog_message));
        // The cancel-style button leaves the page, and the OK-style button only closes the dialog
        // and keeps the user here.
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                exitPage();
            }
        });


        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    void clearInputFocus() {
        // Clearing focus makes each focused field's listener store its full text in the tag and
        // show the shortened copy.
        liveAddressEdit.clearFocus();
        workAddressEdit.clearFocus();
        companyNameEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Runs before every action, so a field being edited has committed its value to its tag
        // before the action runs.
        clearInputFocus();
        switch (v.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00086");
                break;
            case R.id.tv_basic_fragment_correct_write:
                String coBasicInfoUrl = ConfigStore.getString("basicinfo_rule_url");
                // The rules dialog and its action record appear only when the basicinfo_rule_url
                // config value is not empty.
                if (StringUtils.isNotEmpty(coBasicInfoUrl)) {
                    new BasicInfoDialog(activity, coBasicInfoUrl).show();
                    recordAction("AE00087");
                }
                break;
            case R.id.basic_fragment_live_city_picker:
                ActivityUtils.hideSoftInput(activity);
                showCityPicker(1);
                recordAction("AE00088");
                break;
            case R.id.basic_fragment_my_work_city_picker:
                ActivityUtils.hideSoftInput(activity);
                showCityPicker(2);
                recordAction("AE00089");
                break;
            case R.id.basic_fragment_company_phone:
                showCompanyPhoneDialog();
                recordAction("AE00090");
                break;
            case R.id.basic_fragment_income_picker:
                // The picker opens only when income types were loaded, but the action is recorded
                // either way.
                if (CollectionUtils.isNotEmpty(incomeTypes)) {
                    ActivityUtils.hideSoftInput(activity);
                    showIncomePicker();
                }
                recordAction("AE00195");
                break;
            case R.id.base_info_fragment_save:
                // The second clear is redundant with the one at the top of onClick, but it keeps
                // the tags current right before submitBasicInfo reads them.
                clearInputFocus();
                submitBasicInfo();
                recordAction("AE00091");
                break;
            case R.id.header_faq:
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigStore.getString("faq_credit_info_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                recordAction("AE00218");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored with no retry.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1) {
            // A denial that can still be asked again is re-requested at once. Only a permanent
            // denial sends the user to app settings.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Only the first permission in the result is examined, since code 1 always
                // requests ACCESS_FINE_LOCATION alone.
                if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                    showGpsSettingsDialog();
                } else {
                    // 重新请求权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            } else {
                startLocationService();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles a return from the location settings screen. If GPS is now on and the GPS dialog
        // is still showing, the dialog is closed and the permission check continues.
        if (ActivityUtils.isGpsEnabled(activity)) {
            if (gpsDialog != null) {
                if (gpsDialog.isShowing()) {
                    gpsDialog.dismiss();
                    int permissionLocationStatus = ContextCompat.
                            checkSelfPermission(activity,
                                    Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionLocationStatus != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    } else {
                        // 有权限，开启服务，定位
                        startLocationService();
                    }
                }
            }
        }
        // Handles a return from the app details screen opened by showGpsSettingsDialog. The flag
        // is cleared first, so the check runs once per visit.
        if (returnFromAppSettings) {
            if (gpsSettingsDialog != null && gpsSettingsDialog.isShowing()) {
                gpsSettingsDialog.dismiss();
            }
            returnFromAppSettings = false;
            int permissionLocationStatus = ContextCompat.
                    checkSelfPermission(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionLocationStatus != PackageManager.PERMISSION_GRANTED) {
                // 没有权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                // 有权限，开启服务
                startLocationService();
            }
        }
    }

    void showGpsDialog() {
        // Built once. Cancel only closes the dialog, and the location check is not tried again
        // until checkLocationPermission runs.
        if (gpsDialog == null) {
            gpsDialog = new GpsPermissionDialog(activity);
            gpsDialog.setCancelButton(null, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gpsDialog.dismiss();
                }
            });
            gpsDialog.setOpenGpsButton(null, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Opens the location source settings. If no activity handles that action,
                        // the same intent is retried with the general settings action; the return
                        // is detected in onResume.
                        startActivityForResult(intent, 111);
                    } catch (ActivityNotFoundException e) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 111);
                    }

                }
            });
        }
        gpsDialog.show();
    }

    void showGpsSettingsDialog() {
        // Shown only after a permanent denial. The button sets returnFromAppSettings before
        // launching the app details screen, so onResume checks the permission again on return.
        if (gpsSettingsDialog == null) {
            gpsSettingsDialog = new AffirmCancelDialog(activity);
            gpsSettingsDialog.setMessageText(getString(R.string.permission_not_gps_dialog));
            gpsSettingsDialog.setMessageGravity(Gravity.LEFT);
            gpsSettingsDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    returnFromAppSettings = true;
                    Intent intent = UiUtils.getAppDetailsIntent(activity);
                    startActivity(intent);

                }
            });
        }
        gpsSettingsDialog.show();
    }

    void startLocationService() {
        // Asks DeviceService to start through an explicit intent with an action string and the
        // extras do_type 8 and requestGps 1, which the service reads.
        Intent intent = new Intent(activity, DeviceService.class);
        intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 8);
        intent.putExtra("requestGps", 1);
        activity.startService(intent);
    }
}
