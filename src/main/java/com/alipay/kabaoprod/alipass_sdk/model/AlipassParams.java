/*
 * Holds the request fields for adding or updating a pass and turns them into a parameter string. A
 * caller fills the fields through setters, including sign and signType, then calls wrapCreateParam
 * or wrapUpdateParam. Each wrap method copies the fields its call needs into a map under the
 * request key names and hands it to getUrlParam. getUrlParam drops null or blank values, sorts the
 * keys and joins them as key=value pairs separated by &.
 */
package com.alipay.kabaoprod.alipass_sdk.model;

import com.alipay.kabaoprod.alipass_sdk.enums.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 支付宝卡包常量封装
 */
public class AlipassParams {

    /**
     * 请求接口
     */
    private String service;

    /**
     * 卡包状态
     */
    private String status;

    /**
     * 卡包编号
     */
    private String serialNumber;

    /**
     * pass json
     */
    private String pass;

    /**
     * 合作者id
     */
    private String partnerId;

    /**
     * 字符集
     */
    private String input_charset = Constants.UTF8.getValue();

    /**
     * 请求时间
     */
    private Date timestamp = new Date();

    /**
     * 请求版本号
     */
    private String service_version;

    /**
     * 签名方式
     */
    private String signType;

    /**
     * 签名值
     */
    private String sign;

    /**
     * 用户id
     */
    private String user_id;

    /**
     * 卡券id
     */
    private String biz_no;

    /**
     * 卡券文件流
     */
    private String file_content;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getInput_charset() {
        return input_charset;
    }

    public void setInput_charset(String input_charset) {
        this.input_charset = input_charset;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBiz_no() {
        return biz_no;
    }

    public void setBiz_no(String biz_no) {
        this.biz_no = biz_no;
    }

    public String getFile_content() {
        return file_content;
    }

    public void setFile_content(String file_content) {
        this.file_content = file_content;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getService_version() {
        return service_version;
    }

    public void setService_version(String service_version) {
        this.service_version = service_version;
    }

    /**
     * Defaults to the moment this object was constructed, so a reused instance keeps that time
     * unless it is set again.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * 包装支付宝卡包创建参数
     */
    public String wrapCreateParam() {

        // A HashMap keeps no order; getUrlParam sorts the keys, so the order of the puts below
        // does not affect the output.
        Map<String, String> requestParam = new HashMap<String, String>();

        // The service name comes from Constants, not from the service field, so setService does
        // not change this string.
        requestParam.put("service", Constants.CREATE_INTERFACE.getValue());

        // Request keys differ from field names: input_charset is sent as _input_charset and
        // partnerId as partner.
        requestParam.put("_input_charset", this.getInput_charset());

        requestParam.put("user_id", this.getUser_id());

        requestParam.put("biz_no", this.getBiz_no());

        requestParam.put("file_content", this.getFile_content());

        requestParam.put("partner", this.getPartnerId());

        // A new SimpleDateFormat is built on each call, so no formatter is shared between calls.
        requestParam.put("timestamp", new SimpleDateFormat(Constants.TIME_FORMAT.getValue()).format(this.getTimestamp()));

        requestParam.put("sign_type", this.getSignType());

        requestParam.put("sign", this.getSign());

        return getUrlParam(requestParam);
    }

    /**
     * 包装支付宝卡包更新参数
     */
    public String wrapUpdateParam() {

        Map<String, String> requestParam = new HashMap<String, String>();

        // Update sends serialNumber, pass and status in place of the create call's user_id, biz_no
        // and file_content; the shared keys are built the same way.
        requestParam.put("service", Constants.UPDATE_INTERFACE.getValue());

        requestParam.put("_input_charset", this.getInput_charset());

        requestParam.put("serialNumber", this.getSerialNumber());

        requestParam.put("pass", this.getPass());

        requestParam.put("status", this.getStatus());

        requestParam.put("partner", this.getPartnerId());

        requestParam.put("timestamp", new SimpleDateFormat(Constants.TIME_FORMAT.getValue()).format(this.getTimestamp()));

        requestParam.put("sign_type", this.getSignType());

        requestParam.put("sign", this.getSign());

        return getUrlParam(requestParam);
    }

    /**
     * 去掉空值参数，把参数名按照从a到z的顺序排序后拼接成key=value&...形式
     */
    private String getUrlParam(Map<String, String> params) {
        StringBuffer urlSb = new StringBuffer();
        List<String> keys = new ArrayList<String>();

        // Only keys whose value is non-null and not all whitespace are kept; a status of "  " is
        // dropped, while " x " is kept with its spaces, because trim is used only for the test.
        Iterator<String> keyIter = params.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            if (params.get(key) != null && !"".equals(params.get(key).trim())) {
                keys.add(key);
            }
        }
        // Keys sort in String natural order by UTF-16 code unit, so '_' comes before lowercase
        // letters. For a full create call this gives _input_charset, biz_no, file_content,
        // partner, service, sign, sign_type, timestamp, user_id. sign comes before sign_type
        // because it is a prefix of it.
        Collections.sort(keys, new Comparator<String>() {

            public int compare(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });

        // The counter puts & between pairs but not after the last one: kept keys a and b give
        // a=1&b=2, and no kept keys give an empty string.
        int i = 0;
        int keySize = keys.size();
        for (String key : keys) {
            // Values are appended exactly as stored, with no percent-encoding.
            urlSb.append(key).append("=").append(params.get(key));
            if (i < keySize - 1) {
                urlSb.append("&");
            }
            i++;
        }
        return urlSb.toString();
    }

}
