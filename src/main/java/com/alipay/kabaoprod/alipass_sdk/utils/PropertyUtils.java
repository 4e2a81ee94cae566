/*
 * Reads single values from properties files on the classpath through one lazily created shared
 * instance. Each getPropertyValue call reloads the named file through getProperties, so nothing is
 * cached between lookups.
 */
package com.alipay.kabaoprod.alipass_sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class PropertyUtils {
	static PropertyUtils prop;

	private PropertyUtils() {
	}

	/**
	 * 得到一个properties操作的类
	 * 
	 * @return PropertyUtils实例
	 */
	public static PropertyUtils getInstance() {
		if (prop == null) {
			prop = new PropertyUtils();
		}
		return prop;
	}

	/**
	 * 通过配置文件的一个可配置项的名称得到其属性的值
	 * 
	 * @param strKey
	 *            key的名称
	 * @return key对应项的值
	 * 
	 * @throws IOException
	 */
	public String getPropertyValue(String fileName, String strKey, String defaultValue) throws IOException {
		String result = null;
		// Both the file name and the key must be non-blank; otherwise the method returns null, not
		// defaultValue.
		if (StringUtils.isNotBlank(fileName) && StringUtils.isNotBlank(strKey)) {
			Properties p = getProperties(fileName);
			result = p.getProperty(strKey, defaultValue);
		}
		return result;
	}

	private Properties getProperties(String fileName) throws IOException {
		Properties properties = null;
		if (StringUtils.isNotBlank(fileName)) {
			properties = new Properties();
			// A name without a leading slash resolves relative to this class's package.
			// Try-with-resources closes the stream once load finishes.
			try (InputStream is = this.getClass().getResourceAsStream(fileName)) {
				properties.load(is);
			}
		}

		return properties;
	}
}
