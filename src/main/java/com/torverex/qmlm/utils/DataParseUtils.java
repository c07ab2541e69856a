/*
 * JSON helpers. A lazily created single instance converts an org.json JSONObject into a typed
 * object through fastjson. A static method strips escape backslashes and the outer quote
 * characters from escaped JSON text.
 */
package com.torverex.qmlm.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class DataParseUtils {

    private static DataParseUtils parser = null;

    private DataParseUtils() {

    }

    public static DataParseUtils getInstance() {
        if (parser == null) {
            parser = new DataParseUtils();
        }

        return parser;
    }

    /**
     * 将JSONObject转换成对象
     * Obj 返回的对象
     *
     * @param object JsonObject对象,字符串 格式： {"resultCode":"00","resultMsg":"调用成功","count":"1","data":[{"account":"11154","身份":"在职2101"}]}.
     * @param clazz  转换的对象
     * @return
     */
    public <T> T getData(JSONObject object, Class<T> clazz) {
        T obj = null;
        try {
            // The object is parsed from its text form; on any exception the error is logged and
            // null is returned, so callers must check for null.
            obj = JSON.parseObject(object.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            LogMgr.e("解析异常：" + e.getMessage());
        }
        return obj;
    }


    /**
     * 把转义的json数据转为字符串
     *
     * @return 转义后的字符串
     */
    public static String replaceToJson(String strResult) {
        // Every backslash is removed, then the first and last characters are dropped, e.g.
        // "{\"a\":1}" with its outer quotes becomes {"a":1}; the input must be non-null and at
        // least two characters long, or this throws.
        String result = strResult.replace("\\", "");
        result = result.substring(1, result.length() - 1);
        return result;
    }

}
