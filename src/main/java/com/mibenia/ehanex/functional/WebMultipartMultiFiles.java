/*
 * Sends one encrypted request, with optional file attachments, to the server as a multipart POST
 * and hands the decrypted reply to a WebCallback. The constructor AES-encrypts the query with a
 * key picked by a random index and starts WebExecutor. WebExecutor writes the query and that
 * index, RSA-encrypted, as a "data" part, then the files, then the closing boundary, and reads the
 * reply on a worker thread. On the UI thread it splits the reply, recovers the key index and
 * decrypts the body. The write and read helpers share the connection and stream fields, so
 * openConnection must run before them and closeStreams after.
 */
package com.mibenia.ehanex.functional;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 파일이 여러개인 경우 사용하는 멀티파트 전송 클래스
 */
public class WebMultipartMultiFiles {
	private Context context;
	/**
	 * Fixed once per instance and used both in the Content-Type header and in every part
	 * delimiter, so all parts of a request carry the same value.
	 */
	private final String boundary = "***" + Long.toString(System.currentTimeMillis()) + "***";
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private InputStream inputStream;
	private WebExecutor executor;
	
	private ArrayList<String> fileNames;
	private ArrayList<byte[]> fileDatas;
	
	/**
	 * 웹 서버를 호출하는 함수
	 * @param context 호출하려는 페이지의 context
	 * @param queryStr 서버에 요청하려는 데이터
	 * @param fileNames 서버에 요청하려는 파일 이름 리스트(null 허용)
	 * @param fileDatas 서버에 요청하려는 파일 내용 리스트(null 허용)
	 * @param listener WebCallback으로부터 상속받은 콜백 객체
	 */
	public WebMultipartMultiFiles(Context context, String queryStr, ArrayList<String> fileNames, ArrayList<byte[]> fileDatas, WebCallback listener) {
		this.context = context;
		
		// Returning here leaves executor null, so no request is sent and cancelRequest does
		// nothing.
		if(!NetworkManager.getInstance().isNetworkConnected(context)) {
			Utils.showToastShort(this.context, this.context.getString(R.string.error_network));
			
			return;
		}
		
		this.fileNames = fileNames;
		this.fileDatas = fileDatas;

		// The same index selects the AES key here and is later sent RSA-encrypted, so the server
		// can pick the matching key.
		int keyIndex = Utils.randomInt(9);
		executor = new WebExecutor(listener, keyIndex);
		
		try {
			// execute runs onPreExecute on the UI thread, then doInBackground with this encrypted
			// string as queryStr[0].
			executor.execute(AesUtil.encrypt(queryStr, new AESKey().getAESKeyByIndex(keyIndex)));
		}
		catch (Exception e) {
			// If encryption fails, the executor exists but is never started, so only onRequestFail
			// reaches the listener.
			Utils.showToastShort(this.context, this.context.getString(R.string.error_encode));
			
			listener.onRequestFail();
			
			e.printStackTrace();
		}
	}

	/**
	 * The trailing "--" marks the end of the body; it has to follow the last part and come before
	 * readResponse.
	 */
	public void writeEndBoundary() throws IOException {
		outputStream.write(("--" + boundary + "--\r\n").getBytes());
	}

	/**
	 * 서버 응답을 String 형태로 반환하는 함수
	 * 
	 * @return String 형태의 결과값
	 * @throws IOException
	 */
	public String readResponse() throws IOException {
		// Reads until read returns -1, decoding each chunk of up to 1024 bytes with the platform
		// default charset.
		inputStream = connection.getInputStream();

		byte[] temp = new byte[1024];
		StringBuffer responseBuffer = new StringBuffer();

		int readLength;
		while ((readLength = inputStream.read(temp)) != -1) {
			responseBuffer.append(new String(temp, 0, readLength));
		}

		LogUtil.verbose("Common", "WebMultipart getResponseCode: " + connection.getResponseCode());

		return responseBuffer.toString();
	}

	/**
	 * The server's address, read by every request: the system property ehanex.server where it is
	 * set (e.g. the stand-in server's address in tests), else the app's server.
	 */
	public static String getServerUrl() {
		return System.getProperty("ehanex.server", "https://www.app-server.example/mobile/API.jsp");
	}

	public void cancelRequest() {
		if (executor != null) {
			executor.cancel(true);
		}
	}
	
