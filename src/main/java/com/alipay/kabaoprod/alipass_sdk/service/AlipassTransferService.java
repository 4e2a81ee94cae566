package com.alipay.kabaoprod.alipass_sdk.service;

import com.alipay.kabaoprod.alipass_sdk.model.AlipassParams;

/**
 * 支付宝卡包中转服务接口
 */
public interface AlipassTransferService {

    /**
     * 向支付宝卡包添加卡券
     */
    public String alipassAdd(AlipassParams params);

    /**
     * 向支付宝卡包更新卡券
     */
    public String alipassUpdate(AlipassParams params);
}
