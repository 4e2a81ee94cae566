/*
 * Tests AlipassGenerateServiceImpl.alipassGenerate. A valid coupon must yield a Base64 zip holding
 * the pass, the logo and a verifiable signature, and each missing or malformed input must map to
 * its own Result code. validModel builds a fresh valid model with its own temp logo for every
 * case, generate returns just the Result, and entries unpacks a pass by file name. Other cases
 * check that parallel calls keep their output apart, that config reads do not leave files open,
 * and that a missing private key is reported.
 */
package com.alipay.kabaoprod.alipass_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.kabaoprod.alipass_sdk.enums.PassType;
import com.alipay.kabaoprod.alipass_sdk.enums.PicName;
import com.alipay.kabaoprod.alipass_sdk.enums.ProductType;
import com.alipay.kabaoprod.alipass_sdk.enums.Result;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.AlipassModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EInfoUnitModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EVoucherInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.FileInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.MerchantModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.ResponseModel;
import com.alipay.kabaoprod.alipass_sdk.service.impl.AlipassGenerateServiceImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import com.sun.management.UnixOperatingSystemMXBean;

public class AlipassGenerateServiceTest {

	/** 一张有 logo 的有效优惠券 */
	static AlipassModel validModel(String serial) throws IOException {
		// Each call makes its own logo file, so a test that edits the picture map affects no
		// other; the file goes when the JVM exits.
		File logo = File.createTempFile("logo", ".png");
		logo.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", logo);
		EInfoUnitModel unit = new EInfoUnitModel();
		unit.setKey("discount");
		unit.setLabel("折扣");
		unit.setValue("8折");
		EInfoModel einfo = new EInfoModel();
		einfo.setPrimaryFields(Collections.singletonList(unit));
		EVoucherInfoModel info = new EVoucherInfoModel();
		info.setTitle("Tea shop");
		info.setType(PassType.coupon);
		info.setProduct(ProductType.freepon);
		info.setStartDate("2024-01-01 00:00:00");
		info.setEndDate("2024-12-31 23:59:59");
		info.setEinfo(einfo);
		MerchantModel merchant = new MerchantModel();
		merchant.setMerName("Tea shop");
		FileInfoModel fileInfo = new FileInfoModel();
		fileInfo.setFormatVersion("2");
		// The serial tells each test and each parallel call apart in pass.json; null makes the
		// file-info check fail.
		fileInfo.setSerialNumber(serial);
		AlipassModel model = new AlipassModel();
		model.setEvoucherInfo(info);
		model.setMerchant(merchant);
		model.setFileInfo(fileInfo);
		model.getPicMap().put(PicName.logo, logo);
		return model;
	}

	private static Result generate(AlipassModel model) {
		return new AlipassGenerateServiceImpl().alipassGenerate(model).getResult();
	}

