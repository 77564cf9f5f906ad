package com.vallano.fep.batch.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * FEP BatchCall Client
 * 
 */
public class FEPClient{

    public final String URL_D = "http://batch-dev.example:30110/BAPWeb/FepSendFile";
    public final String URL_T = "http://batch-test.example:20080/BAPWeb/FepSendFile";
    public final String URL_P = "http://batch-prod.example:20080/BAPWeb/FepSendFile";

    //환경구분
    public final String ENV_D = "D";			//[DEV]개발환경
    public final String ENV_T = "T";			//[TEST]테스트환경
    public final String ENV_P = "P";			//[PROD]운영환경

    private String URL = "";							//직접접속환경

	private final String ENC_EUC_KR = "EUC-KR"; //FEP전송인코딩
	private final String ENC_UTF_8 = "UTF-8";	 //FEP변환인코딩
    
	private final String PARAMETER_MESSAGE = "paramMsg";	//전송파라미터명
	
	/**
	 * 기본생성자
	 */
    public FEPClient() {
    	
	}

    /**
     * 생성자
     * @param connInfo 호스트:포트
     */
    public FEPClient(String connInfo) {
    	this.URL = "http://" + connInfo + "/BAPWeb/FepSendFile";
    }
    
    /**
     * URL 호출 
     * @param envFlag D/T/P
     * @return String
     */
    public String getEnv(String envFlag) {
    	
    	// Null or unrecognised flags fall back to the dev URL; calling equals on the constant
    	// keeps a null flag from throwing here.
    	String tgUrl = URL_D;
    	if (ENV_D.equals(envFlag)) {
    		tgUrl = URL_D;
    	} else if(ENV_T.equals(envFlag)) {
    		tgUrl = URL_T;
    	} else if(ENV_P.equals(envFlag)){
    		tgUrl = URL_P;
    	}
    	return tgUrl;
    }
	
