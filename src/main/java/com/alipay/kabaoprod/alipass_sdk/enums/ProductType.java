package com.alipay.kabaoprod.alipass_sdk.enums;

/**
 * 产品类型枚举
 */
public enum ProductType {
	/**
	 * Every typeName here equals its constant name, so name() and getTypeName() return the same
	 * string.
	 */
	freepon("freepon"),// 免费优惠券
	pricepon("pricepon"),// 实物劵
	groupon("groupon"),// 标准团购
	lottery("lottery"),// 兑奖票
	movie("movie"),// 电影票
	tourist("tourist"),// 景点门票
	hotel("hotel"),// 酒店票
	boarding("boarding"),//飞机
	air("air"),
	train("train");//火车票

	private String typeName;

	ProductType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
