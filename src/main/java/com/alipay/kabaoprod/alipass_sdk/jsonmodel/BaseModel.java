/*
 * Empty serializable base type; its fixed serialVersionUID keeps the serialized class version
 * stable.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 8908849524499656610L;

}
