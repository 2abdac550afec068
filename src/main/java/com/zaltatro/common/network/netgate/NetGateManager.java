/*
 * Keeps the file service's server list in step with service configs held by NetGateClient. A
 * lazily created singleton registers, once, a local broadcast receiver and two config listeners.
 * Each listener pushes its changed service config to FileServiceFacade on its own. On the
 * background-service-connected broadcast, the receiver fetches the config for every ID in
 * serviceIds and pushes them all together. serializeService turns each config into a
 * semicolon-delimited string, and serializeServices joins those strings.
 */
package com.zaltatro.common.network.netgate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class NetGateManager {
	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile NetGateManager instance;
	/**
	 * IDs queried on each background-service-connected broadcast; their order sets the order of
	 * entries in the combined server string.
	 */
	private int[] serviceIds = {18, 70};
	private static NetGateClient gateClient;

	private NetGateManager() {
		gateClient = NetGateClient.getInstance();

		// 注册后台服务连接广播接收器，连接后从NetGateClient获取相关服务配置，更新到FileServiceFacade
		IntentFilter intentFilter = new IntentFilter("com.zaltatro.android.action.background_service_connected");
		BroadcastHelper.registerLocalReceiver(serviceReceiver, intentFilter);

		// 配置HashService变动
		gateClient.registerHashServiceListener(new NetGateClient.ConfigListener() {
			@Override
			public void onHostConfigsChanged(List<HostConfig> hostConfigEntityList) {

			}

			@Override
			public void onServiceConfigChanged(AckServiceConfig ackServiceConfigEntity) {
				// 更新hash服务地址配置到FileServiceFacade
				if (ackServiceConfigEntity != null) {
					// Only this one service is sent here, not the combined list that the broadcast
					// receiver builds.
					String hashServiceList = NetGateManager.this.serializeService(ackServiceConfigEntity);
					DebugLog.logDebug("BLUE", "HashService got update: " + hashServiceList);

					FileServiceFacade.setServers(hashServiceList);
				}
			}
		});

		// 配置checknat变动
		gateClient.registerCheckNatServiceListener(new NetGateClient.ConfigListener() {
			@Override
			public void onHostConfigsChanged(List<HostConfig> hostConfigEntityList) {
				// do nothing
			}

			@Override
			public void onServiceConfigChanged(AckServiceConfig ackServiceConfigEntity) {
				// 更新checknat服务地址配置到FileServiceFacade
				if (ackServiceConfigEntity != null) {
					String checknatServiceList = NetGateManager.this.serializeService(ackServiceConfigEntity);
					DebugLog.logDebug("BLUE", "Ack checkNat got update: " + checknatServiceList);
					FileServiceFacade.setServers(checknatServiceList);
				}
			}
		});

	}

	/**
	 * Forces construction so the receiver and listeners get registered; later calls add nothing.
	 */
	public static void init() {
		getInstance();
	}

	public static NetGateManager getInstance() {
		if (instance == null) {
			synchronized (NetGateManager.class) {
				if (instance == null) {
					instance = new NetGateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 将{@link AckServiceConfig}对象转成FileServiceFacade接受的字符串格式
	 */
	private String serializeService(AckServiceConfig ackServiceConfigEntity) {
		// The format is ;serviceId:group|group; where each group is a comma list of host:port.
		// Example: service 18 with groups [a:1, b:2] and [c:3] gives ";18:a:1,b:2|c:3;". A null
		// config or a null group list yields an empty string.
		StringBuilder serviceList = new StringBuilder();
		if (ackServiceConfigEntity != null && ackServiceConfigEntity.serviceGroups != null) {
			serviceList.append(";");
			// serviceId
			serviceList.append(ackServiceConfigEntity.serviceId);
			serviceList.append(":");
			boolean groupFirst = true;
			boolean addressFirst = true;
			for (AckServiceConfig.ServiceGroup thisListItem : ackServiceConfigEntity.serviceGroups) {
				if (!groupFirst) {
					serviceList.append("|");
				}
				if (thisListItem.addresses != null) {
					for (AckServiceConfig.ServiceAddress thisAddressItem : thisListItem.addresses) {
						if (!addressFirst) {
							serviceList.append(",");
						}
						serviceList.append(thisAddressItem.host + ":" + thisAddressItem.port);

						addressFirst = false;
					}
					// Reset for each group so that commas separate addresses only within a group.
					addressFirst = true;
					groupFirst = false;
				}
			}
			serviceList.append(";");
		}
		return serviceList.toString();
	}

	private String serializeServices(AckServiceConfig[] ackServiceConfigEntities) {
		StringBuilder serviceList = new StringBuilder();
		if (ackServiceConfigEntities == null) {
			return serviceList.toString();
		}
		for (AckServiceConfig thisEntity : ackServiceConfigEntities) {
			if (thisEntity == null) {
				continue;
			}

			String singleService = serializeService(thisEntity);
			// Drops the leading semicolon of each later entry so that neighbouring entries share
			// one separator: ";18:a:1;" and ";70:c:3;" join as ";18:a:1;70:c:3;".
			if (serviceList.length() != 0 && singleService.length() != 0) {
				singleService = singleService.substring(1);//去掉分号
			}
			serviceList.append(singleService);
		}
		return serviceList.toString();
	}

	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.zaltatro.android.action.background_service_connected".equals(intent.getAction())) {
				// Any null slot is skipped by serializeServices.
				AckServiceConfig[] entitys = new AckServiceConfig[serviceIds.length];
				for (int i = 0; i < serviceIds.length; i++) {
					entitys[i] = NetGateClient.getInstance().getAckServiceConfig(serviceIds[i]);
				}

				String serviceList = serializeServices(entitys);
				// Nothing is pushed when none of the configs serialize to text.
				if (!TextUtils.isEmpty(serviceList)) {
					FileServiceFacade.setServers(serviceList);
				}
			}
		}
	};
}
