/*
 * Maps each pass type constant to its type name; eventTicket and boardingPass differ in case from
 * the constant names.
 */
package com.alipay.kabaoprod.alipass_sdk.enums;

/**
 * 卡券类型枚举
 */
public enum PassType {

	coupon("coupon"), // 优惠券
	eventticket("eventTicket"),
	boardingpass("boardingPass");// 登机牌

	private String typeName;

	PassType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
