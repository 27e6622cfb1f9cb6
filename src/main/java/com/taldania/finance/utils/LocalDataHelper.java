/*
 * Reads lookup values from local database tables through the record classes' static find and
 * listAll calls. It also stores the home configuration as one HomeCfgRecord row plus a list of
 * PeriodRecord rows. The string lookups return an empty string when nothing matches, while
 * findArea and loadHomeConfig return null, so callers must test for the style each method uses.
 * saveHomeConfig and loadHomeConfig work as a pair: saving replaces both tables, and loading
 * rebuilds the same HomeConfigInfo shape.
 */
package com.taldania.finance.utils;

import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.dao.HomeCfgRecord;
import com.taldania.finance.dao.IncomeTypeRecord;
import com.taldania.finance.dao.PeriodRecord;
import com.taldania.finance.model.HomeConfigInfo;
import com.taldania.finance.model.PeriodInfo;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：获取本地数据存储库工具类
 */
public class LocalDataHelper {

    /**
     * 获取当前区名字
     */
    public static String getAreaName(String code) {
        // When several rows share the code, only the first returned row is used; no match gives an
        // empty string, which cannot be told apart from a stored empty name.
        List<AreaRecord> arealist = AreaRecord.find(AreaRecord.class, "areacode = ?", code);
        if (arealist != null && arealist.size() > 0) {
            return arealist.get(0).areaname;
        }
        return "";
    }

    /**
     * 获取当前区的父编号
     */
    public static String getParentAreaCode(String code) {
        List<AreaRecord> arealist = AreaRecord.find(AreaRecord.class, "areacode = ?", code);
        if (arealist != null && arealist.size() > 0) {
            return arealist.get(0).parentcode;
        }
        return "";
    }

    /**
     * 获得当前区的信息
     */
    public static AreaRecord findArea(String code) {
        List<AreaRecord> arealist = AreaRecord.find(AreaRecord.class, "areacode = ?", code);
        if (arealist != null && arealist.size() > 0) {
            return arealist.get(0);
        }
        return null;
    }

    public static String getBankCode(String bankName) {
        List<BankRecord> list = BankRecord.find(BankRecord.class, "bankname = ?", bankName);
        if (list != null && list.size() > 0) {
            return list.get(0).bankcode;
        }
        return "";
    }

    // 获得收入来源
    public static String getIncomeTypeName(String incomeCode) {
        // A null or empty code returns an empty string without running a query.
        if (StringUtils.isNotEmpty(incomeCode)) {
            List<IncomeTypeRecord> incomeRecords = IncomeTypeRecord.find(IncomeTypeRecord.class, "code = ?", incomeCode);
            if (CollectionUtils.isNotEmpty(incomeRecords)) {
                return incomeRecords.get(0).name;
            }
        }
        return "";
    }

    /**
     * 获取数据库的主界面配置。
     */
    public static HomeConfigInfo loadHomeConfig() {
        HomeConfigInfo info = null;
        // Only the first config row is read, which matches saveHomeConfig writing exactly one row.
        List<HomeCfgRecord> recordList = HomeCfgRecord.listAll(HomeCfgRecord.class);
        if (CollectionUtils.isNotEmpty(recordList)) {
            info = new HomeConfigInfo();
            HomeCfgRecord record = recordList.get(0);
            // The int casts narrow the stored values, so a value comes back unchanged only if it
            // fits in an int.
            info.defalutCreditline = (int) record.defaultCreditline;
            info.minCreditline = (int) record.minCreditline;
            info.maxCreditline = (int) record.maxCreditline;
            info.defaultPeriod = record.defaultPeriod;
            info.rateTips = record.tips;
            // Passing PeriodRecord.class means this reads the period table, even though the call
            // goes through HomeCfgRecord.
            List<PeriodRecord> periodList = HomeCfgRecord.listAll(PeriodRecord.class);
            if (CollectionUtils.isNotEmpty(periodList)) {
                List<PeriodInfo> tempList = new ArrayList<>();
                for (PeriodRecord tempRecord : periodList) {
                    PeriodInfo periodInfo = new PeriodInfo();
                    periodInfo.name = tempRecord.name;
                    periodInfo.number = tempRecord.number;
                    periodInfo.rate = tempRecord.rate;
                    // Only status 1 counts as selected; any other stored value reads as not
                    // selected, mirroring the 1 or 0 written on save.
                    periodInfo.isSelected = tempRecord.status == 1;
                    tempList.add(periodInfo);
                }
                // With no period rows, periodInfoList keeps whatever value HomeConfigInfo starts
                // with.
                info.periodInfoList = tempList;
            }
        }
        return info;
    }

    /**
     * 保存主界面配置
     */
    public static void saveHomeConfig(HomeConfigInfo info) {
        // A null info does nothing and leaves the stored configuration untouched.
        if (info != null) {
            // Both tables are cleared first, so the stored configuration is replaced rather than
            // appended to; an info with an empty period list therefore leaves no period rows.
            HomeCfgRecord.deleteAll(HomeCfgRecord.class);
            PeriodRecord.deleteAll(PeriodRecord.class);
            HomeCfgRecord record = new HomeCfgRecord();
            record.defaultCreditline = info.defalutCreditline;
            record.maxCreditline = info.maxCreditline;
            record.minCreditline = info.minCreditline;
            record.defaultPeriod = info.defaultPeriod;
            record.tips = info.rateTips;
            HomeCfgRecord.save(record);
            if (CollectionUtils.isNotEmpty(info.periodInfoList)) {
                List<PeriodRecord> tempList = new ArrayList<>();
                for (PeriodInfo periodInfo : info.periodInfoList) {
                    PeriodRecord periodRecord = new PeriodRecord();
                    periodRecord.name = periodInfo.name;
                    periodRecord.number = periodInfo.number;
                    periodRecord.rate = periodInfo.rate;
                    periodRecord.status = periodInfo.isSelected ? 1 : 0;
                    tempList.add(periodRecord);
                }
                // The periods are saved as one batch after the config row.
                PeriodRecord.saveInTx(tempList);
            }
        }
    }
}
