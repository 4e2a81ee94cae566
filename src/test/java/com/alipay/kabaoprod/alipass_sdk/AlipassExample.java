/*
 * Builds a minimal coupon pass model with a generated logo and asks AlipassGenerateServiceImpl for
 * the pass. It then feeds the returned Base64 text to AlipassTransferServiceImpl.alipassAdd.
 * StandInServer.start runs first so that both calls reach a server. Results are printed rather
 * than asserted, so the example fails only if a call throws.
 */
package com.alipay.kabaoprod.alipass_sdk;

import com.alipay.kabaoprod.alipass_sdk.enums.PassType;
import com.alipay.kabaoprod.alipass_sdk.enums.PicName;
import com.alipay.kabaoprod.alipass_sdk.enums.ProductType;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.AlipassModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EVoucherInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.FileInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.MerchantModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.ResponseModel;
import com.alipay.kabaoprod.alipass_sdk.model.AlipassParams;
import com.alipay.kabaoprod.alipass_sdk.service.impl.AlipassGenerateServiceImpl;
import com.alipay.kabaoprod.alipass_sdk.service.impl.AlipassTransferServiceImpl;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import standin.StandInServer;

/** The README's example: generate a pass from a small model with a logo, then add it. */
public class AlipassExample {

	@Test
	public void generateAndAdd() throws Exception {
		StandInServer.start(); // the Alipay pass API stand-in; sets http.proxyHost/http.proxyPort
		File logo = File.createTempFile("shop-logo", ".png");
		// Writes a real 60x60 PNG so the logo file holds a decodable image.
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", logo);

		EVoucherInfoModel info = new EVoucherInfoModel();
		info.setTitle("Tea shop");
		info.setType(PassType.coupon);
		info.setProduct(ProductType.freepon);
		info.setStartDate("2024-01-01 00:00:00");
		info.setEndDate("2024-12-31 23:59:59");
		// This einfo has no fields, unlike the test model, which adds one primary field.
		info.setEinfo(new EInfoModel());
		MerchantModel merchant = new MerchantModel();
		merchant.setMerName("Tea shop");
		FileInfoModel fileInfo = new FileInfoModel();
		fileInfo.setFormatVersion("2");
		fileInfo.setSerialNumber("TS0001");
		AlipassModel model = new AlipassModel();
		model.setEvoucherInfo(info);
		model.setMerchant(merchant);
		model.setFileInfo(fileInfo);
		model.getPicMap().put(PicName.logo, logo);

		ResponseModel pass = new AlipassGenerateServiceImpl().alipassGenerate(model);
		// Prints the length of the Base64 text, not the decoded size.
		System.out.println("generate: " + pass.getResult() + ", .alipass " + pass.getAlipass().length() + " Base64 characters");
		AlipassParams params = new AlipassParams();
		// The add call takes the same Base64 string that generate returned.
		params.setFile_content(pass.getAlipass());
		System.out.println("add: " + new AlipassTransferServiceImpl().alipassAdd(params));
	}
}
