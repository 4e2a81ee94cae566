/*
 * Sends create and update requests for a pass to the API URL from the config file. paramsFill
 * stamps the charset, a timestamp and the partner ID from config, builds the create or update
 * parameter string, signs it with the configured private key, and stores the URL-encoded signature
 * on the same object. The public methods then URL-encode the payload field and post the rebuilt
 * parameter string, returning the response text, or null when an exception is caught.
 */
package com.alipay.kabaoprod.alipass_sdk.service.impl;

import com.alipay.kabaoprod.alipass_sdk.enums.Constants;
import com.alipay.kabaoprod.alipass_sdk.enums.FileName;
import com.alipay.kabaoprod.alipass_sdk.model.AlipassParams;
import com.alipay.kabaoprod.alipass_sdk.service.AlipassTransferService;
import com.alipay.kabaoprod.alipass_sdk.utils.HttpClientUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.PropertyUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.SignatureUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;

public class AlipassTransferServiceImpl implements AlipassTransferService {
	@Override
	public String alipassAdd(AlipassParams params) {
		String aliResponse = null;
		try {
			// Signing happens inside paramsFill on the unencoded file content; the content is
			// URL-encoded only afterwards, so the signature covers the raw value.
			AlipassParams filledParams = paramsFill(params,
					Constants.CREATE_INTERFACE.getValue());
			
			filledParams.setFile_content(URLEncoder.encode(
					filledParams.getFile_content(), Constants.UTF8.getValue()));
			// The parameter string is built again here, now from the filled, signed and encoded
			// fields.
			aliResponse = HttpClientUtils.sendHttpPost(
					PropertyUtils.getInstance().getPropertyValue(FileName.alipass_config_file.getFileName(), "alipay_api_url", null), 
					filledParams.wrapCreateParam());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return aliResponse;
	}

	@Override
	public String alipassUpdate(AlipassParams params) {
		String aliResponse = null;
		try {
			AlipassParams filledParams = paramsFill(params,
					Constants.UPDATE_INTERFACE.getValue());
			// 同创建：签名后再对 pass 做 URL 编码，否则其中的 + & = % 会改变报文
			if (filledParams.getPass() != null) {
				filledParams.setPass(URLEncoder.encode(filledParams.getPass(), Constants.UTF8.getValue()));
			}
			aliResponse = HttpClientUtils.sendHttpPost(
					PropertyUtils.getInstance().getPropertyValue(
							FileName.alipass_config_file.getFileName(), "alipay_api_url", null),
					filledParams.wrapUpdateParam());
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return aliResponse;
	}

	/**
	 * Changes the given params in place and returns the same object. A serviceType matching
	 * neither interface constant leaves no parameter string, and then no sign type or signature is
	 * set.
	 */
	private AlipassParams paramsFill(AlipassParams params,
			String serviceType) throws IOException {
		params.setInput_charset(Constants.UTF8.getValue());
		params.setTimestamp(new Date());
		
		params.setPartnerId(PropertyUtils.getInstance().getPropertyValue(
				FileName.alipass_config_file.getFileName(), Constants.PARTNER_ID.getValue(), null));
		
		String parameter = null;				
		if (StringUtils.equals(Constants.CREATE_INTERFACE.getValue(), serviceType)) {
			parameter = params.wrapCreateParam();
		} else if (StringUtils.equals(Constants.UPDATE_INTERFACE.getValue(), serviceType)) {
			parameter = params.wrapUpdateParam();
		}		
		
		try {
			if (StringUtils.isNotBlank(parameter)) {
				String paramSign = 
						Base64.encodeBase64String(SignatureUtils.sign(parameter, 
								PropertyUtils.getInstance().getPropertyValue(
										FileName.alipass_config_file.getFileName(), Constants.PRI_KEY.getValue(), null)));
				
				params.setSignType(Constants.KEY_ALGORITHM.getValue());
				// Base64 output can contain + / =, so the signature is URL-encoded before it goes
				// into the form body.
				params.setSign(URLEncoder.encode(paramSign, Constants.UTF8.getValue()));
			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		
		return params;
	}
}
