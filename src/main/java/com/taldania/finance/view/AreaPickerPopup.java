/*
 * Shows a three-level area picker (province, city, county) as a full-width popup with three
 * wheels, and reports the chosen codes and names to an AreaSelectListener when OK is pressed. The
 * constructor inflates the layout, binds the buttons and builds one wheel per level over the lists
 * passed in. Changing the province wheel reloads cities and counties from the AreaRecord table,
 * and changing the city wheel reloads counties. showWithCode dims the activity window, works out
 * which province, city and county to start on, and moves each of them to index 0 of its list so
 * the wheels open on it. The three lists are shared by all of these steps and are changed in
 * place, and the idle flags make OK and Cancel do nothing while any wheel is still scrolling.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.AreaAdapter;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.LocalDataHelper;
import com.taldania.finance.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class AreaPickerPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;

    private WheelView cityWheel, countyWheel, provinceWheel;

    private AreaAdapter countyAdapter, cityAdapter, provinceAdapter;

    private Activity activity;

    private TextView titleView;

    private WindowManager.LayoutParams windowParams;

    // whether each wheel is currently idle; ok/cancel are ignored while a wheel scrolls
    private boolean provinceIdle = true, cityIdle = true, countyIdle = true;

    /**
     * Working lists behind the wheels. loadCities and loadCounties clear and refill them, and the
     * move*ToFront helpers reorder them, so the lists the caller passed in change as well.
     */
    private List<AreaRecord> cities, counties, provinces;

    private AreaSelectListener listener;

    // use for initial location when pop up menu appeared
    private String initialCityCode = null, initialCountyCode = null;

    /**
     * While this is true, the change listeners pull the initial city and county to the front of
     * each newly loaded list. showWithCode clears it after the first call.
     */
    private boolean firstShow = true; // true 仅第一次手动显示，需要特殊处理

    /**
     * Kept in a field so showWithCode can call it directly when setting the wheel would not fire a
     * change.
     */
    private OnWheelChangedListener provinceChangeListener;

    public AreaPickerPopup(Activity activity, List<AreaRecord> provinces, List<AreaRecord> cities,
                           List<AreaRecord> counties) {
        super(activity);
        this.activity = activity;
        this.provinces = provinces;
        this.cities = cities;
        this.counties = counties;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_city_county_picker, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.dialog_enter_exit_style);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // click outside of popup menu, not within the popup
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The top of pop_layout inside the content view marks where the visible panel
                // starts. A release above it, on the dimmed area, closes the popup, and returning
                // true consumes every touch on the content view itself.
                int h = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < h) // 这个点在popup空白区
                        dismiss();
                }
                return true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the activity window to full opacity, undoing the 0.7 alpha set in
                // showWithCode.
                ActivityUtils.resetWindowAlpha(AreaPickerPopup.this.activity);
                windowParams = AreaPickerPopup.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1f;
                AreaPickerPopup.this.activity.getWindow().setAttributes(windowParams);
            }
        });

        bindViews();
        // Province setup creates a listener that uses cityWheel and countyWheel, and the next two
        // calls assign those. The listener is attached only after the province wheel is set to
        // item 0, so it cannot run before they exist.
        setupWheels();
    }

    private void setupWheels() {
        setupProvinceWheel();
        setupCityWheel();
        setupCountyWheel();
    }


    private void setupProvinceWheel() {
        provinceWheel = (WheelView) contentView.findViewById(R.id.picker_province_wheel);

        provinceAdapter = new AreaAdapter(activity, provinces, 0, 16, 16);
        setupWheel(provinceWheel, provinceAdapter, 0);

        provinceChangeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Cascade: reload the cities for the selected province, optionally pull the
                // initial city to the front, rebuild the city wheel at item 0, then repeat the
                // same steps for counties using the city now at item 0.
                String areacode = provinces.get(wheel.getCurrentItem()).areacode;
                loadCities(areacode);

                if (firstShow && !StringUtils.isEmpty(initialCityCode)) {
                    int codeIndex = findCityIndex(initialCityCode);
                    moveCityToFront(codeIndex);
                }
                // A new adapter is built because the list contents changed, and setupWheel puts
                // the wheel back on item 0.
                cityAdapter = new AreaAdapter(AreaPickerPopup.this.activity, (List) cities, 0, 16, 16);
                setupWheel(cityWheel, cityAdapter, 0);

                // loadCounties adds a blank record when the query for the empty parent code
                // returns nothing, so the county wheel still has one item.
                if (cities == null || cities.size() <= 0) { // 市级列表为空
                    loadCounties("");
                    countyAdapter = new AreaAdapter(AreaPickerPopup.this.activity, counties, 0, 16, 16);
                    setupWheel(countyWheel, countyAdapter, 0);
                } else {    // 有市级，则市级发生变化后，县级也需要变化
                    // The city wheel was just reset to 0, so this is the first city. During the
                    // first show that is the initial city moved to the front above.
                    String areacode1 = cities.get(cityWheel.getCurrentItem()).areacode;
                    loadCounties(areacode1);
                    if (firstShow && !StringUtils.isEmpty(initialCountyCode)) {
                        int codeIndex = findCountyIndex(initialCountyCode);
                        moveCountyToFront(codeIndex);
                    }
                    countyAdapter = new AreaAdapter(AreaPickerPopup.this.activity, counties, 0, 16, 16);
                    setupWheel(countyWheel, countyAdapter, 0);
                }
            }
        };
        provinceWheel.addChangingListener(provinceChangeListener);

        // Scrolling clears the idle flag that onClick checks, and the end of a scroll highlights
        // the selected name in the adapter.
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                provinceIdle = false;
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                UiUtils.highlightWheelItem(provinces.get(wheel.getCurrentItem()).areaname, provinceAdapter);
                provinceIdle = true;
            }
        });
    }

    private void setupCityWheel() {
        cityWheel = (WheelView) contentView.findViewById(R.id.picker_city_wheel);

        // Starts on the caller's city list. Each province change later replaces this adapter with
        // one built by the province listener.
        cityAdapter = new AreaAdapter(activity, cities, 0, 16, 16);
        setupWheel(cityWheel, cityAdapter, 0);


        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Picking a city reloads only the counties; the province wheel is left as it is.
                String code = cities.get(wheel.getCurrentItem()).areacode;
                loadCounties(code);
                if (firstShow && !StringUtils.isEmpty(initialCountyCode)) {
                    int codeIndex = findCountyIndex(initialCountyCode);
                    moveCountyToFront(codeIndex);
                }
                countyAdapter = new AreaAdapter(AreaPickerPopup.this.activity, counties, 0, 16, 16);
                setupWheel(countyWheel, countyAdapter, 0);
            }
        });

        cityWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                cityIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                UiUtils.highlightWheelItem(cities.get(wheel.getCurrentItem()).areaname, cityAdapter);
                cityIdle = true;
            }
        });


    }

    private void setupCountyWheel() {

        countyWheel = (WheelView) contentView.findViewById(R.id.picker_county_wheel);
        countyAdapter = new AreaAdapter(activity, counties, 0, 16, 16);
        setupWheel(countyWheel, countyAdapter, 0);


        // Counties are the last level, so a county change has nothing to reload.
        countyWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });

        countyWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                countyIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                UiUtils.highlightWheelItem(counties.get(wheel.getCurrentItem()).areaname, countyAdapter);
                countyIdle = true;
            }
        });

    }


    /**
     * Every caller passes item 0, so each adapter swap shows five rows starting at the first
     * record.
     */
    private void setupWheel(WheelView wheelView, AreaAdapter adapter, int item) {
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(5);
        wheelView.setCurrentItem(item);

    }

    void bindViews() {

        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);

        titleView = (TextView) contentView.findViewById(R.id.picker_title);
    }

    public void setSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    /**
     * code is a county-level area code. When it is empty the stored GPS code is used instead, and
     * when nothing resolves the first province is used. For example, if the province resolves to
     * index 5, record 5 is moved to index 0 and both the wheel and the adapter are set to 0.
     */
    public void showWithCode(String code) {
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);
        int provinceIndex;
        if (StringUtils.isEmpty(code)) {
            provinceIndex = findGpsAreaIndex();
        } else {
            initialCountyCode = code;

            provinceIndex = locateByName(code);

        }

        provinceAdapter.setCurrentIndex(provinceIndex);
        // A nonzero index fires provinceChangeListener, which loads that province's cities and
        // counties. moveProvinceToFront then sets the wheel back to 0, which fires again with the
        // same record now at 0.
        provinceWheel.setCurrentItem(provinceIndex);

        // 移动到最顶部
        moveProvinceToFront(provinceIndex);

        // On the first show the change listener has already put the initial city and county at the
        // front. Later shows do the same here, against the lists that listener loaded.
        if (firstShow) {
            // the wheel starts at 0, so no change event fires when the province is already first
            if (provinceIndex == 0) provinceChangeListener.onChanged(provinceWheel, 0, 0);
            firstShow = false;

        } else {
            // init city, county
            int cityIndex = findCityIndex(initialCityCode);
            cityAdapter.setCurrentIndex(cityIndex);
            cityWheel.setCurrentItem(cityIndex);

            // 移动到最顶部
            moveCityToFront(cityIndex);

            int countyIndex = findCountyIndex(initialCountyCode);

            moveCountyToFront(countyIndex);

        }
    }


    /**
     * Removes the record at the index and reinserts it at 0, shifting the earlier items down one
     * place. For example, [A,B,C] with index 2 becomes [C,A,B]. The index must be in range.
     */
    private void moveProvinceToFront(int provinceIndex) {
        if (provinces != null) {
            AreaRecord record = provinces.get(provinceIndex);
            provinces.remove(provinceIndex);
            provinces.add(0, record);
            provinceAdapter.setCurrentIndex(0);
            provinceWheel.setCurrentItem(0);
        }
    }

    /**
     * Returns early on a null or empty list, so a province without cities is skipped.
     */
    private void moveCityToFront(int cityIndex) {
        if (cities == null || cities.isEmpty()) return;
        AreaRecord record = cities.get(cityIndex);
        cities.remove(cityIndex);
        cities.add(0, record);
        cityAdapter.setCurrentIndex(0);
        cityWheel.setCurrentItem(0);
    }

    /**
     * Needs countyIndex to exist in counties. After any loadCounties call the list holds at least
     * one record.
     */
    private void moveCountyToFront(int countyIndex) {
        AreaRecord record = counties.get(countyIndex);
        counties.remove(countyIndex);
        counties.add(0, record);
        countyAdapter.setCurrentIndex(0);
        countyWheel.setCurrentItem(0);
    }

    /**
     * Reads the stored GPS code and resolves it as a county: its parent is the city record, and
     * that record's parentcode is the province searched for. If any step yields nothing, it
     * returns 0 and leaves the initial codes unchanged.
     */
    int findGpsAreaIndex() {
        String userCity = ConfigStore.getString("GPS_AD_CODE");
        if (!StringUtils.isEmpty(userCity)) {
            String provinceCode = LocalDataHelper.getParentAreaCode(userCity);
            if (!StringUtils.isEmpty(provinceCode)) {
                AreaRecord province = LocalDataHelper.findArea(provinceCode);
                if (province != null) {
                    initialCityCode = province.areacode;

                    initialCountyCode = userCity;
                    return findProvinceIndex(province.parentcode);
                }
            }
        }

        return 0;
    }

    /**
     * Uses the same resolution chain as findGpsAreaIndex, but for the given code instead of the
     * stored GPS code.
     */
    private int locateByName(String area) {
        String provinceCode = LocalDataHelper.getParentAreaCode(area);
        if (!StringUtils.isEmpty(provinceCode)) {
            AreaRecord province = LocalDataHelper.findArea(provinceCode);
            if (province != null) {
                initialCityCode = province.areacode;

                initialCountyCode = area;
                return findProvinceIndex(province.parentcode);
            }
        }
        return 0;
    }


    /**
     * Linear search by areacode. It returns 0 for an empty code or no match, so index 0 is also
     * the fallback; findCountyIndex and findCityIndex below follow the same rule.
     */
    private int findProvinceIndex(String parentCode) {
        int provinceIndex = 0;
        if (!StringUtils.isEmpty(parentCode)) {
            for (int i = 0; i < provinces.size(); i++) {
                if (parentCode.equals(provinces.get(i).areacode)) {
                    provinceIndex = i;
                    break;
                }
            }
        }
        return provinceIndex;
    }
    private int findCountyIndex(String parentcode) {
        int index = 0;
        if (!StringUtils.isEmpty(parentcode)) {
            for (int i = 0; i < counties.size(); i++) {
                if (parentcode.equals(counties.get(i).areacode)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private int findCityIndex(String parentcode) {
        int index = 0;
        if (!StringUtils.isEmpty(parentcode)) {
            for (int i = 0; i < cities.size(); i++) {
                if (parentcode.equals(cities.get(i).areacode)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    public void setTitle(String title) {
        // Empty titles are ignored, so the layout's own title stays.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // Both buttons do nothing while any wheel is still scrolling, because the current
                // item could still change.
                if (provinceIdle && cityIdle && countyIdle) {
                    String provinceCode = provinces.get(provinceWheel.getCurrentItem()).areacode;
                    String provinceName = provinces.get(provinceWheel.getCurrentItem()).areaname;

                    // City and county fall back to empty strings when their lists are null or
                    // empty. The province list is read without that check.
                    String cityCode = "";
                    String cityName = "";
                    if (cities != null && cities.size() > 0) {
                        cityCode = cities.get(cityWheel.getCurrentItem()).areacode;
                        cityName = cities.get(cityWheel.getCurrentItem()).areaname;
                    }

                    String countyCode = "";
                    String countyName = "";
                    if (counties != null && counties.size() > 0) {
                        countyCode = counties.get(countyWheel.getCurrentItem()).areacode;
                        countyName = counties.get(countyWheel.getCurrentItem()).areaname;
                    }

                    // setSelectListener must have been called before OK is pressed, because the
                    // listener is used here directly.
                    listener.onAreaSelected(provinceCode,provinceName,cityCode, cityName, countyCode, countyName);
                    dismiss();
                }

                break;
            case R.id.picker_cancel:
                if (provinceIdle && cityIdle && countyIdle) {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Refills cities in place with the datalevel 2 rows whose parentcode is provinceCode.
     */
    private void loadCities(String provinceCode) {

        if (cities != null) {
            cities.clear();
        }
        List<AreaRecord> records = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2), provinceCode);
        cities.addAll(records);
    }
    /**
     * Creates the list if it is missing, then refills it with the datalevel 3 rows under cityCode.
     * A blank record is added when nothing matches, so the county list is never left empty.
     */
    private void loadCounties(String cityCode) {
        if (counties == null) {
            counties = new ArrayList<>();
        }
        counties.clear();

        List<AreaRecord> records = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(3), cityCode);
        if (records.size() == 0) { // make default empty value
            records.add(new AreaRecord("", "",0, 0, ""));
        }

        counties.addAll(records);
    }

    /**
     * Receives the final selection. The city and county values are empty strings when their level
     * had no entries.
     */
    public interface AreaSelectListener {
        void onAreaSelected(String provinceCode, String provinceName, String cityCode, String cityName, String countyCode, String countyName);

    }

}
