package com.lorlatec.vicard.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 服务器信息缓存：每个 key 一个文件，第一行是过期时间（毫秒），第二行是 JSON 数组
 */
public class ServerInfoCache {
	private final File cacheDir;

	private ServerInfoCache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ServerInfoCache get(Context context) {
		return new ServerInfoCache(new File(context.getCacheDir(), "ServerInfoCache"));
	}

	/**
	 * 保存 JSONArray，saveTime 秒后过期
	 */
	public void put(String key, JSONArray value, int saveTime) {
		try (FileWriter writer = new FileWriter(new File(cacheDir, key))) {
			writer.write((System.currentTimeMillis() + saveTime * 1000L) + "\n" + value.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取 JSONArray，没有或已过期时返回 null
	 */
	public JSONArray getAsJSONArray(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			long deadline = Long.parseLong(reader.readLine());
			if (System.currentTimeMillis() > deadline) {
				file.delete();
				return null;
			}
			return new JSONArray(reader.readLine());
		} catch (IOException | JSONException | RuntimeException e) {
			return null;
		}
	}
}
