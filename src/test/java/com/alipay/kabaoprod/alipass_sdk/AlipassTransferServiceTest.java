package com.alipay.kabaoprod.alipass_sdk;

import static org.junit.Assert.assertEquals;

import com.alipay.kabaoprod.alipass_sdk.enums.Result;
import com.alipay.kabaoprod.alipass_sdk.jsonmodel.ResponseModel;
import com.alipay.kabaoprod.alipass_sdk.model.AlipassParams;
import com.alipay.kabaoprod.alipass_sdk.service.AlipassTransferService;
import com.alipay.kabaoprod.alipass_sdk.service.impl.AlipassGenerateServiceImpl;
import com.alipay.kabaoprod.alipass_sdk.service.impl.AlipassTransferServiceImpl;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

public class AlipassTransferServiceTest {

	@BeforeClass
	public static void startStandIn() {
		StandInServer.start();
	}

	/**
	 * Maps a reply string onto ResponseModel with a fresh Jackson mapper and keeps only its
	 * result, so a reply that is not valid JSON for that model throws and fails the test.
	 */
	private static Result result(String response) throws Exception {
		return new ObjectMapper().readValue(response, ResponseModel.class).getResult();
	}

	@Test
	public void addThenUpdate() throws Exception {
		AlipassTransferService service = new AlipassTransferServiceImpl();
		AlipassParams add = new AlipassParams();
		add.setUser_id("2088100000000002");
		add.setBiz_no("order-1");
		add.setFile_content(new AlipassGenerateServiceImpl().alipassGenerate(
				AlipassGenerateServiceTest.validModel("TS1001")).getAlipass());
		assertEquals(Result.SUCCESS, result(service.alipassAdd(add)));

		AlipassParams update = new AlipassParams();
		// The update names the serial number the added pass was generated with, TS1001, so it
		// refers to the pass added above rather than a new one.
		update.setSerialNumber("TS1001");
		update.setStatus("USED");
		// The title holds '+' and '&', characters that are not plain in a form body, while the
		// serial inside the pass matches the one set above.
		update.setPass("{\"fileInfo\":{\"serialNumber\":\"TS1001\"},\"evoucherInfo\":{\"title\":\"Tea+Coffee & cake\"}}");
		assertEquals(Result.SUCCESS, result(service.alipassUpdate(update)));
	}
}
