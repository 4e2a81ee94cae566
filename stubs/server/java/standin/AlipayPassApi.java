// The project's stand-in for the Alipay pass API (alipay_api_url of the alipass SDK):
// checks the partner's RSA signature over the sorted form, then adds or updates the pass in memory.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AlipayPassApi {
	/** serialNumber -> pass json */
	static final Map<String, String> passes = new ConcurrentHashMap<String, String>();
	private static PublicKey key;

	public static void handle(HttpExchange ex) throws IOException {
		TreeMap<String, String> form = new TreeMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		byte[] out = ("{\"result\":\"" + answer(form) + "\"}").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String answer(TreeMap<String, String> form) {
		String service = form.get("service");
		if (service == null || form.get("partner") == null || form.get("sign") == null) {
			return "ESSENTIAL_FIELDS_NOT_EXIST";
		}
		if (!verify(form)) {
			return "SIGN_ERROR";
		}
		if (service.equals("alipass.pass.create")) {
			String serial = serialOf(form.get("file_content"));
			if (serial == null || serial.isEmpty()) {
				return "FILE_ESSENTIAL_FIELDS_NOT_EXIST";
			}
			return "SUCCESS";
		}
		if (service.equals("alipass.pass.update")) {
			String serial = form.get("serialNumber");
			if (serial == null) {
				return "ESSENTIAL_FIELDS_NOT_EXIST";
			}
			if (!passes.containsKey(serial)) {
				return "REQDATA_NOT_EXIST";
			}
			if (form.get("pass") != null) {
				passes.put(serial, form.get("pass"));
			}
			return "SUCCESS";
		}
		return "ESSENTIAL_FIELDS_NOT_EXIST";
	}

	/** 签名覆盖除 sign、sign_type 外按键名排序的 key=value&... ；sign_type RSA 即 SHA1withRSA */
	private static boolean verify(TreeMap<String, String> form) {
		StringBuilder src = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (!e.getKey().equals("sign") && !e.getKey().equals("sign_type")) {
				src.append(src.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		try {
			if (key == null) {
				InputStream is = AlipayPassApi.class.getResourceAsStream("alipay_public_key.txt");
				String b64 = new String(is.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("\\s", "");
				key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(key);
			s.update(src.toString().getBytes(StandardCharsets.UTF_8));
			return "RSA".equals(form.get("sign_type")) && s.verify(Base64.getDecoder().decode(form.get("sign")));
		} catch (Exception e) {
			return false;
		}
	}

	/** 读出 .alipass 压缩包里 pass.json 的 fileInfo.serialNumber，并保存该 pass */
	private static String serialOf(String fileContent) {
		if (fileContent == null) {
			return null;
		}
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(fileContent)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals("pass.json")) {
					String json = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
					String serial = new ObjectMapper().readTree(json).path("fileInfo").path("serialNumber").asText();
					if (!serial.isEmpty()) {
						passes.put(serial, json);
					}
					return serial;
				}
			}
		} catch (IOException | IllegalArgumentException e) {
		}
		return null;
	}
}
