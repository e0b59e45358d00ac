package custom.utils;

import com.dalvetec.painterfree.Main;
import com.drabelio.sketch.Container;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JPEG and a name to a server as multipart/form-data, in the fields "uploadedfile" and
 * "name". The outcome is reported to Main as message SHOW_SUCCESS_UPLOADING (HTTP 200) or
 * SHOW_ERROR_UPLOADING (any other answer or an I/O error, which is also thrown).
 */
public class HttpFileUploader {

	private static final String BOUNDARY = "*****painter-upload*****";

	private String url;

	/**
	 * The last two arguments are not used; callers pass empty strings.
	 */
	public HttpFileUploader(String url, String unused1, String unused2) {
		this.url = url;
	}

	public void doStart(InputStream stream, String name) throws IOException {
		boolean success = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			try {
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"name\"\r\n\r\n"
					+ name + "\r\n"
					+ "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"upload.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			byte[] buffer = new byte[8192];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}

			success = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				conn.disconnect();
			}
		} finally {
			Container.handler.sendEmptyMessage(success ? Main.SHOW_SUCCESS_UPLOADING : Main.SHOW_ERROR_UPLOADING);
		}
	}
}
