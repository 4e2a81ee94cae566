/*
 * Turns an AlipassModel into a signed, zipped, Base64-encoded pass and returns it with a Result
 * code. alipassGenerate passes one Result through a fixed chain of steps. It validates the model
 * and fills platform data from config, then writes the model as JSON into a fresh temp directory
 * and copies the pictures there under fixed names. Next it digests each collected file, signs the
 * sorted digest JSON with the configured private key, zips the files with the signature, and
 * encodes the zip. Each step runs only while the Result is still SUCCESS, so the first step that
 * fails decides the returned code. The validators follow the same pattern: they take the current
 * Result and only ever replace it with an error.
 */
package com.alipay.kabaoprod.alipass_sdk.service.impl;

import com.alipay.kabaoprod.alipass_sdk.enums.Constants;
import com.alipay.kabaoprod.alipass_sdk.enums.FileName;
import com.alipay.kabaoprod.alipass_sdk.enums.PicName;
import com.alipay.kabaoprod.alipass_sdk.enums.Result;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.AlipassModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EInfoUnitModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.EVoucherInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.FileInfoModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.MerchantModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.PlatformModel;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.ResponseModel;
import com.alipay.kabaoprod.alipass_sdk.service.AlipassGenerateService;
import com.alipay.kabaoprod.alipass_sdk.utils.FileUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.JsonUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.ListUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.PropertyUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.SignatureUtils;
import com.alipay.kabaoprod.alipass_sdk.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class AlipassGenerateServiceImpl implements AlipassGenerateService {
	@Override
	public ResponseModel alipassGenerate(AlipassModel alipassModel) {
		// One Result travels through every step; once a step sets an error, the remaining guarded
		// steps are skipped and that error is what the caller receives.
		Result alipassresult;
		// 服务请求必填项校验,并填充通道信息
		alipassresult = alipassRequestValidate(alipassModel);
		HashMap<PicName, File> picMap = null;
		// 获取创建pass文件用到的图片
		if (alipassresult.equals(Result.SUCCESS)) {
			// The pictures must be read here, before passJsonFileCreate clears the model's picture
			// map so it stays out of the pass JSON.
			picMap = alipassModel.getPicMap();
		}
		
		// 创建pass配置参数json文件
		File tempDir = null;
		if (alipassresult.equals(Result.SUCCESS)) {
			// Each call keeps its temporary files in a directory of its own, so concurrent calls
			// neither overwrite nor delete each other's files.
			tempDir = FileUtils.createTempDir();
			alipassresult = passJsonFileCreate(alipassModel, alipassresult, tempDir);
		}
		
		TreeMap<String, File> fileMap = null;
		// 对pass文件中的文件做SHA摘要后签名
		if (alipassresult.equals(Result.SUCCESS)) {
			// Keys are file names inside the pass, so the TreeMap orders both the digest JSON and
			// the zip entries by name.
			fileMap = passFilesCollection(alipassModel, picMap, tempDir);
			alipassresult = signFileGenerate(alipassModel, fileMap,
					alipassresult, tempDir);
		}
		
		String base64AlipassFile = null;
		if (alipassresult.equals(Result.SUCCESS) && fileMap != null) {
			// 将pass文件的文件压到一个文件里
			String alipassFilePath = alipassFilegenerate(alipassModel, fileMap, tempDir);
			
			// 将文件转换成base64编码
			base64AlipassFile = base64AlipassGenerate(alipassFilePath,
					alipassresult, tempDir);
		}
		
		// pass文件不能超过512K
		if (StringUtils.length(base64AlipassFile) > 1024 * 512) {
			// The limit applies to the Base64 text: 1024 * 512 = 524288 characters, about 393216
			// bytes of zip, since Base64 writes 4 characters per 3 bytes. A null string has length
			// 0, so failures from earlier steps pass through with their own code.
			alipassresult = Result.ALIPASS_FILE_TOO_LARGE;
			base64AlipassFile = null;
		}
		
		// The encoded pass is attached only on success; otherwise the response carries just the
		// error code.
		ResponseModel response = new ResponseModel();
		if (alipassresult.equals(Result.SUCCESS)) {
			// 返回base64编码的pass文件
			response.setResult(alipassresult);
			response.setAlipass(base64AlipassFile);
		} else {
			response.setResult(alipassresult);
		}
		return response;
	}

	/**
	 * Reads the whole zip into memory and encodes it. The temp directory is emptied one entry at a
	 * time, which works because every file was written flat into it, and a directory can only be
	 * removed once it is empty.
	 */
	private String base64AlipassGenerate(String alipassFilePath,
			Result alipassresult, File tempDir) {
		String base64AlipassFile = null;
		if (alipassresult.equals(Result.SUCCESS)
				&& StringUtils.isNotBlank(alipassFilePath)) {
			base64AlipassFile = Base64.encodeBase64String(FileUtils
					.fileToByte(alipassFilePath));
			// Temporary files are removed only here, after a successful encode; they all sit in
			// this call's own directory, which is removed last.
			for (File file : tempDir.listFiles()) {
				FileUtils.delete(file.getPath());
			}
			FileUtils.delete(tempDir.getPath());
		}
		return base64AlipassFile;
	}

	/**
	 * Entries go into the zip in file-name order, and the signature file is appended last. The
	 * title from the voucher info is passed to createPassFile together with the files.
	 */
	private String alipassFilegenerate(AlipassModel alipassModel,
			TreeMap<String, File> fileMap, File tempDir) {
		Collection<File> collection = fileMap.values();
		List<File> fileList = new ArrayList<File>();
		Iterator<File> iterator = collection.iterator();
		while (iterator.hasNext()) {
			fileList.add(iterator.next());
		}
		// The signature file is kept out of fileMap because its content is computed over the
		// digests of fileMap's files; it only joins them at zip time.
		File signFile = new File(tempDir, FileName.sign.getFileName());
		fileList.add(signFile);
		String alipassFilePath = FileUtils.createPassFile(fileList, tempDir,
				alipassModel.getEvoucherInfo().getTitle());
		return alipassFilePath;
	}

	private Result signFileGenerate(AlipassModel alipassModel,
			TreeMap<String, File> fileMap, Result alipassresult, File tempDir) {
		// Because the map is a TreeMap, the JSON keys come out sorted, so the signed text depends
		// only on the file names and contents.
		TreeMap<String, String> shaMap = signSrcMapGenerate(fileMap);
		String signSrc = null;
		try {
			signSrc = JsonUtils.toJson(shaMap);
		} catch (IOException e) {
			alipassresult = Result.JSON_TRANSFORM_ERROR;
		}

		if (alipassresult.equals(Result.SUCCESS)
				&& StringUtils.isNotBlank(signSrc)) {
			alipassresult = signatureFileGenerate(alipassModel, alipassresult,
					signSrc, tempDir);
		}
		return alipassresult;
	}

	/**
	 * The logo is always expected, since validation required it, while the strip and icon are
	 * optional. A picture whose copy fails is simply left out of the map, so it is neither signed
	 * nor zipped. The pass JSON entry is added without a check because passJsonFileCreate wrote it
	 * earlier.
	 */
	private TreeMap<String, File> passFilesCollection(
			AlipassModel alipassModel, HashMap<PicName, File> picMap, File tempDir) {
		TreeMap<String, File> fileMap = new TreeMap<String, File>();

		// 将图片复制为pass文件内的固定文件名，与pass配置文件一起打包
		File logoFile = picMap.get(PicName.logo);
		File newLogoFile = null;
		boolean logoCopyFlag = FileUtils.copy(logoFile, new File(tempDir, PicName.logo.getPicName()).getPath());
		if (logoCopyFlag) {
			newLogoFile = new File(tempDir, PicName.logo.getPicName());
		}

		if (newLogoFile != null) {
			fileMap.put(PicName.logo.getPicName(), newLogoFile);
		}

		File newStripFile = null;
		if (picMap.containsKey(PicName.strip)) {
			File stripFile = picMap.get(PicName.strip);
			boolean copyStripFlag = FileUtils.copy(stripFile, new File(tempDir, PicName.strip.getPicName()).getPath());
			if (copyStripFlag) {
				newStripFile = new File(tempDir, PicName.strip.getPicName());
			}
			if (newStripFile != null) {
				fileMap.put(PicName.strip.getPicName(), newStripFile);
			}
		}

		File newIconFile = null;
		if (picMap.containsKey(PicName.icon)) {
			File iconFile = picMap.get(PicName.icon);
			boolean copyIconFlag = FileUtils.copy(iconFile, new File(tempDir, PicName.icon.getPicName()).getPath());
			if (copyIconFlag) {
				newIconFile = new File(tempDir, PicName.icon.getPicName());
			}

			if (newIconFile != null) {
				fileMap.put(PicName.icon.getPicName(), newIconFile);
			}
		}

		File passJsonFile = new File(tempDir, FileName.pass.getFileName());
		fileMap.put(FileName.pass.getFileName(), passJsonFile);
		return fileMap;
	}
	
	/**
	 * 提取私钥字符串信息，生成签名文件
	 * 
	 * @param alipassModel
	 * @param alipassresult
	 * @param signSrc
	 * @param tempDir
	 * @return
	 */
	private Result signatureFileGenerate(AlipassModel alipassModel,
			Result alipassresult, String signSrc, File tempDir) {
		// Both a failed config read and an empty key value end in CONFIG_NOT_EXIST, so the result
		// never shows which of the two happened.
		String privateKeyData = null;

		try {
			privateKeyData = PropertyUtils.getInstance().getPropertyValue(
					FileName.alipass_config_file.getFileName(), Constants.PRI_KEY.getValue(), null);
		} catch (IOException e) {
			alipassresult = Result.CONFIG_NOT_EXIST;
		}
		// A key missing from the config cannot sign either, so it is reported the same way.
		if (StringUtils.isBlank(privateKeyData)) {
			alipassresult = Result.CONFIG_NOT_EXIST;
		}
		
		if (alipassresult.equals(Result.SUCCESS)) {
			// The raw signature bytes are Base64-encoded, so the sign file holds text, like the
			// other entries written with saveFile.
			String signData = Base64.encodeBase64String(SignatureUtils.sign(
					signSrc, privateKeyData));
			if (StringUtils.isNotBlank(signData)) {
				FileUtils.saveFile(new File(tempDir, FileName.sign.getFileName()).getPath(), signData);
			}
		}
		return alipassresult;
	}

	/**
	 * 按文件名对所有文件做摘要，为签名做准备
	 * @param fileMap
	 * @return 签名专用的文件摘要列表
	 */
	private TreeMap<String, String> signSrcMapGenerate(
			TreeMap<String, File> fileMap) {
		// Maps each file name to the SHA digest of that file's content; the names are the same
		// keys later used in the zip.
		TreeMap<String, String> shaMap = new TreeMap<String, String>();
		Set<String> key = fileMap.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String tempKey = it.next();
			shaMap.put(tempKey,
					FileUtils.encryptFileToSHA(fileMap.get(tempKey)));
		}

		return shaMap;
	}

	private Result passJsonFileCreate(AlipassModel alipassModel,
			Result alipassresult, File tempDir) {
		String passData = null;
		try {
			// Clearing the picture map first keeps the File objects out of the serialized pass
			// JSON.
			alipassModel.setPicMap(null);
			passData = JsonUtils.toJson(alipassModel);
		} catch (IOException e) {
			alipassresult = Result.JSON_TRANSFORM_ERROR;
		}
		
		if (alipassresult.equals(Result.SUCCESS)
				&& StringUtils.isNotBlank(passData)) {
			FileUtils.saveFile(new File(tempDir, FileName.pass.getFileName()).getPath(), passData);
		}
		return alipassresult;
	}

	/**
	 * Checks run in order and stop at the first error. Each later check dereferences model parts,
	 * so it must run only after the earlier null checks have passed; for example, a null model
	 * yields REQDATA_NOT_EXIST and nothing else is touched.
	 */
	private Result alipassRequestValidate(AlipassModel alipassModel) {

		Result validateResult = Result.SUCCESS;

		if (alipassModel == null) {
			validateResult = Result.REQDATA_NOT_EXIST;
		}
		
		if (validateResult.equals(Result.SUCCESS)) {
			validateResult = picFileValidate(alipassModel.getPicMap(),
					PicName.logo, validateResult);
		}
		
		if (validateResult.equals(Result.SUCCESS)
				&& (alipassModel.getEvoucherInfo() == null
						|| alipassModel.getMerchant() == null
						|| alipassModel.getFileInfo() == null)) {
			validateResult = Result.ESSENTIAL_FIELDS_NOT_EXIST;
		}
		
		if (validateResult.equals(Result.SUCCESS)) {
			validateResult = evoucherInfoValidate(
					alipassModel.getEvoucherInfo(), validateResult);
		}
		
		if (validateResult.equals(Result.SUCCESS)) {
			validateResult = merchantValidate(alipassModel.getMerchant(),
					validateResult);
		}
		
		// 从配置填充通道信息并校验长度
		if (validateResult.equals(Result.SUCCESS)) {
			validateResult = platformFill(alipassModel.getPlatform(), 
					validateResult);
		}
		
		// 文件信息必填项及长度校验
		if (validateResult.equals(Result.SUCCESS)) {
			validateResult = fileInfoValidate(alipassModel.getFileInfo(), 
					validateResult);
		}
		return validateResult;
	}

	private Result fileInfoValidate(FileInfoModel fileInfo,
			Result validateResult) {
		// Both fields are required; in addition, the serial number may be at most 32 characters.
		if (StringUtils.isBlank(fileInfo.getFormatVersion())
				|| StringUtils.isBlank(fileInfo.getSerialNumber())
				) {
			validateResult = Result.FILE_ESSENTIAL_FIELDS_NOT_EXIST;
		}
		
		if (validateResult.equals(Result.SUCCESS)
				&& (StringUtils.length(fileInfo.getSerialNumber()) > 32)
				) {
			validateResult = Result.FILE_FIELDS_LEN_ERR;
		}
		return validateResult;
	}

	/**
	 * Channel ID and web service URL are always overwritten from config, whatever the request
	 * held. StringUtils.length returns 0 for null, so a missing config value passes the limits of
	 * 32 and 128 characters.
	 */
	private Result platformFill(PlatformModel platform, Result validateResult) {
		// 通道信息不以请求传参为准，项目配置中配置一次即可
		PropertyUtils pu = PropertyUtils.getInstance();
		try {
			platform.setChannelID(pu.getPropertyValue(
					FileName.alipass_config_file.getFileName(), Constants.PARTNER_ID.getValue(), null));
			platform.setWebServiceUrl(pu.getPropertyValue(
					FileName.alipass_config_file.getFileName(), Constants.PLT_WEBSERVICE_URL.getValue(), null));
		} catch (IOException e) {
			validateResult = Result.PTF_ESSENTIAL_FIELDS_NOT_EXIST;
		}
		
		// 通道信息长度校验
		if (validateResult.equals(Result.SUCCESS)
				&& (StringUtils.length(platform.getChannelID()) > 32
						|| StringUtils.length(platform.getWebServiceUrl()) > 128)
				) {
			validateResult = Result.PTF__FIELDS_LEN_ERR;
		}
		return validateResult;
	}

	private Result merchantValidate(MerchantModel merchant,
			Result validateResult) {
		if (StringUtils.isBlank(merchant.getMerName())
				) {
			validateResult = Result.MER_ESSENTIAL_FIELDS_NOT_EXIST;
		}
		return validateResult;
	}

	private Result picFileValidate(HashMap<PicName, File> picMap,
			PicName picName, Result validateResult) {

		// File.length() returns 0 for a path that does not exist as well as for an empty file, so
		// both cases are reported as a missing logo.
		if (picMap == null || !picMap.containsKey(picName)
				|| picMap.get(picName).length() == 0) {
			validateResult = Result.LOGO_NOT_EXIST;
		}
		
		return validateResult;
	}

	private Result evoucherInfoValidate(EVoucherInfoModel evoucherInfo,
			Result validateResult) {
		if (StringUtils.isBlank(evoucherInfo.getTitle())
				|| StringUtils.isBlank(evoucherInfo.getStartDate())
				|| StringUtils.isBlank(evoucherInfo.getEndDate())
				|| evoucherInfo.getType() == null
				|| evoucherInfo.getProduct() == null
				|| evoucherInfo.getEinfo() == null
				) {
			validateResult = Result.EVI_ESSENTIAL_FIELDS_NOT_EXIST;
		}
		
		// Because && binds tighter than ||, the goods ID is limited to 64 characters only when it
		// is given, while both dates must always be exactly 19 characters before the TimeUtils
		// format check.
		if (validateResult.equals(Result.SUCCESS)
				&& (StringUtils.isNotBlank(evoucherInfo.getGoodsId())
						&& (StringUtils.length(evoucherInfo.getGoodsId()) > 64)
						|| StringUtils.length(evoucherInfo.getStartDate()) != 19
						|| StringUtils.length(evoucherInfo.getEndDate()) != 19)
				) {
			validateResult = Result.EVI_FIELDS_LEN_ERR;
		}
		
		if (validateResult.equals(Result.SUCCESS)
				&& (!TimeUtils.isDateStringValid(evoucherInfo.getStartDate()) || !TimeUtils
						.isDateStringValid(evoucherInfo.getEndDate()))
				) {
			validateResult = Result.TIME_FORMAT_ERR;
		}
		
		if (validateResult.equals(Result.SUCCESS)) {
			validateResult = einfoValidate(evoucherInfo, validateResult);
		}
		return validateResult;
	}

	private Result einfoValidate(EVoucherInfoModel evoucherInfo,
			Result validateResult) {
		List<List<EInfoUnitModel>> tempList = fillUpEinfoList(evoucherInfo
				.getEinfo());
		
		// The break leaves only the inner list, so later lists are still visited.
		// einfoUnitValidate can only set the same error and never restores SUCCESS, so the first
		// error stays.
		if (!ListUtils.isEmpty(tempList)) {
			for (List<EInfoUnitModel> list : tempList) {
				for (EInfoUnitModel eInfoUnitModel : list) {
					validateResult = einfoUnitValidate(eInfoUnitModel,
							validateResult);
					if (!validateResult.equals(Result.SUCCESS)) {
						break;
					}
				}
			}
		}
		return validateResult;
	}

	private Result einfoUnitValidate(EInfoUnitModel eInfoUnitModel,
			Result validateResult) {
		if (StringUtils.isBlank(eInfoUnitModel.getKey())
				|| StringUtils.isBlank(eInfoUnitModel.getLabel())
				|| StringUtils.isBlank(eInfoUnitModel.getValue())
				) {
			validateResult = Result.EINFO_ESSENTIAL_FIELDS_NOT_EXIST;
		}

		return validateResult;
	}

	/**
	 * Collects the sections in a fixed order (head, primary, secondary, auxiliary, back) and skips
	 * any that ListUtils.isEmpty reports as empty, so an EInfo with all sections empty passes
	 * validation.
	 */
	private List<List<EInfoUnitModel>> fillUpEinfoList(EInfoModel einfo) {
		List<List<EInfoUnitModel>> einfoList = new ArrayList<List<EInfoUnitModel>>();
		if (!ListUtils.isEmpty(einfo.getHeadFields())) {
			einfoList.add(einfo.getHeadFields());
		}
		
		if (!ListUtils.isEmpty(einfo.getPrimaryFields())) {
			einfoList.add(einfo.getPrimaryFields());
		}
		
		if (!ListUtils.isEmpty(einfo.getSecondaryFields())) {
			einfoList.add(einfo.getSecondaryFields());
		}
		
		if (!ListUtils.isEmpty(einfo.getAuxiliaryFields())) {
			einfoList.add(einfo.getAuxiliaryFields());
		}
		
		if (!ListUtils.isEmpty(einfo.getBackFields())) {
			einfoList.add(einfo.getBackFields());
		}
		
		return einfoList;
	}
}
