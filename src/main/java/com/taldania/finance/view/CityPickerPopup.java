/*
 * Shows a bottom popup with two linked wheels, provinces and cities, and reports the chosen codes
 * and names to a listener. Turning the province wheel reloads the shared city list from the
 * AreaRecord store and rebinds the city wheel. showWithSelection dims the activity and picks a
 * start from either a given city code or the saved GPS area code. It then moves the chosen
 * province, and the chosen city where found, to the top of their lists, so both wheels open on row
 * 0. The firstLoad flag separates the first opening, where the province listener places the city,
 * from later ones.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.AreaAdapter;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.utils.LocalDataHelper;
import com.taldania.finance.utils.UiUtils;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class CityPickerPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Activity activity;
    private TextView titleView;
    private WheelView provinceWheel;
    /**
     * Kept in a field so that showWithSelection can invoke it directly when the wheel does not
     * move.
     */
    private OnWheelChangedListener provinceChangeListener;
    private WheelView cityWheel;
    private List<AreaRecord> provinces;
    /**
     * One list object serves every city adapter and is reloaded in place by loadCities, so
     * adapters built earlier see the same contents.
     */
    private List<AreaRecord> cities;
    private boolean provinceIdle = true;
    private boolean cityIdle = true;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    /**
     * Filled by resolveLocation with the located city's own area code on the first opening. The
     * province listener looks it up in the city list.
     */
    private String savedProvinceCode = null;
    /**
     * Set when showWithSelection receives a city code. The province listener uses it on the first
     * opening when savedProvinceCode is empty.
     */
    private String savedCityCode = null;
    private boolean firstLoad = true;
    private WindowManager.LayoutParams windowParams;
    private OnAreaSelectedListener listener;

    public CityPickerPopup(Activity context, List<AreaRecord> provinces,
                           List<AreaRecord> cities) {
        super(context);
        this.activity = context;
        this.provinces = provinces;
        this.cities = cities;

        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_city_picker, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dialog_enter_exit_style);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A release above the top of the pop_layout view dismisses the popup. Returning true
        // consumes every touch on the content view.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int bottom = CityPickerPopup.this.contentView.findViewById(
                        R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < bottom) {
                        CityPickerPopup.this.dismiss();
                    }
                }
                return true;
            }
        });
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.7 dim applied in showWithSelection and hides the keyboard.
                ActivityUtils.hideSoftInput(CityPickerPopup.this.activity);
                windowParams = CityPickerPopup.this.activity.getWindow()
                        .getAttributes();
                windowParams.alpha = 1f;
                CityPickerPopup.this.activity.getWindow()
                        .setAttributes(windowParams);
            }
        });

        this.setupViews();
        this.setupWheels();
    }

    /**
     * Moves the city at cityPos to index 0 and selects row 0; for example, [A, B, C] with cityPos
     * 2 becomes [C, A, B]. On an empty list only the selection is reset.
     */
    private void moveCityToTop(int cityPos) {
        if (!this.cities.isEmpty()) {
            AreaRecord city = this.cities.get(cityPos);
            this.cities.remove(cityPos);
            this.cities.add(0, city);
        }
        this.cityAdapter.setCurrentIndex(0);
        this.cityWheel.setCurrentItem(0);
    }

    private void setupWheel(WheelView wheel, AreaAdapter adapter,
                            int currentItem) {
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(currentItem);
    }

    /**
     * 设置滚轮信息
     */
    private void setupWheels() {
        this.provinceWheel = (WheelView) this.contentView
                .findViewById(R.id.picker_province_wheel);
        this.provinceAdapter = new AreaAdapter(
                this.activity, this.provinces, 0, 16, 16);
        this.setupWheel(this.provinceWheel, this.provinceAdapter, 0);
        this.provinceChangeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wv, int oldValue, int newValue) {
                // Reads the wheel's current row rather than newValue, then reloads the shared city
                // list with that province's cities.
                String parentCode = CityPickerPopup.this.provinces.get(
                        wv.getCurrentItem()).areacode;
                CityPickerPopup.this.loadCities(parentCode);
                // A fresh adapter over the reloaded list. It is bound at the end of this listener,
                // which also puts the city wheel back on row 0.
                CityPickerPopup.this.cityAdapter = new AreaAdapter(
                        CityPickerPopup.this.activity, CityPickerPopup.this.cities, 0, 16, 16);
                // Only on the first opening is the preselected city moved to the top here; on
                // later openings showWithSelection moves it after this listener has run.
                if (CityPickerPopup.this.firstLoad) {
                    int cityPos = 0;
                    // The GPS city code takes precedence over a code supplied by the caller. With
                    // neither, position 0 is moved, which leaves the order unchanged.
                    if (!StringUtils.isEmpty(CityPickerPopup.this.savedProvinceCode)) {
                        cityPos = CityPickerPopup.this.findCityIndex(CityPickerPopup.this.savedProvinceCode);
                    } else if (!StringUtils.isEmpty(CityPickerPopup.this.savedCityCode)) {
                        cityPos = CityPickerPopup.this.findCityIndex(CityPickerPopup.this.savedCityCode);
                    }
                    CityPickerPopup.this.moveCityToTop(cityPos);
                }
                CityPickerPopup.this.setupWheel(CityPickerPopup.this.cityWheel,
                        CityPickerPopup.this.cityAdapter, 0);
            }
        };
        this.provinceWheel.addChangingListener(this.provinceChangeListener);
        this.provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wv) {
                CityPickerPopup.this.provinceIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wv) {
                // After scrolling stops, the province name at the settled row is highlighted, and
                // only then is the wheel marked idle.
                UiUtils.highlightWheelItem(
                        CityPickerPopup.this.provinces.get(wv.getCurrentItem()).areaname,
                        CityPickerPopup.this.provinceAdapter);
                CityPickerPopup.this.provinceIdle = true;
            }
        });

        this.cityWheel = (WheelView) this.contentView
                .findViewById(R.id.picker_city_wheel);
        this.cityAdapter = new AreaAdapter(this.activity,
                this.cities, 0, 16, 16);
        this.setupWheel(this.cityWheel, this.cityAdapter, 0);
        this.cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wv, int oldValue, int newValue) {
                // not use
            }
        });
        this.cityWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wv) {
                CityPickerPopup.this.cityIdle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wv) {
                // The city wheel follows the same idle and highlight handling as the province
                // wheel.
                UiUtils.highlightWheelItem(
                        CityPickerPopup.this.cities.get(
                                wv.getCurrentItem()).areaname,
                        CityPickerPopup.this.cityAdapter);
                CityPickerPopup.this.cityIdle = true;
            }
        });
    }

    /**
     * 把序号对应的省移到数据列表的最前面
     */
    private void moveProvinceToTop(int provincePos) {
        // Moves the province at provincePos to index 0 and selects it; for example, [P1, P2, P3]
        // with provincePos 1 becomes [P2, P1, P3]. The list is the object passed to the
        // constructor, so it keeps this order on later openings.
        if (this.provinces != null) {
            AreaRecord province = this.provinces.get(provincePos);
            this.provinces.remove(provincePos);
            this.provinces.add(0, province);
            this.provinceAdapter.setCurrentIndex(0);
            // When this changes the selected row, the province listener runs and reloads the
            // cities of the province now at the top.
            this.provinceWheel.setCurrentItem(0);
        }
    }

    private int findProvinceIndex(String provinceCode) {
        // An empty code or no match gives 0, the first province.
        int provincePos = 0;
        if (!StringUtils.isEmpty(provinceCode)) {
            for (int i = 0; i < this.provinces.size(); i++) {
                if (provinceCode.equals(this.provinces.get(i).areacode)) {
                    provincePos = i;
                    break;
                }
            }
        }
        return provincePos;
    }

    /**
     * 根据GPS的定位定位到当前位置
     */
    private int[] resolveLocation() {
        // Both positions stay 0 if any step fails: no saved GPS area code, no parent code for it,
        // or no matching area record.
        int[] locations = new int[]{0, 0};
        String adCode = ConfigStore
                .getString("GPS_AD_CODE");
        if (!StringUtils.isEmpty(adCode)) {
            // The saved GPS area code is mapped to its parent code, which is taken as the city;
            // that city's own parentcode then locates the province.
            String cityCode = LocalDataHelper
                    .getParentAreaCode(adCode);
            if (!StringUtils.isEmpty(cityCode)) {
                AreaRecord city = LocalDataHelper
                        .findArea(cityCode);
                if (city != null) {
                    // 第一次加载需要保存直辖市的省code
                    locations[0] = this.findProvinceIndex(city.parentcode);
                    if (this.firstLoad) {
                        this.savedProvinceCode = city.areacode;
                    }

                    // The search runs over whichever cities are loaded at that moment, so it only
                    // matches when they belong to the located province.
                    locations[1] = this.findCityIndex(city.areacode);
                }
            }
        }
        return locations;
    }

    private int findCityIndex(String cityCode) {
        // An empty code or no match gives 0.
        int cityPos = 0;
        if (!StringUtils.isEmpty(cityCode)) {
            for (int i = 0; i < this.cities.size(); i++) {
                if (cityCode.equals(this.cities.get(i).areacode)) {
                    cityPos = i;
                    break;
                }
            }
        }
        return cityPos;
    }

    void setupViews() {
        this.contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        this.contentView.findViewById(R.id.picker_cancel)
                .setOnClickListener(this);
        this.titleView = (TextView) this.contentView
                .findViewById(R.id.picker_title);
        this.titleView.setText(R.string.bank_bind_dialog_city_title);
    }

    public void setListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    public void loadCities(String provinceCode) {
        // Clears the list in place instead of replacing it, so every adapter holding this list
        // sees the reloaded contents.
        if (this.cities != null) {
            this.cities.clear();
        }
        // Selects records at data level 2 whose parent code equals the given province code.
        List<AreaRecord> cityList = AreaRecord.find(
                AreaRecord.class, "datalevel = ? and parentcode = ?",
                String.valueOf(2), provinceCode);
        this.cities.addAll(cityList);
    }

    /**
     * 打开城市选择器
     */
    public void showWithSelection(String provinceCode, String cityCode) {
        // 设置透明度
        windowParams = this.activity.getWindow().getAttributes();
        // Dims the activity while the popup is open; the dismiss listener restores it.
        windowParams.alpha = 0.7f;
        this.activity.getWindow().setAttributes(windowParams);

        int provincePos;
        int cityPos;
        // With no city code, the start comes from the GPS location. Otherwise the province comes
        // from provinceCode, and the city code is stored for the province listener.
        if (StringUtils.isEmpty(cityCode)) {
            // 定位当前位置
            int[] locations = this.resolveLocation();
            provincePos = locations[0];
            cityPos = locations[1];
        } else {
            // 不需要定位直接找到城市的位置
            // 第一次加载的时候不需要，因为在选中省的时候去加载市列表
            // 此时直接设置保存的城市就好
            this.savedCityCode = cityCode;
            provincePos = this.findProvinceIndex(provinceCode);
            cityPos = this.findCityIndex(cityCode);
        }

        this.provinceAdapter.setTextSize(16);
        this.cityAdapter.setTextSize(16);

        // When provincePos is not 0, the selection changes twice on the first opening: once to
        // provincePos and once back to 0 after the move. Each change runs the province listener,
        // and while firstLoad is true each run places the preselected city at the top.
        this.provinceAdapter.setCurrentIndex(provincePos);
        this.provinceWheel.setCurrentItem(provincePos);
        this.moveProvinceToTop(provincePos);

        if (this.firstLoad) {
            if (provincePos == 0) {
                // The wheel was already on item 0, so the province listener did not run.
                this.provinceChangeListener.onChanged(this.provinceWheel, 0, 0);
            }
            // On the first open the city has now been moved to the top, so it is not moved again
            // here.
            this.firstLoad = false;
        } else {
            // 从第二次加载开始，需要移动市列表
            cityPos = StringUtils.isEmpty(cityCode)
                    ? this.resolveLocation()[1] : this.findCityIndex(cityCode);
            this.moveCityToTop(cityPos);
        }
    }

    public void setTitle(String title) {
        // An empty title keeps the text set in setupViews.
        if (!StringUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_cancel:
                // Both wheels must have stopped scrolling before either button acts.
                if (this.cityIdle && this.provinceIdle) {
                    this.dismiss();
                }
                break;
            case R.id.picker_ok:
                if (this.cityIdle && this.provinceIdle) {
                    String provinceCode = this.provinces.get(
                            this.provinceWheel.getCurrentItem()).areacode;
                    String provinceName = this.provinces.get(
                            this.provinceWheel.getCurrentItem()).areaname;
                    String cityCode = "";
                    String cityName = "";
                    // If the province has no cities, the listener receives empty strings for the
                    // city code and name.
                    if (this.cities != null && this.cities.size() > 0) {
                        cityCode = this.cities.get(
                                this.cityWheel.getCurrentItem()).areacode;
                        cityName = this.cities.get(
                                this.cityWheel.getCurrentItem()).areaname;
                    }
                    // The listener must have been set before OK is pressed.
                    this.listener.onAreaSelected(provinceCode, provinceName,
                            cityCode, cityName);
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * 城市事件监听器
     */
    public interface OnAreaSelectedListener {
        /**
         * 选择了城市
         */
        void onAreaSelected(String provinceCode, String provinceName,
                            String cityCode, String cityName);
    }
}
