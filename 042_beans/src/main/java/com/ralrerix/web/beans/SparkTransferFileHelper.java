package com.ralrerix.web.beans;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends one block of a file being uploaded to the Spark server.
 */
public class SparkTransferFileHelper {

	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	/**
	 * Posts the block as a multipart form with the fields "index" (the block's place in the file),
	 * "uploadingId" (the upload the block belongs to) and "file" (the block's bytes), and returns
	 * the server's reply body. A failed call or a reply with an error status is reported as a
	 * WebException.
	 */
	public static String transferFile(String url, int index, String uploadingId, byte[] data) throws WebException {
		RequestBody body = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("index", String.valueOf(index))
				.addFormDataPart("uploadingId", uploadingId == null ? "" : uploadingId)
				.addFormDataPart("file", "block" + index, RequestBody.create(OCTET_STREAM, data))
				.build();
		Request request = new Request.Builder().url(url).post(body).build();

		OkHttpClient client = new OkHttpClient();
		client.setReadTimeout(10, TimeUnit.MINUTES);
		try {
			Response response = client.newCall(request).execute();
			String result = response.body().string();
			if (!response.isSuccessful()) {
				throw new WebException("The Spark server answered " + response.code() + " to the upload: " + result);
			}
			return result;
		} catch (IOException e) {
			throw new WebException(e);
		}
	}
}
