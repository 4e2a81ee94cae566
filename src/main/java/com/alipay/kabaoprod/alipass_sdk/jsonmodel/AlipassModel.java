/*
 * Request model for one pass: the blocks that go into pass.json, plus a map of image files to pack
 * beside it. platform has no setter and starts as an empty PlatformModel, so its values must be
 * set on the instance returned by getPlatform rather than by replacing it.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

import com.alipay.kabaoprod.alipass_sdk.enums.PicName;

import java.io.File;
import java.util.HashMap;

/**
 * 卡券生成请求：pass.json 的内容和要打包的图片
 */
public class AlipassModel extends BaseModel {

	private EVoucherInfoModel evoucherInfo;// 卡券信息
	private MerchantModel merchant;// 商户
	private PlatformModel platform = new PlatformModel();// 通道信息，生成时从配置填充
	private FileInfoModel fileInfo;// 文件信息
	/**
	 * Keyed by the PicName enum, so each picture kind appears at most once; putting the same kind
	 * again replaces the earlier file.
	 */
	private HashMap<PicName, File> picMap = new HashMap<PicName, File>();// 图片，logo必填；生成时置空，不写入pass.json

	public EVoucherInfoModel getEvoucherInfo() {
		return evoucherInfo;
	}

	public void setEvoucherInfo(EVoucherInfoModel evoucherInfo) {
		this.evoucherInfo = evoucherInfo;
	}

	public MerchantModel getMerchant() {
		return merchant;
	}

	public void setMerchant(MerchantModel merchant) {
		this.merchant = merchant;
	}

	public PlatformModel getPlatform() {
		return platform;
	}

	public FileInfoModel getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileInfoModel fileInfo) {
		this.fileInfo = fileInfo;
	}

	public HashMap<PicName, File> getPicMap() {
		return picMap;
	}

	public void setPicMap(HashMap<PicName, File> picMap) {
		this.picMap = picMap;
	}
}