	/** .alipass 的各文件，按文件名 */
	private static TreeMap<String, byte[]> entries(String alipass) throws IOException {
		TreeMap<String, byte[]> entries = new TreeMap<String, byte[]>();
		// Decodes the Base64 zip and reads each entry whole, since readAllBytes stops at the
		// entry's end; TreeMap sorts names, which the keySet assertion needs.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(alipass)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.put(e.getName(), zip.readAllBytes());
			}
		}
		return entries;
	}

	@Test
	public void validModelGivesSignedZip() throws Exception {
		ResponseModel response = new AlipassGenerateServiceImpl().alipassGenerate(validModel("TS0001"));
		assertEquals(Result.SUCCESS, response.getResult());
		TreeMap<String, byte[]> entries = entries(response.getAlipass());
		// Exactly three entries, nothing else.
		assertEquals("[logo.png, pass.json, signature]", entries.keySet().toString());
		String pass = new String(entries.get("pass.json"), StandardCharsets.UTF_8);
		// channelID must appear even though the model never sets it.
		assertTrue(pass.contains("\"serialNumber\":\"TS0001\"") && pass.contains("\"channelID\":\"2088000000000001\""));
		// signature 是对 {"logo.png":sha1,"pass.json":sha1} 的签名
		String signed = "{\"logo.png\":\"" + DigestUtils.sha1Hex(entries.get("logo.png"))
				+ "\",\"pass.json\":\"" + DigestUtils.sha1Hex(entries.get("pass.json")) + "\"}";
		String pub = new String(AlipassGenerateServiceTest.class.getResourceAsStream("/standin/alipay_public_key.txt").readAllBytes()).trim();
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pub))));
		s.update(signed.getBytes(StandardCharsets.UTF_8));
		// The signature entry is ASCII Base64, so it is decoded before verifying.
		assertTrue(s.verify(Base64.getDecoder().decode(new String(entries.get("signature"), StandardCharsets.US_ASCII))));
	}

	@Test
	public void logoIsRequired() throws Exception {
		assertEquals(Result.REQDATA_NOT_EXIST, generate(null));
		AlipassModel model = validModel("TS0002");
		model.getPicMap().clear();
		assertEquals(Result.LOGO_NOT_EXIST, generate(model));
		// An existing but empty file still counts as no logo, so the check looks at content, not
		// just presence.
		model.getPicMap().put(PicName.logo, File.createTempFile("empty", ".png"));
		assertEquals(Result.LOGO_NOT_EXIST, generate(model));
	}

	@Test
	public void essentialFieldsAreRequired() throws Exception {
		AlipassModel model = validModel("TS0003");
		// Each case starts from a fresh valid model so only one part is broken, and the code names
		// that part: whole model, voucher info, einfo unit, merchant, file info.
		model.setMerchant(null);
		assertEquals(Result.ESSENTIAL_FIELDS_NOT_EXIST, generate(model));
		model = validModel("TS0003");
		// A title of one space counts as missing, so blank text is rejected, not just null or
		// empty.
		model.getEvoucherInfo().setTitle(" ");
		assertEquals(Result.EVI_ESSENTIAL_FIELDS_NOT_EXIST, generate(model));
		model = validModel("TS0003");
		model.getEvoucherInfo().getEinfo().getPrimaryFields().get(0).setLabel("");
		assertEquals(Result.EINFO_ESSENTIAL_FIELDS_NOT_EXIST, generate(model));
		model = validModel("TS0003");
		model.getMerchant().setMerName(null);
		assertEquals(Result.MER_ESSENTIAL_FIELDS_NOT_EXIST, generate(model));
		model = validModel(null);
		assertEquals(Result.FILE_ESSENTIAL_FIELDS_NOT_EXIST, generate(model));
	}

	@Test
	public void fieldLengthsAreChecked() throws Exception {
		AlipassModel model = validModel("TS0004");
		// Builds a 65-character id by replacing the nulls of a new char array; that length must be
		// rejected.
		model.getEvoucherInfo().setGoodsId(new String(new char[65]).replace('\0', 'g'));
		assertEquals(Result.EVI_FIELDS_LEN_ERR, generate(model));
		model = validModel("TS0004");
		model.getEvoucherInfo().setEndDate("2024-12-31");
		// A date with no time part is reported as a length error, not TIME_FORMAT_ERR.
		assertEquals(Result.EVI_FIELDS_LEN_ERR, generate(model));
		// A 33-digit serial must fail the file-info length check.
		assertEquals(Result.FILE_FIELDS_LEN_ERR, generate(validModel(new String(new char[33]).replace('\0', '9'))));
	}

	@Test
	public void datesMustBeValid() throws Exception {
		AlipassModel model = validModel("TS0005");
		model.getEvoucherInfo().setStartDate("2024/01/01 00:00:00");
		assertEquals(Result.TIME_FORMAT_ERR, generate(model));
		// A day that does not exist must also fail, so the date is validated, not just matched
		// against a pattern.
		model.getEvoucherInfo().setStartDate("2024-02-30 00:00:00");
		assertEquals(Result.TIME_FORMAT_ERR, generate(model));
	}

	@Test
	public void concurrentCallsKeepTheirOwnFiles() throws Exception {
		// Forty calls on four threads, each with its own serial; every result must hold its own
		// serial, which catches one call's output ending up in another's pass.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<ResponseModel>> responses = new ArrayList<Future<ResponseModel>>();
		for (int i = 0; i < 40; i++) {
			AlipassModel model = validModel("TC" + i);
			// model is a fresh variable on each pass, so each task captures its own model.
			responses.add(pool.submit(() -> new AlipassGenerateServiceImpl().alipassGenerate(model)));
		}
		pool.shutdown();
		// Waits at most a minute; get() below still blocks on any task not yet done.
		pool.awaitTermination(1, TimeUnit.MINUTES);
		for (int i = 0; i < 40; i++) {
			String pass = new String(entries(responses.get(i).get().getAlipass()).get("pass.json"), StandardCharsets.UTF_8);
			assertTrue(pass.contains("\"serialNumber\":\"TC" + i + "\""));
		}
	}

	@Test
	public void configFileIsClosedAfterEachRead() throws Exception {
		// The cast works only on Unix-like JVMs that expose descriptor counts.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// A first call before the baseline lets one-time opens happen outside the measurement.
		generate(validModel("TS0006"));
		long before = os.getOpenFileDescriptorCount(), most = 0;
		// 每次生成读三次配置；泄漏的句柄要等 GC 才关，所以看最高点
		for (int i = 0; i < 20; i++) {
			assertEquals(Result.SUCCESS, generate(validModel("TS0006")));
			most = Math.max(most, os.getOpenFileDescriptorCount() - before);
		}
		// Twenty calls at three reads each could leak up to sixty descriptors; a peak under 20
		// passes.
		assertTrue("open files grew by " + most, most < 20);
	}

	@Test
	public void missingPrivateKeyIsReported() throws Exception {
		// Edits the config file on the test classpath in place, so it must be a writable file, not
		// a jar entry.
		Path config = Paths.get(AlipassGenerateServiceTest.class.getResource("/alipass_sdk_config.properties").toURI());
		byte[] saved = Files.readAllBytes(config);
		try {
			// Prefixing # turns every private_key= line into a comment, so the key is absent while
			// the rest of the config stays.
			Files.write(config, new String(saved, StandardCharsets.UTF_8).replace("private_key=", "#private_key=").getBytes(StandardCharsets.UTF_8));
			assertEquals(Result.CONFIG_NOT_EXIST, generate(validModel("TS0007")));
		} finally {
			// Restores the original bytes even when the assertion fails, so later tests still find
			// the key.
			Files.write(config, saved);
		}
	}
}