	/**
	 * Sets outputStream, which every write method uses, so it has to run first.
	 */
	public void openConnection() throws IOException {
		connection = (HttpURLConnection) new URL(getServerUrl()).openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(60000);

		connection.setDoInput(true); 
		connection.setDoOutput(true);

		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		connection.connect();
		
		outputStream = connection.getOutputStream();
	}

	public void closeStreams() {

		if(inputStream != null) {
			try {
				inputStream.close();
			}
			catch(Exception e) {}
		}
		if(outputStream != null) {
			try {
				outputStream.close();
			}
			catch(Exception e) {}
		}
		if(connection != null) {
			try {
				connection.disconnect();
			}
			catch(Exception e) {}
		}
	}

	/**
	 * Writes the delimiter, the headers, a blank line, then the value followed by CRLF.
	 */
	public void writeTextPart(String name, String data) throws IOException {
		outputStream.write(("--" + boundary + "\r\n").getBytes());
		outputStream.write("Content-Type: text/plain\r\n".getBytes());
		outputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes());
		outputStream.write(("\r\n" + data + "\r\n").getBytes());
	}

	public void writeFilePart(String name, String fileName, byte[] fileData) throws IOException {
		outputStream.write(("--" + boundary + "\r\n").getBytes());
		outputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n").getBytes());
		outputStream.write("Content-Type: application/octet-stream\r\n".getBytes());
		outputStream.write("\r\n".getBytes());
		outputStream.write(fileData);
		outputStream.write("\r\n".getBytes());
	}

	class WebExecutor extends AsyncTask<String, Void, String> {
		private WebCallback listener;
		private int keyIndex = -1;

		public WebExecutor(WebCallback listener, int keyIndex) {
			this.listener = listener;
			this.keyIndex = keyIndex;
		}

		@Override
		protected String doInBackground(String... queryStr) {
			String dataResult = null;
			try {
				openConnection();

				if(queryStr[0] != null) {
					RSAEncrypt encrypt = new RSAEncrypt(context);
					// The key index is encrypted as decimal text, e.g. index 3 becomes "3", and is
					// appended after "|||".
					String qsEncrypt = encrypt.encrypt(""+keyIndex);

					LogUtil.verbose("WebMultipartMultiFiles", "#RSA# " + qsEncrypt);
					
					writeTextPart("data", queryStr[0] + "|||" + qsEncrypt);
				}
				
				if(fileNames != null && fileDatas != null) { 
					// fileDatas is read at the same positions as fileNames, so it needs at least
					// as many entries. Part names keep the list position, so if entry 1 is skipped
					// the parts are file0 and file2.
					for(int i = 0; i < fileNames.size(); i++) {
						// 파일이 있으면 첨부, 없으면 스킵
						if(fileNames.get(i) != null && !"".equals(fileNames.get(i)) && fileDatas.get(i) != null && !"".equals(fileDatas.get(i))) {
							writeFilePart("file" + i, fileNames.get(i), fileDatas.get(i));
						}
					}
				}
				
				writeEndBoundary();

				dataResult = readResponse();
				closeStreams();
			}
			catch(Exception e) {
				// Any failure leaves dataResult null, which onPostExecute treats as a failed
				// request.
				e.printStackTrace();
			}
			return dataResult;
		}

		/**
		 * 작업 시작을 알림
		 */
		@Override
		protected void onPreExecute() {
			listener.onRequestStart();

			super.onPreExecute();
		}

		/**
		 * 결과를 복호화하여 콜백으로 전달하는 부분
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if(isCancelled()) {
					return;		// 취소된 경우 결과를 처리하지 않음
				}

				if(result == null) {
					throw new Exception();
				}

				// Element 0 is the AES-encrypted body and element 1 the RSA-encrypted key index; a
				// reply without both parts fails here and goes to the catch block.
				String[] splited = Utils.splitAtDelimiter(result);
						
				RSAEncrypt encrypt = new RSAEncrypt(context);
				String decryptKeyIndex = encrypt.decrypt(splited[1]);

				AESKey key = new AESKey();
				// The decrypted index must parse as an int to pick the same AES key the server
				// used.
				String decryptData = AesUtil.decrypt(splited[0], key.getAESKeyByIndex(Integer.parseInt(decryptKeyIndex)));
				
				listener.onMessage(decryptData);
			}
			catch(Exception e) {
				Toast.makeText(context, context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();

				listener.onRequestFail();
			}

			super.onPostExecute(result);
		}
	}
}
