/*
 * Streams audio fingerprint slices to a recognition server and waits for a result. A producer
 * calls appendSlice, which adds bytes to pcmBuffer and can set finished. Meanwhile receive polls a
 * SocketHttpClient, posting each batch of newly appended bytes. It returns the first non-empty
 * response parsed into a FingerprintResult, or null on deadline, end of stream or completion. The
 * pcmBuffer monitor is the lock shared by both sides. Counts, receivedAll and the client are kept
 * so isReceiveComplete, getElapsedTime and the status getters can report afterwards; upload sends
 * raw PCM separately on a background thread.
 */
package com.zaltatro.framework.musichunter.fp2013.stop;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.audioidentify.AudioIdentifyRequest;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.shiqu.util.ShiquVersionCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;

public class FingerprintSession {
	private long requestStartTime;
	private int sendCount;
	private int receiveCount;
	private SocketHttpClient.ConnectionListener listener;
	private boolean finished;
	private SocketHttpClient httpClient;
	private long uniqueId;
	private long machineId;
	private long lastSendTime;
	private int recordType;
	/**
	 * Expected number of responses; receive sets receivedAll once its receive count equals this.
	 * It stays 0 until assigned from outside.
	 */
	public int maxSlice = 0;
	private boolean receivedAll = false;

	/**
	 * Holds every slice appended so far. receive remembers how much it has already sent with a
	 * local offset, so this class never removes bytes from the buffer.
	 */
	private ByteArrayOutputStream pcmBuffer;

	public FingerprintSession(long uniqueID, long machineID, int recordType) {
		this.uniqueId = uniqueID;
		this.machineId = machineID;
		this.recordType = recordType;
		this.pcmBuffer = new ByteArrayOutputStream(50 * 1024);
	}

