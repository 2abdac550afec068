/*
 * Keeps per-network ACK configuration as UTF-8 JSON files in app-private storage. Each file is
 * named "ack-" plus the network name, or "ack-default", and holds a "data" object of services
 * keyed by numeric id and a "url_host_map" object of hosts. Apart from the one-time copy in
 * copyDefaultAck, file reads and writes go through readAllCache and writeAllCache, which hold the
 * static monitor and an exclusive file lock. The public methods parse that text into
 * AckServiceConfig and HostConfig objects, version arrays or statistics. updateCache reads the
 * file, compares incoming versions through diffHosts and diffServices, merges newer entries and
 * writes the result to both the network file and the default file.
 */
package com.zaltatro.common.network.netgate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AckCacheManager {
	private static final String TAG = "AckCacheManager";

	/**
	 * Static, so it is shared by every instance. Java monitors are reentrant, which lets
	 * updateCache hold it while calling readAllCache and writeAllCache. It also keeps threads of
	 * this process from requesting overlapping FileLocks on the same file at once, which
	 * FileChannel rejects within one JVM.
	 */
	private static final Object cacheLock = new Object();

	/**
	 * Replaces the whole content of one cache file with cacheAll. With useDefault true it then
	 * repeats the write to ack-default with useDefault false, so the recursion stops after one
	 * level; with an empty networkName that means ack-default is written twice. Failures are only
	 * printed, so callers cannot tell whether the write happened.
	 */
	private void writeAllCache(String networkName, String cacheAll,
			boolean useDefault) {

		synchronized (cacheLock) {
			FileChannel fileChannel = null;
			FileLock fileLock = null;
			try {
				DebugLog.logDebug(TAG, "saveAllCache networkName=" + networkName
						+ ", useDefault=" + useDefault);
				Context context = KGCommonApplication.getAppContext();
				File ackFile;
				// An empty or null name selects ack-default; any other name maps to "ack-" plus
				// that name in the app's files directory.
				if (!TextUtils.isEmpty(networkName)) {
					ackFile = context.getFileStreamPath("ack-" + networkName);
				} else {
					ackFile = context.getFileStreamPath("ack-default");
				}
				// The file is truncated only once the lock is held. From then on the old content is
				// gone, even if encoding or writing fails later.
				fileChannel = new RandomAccessFile(ackFile, "rw").getChannel();
				// 锁文件获取锁
				long start = SystemClock.elapsedRealtime();
				// lock() blocks until this process holds an exclusive lock on the whole file, so a
				// write waits for readers or writers in other processes; the wait is logged just
				// below.
				fileLock = fileChannel.lock();
				long end = SystemClock.elapsedRealtime();
				DebugLog.logDebug(TAG, "saveAllCache lock waste time=" + (end - start));
				if (fileLock == null) {
					return;
				}
				fileChannel.truncate(0);
				// 确保按照UTF-8编码写入配置到缓存
				Charset charset = Charset.forName("UTF-8");
				// The channel position is still zero, so the encoded bytes start at the beginning
				// of the emptied file.
				ByteBuffer byteBuffer = charset.encode(cacheAll);
				fileChannel.write(byteBuffer);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileLock != null) {
						DebugLog.logDebug(TAG, "saveAllCache lock release, useDefault=" + useDefault);
						fileLock.release();
					}
					if (fileChannel != null) {
						fileChannel.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// The default copy runs only after this file's lock is released and its channel
				// closed, so the nested call takes its own lock on ack-default.
				if (useDefault) {
					// 如果使用默认配置，则写入默认配置
					writeAllCache(null, cacheAll, false);
				}
			}

		}

	}

	/** 从文件中读取配置文件 */
	public NetGateConfigResult loadConfig(String networkName, boolean useDefault) {
		// Reads the named file, falling back to ack-default when useDefault is set and the file is
		// empty. Every object under "data" becomes an AckServiceConfig and every named object
		// under "url_host_map" becomes a HostConfig. Each list field is assigned only when its
		// section exists, and text that is not valid JSON leaves both unassigned.
		NetGateConfigResult result = new NetGateConfigResult();

		String cacheAll = readAllCache(networkName, useDefault);
		if (!TextUtils.isEmpty(cacheAll)) {
			try {
				JSONObject json = new JSONObject(cacheAll);
				JSONObject jsonServices = json.optJSONObject("data");
				if (jsonServices != null) {
					List<AckServiceConfig> serviceList = new ArrayList<AckServiceConfig>();
					Iterator<String> itr = jsonServices.keys();
					while (itr.hasNext()) {
						String key = itr.next();
						JSONObject serviceObject = jsonServices.optJSONObject(key);
						// Non-object entries are skipped; keys are not checked to be numeric here.
						if (serviceObject != null) {
							AckServiceConfig service = new AckServiceConfig(serviceObject.toString());
							serviceList.add(service);
						}
					}
					result.services = serviceList;
				}
				JSONObject jsonHosts = json.optJSONObject("url_host_map");
				if (jsonHosts != null) {
					List<HostConfig> hostList = new ArrayList<HostConfig>();
					Iterator<String> itr = jsonHosts.keys();
					while (itr.hasNext()) {
						String hostKey = itr.next();
						JSONObject hostObject = jsonHosts.optJSONObject(hostKey);
						if (TextUtils.isEmpty(hostKey) || hostObject == null) {
							continue;
						}
						// fromCache may return null, in which case the host is dropped.
						HostConfig entity = HostConfig.fromCache(hostObject.toString());
						if (entity != null) {
							hostList.add(entity);
						}
					}
					result.hostConfigs = hostList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/** 从文件中读取 */
	private String readAllCache(String networkName, boolean useDefault) {
		// Returns the whole file decoded as UTF-8, or null if opening or reading fails. Mode "rw"
		// creates a missing file, so a network with no cache yields an empty string rather than
		// null. With useDefault, an empty or null result is replaced by ack-default's content,
		// read with useDefault false so the fallback happens once.
		String data = null;
		synchronized (cacheLock) {
			Context context = KGCommonApplication.getAppContext();
			FileChannel fileChannel = null;
			FileLock fileLock = null;
			try {
				DebugLog.logDebug(TAG, " getAllCache networkName=" + networkName
						+ ", useDefault=" + useDefault);
				File ackFile;
				if (!TextUtils.isEmpty(networkName)) {
					ackFile = context.getFileStreamPath("ack-" + networkName);
				} else {
					ackFile = context.getFileStreamPath("ack-default");
				}
				RandomAccessFile rFile = new RandomAccessFile(ackFile, "rw");
				fileChannel = rFile.getChannel();
				fileLock = fileChannel.lock();
				if (fileLock == null) {
					DebugLog.logDebug(TAG, "getAllCache ack file lock");
					throw new IOException(" ack file lock ");
				}
				long fileSize = fileChannel.size();
				// 确保按照UTF-8读取配置文件
				Charset charset = Charset.forName("UTF-8");
				// The buffer is sized from the file length cast to int and filled by one read
				// call; flip then limits decoding to the bytes read.
				ByteBuffer byteBuffer = ByteBuffer.allocate((int) fileSize);
				fileChannel.read(byteBuffer);
				((Buffer) byteBuffer).flip();
				data = charset.decode(byteBuffer).toString();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileLock != null) {
						DebugLog.logDebug(TAG, "getAllCache release lock, useDefault=" + useDefault);
						fileLock.release();
					}
					if (fileChannel != null) {
						fileChannel.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The fallback read starts after the first file's lock is released, and it
				// re-enters the monitor this thread already holds.
				if (useDefault && TextUtils.isEmpty(data)) {
					data = readAllCache(null, false);
				}
			}
		}
		return data;
	}

	/**
	 * Returns one AckServiceConfig per requested id, in request order, so duplicate ids give
	 * duplicate entries. An id missing from "data" still gets an entry built from an empty string:
	 * for ids {3, 7} with only "3" cached, the list holds the cached 3 and an empty-string config
	 * for 7. A null JSON object or no ids gives an empty list.
	 */
	public List<AckServiceConfig> getServicesByIds(JSONObject cacheAllJson, int[] serviceIds){
		List<AckServiceConfig> serviceIdList = new ArrayList<AckServiceConfig>();
		if (cacheAllJson == null || serviceIds == null
				|| serviceIds.length == 0) {
			return serviceIdList;
		}
		JSONObject cacheAllService = cacheAllJson.optJSONObject("data");
		if (cacheAllService == null) {
			cacheAllService = new JSONObject();
		}
		for (int i = 0; i < serviceIds.length; i++) {
			JSONObject service = cacheAllService.optJSONObject(String.valueOf(serviceIds[i]));
			String serviceJson = "";
			if (service != null) {
				serviceJson = service.toString();
			}
			AckServiceConfig cacheEntity = new AckServiceConfig(serviceJson);
			serviceIdList.add(cacheEntity);
		}
		return serviceIdList;

	}
	
	/**
	 * Takes the "data" section as JSON text and returns the object stored under the decimal id as
	 * text. It returns an empty string when the text is empty, does not parse or has no object for
	 * that id.
	 */
	private String getServiceCache(String cacheAllService, int serviceId) {
		String serviceCache = "";
		if (TextUtils.isEmpty(cacheAllService)) {
			return serviceCache;
		}
		try {
			JSONObject cacheAllServiceJson = new JSONObject(cacheAllService);
			JSONObject service = cacheAllServiceJson.optJSONObject(String.valueOf(serviceId));

			if (service != null) {
				serviceCache = service.toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serviceCache;
	}


	/**
	 * Returns null for a null map. Otherwise it returns a new list of HostConfig built from each
	 * object entry whose key is not in excludeIpList, dropping entries that fromCache rejects;
	 * diffHosts uses it to gather cached hosts that were not updated.
	 */
	private List<HostConfig> getHostsExcluding(
			JSONObject cacheObj, List<String> excludeIpList) {
		List<HostConfig> hostList = null;
		if (cacheObj == null) {
			return hostList;
		}
		hostList = new ArrayList<HostConfig>();
		Iterator<String> iterator = cacheObj.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONObject jsonObject = cacheObj.optJSONObject(key);
			if (jsonObject == null) {
				continue;
			}

			if (excludeIpList != null && excludeIpList.contains(key)) {
				continue;
			}

			HostConfig entity = HostConfig.fromCache(jsonObject.toString());
			if (entity != null) {
				hostList.add(entity);
			}
		}
		return hostList;
	}

	/** 从文件中读取单个服务 */
	public AckServiceConfig getService(int serviceId ,
			String networkName, boolean useDefault) {
		// Returns null when the file is empty, "data" is missing, the id has no object or the JSON
		// does not parse. optString turns the nested "data" object back into JSON text, which
		// getServiceCache then parses a second time.
		AckServiceConfig cacheEntity = null;
		String cacheAll = readAllCache(networkName, useDefault);

		try {
			if (!TextUtils.isEmpty(cacheAll)) {
				JSONObject cacheAllJson = new JSONObject(cacheAll);
				String cacheAllService = cacheAllJson.optString("data");
				if (!TextUtils.isEmpty(cacheAllService)) {
					String serviceCache = getServiceCache(cacheAllService,
							serviceId);
					if (!TextUtils.isEmpty(serviceCache)) {
						cacheEntity = new AckServiceConfig(serviceCache);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cacheEntity;
	}

	/** 从缓存中获取多个服务，并根据条件剔除 */
	private List<AckServiceConfig> getServicesExcluding(
			JSONObject cacheAllService, List<Integer> excludeServiceId) {
		// Returns null for a null map. With an exclude list, each key goes through
		// Integer.valueOf, so a non-numeric key throws NumberFormatException out of this method;
		// without one, every entry is kept. Values are read with optString, so they are not
		// checked to be objects.
		List<AckServiceConfig> serviceList = null;
		if (cacheAllService == null) {
			return serviceList;
		}
		serviceList = new ArrayList<AckServiceConfig>();
		Iterator<String> iterator = cacheAllService.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (excludeServiceId != null
					&& excludeServiceId.contains(Integer.valueOf(key))) {
				continue;
			}
			String serviceJson = cacheAllService.optString(key);
			AckServiceConfig service = new AckServiceConfig(serviceJson);

			serviceList.add(service);
		}

		return serviceList;
	}

	/**
	 * 将从网络获取到的域名的版本号与从文件读取的版本号比较
	 */
	public void diffHosts(JSONObject cacheHosts,
			List<HostConfig> ackHostConfigEntityList, boolean forceUpdate,
			List<HostConfig> updateHostEntitys, AckUpdateStatEntity stat) {
		// Fills updateHostEntitys with the incoming hosts to write: all of them when forceUpdate
		// is set, otherwise those whose version is positive and greater than the cached one, where
		// a missing entry counts as -1. For a cached version 3, incoming 5 is taken and incoming 3
		// is not; incoming 0 is never taken, even for a new host. Nothing is added when either
		// list is null.
		List<String> updateHostList = new ArrayList<String>();
		if (ackHostConfigEntityList != null && updateHostEntitys != null) {
			int size = ackHostConfigEntityList.size();
			for (int i = 0; i < size; i++) {

				HostConfig entity = ackHostConfigEntityList.get(i);
				boolean update = false;

				if (forceUpdate) {
					updateHostEntitys.add(entity);
					update = true;
				} else {
					
					int oldVersion = cacheHosts == null ? -1 : getVersion(cacheHosts
							.optJSONObject(entity.hostKey));
					if (entity.version > 0 && entity.version > oldVersion) {
						update = true;
						updateHostEntitys.add(entity);
					}
				}
				
				// Each incoming host is reported to stat with its cached entry and either the new
				// entry or null when unchanged. Updated keys are collected only here, because only
				// the stat step below needs them.
				if (stat != null) {
					HostConfig oldEntity = cacheHosts == null ? null : HostConfig.fromCache(cacheHosts.optString(entity.hostKey));
					stat.addHostUpdate(oldEntity, update ? entity : null);
					if (update) {
						updateHostList.add(entity.hostKey);
					}
				}
			}
		}
		// Cached hosts whose keys were not updated are added as they stand; a null cacheHosts
		// passes null to addHosts.
		if (stat != null) {
			List<HostConfig> oldHostEntitys = getHostsExcluding(cacheHosts, updateHostList);
			stat.addHosts(oldHostEntitys);
		}
		
	}

	/**
	 * 将从网络获取到的服务的版本号与从文件读取的版本号比较，筛选需要更新的服务，同时获取不需要更新的服务
	 */
	public void diffServices(JSONObject cacheServices,
			List<AckServiceConfig> ackServiceConfigList, boolean forceUpdate,
			List<AckServiceConfig> updateServiceList, AckUpdateStatEntity stat) {
		// Works like diffHosts, keyed by the decimal serviceId: forced or strictly newer positive
		// versions go to updateServiceList, and stat receives each old and new pair plus the
		// cached services left unchanged. The cached entry for stat is built from optString, so an
		// id missing from the cache yields a config built from an empty string rather than null.
		List<Integer> updateServiceIdList = new ArrayList<Integer>();
		if (ackServiceConfigList != null && updateServiceList != null) {
			int size = ackServiceConfigList.size();
			for (int i = 0; i < size; i++) {

				AckServiceConfig entity = ackServiceConfigList.get(i);
				boolean update = false;
				if (forceUpdate) {
					updateServiceList.add(entity);
					update = true;
				} else {
					int oldVersion = cacheServices == null ? -1 : getVersion(cacheServices
							.optJSONObject(String.valueOf(entity.serviceId)));

					if (entity.version > 0 && entity.version > oldVersion) {
						updateServiceList.add(entity);
						update = true;
					} 
				}
				
				if (stat != null) {
					AckServiceConfig oldEntity = cacheServices == null ? null : new AckServiceConfig(cacheServices.optString(String.valueOf(entity.serviceId)));
					stat.addServiceUpdate(oldEntity, update ? entity : null);
					if (update) {
						updateServiceIdList.add(entity.serviceId);
					}
				}
				
			}
		}
		
		if (stat != null) {
			List<AckServiceConfig> oldServiceConfigList = getServicesExcluding(cacheServices, updateServiceIdList);
			stat.addServices(oldServiceConfigList);
		}
	}

	/**
	 * 获取版本号信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	private int getVersion(JSONObject jsonObject) {
		// Reads "version" as text first, because optString also renders numbers: {"version":"4"}
		// and {"version":4} both give 4. A missing key gives an empty string, so optInt then
		// returns -1. A non-numeric string makes Integer.valueOf throw NumberFormatException to
		// the caller.
		int versionInt = -1;
		if (jsonObject != null) {
			String versionStr = jsonObject.optString("version");
			if (TextUtils.isEmpty(versionStr)) {
				versionInt = jsonObject.optInt("version", -1);
			} else {
				versionInt = Integer.valueOf(versionStr);
			}
		}
		return versionInt;
	}

	/** 从缓存内容中解析域名和服务配置 */
	public void parseCache(String cacheAll, int[] serviceIds,
			List<HostConfig> cacheHosts, List<AckServiceConfig> cacheServices) {
		// Appends hosts and the requested services to the caller's lists; empty text or invalid
		// JSON leaves them untouched. Both lists must be non-null whenever there is text to parse.
		try {
			if (!TextUtils.isEmpty(cacheAll)) {
				JSONObject cacheAllJson = new JSONObject(cacheAll);
				cacheHosts.addAll(getHosts(cacheAllJson));
				cacheServices.addAll(getServicesByIds(cacheAllJson, serviceIds));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same filtering as loadConfig, skipping entries with an empty key or a non-object
	 * value; the result is never null.
	 */
	public List<HostConfig> getHosts(JSONObject cacheAllJson) {
		List<HostConfig> hostList = new ArrayList<HostConfig>();
		if (cacheAllJson == null) {
			return hostList;
		}
		// 域名缓存
		JSONObject cacheAllHostMap = cacheAllJson.optJSONObject("url_host_map");
		if (cacheAllHostMap != null) {
			Iterator<String> iterator = cacheAllHostMap.keys();
			while (iterator.hasNext()) {
				String hostKey = iterator.next();

				JSONObject hostObject = cacheAllHostMap.optJSONObject(hostKey);

				if (TextUtils.isEmpty(hostKey) || hostObject == null) {
					continue;
				}

				HostConfig entity = HostConfig.fromCache(hostObject.toString());
				if (entity != null) {
					hostList.add(entity);
				}
			}
		}
		return hostList;
	}

	public Map<String, HostConfig> parseHostMap(String cacheAll) {
		// Keys the result by the JSON key in "url_host_map", so each host appears once; the map is
		// empty, never null, for empty or invalid text.
		Map<String, HostConfig> hostCache = new HashMap<String, HostConfig>();
		try {
			if (!TextUtils.isEmpty(cacheAll)) {
				JSONObject cacheAllJson = new JSONObject(cacheAll);
				// 域名信息
				JSONObject cacheAllHostMap = cacheAllJson
						.optJSONObject("url_host_map");
				if (cacheAllHostMap != null) {
					Iterator<String> iterator = cacheAllHostMap.keys();
					while (iterator.hasNext()) {
						String hostKey = iterator.next();

						JSONObject hostObject = cacheAllHostMap
								.optJSONObject(hostKey);
						if (TextUtils.isEmpty(hostKey) || hostObject == null) {
							continue;
						}
						HostConfig entity = HostConfig.fromCache(hostObject
								.toString());
						if (entity != null) {
							hostCache.put(hostKey, entity);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hostCache;
	}

	public List<HostConfig> getHostList(String networkName, boolean useDefault) {
		// The list follows HashMap iteration, so its order is unspecified.
		String cacheAll = readAllCache(networkName, useDefault);
		List<HostConfig> hostList = new ArrayList<HostConfig>();
		hostList.addAll(parseHostMap(cacheAll).values());
		return hostList;
	}

	/** 获取服务和域名的版本号信息，更新到输出参数中 */
	public void fillVersions(String cacheAll, int[] serviceIds,
			int[] serviceVersion, Map<String, Integer> hostVersion) {
		// Writes cached versions into caller-owned outputs. hostVersion is filled only when it is
		// non-null and empty, mapping each key to its version, or to -1 when the value is not an
		// object or has no version. serviceVersion is filled only when its length matches
		// serviceIds, and a missing service or version becomes 1: for ids {2, 9} with only 2
		// cached at version 6, the array becomes {6, 1}.
		try {
			JSONObject cacheAllJson;
			if (!TextUtils.isEmpty(cacheAll)) {
				cacheAllJson = new JSONObject(cacheAll);
			} else {
				cacheAllJson = new JSONObject();
			}

			// 域名版本号
			JSONObject cacheAllHostMap = cacheAllJson
					.optJSONObject("url_host_map");

			if (cacheAllHostMap != null && hostVersion != null
					&& hostVersion.size() == 0) {
				Iterator<String> iterator = cacheAllHostMap.keys();
				while (iterator.hasNext()) {
					String hostKey = iterator.next();

					JSONObject hostObject = cacheAllHostMap
							.optJSONObject(hostKey);
					if (TextUtils.isEmpty(hostKey)) {
						continue;
					}
					hostVersion
							.put(hostKey,
									hostObject == null ? -1 : hostObject
											.optInt("version", -1));

				}
			}

			// 服务版本号
			JSONObject cacheAllService = cacheAllJson.optJSONObject("data");

			if (serviceIds != null && serviceVersion != null
					&& serviceIds.length == serviceVersion.length) {

				if (cacheAllService == null) {
					cacheAllService = new JSONObject();
				}
				for (int i = 0; i < serviceIds.length; i++) {
					JSONObject cacheService = cacheAllService
							.optJSONObject(String.valueOf(serviceIds[i]));

					serviceVersion[i] = (cacheService == null ? 1
							: cacheService.optInt("version", 1));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void fillVersionsForNetwork(int[] serviceIds, int[] serviceVersion,
			Map<String, Integer> hostVersion, String networkName) {
		// Reads only this network's file, without falling back to ack-default.
		String cacheAll = readAllCache(networkName, false);
		fillVersions(cacheAll, serviceIds, serviceVersion, hostVersion);
	}

	/** 解析更新结果，更新配置文件 */
	public void updateCache(List<HostConfig> ackHostConfigList,
			List<AckServiceConfig> ackServiceConfigList, String networkName,
			boolean forceUpdate, List<HostConfig> newHostList,
			List<AckServiceConfig> newServiceList, AckUpdateStatEntity stat) {

		// Holding the monitor across read, compare and write keeps other threads of this process
		// from writing in between. The base is the network file alone, read without fallback. Both
		// output lists must be non-null: a null one throws before the write, the catch below
		// swallows it, and nothing is saved.
		try {
			synchronized (cacheLock) {

			// 读取缓存全部配置信息
			String cacheAll = readAllCache(networkName, false);
			JSONObject cacheAllJson;
			if (!TextUtils.isEmpty(cacheAll)) {
				cacheAllJson = new JSONObject(cacheAll);
			} else {
				cacheAllJson = new JSONObject();
			}

			// 解析域名
			JSONObject cacheAllHostMap = cacheAllJson
					.optJSONObject("url_host_map");
			if (cacheAllHostMap == null) {
				cacheAllHostMap = new JSONObject();
				// Attaching the new object here is what makes the puts further down reach the JSON
				// that gets written; the same holds for "data" below.
				cacheAllJson.put("url_host_map", cacheAllHostMap);
			}

			List<HostConfig> updateHostList = new ArrayList<HostConfig>();
			// The comparison runs before any put, so stat sees the versions that were cached
			// before this update.
			diffHosts(cacheAllHostMap, ackHostConfigList, forceUpdate,
					updateHostList, stat);

			// 解析服务
			JSONObject cacheAllService = cacheAllJson.optJSONObject("data");
			if (cacheAllService == null) {
				cacheAllService = new JSONObject();
				cacheAllJson.put("data", cacheAllService);
			}

			List<AckServiceConfig> updateServiceList = new ArrayList<AckServiceConfig>();
			diffServices(cacheAllService, ackServiceConfigList, forceUpdate,
					updateServiceList, stat);

			// 把新域名更新到缓存
			newHostList.addAll(updateHostList);
			for (int i = 0; i < updateHostList.size(); i++) {
				HostConfig entity = updateHostList.get(i);
				// Each updated entry replaces the cached one whole, serialized through toJson.
				cacheAllHostMap.put(entity.hostKey,
						new JSONObject(entity.toJson()));
			}

			// 把服务更新缓存
			newServiceList.addAll(updateServiceList);
			// Services are merged the same way, keyed by the decimal id. The merged JSON is then
			// written with useDefault true, which also overwrites ack-default with this network's
			// content.
			for (int i = 0; i < updateServiceList.size(); i++) {
				AckServiceConfig entity = updateServiceList.get(i);
				cacheAllService.put(String.valueOf(entity.serviceId),
						new JSONObject(entity.toJson()));
			}

			// 写入文件
			writeAllCache(networkName, cacheAllJson.toString(), true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds statistics from what is cached now. ISP and area come from preferences when
	 * networkName is non-empty; otherwise stat keeps its own values. The cache is read with
	 * fallback to ack-default, and hosts plus the requested service ids are added through
	 * parseCache.
	 */
	public AckUpdateStatEntity buildUpdateStat(String networkName,
			int[] serviceIds) {
		
		AckUpdateStatEntity stat = new AckUpdateStatEntity();
		
		int[] ispArea = loadIspArea(networkName);
		if (ispArea != null && ispArea.length == 2) {
			stat.isp = ispArea[0];
			stat.area = ispArea[1];
		}
		
		String cacheAll = readAllCache(networkName, true);
		List<HostConfig> hostList = new ArrayList<HostConfig>();
		List<AckServiceConfig> serviceList = new ArrayList<AckServiceConfig>();
		parseCache(cacheAll, serviceIds, hostList, serviceList);
		stat.addHosts(hostList);
		stat.addServices(serviceList);
		
		return stat;
	}

	/** 默认配置文件不存在时，从资源中复制一份 */
	public void copyDefaultAck(){
		// Seeds ack-default from the raw resource only when that file does not exist, so an
		// existing default, including one written by updateCache, is not replaced. The log line
		// runs even if the copy threw.
		Context context = KGCommonApplication.getAppContext();
		File defaultFile = context.getFileStreamPath("ack-default");

		if (defaultFile == null || !defaultFile.exists()) {
			Resources resources = context.getResources();
			try {
				InputStream inputStream = resources.openRawResource(AppResources.raw.ack_default);
				FileOutputStream fileOutputStream = context.openFileOutput("ack-default", Context.MODE_PRIVATE);

				if (inputStream != null && fileOutputStream != null) {
					IoUtils.copy(inputStream, fileOutputStream);
				}
				if (null != fileOutputStream) fileOutputStream.close();
				if (null != inputStream) inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			DebugLog.logDebug("BLUE", "ackManager-default copied");
		}
	}

	
	public void saveIspArea(String networkName, int isp, int area) {
		// Stores isp and area as one string joined by a hyphen under the network name, such as
		// "46-3" for 46 and 3; commit writes synchronously. An empty name stores nothing.
		if (TextUtils.isEmpty(networkName)) {
			return;
		}

		SharedPreferences ispAreaPref = KGCommonApplication.getAppContext()
				.getSharedPreferences("ispArea", Context.MODE_PRIVATE);

		SharedPreferences.Editor prefEditor = ispAreaPref.edit();

		String ispArea = isp + "-" + area;
		prefEditor.putString(networkName, ispArea);
		prefEditor.commit();
	}

	public int[] loadIspArea(String networkName) {
		// Returns null for an empty name, and {0, 0} when nothing is stored or the text does not
		// split into exactly two parts. "46-3" gives {46, 3}, while "46-x" gives {46, 0} because
		// the first value is set before the second parse fails. A negative value adds an extra
		// hyphen, so "-1-2" splits into three parts and gives {0, 0}.
		if (TextUtils.isEmpty(networkName)) {
			return null;
		}

		int[] ispArea = new int[] { 0, 0 };
		SharedPreferences ispAreaPref = KGCommonApplication.getAppContext()
				.getSharedPreferences("ispArea", Context.MODE_PRIVATE);
		String ispAreaString = ispAreaPref.getString(networkName, null);

		if (!TextUtils.isEmpty(ispAreaString) && ispAreaString.contains("-")) {
			String[] splits = ispAreaString.split("-");
			if (splits != null && splits.length == 2) {
				ispArea = new int[2];
				try {
					ispArea[0] = Integer.valueOf(splits[0]);
					ispArea[1] = Integer.valueOf(splits[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return ispArea;
	}

}
