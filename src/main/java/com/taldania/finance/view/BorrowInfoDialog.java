/*
 * Shows a bottom dialog for drilling down through a tree of JFBorrowInfoRecord rows stored
 * locally, keyed by data type, level and parent code. The caller fills the first list with
 * loadItems. Each tap on a record (onRecordClick) queries that record's children. If it has
 * children they replace the list; if it has none, the record's code and name go to the
 * SelectListener and the dialog closes. The parallel names and codes lists act as a stack of the
 * chosen path, which the back view pops one level at a time. The animating flag blocks taps while
 * a list animation runs.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.RegisterBorrowInfoAdapter;
import com.taldania.finance.dao.JFBorrowInfoRecord;

import java.util.ArrayList;

public class BorrowInfoDialog extends Dialog implements View.OnClickListener, RegisterBorrowInfoAdapter.RecordClickListener {

    /**
     * Share of the screen height given to the dialog: on a 1920-pixel-tall display the window is
     * (int)(1920 * 0.45) = 864 pixels.
     */
    private float heightRatio = 0.45f;

    private int dataType;
    private View backView;
    private TextView leftText;
    private TextView titleText;
    private ImageView cancelImage;
    private RecyclerView recyclerView;

    private Context context;
    /**
     * Lets runListAnimation skip the animation once, so the list shown by the first loadItems call
     * with a positive dataType appears without sliding.
     */
    private boolean firstShow;
    /**
     * Set while a layout animation runs, so record taps are ignored until it ends.
     */
    private boolean animating;
    /**
     * Depth of the list now shown: tapping a record whose dataLevel is 1 sets it to 2; dismissing
     * or picking a leaf resets it to 0.
     */
    private int level = 0;
    /**
     * Stack of the codes of the records tapped on the way down; back navigation pops it and reads
     * the new top as the parent code to reload.
     */
    private ArrayList<String> codes = new ArrayList<String>();
    /**
     * Stack of the names of the records tapped; its last entry labels the header and is passed to
     * the listener when a leaf is picked.
     */
    private ArrayList<String> names = new ArrayList<String>();
    private RegisterBorrowInfoAdapter adapter;
    private SelectListener selectListener;

    public BorrowInfoDialog(@NonNull Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        // setupWindow runs before firstShow is set, so building the views does not consume the
        // skipped first animation.
        setupWindow();
        firstShow = true;
    }

    private void setupWindow() {
        setContentView(R.layout.dialog_register_borrow_info);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Fixed at construction from the display height and never recomputed, so a later change to
        // heightRatio does not resize the window.
        lp.height = (int) (dm.heightPixels * heightRatio);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        findViews();
        initAdapter();
        // On any dismissal, whether by cancel, by tapping outside or after a leaf is picked, the
        // level and the name path are reset for the next showing.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                level = 0;
                names.clear();
            }
        });
    }

    private void runListAnimation(boolean isEnter) {
        // The first load is shown without animation
        if (firstShow) {
            firstShow = false;
            return;
        }
        // Going deeper slides in from one side and reloading through loadItems slides in from the
        // other, so forward and back moves look different.
        int layout = isEnter ? R.anim.layout_animation_slide_left : R.anim.layout_animation_slide_right;
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, layout);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.startLayoutAnimation();
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation once it ends leaves the items in their final place before
                // taps are allowed again.
                recyclerView.clearAnimation();
                animating = false;
            }
        });
    }

    private void findViews() {
        backView = findViewById(R.id.view_back);
        leftText = (TextView) findViewById(R.id.tv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        cancelImage = (ImageView) findViewById(R.id.img_cancel);
        recyclerView = (RecyclerView) findViewById(R.id.recy_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        backView.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
    }

    private void initAdapter() {
        adapter = new RegisterBorrowInfoAdapter();
        adapter.setOnRecordClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * All three filters are bound as strings. Top-level rows are matched with an empty parentCode,
     * which is what back navigation passes at level 1.
     */
    private ArrayList<JFBorrowInfoRecord> queryRecords(int dataTyep, int level, String parentCode) {
        return (ArrayList<JFBorrowInfoRecord>) JFBorrowInfoRecord.find(JFBorrowInfoRecord.class,
                "dataType = ? and dataLevel = ? and parentCode = ?", String.valueOf(dataTyep), String.valueOf(level), parentCode);
    }

    /**
     * Replaces the list with the matching rows and remembers dataType, so later drill-down and
     * back steps query the same category.
     */
    public void loadItems(int dataType, int level, String parentCode) {
        this.dataType = dataType;
        ArrayList<JFBorrowInfoRecord> records = queryRecords(dataType, level, parentCode);
        adapter.setRecords(records);
        // Only positive types have a title: dataType 1 reads entry 0 of the string array. A type
        // below 1 leaves the title alone, skips the animation and does not use up firstShow.
        if (dataType >= 1) {
            String[] stringArray = context.getResources().getStringArray(R.array.jf_loan_info_array);
            titleText.setText(stringArray[dataType - 1]);
            runListAnimation(false);
        }
    }

    @Override
    public void onRecordClick(JFBorrowInfoRecord record) {
        // Ignoring taps mid-animation keeps the stacks from being pushed twice while the previous
        // list is still sliding in.
        if (animating) {
            return;
        }
        // The next level is the tapped record's level plus one, and the record's code is the
        // parent to look up. Example: tapping code A at level 1 queries level 2 rows whose
        // parentCode is A.
        level = record.dataLevel + 1;
        names.add(record.name);
        codes.add(record.code);
        ArrayList<JFBorrowInfoRecord> records = queryRecords(dataType, level, record.code);
        // An empty result means the tapped record is a leaf, so selection ends here.
        if (records.size() > 0) {
            showRecords(records);
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < names.size(); i++) {
                stringBuffer.append(names.get(i));
            }
            // The listener is called without a null check, so setSelectListener must be called
            // before a leaf can be tapped. The name passed is the one just pushed, which equals
            // record.name.
            selectListener.onLevelSelected(record.code, names.get(names.size() - 1));
            level = 0;
            dismiss();
        }
        // Runs after both branches, so the header also updates after a leaf is picked.
        refreshHeader();
    }

    /**
     * From level 2 down, the title is hidden and the back view is shown, labelled with the last
     * chosen name. At level 1 or 0 the title shows instead.
     */
    private void refreshHeader() {
        if (names.size() > 0) {
            leftText.setText(names.get(names.size() - 1));
        }
        titleText.setVisibility(level > 1 ? View.GONE : View.VISIBLE);
        backView.setVisibility(level > 1 ? View.VISIBLE : View.GONE);
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public void showRecords(ArrayList<JFBorrowInfoRecord> records) {
        adapter.setRecords(records);
        runListAnimation(true);
    }

    /**
     * Receives the code and name of the leaf record the user finally picks.
     */
    public interface SelectListener {
        public void onLevelSelected(String code, String name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cancel:
                dismiss();
                break;
            case R.id.view_back:
                // Back does nothing at level 1 or 0. Example: at level 3 with codes [A, B], it
                // pops to [A], sets level 2 and reloads A's children. At level 2 it pops to an
                // empty stack and reloads level 1 with an empty parent code.
                if (level > 1) {
                    names.remove(names.size() - 1);
                    codes.remove(codes.size() - 1);
                    this.level--;
                    loadItems(dataType, level, level == 1 ? "" : codes.get(codes.size() - 1));
                    refreshHeader();
                }
                break;
        }
    }

    /**
     * Takes no action when window focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
