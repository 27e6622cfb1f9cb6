/*
 * Shows a caller-supplied bank adapter as a three-column grid in a full-width dialog anchored to
 * the top of the screen. The constructor stores the adapter and casts the context to Activity
 * before calling initView, because initView needs both. It uses the activity for the screen height
 * and the layout manager, and the adapter for the list. The window's height and top offset are
 * fractions of the screen height, applied once in initView and adjustable later through
 * setWindowSize.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.BankSupportAdapter;
import com.taldania.finance.helper.FullyGridLayoutManager;
import com.taldania.finance.utils.ScreenUtils;

public class BankSupportDialog extends Dialog implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    private TextView titleView;
    private ImageView closeView;
    private RecyclerView bankList;

    private Activity activity;
    private BankSupportAdapter adapter;


    public BankSupportDialog(Context context, BankSupportAdapter adapter) {
        super(context, R.style.SystemDialog);
        this.adapter = adapter;
        // The context must be an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        initView();
        initData();
    }

    /**
     * Field initializers run before the constructor body, so initView already sees 0.6 and 0.15
     * here.
     */
    private double widthRatio = 0.6;
    private double heightRatio = 0.15;


    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_support_bank);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setWindowSize(widthRatio,heightRatio);
        titleView = (TextView) findViewById(R.id.dialog_title);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        bankList = (RecyclerView) findViewById(R.id.rv_support_bank);
        bankList.setVisibility(View.VISIBLE);
        bankList.setLayoutManager(new FullyGridLayoutManager(activity, 3));
        bankList.setAdapter(adapter);
    }

    void initData(){

    }


    /**
     * Both ratios are fractions of the screen height: width sets the window's height and height
     * sets its offset from the top. Values outside (0, 1] fall back to the defaults. For example,
     * on a 2000 px tall screen the defaults give a 1200 px tall window placed 300 px below the
     * top.
     */
    public void setWindowSize(double width , double height){
        if (width<= 0 || width>1){
            width = widthRatio;
        }
        if (height<= 0 || height>1){
            height = heightRatio;
        }

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int screenHeight = ScreenUtils.getScreenHeight(activity);


        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (int) (screenHeight*width);
        // With TOP gravity, params.y is measured down from the top edge, not from the center.
        params.gravity = Gravity.TOP;
        params.y = (int) (screenHeight*height);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
    }

    void close(){
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the close icon is bound here; back and outside touches also close the dialog
            // because it is cancelable.
            case R.id.iv_close:
                close();
                break;

        }
    }
}
