/*
 * Counts ad shows and clicks in memory, persists them to shared preferences as JSON batches, and
 * uploads stored batches one at a time. recordShow and recordClick bump a counter per id and fid
 * and schedule a message five minutes out. StatMessageHandler then calls flushStats,
 * sendCachedStats and scheduleSend in that order, so each cycle saves in-memory counts, uploads
 * one stored batch and sets the next timer. OnAdRequestComplete deletes the batch whose key the
 * server returns and clears sendTask so a later cycle can send again; release cancels any upload
 * and runs a final flush and send.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.netease.ad.AdManager;
import com.netease.ad.request.AdRequestListener;
import com.netease.ad.request.StatisticsRequester;
import com.netease.ad.result.Result;
import com.netease.ad.result.TextResult;
import com.netease.ad.tool.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdStatManager implements AdRequestListener {
	private static AdStatManager INSTANCE = new AdStatManager();

	/**
	 * Stored batches live in their own preference file, keyed by millisecond timestamp strings.
	 */
	private final String cacheName = "ntesadstat";

	private Handler handler;

	/**
	 * Maps "id_fid" to its AdStatItem; only the synchronized record and flush methods touch it.
	 */
	Hashtable pendingStats = new Hashtable();

	StatisticsRequester sendTask = null;

	/**
	 * Keys present when the current upload started, used to check the key echoed back on
	 * completion.
	 */
	Set cachedKeys = null;

	/**
	 * A malformed or incomplete entry throws JSONException, which ends parsing and keeps only the
	 * entries read before it.
	 */
	private List parseStats(String json) {
		List stats = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AdStatItem stat = new AdStatItem(this);
				stat.id = object.getString("id");
				stat.fid = object.getString("fid");
				stat.showCount = object.getInt("show");
				stat.clickCount = object.getInt("click");
				stats.add(stat);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stats;
	}

	/**
	 * Only one upload runs at a time: the first stored batch that is not empty is sent, and the
	 * others wait for a later send. cachedKeys is kept so OnAdRequestComplete can check which key
	 * the server echoes back.
	 */
	void sendCachedStats() {
		if (sendTask != null)
			return;
		SharedPreferences prefs = AdManager.getInstance().getContent()
				.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
		Map<String, ?> cacheMap = prefs.getAll();
		cachedKeys = cacheMap.keySet();
		if ((cachedKeys != null) && (cachedKeys.size() != 0)) {
			// Entries sharing id and fid within one batch are summed, e.g. shows of 2 and 3 become
			// one entry with 5; batches are never merged with each other.
			HashMap merged = new HashMap();
			Iterator keyIterator = cachedKeys.iterator();
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				Object batch = cacheMap.get(key);
				if (batch == null)
					continue;
				merged.clear();
				// merge entries with the same id and fid
				Iterator statIterator = parseStats(batch.toString()).iterator();
				while (statIterator.hasNext()) {
					AdStatItem stat = (AdStatItem) statIterator.next();
					AdStatItem mergedStat = (AdStatItem) merged.get(stat.id + "_" + stat.fid);
					if (mergedStat == null)
						merged.put(stat.id + "_" + stat.fid, stat);
					else {
						mergedStat.clickCount += stat.clickCount;
						mergedStat.showCount += stat.showCount;
					}
				}
				// A batch with no parsable entries is skipped but stays stored.
				if (merged.size() == 0)
					continue;
				AppLog.log("sendStep events.size():" + merged.size());
				AdStatItem[] stats = new AdStatItem[merged.size()];
				merged.values().toArray(stats);
				// The preference key travels with the request so the server can echo it back for
				// deletion.
				sendTask = new StatisticsRequester(key, stats);
				sendTask.startRequest(this);
				merged.clear();
				break;
			}
		}
	}

	void scheduleSend() {
		// Checking for a pending message keeps a single timer, so new records never push the send
		// later; 300000 ms is five minutes.
		if (!handler.hasMessages(0))
			handler.sendEmptyMessageDelayed(0, 300000L);
	}

	public AdStatManager() {
		handler = new StatMessageHandler(this);
	}

	public static AdStatManager getInstance() {
		return INSTANCE;
	}

	synchronized void flushStats() {
		if (pendingStats.size() == 0)
			return;
		Iterator keyIterator = pendingStats.keySet().iterator();
		// store pending stats in batches of up to 30 entries
		while (keyIterator.hasNext()) {
			JSONArray batch = new JSONArray();
			int i = 0;
			try {
				while (keyIterator.hasNext()) {
					// The counter rises before the check, so the 31st pass breaks without
					// consuming a key and the outer loop starts the next batch with it, e.g. 65
					// pending entries are stored as 30, 30 and 5.
					i++;
					if (i > 30)
						break;
					String key = (String) keyIterator.next();
					AdStatItem value = (AdStatItem) pendingStats.get(key);

					JSONObject object = new JSONObject();
					object.put("id", value.id);
					object.put("fid", value.fid);
					object.put("show", value.showCount);
					object.put("click", value.clickCount);
					batch.put(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (batch.length() == 0)
				continue;
			SharedPreferences prefs = AdManager.getInstance().getContent()
					.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The millisecond timestamp is the preference key. A chunk written within the same
			// millisecond as a stored one takes the next free number, so none is replaced.
			long key = System.currentTimeMillis();
			while (prefs.contains(key + ""))
				key++;
			editor.putString(key + "", batch.toString());
			editor.commit();
		}
		// Counts are cleared only after every batch has been written.
		pendingStats.clear();
	}

	@Override
	public final void OnAdRequestComplete(Result result) {
		// Failures and other result types leave the batch stored for a later retry, while sendTask
		// is cleared in every case.
		if ((result != null) && (result.status == 0)
				&& ((result instanceof TextResult))) {
			String key = ((TextResult) result).getText();
			if (cachedKeys.contains(key)) {
				SharedPreferences prefs = AdManager.getInstance().getContent()
						.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.commit();
			} else {
				AppLog.logWarning("wrong key:" + key);
			}
		}
		sendTask = null;
	}

	public synchronized void recordShow(String id, String fid) {
		AdStatItem stat = (AdStatItem) pendingStats.get(id + "_" + fid);
		if (stat == null) {
			stat = new AdStatItem(this);
			pendingStats.put(id + "_" + fid, stat);
			stat.id = id;
			stat.fid = fid;
		}
		stat.showCount += 1;
		AppLog.log(id + " " + fid + " show cnt:" + stat.showCount);
		scheduleSend();
	}

	/**
	 * No pending check here, so this adds a second message and each one runs a full cycle.
	 */
	public void scheduleSendSoon() {
		handler.sendEmptyMessageDelayed(0, 50L);
	}

	public synchronized void recordClick(String id, String fid) {
		AdStatItem stat = (AdStatItem) pendingStats.get(id + "_" + fid);
		if (stat == null) {
			stat = new AdStatItem(this);
			pendingStats.put(id + "_" + fid, stat);
			stat.id = id;
			stat.fid = fid;
		}
		stat.clickCount += 1;
		AppLog.log(id + " " + fid + " click cnt:" + stat.clickCount);
		scheduleSend();
	}

	public void release() {
		// Cancelling and clearing sendTask first lets the closing sendCachedStats start a fresh
		// upload of the just flushed counts.
		handler.removeMessages(0);
		if (sendTask != null)
			sendTask.cancel(true);
		sendTask = null;
		flushStats();
		sendCachedStats();
	}
}
