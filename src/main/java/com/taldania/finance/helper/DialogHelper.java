package com.taldania.finance.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.adapter.BankSupportAdapter;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.model.MenuOptionInfo;
import com.taldania.finance.model.VersionInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.utils.UrlHandler;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.BankPickerPopup2;
import com.taldania.finance.view.BankSupportDialog;
import com.taldania.finance.view.BorrowInfoDialog;
import com.taldania.finance.view.CallCancelDialog;
import com.taldania.finance.view.PhoneDialog;
import com.taldania.finance.view.PushPermissionDialog;
import com.taldania.finance.view.WebContentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dialogs that web pages (WebBridge) and a few pages open. Where a dialog answers a page,
 * the answer goes to the page's callback through WebBridge.callJs.
 */
public class DialogHelper {

    /**
     * force 1 shows the update dialog without a cancel button; otherwise it can be put off (the
     * same choice MoreInfoFragment makes).
     */
    public static void showVersionDialog(Activity activity, VersionInfo info) {
        if (info.force == 1) {
            UiUtils.showUpdateDialog(activity, info, true);
        } else {
            UiUtils.showVersionUpdateDialog(activity, info);
        }
    }

    /**
     * A message with one button; the button answers "true" to the callback. The page's
     * buttonType has one style here.
     */
    public static void showAlertDialog(String message, String title, String button, String buttonType,
                                       final String callbackName, Activity activity, final WebBridge bridge) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setTitleVisible(StringUtils.isNotEmpty(title));
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setOkButton(button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (StringUtils.isNotEmpty(callbackName)) {
                    bridge.callJs("true", callbackName);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the user to turn notifications on (the page's checkPushPermission).
     */
    public static void showLoadingDialog(Activity activity) {
        new PushPermissionDialog(activity).show();
    }

    /**
     * Drills down the loan-info tree of the type; the chosen leaf goes to the callback as
     * {"code", "name"}.
     */
    public static void showItemPicker(Activity activity, final WebBridge bridge, int type, final String callbackName) {
        BorrowInfoDialog dialog = new BorrowInfoDialog(activity);
        dialog.setSelectListener(new BorrowInfoDialog.SelectListener() {
            @Override
            public void onLevelSelected(String code, String name) {
                Map<String, String> map = new HashMap<>();
                map.put("code", code);
                map.put("name", name);
                bridge.callJs(UrlHandler.toJsonString(map), callbackName);
            }
        });
        dialog.loadItems(type, 1, "");
        dialog.show();
    }

    /**
     * Asks once for a rating in the app market; either answer stops the question
     * (IS_HOME_STATUS_COMMENT, which NewRepaymentFragment checks).
     */
    public static void showCommentDialog(final Activity activity) {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessageText("觉得好用吗？去应用市场给我们一个好评吧！");
        dialog.setCancelButton("残忍拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("去好评", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ConfigStore.put("IS_HOME_STATUS_COMMENT", false);
        dialog.show();
    }

    /**
     * A titled web page in a dialog sized by ratio of the screen.
     */
    public static void showPositionedDialog(Activity activity, String title, String url, float width, float height) {
        WebContentDialog dialog = new WebContentDialog(activity, title, url);
        dialog.setWindowSize(width, height);
        dialog.show();
    }

    /**
     * One choice from a list; the chosen name goes to the callback.
     */
    public static void showMenuPopup(Activity activity, final WebBridge bridge, final String callbackName,
                                     String title, String selected, List<MenuOptionInfo> options) {
        BankPickerPopup2 popup = new BankPickerPopup2(activity, options);
        popup.setTitle(title);
        popup.selectBank(selected);
        popup.setOnBankSelectedListener(new BankPickerPopup2.OnBankSelectedListener() {
            @Override
            public void onBankSelected(String code, String name) {
                bridge.callJs(name, callbackName);
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Two buttons; the callback gets "true" for the sure button and "false" for cancel.
     */
    public static void showConfirmDialog(Activity activity, String message, String title, String sureText,
                                         String cancelText, final WebBridge bridge, final String callbackName) {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleVisible(StringUtils.isNotEmpty(title));
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setOkButton(sureText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bridge.callJs("true", callbackName);
            }
        });
        dialog.setCancelButton(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bridge.callJs("false", callbackName);
            }
        });
        dialog.show();
    }

    /**
     * The ID card on file has expired: OK opens the page that takes a new one (as the page's
     * reSubmitIdCard does).
     */
    public static void showIdCardDialog(final Activity activity) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessageText("您的身份证已过期，请重新上传身份证后再提款。");
        dialog.setOkButton("重新上传", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 27);
            }
        });
        dialog.show();
    }

