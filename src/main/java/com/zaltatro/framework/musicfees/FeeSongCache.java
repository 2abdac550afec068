/*
 * Lazily created singleton that holds four maps, keyed by hash, of song lists, fallback song
 * lists, music wrappers and singer albums. Each add appends to the list for its hash and creates
 * that list on first use. An add with an empty hash or a null or empty array does nothing. Each
 * take returns the list for its hash and removes it, so a second take for the same hash returns
 * null.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class FeeSongCache {
	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile FeeSongCache instance = null;
	
	private HashMap<String, ArrayList<KGSong>> fallbackSongs = new HashMap<String, ArrayList<KGSong>>();
	private HashMap<String, ArrayList<KGSong>> cachedSongs = new HashMap<String, ArrayList<KGSong>>();
	private HashMap<String, ArrayList<KGMusicWrapper>> wrapperLists = new HashMap<String, ArrayList<KGMusicWrapper>>();
	private HashMap<String, ArrayList<SingerAlbum>> albumLists = new HashMap<String, ArrayList<SingerAlbum>>();
	
	private FeeSongCache() {
		
	}
	
	public static FeeSongCache getInstance() {
		if (instance == null) {
			synchronized (FeeSongCache.class) {
				if (instance == null) {
					instance = new FeeSongCache();
				}
			}
		}
		return instance;
	}
	
	public void addCachedSongs(String hash, KGSong[] songs) {
		// Adds under a hash keep accumulating: two songs and then one more give a list of three.
		if (TextUtils.isEmpty(hash) || songs == null || songs.length <= 0) return;
		ArrayList<KGSong> songList = cachedSongs.get(hash);
		if (songList == null) {
			songList = new ArrayList<KGSong>();
			cachedSongs.put(hash, songList);
		}
		for (KGSong song : songs) {
			songList.add(song);
		}
	}
	
	/**
	 * Returns null for an empty hash or for a hash that was never added; any list taken is removed
	 * from the map.
	 */
	public ArrayList<KGSong> takeCachedSongs(String hash) {
		ArrayList<KGSong> songList = null;
		if (!TextUtils.isEmpty(hash)) {
			songList = cachedSongs.get(hash);
			cachedSongs.remove(hash);
		}
		return songList;
	}
	
	/**
	 * Same take-and-remove rule as takeCachedSongs, applied to the album lists.
	 */
	public ArrayList<SingerAlbum> takeAlbums(String hash) {
		ArrayList<SingerAlbum> list = null;
		if (!TextUtils.isEmpty(hash)) {
			list = albumLists.get(hash);
			albumLists.remove(hash);
		}
		return list;
	}
	
	public void addFallbackSongs(String hash, KGSong[] songs) {
		if (TextUtils.isEmpty(hash) || songs == null || songs.length <= 0) return;
		ArrayList<KGSong> songList = fallbackSongs.get(hash);
		if (songList == null) {
			songList = new ArrayList<KGSong>();
			fallbackSongs.put(hash, songList);
		}
		for (KGSong song : songs) {
			songList.add(song);
		}
	}
	
	public ArrayList<KGSong> takeFallbackSongs(String hash) {
		ArrayList<KGSong> songList = null;
		if (!TextUtils.isEmpty(hash)) {
			songList = fallbackSongs.get(hash);
			fallbackSongs.remove(hash);
		}
		return songList;
	}
	
	public void addWrappers(String hash, KGMusicWrapper[] wrappers) {
		// Follows the same empty-input and append rules as addCachedSongs, applied to the wrapper
		// lists.
		if (TextUtils.isEmpty(hash) || wrappers == null || wrappers.length <= 0) return;
		ArrayList<KGMusicWrapper> songList = wrapperLists.get(hash);
		if (songList == null) {
			songList = new ArrayList<KGMusicWrapper>();
			wrapperLists.put(hash, songList);
		}
		for (KGMusicWrapper song : wrappers) {
			songList.add(song);
		}
	}
	
	public void addAlbums(String hash, SingerAlbum[] albums) {
		if (TextUtils.isEmpty(hash) || albums == null || albums.length <= 0) return;
		ArrayList<SingerAlbum> list = albumLists.get(hash);
		if (list == null) {
			list = new ArrayList<SingerAlbum>();
			albumLists.put(hash, list);
		}
		for (SingerAlbum album : albums) {
			list.add(album);
		}
	}
	
	public ArrayList<KGMusicWrapper> takeWrappers(String hash) {
		ArrayList<KGMusicWrapper> wrappers = null;
		if (!TextUtils.isEmpty(hash)) {
			wrappers = wrapperLists.get(hash);
			wrapperLists.remove(hash);
		}
		return wrappers;
	}
}
