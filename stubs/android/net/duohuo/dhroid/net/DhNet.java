// Replacement for part of the dhroid library: HTTP requests off the main thread, answers on it.
package net.duohuo.dhroid.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.upload.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DhNet {
	private static final String DEFAULT_DIALOG_MSG = "加载中...";
	private static final String NET_ERROR_MSG = "网络连接失败，请检查网络";

	private static final ExecutorService executor = Executors.newFixedThreadPool(4,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "DhNet");
					thread.setDaemon(true);
					return thread;
				}
			});

	static {
		// Cookies are kept for every request, so the login session carries to later ones.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	private String url;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public DhNet() {
	}

	public DhNet(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Sets a parameter; a second call with the same key replaces the value. */
	public DhNet addParam(String key, Object value) {
		params.put(key, value);
		return this;
	}

	/** Answers are never cached here, so turning the cache off leaves nothing to do. */
	public void useCache(boolean useCache) {
	}

	public void doGet(NetTask task) {
		execute("GET", task, null, null);
	}

	public void doPost(NetTask task) {
		execute("POST", task, null, null);
	}

	public void doGetInDialog(NetTask task) {
		doGetInDialog(DEFAULT_DIALOG_MSG, task);
	}

	public void doGetInDialog(String msg, NetTask task) {
		execute("GET", task, showDialog(task, msg), null);
	}

	public void doPostInDialog(NetTask task) {
		doPostInDialog(DEFAULT_DIALOG_MSG, task);
	}

	public void doPostInDialog(String msg, NetTask task) {
		execute("POST", task, showDialog(task, msg), null);
	}

	public void upload(String name, File file, NetTask task) {
		upload(new FileInfo(name, file), task);
	}

	/** Posts the parameters and the file as multipart/form-data. */
	public void upload(FileInfo fileInfo, NetTask task) {
		execute("POST", task, null, fileInfo);
	}

	// The bound IDialog's progress dialog, shown when the task belongs to an activity.
	private Dialog showDialog(NetTask task, String msg) {
		if (task == null || !(task.context instanceof Activity)) {
			return null;
		}
		IDialog dialoger = IocContainer.getShare().get(IDialog.class);
		return dialoger == null ? null : dialoger.showProgressDialog(task.context, msg);
	}

	private void execute(final String method, final NetTask task, final Dialog dialog,
			final FileInfo fileInfo) {
		final String target = url;
		final Map<String, String> sent = new LinkedHashMap<String, String>(
				IocContainer.getShare().get(GlobalParams.class).getParams());
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (param.getValue() != null) {
				sent.put(param.getKey(), String.valueOf(param.getValue()));
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Response response;
				boolean answered;
				try {
					response = send(method, target, sent, fileInfo);
					answered = true;
				} catch (IOException e) {
					response = new Response(null);
					response.msg = NET_ERROR_MSG;
					answered = false;
				}
				final Response result = response;
				final boolean ok = answered;
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(task, dialog, result, ok);
					}
				});
			}
		});
	}

	// On the main thread: closes the dialog, tells the bound GlobalCodeHandler, then the task.
	private static void deliver(NetTask task, Dialog dialog, Response response, boolean answered) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!answered) {
			if (task != null) {
				task.onErray(response);
			}
			return;
		}
		Context context = task != null ? task.context
				: IocContainer.getShare().getApplicationContext();
		GlobalCodeHandler codeHandler = IocContainer.getShare().get(GlobalCodeHandler.class);
		if (codeHandler != null) {
			codeHandler.handle(context, response);
		}
		if (task != null) {
			task.doInUI(response, 0);
		}
	}

	private static Response send(String method, String target, Map<String, String> params,
			FileInfo fileInfo) throws IOException {
		String address = toServer(target);
		String query = encode(params);
		if ("GET".equals(method) && query.length() > 0) {
			address += (address.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		for (Map.Entry<String, String> head : Const.headMap.entrySet()) {
			conn.setRequestProperty(head.getKey(), head.getValue());
		}
		boolean fileSent = false;
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			if (fileInfo == null) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			} else {
				String boundary = "----DhNetBoundary" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				writeMultipart(out, boundary, params, fileInfo);
				out.close();
				fileSent = true;
			}
		}
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = in == null ? "" : new String(readAll(in), "UTF-8");
		conn.disconnect();
		if (code >= 400 && body.length() == 0) {
			throw new IOException("HTTP " + code);
		}
		Response response = new Response(body);
		if (fileSent) {
			response.bundle.put("proccess", 100);
		}
		return response;
	}

	// With the dealer.server property set, its scheme, host and port replace the URL's own.
	private static String toServer(String address) throws IOException {
		String server = System.getProperty("dealer.server");
		if (server == null || server.length() == 0) {
			return address;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + new URL(address).getFile();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream out, String boundary,
			Map<String, String> params, FileInfo fileInfo) throws IOException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
		}
		File file = fileInfo.getFile();
		String type = URLConnection.guessContentTypeFromName(file.getName());
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
				+ fileInfo.getName() + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
				+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			out.write(readAll(in));
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
