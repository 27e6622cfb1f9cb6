/*
 * Tracks five account-opening steps (ID card, bank, basic info, contact, video), each stored as a
 * status code at indices 0 to 4 of statusList. setStatusList(list, curr) colors each step's flag
 * from its status and then marks step curr as in progress. tryAdvance looks for the next step
 * still to be filled, marks the clicked step finished, and opens ArchivesActivity for that step,
 * passing the same list. statusList stays null until one of the setters runs, so the status
 * queries need it set first.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.utils.FragmentFactory;

import java.util.ArrayList;

/**
 * 开户流程的进度标识
 */
public class OpenAccountFlagLinearLayout extends LinearLayout {
    private TextView idCardFlag;
    private TextView bankFlag;
    private TextView basicFlag;
    private TextView contactFlag;
    private TextView videoFlag;
    private Context context;
    // 0 未填写, 1 正在填, 2 已填写, 3待修改4已提交
    public final int statusUnfinished = 0;
    public final int statusDoIt = 1;
    public final int statusFinished = 2;
    public final int statusRevised = 3;
    public final int statusSubmitted = 4;
    private ArrayList<Integer> statusList;

    public int getStatus(int position) {
        return statusList.get(position);
    }

    public boolean isFinished(int step) {
        // It is true when that step holds statusFinished.
        return statusList.get(step) == 2;
    }

    // 之后的步骤是否已经完成
    public boolean hasFinishedAfter(int clickCurr) {
        // True as soon as any later index holds statusFinished; the clicked step itself and the
        // earlier ones are not checked.
        boolean found = false;
        for (int i = 0; i < statusList.size(); i++) {
            int status = statusList.get(i);
            if (i > clickCurr) {
                if (status == statusFinished) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    //尝试前进
    public boolean tryAdvance(int clickCurr) {
        // Finds the first later step that is unfinished, or revised while the setting
        // IS_MODIFY_FOR_NO_REASON is true. With [2,0,0,0,0] and clickCurr 0, index 1 matches:
        // index 0 is set to finished and step 1 is opened. When nothing matches, the list is left
        // unchanged and false is returned.
        boolean found = false;
        for (int i = 0; i < statusList.size(); i++) {
            int status = statusList.get(i);
            if (i > clickCurr) {
                if (status == statusUnfinished || (status == statusRevised&&
                        AppSettings.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON"))) {
                    // This writes to the list object passed to setStatusList, which is then put
                    // into the bundle, so the change travels with it.
                    statusList.set(clickCurr,statusFinished);
                    openArchives(i);
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private void openArchives(int which) {
        // Each step index opens ArchivesActivity with its own fixed code; any index outside 0 to 4
        // opens nothing.
        Bundle bundle = new Bundle();
        bundle.putInt("from",getFrom());
        bundle.putIntegerArrayList("statusList", statusList);
        if (which == 0) {
            FragmentFactory.openActivityWithBundle(context, ArchivesActivity.class, 12, bundle);
        } else if (which == 1) {
            FragmentFactory.openActivityWithBundle(context, ArchivesActivity.class, 9, bundle);
        } else if (which == 2) {
            FragmentFactory.openActivityWithBundle(context, ArchivesActivity.class, 13, bundle);
        } else if (which == 3) {
            FragmentFactory.openActivityWithBundle(context, ArchivesActivity.class, 15, bundle);
        } else if (which == 4) {
            FragmentFactory.openActivityWithBundle(context, ArchivesActivity.class, 16, bundle);
        }
    }

    public ArrayList<Integer> getStatusList() {
        return statusList;
    }

    public void setStatusList(ArrayList<Integer> statusList) {
        // Only stores the list and does not recolor the flags; the two-argument form does both.
        this.statusList = statusList;
    }

    public OpenAccountFlagLinearLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OpenAccountFlagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    public OpenAccountFlagLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    void initView() {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_open_account_flag, this);
        idCardFlag = (TextView) findViewById(R.id.tv_id_card_flag);
        bankFlag = (TextView) findViewById(R.id.tv_bank_flag);
        basicFlag = (TextView) findViewById(R.id.tv_basic_flag);
        contactFlag = (TextView) findViewById(R.id.tv_contact_flag);
        videoFlag = (TextView) findViewById(R.id.tv_video_flag);
    }

    /**
     * 获取从哪里跳转过来
     *
     * @return def:2
     */
    public int getFrom() {
        return from;
    }

    /**
     * 设置从哪里跳转过来
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Passed under the "from" key in every bundle from openArchives.
     */
    private int from = 2;

    /**
     * 把0，1，2，3 的值set到flag中
     */
    void setIDCardFlag(int which) {
        // 0 and 1 get their own colors, 2 and 3 share the finished color, and 4 matches no branch.
        // The other four flag setters follow the same mapping.
        if (which == statusUnfinished) {
            idCardFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_unfinished));
        } else if (which == statusDoIt) {
            idCardFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_do_it));
        } else if (which == statusFinished || which == statusRevised) {
            idCardFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_finished));
        }
    }

    /**
     * 把0，1，2，3 的值set到flag中
     */
    void setBankFlag(int which) {
        if (which == statusUnfinished) {
            bankFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_unfinished));
        } else if (which == statusDoIt) {
            bankFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_do_it));
        } else if (which == statusFinished || which == statusRevised) {
            bankFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_finished));
        }
    }

    /**
     * 把0，1，2，3 的值set到flag中
     */
    void setBasicFlag(int which) {
        if (which == statusUnfinished) {
            basicFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_unfinished));
        } else if (which == statusDoIt) {
            basicFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_do_it));
        } else if (which == statusFinished || which == statusRevised) {
            basicFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_finished));
        }
    }

    /**
     * 把0，1，2，3 的值set到flag中
     */
    void setContactFlag(int which) {
        if (which == statusUnfinished) {
            contactFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_unfinished));
        } else if (which == statusDoIt) {
            contactFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_do_it));
        } else if (which == statusFinished || which == statusRevised) {
            contactFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_finished));
        }
    }

    /**
     * 把0，1，2，3 的值set到flag中
     */
    void setVideoFlag(int which) {
        if (which == statusUnfinished) {
            videoFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_unfinished));
        } else if (which == statusDoIt) {
            videoFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_do_it));
        } else if (which == statusFinished || which == statusRevised) {
            videoFlag.setBackgroundColor(this.context.getResources().getColor(R.color.color_finished));
        }
    }

    public void setStatusList(ArrayList<Integer> statusList, int currStatus) {
        this.statusList = statusList;
        // Indices 0 to 4 are read in order, so the list needs at least five entries.
        setIDCardFlag(this.statusList.get(0));
        setBankFlag(this.statusList.get(1));
        setBasicFlag(this.statusList.get(2));
        setContactFlag(this.statusList.get(3));
        setVideoFlag(this.statusList.get(4));

        // Runs after the status colors, so the current step shows as in progress whatever its
        // stored status.
        setCurrShow(currStatus);
    }

    void setCurrShow(int currStatus) {
        if (currStatus == 0) {
            setIDCardFlag(statusDoIt);
        } else if (currStatus == 1) {
            setBankFlag(statusDoIt);
        } else if (currStatus == 2) {
            setBasicFlag(statusDoIt);
        } else if (currStatus == 3) {
            setContactFlag(statusDoIt);
        } else if (currStatus == 4) {
            setVideoFlag(statusDoIt);
        }
    }
}
