/*
 * Holds the state of one upload task for an entity and carries it across Android parcels.
 * writeToParcel writes the concrete class name first, then ids, type, status, progress, error,
 * path, message, times, file size and the entity, and the Parcel constructor reads them back in
 * that same order. The base CREATOR reads the parcel into a throwaway UgcTaskInner, then uses the
 * recorded class name to build the real subclass by reflection and copies the read fields into it.
 */
package com.zaltatro.android.ugc.task;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.ugc.enity.AbstractUgcEntity;
import com.zaltatro.common.app.KGCommonApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class UgcTask<T extends AbstractUgcEntity> implements Parcelable{
	/**
	 * Their ordinals are what the parcel stores, so reordering the constants changes how existing
	 * parcels decode.
	 */
	public static enum UploadStatus {
		INIT, WAITING, UPLOADING, PAUSE, UPLOADINGFAIL, SUCESS, DEAD;

		public static UploadStatus fromOrdinal(int type) {

			if (INIT.ordinal() == type) {
				return INIT;
			} else if (WAITING.ordinal() == type) {
				return WAITING;
			} else if (UPLOADING.ordinal() == type) {
				return UPLOADING;
			} else if (PAUSE.ordinal() == type) {
				return PAUSE;
			} else if (UPLOADINGFAIL.ordinal() == type) {
				return UPLOADINGFAIL;
			} else if (SUCESS.ordinal() == type) {
				return SUCESS;
			} else if (DEAD.ordinal() == type) {
				return DEAD;
			}
			// Any ordinal outside 0..6 falls back to INIT rather than null.
			return INIT;
		}
	}
	
	/**
	 * Used when the static type is UgcTask: it returns the subclass named in the parcel, or null
	 * if reflection fails.
	 */
	public static Parcelable.Creator<UgcTask> CREATOR = new Parcelable.Creator<UgcTask>() {
		@Override
		public UgcTask createFromParcel(Parcel source) {
			UgcTaskInner inner = new UgcTaskInner(source);
			return inner.createTaskInstance();
		}

		@Override
		public UgcTask[] newArray(int size) {
			return new UgcTask[size];
		}
	};
	private UploadStatus status = UploadStatus.INIT;
	private long taskId = -1L;

	public UploadStatus getStatus() {
		return status;
	}

	private long serverId = -1;

	public long getServerId() {
		return serverId;
	}

	private TaskType taskType;
	private int progress;
	private int errorCode;
	private String path;
	protected T entity;
	private String message;
	private long fileSize;

	public long getFinishTime() {
		return finishTime;
	}

	private long finishTime = -1;

	protected UgcTask() {
	}

	/**
	 * Field order must mirror writeToParcel exactly; the class name is read first here so one
	 * layout serves every CREATOR.
	 */
	protected UgcTask(Parcel parcel) {
		className = parcel.readString();
		taskId = parcel.readLong();
		serverId = parcel.readLong();
		// A -1 written for a missing type comes back as null here.
		taskType = TaskType.fromOrdinal(parcel.readInt());
		status = UploadStatus.fromOrdinal(parcel.readInt());
		progress = parcel.readInt();
		errorCode = parcel.readInt();
		path = parcel.readString();
		message = parcel.readString();
		startTime = parcel.readLong();
		finishTime = parcel.readLong();
		fileSize = parcel.readLong();
		// Uses the application's class loader so the concrete entity class can be found when
		// unparcelling.
		entity = parcel.readParcelable(KGCommonApplication.getAppContext()
				.getClassLoader());
	}

	public long getTaskId() {
		return taskId;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public T getEntity() {
		return entity;
	}

	public String getPath() {
		return path;
	}

	public int getProgress() {
		return progress;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	private long startTime = -1L;

	/**
	 * These fields, along with helper, cancelled and priority, are not written to the parcel, so a
	 * recreated task starts with their initial values.
	 */
	private List<Object> observers = new ArrayList<Object>();

	private AtomicInteger uploadCount = new AtomicInteger();
	@SuppressWarnings("unused")
	private ThreadLocal<Integer> threadIndex = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return defaultIndex();
		}

		protected Integer defaultIndex() {
			return 0;
		}
	};

	@SuppressWarnings("unused")
	private boolean checked = false;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(className);
		dest.writeLong(taskId);
		dest.writeLong(serverId);
		// Writes -1 for a null task type so the reader restores null.
		dest.writeInt(taskType == null ? -1 : taskType.ordinal());
		dest.writeInt(status.ordinal());
		dest.writeInt(progress);
		dest.writeInt(this.errorCode);
		dest.writeString((this.path));
		dest.writeString(this.message);
		dest.writeLong(startTime);
		dest.writeLong(finishTime);
		dest.writeLong(fileSize);
		dest.writeParcelable(this.getEntity(), flags);
	}

	com.zaltatro.android.ugc.helper.UgcTaskHelper helper = new com.zaltatro.android.ugc.helper.UgcTaskHelper();

	/**
	 * Initialised before any constructor body runs, so it names the runtime class; in UgcTaskInner
	 * the Parcel constructor then overwrites it with the name that was written.
	 */
	String className = this.getClass().getName();

	public long getStartTime() {
		return startTime;
	}

	@Override
	public String toString() {
		T entity = getEntity();

		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(taskId).append(",status=")
				.append(this.getStatus()).append(",taskType=")
				.append(this.getTaskType()).append(",name=")
				.append(entity.getName()).append(",serverId=")
				.append(this.getServerId()).append(",errorcode=")
				.append(this.getErrorCode());

		return sb.toString();
	}

	private boolean cancelled = false;

	/**
	 * Concrete holder for the parsed parcel fields; CREATOR returns the instance built from it,
	 * not the holder.
	 */
	@SuppressLint("ParcelCreator")
	static class UgcTaskInner extends UgcTask {
		protected UgcTaskInner(Parcel parcel) {
			super(parcel);
		}

		// Recreates the concrete task type named in the parcel and copies the read state into it
		UgcTask createTaskInstance() {
			try {
				// For example, a parcel written by an AlbumUploadTask names that class, so an
				// AlbumUploadTask is built through its no-argument constructor.
				Class clazz = Class.forName(className);
				try {
					Constructor<?> cons = clazz.getDeclaredConstructor();
					UgcTask inst = (UgcTask) cons.newInstance();
					// The copy must cover every parcelled field; one left out here arrives at its
					// default on the new instance.
					inst.entity = this.entity;
					inst.taskId = this.getTaskId();
					inst.serverId = this.getServerId();
					inst.taskType = this.getTaskType();
					inst.status = this.getStatus();
					inst.progress = this.getProgress();
					inst.errorCode = this.getErrorCode();
					inst.path = this.getPath();
					inst.message = this.getMessage();
					inst.startTime = this.getStartTime();
					inst.finishTime = this.getFinishTime();
					inst.fileSize = ((UgcTask) this).fileSize;
					return inst;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Reached after any reflection failure, whose stack trace is printed.
			return null;
		}
	}

	private int priority = 0;
}
