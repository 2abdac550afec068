/*
 * Routes statistics tasks to one or both delivery paths chosen by CsccSendStrategy.getSendType.
 * Type 0 has the task send itself, type 1 packs it into a CsccEntity, type 2 does both, and any
 * other value does nothing. The async variants hand the task to the shared TaskExecutor pool,
 * while the sync variants call run() on the caller's thread. The Cscc leg then goes through
 * CommonServiceUtil, or through CsccUploader for the ViaTracker variants, with forceSync matching
 * the variant. Packing calls the task's control and parameter hooks in a fixed order and routes
 * failures back to task.onFailureWithControl.
 */
package com.zaltatro.common.statistics;

import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.crypto.CsccSendStrategy;
import com.zaltatro.common.statistics.cscc.entity.CsccCallback;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class StatisticsSender {
	// sendType为0或2时由任务自身发送，为1或2时通过Cscc通道发送
	public static void sendAsync(BaseStatisticsTask baseStatisticsTask) {
		if (null != baseStatisticsTask) {
			int sendType = CsccSendStrategy.getSendType(baseStatisticsTask);
			// The two checks can both pass: type 2 satisfies each, so the task both sends itself
			// and is sent over Cscc.
			if (sendType == 0 || sendType == 2) {
				TaskExecutor pool = TaskExecutor.getInstance();
				pool.execute(baseStatisticsTask);
			}

			if (sendType == 1 || sendType == 2) {
				dispatchRequest(baseStatisticsTask, false);
			}
		}
	}

	public static void sendAsyncViaTracker(BaseStatisticsTask baseStatisticsTask) {
		if (null != baseStatisticsTask) {
			int sendType = CsccSendStrategy.getSendType(baseStatisticsTask);
			if (sendType == 0
					|| sendType == 2) {
				TaskExecutor pool = TaskExecutor.getInstance();
				pool.execute(baseStatisticsTask);
			}

			if (sendType == 1 || sendType == 2) {
				dispatchRequestViaTracker(baseStatisticsTask, false);
			}
		}
	}

	public static void sendSync(BaseStatisticsTask baseStatisticsTask) {
		if (baseStatisticsTask != null) {
			int sendType = CsccSendStrategy.getSendType(baseStatisticsTask);
			if (sendType == 0 || sendType == 2) {
				// Runs on the calling thread, so the Cscc dispatch below starts only after run()
				// returns.
				baseStatisticsTask.run();
			}
			if (sendType == 1 || sendType == 2) {
				dispatchRequest(baseStatisticsTask, true);
			}
		}
	}

	public static void sendSyncViaTracker(BaseStatisticsTask baseStatisticsTask) {
		if (baseStatisticsTask != null) {
			int sendType = CsccSendStrategy.getSendType(baseStatisticsTask);
			if (sendType == 0 || sendType == 2) {
				baseStatisticsTask.run();
			}
			if (sendType == 1 || sendType == 2) {
				dispatchRequestViaTracker(baseStatisticsTask, true);
			}
		}
	}

	/**
	 * 发送已封装好的CsccEntity
	 * 
	 * @param csccEntity
	 * @param forceSync
	 */
	public static void sendEntity(CsccEntity csccEntity, boolean forceSync) {
		if (null != csccEntity) {
			// The entity's own callback is passed along, so an entity built without a callback is
			// sent with a null callback.
			CommonServiceUtil.sendCsccEntity(csccEntity, csccEntity.getCallback(), forceSync);
		}
	}

	private static void dispatchRequest(final BaseStatisticsTask task, boolean forceSync) {
		// With no known network the entity is never built, and the task gets the "network error"
		// failure at once.
		if (!NetworkUtils.isNetworkKnown(KGCommonApplication.getAppContext())) {
			task.onFailureWithControl("network error");
		} else {
			// Any info reported back through this binder stub is treated as a failure and
			// forwarded to the task.
			CsccCallback callback = new CsccCallback.Stub() {
				@Override
				public void onInfo(String info) throws RemoteException {
					task.onFailureWithControl(info);
				}
			};
			// canSendWithControl is read before initParamsWithControl, and its result becomes the
			// last CsccEntity constructor argument.
			boolean mayBeEncrypted = task.canSendWithControl(); 
			task.initParamsWithControl();
			byte[] body = null;
			// Only POST requests carry a body. For any other request type, or a null entity, body
			// stays null and only the GET params are sent.
			if (task.getRequestType().equalsIgnoreCase("POST")) {
				HttpEntity entity = task.getPostRequestEntity();
				if (entity != null) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					try {
						entity.writeTo(outputStream);
						body = outputStream.toByteArray();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			CsccEntity csccEntity = new CsccEntity(task.getConfigKey().key, callback, task.getRequestType(), task.getGetRequestParams(), body, task.ignoreNetMode(), mayBeEncrypted);
			CommonServiceUtil.sendCsccEntity(csccEntity, callback, forceSync);
		}
	}

	/**
	 * 通过CsccUploader发送
	 * 
	 * @param task
	 * @param forceSync
	 */
	private static void dispatchRequestViaTracker(final BaseStatisticsTask task, boolean forceSync) {
		if (!NetworkUtils.isNetworkKnown(KGCommonApplication.getAppContext())) {
			task.onFailureWithControl("network error");
		} else {
			CsccCallback callback = new CsccCallback.Stub() {
				@Override
				public void onInfo(String info) throws RemoteException {
					task.onFailureWithControl(info);
				}
			};
			boolean mayBeEncrypted = task.canSendWithControl(); 
			task.initParamsWithControl();
			byte[] body = null;
			if (task.getRequestType().equalsIgnoreCase("POST")) {
				HttpEntity entity = task.getPostRequestEntity();
				if (entity != null) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					try {
						entity.writeTo(outputStream);
						body = outputStream.toByteArray();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			CsccEntity csccEntity = new CsccEntity(task.getConfigKey().key, callback, task.getRequestType(), task.getGetRequestParams(), body, task.ignoreNetMode(), mayBeEncrypted);
			// The packing steps match dispatchRequest, but the entity goes to CsccUploader.upload
			// instead of CommonServiceUtil.
			CsccUploader.upload(csccEntity, callback, forceSync);
		}
	}

	/**
	 * 通知TaskExecutor停止并销毁它的实例
	 */
	public static void shutdown() {
		// getInstance creates a new pool when none exists, so calling shutdown twice builds a pool
		// and stops it straight away.
		TaskExecutor pool = TaskExecutor.getInstance();
		pool.shutdown();
	}
}
