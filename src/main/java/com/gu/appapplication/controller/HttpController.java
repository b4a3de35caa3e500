/*
 * Builds each request through serverUrl, sends it with execute on a fresh DefaultHttpClient that
 * is shut down afterwards, and decodes the body as UTF-8. Form and multipart posts take their
 * fields as alternating name and value varargs and drop the null values. Only login and regist
 * pass a Context, and only for those calls are the sid, uid and status cookies of a 200 reply
 * stored through DataManager. Every other call sends a cookie string that the caller already
 * holds.
 */
package com.gu.appapplication.controller;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.gu.appapplication.data.DataManager;

/**
 * 网络请求工具类（Apache HttpClient）：GET、表单 POST 和 multipart POST，返回应答文本或字节，
 * 出错或应答不是 200 时返回 null。设置了系统属性 clinic.server 时，URL 的协议和主机换成它，路径和查询原样保留。
 */
public class HttpController {

	/**
	 * Text parts of multipart posts use this type, so Chinese field values are sent as UTF-8 and
	 * not in the builder's default charset.
	 */
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", StandardCharsets.UTF_8);

	/**
	 * Throws IllegalArgumentException for a malformed URL; get catches it, but direct callers get
	 * the exception.
	 */
	public static HttpGet makeGetRequest(String url) {
		return new HttpGet(serverUrl(url));
	}

	public static void addGetCookies(HttpGet request, String cookie) {
		request.addHeader("Cookie", cookie);
	}

	/**
	 * No Context is passed, so cookies in the reply are not saved.
	 */
	public static String getMethodGetRequestResult(HttpGet request) {
		return text(execute(request, null));
	}

	public static String getStringContent(String url) {
		return text(get(url, null));
	}

	public static String getStringContent(Context context, String url, String cookie) {
		return text(get(url, cookie));
	}

	/**
	 * Returns the raw bytes, such as an image or an APK, or null on any failure or non-200 reply.
	 */
	public static byte[] download(String url) {
		return get(url, null);
	}

	public static String GetDoctorList(String url) {
		return getStringContent(url);
	}

	public static String GetHospitalList(String url) {
		return getStringContent(url);
	}

	/** 登录；成功时保存应答中的 sid、uid、status cookie。 */
	public static String login(Context context, String url, String account, String password, String domain) {
		return postForm(url, null, context, "account", account, "password", password, "domain", domain);
	}

	/** 注册（multipart，头像文件可为空或空串）；成功时保存应答中的 cookie。 */
	public static String regist(Context context, String url, String account, String password, String verifyCode,
			String nickName, String filepath, String domain) {
		// A null or empty filepath leaves the avatar part out of the post.
		return postMultipart(url, null, context, "avatar",
				filepath == null || filepath.isEmpty() ? null : new File(filepath),
				"account", account, "password", password, "verifyCode", verifyCode, "nickName", nickName,
				"domain", domain);
	}

	public static String recharge(Context context, String url, String amount, String orderno, String cookie) {
		return postForm(url, cookie, null, "amount", amount, "orderno", orderno);
	}

	public static String saveRemarkInfo(String url, String remarkName, String remark, String phone, String personId,
			String cookie) {
		return postForm(url, cookie, null, "remarkName", remarkName, "remark", remark, "phone", phone,
				"personId", personId);
	}

	public static String updateTag(Context context, String url, String labels, String cookie) {
		return postForm(url, cookie, null, "labels", labels);
	}

	public static String saveDoctorIntroduction(String url, String resume, String diseasestext, String cookie) {
		return postForm(url, cookie, null, "resume", resume, "diseasestext", diseasestext);
	}

	public static String submitOrder(String url, String cookie, String config, String content, String title,
			String filepath) {
		return postMultipart(url, cookie, null, "file", filepath == null ? null : new File(filepath),
				"config", config, "content", content, "title", title);
	}

	public static String uploadHeadImage(String url, String cookie, File file) {
		return postMultipart(url, cookie, null, "avatar", file);
	}

	public static String submitTelOrder(String url, String cookie, String config, String phone, String realname,
			String diseaseDescription) {
		return postForm(url, cookie, null, "config", config, "phone", phone, "realname", realname,
				"diseaseDescription", diseaseDescription);
	}

	/** 找回密码：保存新密码（表单 account、password）。 */
	public static String resetPassword(String url, String account, String password) {
		return postForm(url, null, null, "account", account, "password", password);
	}

	public static String changeName(String url, String realName, String cookie) {
		return postForm(url, cookie, null, "name", realName);
	}

	/** 身高、体重的字段名取 URL 的最后一段（bodyType_height 或 bodyType_weight）；为 null 的字段不发送。 */
	public static String updatePersonalInfo(String url, String gender, String birthday, String bodyType,
			String cookie) {
		// For example, a url ending in /bodyType_height with bodyType "170" sends
		// bodyType_height=170, and a gender or birthday left null is not sent.
		return postForm(url, cookie, null, "gender", gender, "birthday", birthday,
				url.substring(url.lastIndexOf('/') + 1), bodyType);
	}

