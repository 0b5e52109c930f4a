/*
 * Stand-in for the magazine API server behind Constant.baseUrl and Constant.GETAD (outside servers
 * that can't be reached here): an HTTP server on 127.0.0.1 over a folder. Each <n>.zip is one
 * release, in file-name order, paged by "page" and "page.size", with "sign" checked as
 * MagazineFragment.getData makes it; files are served by name ("Range: bytes=N-" gets 206 and the
 * rest), and the banner path lists the images named ad*.
 */
package com.zallenex.yyr.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zallenex.yyr.Constant;
import com.zallenex.yyr.magazine.MagazineFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MagazineApiServer {

	static final String RELEASE_PATH = "/mag/api/release/platform";
	static final String AD_PATH = "/mz/ad/platform/travel_android_1080_1920/1.html";

	File folder;
	String salt;
	HttpServer server;
	ExecutorService executor;

	public MagazineApiServer(File folder) {
		this.folder = folder;
		this.salt = Constant.salt;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals(RELEASE_PATH)) {
					releases(exchange);
				} else if (path.equals(AD_PATH)) {
					ads(exchange);
				} else {
					file(exchange, new File(folder, path.substring(1)));
				}
			}
		});
		server.start();
		Constant.baseUrl = url(RELEASE_PATH.substring(1));
		Constant.GETAD = url(AD_PATH.substring(1));
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String url(String fileName) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + fileName;
	}

	void releases(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String page = query.get("page");
		String size = query.get("page.size");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (!MagazineFragment.md5(query.get("platform") + page + size + salt).equals(query.get("sign"))) {
			answer.put("code", 0);
			answer.put("msg", "签名错误");
		} else {
			List<String> zips = names("", ".zip");
			int from = (Integer.parseInt(page) - 1) * Integer.parseInt(size);
			int to = Math.min(zips.size(), from + Integer.parseInt(size));
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = from; i < to; i++) {
				String n = zips.get(i).substring(0, zips.get(i).length() - ".zip".length());
				Map<String, String> release = new LinkedHashMap<String, String>();
				release.put("name", n);
				release.put("number", n);
				release.put("url", url(n + ".zip"));
				if (new File(folder, n + ".jpg").exists()) {
					release.put("cover", url(n + ".jpg"));
				} else if (new File(folder, n + ".png").exists()) {
					release.put("cover", url(n + ".png"));
				}
				list.add(release);
			}
			answer.put("code", 1);
			answer.put("releases", list);
		}
		send(exchange, new Gson().toJson(answer));
	}

	void ads(HttpExchange exchange) throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String name : names("ad", "")) {
			if (name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) {
				Map<String, String> ad = new LinkedHashMap<String, String>();
				ad.put("imgsrc", url(name));
				list.add(ad);
			}
		}
		send(exchange, new Gson().toJson(list));
	}

	/** Names of the folder's files with the given start and end, in name order. */
	List<String> names(String start, String end) {
		List<String> names = new ArrayList<String>();
		String[] all = folder.list();
		Arrays.sort(all);
		for (String name : all) {
			if (name.startsWith(start) && name.endsWith(end)) {
				names.add(name);
			}
		}
		return names;
	}

	void send(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	void file(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length();
		long start = 0;
		int code = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			start = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		// A length of 0 would mean a chunked body to HttpServer; -1 sends none.
		exchange.sendResponseHeaders(code, length - start == 0 ? -1 : length - start);
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		in.skip(start);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}
}
