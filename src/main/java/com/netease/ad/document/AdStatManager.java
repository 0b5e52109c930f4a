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

/**
 * Shows and clicks are counted in memory under the key "id_fid". Every five minutes they are
 * stored as JSON batches in the "ntesadstat" preferences, keyed by timestamp, and then uploaded
 * one stored batch at a time.
 */
public final class AdStatManager implements AdRequestListener {
	private static AdStatManager INSTANCE = new AdStatManager();

	private final String cacheName = "ntesadstat";

	private Handler handler;

	Hashtable pendingStats = new Hashtable();

	StatisticsRequester sendTask = null;

	Set cachedKeys = null;

	/**
	 * A malformed entry ends parsing early. The items read before it are still returned, and an
	 * empty list comes back if the very first entry fails.
	 */
	private List parseStats(String paramString) {
		List localArrayList = new ArrayList();
		try {
			JSONArray localJSONArray = new JSONArray(paramString);
			for (int i = 0; i < localJSONArray.length(); i++) {
				JSONObject localJSONObject = localJSONArray.getJSONObject(i);
				String str1 = localJSONObject.getString("id");
				String str2 = localJSONObject.getString("fid");
				int j = localJSONObject.getInt("show");
				int k = localJSONObject.getInt("click");

				AdStatItem localAdStatItem = new AdStatItem(this);
				localAdStatItem.id = str1;
				localAdStatItem.fid = str2;
				localAdStatItem.showCount = j;
				localAdStatItem.clickCount = k;
				localArrayList.add(localAdStatItem);
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return localArrayList;
	}

	/**
	 * Only one upload runs at a time: the first stored batch that is not empty is sent, and the
	 * others wait for a later send. cachedKeys is kept so OnAdRequestComplete can check which key
	 * the server echoes back.
	 */
	void sendCachedStats() {
		if (sendTask != null)
			return;
		SharedPreferences localSharedPreferences = AdManager.getInstance()
				.getContent()
				.getSharedPreferences("ntesadstat", Context.MODE_PRIVATE);
		Map<String, ?> cacheMap = localSharedPreferences.getAll();
		cachedKeys = cacheMap.keySet();
		if ((cachedKeys != null) && (cachedKeys.size() != 0)) {
			HashMap localHashMap = new HashMap();
			Iterator localIterator1 = cachedKeys.iterator();
			while (localIterator1.hasNext()) {
				String str1 = (String) localIterator1.next();
				Object localObject1 = cacheMap.get(str1);
				if (localObject1 == null)
					continue;
				localHashMap.clear();
				// merge entries with the same id and fid
				Iterator localIterator2 = parseStats(localObject1.toString())
						.iterator();
				while (localIterator2.hasNext()) {
					AdStatItem localAdStatItem1 = (AdStatItem) localIterator2
							.next();
					AdStatItem localAdStatItem2 = (AdStatItem) localHashMap
							.get(localAdStatItem1.id + "_"
									+ localAdStatItem1.fid);
					if (localAdStatItem2 == null)
						localHashMap.put(
								localAdStatItem1.id + "_" + localAdStatItem1.fid,
								localAdStatItem1);
					else {
						localAdStatItem2.clickCount += localAdStatItem1.clickCount;
						localAdStatItem2.showCount += localAdStatItem1.showCount;
					}
				}
				if (localHashMap.size() == 0)
					continue;
				AppLog.log("sendStep events.size():" + localHashMap.size());
				AdStatItem[] arrayOfAdStatItem = new AdStatItem[localHashMap
						.size()];
				localHashMap.values().toArray(arrayOfAdStatItem);
				sendTask = new StatisticsRequester(str1, arrayOfAdStatItem);
				sendTask.startRequest(this);
				localHashMap.clear();
				break;
			}
		}
	}

	/**
	 * Skips scheduling when a send is already queued, so bursts of events produce one send per
	 * five minutes (300000 ms).
	 */
	void scheduleSend() {
		Handler localHandler = handler;
		if (!localHandler.hasMessages(0))
			localHandler.sendEmptyMessageDelayed(0, 300000L);
	}

	public AdStatManager() {
		handler = new StatMessageHandler(this);
	}

	public static AdStatManager getInstance() {
		return  INSTANCE;
	}

	/**
	 * Each stored chunk holds at most 30 items. The counter i also advances on the pass that
	 * breaks out, and the while loop then starts a new array for the remaining keys. For example,
	 * 65 items are stored as chunks of 30, 30 and 5.
	 */
	synchronized void flushStats() {
		if (pendingStats.size() == 0)
			return;
		Iterator localIterator1 = pendingStats.keySet().iterator();
		// store pending stats in batches of up to 30 entries
		while (localIterator1.hasNext()) {
			JSONArray localJSONArray = new JSONArray();
			int i = 0;
			try {
				while (localIterator1.hasNext()) {
					i++;
					if (i > 30)
						break;
					String key = (String) localIterator1.next();
					AdStatItem value = (AdStatItem) pendingStats.get(key);

					JSONObject localObject = new JSONObject();
					localObject.put("id", value.id);
					localObject.put("fid", value.fid);
					localObject.put("show", value.showCount);
					localObject.put("click", value.clickCount);
					localJSONArray.put(localObject);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			if (localJSONArray.length() == 0)
				continue;
			String str = localJSONArray.toString();
			Context localContext = AdManager.getInstance().getContent();
			SharedPreferences localSharedPreferences = localContext
					.getSharedPreferences("ntesadstat", Context.MODE_PRIVATE);
			SharedPreferences.Editor localEditor = localSharedPreferences
					.edit();
			// The millisecond timestamp is the preference key. A chunk written within the same
			// millisecond as a stored one takes the next free number, so none is replaced.
			long key = System.currentTimeMillis();
			while (localSharedPreferences.contains(key + ""))
				key++;
			localEditor.putString(key + "", str);
			localEditor.commit();
		}
		pendingStats.clear();
	}

	@Override
	public final void OnAdRequestComplete(Result paramResult) {
		if ((paramResult != null) && (paramResult.status == 0)
				&& ((paramResult instanceof TextResult))) {
			String str = ((TextResult) paramResult).getText();
			if (cachedKeys.contains(str)) {
				SharedPreferences localSharedPreferences = AdManager
						.getInstance().getContent()
						.getSharedPreferences("ntesadstat", 0);
				SharedPreferences.Editor localEditor = localSharedPreferences
						.edit();
				localEditor.remove(str);
				localEditor.commit();
			} else {
				AppLog.logWarning("wrong key:" + str);
			}
		}
		sendTask = null;
	}

	public synchronized void recordShow(String id, String fid) {
		AdStatItem localAdStatItem = (AdStatItem) pendingStats.get(id + "_"
				+ fid);
		if (localAdStatItem == null) {
			localAdStatItem = new AdStatItem(this);
			pendingStats.put(id + "_" + fid, localAdStatItem);
			localAdStatItem.id = id;
			localAdStatItem.fid = fid;
		}
		localAdStatItem.showCount += 1;
		AppLog.log(id + " " + fid + " show cnt:" + localAdStatItem.showCount);
		scheduleSend();
	}

	/**
	 * Unlike scheduleSend, this adds a message even when one is already pending, so one send can
	 * run sooner than the usual five minutes.
	 */
	public void scheduleSendSoon() {
		handler.sendEmptyMessageDelayed(0, 50L);
	}

	public synchronized void recordClick(String id, String fid) {
		AdStatItem localAdStatItem = (AdStatItem) pendingStats.get(id + "_"
				+ fid);
		if (localAdStatItem == null) {
			localAdStatItem = new AdStatItem(this);
			pendingStats.put(id + "_" + fid, localAdStatItem);
			localAdStatItem.id = id;
			localAdStatItem.fid = fid;
		}
		localAdStatItem.clickCount += 1;
		AppLog.log(id + " " + fid + " click cnt:" + localAdStatItem.clickCount);
		scheduleSend();
	}

	/**
	 * Cancels the current upload, writes the in-memory counts to storage, then immediately starts
	 * uploading the stored batches.
	 */
	public void release() {
		handler.removeMessages(0);
		if (sendTask != null)
			sendTask.cancel(true);
		sendTask = null;
		flushStats();
		sendCachedStats();
	}
}
