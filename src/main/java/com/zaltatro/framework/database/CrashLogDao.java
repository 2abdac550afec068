/*
 * Stores crash records in the CrashLog provider table, tracks their send attempts and status, and
 * reads them back as CrashLogEntry lists. insertCrashLog writes the new row id into info.logId.
 * updateCrashLog addresses a row by that id appended to the URI, and deleteCrashLogAndDump removes
 * the row by _id, first deleting the dump path for native crashes.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.CrashLogEntry;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.contract.ShiquContract;
import com.zaltatro.framework.database.contract.ShiquContract.CrashLog;

import java.util.ArrayList;
import java.util.List;

public class CrashLogDao {

	/**
	 * 保存崩溃日志
	 */
	public static boolean insertCrashLog(ErrorInfo info , int crashType , int numTrySend , int statusSend) {

		// A record without exception text is only logged and not stored, and false is returned.
		if (info == null || TextUtils.isEmpty(info.getExceptionInfo())) {
			DebugLog.logError("vz-KGCrashLogDao", "info = " + info);
		} else {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("_exception_info",
						info.getExceptionInfo());
				contentValues.put("_class_name", info.getClassName());
				contentValues.put("_crash_time", info.getTime());
				contentValues.put("_value1", info.getValue1());
				contentValues.put("_value2", info.getValue2());
				contentValues.put("_value3", info.getValue3());
				contentValues.put("_crash_type", crashType);
				contentValues.put("_ndk_name", info.getNdkName());
				contentValues.put("_num_try_send", numTrySend);
				contentValues.put("_status_send", statusSend);
				Uri rUri = KGCommonApplication.getAppContext()
						.getContentResolver()
						.insert(CrashLog.TABLE_URI, contentValues);
				// A null result URI makes parseId throw, which lands in the catch; logId is then
				// left unchanged and false is returned.
				long mCrashLogID = ContentUris.parseId(rUri);
				info.logId = mCrashLogID;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 更新崩溃日志发送次数
	 */
	public static int updateCrashLog(int crashLogId, String ndkName , int numTrySend , int statusSend) {
		// -1 is treated as the unset id. Any other value goes to the provider, which returns 0
		// rows when nothing matches.
		if (crashLogId == -1) {
			DebugLog.logError("vz-KGCrashLogDao", "update failed , because id is default value");
			return 0;
		}
		try {
			Uri dataUri = ShiquContract.appendProviderPath(CrashLog.CONTENT_URI, crashLogId);
			ContentValues values = new ContentValues();
			// A null ndkName or a negative numTrySend leaves that column untouched, while the
			// status is always written. For example, (5, null, -1, 2) changes only _status_send.
			if (ndkName != null) {
				values.put("_ndk_name", ndkName);
			}
			if (numTrySend >= 0) {
				values.put("_num_try_send", numTrySend);
			}
			values.put("_status_send", statusSend);
			return KGCommonApplication.getAppContext().getContentResolver()
					.update(dataUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 按照LogID删除数据
	 */
	private static int deleteCrashLog(int logType) {
		// The argument is matched against _id. Unlike the other methods there is no try block, so
		// provider exceptions reach the caller.
		DebugLog.logInfo("vz-KGCrashLogDao","delete id:" + logType);
		if (logType == -1) {
			DebugLog.logError("vz-KGCrashLogDao",
					"delete failed, because id is default value");
		} else {
			Uri mUri = CrashLog.TABLE_URI;
			String selection = "_id=?";
			String[] selectionArgs = new String[] { String.valueOf(logType) };
			return KGCommonApplication.getAppContext().getContentResolver()
					.delete(mUri, selection, selectionArgs);
		}
		return 0;
	}

	/**
	 * 根据崩溃日志的信息删除日志及文件
	 */
	public static int deleteCrashLogAndDump(CrashLogEntry entry) {
		if (entry != null) {
			// 1006: NDK 崩溃
			if (entry.type == 1006) {
				String path = entry.errorInfo.getValue3();
				FileUtils.deletePathRecursively(path);
				DebugLog.logInfo("vz-KGCrashLogDao","delete file " + path);
			}
			return deleteCrashLog(entry.id);
		}
		return 0;
	}

	public static List<CrashLogEntry> queryCrashLogs(String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		List<CrashLogEntry> logList = new ArrayList<CrashLogEntry>();
		Cursor cursor = null;
		CrashLogEntry entry = null;
		try {
			cursor = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(CrashLog.TABLE_URI, projection, selection,
							selectionArgs, sortOrder);
			// A null cursor throws on moveToFirst and is caught, so the method returns an empty
			// list; entries read before any exception are kept.
			for (boolean haveNext = cursor.moveToFirst(); haveNext; haveNext = cursor
					.moveToNext()) {
				entry = new CrashLogEntry();
				int crashInfoIndex = cursor
						.getColumnIndex("_exception_info");
				int classNameIndex = cursor.getColumnIndex("_class_name");
				int crashTimeIndex = cursor.getColumnIndex("_crash_time");
				int value1Index = cursor.getColumnIndex("_value1");
				int value2Index = cursor.getColumnIndex("_value2");
				int value3Index = cursor.getColumnIndex("_value3");
				int crashTypeIndex = cursor.getColumnIndex("_crash_type");
				int logIdIndex = cursor.getColumnIndex("_id");
				int ndkNameIndex = cursor.getColumnIndex("_ndk_name");
				int numTrySendIndex = cursor
						.getColumnIndex("_num_try_send");
				int statusSendIndex = cursor
						.getColumnIndex("_status_send");
				entry.errorInfo.setExceptionInfo(cursor
						.getString(crashInfoIndex));
				entry.errorInfo.setClassName(cursor.getString(classNameIndex));
				entry.errorInfo.setTime(cursor.getString(crashTimeIndex));
				entry.errorInfo.setValue1(cursor.getString(value1Index));
				entry.errorInfo.setValue2(cursor.getString(value2Index));
				entry.errorInfo.setValue3(cursor.getString(value3Index));
				entry.type = cursor.getInt(crashTypeIndex);
				entry.id = cursor.getInt(logIdIndex);
				entry.errorInfo.setNdk(entry.type == 1006);
				entry.errorInfo.setNdkName(cursor.getString(ndkNameIndex));
				entry.numTry = cursor.getInt(numTrySendIndex);
				entry.sendStatus = cursor.getInt(statusSendIndex);
				logList.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return logList;
	}

	/**
	 * 按条数限制查询崩溃日志
	 */
	public static List<CrashLogEntry> queryCrashLogsWithLimit(int limit) {
		// The limit rides on the sort order. For example, limit 20 gives "_id LIMIT 20", the 20
		// lowest ids; a limit of 0 or less gives no ordering and no limit.
		return queryCrashLogs(null, null, null,
				limit > 0 ? "_id LIMIT " + limit : "");
	}
	
	/**
	 * 根据崩溃类型来查找
	 */
	public static List<CrashLogEntry> queryCrashLogsByType(int crashType){
		// The type is concatenated into the selection, for example 1006 gives "_crash_type=1006".
		String selection = "_crash_type=" + crashType ;
		return queryCrashLogs(null, selection, null, null);
	}
}