	public void setListener(SocketHttpClient.ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only aborts the client, which stops its loops and makes readResponse return null. Also
	 * records the stop time that getElapsedTime subtracts from.
	 */
	public void stop() {
		if (this.httpClient != null) {
			this.httpClient.abort();
		}
		this.requestStartTime = System.currentTimeMillis();
	}

	public FingerprintResult receive(long recordTime,
			ReceiveCountListener listener) throws IOException {
		// The deadline is in System.nanoTime units: the network timeout plus the recording length
		// in milliseconds. On wifi (5 s) with recordTime 3000 the deadline is 5e9 + 3e9 ns, which
		// is 8 s from now.
		long timeout = getTimeoutSeconds() * 1000 * 1000 * 1000L;
		long finalTime = System.nanoTime() + timeout + recordTime * 1000 * 1000;
		boolean running = true;

		this.httpClient = new SocketHttpClient();
		this.httpClient.setListener(this.listener);

		int sendBytes = 0;

		ByteArrayOutputStream once = null;
		boolean finish = false;
		// One builder serves the whole session, so once markLast is called every later receive URL
		// carries last=1.
		UrlBuilder req = new UrlBuilder(this.uniqueId, this.machineId);
		try {
			while (running) {
				if (System.nanoTime() >= finalTime) {
					running = false;
					break;
				}
				byte[] r = this.httpClient.readResponse();
				if (r != null) {
					DebugLog.logError("Receive", "");
					// Any response counts as a receive, even one with an empty body. Counting and
					// the receivedAll check only happen when a listener was passed.
					this.receiveCount += 1;
					if (listener != null) {
						listener.onReceiveTimes(this.receiveCount);
						DebugLog.logInfo("frankchan", "receiveTimes: " + receiveCount + " maxSlice: " + maxSlice);
						if (receiveCount == maxSlice || recordType == 1) {
							receivedAll  = true;
						}
					}
				}
				// The first non-empty body ends the session with its parsed result. A debug copy
				// is appended to a per-id file only when debug logging is on and the folder
				// exists, and write errors are ignored.
				if (r != null && r.length > 0) {
					ResponseHandler response = new ResponseHandler();
					response.setContext(r);
					FingerprintResult result = new FingerprintResult();
					response.fillResponse(result);
					FileOutputStream fout = null;
					try {
						File dir = new PathFile("/sdcard/fp");
						if (DebugLog.isDebugEnabled() && dir.exists()) {
							File file = new PathFile(dir, uniqueId + ".txt");
							fout = new FileOutputStream(file, true);
							fout.write(r);
						}
					} catch (IOException e) {
					} finally {
						IoUtils.closeQuietly(fout);
					}
					return result;
				}
				// Everything was sent as final and every post got its response, so there is
				// nothing left to wait for.
				if (finished && this.isReceiveComplete()) {
					DebugLog.logError("frankchan", "" + finished
							+ " receiveFinalResult(): " + this.isReceiveComplete());
					running = false;
					break;
				}
				if (this.httpClient.isDone()) {
					running = false;
					DebugLog.logError("frankchan", "tcp.isReadOver()");
					return null;
				} else {
					// take the slices appended since the last send
					synchronized (this.pcmBuffer) {
						// finished is read under the same lock appendSlice uses. So when finish is
						// true, the bytes copied here already include the final slice.
						finish = finished;
						if (sendBytes < this.pcmBuffer.size()) {
							int len = this.pcmBuffer.size() - sendBytes;
							once = new ByteArrayOutputStream(len);
							once.write(this.pcmBuffer.toByteArray(), sendBytes,
									len);
						} else {
							once = null;
						}
					}
					// Only new bytes are posted. The final batch goes out with Connection: close
					// and last=1, while earlier batches keep the connection alive. If no new bytes
					// exist nothing is sent, even after finish.
					if (once != null) {
						boolean kp = !finish;
						if (finish) {
							req.markLast();
						}
						DebugLog.logDebug("david", req.buildReceiveUrl());
						this.httpClient.post(req.buildReceiveUrl(), once,
								once.size(), kp, finalTime);
						// lastSendTime holds the time of the session's first post, not the latest
						// one.
						if (this.sendCount == 0) {
							this.lastSendTime = System.currentTimeMillis();
						}
						this.sendCount += 1;
						DebugLog.logError("Send", "");
						DebugLog.logError("frankchan", "");
						sendBytes += once.size();
					}
					this.httpClient.sleepBriefly();
				}
			}
		} finally {
			try {
				// The connection is closed whichever way the loop ends, and any error from close
				// is ignored.
				this.httpClient.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Holds one response body and parses it into a FingerprintResult, so setContext must come
	 * before fillResponse. Both exception hooks do nothing and getResponseType returns null.
	 */
	public class ResponseHandler implements
			com.zaltatro.common.network.protocol.ResponseHandler {

		@Override
		public void getResponseData(Object entity) {
			FingerprintResult res = (FingerprintResult) entity;
			fillResponse(res);
		}

		@Override
		public void setContext(byte[] data) {
			this.responseData = data;
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return null;
		}

		@Override
		public void onHeaderException(int netException, String url, int statusCode,
				Header[] headers) {

		}

		@Override
		public void onContentException(int netException, String url, int statusCode,
				byte[] content) {

		}

		public void fillResponse(FingerprintResult res) {
			res.parse(this.responseData);
		}

		private byte[] responseData;

	}

	/**
	 * Milliseconds from the first post to the stop call. Both fields start at zero, so before stop
	 * and at least one post the difference is not a real interval.
	 */
	public int getElapsedTime() {
		return (int)(this.requestStartTime - this.lastSendTime);
	}

	/**
	 * Called by the producer to append a slice; finish = true marks the stream complete. Nothing
	 * here clears finished again, and a write failure is only logged.
	 */
	public void appendSlice(byte[] fingerprintSlice, boolean finish) {
		synchronized (pcmBuffer) {
			try {
				DebugLog.logInfo("frankchan", "intime finish = " + finish);
				this.pcmBuffer.write(fingerprintSlice);
				if (finish){
					this.finished = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.logInfo("frankchan", "intime IOException e = " + e.getMessage());
			}
		}
	}

	/**
	 * On a new thread, and only when the network type is wifi, gzips the whole PCM and posts it to
	 * the send URL; null or empty input does nothing. The thread waits up to 10 s for one response
	 * or end of stream, discards it and closes the connection.
	 */
	public void upload(byte[] pcm) {
		if (pcm == null || pcm.length == 0) {
			return;
		}
		try {
			final SocketHttpClient http = new SocketHttpClient();
			final UrlBuilder req = new UrlBuilder(this.uniqueId, this.machineId);
			new Thread(new Runnable() {

				@Override
				public void run() {
					if ("wifi".equals(AppInfoUtils.getNetworkType(
							KGApplication.getContext()))) {
						GZIPOutputStream gz =  null;
						try {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							gz = new GZIPOutputStream(out);
							gz.write(pcm);
							gz.finish();
							long timeout = 10 * 1000 * 1000 * 1000L;
							long finalTime = System.nanoTime() + timeout;
							try {
								http.post(req.buildSendUrl(), out,
										out.size(), false, finalTime);
								while (System.nanoTime() < finalTime) {
									DebugLog.logInfo("frankchan", "");
									byte[] r = http.readResponse();
									if (http.isDone() || r != null) {
										break;
									}
									http.sleepBriefly();
								}
							} finally {
								http.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							IoUtils.closeQuietly(gz);
						}
					}
				}
			}).start();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Timeout in seconds: 12 on 4G, 8 on 3G, 5 on wifi, and 10 for any other network type.
	 */
	private long getTimeoutSeconds() {
		long seconds = 10;
		switch (AppInfoUtils.getNetworkType(
				KGApplication.getContext())) {
		case "4G":
			seconds = 12;
			break;
		case "3G":
			seconds = 8;
			break;
		case "wifi":
			seconds = 5;
		}

		return seconds;
	}

	/**
	 * Builds the receive and send URLs for one fingerprint id. The outer session's recordType 1
	 * switches both to record endpoints read from config, which have no built-in fallback.
	 */
	public class UrlBuilder {
		private boolean lastFlag;
		private String uid;
		private String mid;

		public UrlBuilder(long uid, long mid) {
			this.uid = String.valueOf(uid);
			this.mid = String.valueOf(mid);
		}

		public String buildReceiveUrl() {
			String prefix = ConfigManager.getInstance().getString(ConfigKeys.FP_RECEIVE_URL);
			if (TextUtils.isEmpty(prefix)) {
				prefix = "http://fingerprint.service.example/v2/music_trackid_second";
			}
			String params = "?fptype=1&fpid=" + this.uid;
			if(recordType == 1){
				prefix = ConfigManager.getInstance().getString(ConfigKeys.FP_RECORD_RECEIVE_URL);
				params = "?request_type=0&fpid=" + this.uid;
			}
			if (this.lastFlag) {
				params += "&last=1";
			}
			params += buildCommonParams();
			return prefix + params;
		}

		public String buildSendUrl() {
			String prefix = ConfigManager.getInstance().getString(ConfigKeys.FP_PCM_URL);
			if (TextUtils.isEmpty(prefix)) {
				prefix = "http://fingerprint.service.example/v2/PostPCM_second";
			}
			if(recordType == 1){
				prefix = ConfigManager.getInstance().getString(ConfigKeys.FP_RECORD_PCM_URL);
			}
			String params = "?fpid=" + this.uid;
			params += buildCommonParams();
			return prefix + params;
		}

		public void markLast() {
			this.lastFlag = true;
		}

		/**
		 * key is the Encryption of appid, sign key, version code and clienttime in seconds,
		 * concatenated in that order. The same values are also sent in plain text, so the key
		 * changes from one second to the next.
		 */
		private String buildCommonParams() {
			StringBuilder sb = new StringBuilder();
			int appid = AudioIdentifyRequest.getAppId();
			sb.append(AudioIdentifyRequest.getAppId());
			sb.append(AudioIdentifyRequest.getSignKey());
			int ver = ShiquVersionCode.getVersionOffsetCode();
			sb.append(ver);
			String m = this.mid;
			long time = System.currentTimeMillis() / 1000;
			sb.append(time);
			return "&appid=" + appid + "&clientver=" + ver + "&mid=" + m
					+ "&clienttime=" + time + "&key="
					+ new Encryption().encrypt(sb.toString())
					+ "&fpindex=1&multi_result=1";
		}
	}

	/**
	 * Receives the running receive count after each response.
	 */
	public static interface ReceiveCountListener{
		public void onReceiveTimes(int times);
	}

	public int getSendCount() {
		return sendCount;
	}

	public int getReceiveCount() {
		return receiveCount;
	}

	/**
	 * True only when at least one response arrived, responses equal posts in number, and
	 * receivedAll was set.
	 */
	public boolean isReceiveComplete(){
		return this.httpClient != null && this.getReceiveCount() > 0
				&& this.getReceiveCount() == this.getSendCount() && this.receivedAll;
	}

	/**
	 * Returns the resolved server address as text, or null before a client has connected.
	 */
	public String getServerAddress(){
		String sip = null;
		DebugLog.logInfo("frankchan", " tcp: " + this.httpClient + " tcp.getSip: "
				+ (this.httpClient != null ? this.httpClient.getRemoteAddress() : null));
		if(this.httpClient != null && this.httpClient.getRemoteAddress() != null){
			DebugLog.logInfo("frankchan", this.httpClient.getRemoteAddress().toString() + "");
			sip = this.httpClient.getRemoteAddress().toString();
		}
		return sip;
	}

	/**
	 * Returns an empty string until receive has created a client.
	 */
	public String getStatusCode(){		
		return this.httpClient != null ? this.httpClient.getStatusCode() : "";
	}

	/**
	 * Returns the last URL the client connected to; null before it connects, empty before receive.
	 */
	public String getUrl(){
		return this.httpClient != null ? this.httpClient.getUrl() : "";
	}
}
