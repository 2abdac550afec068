/*
 * A music entry backed by a local file record. When a file is attached, source, source type,
 * singer and song name come from it, and source changes are pushed to both objects. setFile copies
 * the entry's current source and source type onto the file, so set them before attaching if the
 * file should carry them. The Parcel form appends fileId, musicType, the file, userAdd and
 * fileStatus after the parent's fields.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtils;

public class LocalMusic extends KGMusic {
	private KGFile file;
	/**
	 * Stays -1 until set, and the value survives parcelling; musicType and fileStatus also start
	 * at -1.
	 */
	private long fileId = -1;
	private boolean userAdd = false;
	private boolean needCorrectSong;
	private boolean finishCorrectSong;

	private int musicType = -1;

	public LocalMusic() {
		super();
	}

	public LocalMusic(String source) {
		this.source = source;
	}

	private LocalMusic(Parcel parcel) {
		super(parcel);
		fileId = parcel.readLong();
		musicType = parcel.readInt();
		file = parcel.readParcelable(KGFile.class.getClassLoader());
		userAdd = parcel.readInt() == 1;
		fileStatus = parcel.readInt();
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	
	public void setMusicType(int musicType) {
		this.musicType = musicType;
	}

	public KGFile getFile() {
		return file;
	}

	/**
	 * The file adopts this entry's source and source type, overwriting whatever it held.
	 */
	public void setFile(KGFile file) {
		this.file = file;
		if (this.file != null) {
			this.file.setSource(this.source);
			this.file.setSourceType(this.sourceType);
		}
	}

	public KGFile getKGFile() {
		return file;
	}

	public KGFile getLocalFile() {
		return file;
	}

	public boolean isFileExists() {
		return hasValidFile();
	}

	public boolean userAdd() {
		return userAdd;
	}

	public String getFilePath() {
		return file != null ? file.getFilePath() : "";
	}
	@Override
	public String getSource(){
		// Falls back to this entry's own source when there is no file or the file's source is
		// null.
		return file != null && file.getSource() != null ? file.getSource() : this.source;
	}
	@Override
	public void setSource(String source) {
		this.source = source;
		if (file != null)
			file.setSource(source);
	}

	@Override
	public String getSourceType() {
		if (file != null) {
			return file.getSourceType();
		} else {
			// Replaces a null or empty sourceType with "", so without a file this method never
			// returns null.
			if (TextUtils.isEmpty(sourceType)) {
				sourceType = "";
			}
			return sourceType;
		}
	}

	@Override
	public void setSourceType(String sourceType) {
		if (file != null)
			file.setSourceType(sourceType);
		this.sourceType = sourceType;
	}
	 
	@Override
	public Object clone() throws CloneNotSupportedException {
		return cloneMusic();
	}
	public LocalMusic cloneMusic() {
		LocalMusic localmusic = null;
		try {
			// Delegates to the parent's clone; if that throws CloneNotSupportedException, the
			// exception is swallowed and null is returned.
			localmusic = (LocalMusic) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return localmusic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first, then the five below, in the order the Parcel constructor reads
		// them.
		super.writeToParcel(dest, flags);
		dest.writeLong(fileId);
		dest.writeInt(musicType);
		dest.writeParcelable(getFile(), flags);
		dest.writeInt(userAdd ? 1 : 0);
		dest.writeInt(fileStatus);
	}

	public static final Parcelable.Creator<LocalMusic> CREATOR = new Parcelable.Creator<LocalMusic>() {
		@Override
		public LocalMusic createFromParcel(Parcel source) {
			return new LocalMusic(source);
		}

		@Override
		public LocalMusic[] newArray(int size) {
			return new LocalMusic[size];
		}
	};

	public boolean getUserAdd() {
		return userAdd;
	}

	public void setUserAdd(boolean userAdd) {
		this.userAdd = userAdd;
	}

	public boolean getNeedCorrectSong() {
		return needCorrectSong;
	}

	public void setNeedCorrectSong(boolean needCorrectSong) {
		this.needCorrectSong = needCorrectSong;
	}
	public boolean getFinishCorrectSong() {
		return finishCorrectSong;
	}

	public void setFinishCorrectSong(boolean finishCorrectSong) {
		this.finishCorrectSong = finishCorrectSong;
	}

	@Override
	public String getSingerName() {
		return file!= null ? file.getSingerName() : super.getSingerName();
	}
	@Override
	public String getSongName() {
		return file!= null ? file.getSongName() :  super.getSongName();
	}
	
	public boolean hasValidFile(){
		// False without a file; otherwise FileUtils decides from the file path.
		return file != null ? FileUtils.isValidFilePath(file.getFilePath()) : false;
	}

	private int fileStatus = -1;
	private int lastPlayIndex = -1;
}
