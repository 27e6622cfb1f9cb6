/*
 * Caches ErrorInfo objects by integer error type in one lazily created, process-wide instance.
 * Looking up an unknown type returns null, and putting an existing type replaces its entry. The
 * map is static but is rebuilt by the private constructor, which runs when getInstance first finds
 * no instance.
 */
package com.taldania.finance.helper;

import com.taldania.finance.model.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

public class ErrorInfoCache {

    private static ErrorInfoCache instance;
    private static Map<Integer,ErrorInfo> errorInfos;

    /**
     * Constructor.
     */
    private ErrorInfoCache() {
        errorInfos = new HashMap<Integer,ErrorInfo>();
    }

    /**
     * Get the singleton instance of ErrorInfoCache.
     * @return The singleton instance of ErrorInfoCache.
     */
    public static ErrorInfoCache getInstance() {
        if (instance == null) {
            instance = new ErrorInfoCache();
        }
        return instance;
    }

    /**
     * 获取错误的扩展信息
     */
    public ErrorInfo getErrorInfo(int type){
        return errorInfos.get(type);
    }

    /**
     * 设置错误的扩展信息
     */
    public void putErrorInfo(int type, ErrorInfo info){
        errorInfos.put(type, info);
    }


    /**
     * 清空错误信息
     */
    public void clear(){
        errorInfos.clear();
    }
}
