/*
 * Serializes any object to a JSON string with one shared ObjectMapper. A configured ObjectMapper
 * is thread-safe, so the static instance is reused across calls.
 */
package com.alipay.kabaoprod.alipass_sdk.utils;

import com.alipay.kabaoprod.alipass_sdk.enums.PassType;
import com.alipay.kabaoprod.alipass_sdk.enums.ProductType;

import java.io.IOException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

	/** 空值不输出；卡券类型、产品类型按 typeName 输出（如 eventTicket） */
	private static final ObjectMapper mapper = new ObjectMapper()
			.setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.addMixIn(PassType.class, TypeName.class)
			.addMixIn(ProductType.class, TypeName.class);

	interface TypeName {
		@JsonValue
		String getTypeName();
	}

	/**
	 * Jackson's JsonProcessingException, a subclass of IOException, is thrown when a value can't
	 * be serialized.
	 */
	public static String toJson(Object obj) throws IOException {
		return mapper.writeValueAsString(obj);
	}
}