	/** 应答 JSON 的 status 是否为 true；null 或无法解析时为 false。 */
	public static boolean checkStatus(String json) {
		if (json == null) {
			return false;
		}
		try {
			// optBoolean gives false when status is missing or is not a boolean, so a reply of {}
			// counts as failure.
			return new JSONObject(json).optBoolean("status");
		} catch (JSONException e) {
			return false;
		}
	}

	/** 应答 JSON 的 message（JSON null 或缺少时为 "null"）；无法解析时返回 null。 */
	public static String getMessage(String json) {
		try {
			return String.valueOf(new JSONObject(json).opt("message"));
		} catch (JSONException e) {
			return null;
		}
	}

	private static String serverUrl(String url) {
		String server = System.getProperty("clinic.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		// Finds the first slash after the scheme separator, which is where the path begins.
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return server + (pathStart == -1 ? "" : url.substring(pathStart));
	}

	private static byte[] get(String url, String cookie) {
		HttpGet request;
		try {
			request = makeGetRequest(url);
		} catch (IllegalArgumentException e) {
			// 不合法的 URL 按失败处理
			return null;
		}
		if (cookie != null) {
			addGetCookies(request, cookie);
		}
		return execute(request, null);
	}

	/** nameValues 为成对的字段名和值，值为 null 的字段不发送。 */
	private static String postForm(String url, String cookie, Context cookieContext, String... nameValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Names are read at even indexes and values at odd ones; an odd count would read past the
		// end, so callers must pass complete pairs.
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				pairs.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}
		HttpPost post = new HttpPost(serverUrl(url));
		// UTF-8 makes Chinese values percent-encoded from their UTF-8 bytes.
		post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		return postAndSaveCookies(post, cookie, cookieContext);
	}

	private static String postMultipart(String url, String cookie, Context cookieContext, String fileField, File file,
			String... nameValues) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				builder.addTextBody(nameValues[i], nameValues[i + 1], TEXT_UTF8);
			}
		}
		if (file != null) {
			// The file goes in as a binary part named by fileField, after all the text fields.
			builder.addBinaryBody(fileField, file);
		}
		HttpPost post = new HttpPost(serverUrl(url));
		post.setEntity(builder.build());
		return postAndSaveCookies(post, cookie, cookieContext);
	}

	private static String postAndSaveCookies(HttpPost post, String cookie, Context cookieContext) {
		if (cookie != null) {
			post.addHeader("Cookie", cookie);
		}
		return text(execute(post, cookieContext));
	}

	/** 执行请求，返回应答体；cookieContext 不为 null 时保存应答中的 cookie。 */
	@SuppressWarnings("deprecation")
	private static byte[] execute(HttpRequestBase request, Context cookieContext) {
		// DefaultHttpClient：Robolectric 沙箱里 org.apache.http.conn.ssl 的类来自 android-all，新版客户端构建器在那里无法初始化
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// 主机单独给出、请求行只带路径：绝对 URI 会被规范化，路径中的 "//" 就合并成了 "/"
			URI uri = request.getURI();
			request.setURI(URI.create(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
			// getPort is -1 when the URL has no port, and HttpHost then uses the scheme's default
			// port.
			HttpResponse response = client.execute(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()),
					request);
			// Any status other than 200, other 2xx codes included, counts as failure, and the body
			// is not read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			byte[] body = EntityUtils.toByteArray(response.getEntity());
			// Cookies are saved only after the whole body has been read, so a failed read leaves
			// the stored cookies as they were.
			if (cookieContext != null) {
				saveCookies(cookieContext, response);
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path and releases the connections of this single-use client.
			client.getConnectionManager().shutdown();
		}
	}

	private static String text(byte[] body) {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/** 按 sid、uid、status 的顺序保存为 "sid=..;uid=..;status=.."；应答中没有 cookie 时不改动已保存的。 */
	private static void saveCookies(Context context, HttpResponse response) {
		// This array fixes the order in the stored string, whatever order the headers arrive in.
		String[] names = { "sid", "uid", "status" };
		String[] values = new String[names.length];
		for (Header header : response.getHeaders("Set-Cookie")) {
			// Keeps only name=value and drops attributes after the first semicolon; for example,
			// "sid=abc; Path=/" gives "sid=abc".
			String pair = header.getValue().split(";")[0].trim();
			for (int i = 0; i < names.length; i++) {
				// The trailing = stops a cookie such as sidx from matching sid. A later header
				// with the same name overwrites an earlier one.
				if (pair.startsWith(names[i] + "=")) {
					values[i] = pair;
				}
			}
		}
		StringBuilder cookie = new StringBuilder();
		for (String value : values) {
			if (value != null) {
				// Missing names leave no empty separators; for example, only uid and status give
				// "uid=..;status=..".
				cookie.append(cookie.length() > 0 ? ";" : "").append(value);
			}
		}
		if (cookie.length() > 0) {
			DataManager.getInstance().saveCookieStr(context, cookie.toString());
		}
	}
}
