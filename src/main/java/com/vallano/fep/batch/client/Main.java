package com.vallano.fep.batch.client;

import java.io.UnsupportedEncodingException;

public class Main {
	
	public static void main(String[] args) throws UnsupportedEncodingException {
		
		// FEP 배치 호출
		FEPClient fepClient = new FEPClient("batch-test.example:20080");
		
		// This is a 15-character ID, the length makeChkFile requires.
		String infid = "XIASFEP00003004";
		String fileName = "07001BK0_AI9122.S.20220915";
		// The host:port given above is used; "T" would select the same test URL in getEnv.
		String response = fepClient.fepBatchCall("T", infid, fileName);
		System.out.println("[response]"+response);
		
	}
	
}
