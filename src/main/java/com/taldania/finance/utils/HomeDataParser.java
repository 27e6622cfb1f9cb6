/*
 * Turns JSON answers from the server, or bundled asset files when no answer is given, into model
 * objects, local database rows and key-value settings for the home screen and the signed-in
 * account. saveAppConfig is the widest path: it writes URLs, adverts, notices, tabs, lookup lists
 * and areas, and ends by parsing the home config; saveJfData and loadAreas fill lookup tables the
 * same way. parseHomeStatus maps the home status word to a numeric code and, for several states,
 * hands the same item to saveStatusDetails, parseErrorList or saveRepayment, which fill the shared
 * HomeStatusInfo and replace the account's cached records. The per-account writes read the account
 * id through UserContext.getUser(), so a user must be stored, for example by saveUserInfo, before
 * the status paths run. Card rows written by saveStatusDetails and by the background card saver go
 * through one shared lock in replaceBankCard.
 */
package com.taldania.finance.utils;

import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.dao.AddressUserRecord;
import com.taldania.finance.dao.AdvertRecord;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.dao.CashPurposeRecord;
import com.taldania.finance.dao.ContactRecord;
import com.taldania.finance.dao.ForceMsg;
import com.taldania.finance.dao.HelpTypeRecord;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.dao.IncomeTypeRecord;
import com.taldania.finance.dao.JFBorrowInfoRecord;
import com.taldania.finance.dao.LivingBodyUserRecord;
import com.taldania.finance.dao.MediaRecord;
import com.taldania.finance.dao.NoticeRecord;
import com.taldania.finance.dao.OperationsAdRecord;
import com.taldania.finance.dao.RecommendRecord;
import com.taldania.finance.dao.TabRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.ErrorDetailInfo;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.model.HomeConfigInfo;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.model.PeriodInfo;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.model.VersionInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.FileUtil;
import com.taldania.finance.platform.util.StringUtils;
import com.evsania.statissdk.tracking.StatisFacade;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 解析首页从服务器返回的数据
 */
public class HomeDataParser {

    /**
     * Builds one ErrorInfo from a section of the server's errorlist. The status word maps to 1 for
     * completed, 2 for error and 0 for dataing; any other word, or none, leaves the field as a new
     * ErrorInfo starts it. The type is the number chosen by parseErrorList for the section, 1 for
     * idcard through 7 for other. errorDetails is assigned only when a detail array is present,
     * one entry per element in array order; without the array the field keeps its starting value.
     */
    private static ErrorInfo parseErrorInfo(ResultItem item, int type) {
        ErrorInfo errorInfo = new ErrorInfo();
        String status = item.getString("status");
        if ("completed".equals(status)) { // 完成
            errorInfo.status = 1;
        } else if ("error".equals(status)) {//错误
            errorInfo.status = 2;
        } else if ("dataing".equals(status)) {
            errorInfo.status = 0;
        }
        errorInfo.errorMsg = item.getString("msg");
        errorInfo.type = type;
        if (item.getItems("detail") != null) {
            List<ErrorDetailInfo> errorDetailList = new ArrayList<>();
            List<ResultItem> items = item.getItems("detail");
            for (ResultItem resultItem : items) {
                ErrorDetailInfo errorDetailInfo = new ErrorDetailInfo();
                errorDetailInfo.code = resultItem.getString("code");
                errorDetailInfo.desc = resultItem.getString("desc");
                errorDetailList.add(errorDetailInfo);
            }
            errorInfo.errorDetails = errorDetailList;
        }
        return errorInfo;
    }

    /**
     * Reads the bundled data asset as UTF-8 JSON and parses its inner data object with shouldSave
     * false, so nothing goes to LocalDataHelper, although parseHomeConfig still puts the result
     * into AppSettings and sets HomeStatusHolder.homeStatusCode. Any read or JSON failure is
     * printed and leaves item null, and the method then returns null; it also returns null when
     * the asset holds no homeconfig object.
     */
    public static HomeConfigInfo loadHomeConfig() {
        InputStream inputStream = null;
        ResultItem item = null;
        try {
            inputStream = ConfigStore.getContext().getAssets().open("data");
            String json = FileUtil.readString(inputStream, "UTF-8");
            item = new ResultItem(new JSONObject(json));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CollectionUtils.closeQuietly(inputStream);
        }
        // The inner data object is parsed only after the stream is closed, so a failure inside
        // parseHomeConfig is not caught by the blocks above and reaches the caller.
        return item != null ? parseHomeConfig((ResultItem) item.get("data"), false) : null;
    }

    /**
     * Copies the update block into a VersionInfo. The constructor takes the download URL before
     * the description and the update time last, so its argument order differs from the order the
     * keys are read in here. updateforce, deviceType and promptrate are read as ints without a
     * default given at the call.
     */
    public static VersionInfo parseVersionInfo(ResultItem item) {
        String version = item.getString("versionno");
        String versionName = item.getString("versionname");
        String desc = item.getString("updatedesc");
        String apkUrl = item.getString("downloadurl");
        String date = item.getString("updatetime");
        int isForce = item.getInt("updateforce");
        int deviceType = item.getInt("deviceType");
        int promptRate = item.getInt("promptrate");
        return new VersionInfo(version,versionName,apkUrl,desc,isForce,deviceType,promptRate,date);
    }

    /**
     * 保存用户信息到userInfo
     */
    public static void saveUserInfo(final DynaCommonResult result) {
        // The login answer keeps token and token_expire beside an inner data object that holds the
        // profile; result.data and that inner object are both used without a null check, so both
        // must be present.
        final ResultItem tmp = result.data;
        final String token = tmp.getString("token");
        final long tokenExpire = tmp.getLong("token_expire");// Token有效时间
        ResultItem dataItem = (ResultItem) tmp.get("data");
        String id = dataItem.getString("id");
        String accountId = dataItem.getString("accountid");//accountId
        String city = dataItem.getString("city");// 城市
        String createtime = dataItem.getString("createtime");
        String identify = dataItem.getString("idcard");// 身份证
        String username = dataItem.getString("username");// 登录名
        String nickname = dataItem.getString("nickname");// 昵称
        String name = dataItem.getString("realname");// 真实姓名
        String mobile = dataItem.getString("mobile");// 手机号
        String remark = dataItem.getString("remark");// 说明
        int sex = dataItem.getInt("sex");// 性别
        int status = dataItem.getInt("status");// 状态
        int userType = dataItem.getInt("usertype");
        String headImgId = dataItem.getString("headimgid");//头像Id
        String headImgUrl = dataItem.getString("headimgoriginalurl");//头像原图网络地址
        String headImgThumbnailUrl = dataItem.getString("headimgthumbnailurl");// 头像缩略图
        String videoId = dataItem.getString("videoId");
        int passwordflag = dataItem.getInt("passwordflag");// 登录密码是否设置
        int cashpassflag = dataItem.getInt("cashpassflag");// 交易密码是否设置
        int messageCount = dataItem.getInt("messagecount");// 未读消息数目
        String carriercode = dataItem.getString("carriercode");//运营商类别
        final double totalincome = dataItem.getDouble("totalincome");// 总共所得佣金
        int invitedcount = dataItem.getInt("invitedcount");// 邀请人数

        int changephoneflag = dataItem.getInt("changephoneflag");//更换手机号状态
        String zmxyAuthUrl = dataItem.getString("zmxyAuthUrl");//芝麻信用登陆授权地址
        String txxyAuthUrl = dataItem.getString("txxyAuthUrl");//腾讯信用登陆授权地址
        String redbagUrl = null;
        int total = 0;
        int isShow = 0;
        // The red bag block is read only when its string form is non-empty; otherwise the user is
        // saved with redbagUrl null and redbagTotal and redbagIsShow at 0.
        if (StringUtils.isNotEmpty(dataItem.getString("redbagInfo"))) {
            ResultItem selectedRedbagItem = (ResultItem) dataItem.get("redbagInfo");
            total = selectedRedbagItem.getInt("total");
            redbagUrl = selectedRedbagItem.getString("url");
            isShow = selectedRedbagItem.getInt("isShow");
        }
        // Every value read above goes into a fresh UserInfo handed to UserContext.saveUser; the
        // per-account saves further down read the account id back through UserContext.getUser().
        UserInfo tmpUser = new UserInfo();
        tmpUser.accountId = accountId;
        tmpUser.city = city;
        tmpUser.createtime = createtime;
        tmpUser.headimgId = headImgId;
        tmpUser.headimgUrl = headImgUrl;
        tmpUser.headimgThumbnailUrl = headImgThumbnailUrl;
        tmpUser.id = id;
        tmpUser.idcard = identify;
        tmpUser.mobile = mobile;
        tmpUser.nickname = nickname;
        tmpUser.realname = name;
        tmpUser.remark = remark;
        tmpUser.username = username;
        tmpUser.usertype = userType;
        tmpUser.sex = sex;
        tmpUser.status = status;
        tmpUser.token = token;
        tmpUser.tokenExpire = tokenExpire;
        tmpUser.videoId = videoId;
        tmpUser.passwordflag = passwordflag;
        tmpUser.cashpassflag = cashpassflag;
        // the security settings and the withdrawal page read the flag from ConfigStore
        ConfigStore.put("cashpass_flag", cashpassflag);
        tmpUser.messagecount = messageCount;
        tmpUser.carriercode = carriercode;
        tmpUser.totalincome = totalincome;
        tmpUser.invitedcount = invitedcount;
        tmpUser.changephoneflag = changephoneflag;
        tmpUser.zmxyAuthUrl = zmxyAuthUrl;
        tmpUser.txxyAuthUrl = txxyAuthUrl;
        tmpUser.redbagIsShow = isShow;
        tmpUser.redbagTotal = total;
        tmpUser.redbagUrl = redbagUrl;
        UserContext.saveUser(tmpUser);
    }

