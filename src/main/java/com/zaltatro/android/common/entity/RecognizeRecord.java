/*
 * Represents one audio-recognition history entry: save time, recorded audio path, result type,
 * record type and finish time, wrapped around a KGMusic that holds the matched song's details.
 * Most song setters and getters write straight through to that KGMusic, so the record and its
 * music object share state. buildRecords turns a list of recognized songs into identified records.
 * createRecord builds an entry for a recording whose song details are filled in later, if at all.
 * A result type of 3 marks the song as identified.
 */
package com.zaltatro.android.common.entity;

import android.annotation.SuppressLint;

import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecognizeRecord{
	
	public int getTypeCount() {
		return typeCount;
	}

	public void setTypeCount(int typeCount) {
		this.typeCount = typeCount;
	}

	/**
	 * Neither factory sets it; it stays 0 until setRid is called.
	 */
	private long rid;
	private String saveTime;//识别时间;
	private String savePath;//音频文件路径
	private int resultType;//识别结果类型;3-已识别到歌曲
    private int recordType;//记录类型
    private double finishTime;
    private int typeCount;


    /**
     * Set by both constructors; the song accessors below dereference it, so it must be non-null
     * before any of them is called.
     */
    private KGMusic music = null;

    public RecognizeRecord(){
    	music = new KGMusic();
    	
    }
    
    public RecognizeRecord(KGMusic music){
    	this.music = music;
    }
    
    public KGMusic  getMusic(){
		return music;

    }
    
    /**
     * Creates one record per KGMusic returned by KGMusic.fromSongs, each with the same formatted
     * time, the same finish time and result type 3. If fromSongs returns null, the result is an
     * empty list.
     */
    public static ArrayList<RecognizeRecord> buildRecords(ArrayList<KGSong> songList,long timeStamp,double identifySuccessTime){
    	List<KGMusic> list = null;
    	list = KGMusic.fromSongs(songList);
    	ArrayList<RecognizeRecord> records = new ArrayList<RecognizeRecord>();
    	if(list!=null){
    		for (KGMusic kgMusic : list) {
				RecognizeRecord temp = new RecognizeRecord(kgMusic);
				temp.setSaveTime(formatTimeStamp(timeStamp));
				temp.setFinishTime(identifySuccessTime);
				temp.setResultType(3);
				records.add(temp);
			}
    	}
    	return records;
    }
    
    
    public static RecognizeRecord createRecord(long timeStamp,String savePath,int resultType,int recordType){
    	// Gets a fresh empty KGMusic from the no-argument constructor, so song fields can be
    	// filled afterwards through the setters.
    	RecognizeRecord temp = new RecognizeRecord();
    	temp.setSaveTime(formatTimeStamp(timeStamp));
		temp.setSavePath(savePath);
		temp.setResultType(resultType);
		temp.setRecordType(recordType);
        DebugLog.logInfo("tester", "resultType=" + resultType);
		return temp;
    }
    
    
    public boolean  isIdentified(){
    	// True only for result type 3, the value buildRecords assigns.
    	return getResultType()==3;
    }
    
    
	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	
	public String getSongName(){
		return music.displayName;
	}
	
	public void setSongName(String displayName){
		this.music.displayName = displayName;
	}
	
	public String getTrackName(){
		return music.trackName;
	}
	
	public void setTrackName(String trackName){
		this.music.trackName = trackName;
	}
	
	public void setAlbumName(String albumName){
		this.music.albumName = albumName;
	}
	
	public void setSongType(String songType){
		this.music.songType = songType;
	}
	
	public void setAlbumId(long albumID){
		this.music.albumId = albumID;
	}
	
	public void setTrackId(long trackID){
		this.music.trackId = trackID;
	}
	
	public void setArtistName(String artistName){
		this.music.artistName = artistName;
	}
	
	public void setGenre(String genre){
		this.music.genre = genre;
	}
	
	public void setArtistId(long artistID){
		this.music.artistId = artistID;
	}
	
	public void setSize(long size){
		this.music.size = size;
	}
	
	public String getHash(){
		return this.music.hashValue;
	}
	
	public void setHash(String hashValue){
		this.music.hashValue = hashValue;
	}
	
	public void setBitrate(int bitrate){
		this.music.bitrate = bitrate;
	}
	
	public void setDuration(long duration){
		this.music.duration = duration;
	}

	public void setFeeAlbumId(String feeAlbumId){
		this.music.feeAlbumId = feeAlbumId;
	}

	public void setM4aHash(String m4aHash){
		// Unlike the other hash setters, this one passes the M4A hash through
		// AppInfoUtils.normalizeHash before storing it.
		this.music.m4aHash = AppInfoUtils.normalizeHash(m4aHash);
	}
	
	public void setM4aSize(long m4aSize){
		this.music.m4aSize = m4aSize;
	}
	
	public void setM4aUrl(String m4aUrl){
		this.music.m4aUrl = m4aUrl;
	}
	
	public void set320Hash(String hash320){
		this.music.hash320 = hash320;
	}
	
	public void set320Size(long size320){
		this.music.size320 = size320;
	}
	
	public void setSqHash(String sqHash){
		this.music.sqHash = sqHash;
	}
	
	public void setSqSize(long sqSize){
		this.music.sqSize = sqSize;
	}
	
	public void setMvHash(String mvHashValue){
		this.music.mvHashValue = mvHashValue;
	}
	
	public void setMvTracks(int mvTracks){
		this.music.mvTracks = mvTracks;
	}
	
	public void setMvType(int mvType){
		this.music.mvType = mvType;
	}

	public void setHashType(int hashType){
		this.music.setHashType(hashType);
	}

	public void setTopic(String topic){
		this.music.setTopic(topic);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTimeStamp(long timeStamp){
		// Builds a new formatter on each call, using the default locale and time zone. The pattern
		// ends with a space, so every returned string does too.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date date = new Date(timeStamp);
		return formatter.format(date);
	}

	public double getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(double finishTime) {
		this.finishTime = finishTime;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	
	
	

	/** How long the identification took: the finish time. */
	public double getRecognizeTime() {
		// Same value as getFinishTime, so for records from buildRecords it is the finish time
		// passed in there.
		return getFinishTime();
	}
}
