/*
 * Checks connectivity through the activity's ConnectivityManager and posts a byte stream to a URL
 * as one multipart file part. The whole response is buffered into memory and returned as a
 * ByteArrayInputStream, or null when offline or on any failure.
 */
package net.po.enceladus.core.http;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.po.enceladus.core.GameSettings;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public final class NetworkUtils {
	static {
		new DefaultHttpClient();
	}

	public static boolean isWifiConnected() {
		NetworkInfo net = ((ConnectivityManager) GameSettings.activity
				.getSystemService("connectivity")).getActiveNetworkInfo();
		// Type 1 is ConnectivityManager.TYPE_WIFI, so this is false for mobile data even when it
		// is connected.
		return (net != null) && (net.getType() == 1) ? net.isConnected() : false;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo net = ((ConnectivityManager) GameSettings.activity
				.getSystemService("connectivity")).getActiveNetworkInfo();
		// Any active network other than type 7 (TYPE_BLUETOOTH) counts.
		return (net != null) && (net.getType() != 7) ? net.isConnected()
				: false;
	}

	/**
	 * This returns null before opening anything when isNetworkConnected is false. Exceptions are
	 * swallowed and also yield null.
	 */
	public static InputStream uploadData(String url, ByteArrayInputStream input) {
		if (!isNetworkConnected())
			return null;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + "*****");
			DataOutputStream output = new DataOutputStream(
					connection.getOutputStream());
			// The body is framed by the boundary declared in Content-Type, with one part named
			// "file" and filename data.dat.
			output.writeBytes("--" + "*****" + "\r\n");
			output.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"data.dat\""
					+ "\r\n");
			output.writeBytes("\r\n");

			// The chunk size is capped at 1048576 bytes and recomputed from what remains after
			// each chunk.
			int bufSize = Math.min(input.available(), 1048576);
			byte[] buf = new byte[bufSize];

			for (int len = input.read(buf, 0, bufSize); len > 0; len = input
					.read(buf, 0, bufSize)) {
				output.write(buf, 0, bufSize);
				bufSize = Math.min(input.available(), 1048576);
			}

			output.writeBytes("\r\n");
			output.writeBytes("--" + "*****" + "--" + "\r\n");
			// Asking for the response code sends the request and waits for the reply before the
			// body is read.
			connection.getResponseCode();
			connection.getResponseMessage();

			InputStream bin = connection.getInputStream();
			BufferedInputStream binput = new BufferedInputStream(bin);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			// The response is copied byte by byte into a buffer that starts at 50 bytes and grows
			// as needed.
			int current = 0;
			while ((current = binput.read()) != -1)
				baf.append((byte) current);
			binput.close();

			input.close();
			output.flush();
			output.close();

			return new ByteArrayInputStream(baf.toByteArray());
		} catch (Exception e) {

		} finally {
			// This runs on both the success and the failure path, so the connection is released
			// either way.
			if (connection != null)
				connection.disconnect();
		}

		return null;
	}
}
