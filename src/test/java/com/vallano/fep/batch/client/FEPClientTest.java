/*
 * Tests start the Java server script as a child process when first needed and wait until ports
 * 20080 and 30110 accept connections. The process is shared through a static field until the class
 * ends or a test stops it. The tests check the reply Main prints, the Success and Fail results of
 * fepBatchCall, which URL getEnv picks, and the fixed-width check record that makeChkFile writes.
 * fepBatchCallWithoutServerReturnsFail stops the shared process, so every test that needs the
 * server calls startStub again.
 */
package com.vallano.fep.batch.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FEPClient, Main 테스트 (FEP 호스트명은 surefire argLine의 stubs/hosts로 stubs/ 대역 서버에 닿는다)
 */
class FEPClientTest {

	private static Process stub;	//stubs/FepBatchServer.java 대역 서버

	private final FEPClient client = new FEPClient();

	private static void startStub() throws Exception {
		// The early return keeps one process per run, and stopStub resets the field to null so
		// that a later call starts a new one.
		if (stub != null) return;
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FepBatchServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/stub.log")).start();
		for (int port : new int[] {20080, 30110}) {
			for (int i = 0; ; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					// About 300 retries of 100 ms give each port roughly 30 seconds before the
					// last connect error is rethrown.
					if (i > 300) throw e;
					Thread.sleep(100);
				}
			}
		}
	}

	@AfterAll
	static void stopStub() throws Exception {
		if (stub == null) return;
		stub.destroy();
		// Waiting for the exit lets the process end before a later startStub binds the same ports.
		stub.waitFor();
		stub = null;
	}

	@Test
	void mainPrintsStubAnswer() throws Exception {
		startStub();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			// Restoring in finally keeps System.out intact even if main throws.
			System.setOut(out);
		}
		assertEquals("[response]접수 interfaceId=XIASFEP00003004 fileName=07001BK0_AI9122.S.20220915",
				buffer.toString("UTF-8").trim());
	}

	@Test
	void fepBatchCallDevReturnsSuccessAndDirectHostIsUsed() throws Exception {
		startStub();
		assertEquals("Success", client.fepBatchCall("D", "XIASFEP00003004", "a.txt"));
		// 20081에는 서버가 없다: 생성자의 호스트:포트가 "T"의 URL 대신 쓰인다
		assertEquals("Fail", new FEPClient("batch-test.example:20081").fepBatchCall("T", "XIASFEP00003004", "a.txt"));
	}

	@Test
	void getEnvChoosesUrlByFlag() {
		assertEquals(client.URL_D, client.getEnv("D"));
		assertEquals(client.URL_T, client.getEnv("T"));
		assertEquals(client.URL_P, client.getEnv("P"));
		assertEquals(client.URL_D, client.getEnv(null));
		assertEquals(client.URL_D, client.getEnv("X"));
	}

	@Test
	void fepBatchCallWithoutServerReturnsFail() throws Exception {
		stopStub();
		assertEquals("Fail", client.fepBatchCall("T", "XIASFEP00003004", "a.txt"));
	}

	@Test
	void makeChkFileWritesRecordAndReportsBadLengths(@TempDir Path dir) throws Exception {
		String file = dir.resolve("data.txt").toString();
		assertEquals(0, client.makeChkFile(file, "XIASFEP00003004", "20220915", 42, "Y", "msg"));
		String record = Files.readString(Path.of(file + ".chk"));
		// 15 + 8 + 10 + 1 + 3 + 97 + 2 = 136: the count 42 is zero-padded to ten digits and msg is
		// space-padded to 100 characters.
		assertEquals(136, record.length());
		assertEquals("XIASFEP00003004" + "20220915" + "0000000042" + "Y" + "msg" + " ".repeat(97) + "@@", record);

		// A 14-character id returns -1, and a 7-character date returns -2.
		assertEquals(-1, client.makeChkFile(file, "XIASFEP0000300", "20220915", 42, "Y", "msg"));
		assertEquals(-2, client.makeChkFile(file, "XIASFEP00003004", "2022091", 42, "Y", "msg"));
	}
}
