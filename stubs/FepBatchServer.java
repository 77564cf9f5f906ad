/*
 * 대역(stand-in) 서버: 여기서 구할 수 없는 FEP 배치 서버를 대신한다. 실제 서버가 아니다.
 * 실행: java stubs/FepBatchServer.java
 * 20080(테스트/운영), 30110(개발) 포트에서 POST /BAPWeb/FepSendFile 을 받아
 * paramMsg 를 인터페이스ID(앞 15자)와 파일명(나머지)으로 나누고 EUC-KR로 응답한다.
 * 한글 응답문(접수, paramMsg 없음, 파일명 없음)은 어느 로캘에서 실행해도 같도록 유니코드 이스케이프로 적는다.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FepBatchServer {

	private static final Charset ENC_EUC_KR = Charset.forName("EUC-KR");	//응답인코딩

	public static void main(String[] args) throws IOException {
		for (int port : new int[] {20080, 30110}) {
			HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
			server.createContext("/BAPWeb/FepSendFile", FepBatchServer::sendFile);
			server.start();
			System.out.println("[stub] FEP batch stand-in listening on " + port);
		}
	}

	/**
	 * 파일전송 요청 처리
	 * @param exchange 요청/응답
	 */
	private static void sendFile(HttpExchange exchange) throws IOException {
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = contentType.toLowerCase().indexOf("charset=");
		Charset charset = at < 0 ? Charset.forName("UTF-8") : Charset.forName(contentType.substring(at + 8).trim());
		String body = new String(exchange.getRequestBody().readAllBytes(), charset);

		String message = null;
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue[0].equals("paramMsg")) {
				message = URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", charset);
			}
		}
		System.out.println("[stub] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " paramMsg=" + message);

		int status = 400;
		String answer;
		if (message == null) {
			answer = "paramMsg \uC5C6\uC74C";
		} else if (message.length() <= 15) {
			answer = "\uD30C\uC77C\uBA85 \uC5C6\uC74C";
		} else {
			status = 200;
			answer = "\uC811\uC218 interfaceId=" + message.substring(0, 15) + " fileName=" + message.substring(15);
		}
		byte[] bytes = answer.getBytes(ENC_EUC_KR);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=EUC-KR");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
