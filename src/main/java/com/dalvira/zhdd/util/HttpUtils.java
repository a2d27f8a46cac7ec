package com.dalvira.zhdd.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the API server. Every request answers {"status":..,"data":..} as a ResponseResult,
 * or null when the server can't be reached or its answer can't be read.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/** The API server, without a trailing slash; the system property zhdd.api points it elsewhere. */
	public static String HOST_API = System.getProperty("zhdd.api", "http://api.server.example");
	public static String API_URL = HOST_API;

	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----zhddFormBoundary";

	/**
	 * GET and DELETE send the parameters in the query, POST and PUT as a form. A JSONArray or
	 * JSONObject value goes as its JSON text; a null value is left out.
	 */
	public static ResponseResult startRequest(String url, HashMap<String, Object> params, String method) {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
			if (inQuery && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			conn = open(url, method);
			if (!inQuery) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			return read(conn);
		} catch (Exception e) {
			LeXiaoXiaoBanLog.e(TAG, "request failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Like startRequest, with the password sent as its MD5 in hex.
	 */
	public static ResponseResult startRequestEncrypt(String url, HashMap<String, Object> params, String method) {
		HashMap<String, Object> encrypted = new HashMap<String, Object>(params);
		Object password = encrypted.get("password");
		if (password != null) {
			encrypted.put("password", md5(password.toString()));
		}
		return startRequest(url, encrypted, method);
	}

	/**
	 * Sends the parameters and the file at filePath as multipart/form-data, the file under
	 * fileField.
	 */
	public static ResponseResult startUploadRequest(String url, HashMap<String, Object> params,
			String fileField, String filePath, String method) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, method);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			File file = new File(filePath);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			LeXiaoXiaoBanLog.e(TAG, "upload failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Hands a command to the device through the server; an int of -1 is left out.
	 */
	public static ResponseResult operateDevice(String sno, String key, String act, String op, int id,
			int bannerId, int interactionNum, int sort, int ptype, String type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sno", sno);
		params.put("key", key);
		params.put("act", act);
		params.put("op", op);
		putIfSet(params, "id", id);
		putIfSet(params, "banner_id", bannerId);
		putIfSet(params, "interaction_num", interactionNum);
		putIfSet(params, "sort", sort);
		putIfSet(params, "ptype", ptype);
		params.put("type", type);
		if (LeConfig.marker != 2) {
			params.put("mode", "im");
		}
		return startRequest(API_URL + "/api/2.0/device/op", params, "GET");
	}

	private static void putIfSet(HashMap<String, Object> params, String name, int value) {
		if (value != -1) {
			params.put(name, String.valueOf(value));
		}
	}

	/** The data member as text: a string as it is, an object or array as JSON; null if absent. */
	public static String getData(JSONObject result) {
		if (result == null || result.isNull("data")) {
			return null;
		}
		return result.opt("data").toString();
	}

	/** The status member, 0 when it is missing. */
	public static int getStatus(JSONObject result) {
		return result == null ? 0 : result.optInt("status", 0);
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static ResponseResult read(HttpURLConnection conn) throws IOException, JSONException {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while (in != null && (n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		if (in != null) {
			in.close();
		}
		return new ResponseResult(body.toString("UTF-8"));
	}

	private static String encode(HashMap<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