	/**
	 * Batch FEP 호출
	 * @param envFlag D/T/P
	 * @param intfid 인터페이스ID String
	 * @param filename 파일명 String
	 * @return 개발환경은 Success, 그 외는 응답메시지(호출 실패 시 Fail)
	 */
	public String fepBatchCall(String envFlag, String intfid, String filename) {

		String encode = ENC_UTF_8;
		String response = "Fail";	//응답전문
 
		// A null intfid or filename throws NullPointerException here, before any request is made.
		if (intfid.length() > 0) intfid = intfid.trim();
		if (filename.length() > 0) filename = filename.trim();
		
		// No separator is added, so the message is the interface ID followed directly by the file
		// name.
		String message = intfid + filename;

		try {
			// callPostService throws when the call fails, so the response stays "Fail". A host:port given
			// to the constructor takes the place of the environment URL.
			response = this.callPostService(URL.isEmpty() ? this.getEnv(envFlag) : URL, encode, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flag "D" always reports Success whatever the call returned; a null flag throws here.
		return envFlag.equals(ENV_D) ? "Success" : response;
	}
	
	/**
	 * 체크파일 체크메시지 만들기
	 * @param fullPathFileName 대상 파일 경로(뒤에 .chk를 붙임) String
	 * @param interfaceId 인터페이스ID String
	 * @param bizDate 영업일자 String
	 * @param rowCnt 라인수 long
	 * @param status 상태값 String
	 * @param addMsg 메시지 String
	 * @return 0 성공, -1 인터페이스ID 길이 오류, -2 영업일자 길이 오류, -9 오류
	 * @throws IOException
	 */
	public int makeChkFile(String fullPathFileName, String interfaceId, String bizDate, long rowCnt, String status, String addMsg) throws IOException{
		int resultMsg = 0;
		FileOutputStream fos = null;
		try{
			// The .chk file is created or truncated before the fields are checked, so it exists
			// even when writing fails.
			File chkFile = new File(fullPathFileName + ".chk");
			fos = new FileOutputStream(chkFile);

			if(interfaceId.length() != 15) {
				resultMsg = -1;
			} else if(bizDate.length() != 8) {
				resultMsg = -2;
			}
			// Field widths are 15, 8, 10, 1 and 100, then the "@@" terminator, which is 136
			// characters if every field fills its width.
			String chkBody = StringUtil.stringFormat(interfaceId, false, ' ', 15) +
							 StringUtil.stringFormat(bizDate, true, ' ', 8) +
							 StringUtil.stringFormat(String.valueOf(rowCnt), true, '0', 10) +
							 StringUtil.stringFormat(String.valueOf(status), true, '0', 1) +
							 StringUtil.stringFormat(addMsg, false, ' ', 100) +
							 "@@";
			// Bytes use the platform default charset.
			fos.write(chkBody.getBytes());
		} catch (Exception e) {
			resultMsg = -9;
		} finally {
			// A failure while closing propagates as IOException instead of returning -9.
			if (fos != null) fos.close();
		}
		return resultMsg;
	}
	
	
	/**
	 * POST 방식으로 URL 호출
	 * 
	 * @param url (요청 url)
	 * @param encode (요청 Param Encoding 방식 ex. euc-kr / utf-8)
	 * @param data (요청 Parameter)
	 * @return Response data
	 */
	private String callPostService(String url, String encode, String data) throws Exception{
		
		// The 60-second limit applies to connecting and to each socket read.
		int timeout = 60000;
		
		RequestConfig reqConf = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        SocketConfig sockConf = SocketConfig.custom()
                .setSoTimeout(timeout)
                .build();
        // A new client is built for every call and closed in finally, so no connection is reused
        // between calls.
        CloseableHttpClient mclient = HttpClients.custom()
                .setDefaultRequestConfig(reqConf)
                .setDefaultSocketConfig(sockConf)
                .build();
        HttpPost method = new HttpPost(url);
        // The declared charset matches the one UrlEncodedFormEntity encodes the value with.
        method.addHeader("Content-Type", "application/x-www-form-urlencoded; charset="+encode);

        List <NameValuePair> postParams = new ArrayList <NameValuePair>();
        postParams.add(new BasicNameValuePair(PARAMETER_MESSAGE, data));

        // An unknown encoding name throws here, outside the try, and reaches the caller.
        HttpEntity postEty = new UrlEncodedFormEntity(postParams, encode);
        method.setEntity(postEty);

        CloseableHttpResponse httpRes = null;
        String responseMessage = "";
        try{
        	httpRes = mclient.execute(method);
        	responseMessage = getResponse(httpRes.getEntity());
        } finally {
        	method.releaseConnection();
            if (httpRes != null) httpRes.close();
            mclient.close();
        }
        return responseMessage;
	}
	
	/**
	 * 응답메시지 추출
	 * 
	 * @param entity 응답 엔티티
	 * @return String
	 */
	private String getResponse(HttpEntity entity) {
		
		try {
			InputStream instream = entity.getContent();

	        if (instream != null) {
	        	long contentLength = entity.getContentLength();

	            // Presized to Content-Length when it is known; a length of -1 or 0 starts at 4096.
	            ByteArrayOutputStream outstream = new ByteArrayOutputStream(contentLength <= 0
	                    ? 4096 : (int) contentLength);
	            byte[] buffer = new byte[4096];
	            int len;

	            while ((len = instream.read(buffer)) > 0) {
	                outstream.write(buffer, 0, len);
	            }
	            outstream.close();
	            // Body bytes are decoded as EUC-KR.
	            return outstream.toString(ENC_EUC_KR);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			return "Response:null";
		}
        
        // An entity without content yields the literal "Response:null".
        return "Response:null";
	}
	
	/**
	 * GET 방식으로 URL 호출
	 * 전송할 데이터가 많을 경우에는 POST 방식을 권고
	 * 
	 * @param url (요청 url)
	 * @param encode (요청 Param Encoding ex. euc-kr / utf-8)
	 * @param data (요청 Parameter)
	 * @return Response data
	 */
	private String callGetService(String url, String encode, String data) throws Exception {
		
		int timeout = 60000;
		
		RequestConfig reqConf = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        SocketConfig sockConf = SocketConfig.custom()
                .setSoTimeout(timeout)
                .build();
        CloseableHttpClient mclient = HttpClients.custom()
                .setDefaultRequestConfig(reqConf)
                .setDefaultSocketConfig(sockConf)
                .build();
        HttpGet method = new HttpGet(url);
        
        // GET sends the message in the query string, percent-encoded in the given charset.
        URI uri = new URIBuilder(method.getURI())
 	          .setCharset(Charset.forName(encode))
 	          .addParameter(PARAMETER_MESSAGE, data)
 	          .build();
        method.setURI(uri);
         
        CloseableHttpResponse httpRes = null;
        String responseMessage = "";
        
        try{
        	httpRes = mclient.execute(method);
        	responseMessage = getResponse(httpRes.getEntity());
        } catch(Exception e) {
        	e.printStackTrace();
        	throw e;
        } finally {
        	method.releaseConnection();
            if (httpRes != null) httpRes.close();
            mclient.close();
        }
        return responseMessage;
	}
}
