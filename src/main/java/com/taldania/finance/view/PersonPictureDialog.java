/*
 * Bottom-sheet dialog offering cancel, take picture or pick from the gallery for a person's photo.
 * Cancel closes the dialog. The gallery button starts the system image picker through the host
 * activity with request code 1, so the result arrives in that activity's onActivityResult. The
 * take-picture button only forwards the click to a listener the caller supplied, and the dialog
 * stays open on both the gallery and camera paths.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taldania.finance.R;

/**
 * <pre>
 *     desc   : 个人照片对话框
 * </pre>
 */
public class PersonPictureDialog extends Dialog implements View.OnClickListener {
    /**
     * The constructor casts the given context, so the dialog has to be built with an Activity.
     */
    private Activity activity;
    private View.OnClickListener listener;

    public PersonPictureDialog(Context context) {
        super(context, R.style.SystemDialog);
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_person_picture_options,
                null);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // The window takes its size from the inflated root view's own layout parameters and is
        // pinned to the bottom center.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        window.setLayout(params.width, params.height);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        bindListeners();
    }

    void bindListeners() {
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_take_picture).setOnClickListener(this);
        findViewById(R.id.dialog_picker_gallery).setOnClickListener(this);
    }

    public void setTakePictureListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_picker_gallery:
                // ACTION_PICK on the external images URI with an image MIME type lets the user
                // choose any stored image.
                Intent pickerIntent = new Intent(Intent.ACTION_PICK, null);
                pickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // Request code 1 is how the host activity tells this pick apart from its other
                // results.
                activity.startActivityForResult(pickerIntent, 1);
                break;
            case R.id.dialog_take_picture:
                // With no listener set, a take-picture tap does nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
                break;
        }
    }

}
