package com.ralmebex.jupiler.tesseract;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmebex.jupiler.IndexActivity;
import com.ralmebex.jupiler.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One form POST to the game's server, whose address is the server_url setting. The access token
 * that the server hands out at registration is kept in the game's preferences.
 */
public abstract class TesseractRequest {

	private static final String ACCESS_TOKEN = "accessToken";

	protected Context context;
	private int responseStatus = 0;

	public TesseractRequest(Context context) {
		this.context = context;
	}

	/**
	 * @return the HTTP status of the last answer, 0 when the server could not be reached
	 */
	public int getResponseStatus() {
		return responseStatus;
	}

	protected String getAccessToken() {
		return preferences().getString(ACCESS_TOKEN, null);
	}

	public void saveAccessToken(String accessToken) {
		preferences().edit().putString(ACCESS_TOKEN, accessToken).commit();
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(IndexActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the body of the answer, or null when the server could not be reached
	 */
	protected String post(String path, Map<String, String> params) {
		responseStatus = 0;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			responseStatus = connection.getResponseCode();
			InputStream in = responseStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1)
					body.write(buffer, 0, read);
				in.close();
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
