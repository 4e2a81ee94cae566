/*
 * Result codes a pass response carries in ResponseModel.result: SUCCESS, or a constant naming
 * which part of the request, the configuration or the generated file failed its check.
 */
package com.alipay.kabaoprod.alipass_sdk.enums;

/**
 * 卡券服务结果码
 */
public enum Result {

	SUCCESS,
	REQDATA_NOT_EXIST,// 请求数据不存在
	LOGO_NOT_EXIST,// 缺少logo或logo为空
	ESSENTIAL_FIELDS_NOT_EXIST,// 缺少卡券信息、商户或文件信息
	EVI_ESSENTIAL_FIELDS_NOT_EXIST,// 卡券信息必填项缺失
	EVI_FIELDS_LEN_ERR,// 卡券信息长度错误
	TIME_FORMAT_ERR,// 日期不是 yyyy-MM-dd HH:mm:ss
	EINFO_ESSENTIAL_FIELDS_NOT_EXIST,// 展示字段缺少 key、label 或 value
	MER_ESSENTIAL_FIELDS_NOT_EXIST,// 缺少商户名
	PTF_ESSENTIAL_FIELDS_NOT_EXIST,// 读不到通道配置
	PTF__FIELDS_LEN_ERR,// 通道信息长度错误
	FILE_ESSENTIAL_FIELDS_NOT_EXIST,// 文件信息必填项缺失
	FILE_FIELDS_LEN_ERR,// 序列号超过32位
	JSON_TRANSFORM_ERROR,
	CONFIG_NOT_EXIST,// 读不到私钥配置
	ALIPASS_FILE_TOO_LARGE// 超过512K
}