    /**
     * Too many wrong withdrawal passwords today.
     */
    public static void showMaxErrorDialog(Activity activity) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessageText(activity.getString(R.string.drawings_dialog_max_error_count));
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelable(true);
        dialog.setOkButton(activity.getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The limit changed since the page was shown: the only way out refreshes the home page and
     * closes this one.
     */
    public static void showAmountChangedDialog(final Activity activity) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessageText("提款失败，系统检查您的额度已发生变化，请重试。");
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOkButton("获取额度", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * The account went unused too long: the local records are cleared and the user is offered a
     * new application.
     */
    public static void showAccountExpiredDialog(final Activity activity) {
        UiUtils.clearUserRecords();
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText("提款失败，你已经太久没有使用示例金融了，请重新提交开户申请。");
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelButton("立即开户", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UiUtils.sendHomeUpdateBroadcast(activity, 7);
                activity.finish();
            }
        });
        dialog.setOkButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The server's message about the borrowing limit, with one button.
     */
    public static void showLimitDialog(Activity activity, String message) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessageText(message);
        dialog.setOkButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The card must be signed for before the loan: OK opens the signing page.
     */
    public static void showBankSignDialog(final Activity activity, final String url, String message) {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessageText(message);
        dialog.setOkButton("去签约", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (StringUtils.isNotEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                }
            }
        });
        dialog.show();
    }

    public static void showBankListDialog(Activity activity, ArrayList<BankRecord> banks) {
        new BankSupportDialog(activity, new BankSupportAdapter(activity, banks)).show();
    }

    /**
     * A "tel:" link: asks before dialling the number.
     */
    public static void showPhoneDialog(final Activity activity, String telUrl) {
        final String phone = telUrl.substring("tel:".length());
        final CallCancelDialog dialog = new CallCancelDialog(activity);
        dialog.setTitle(phone);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UiUtils.dialPhone(phone, activity, false);
            }
        });
        dialog.show();
    }

    /**
     * A landline as area code, number and extension, prefilled from "zone-number[-ext]"; OK
     * sends the same form to the callback.
     */
    public static void showPhoneInputDialog(String companyNumber, Activity activity, final WebBridge bridge,
                                            final String callbackName) {
        final PhoneDialog dialog = new PhoneDialog(activity);
        dialog.show();
        if (StringUtils.isNotEmpty(companyNumber)) {
            String[] parts = companyNumber.split("-");
            dialog.getAreaEdit().setText(parts[0]);
            if (parts.length > 1) {
                dialog.getNumberEdit().setText(parts[1]);
            }
            if (parts.length > 2) {
                dialog.getExtensionEdit().setText(parts[2]);
            }
        }
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String area = dialog.getAreaEdit().getText().toString().trim();
                String number = dialog.getNumberEdit().getText().toString().trim();
                String extension = dialog.getExtensionEdit().getText().toString().trim();
                if (area.length() < 3 || area.length() > 4) {
                    dialog.getAreaEdit().requestFocus();
                } else if (number.length() < 7 || number.length() > 8) {
                    dialog.getNumberEdit().requestFocus();
                } else {
                    dialog.dismiss();
                    bridge.callJs(StringUtils.isEmpty(extension) ? area + "-" + number
                            : area + "-" + number + "-" + extension, callbackName);
                }
            }
        });
    }
}
