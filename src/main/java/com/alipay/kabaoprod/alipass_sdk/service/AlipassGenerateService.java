package com.alipay.kabaoprod.alipass_sdk.service;

import com.alipay.kabaoprod.alipass_sdk.jsonmodel.AlipassModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.ResponseModel;

/**
 * 支付宝卡券生成服务
 */
public interface AlipassGenerateService {

    /**
     * 生成支付宝卡包
     */
    public ResponseModel alipassGenerate(AlipassModel alipassModel);

}