    /**
     * 加载省市县信息
     */
    public static void loadAreas(com.taldania.finance.helper.ResultCallback callback) {
        // Replaces the whole area table from the bundled area asset, unlike saveAreas, which skips
        // the asset whenever rows already exist. ok turns false on any exception, and the
        // callback, when one is given, receives it after the stream has been closed. When the
        // asset has no arealist, ok stays true and the table is left as it was.
        boolean ok = true;
        InputStream inputStream = null;
        try {
            inputStream = ConfigStore.getContext().getAssets().open("area");
            String json = FileUtil.readString(inputStream, "UTF-8");
            ResultItem item = new ResultItem(new JSONObject(json));
            List<ResultItem> items = item.getItems("arealist");
            if (items != null) {
                List<AreaRecord> list = new ArrayList<AreaRecord>();
                for (ResultItem resultItem : items) {
                    String areaCode = resultItem.getString("areacode");
                    String areaName = resultItem.getString("areaname");
                    int dataLevel = resultItem.getInt("datalevel");
                    int orderNo = resultItem.getInt("orderno");
                    String parentCode = resultItem.getString("parentcode");
                    list.add(new AreaRecord(areaCode, areaName, dataLevel, orderNo, parentCode));
                }
                // All rows are deleted only after the whole list has been built, so a failure
                // while reading an entry in the loop leaves the old area rows in place.
                AreaRecord.deleteAll(AreaRecord.class);
                AreaRecord.saveInTx(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            CollectionUtils.closeQuietly(inputStream);
        }
        // The callback runs on the calling thread after all database work, with true also in the
        // case where no arealist was found.
        if (callback != null) {
            callback.onResult(ok);
        }
    }

    /**
     * 保存资料填写状态及各项资料
     */
    public static void saveStatusDetails(HomeStatusInfo homeStatusInfo, ResultItem item) {
        // Walks the submitted-material sections in a fixed order, contacts, media, bank card,
        // address, id card, live check, and mirrors each into the current account's local rows: a
        // present section replaces that account's rows and, for the first five, sets its finish
        // flag on a new Dataing; a missing or empty one deletes the rows. The Dataing is attached
        // to homeStatusInfo only at the end, so an exception midway leaves the earlier table
        // writes done but dataing not set. The current user must already be available from
        // UserContext.
        HomeStatusInfo.Dataing dataing = new HomeStatusInfo.Dataing();
        dataing.applyamount = item.getDouble("applyamount");
        // applyamount is cast to int for the selected tab, dropping any fraction: 1500.75 selects
        // 1500. A value of 0 leaves the current tab selection untouched.
        if (dataing.applyamount != 0)
            UiUtils.setSelectedTab((int) dataing.applyamount);// 设置selectedTab
        //首先判断联系人
        List<ResultItem> contactlistItems = item.getItems("contactList");
        // Each contact row carries the current account id, and only that account's old rows are
        // deleted just before the batch save, so contacts of other accounts stay in the table. An
        // empty or missing list clears this account's contacts and leaves isContactFinish at its
        // starting value.
        if (null != contactlistItems && contactlistItems.size() > 0) {
            List<ContactRecord> contactList = new ArrayList<>();
            for (ResultItem resultItem : contactlistItems) {
                ContactRecord contactRecord = new ContactRecord();
                contactRecord.contactname = resultItem.getString("contactname");
                contactRecord.contactphone = resultItem.getString("contactphone");
                contactRecord.contacttype = resultItem.getInt("contacttype");
                contactRecord.id = resultItem.getString("id");
                contactRecord.accountId = UserContext.getUser().getAccountId();
                contactList.add(contactRecord);
            }
            ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            ContactRecord.saveInTx(contactList);
            dataing.isContactFinish = true;
        } else {
            ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        }
        //2、媒体资料
        List<ResultItem> mediaList = item.getItems("mediaList");
        if (null != mediaList && mediaList.size() > 0) {
            List<MediaRecord> mediaRecordList = new ArrayList<>();
            for (ResultItem resultItem : mediaList) {
                MediaRecord mediaRecord = new MediaRecord();
                mediaRecord.mediaid = resultItem.getString("mediaid");
                mediaRecord.mediaurl = resultItem.getString("mediaurl");
                mediaRecord.mediathumurl = resultItem.getString("mediathumurl");
                mediaRecord.mediatype = resultItem.getInt("mediatype");
                mediaRecord.id = resultItem.getString("id");
                mediaRecord.accountId = UserContext.getUser().getAccountId();
                mediaRecordList.add(mediaRecord);
            }
            // Existing rows are looked up first and deleted only when some exist; the outcome is
            // the same as the contact branch, where the delete runs every time.
            List<MediaRecord> strList = MediaRecord.find(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            // 如果数据库存在媒体信息，则先删除
            if (strList != null && strList.size() > 0) {
                MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            }
            MediaRecord.saveInTx(mediaRecordList);
            dataing.isMediaFinish = true;
        } else {
            MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        }
        //3、银行卡信息
        String bankinfoTmp = item.getString("bankinfo");
        // A missing bankinfo and the literal text null are both treated as no card and clear the
        // account's card row. Otherwise the object replaces the row through replaceBankCard, which
        // takes the same lock as the background saver used by the withdraw and repayment states.
        if (CollectionUtils.isEmpty(bankinfoTmp) || "null".equals(bankinfoTmp)) {
            BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        } else {
            ResultItem bankinfoItem = (ResultItem) item.get("bankinfo");
            if (null != bankinfoItem) {
                BankUserRrecord bankRecord = new BankUserRrecord();
                bankRecord.id = bankinfoItem.getString("id");
                bankRecord.bankCode = bankinfoItem.getString("bankcode");
                bankRecord.bankName = bankinfoItem.getString("bankname");
                bankRecord.bankNumber = bankinfoItem.getString("banknumber");
                bankRecord.bankType = bankinfoItem.getInt("banktype");
                bankRecord.openCity = bankinfoItem.getString("opencity");
                bankRecord.openProvince = bankinfoItem.getString("openprovince");
                bankRecord.phone = bankinfoItem.getString("phone");
                bankRecord.bankLogo = bankinfoItem.getString("banklogo");
                bankRecord.bankBackground = bankinfoItem.getString("bankBackground");
                bankRecord.accountId = UserContext.getUser().getAccountId();
                // flowtype falls back to -1 when missing, so only an explicit 0 leaves
                // isBankFinish false: a value of 1, or a missing key read as -1, gives true.
                int flowType = bankinfoItem.getInt("flowtype", -1);
                replaceBankCard(bankRecord);
                dataing.isBankFinish = flowType != 0;
            }
        }
        //4、地址信息
        List<ResultItem> addressList = item.getItems("addressList");
        // Same replace-or-clear rule as the contacts: a non-empty list replaces the account's
        // address rows and sets isAddressFinish, anything else deletes them.
        if (null != addressList && addressList.size() > 0) {
            List<AddressUserRecord> addressRecordList = new ArrayList<>();
            for (ResultItem addressItem : addressList) {
                AddressUserRecord addressRecord = new AddressUserRecord();
                addressRecord.addrarea = addressItem.getString("addrarea");
                addressRecord.addrcity = addressItem.getString("addrcity");
                addressRecord.addrprovince = addressItem.getString("addrprovince");
                addressRecord.addrtype = addressItem.getInt("addrtype");
                addressRecord.compextensionnum = addressItem.getString("compextensionnum");
                addressRecord.comptelephone = addressItem.getString("comptelephone");
                addressRecord.companyname = addressItem.getString("companyname");
                addressRecord.companyzone = addressItem.getString("companyzone");
                addressRecord.fulladdr = addressItem.getString("fulladdr");
                addressRecord.id = addressItem.getString("id");
                addressRecord.accountId = UserContext.getUser().getAccountId();
                // The record's income field is filled from the incomecode key, not from a key
                // named income.
                addressRecord.income = addressItem.getString("incomecode");
                addressRecordList.add(addressRecord);
            }
            AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            AddressUserRecord.saveInTx(addressRecordList);
            dataing.isAddressFinish = true;
        } else {
            AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        }
        //5、身份证信息
        String idTmp = item.getString("idcard");
        // Same handling as the bank card: an empty value or the literal text null deletes the
        // account's id card row, and an object replaces it with a single row.
        if (CollectionUtils.isEmpty(idTmp) || "null".equals(idTmp)) {
            IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        } else {
            ResultItem idCardItem = (ResultItem) item.get("idcard");
            if (null != idCardItem) {
                IDCardUserRecord idCardUserRecord = new IDCardUserRecord();
                idCardUserRecord.id = idCardItem.getString("id");
                idCardUserRecord.cardno = idCardItem.getString("cardno");
                idCardUserRecord.cardname = idCardItem.getString("cardname");
                idCardUserRecord.entertype = idCardItem.getInt("entertype");
                idCardUserRecord.oppimagethumurl = idCardItem.getString("oppimagethumurl");
                idCardUserRecord.oppimageurl = idCardItem.getString("oppimageurl");
                idCardUserRecord.posimagethumurl = idCardItem.getString("posimagethumurl");
                idCardUserRecord.posimageurl = idCardItem.getString("posimageurl");
                idCardUserRecord.oppimageid = idCardItem.getString("oppimageid");
                idCardUserRecord.posimageid = idCardItem.getString("posimageid");
                idCardUserRecord.accountId = UserContext.getUser().getAccountId();
                // isModify and isModifyImages default to true when the keys are missing, so an
                // answer without them leaves the card editable.
                idCardUserRecord.isModify = idCardItem.getBoolean("isModify", true);// 默认是可以更改的
                idCardUserRecord.isModifyImages = idCardItem.getBoolean("isModifyImages", true);
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", idCardUserRecord.accountId);
                IDCardUserRecord.save(idCardUserRecord);
                // IS_ID_CARD_FINISH is set true here, but the delete branch above does not set it
                // back to false.
                AppSettings.getInstance().put("IS_ID_CARD_FINISH", true);
                dataing.isIdCardFinish = true;
            }
        }
        //6.活体信息
        List<ResultItem> vivoInfoList = item.getItems("vivoInfo");
        // Only the first entry of vivoInfo is stored, as a single row for the account;
        // IS_LIVE_BODY_FINISH is set true here, while the else branch deletes the row and leaves
        // that setting as it was.
        if (null != vivoInfoList && vivoInfoList.size() > 0) {
            ResultItem vivoInfoItem = vivoInfoList.get(0);
            LivingBodyUserRecord record = new LivingBodyUserRecord();
            record.accountId = UserContext.getUser().getAccountId();
            record.id = vivoInfoItem.getString("id");
            record.mediaid = vivoInfoItem.getString("mediaid");
            record.thumurl = vivoInfoItem.getString("thumurl");
            record.url = vivoInfoItem.getString("url");

            LivingBodyUserRecord.deleteAll(LivingBodyUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            LivingBodyUserRecord.saveInTx(record);

            AppSettings.getInstance().put("IS_LIVE_BODY_FINISH", true);
        } else {
            dataing.isIdCardFinish = false;
            LivingBodyUserRecord.deleteAll(LivingBodyUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        }
        homeStatusInfo.dataing = dataing;
    }

    /**
     * 保存省市区信息，从资源加载时仅在数据库为空时保存
     */
    public static void saveAreas(ResultItem systemItem, boolean loadFromAssets) {
        // Runs when systemItem exists and either the data came from the server or the area table
        // is empty, so bundled defaults never overwrite rows already saved. Example: an asset run
        // on a first launch with 0 rows writes the list; a later asset run with 3000 rows does
        // nothing; a server run always proceeds.
        if (systemItem != null && (!loadFromAssets || AreaRecord.count(AreaRecord.class) <= 0)) {
            String areaListTime = systemItem.getString("arealistTime");
            if (!CollectionUtils.isEmpty(areaListTime)) {
                ConfigStore.put("area_list_time", areaListTime);
            }
            List<ResultItem> items = systemItem.getItems("arealist");
            // 服务器未返回且数据库为空时从资源文件读取
            if (items == null && AreaRecord.count(AreaRecord.class) == 0) {
                InputStream inputStream = null;
                try {
                    inputStream = ConfigStore.getContext().getAssets().open("area");
                    String json = FileUtil.readString(inputStream, "UTF-8");
                    items = new ResultItem(new JSONObject(json)).getItems("arealist");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CollectionUtils.closeQuietly(inputStream);
                }
            }
            // Any non-null list, even an empty one, deletes every area row before saving, so an
            // empty arealist leaves the table empty.
            if (items != null) {
                List<AreaRecord> list = new ArrayList<AreaRecord>();
                for (ResultItem resultItem : items) {
                    String areaCode = resultItem.getString("areacode");
                    String areaName = resultItem.getString("areaname");
                    int dataLevel = resultItem.getInt("datalevel");
                    int orderNo = resultItem.getInt("orderno");
                    String parentCode = resultItem.getString("parentcode");
                    list.add(new AreaRecord(areaCode, areaName, dataLevel, orderNo, parentCode));
                }
                AreaRecord.deleteAll(AreaRecord.class);
                AreaRecord.saveInTx(list);
            }
        }
    }

    /** The account's one card row is replaced; the main and the saving thread do it one at a time. */
    private static void replaceBankCard(BankUserRrecord record) {
        synchronized (BankUserRrecord.class) {
            // Deleting by account id before saving, inside the lock, leaves this account with just
            // the new row once the save finishes, even when two writers overlap.
            BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", record.accountId);
            BankUserRrecord.save(record);
        }
    }

    /**
     * 保存银行卡信息
     */
    private static void saveBankCardAsync(final String bankNumber,
                                          final String bankName, final String bankLogo,
                                          final String bankBackground, final String bankCode,
                                          final int bankType, final String openProvince, final String openCity,
                                          final String mobile) {
        // Starts a new thread on every call and returns at once, so the caller never waits for the
        // database. The account id is read from UserContext when the thread runs, not when it is
        // started. Several home-status refreshes can start several such threads; replaceBankCard
        // makes them replace the row one after another, and the thread that takes the lock last
        // decides the stored card.
        new Thread() {
            @Override
            public void run() {
                // 保存银行卡信息到数据库
                BankUserRrecord record = new BankUserRrecord(UserContext.getUser().getAccountId(), bankCode, bankNumber, bankName,
                        bankType, openProvince, openCity, mobile);
                record.bankLogo = bankLogo;
                record.bankBackground = bankBackground;
                replaceBankCard(record);
            }
        }.start();
    }

    /**
     * 解析首页配置结果
     */
    private static HomeConfigInfo parseHomeConfig(ResultItem dataItem, final boolean shouldSave) {
        // Returns null, without touching any setting, when dataItem has no homeconfig object.
        // Otherwise it fills a HomeConfigInfo, stores it in AppSettings every time and in
        // LocalDataHelper only when shouldSave is true; saveAppConfig passes true and
        // loadHomeConfig passes false.
        HomeConfigInfo homeConfigInfo = null;
        ResultItem homeconfigItem = (ResultItem) dataItem.get("homeconfig");
        if (homeconfigItem != null) {
            homeConfigInfo = new HomeConfigInfo();
            homeConfigInfo.defalutCreditline = homeconfigItem.getInt("defaultamt");// 默认额度
            homeConfigInfo.rateTips = homeconfigItem.getString("defaulttitle");// 首页利率tip
            ResultItem creditline = (ResultItem) homeconfigItem.get("creditline");// 额度数组
            // Without a creditline object, maxCreditline and minCreditline keep the values a new
            // HomeConfigInfo starts with.
            if (creditline != null) {
                homeConfigInfo.maxCreditline = creditline.getInt("max");
                homeConfigInfo.minCreditline = creditline.getInt("min");
            }
            homeConfigInfo.defaultPeriod = homeconfigItem.getInt("periodnumslt");// 默认期数
            // HomeStatusHolder.homeStatusCode receives the default period number on every parse,
            // including a parse of the bundled asset.
            HomeStatusHolder.homeStatusCode = homeConfigInfo.defaultPeriod;// 设置默认期数
            List<ResultItem> periodlist = homeconfigItem.getItems("periodlist");// 期数数组
            if (CollectionUtils.isNotEmpty(periodlist)) {
                ArrayList<PeriodInfo> periodInfoList = new ArrayList<>();
                for (ResultItem resultItem : periodlist) {
                    PeriodInfo periodInfo = new PeriodInfo();
                    periodInfo.name = resultItem.getString("periodname");
                    periodInfo.number = resultItem.getInt("periodnum");
                    periodInfo.rate = resultItem.getFloat("periodrate");
                    // Marks the period whose number equals the default: with periodnumslt 6 and
                    // periods 3, 6 and 12, only 6 is selected, and if none matches, none is.
                    // periodInfoList stays unset when periodlist is missing or empty.
                    periodInfo.isSelected = periodInfo.number == homeConfigInfo.defaultPeriod;
                    periodInfoList.add(periodInfo);
                }
                homeConfigInfo.periodInfoList = periodInfoList;
            }
            // Only the LocalDataHelper copy depends on shouldSave; the AppSettings entry below is
            // written either way.
            if (shouldSave) {
                LocalDataHelper.saveHomeConfig(homeConfigInfo);
            }
            AppSettings.getInstance().put("home_config_info", homeConfigInfo);
        }
        return homeConfigInfo;
    }

    /**
     * 从服务返回的json中解析错误详细
     */
    public static List<ErrorInfo> parseErrorList(ResultItem dataItem) {
        // Returns null when dataItem or its errorlist is missing, and an empty list when errorlist
        // exists but has none of the seven known keys. Sections are added in a fixed order with
        // types 1 to 7 (idcard, bank, address, contact, media, vivocheck, other), whatever their
        // order in the JSON, so the list never holds more than seven entries. DATAING in
        // parseHomeStatus uses the result only when it is non-empty, while REFUSE stores it as
        // returned.
        List<ErrorInfo> errorInfoList = null;
        if (dataItem != null) {
            ResultItem errorListItem = (ResultItem) dataItem.get("errorlist");
            if (errorListItem != null) {
                errorInfoList = new ArrayList<ErrorInfo>();
                if (errorListItem.get("idcard") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("idcard"), 1));
                if (errorListItem.get("bank") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("bank"), 2));
                if (errorListItem.get("address") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("address"), 3));
                if (errorListItem.get("contact") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("contact"), 4));
                if (errorListItem.get("media") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("media"), 5));
                if (errorListItem.get("vivocheck") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("vivocheck"), 6));
                if (errorListItem.get("other") != null)
                    errorInfoList.add(parseErrorInfo((ResultItem) errorListItem.get("other"), 7));
            }
        }
        return errorInfoList;
    }

    /**
     * 保存APP配置(app_config)
     */
    public static void saveAppConfig(DynaCommonResult tmpResult) {
        // With no answer or no data, the bundled data asset is read instead and the run is marked
        // as from assets, which changes two things below: areas are written only into an empty
        // table, and the large hometop adverts fill both the 1 and 2 isLogin groups. The method
        // has no catch of its own, so the advert, config and system objects must be present; a
        // missing one ends it with an exception and keeps the writes already made.
        boolean loadFromAssets = tmpResult == null || tmpResult.data == null;
        if (loadFromAssets) {
            tmpResult = new DynaCommonResult();
            InputStream inputStream = null;
            try {
                inputStream = ConfigStore.getContext().getAssets().open("data");
                String json = FileUtil.readString(inputStream, "UTF-8");
                tmpResult.data = new ResultItem(new JSONObject(json));
            } catch (IOException e) {
                e.printStackTrace();
                loadFromAssets = false;
            } catch (Exception e) {
                e.printStackTrace();
                loadFromAssets = false;
            } finally {
                CollectionUtils.closeQuietly(inputStream);
            }
        }
        // When the asset could not be read, data is still null, this block is skipped and nothing
        // at all is written.
        if (tmpResult != null && tmpResult.data != null) {
            ResultItem tmp = tmpResult.data;
            ResultItem tmp2 = (ResultItem) tmp.get("data");
            //保存中行协议数据
            ResultItem bankContractUrlItem = (ResultItem) tmp2.get("bankcontracturl");
            // Title and URL default to empty strings when their keys are missing; these settings
            // are written only when the object is present, so an absent object keeps the earlier
            // values.
            if (null != bankContractUrlItem) {
                ConfigStore.put("boc_bank_contract_protocol_title", bankContractUrlItem.getString("title", ""));
                ConfigStore.put("boc_bank_contract_protocol_url", bankContractUrlItem.getString("url", ""));
            }
            //保存赠险协议数据
            ResultItem insuranceUrlItem = (ResultItem) tmp2.get("registerinsuranceurl");
            if (null != insuranceUrlItem) {
                ConfigStore.put("complimentary_insurance_agreement_title", insuranceUrlItem.getString("title", ""));
                ConfigStore.put("complimentary_insurance_agreement_url", insuranceUrlItem.getString("url", ""));
            }

            //保存更新版本
            ResultItem resultUpdateInfo = (ResultItem) tmp2.get("updateinfo");
            // The update info is stored as a VersionInfo object in AppSettings; when the block is
            // absent, the entry from an earlier answer is left in place.
            if(null != resultUpdateInfo){
                VersionInfo versionInfo = parseVersionInfo(resultUpdateInfo);
                AppSettings.getInstance().put("UPDATE_VERSION_INFO",versionInfo);
            }
            // 保存欢迎广告图
            ResultItem advert = (ResultItem) tmp2.get("advert");
            // Welcome entries are read with all-lowercase keys such as adverttype, while hometop
            // and bighometop entries use camel-case keys such as advertType. Welcome records get 1
            // and hometop records get 2 as the argument after publishtime, both with 0 as the last
            // argument.
            List<ResultItem> welcomeItems = advert.getItems("welcome");
            List<AdvertRecord> advertRecords = new ArrayList<>();
            if(null !=  welcomeItems){
                for (ResultItem welcomeItem : welcomeItems) {
                    int adverttype = welcomeItem.getInt("adverttype");
                    String adverturl = welcomeItem.getString("adverturl");
                    String content = welcomeItem.getString("content");
                    String opencontent = welcomeItem.getString("opencontent");
                    int openmode = welcomeItem.getInt("openmode");
                    int priority = welcomeItem.getInt("priority");
                    String publishtime = welcomeItem.getString("publishtime");
                    int loginstatus = welcomeItem.getInt("loginstatus");
                    AdvertRecord advertRecord = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority,
                            publishtime, 1, loginstatus, 0);// 欢迎图
                    advertRecords.add(advertRecord);
                }
            }
            // 保存首页顶部广告图
            List<ResultItem> splash = advert.getItems("hometop");
            if(null != splash){
                for (ResultItem item : splash) {
                    int adverttype = item.getInt("advertType");
                    String adverturl = item.getString("advertUrl");
                    String content = item.getString("content");
                    String opencontent = item.getString("openContent");
                    int openmode = item.getInt("openMode");
                    int priority = item.getInt("priority");
                    String publishtime = item.getString("publishTime");
                    int loginstatus = item.getInt("loginstatus");
                    AdvertRecord advertRecord = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority,
                            publishtime, 2, loginstatus, 0);
                    advertRecords.add(advertRecord);
                }
            }
            // Only rows whose isLogin is 0 are cleared, the value passed last for both lists
            // above, so rows written by parseHomeStatus with 1 survive. An answer with no welcome
            // or hometop entries still clears the 0 rows.
            AdvertRecord.deleteAll(AdvertRecord.class, "isLogin = ?", String.valueOf(0));
            if (advertRecords.size() > 0) {
                AdvertRecord.saveInTx(advertRecords);
            }
            String newadvert = tmp2.getString("newadvert");
            List<AdvertRecord> data2 = new ArrayList<>();
            // newadvert is read only when its string form is non-empty. Each bighometop entry
            // becomes a record with last argument 2; from assets it is added a second time with 1,
            // so both the 1 and 2 groups hold the same large adverts.
            if (StringUtils.isNotEmpty(newadvert)) {
                ResultItem newadvertdata = (ResultItem) tmp2.get("newadvert");
                List<?> bigItems = newadvertdata.getItems("bighometop");
                if(null != bigItems){
                    for (Object obj : bigItems) {
                        ResultItem newItem = (ResultItem) obj;
                        int adverttype = newItem.getInt("advertType");
                        String adverturl = newItem.getString("advertUrl");
                        String content = newItem.getString("content");
                        String opencontent = newItem.getString("openContent");
                        int openmode = newItem.getInt("openMode");
                        int priority = newItem.getInt("priority");
                        String publishtime = newItem.getString("publishTime");
                        int loginstatus = newItem.getInt("loginstatus");
                        AdvertRecord data = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority,
                                publishtime, 2, loginstatus, 2);
                        data2.add(data);
                        if (loadFromAssets) {
                            AdvertRecord data3 = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority,
                                    publishtime, 2, loginstatus, 1);
                            data2.add(data3);
                        }
                    }
                }
            }
            // From assets, every row not in group 0 is deleted, including group 1 written by
            // parseHomeStatus, and the doubled list replaces it. From the server only group 2 is
            // replaced, leaving group 1 to parseHomeStatus. An empty list still performs the
            // delete.
            if (loadFromAssets) {
                AdvertRecord.deleteAll(AdvertRecord.class, "isLogin <> ?", String.valueOf(0));
                if (data2.size() > 0) {
                    AdvertRecord.saveInTx(data2);
                }
            } else {
                AdvertRecord.deleteAll(AdvertRecord.class, "isLogin = ?", String.valueOf(2));
                if (data2.size() > 0) {
                    AdvertRecord.saveInTx(data2);
                }
            }
            // Each base URL replaces the current one only when non-empty, so a blank value keeps
            // the old setting; api_usercenter_url is stored in ConfigStore but not passed to
            // ApiUrls. The statistics URL is stored even when empty.
            ResultItem apiUrls = (ResultItem) tmp2.get("api_all_url");

            String uploadUrl = null;
            if (null != apiUrls) {
                uploadUrl = apiUrls.getString("api_file_url");
                if (!StringUtils.isEmpty(uploadUrl)) {
                    ApiUrls.getInstance().setUploadBaseUrl(uploadUrl);
                    ConfigStore.put("api_file_url", uploadUrl);
                }
                uploadUrl = apiUrls.getString("api_usercenter_url");
                if (!StringUtils.isEmpty(uploadUrl)) {
                    ConfigStore.put("api_usercenter_url", uploadUrl);
                }
                uploadUrl = apiUrls.getString("api_api_url");
                if (!StringUtils.isEmpty(uploadUrl)) {
                    ApiUrls.getInstance().setBaseUrl(uploadUrl);
                    ConfigStore.put("api_api_url", uploadUrl);
                }
                uploadUrl = apiUrls.getString("statistics_server_url");
                ConfigStore.put("statistics_server_url", uploadUrl);
                // The count sent to StatisFacade is at least 10: a missing key (default 0) or a
                // value of 4 becomes 10, while 25 stays 25.
                int statisticsServerCount = apiUrls.getInt("statistics_server_count", 0);
                StatisFacade.setUploadConfig(uploadUrl, statisticsServerCount < 10? 10: statisticsServerCount);
            }
            //保存公告列表
            List<ResultItem> noticeTmp = tmp2.getItems("notice_list");
            // Entries with an empty summary are skipped, and saveNotice turns true exactly when an
            // entry is kept, so the save condition equals a non-empty list: three entries with one
            // blank summary save two. Unlike saveNotices, a missing or empty notice_list here
            // clears every notice.
            if (noticeTmp != null && noticeTmp.size() > 0) {
                List<NoticeRecord> mNoticeRecordList = new ArrayList<>();
                boolean saveNotice = false;
                for (ResultItem item : noticeTmp) {
                    String summary = item.getString("summary");
                    if (StringUtils.isEmpty(summary)) {
                        continue;
                    }
                    saveNotice = true;
                    String url = item.getString("url");
                    int type = item.getInt("type");
                    NoticeRecord noticeRecord = new NoticeRecord(url, summary, type);
                    mNoticeRecordList.add(noticeRecord);
                }

                NoticeRecord.deleteAll(NoticeRecord.class);
                if (saveNotice || mNoticeRecordList.size() > 0) {
                    NoticeRecord.saveInTx(mNoticeRecordList);
                }
            } else {
                NoticeRecord.deleteAll(NoticeRecord.class);
            }
            //强制更新信息
            ResultItem force = (ResultItem) tmp2.get("is_update_version");
            // At most one ForceMsg row remains: it is replaced when is_update_version is present
            // and cleared when it is absent. promptrate defaults to -1.
            if(null != force){
                String content = force.getString("content");
                String title = force.getString("title");
                int promptrate = force.getInt("promptrate",-1);
                ForceMsg forceMsg = new ForceMsg(content,promptrate,title);
                ForceMsg.deleteAll(ForceMsg.class);
                ForceMsg.save(forceMsg);
            }else{
                //强制更新为null
                ForceMsg.deleteAll(ForceMsg.class);
            }
            //推荐应用标识
            RecommendRecord.deleteAll(RecommendRecord.class);
            // The table was cleared just before, so a missing or empty recommend_card leaves no
            // recommendation row; otherwise exactly one is saved.
            if (StringUtils.isNotEmpty(tmp2.getString("recommend_card"))) {
                ResultItem recommendCard = (ResultItem) tmp2.get("recommend_card");
                String title = recommendCard.getString("title");
                String des = recommendCard.getString("des");
                String icon = recommendCard.getString("icon");
                String link = recommendCard.getString("link");
                String linkNew = recommendCard.getString("linknew");
                RecommendRecord recommendRecord = new RecommendRecord(title,des,icon,link,linkNew);
                RecommendRecord.save(recommendRecord);
            }

            // config is used without a null check, so an answer without it ends the method here.
            ResultItem config = (ResultItem) tmp2.get("config");

            //最大失败次数
            int maxloginfail = config.getInt("max_login_error_num");
            ConfigStore.put("max_login_error_num", maxloginfail);
            DefaultSettings.maxRetry = maxloginfail;

            // repayment_interest is parsed from its text by BigDecimal and stored as a double in
            // DefaultSettings.feeRate; text that is not a decimal number throws and ends
            // saveAppConfig at this point. repayment_feerate goes to DefaultSettings.interestRate,
            // with 0.05 when the key is missing.
            BigDecimal feeRate = new BigDecimal(config.getString("repayment_interest"));
            DefaultSettings.feeRate = feeRate.doubleValue();
            double interestRate = config.getDouble("repayment_feerate", 0.05);
            DefaultSettings.interestRate = interestRate;

            String virtualNumberList = config.getString("virtual_number_list");// 虚拟号码列表
            ConfigStore.put("virtual_number_list", virtualNumberList);
            String bocCustomerServiceLine = config.getString("boc_customer_service_line");// 中行客服专线
            ConfigStore.put("boc_customer_service_line", bocCustomerServiceLine);
            String idcardUsername = config.getString("idcard_username_same");// 是否限制客户名称身份证一致
            ConfigStore.put("idcard_username_same", idcardUsername);

            // From here on each value is stored without an emptiness check, so a key missing from
            // the answer overwrites the old setting with whatever getString returns for it.
            String helperCenterUrl = tmp2.getString("helpcenterurl");//保存帮助中心地址
            ConfigStore.put("helper_center_url", helperCenterUrl);

            String aboutUrl = tmp2.getString("abouturl");//保存关于此软件地址
            ConfigStore.put("about_url", aboutUrl);
            String registerAgreement = tmp2.getString("register_agreement_url");//保存注册协议
            ConfigStore.put("register_agreement_url", registerAgreement);
            String loanAgreement = tmp2.getString("loan_agrennment_url");//贷款协议
            ConfigStore.put("loan_agrennment_url", loanAgreement);
            String basicInfoRuleUrl = tmp2.getString("basicinfo_rule_url");
            ConfigStore.put("basicinfo_rule_url", basicInfoRuleUrl);
            String rateCalculateUrl = tmp2.getString("rate_calculate_url");//费用计算
            ConfigStore.put("rate_calculate_url", rateCalculateUrl);
            String getMoneyQuickly = tmp2.getString("get_money_url");
            ConfigStore.put("get_money_url", getMoneyQuickly);
            String setMoneyMoreUrl = tmp2.getString("creditline_up_url");//额度提升
            ConfigStore.put("creditline_up_url", setMoneyMoreUrl);
            String myIncomeUrl = tmp2.getString("myincome_url");//我的收入页面链接
            ConfigStore.put("myincome_url", myIncomeUrl);
            String incomeListUrl = tmp2.getString("income_list_url");//收入列表
            ConfigStore.put("income_list_url", incomeListUrl);
            String applySuccessUrl = tmp2.getString("apply_success_url");//申请成功
            ConfigStore.put("apply_success_url", applySuccessUrl);
            String disclaimerUrl = tmp2.getString("disclaimer_url");// 免责声明
            ConfigStore.put("disclaimer_url", disclaimerUrl);
            String invitedListUrl = tmp2.getString("invited_list_url");// 邀请列表
            ConfigStore.put("invited_list_url", invitedListUrl);

            String secrecyAgreementUrl = tmp2.getString("secrecy_agreement_url");// 保密协议
            ConfigStore.put("secrecy_agreement_url", secrecyAgreementUrl);

            String bankContractProtocolUrl = tmp2.getString("loan_agren_boc_url");// 中行协议
            ConfigStore.put("loan_agren_boc_url", bankContractProtocolUrl);
            String myLoanContractProtocolUrl = tmp2.getString("loan_agren_my_url");// 我的贷款协议
            ConfigStore.put("loan_agren_my_url", myLoanContractProtocolUrl);

            String myInfoAgreementUrl = tmp2.getString("loan_agren_myinfo_url");// 我的信息协议
            ConfigStore.put("loan_agren_myinfo_url", myInfoAgreementUrl);
            String standardRelief = tmp2.getString("standard_relief_url");
            ConfigStore.put("standard_relief_url", standardRelief);

            String redbagDetaillistUrl = tmp2.getString("redbagdetail_list_url");//我的红包
            ConfigStore.put("redbagdetail_list_url", redbagDetaillistUrl);
            String customerServicePhone = tmp2.getString("customer_service_phone");// 客服电话
            ConfigStore.put("customer_service_phone", customerServicePhone);
            // app_is_auditing is read from the config object, whereas boc_switch_key below is read
            // from the top level of the data object.
            int appIsAuditing = config.getInt("app_is_auditing");// 是否在审核中
            ConfigStore.put("app_is_auditing", appIsAuditing);
            String bocGeneralizeUrl = tmp2.getString("boc_generalize_url");// 中行推广页
            ConfigStore.put("boc_generalize_url", bocGeneralizeUrl);
            int bocSwitchFlag = tmp2.getInt("boc_switch_key");// 是否开关
            ConfigStore.put("boc_switch_key", bocSwitchFlag);

            //保存底部四个图标
            saveTabs(tmp2);

            //faq常见问题
            ResultItem faqAllUrl = (ResultItem) tmp2.get("faq_all_url");
            // Written only when faq_all_url exists; each of the ten keys is stored under the same
            // name in ConfigStore, present in the object or not.
            if (faqAllUrl != null) {
                ConfigStore.put("faq_loan_fail_url", faqAllUrl.getString("faq_loan_fail_url"));//贷款失败
                ConfigStore.put("faq_bankcard_fail_url", faqAllUrl.getString("faq_bankcard_fail_url"));//银行卡失败
                ConfigStore.put("faq_payback_fail_url", faqAllUrl.getString("faq_payback_fail_url"));// 还款失败
                ConfigStore.put("faq_follow_weixin_url", faqAllUrl.getString("faq_follow_weixin_url"));// 关注微信
                ConfigStore.put("service_on_line_url", faqAllUrl.getString("service_on_line_url"));// 在线客服

                ConfigStore.put("faq_credit_bank_url", faqAllUrl.getString("faq_credit_bank_url"));// 银行卡的常见问题
                ConfigStore.put("faq_credit_contact_url", faqAllUrl.getString("faq_credit_contact_url"));// 联系人的常见问题
                ConfigStore.put("faq_credit_media_url", faqAllUrl.getString("faq_credit_media_url"));// 媒体资料的常见问题
                ConfigStore.put("faq_credit_idcard_url", faqAllUrl.getString("faq_credit_idcard_url"));// 身份证的常见问题
                ConfigStore.put("faq_credit_info_url", faqAllUrl.getString("faq_credit_info_url"));// 个人信息的常见问题
            }

            //风控配置
            ResultItem risk_management = (ResultItem) tmp2.get("risk_management");
            // riskManagementMsg is stored under sms_matching_key; without risk_management the
            // previous value is kept.
            if(null != risk_management){
                String riskManagementMsg = risk_management.getString("riskManagementMsg");
                ConfigStore.put("sms_matching_key",riskManagementMsg);
            }

            //保存IOS应用列表时间
            ResultItem system = (ResultItem) tmp2.get("system");
            // system is used without a null check. Each list time is stored only when non-empty,
            // so a blank time keeps the previous one.
            String iosAppListTime = system.getString("IosAppListTime");
            if (!StringUtils.isEmpty(iosAppListTime)) {
                ConfigStore.put("ios_app_list_time", iosAppListTime);
            }
            //银行列表
            String bankListTime = system.getString("banklistTime");
            if (!CollectionUtils.isEmpty(bankListTime)) {
                ConfigStore.put("bank_list_time", bankListTime);
            }
            // A present banklist, even an empty one, replaces the whole bank table; a missing one
            // keeps the saved banks.
            List<ResultItem> bankList = system.getItems("banklist");
            if (bankList != null) {
                List<BankRecord> bankRecordList = new ArrayList<>();
                for (ResultItem item : bankList) {
                    String bankcode = item.getString("bankcode");
                    String bankname = item.getString("bankname");
                    int orderno = item.getInt("orderno");
                    String icon = item.getString("icon");
                    BankRecord bankRecord = new BankRecord(bankcode, bankname, orderno, icon);
                    bankRecordList.add(bankRecord);
                }

                BankRecord.deleteAll(BankRecord.class);
                BankRecord.saveInTx(bankRecordList);
            }
            //提现用途
            String cashTime = system.getString("cashpurposeTime");
            if (!StringUtils.isEmpty(cashTime)) {
                ConfigStore.put("cashpurpose_list_time", cashTime);
            }
            // Same rule as the bank list: a present cashpurpose list replaces every purpose row,
            // and a missing one keeps them.
            List<ResultItem> cashPurposeList = system.getItems("cashpurpose");
            if (cashPurposeList != null) {
                List<CashPurposeRecord> cashPurposeRecordList = new ArrayList<>();
                for (ResultItem item : cashPurposeList) {
                    String purposecode = item.getString("purposecode");
                    String purposename = item.getString("purposename");
                    int orderno = item.getInt("orderno");
                    CashPurposeRecord cashPurposeRecord = new CashPurposeRecord(purposecode, purposename, orderno);
                    cashPurposeRecordList.add(cashPurposeRecord);
                }
                CashPurposeRecord.deleteAll(CashPurposeRecord.class);
                CashPurposeRecord.saveInTx(cashPurposeRecordList);
            }
            //保存省、市、县信息
            saveAreas(system, loadFromAssets);

            //获取hepltypelist
            List<ResultItem> helptypelist = tmp2.getItems("help_type_list");
            List<HelpTypeRecord> helpTypeRecordList = new ArrayList<>();
            // A present help_type_list replaces the whole table, an empty one included; each
            // record gets 0 as its middle argument.
            if (helptypelist != null) {
                for (ResultItem item : helptypelist) {
                    String helptypeid = item.getString("helptypeid");
                    String typename = item.getString("typename");
                    HelpTypeRecord helpTypeRecord = new HelpTypeRecord(helptypeid, 0, typename);
                    helpTypeRecordList.add(helpTypeRecord);
                }

                HelpTypeRecord.deleteAll(HelpTypeRecord.class);
                HelpTypeRecord.saveInTx(helpTypeRecordList);
            }

            //保存Income收入列表
            String incomeListTime = system.getString("incomlistTime");
            if (!StringUtils.isEmpty(incomeListTime))
                ConfigStore.put("income_list_time", incomeListTime);//更新时间

            List<ResultItem> incomeResultItems = system.getItems("incomList");//收入列表
            if (incomeResultItems != null) {
                List<IncomeTypeRecord> incomeTypeRecords = new ArrayList<>();
                for (ResultItem incomeResultItem : incomeResultItems) {
                    int orderno = incomeResultItem.getInt("orderno");
                    String incomeCode = incomeResultItem.getString("incomeCode");
                    String incomeName = incomeResultItem.getString("incomeName");
                    IncomeTypeRecord incomeRecord = new IncomeTypeRecord(orderno, incomeCode, incomeName);
                    incomeTypeRecords.add(incomeRecord);
                }

                // Unlike the bank and purpose lists, an empty income list keeps the old rows; they
                // are replaced only when at least one entry was read.
                if (CollectionUtils.isNotEmpty(incomeTypeRecords)) {
                    IncomeTypeRecord.deleteAll(IncomeTypeRecord.class);
                    IncomeTypeRecord.saveInTx(incomeTypeRecords);
                }
            }
            //注册成功后可下载APP地址
            String registeredUrl = tmp2.getString("registeredurl");
            ConfigStore.put("register_success_open_account_url", registeredUrl);
            //首页不登录的时候立即开户的配置
            String homeNotLoginBtnText = tmp2.getString("immediatelyopen");
            ConfigStore.put("home_not_login_button_txt",homeNotLoginBtnText);
            // 解析首页配置
            parseHomeConfig(tmp2, true);
        }
    }


    /**
     * 保存Tabs页面
     */
    private static void saveTabs(ResultItem tmp2){
        // All tab rows are cleared first, so a missing tab object leaves no tab rows; each of tab1
        // to tab4 is saved with position 1 to 4 only when present.
        ResultItem tab = (ResultItem) tmp2.get("tab");

        TabRecord.deleteAll(TabRecord.class);

        ResultItem tab1 = null;
        ResultItem tab2 = null;
        ResultItem tab3 = null;
        ResultItem tab4 = null;

        if(null != tab){
            tab1 = (ResultItem) tab.get("tab1");
            tab2 = (ResultItem) tab.get("tab2");
            tab3 = (ResultItem) tab.get("tab3");
            tab4 = (ResultItem) tab.get("tab4");
        }
        if (null != tab1) {
            String name = tab1.getString("name");
            String icon_select = tab1.getString("icon_select");
            String icon_unselect = tab1.getString("ICON_UNSELECT");
            TabRecord tabRecord = new TabRecord(1, icon_select, icon_unselect, name);
            TabRecord.save(tabRecord);
        }

        if (null != tab2) {
            String name = tab2.getString("name");
            String icon_select = tab2.getString("icon_select");
            String icon_unselect = tab2.getString("ICON_UNSELECT");
            // The names of tabs 2, 3 and 4 also go to DefaultSettings.tab2Title, tab3Title and tab4Title.
            // Each of these keeps its old value when its tab is missing; tab 1's name is kept only
            // in its record.
            DefaultSettings.tab2Title = name;
            TabRecord tabRecord = new TabRecord(2, icon_select, icon_unselect, name);
            TabRecord.save(tabRecord);
        }

        if (null != tab3) {
            String name = tab3.getString("name");
            String icon_select = tab3.getString("icon_select");
            String icon_unselect = tab3.getString("ICON_UNSELECT");
            DefaultSettings.tab3Title = name;
            TabRecord tabRecord = new TabRecord(3, icon_select, icon_unselect, name);
            TabRecord.save(tabRecord);
        }

        if (null != tab4) {
            String name = tab4.getString("name");
            String icon_select = tab4.getString("icon_select");
            String icon_unselect = tab4.getString("ICON_UNSELECT");
            DefaultSettings.tab4Title = name;
            TabRecord tabRecord = new TabRecord(4, icon_select, icon_unselect, name);
            TabRecord.save(tabRecord);
        }
    }
    /**
     * Fills the loan-form lookup table JFBorrowInfoRecord. With no answer the bundled jfdata asset
     * is used; each list gets its own dataType: industry 1, job 2, degree 3, marriage 4, income
     * source 5, loan 6, loan type 7.
     */
    public static void saveJfData(DynaCommonResult tmpResult) {
        boolean loadFromAssets = tmpResult == null || tmpResult.data == null;
        if (loadFromAssets) {
            tmpResult = new DynaCommonResult();
            InputStream inputStream = null;
            try {
                inputStream = ConfigStore.getContext().getAssets().open("jfdata");
                String json = FileUtil.readString(inputStream, "UTF-8");
                tmpResult.data = new ResultItem(new JSONObject(json));
            } catch (IOException e) {
                e.printStackTrace();
                loadFromAssets = false;
            } catch (Exception e) {
                e.printStackTrace();
                loadFromAssets = false;
            } finally {
                CollectionUtils.closeQuietly(inputStream);
            }
        }
        // A server answer always proceeds; an asset run proceeds only when the table is empty.
        // Example: on a first launch with 0 rows the asset is written, while a later asset run
        // with rows already saved does nothing.
        if (!loadFromAssets || JFBorrowInfoRecord.count(JFBorrowInfoRecord.class) <= 0) {
            if (null != tmpResult && null != tmpResult.data) {
                ResultItem tmpResultItem = tmpResult.data;
                ResultItem tmp3 = (ResultItem) tmpResultItem.get("data");
                // The seven update times are stored on every run that proceeds, whatever their
                // value.
                String jf_marrstatusTime = tmp3.getString("jf_marrstatusTime");// 婚姻状态
                String jf_jobrankTime = tmp3.getString("jf_jobrankTime");// 职业
                String jf_incomesrcTime = tmp3.getString("jf_incomesrcTime");// 收入来源
                String jf_industryTime = tmp3.getString("jf_industryTime");// 行业
                String jf_degreesTime = tmp3.getString("jf_degreesTime");// 最高学历
                String jf_isloanTime = tmp3.getString("jf_isloanTime");// 是否有贷款情况
                String jf_loantypeTime = tmp3.getString("jf_loantypeTime");
                ConfigStore.put("time_jf_marry_status", jf_marrstatusTime);
                ConfigStore.put("time_jf_job", jf_jobrankTime);
                ConfigStore.put("time_jf_income_type", jf_incomesrcTime);
                ConfigStore.put("time_jf_industry_type", jf_industryTime);
                ConfigStore.put("time_jf_degree", jf_degreesTime);
                ConfigStore.put("time_jf_loan", jf_isloanTime);
                ConfigStore.put("time_jf_loan_type", jf_loantypeTime);
                // All new rows are gathered in one list and saved together at the end, while each
                // non-empty list first deletes only the rows of its own dataType; a missing or
                // empty list keeps that type's old rows.
                List<JFBorrowInfoRecord> mJfBorrowInfoRecords = new ArrayList<>();
                List<ResultItem> JFMarryStatusList = tmp3.getItems("JFMarryStatusList");// 婚姻状态列表
                if (null != JFMarryStatusList && JFMarryStatusList.size() > 0) {
                    for (int i = 0; i < JFMarryStatusList.size(); i++) {
                        // Flat lists are saved with level 1 and an empty parent code; their codes
                        // and names are trimmed before storing.
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(4, 1, JFMarryStatusList
                                .get(i).getString("jFMarryStatusCode").trim(), JFMarryStatusList.get(i).getString("jFMarryStatusName").trim(), "");
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(4));// 删除旧数据
                }
                List<ResultItem> JFJobList = tmp3.getItems("JFJobList");// 职业列表
                if (null != JFJobList && JFJobList.size() > 0) {
                    ResultItem JFJobItem;
                    for (int i = 0; i < JFJobList.size(); i++) {
                        JFJobItem = JFJobList.get(i);
                        // Job and industry entries keep their datalevel and parentcode; the
                        // industry parent code is trimmed, the job parent code is not.
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(2,
                                JFJobItem.getInt("datalevel"), JFJobItem.getString("jFJobCode").trim(),
                                JFJobItem.getString("jFJobName").trim(), JFJobItem.getString("parentcode"));
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(2));// 删除旧数据
                }
                List<ResultItem> JFIncomeSrcList = tmp3.getItems("JFIncomeSrcList");// 收入来源列表
                if (null != JFIncomeSrcList && JFIncomeSrcList.size() > 0) {
                    ResultItem JFIncomeItem;
                    for (int i = 0; i < JFIncomeSrcList.size(); i++) {
                        JFIncomeItem = JFIncomeSrcList.get(i);
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(5, 1, JFIncomeItem
                                .getString("jFIncomeCode").trim(), JFIncomeItem.getString("jFIncomeName").trim(), "");
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(5));// 删除旧数据
                }
                List<ResultItem> JFIndustryList = tmp3.getItems("JFIndustryList");// 行业列表
                if (null != JFIndustryList && JFIndustryList.size() > 0) {
                    ResultItem JFIndustryItem;
                    for (int i = 0; i < JFIndustryList.size(); i++) {
                        JFIndustryItem = JFIndustryList.get(i);
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(1,
                                JFIndustryItem.getInt("datalevel"), JFIndustryItem.getString("jFIndustryCode").trim(),
                                JFIndustryItem.getString("jFIndustryName").trim(), JFIndustryItem.getString("parentcode").trim());
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(1));// 删除旧数据
                }
                List<ResultItem> JFDegreesList = tmp3.getItems("JFDegreesList");// 最高学历
                if (null != JFDegreesList && JFDegreesList.size() > 0) {
                    ResultItem JFDegreesItem;
                    for (int i = 0; i < JFDegreesList.size(); i++) {
                        JFDegreesItem = JFDegreesList.get(i);
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(3, 1, JFDegreesItem
                                .getString("jFDegreesCode").trim(), JFDegreesItem.getString("jFDegreesName").trim(), "");
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(3));// 删除旧数据
                }
                List<ResultItem> JFLoanList = tmp3.getItems("JFLoanList");// 是否有贷款情况
                if (null != JFLoanList && JFLoanList.size() > 0) {
                    ResultItem JFLoanItem;
                    for (int i = 0; i < JFLoanList.size(); i++) {
                        JFLoanItem = JFLoanList.get(i);
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(6, 1, JFLoanItem
                                .getString("jFLoanCode").trim(), JFLoanItem.getString("jFLoanName").trim(), "");
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(6));// 删除旧数据
                }
                List<ResultItem> JFLoanTypeList = tmp3.getItems("JFLoanTypeList");// 贷款类型列表
                if (null != JFLoanTypeList && JFLoanTypeList.size() > 0) {
                    ResultItem JFLoanTypeItem;
                    for (int i = 0; i < JFLoanTypeList.size(); i++) {
                        JFLoanTypeItem = JFLoanTypeList.get(i);
                        // Loan type codes and names are stored untrimmed, unlike the other six
                        // lists.
                        JFBorrowInfoRecord data = new JFBorrowInfoRecord(7, 1, JFLoanTypeItem
                                .getString("jFLoanTypeCode"), JFLoanTypeItem.getString("jFLoanTypeName"), "");
                        mJfBorrowInfoRecords.add(data);// 添加新的数据
                    }
                    JFBorrowInfoRecord.deleteAll(JFBorrowInfoRecord.class, "dataType = ?", String.valueOf(7));// 删除旧数据
                }
                // One batch save covers all seven types, so it runs even when no list had entries,
                // saving an empty list.
                JFBorrowInfoRecord.saveInTx(mJfBorrowInfoRecords);// 保存到数据库
            }
        }
    }

    /**
     * 保存公告列表
     */
    public static void saveNotices(DynaCommonResult tmpResult) {
        // Replaces the notices from an answer whose data is the notice list. A null result is
        // ignored, but result.data must exist. Unlike saveAppConfig, a missing or empty list keeps
        // the current notices; a list of only blank summaries clears them and saves none.
        if (tmpResult != null) {
            List<ResultItem> list = tmpResult.data.getItems("data");
            if (list != null && list.size() > 0) {
                List<NoticeRecord> mNoticeRecordList = new ArrayList<>();
                boolean saveNotice = false;
                for (ResultItem item : list) {
                    String summary = item.getString("summary");
                    if (StringUtils.isEmpty(summary)) {
                        continue;
                    }
                    saveNotice = true;
                    String url = item.getString("url");
                    int type = item.getInt("type");
                    NoticeRecord noticeRecord = new NoticeRecord(url, summary, type);
                    mNoticeRecordList.add(noticeRecord);
                }

                NoticeRecord.deleteAll(NoticeRecord.class);
                if (saveNotice || mNoticeRecordList.size() > 0) {
                    NoticeRecord.saveInTx(mNoticeRecordList);
                }
            }
        }
    }

    /**
     * 保存该身份证记录
     */
    public static void saveIdCard(DynaCommonResult tmpResult) {
        // Follows the id card step of saveStatusDetails for an answer whose data is the card
        // itself: an empty value or the literal text null deletes the account's card row, and an
        // object replaces it and sets IS_ID_CARD_FINISH. tmpResult itself must not be null.
        if (tmpResult.data != null) {
            ResultItem tmp = tmpResult.data;
            String dataTmp = tmp.getString("data");
            if (CollectionUtils.isEmpty(dataTmp) || "null".equals(dataTmp)) {
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            } else {
                ResultItem item = (ResultItem) tmp.get("data");
                if (item != null) {
                    IDCardUserRecord idCardUserRecord = new IDCardUserRecord();
                    idCardUserRecord.id = item.getString("id");
                    idCardUserRecord.cardno = item.getString("cardno");
                    idCardUserRecord.cardname = item.getString("cardname");
                    idCardUserRecord.entertype = item.getInt("entertype");
                    idCardUserRecord.oppimagethumurl = item.getString("oppimagethumurl");
                    idCardUserRecord.oppimageurl = item.getString("oppimageurl");
                    idCardUserRecord.posimagethumurl = item.getString("posimagethumurl");
                    idCardUserRecord.posimageurl = item.getString("posimageurl");
                    idCardUserRecord.oppimageid = item.getString("oppimageid");
                    idCardUserRecord.posimageid = item.getString("posimageid");
                    idCardUserRecord.accountId = UserContext.getUser().getAccountId();
                    idCardUserRecord.isModify = item.getBoolean("isModify", true);// 默认是可以更改的
                    idCardUserRecord.isModifyImages = item.getBoolean("isModifyImages", true);
                    IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", idCardUserRecord.accountId);
                    IDCardUserRecord.save(idCardUserRecord);
                    AppSettings.getInstance().put("IS_ID_CARD_FINISH", true);
                }
            }
        }
    }

    /**
     * 解析主页状态
     */
    public static HomeStatusInfo parseHomeStatus(DynaCommonResult tmpResult) {
        // The raw answer text is kept in AppSettings before parsing, so it is stored even when
        // parsing fails; tmpResult must not be null, since this line sits outside the try.
        AppSettings.getInstance().put("HOME_STATUS_DATA", tmpResult.getJsonString());
        HomeStatusInfo homeStatusInfo = new HomeStatusInfo();
        // Any exception inside, for example from a missing data object, stops parsing where it
        // happens and returns status 14 with whatever fields were already filled; table writes
        // made before the failure stay.
        try {
            ResultItem item = (ResultItem) tmpResult.data.get("data");
            String status = item.getString("status");// 首页状态
            AppSettings.getInstance().put("HOME_STATUS", status);
            String btnText = item.getString("immediatelyopen");
            ConfigStore.put("home_button_txt", btnText);
            ResultItem homedata = (ResultItem) item.get("homedata");
            if (null != homedata) {
                String moreProtocol = homedata.getString("moreProtocol");
                ConfigStore.put("more_cap_more_protocol", moreProtocol);
            }
            // Status words map to codes: DATA 1, DATAING 2, PREP 3, APPROVALING 4, REFUSE 5,
            // WITHDRAWAL 6, WITHDRAWING 9, WITHDRAWFAIL 91, REPAYMENT 10, REPAYMENTING 11,
            // REPAYMENTFAIL 12, OVERDUE 13, NOSERVICECHARGE 17, DEDUCTING 18, DEDUCTFAIL 19. An
            // unknown word sets no code in this chain.
            if ("DATA".equals(status)) {
                // Every recognised state sets AppState.debugEnabled true, directly or in
                // saveRepayment, except REFUSE without isModify, which sets it false; an unknown
                // word leaves it unchanged.
                AppState.debugEnabled = true;
                homeStatusInfo.status = 1;
                // 清除缓存
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                //清除活体验证状态
                AppSettings.getInstance().remove("IS_LIVE_BODY_FINISH");
                // DATA removes the account's cached id card, bank card, address, contact and media
                // rows and the IS_LIVE_BODY_FINISH setting.
                BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
            } else if ("DATAING".equals(status)) {
                AppState.debugEnabled = true;
                homeStatusInfo.status = 2;
                // saveStatusDetails runs before the error list is read, so the Dataing and the
                // table writes exist even when no errors come back; the errors are wrapped in a
                // Fefuse marked modifiable and dataing only when at least one section is reported.
                saveStatusDetails(homeStatusInfo, item);
                List<ErrorInfo> errorInfoList = parseErrorList(item);
                if (errorInfoList != null && errorInfoList.size() > 0) {
                    HomeStatusInfo.Fefuse fefuse = new HomeStatusInfo.Fefuse();
                    fefuse.isModify = true;
                    fefuse.isDataing = true;
                    fefuse.errorList = errorInfoList;
                    homeStatusInfo.fefuse = fefuse;
                }
            } else if ("PREP".equals(status)) {
                AppState.debugEnabled = true;
                homeStatusInfo.status = 3;
                ResultItem preptimeItem = (ResultItem) item.get("preptime");
                // Without preptime, homeStatusInfo.prep stays unset although the status is 3.
                if (preptimeItem != null) {
                    HomeStatusInfo.Prep prep = new HomeStatusInfo.Prep();
                    prep.committime = preptimeItem.getString("committime");
                    prep.pretime = preptimeItem.getString("pretime");
                    prep.countdowntime = preptimeItem.getLong("countdowntime");
                    homeStatusInfo.prep = prep;
                }
            } else if ("APPROVALING".equals(status)) {//审核中
                AppState.debugEnabled = true;
                homeStatusInfo.status = 4;
                homeStatusInfo.askStatus = item.getString("askStatus");
            } else if ("REFUSE".equals(status)) {//审核拒绝
                homeStatusInfo.status = 5;
                HomeStatusInfo.Fefuse fefuse = new HomeStatusInfo.Fefuse();
                // isModify decides the flags: true sets debugEnabled; false clears it and, when
                // needAskInLoan is also false, sets IS_NOT_MODIFY. Nothing in this class ever
                // clears IS_NOT_MODIFY.
                fefuse.isModify = item.getBoolean("isModify");
                fefuse.destroyflag = item.getBoolean("destroyflag");
                fefuse.diversionUrl = item.getString("diversionUrl");
                fefuse.needAskInLoan = item.getBoolean("needAskInLoan");
                if (fefuse.isModify) {
                    AppState.debugEnabled = true;
                } else {
                    AppState.debugEnabled = false;
                    if (!fefuse.needAskInLoan)
                        AppSettings.getInstance().put("IS_NOT_MODIFY", true);
                }
                if (StringUtils.isNotEmpty(item.getString("askInLoanInfo"))) {
                    ResultItem askInLoanInfoItem = (ResultItem) item.get("askInLoanInfo");
                    if (askInLoanInfoItem != null) {
                        fefuse.askIndexUrl = askInLoanInfoItem.getString("askIndexUrl");
                        fefuse.servicetime = askInLoanInfoItem.getString("servertime");
                        fefuse.expecttime = askInLoanInfoItem.getString("expecttime");
                        fefuse.apkFileUrl = askInLoanInfoItem.getString("apkFileUrl");
                        ConfigStore.put("refuse_down_apk_url", fefuse.apkFileUrl);
                    }
                }
                // IS_OPEN_ACCOUNT_MODIFY mirrors isModify on every REFUSE answer, true or false.
                AppSettings.getInstance().put("IS_OPEN_ACCOUNT_MODIFY", fefuse.isModify);
                // Here the error list is stored as returned, null or empty included, and
                // saveStatusDetails then attaches a Dataing for the same answer.
                fefuse.errorList = parseErrorList(item);
                homeStatusInfo.fefuse = fefuse;
                saveStatusDetails(homeStatusInfo, item);
                //再借一笔
                if (StringUtils.isNotEmpty(item.getString("againloan"))) {
                    // fefuse is already attached to homeStatusInfo, so the again-loan fields set
                    // here still reach it through the same object.
                    ResultItem againloanItem = (ResultItem) item.get("againloan");
                    if (againloanItem != null) {
                        fefuse.reapplyh5url = againloanItem.getString("reapplyh5url");// 重新申请的URL
                        fefuse.twopiece = againloanItem.getBoolean("twopiece");
                        fefuse.maintip = againloanItem.getString("maintip");
                        fefuse.masktip = againloanItem.getString("masktip");
                        fefuse.iscountdown = againloanItem.getBoolean("iscountdown");
                        fefuse.applytime = againloanItem.getString("applytime");
                        fefuse.applyurl = againloanItem.getString("applyurl");
                        //再次申请遮罩提示
                        ConfigStore.put("template_top_tips", fefuse.masktip);
                        //保存类型
                        if (fefuse.iscountdown) {
                            // The again-loan type is stored as 1 for a countdown and 0 otherwise,
                            // on every answer that carries againloan.
                            AppSettings.getInstance().put("unapproved_again_load_type", Integer.valueOf(1));//类型为倒计时
                        } else {
                            AppSettings.getInstance().put("unapproved_again_load_type", Integer.valueOf(0));//类型为再次申请借款
                        }
                    }
                }
            } else if ("WITHDRAWAL".equals(status)) {//申请提现
                AppState.debugEnabled = true;
                homeStatusInfo.status = 6;
                HomeStatusInfo.WithDrawal withDrawal = new HomeStatusInfo.WithDrawal();
                withDrawal.iscostagree = item.getBoolean("iscostagree");// 是否要同意相关费用协议
                withDrawal.showDeductSuccess = item.getBoolean("showDeductSuccess");
                // The deduct-success flag is written to ConfigStore on every WITHDRAWAL answer, so
                // it always matches the latest one.
                if (withDrawal.showDeductSuccess) {
                    ConfigStore.put("is_show_deductsuccess", true);
                } else {
                    ConfigStore.put("is_show_deductsuccess", false);
                }

                // The card shown for withdrawal is also saved on a background thread through
                // saveBankCardAsync; flowtype defaults to -1.
                ResultItem bankinfoItem = (ResultItem) item.get("bankinfo");
                if (bankinfoItem != null) {
                    withDrawal.bankLogo = bankinfoItem.getString("banklogo");
                    withDrawal.bankkNumber = bankinfoItem.getString("banknumber");
                    withDrawal.bankName = bankinfoItem.getString("bankname");
                    String bankBackground = bankinfoItem.getString("bankBackground");
                    String bankCode = bankinfoItem.getString("bankcode");
                    int bankType = bankinfoItem.getInt("banktype");
                    String openProvince = bankinfoItem.getString("openprovince");
                    String openCity = bankinfoItem.getString("opencity");
                    String mobile = bankinfoItem.getString("mobile");
                    withDrawal.flowType = bankinfoItem.getInt("flowtype", -1);
                    saveBankCardAsync(withDrawal.bankkNumber, withDrawal.bankName, withDrawal.bankLogo,
                            bankBackground, bankCode, bankType, openProvince, openCity, mobile);
                }

                ResultItem bocCredit = (ResultItem) item.get("bocCredit");
                // money comes from bocCredit only when that object is present; withDrawal is
                // attached again after this block in any case, so the assignment here matters only
                // for money.
                if (bocCredit != null) {
                    withDrawal.creditline = bocCredit.getDouble("creditline");// 额度
                    withDrawal.showSuccess = bocCredit.getBoolean("showSuccess");
                    withDrawal.showWithdrawFail = bocCredit.getBoolean("showWithdrawFail");
                    withDrawal.feeamount = bocCredit.getDouble("feeamount");// 费用总计
                    homeStatusInfo.withDrawal = withDrawal;
                    homeStatusInfo.money = homeStatusInfo.withDrawal.creditline;
                }
                withDrawal.wathdrawpromoteurl = item.getString("wathdrawpromoteurl");
                AppSettings.getInstance().put("wathdrawpromoteurl", withDrawal.wathdrawpromoteurl);

                if (StringUtils.isNotEmpty(item.getString("limitreturn"))) {
                    ResultItem limitreturnItem = (ResultItem) item.get("limitreturn");
                    if (limitreturnItem != null) {
                        withDrawal.isDayWithdraw = limitreturnItem.getBoolean("isDayWithdraw");// 当日是否提现过
                        withDrawal.openmode = limitreturnItem.getInt("openmode");
                        withDrawal.content = limitreturnItem.getString("content");
                    }
                }
                // While the server keeps reporting a failed withdrawal, the stored flag
                // alternates: three answers in a row with showWithdrawFail true store true, false,
                // true. An answer without it resets the flag to false.
                if (withDrawal.showWithdrawFail) {
                    boolean isShowedWithdrawFail = ConfigStore.getBoolean("is_show_withdraw_fail", false);
                    if (isShowedWithdrawFail) {
                        ConfigStore.put("is_show_withdraw_fail", false);
                    } else {
                        ConfigStore.put("is_show_withdraw_fail", true);
                    }
                } else {
                    ConfigStore.put("is_show_withdraw_fail", false);
                }
                withDrawal.errormsg = item.getString("errormsg");
                withDrawal.withdrawfailtip = item.getString("withdrawfailtip");
                withDrawal.isWithraw = item.getString("isWithraw");
                withDrawal.notWithrawRamark = item.getString("notWithrawRamark");
                homeStatusInfo.withDrawal = withDrawal;
                // saveStatusDetails runs after the withdrawal fields are filled and refreshes the
                // account's material rows from the same item.
                saveStatusDetails(homeStatusInfo, item);
                //身份证无效标记
                int idcardInvalidflag = item.getInt("idcardInvalidflag", 0);
                String idcardInvalidtext = item.getString("idcardInvalidText");
                AppSettings.getInstance().put("idcard_invalid_flag", Integer.valueOf(idcardInvalidflag));
                if (StringUtils.isNotEmpty(idcardInvalidtext)) {
                    AppSettings.getInstance().put("idcard_invalid_text", idcardInvalidtext);
                }
            } else if ("WITHDRAWING".equals(status)) { // 提现中
                AppState.debugEnabled = true;
                homeStatusInfo.status = 9;
                ResultItem bankinfoItem = (ResultItem) item.get("bankinfo");
                HomeStatusInfo.WithDrawalIng withDrawalIng = new HomeStatusInfo.WithDrawalIng();
                if (bankinfoItem != null) {
                    withDrawalIng.bankLogo = bankinfoItem.getString("banklogo");
                    withDrawalIng.bankkNumber = bankinfoItem.getString("banknumber");
                    withDrawalIng.bankName = bankinfoItem.getString("bankname");
                }
                // money is set from applyamount here and then overwritten by creditline when
                // bocCredit is present: apply 3000 and credit 5000 give 5000; with neither block,
                // money is not set here.
                if (StringUtils.isNotEmpty(item.getString("wirhdeaw"))) {
                    ResultItem wirhdeawItem = (ResultItem) item.get("wirhdeaw");
                    if (wirhdeawItem != null) {
                        withDrawalIng.applyamount = wirhdeawItem.getDouble("applyamount");// 申请金额
                        withDrawalIng.factamount = wirhdeawItem.getDouble("factamount");// 实到金额
                        withDrawalIng.repaytime = wirhdeawItem.getString("repaytime");// 还款日期
                        withDrawalIng.expecttime = wirhdeawItem.getString("expecttime");// 预计到账
                        withDrawalIng.feeamount = wirhdeawItem.getDouble("feeamount");
                        withDrawalIng.periodnumber = wirhdeawItem.getInt("periodnumber");// 借款期数
                        withDrawalIng.installAmount = wirhdeawItem.getDouble("installAmount");// 每期还款金额
                        homeStatusInfo.money = withDrawalIng.applyamount;
                    }
                }

                if (StringUtils.isNotEmpty(item.getString("bocCredit"))) {
                    ResultItem boccreditItem = (ResultItem) item.get("bocCredit");
                    if (boccreditItem != null) {
                        withDrawalIng.creditline = boccreditItem.getDouble("creditline");// 额度
                        homeStatusInfo.money = withDrawalIng.creditline;
                    }
                }
                homeStatusInfo.withDrawalIng = withDrawalIng;
            } else if ("WITHDRAWFAIL".equals(status)) { // 提现失败
                // Same steps as WITHDRAWAL with fewer fields: no flowtype, showSuccess, promotion
                // URL or limit-related settings beyond those read here.
                AppState.debugEnabled = true;
                homeStatusInfo.status = 91;
                HomeStatusInfo.WithDrawal withDrawal = new HomeStatusInfo.WithDrawal();
                withDrawal.iscostagree = item.getBoolean("iscostagree");// 是否要同意相关费用协议
                withDrawal.showDeductSuccess = item.getBoolean("showDeductSuccess");
                if (withDrawal.showDeductSuccess) {
                    ConfigStore.put("is_show_deductsuccess", true);
                } else {
                    ConfigStore.put("is_show_deductsuccess", false);
                }
                ResultItem bankinfoItem = (ResultItem) item.get("bankinfo");
                if (bankinfoItem != null) {
                    withDrawal.bankLogo = bankinfoItem.getString("banklogo");
                    withDrawal.bankkNumber = bankinfoItem.getString("banknumber");
                    withDrawal.bankName = bankinfoItem.getString("bankname");
                    String bankBackground = bankinfoItem.getString("bankBackground");
                    String bankCode = bankinfoItem.getString("bankcode");
                    int bankType = bankinfoItem.getInt("banktype");
                    String openProvince = bankinfoItem.getString("openprovince");
                    String openCity = bankinfoItem.getString("opencity");
                    String mobile = bankinfoItem.getString("mobile");
                    // The card is saved on a background thread, as in WITHDRAWAL.
                    saveBankCardAsync(withDrawal.bankkNumber, withDrawal.bankName, withDrawal.bankLogo,
                            bankBackground, bankCode, bankType, openProvince, openCity, mobile);
                }

                // money is the credit line when bocCredit is present and is not set here
                // otherwise.
                ResultItem bocCredit = (ResultItem) item.get("bocCredit");
                if (bocCredit != null) {
                    withDrawal.creditline = bocCredit.getDouble("creditline");// 额度
                    withDrawal.showWithdrawFail = bocCredit.getBoolean("showWithdrawFail");
                    withDrawal.feeamount = bocCredit.getDouble("feeamount");// 费用总计
                    homeStatusInfo.money = withDrawal.creditline;
                }

                if (StringUtils.isNotEmpty(item.getString("limitreturn"))) {
                    ResultItem limitreturnItem = (ResultItem) item.get("limitreturn");
                    if (limitreturnItem != null) {
                        withDrawal.isDayWithdraw = limitreturnItem.getBoolean("isDayWithdraw");// 当日是否提现过
                        withDrawal.openmode = limitreturnItem.getInt("openmode");
                        withDrawal.content = limitreturnItem.getString("content");
                    }
                }
                if (withDrawal.showWithdrawFail) {
                    boolean isShowedWithdrawFail = ConfigStore.getBoolean("is_show_withdraw_fail", false);
                    if (isShowedWithdrawFail) {
                        ConfigStore.put("is_show_withdraw_fail", false);
                    } else {
                        ConfigStore.put("is_show_withdraw_fail", true);
                    }
                } else {
                    ConfigStore.put("is_show_withdraw_fail", false);
                }
                String errormsg = item.getString("errormsg");
                withDrawal.withdrawfailtip = item.getString("withdrawfailtip");
                withDrawal.errormsg = errormsg;
                homeStatusInfo.withDrawal = withDrawal;
                saveStatusDetails(homeStatusInfo, item);
            } else if ("REPAYMENT".equals(status)) {
                // The seven repayment-family states share saveRepayment and differ only in the
                // code set before it.
                homeStatusInfo.status = 10;
                saveRepayment(homeStatusInfo, item);
            } else if ("REPAYMENTING".equals(status)) {
                homeStatusInfo.status = 11;
                saveRepayment(homeStatusInfo, item);
            } else if ("REPAYMENTFAIL".equals(status)) {
                homeStatusInfo.status = 12;
                saveRepayment(homeStatusInfo, item);
            } else if ("OVERDUE".equals(status)) {//逾期
                homeStatusInfo.status = 13;
                saveRepayment(homeStatusInfo, item);
            } else if ("NOSERVICECHARGE".equals(status)) {
                homeStatusInfo.status = 17;
                saveRepayment(homeStatusInfo, item);
            } else if ("DEDUCTING".equals(status)) {
                homeStatusInfo.status = 18;
                saveRepayment(homeStatusInfo, item);
            } else if ("DEDUCTFAIL".equals(status)) {
                homeStatusInfo.status = 19;
                saveRepayment(homeStatusInfo, item);
            }
            // subStauts keeps the code from the status word; the template, showConfig and more-cap
            // checks below can change status to 26, but not subStauts.
            homeStatusInfo.subStauts = homeStatusInfo.status;
            // The stored ad for this account is compared with the incoming adid, an empty string
            // standing in when none is stored; only a different id resets IS_SHOW_ALREADY and
            // replaces the record, so repeated answers with the same ad keep its state.
            if (StringUtils.isNotEmpty(item.getString("optshowconfig"))) {
                ResultItem optshowconfig = (ResultItem) item.get("optshowconfig");//活动广告
                if (optshowconfig != null) {
                    String adid = optshowconfig.getString("adid");// 广告id
                    String accountId = UserContext.getUser().getAccountId();
                    List<OperationsAdRecord> adRecords = OperationsAdRecord.find(OperationsAdRecord.class, "userId = ?", accountId);
                    String adId = adRecords != null && adRecords.size() > 0 ? adRecords.get(0).operationsAdId : "";
                    if (!adid.equals(adId)) {
                        AppSettings.getInstance().remove("IS_SHOW_ALREADY");// 重新计算展示次数
                        String url = optshowconfig.getString("url");// 活动URL
                        int promptrate = optshowconfig.getInt("promptrate");// 提示频率
                        int times = optshowconfig.getInt("times");// 弹出次数
                        OperationsAdRecord operationsAdRecord = new OperationsAdRecord(accountId, adid, url,
                                promptrate, times);
                        OperationsAdRecord.deleteAll(OperationsAdRecord.class, "userId = ?", accountId);
                        OperationsAdRecord.save(operationsAdRecord);
                    }

                }
            }

            // 保存首页已登陆用户广告
            List<ResultItem> homeTopAds = item.getItems("hometop");
            // Adverts for signed-in users are stored with last argument 1, and only rows whose
            // isLogin is 1 are replaced, leaving the 0 and 2 groups written by saveAppConfig. A
            // missing hometop still clears group 1.
            List<AdvertRecord> advertRecords = new ArrayList<>();
            if(null != homeTopAds){
                for (ResultItem ad : homeTopAds) {
                    int adverttype = ad.getInt("advertType");
                    String adverturl = ad.getString("advertUrl");
                    String content = ad.getString("content");
                    String opencontent = ad.getString("openContent");
                    int openmode = ad.getInt("openMode");
                    int priority = ad.getInt("priority");
                    String publishtime = ad.getString("publishTime");
                    int loginstatus = ad.getInt("loginstatus");
                    AdvertRecord advertRecord = new AdvertRecord(adverttype, adverturl, content, opencontent, openmode, priority,
                            publishtime, 2, loginstatus, 1);
                    advertRecords.add(advertRecord);
                }
            }
            AdvertRecord.deleteAll(AdvertRecord.class, "isLogin = ?", String.valueOf(1));
            if (advertRecords.size() > 0) {
                AdvertRecord.saveInTx(advertRecords);
            }

            //新增tabcount信息获取
            String tabNums = item.getString("tabnums");
            // Accepts four comma-separated integers, brackets and spaces allowed: "[3, 0, 12, 1]"
            // becomes "3,0,12,1" and stores 3, 0, 12 and 1 in order. Three values, a single value
            // with no comma, or any non-number store nothing, since all four are parsed before the
            // first put.
            if (StringUtils.isNotEmpty(tabNums)) {

                tabNums = tabNums.replace("[", "").replace("]", "").replace(" ", "");
                if (tabNums.contains(",")) {
                    String[] tabCounts = tabNums.split(",");
                    if (tabCounts.length == 4) {
                        try {
                            int tabTopNum = Integer.valueOf(tabCounts[0]);
                            int tabRichNum = Integer.valueOf(tabCounts[1]);
                            int tabAmountNum = Integer.valueOf(tabCounts[2]);
                            int tabMyNum = Integer.valueOf(tabCounts[3]);
                            AppSettings.getInstance().put("tabTopNum", Integer.valueOf(tabTopNum));
                            AppSettings.getInstance().put("tabRichNum", Integer.valueOf(tabRichNum));
                            AppSettings.getInstance().put("tabAmountNum", Integer.valueOf(tabAmountNum));
                            AppSettings.getInstance().put("tabMyNum", Integer.valueOf(tabMyNum));
                            // The MessageBus broadcast goes out only after all four counts are
                            // stored.
                            MessageBus.getInstance().broadcastEmpty(555555);
                        } catch (NumberFormatException e) {
                            // 数字格式错误时忽略
                        }
                    }
                }
            }
            // Three checks can turn status into 26 and set homeUrl: istmp with showtemp,
            // showConfig with showmodel 2, and ismorecap. They run in that order, so when more
            // than one applies, the last one's URL stays in homeUrl.
            boolean istmp= item.getBoolean("istmp", false);
            if(istmp){
                ResultItem showTemp = (ResultItem) item.get("showtemp");
                if(null != showTemp){
                    String tmpUrl = showTemp.getString("tmpurl");
                    homeStatusInfo.status = 26;
                    AppSettings.getInstance().put("homeUrl", tmpUrl);
                    String tmpId = showTemp.getString("tmpid");
                    AppSettings.getInstance().put("tmpid", tmpId);
                    homeStatusInfo.isTempFull = showTemp.getBoolean("isfull");
                }
            }

            if(StringUtils.isNotEmpty(item.getString("showConfig"))){
                ResultItem showConfig = (ResultItem) item.get("showConfig");
                if(null != showConfig){
                    int type = showConfig.getInt("showmodel");
                    if(type == 2){
                        homeStatusInfo.status = 26;
                        String homeUrl = showConfig.getString("currenturl");
                        AppSettings.getInstance().put("homeUrl",homeUrl);
                    }
                }
            }

            // Only sub-objects with a non-empty string form are added, under the keys used below;
            // a missing showNext leaves showNextMap unset, while a present one without known
            // entries gives an empty map.
            if(StringUtils.isNotEmpty(item.getString("showNext"))){
                ResultItem showNext = (ResultItem) item.get("showNext");
                Map<String,HomeStatusInfo.ShowNext> map = new HashMap<>();
                if(StringUtils.isNotEmpty(showNext.getString("homeconfirmloanurl"))){
                    ResultItem homeconfirmloanurl = (ResultItem) showNext.get("homeconfirmloanurl");
                    HomeStatusInfo.ShowNext confirmLoanPage = new HomeStatusInfo.ShowNext();
                    confirmLoanPage.title = homeconfirmloanurl.getString("title");
                    confirmLoanPage.type = homeconfirmloanurl.getInt("ptype");
                    confirmLoanPage.url = homeconfirmloanurl.getString("url");
                    confirmLoanPage.isfull = homeconfirmloanurl.getBoolean("isfull");
                    map.put("home_confirm_loan_url",confirmLoanPage);
                }
                if(StringUtils.isNotEmpty(showNext.getString("homeoverdueurl"))){
                    ResultItem homeoverdueurl = (ResultItem) showNext.get("homeoverdueurl");
                    HomeStatusInfo.ShowNext confirmLoanPage = new HomeStatusInfo.ShowNext();
                    confirmLoanPage.title = homeoverdueurl.getString("title");
                    confirmLoanPage.type = homeoverdueurl.getInt("ptype");
                    confirmLoanPage.url = homeoverdueurl.getString("url");
                    confirmLoanPage.isfull = homeoverdueurl.getBoolean("isfull");
                    map.put("home_overdue_url",confirmLoanPage);
                }
                if(StringUtils.isNotEmpty(showNext.getString("homeoneclearurl"))){
                    ResultItem homeoneclearurl = (ResultItem) showNext.get("homeoneclearurl");
                    HomeStatusInfo.ShowNext confirmLoanPage = new HomeStatusInfo.ShowNext();
                    confirmLoanPage.title = homeoneclearurl.getString("title");
                    confirmLoanPage.type = homeoneclearurl.getInt("ptype");
                    confirmLoanPage.url = homeoneclearurl.getString("url");
                    confirmLoanPage.isfull = homeoneclearurl.getBoolean("isfull");
                    map.put("hoem_one_clear_url",confirmLoanPage);
                }
                if(StringUtils.isNotEmpty(showNext.getString("homeoneclear2url"))){
                    ResultItem homeoneclear2url = (ResultItem) showNext.get("homeoneclear2url");
                    HomeStatusInfo.ShowNext confirmLoanPage = new HomeStatusInfo.ShowNext();
                    confirmLoanPage.title = homeoneclear2url.getString("title");
                    confirmLoanPage.type = homeoneclear2url.getInt("ptype");
                    confirmLoanPage.url = homeoneclear2url.getString("url");
                    confirmLoanPage.isfull = homeoneclear2url.getBoolean("isfull");
                    map.put("homeoneclear2url",confirmLoanPage);
                }
                homeStatusInfo.showNextMap = map;
            }

            // isComment and istick are read for every status that reaches this point.
            homeStatusInfo.isComment = item.getInt("isComment");
            homeStatusInfo.istick = item.getBoolean("istick");

            //首页提额的标志
            homeStatusInfo.ismorecap = item.getBoolean("ismorecap");
            // MoreCapPrefs receives the flag on every parse that reaches this point, so a false
            // answer turns it off again.
            MoreCapPrefs.setMoreCapEnabled(homeStatusInfo.ismorecap);
            if(homeStatusInfo.ismorecap){
                homeStatusInfo.status = 26;
                String homeUrl = item.getString("homeurl");
                AppSettings.getInstance().put("homeUrl",homeUrl);
            }
        } catch (Exception e) {
            // Status 14 stands for any parse failure; the partly filled object is still returned.
            homeStatusInfo.status = 14;
        }
        return homeStatusInfo;
    }

    /**
     * Fills a Repayment for the repayment-family states and attaches it at the end.
     * homeStatusInfo.money is overwritten by each block present, in order: wirhdeaw applyamount,
     * repayment capitalamount, bocCredit creditline. Example: apply 3000, capital 2800 and credit
     * 5000 give 5000; without bocCredit it is 2800.
     */
    private static void saveRepayment(HomeStatusInfo homeStatusInfo, ResultItem item) {
        AppState.debugEnabled = true;
        HomeStatusInfo.Repayment repayment = new HomeStatusInfo.Repayment();
        String repaymentFailMsg = item.getString("errormsg");
        // errormsg is copied only when non-empty, so an empty message keeps the field's starting
        // value.
        if (!StringUtils.isEmpty(repaymentFailMsg)) {
            repayment.errormsg = repaymentFailMsg;
        }

        // 银行卡信息字段
        ResultItem bankinfoItem = (ResultItem) item
                .get("bankinfo");
        // The repayment card is saved through the same background saver as the withdrawal states.
        if (bankinfoItem != null) {
            repayment.bankLogo = bankinfoItem.getString("banklogo");
            repayment.bankkNumber = bankinfoItem.getString("banknumber");
            repayment.bankName = bankinfoItem.getString("bankname");
            String bankBackground = bankinfoItem.getString("bankBackground");
            String bankCode = bankinfoItem.getString("bankcode");
            int bankType = bankinfoItem.getInt("banktype");
            String openProvince = bankinfoItem.getString("openprovince");
            String openCity = bankinfoItem.getString("opencity");
            String mobile = bankinfoItem.getString("mobile");
            saveBankCardAsync(repayment.bankkNumber, repayment.bankName, repayment.bankLogo,
                    bankBackground, bankCode, bankType, openProvince, openCity, mobile);
        }

        // 是否在还款日当日
        if (StringUtils.isNotEmpty(item.getString("limitreturn"))) {
            // Limit fields are filled only when limitreturn has a non-empty string form and reads
            // as an object.
            ResultItem limitItem = (ResultItem) item.get("limitreturn");
            if (limitItem != null) {
                repayment.isDayRepayment = limitItem.getBoolean("isDayRepayment");
                repayment.openmode = limitItem.getInt("openmode");
                repayment.content = limitItem.getString("content");
            }
        }

        // 放款成功字段
        if (!StringUtils.isEmpty(item.getString("wirhdeaw"))) {
            ResultItem withdrawItem = (ResultItem) item.get("wirhdeaw");
            if (withdrawItem != null) {
                repayment.applyamount = withdrawItem.getDouble("applyamount");
                repayment.factamount = withdrawItem.getDouble("factamount");
                repayment.repaytime = withdrawItem.getString("repaytime");
                repayment.expecttime = withdrawItem.getString("expecttime");
                repayment.showSuccess = withdrawItem.getBoolean("showSuccess");
                // is_show_apply_drawings_fragment only ever becomes true here: once set, it stays
                // true whatever showSuccess later says, as this method never writes false.
                if (ConfigStore.getBoolean("is_show_apply_drawings_fragment", false) || repayment.showSuccess) {
                    ConfigStore.put("is_show_apply_drawings_fragment", true);
                }
                homeStatusInfo.money = repayment.applyamount;
            }
        }

        // 还款中字段
        if (!StringUtils.isEmpty(item.getString("repayment"))) {
            // The repayment object supplies the schedule and amounts; its capitalamount becomes
            // money unless a bocCredit block follows.
            ResultItem repaymentItem = (ResultItem) item
                    .get("repayment");
            if (repaymentItem != null) {
                repayment.repaymentID = repaymentItem.getString("id");
                repayment.totalamount = repaymentItem.getDouble("totalamount");
                repayment.capitalamount = repaymentItem.getDouble("capitalamount");
                repayment.interestamount = repaymentItem.getString("interestamount");
                repayment.latefeeamount = repaymentItem.getString("latefeeamount");
                repayment.loantime = repaymentItem.getString("loantime");
                repayment.diffcount = repaymentItem.getInt("diffcount");
                repayment.repaytime = repaymentItem.getString("repaytime");
                repayment.surplusAmount = repaymentItem.getDouble("surplusAmount");
                repayment.feeamount = repaymentItem.getDouble("feeamount");
                repayment.isSuccessFeeamount = repaymentItem.getBoolean("isSuccessFeeamount");
                repayment.issuccecc = repaymentItem.getInt("issuccecc");
                repayment.isoverdueing = repaymentItem.getBoolean("isoverdueing");
                repayment.iscandebit = repaymentItem.getBoolean("iscandebit");
                repayment.repayperiod = repaymentItem.getInt("repayperiod");
                repayment.periodnum = repaymentItem.getInt("periodnum");
                repayment.nowrepayamount = repaymentItem.getDouble("nowrepayamount");
                homeStatusInfo.money = repayment.capitalamount;
            }
        }

        //丢单信息
        if (StringUtils.isNotEmpty(item.getString("lostlocation"))) {
            ResultItem lostlocationItem = (ResultItem) item.get("lostlocation");
            if (lostlocationItem != null) {
                repayment.errormsgA = lostlocationItem.getString("errormsgA");
                repayment.errormsgB = lostlocationItem.getString("errormsgB");
                repayment.errormsgC = lostlocationItem.getString("errormsgC");
                // The three messages are joined in A, B, C order with no separator.
                repayment.errormsgAll = repayment.errormsgA + repayment.errormsgB + repayment.errormsgC;
            }
        }

        //额度信息
        if (!StringUtils.isEmpty(item.getString("bocCredit"))) {
            // When present, the credit line overrides any money value set by the blocks above.
            ResultItem boccreditItem = (ResultItem) item.get("bocCredit");
            if (boccreditItem != null) {
                repayment.creditline = boccreditItem.getDouble("creditline");// 额度
                repayment.showRepaymentFail = boccreditItem.getBoolean("showRepaymentFail");
                homeStatusInfo.money = repayment.creditline;
            }
        }

        //还款提示
        if (StringUtils.isNotEmpty(item.getString("tipcontents"))) {
            ResultItem tipcontents = (ResultItem) item.get("tipcontents");
            if (tipcontents != null) {
                // The one-repayment tip is stored only when tipcontents is present, so an earlier
                // tip stays otherwise.
                String tipMsg = tipcontents.getString("onerepaymenttip");
                ConfigStore.put("one_repayment_tip", tipMsg);
            }
        }
        // The Repayment is attached last, so an exception earlier in this method leaves
        // homeStatusInfo.repayment unset.
        homeStatusInfo.repayment = repayment;
    }
}
