/*
 * Coordinates file downloads as jobs: each job ties one file ID to one holder type and sits in
 * that type's JobQueue, while all jobs for the same file ID share one FileDownloadTask that drives
 * the DownloadEngine. Engine callbacks, queue busy and idle signals, and listener notifications
 * are turned into Messages and handled one at a time on the Looper given to initHandler, so
 * initHandler must run before any notify method. The state path settles each finished file: a
 * success moves the temp file into a holder directory, writes the database and tells listeners,
 * while a failure may switch the cache directory and restart, or else reports the error and
 * deletes the engine task. After most handled state changes every queue is dispatched again so
 * that waiting jobs can take the freed slots. Mutating methods lock the instance, and the listener
 * collections are guarded by the holderListeners monitor.
 */
package com.zaltatro.common.filemanager.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.CacheDirSwitcher;
import com.zaltatro.common.filemanager.DirectoryManager;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.DownloadStatusCallback;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.FileManager.DownloadEventListener;
import com.zaltatro.common.filemanager.FileManagerFacade;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.HTTPStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.URLStatInfo;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.RequestOptions;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.task.NatTypeTask;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.statistics.upload.ExceptionRequest;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. setDicMgr must be called before any download
 * succeeds, because the success path reads dicMgr's holder mask directly.
 */
public class DownloadManager
{
  /**
   * Created lazily on the first getInstance call.
   */
  private static DownloadManager instance;
  private static final String TAG = DownloadManager.class.getSimpleName();
  /**
   * Maps a file's user key to its KGFile and download info. Entries are added through
   * putFileEntity, read on the error-117 failure path, and dropped when the handler processes a
   * finish or file-error message for that key.
   */
  private ConcurrentHashMap<String, FileEntity> fileEntities = new ConcurrentHashMap<>();
  /**
   * nanoTime of the last disk-clean attempt. Zero means there has been no attempt yet, which lets
   * the first attempt through.
   */
  private long lastCleanTick = 0L;
  /**
   * nanoTime of the last disk warning. Zero lets the first warning through.
   */
  private long lastNotifyTick = 0L;
  private FileCheckListener fileCallback = new FileCheckListener();
  /**
   * Holder type favored while speedLimit is non-negative. isPriorityHolder and isThrottled compare
   * against this value.
   */
  private int holderType = FileHolderType.FILE_HOLDER_TYPE_NONE.getCode();
  private EngineEventListener engineListener = new EngineEventListener();
  /**
   * Turns the engine's NAT results into asynchronous statistics uploads. A failure is sent with an
   * empty address, port 0, type -1 and the success flag set to false.
   */
  private Engine.NatListener statisticsListener = new Engine.NatListener() {
    @Override
    public void onNatDetected(String ip, int port, int natType) {
      StatisticsSender.sendAsync(new NatTypeTask(KGCommonApplication.getAppContext(), ip, port, natType, true));
    }

    @Override
    public void onNatFailed()
    {
      StatisticsSender.sendAsync(new NatTypeTask(KGCommonApplication.getAppContext(), "", 0, -1, false));
    }
  };
  /**
   * Engine speed cap. A value of -1 means no limit; any value of 0 or more also turns on
   * isThrottled and isPriorityHolder.
   */
  private long speedLimit = -1L;
  /**
   * Drawn lazily, once per instance, by isMvP2pEnabled. It stays null until the first use.
   */
  private Boolean p2pSample = null;
  /**
   * Drawn lazily, once per instance, by isStatSampled.
   */
  private Boolean statSample = null;

  private HostPreference hostPreference = null;
  private HolderEventListener queueListener = new HolderEventListener();
  private DirectoryManager dicMgr;
  private DownloadStatusCallback statusCallback;
  /**
   * Guarded by the holderListeners monitor rather than by the instance lock.
   */
  private ArrayList<FileEventListener> fileListeners;
  private DownloadEventListener downloadCallback;
  private MessageHandler handler;
  /**
   * Keyed by holder type. The entry at key 0 receives every holder's progress and state events in
   * addition to the listener for the matching type.
   */
  private SparseArray<ProgressListenerHolder> holderListeners;
  /**
   * Holds one JobQueue per holder type code. getOrCreateQueue adds a missing queue on demand.
   */
  private SparseArray<JobQueue> holderQueues;
  private DownloadEngine engine;
  /**
   * Central registry mapping each job to the FileDownloadTask it drives. Jobs for the same file ID
   * under different holder types share one task, so the same task can appear as several values.
   */
  private HashMap<DownloadJob, FileDownloadTask> jobFiles;
  /**
   * Acquired whenever a job is scheduled or started. It is released in onHolderDeactivated once
   * every queue is empty.
   */
  private TaskScheduler.ScheduledTask wakeLock;

  private DownloadManager()
  {
    // The engine reports back through engineListener, which only posts messages. Engine events are
    // therefore handled later, on the handler's looper.
    this.engine = new DownloadEngine(this.engineListener, this.statisticsListener);

    this.hostPreference = new HostPreference();
    this.jobFiles = new HashMap<>();
    // The queues must exist before any job is added, because addJob and the holder callbacks look
    // them up.
    initQueues();
    this.holderListeners = new SparseArray<>();
    this.fileListeners = new ArrayList<>();

    this.wakeLock = TaskScheduler.getInstance().newTask();

    DebugLog.logNetwork(ExternalStorageScanner.getScanInfo());
  }

  /**
   * Builds a queue for every holder type except NONE and LOCAL; those two get a queue only if
   * getOrCreateQueue is later asked for one. All queues share queueListener, so their busy and
   * idle signals arrive at onHolderActivated and onHolderDeactivated.
   */
  private void initQueues() {
    this.holderQueues = new SparseArray<>();
    for (FileHolderType fileHolderType : FileHolderType.values()) {
      switch (fileHolderType) {
      case FILE_HOLDER_TYPE_NONE:
      case FILE_HOLDER_TYPE_LOCAL:
        break;
      default:
        this.holderQueues.put(fileHolderType.getCode(), new JobQueue(fileHolderType.getCode(), this.queueListener));
        break;
      }
    }
  }

  /**
   * The first call builds the engine, the queues and the wake-lock task; later calls return the
   * same instance.
   */
  public static DownloadManager getInstance() {
    if (instance == null) {
      instance = new DownloadManager();
    }
    return instance;
  }

  public DownloadEngine getEngine()
  {
    return this.engine;
  }

  public HostPreference getHostPreference() {
    return this.hostPreference;
  }

  /**
   * Applies the limit to the queue for the holder's type, creating that queue first if needed.
   */
  public synchronized void setMaxConcurrence(int size, FileHolder holder) {
    JobQueue queue = getOrCreateQueue(holder.getHolderType());
    if (queue != null)
      queue.setMaxConcurrence(size);
  }

  /**
   * Changes the state of the task shared by every job on this file. A file ID with no task is
   * ignored.
   */
  public synchronized void setCached(long fileID, boolean cached)
  {
    FileDownloadTask file = findFileByFileId(fileID);
    if (file != null) {
      if (cached)
        file.setState(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED);
      else
        file.setState(FileDownloadState.FILE_DOWNLOAD_STATE_STOP);
    }
  }

  /**
   * Returns the ID of the job for this file ID and holder type, creating the job if none exists.
   * If another holder already has a job for the same file, its task is reused, so one download
   * serves several holders. The source pair is appended to the task on every call, whether or not
   * the job is new.
   */
  public synchronized long addJob(long fileID, long filesize, String musichash, int quality, String filehash, String url, boolean promotePriority, FileHolder holder, String tmpPath, String filekey, String filename, String extName, boolean monthlyPay, boolean isCharge, String module, String behavior, String albumID, boolean hasCharged, boolean isFree, int fileClassID, String sourceType, String source, int bitrate, long maxSpeed)
  {
    DownloadJob existJob = null;
    FileDownloadTask existFile = null;
    // A single pass finds two things: a task for this file under any holder, and the exact job
    // whose holder type also matches. The loop stops at the exact match.
    for (DownloadJob job : this.jobFiles.keySet()) {
      if (job.getFileId() == fileID)
        existFile = this.jobFiles.get(job);
      if ((job.getFileId() == fileID) && (job.getHolder().getHolderType() == holder.getHolderType()))
      {
        existJob = job;
        break;
      }
    }

    if (existJob == null) {
      if (existFile == null) {
        // The P2P hash is empty unless getP2pHash allows sharing for this file class, quality and
        // holder.
        String p2pHash = getP2pHash(musichash, quality, filehash, holder, fileClassID);

        // Bitrates under 1000 are passed as 0. For example, 320 becomes 0 while 128000 is kept as
        // is.
        existFile = FileDownloadTask.create(this, fileID, filesize, quality, musichash, filehash, url, p2pHash, tmpPath, filekey, filename, extName, monthlyPay, fileClassID, module, behavior, albumID, hasCharged, isFree, bitrate < 1000 ? 0 : bitrate, maxSpeed);
        // A task with no URL needs a URL maker. Its callback is fileCallback, which schedules
        // checkFileState when the URL task finishes.
        if (TextUtils.isEmpty(url)) {
          RequestOptions feeOption = RequestOptions.create(module, behavior, isCharge, albumID);
          FileTask urlTask;
          switch (fileClassID) {
          // File classes 8 and 10 resolve their URL from the file hash alone, through
          // TrackerUrlTask.
          case 8:
          case 10:
            urlTask = new TrackerUrlTask(fileID, filehash, this.fileCallback);
            break;
          default: {
            int fileHolderType = holder.getHolderType();
            boolean trackerV1 = isFree;
            // The opus flag is set only for the KTV listen and KTV tracker-down holder types;
            // trackerV1 simply mirrors isFree.
            boolean opusTracker = (FileHolderType.FILE_HOLDER_TYPE_KTVLISTEN.getCode() == fileHolderType) || (FileHolderType.FILE_HOLDER_TYPE_KTV_TRACKER_DOWN.getCode() == fileHolderType);
            // Class 13 uses the overload that takes one extra trailing true argument; every other
            // class uses the shorter form.
            if (13 == fileClassID)
              urlTask = new SongUrlTask(fileID, musichash, SongQuality.fromValue(quality), filehash, opusTracker, this.fileCallback, feeOption, trackerV1, true);
            else
              urlTask = new SongUrlTask(fileID, musichash, SongQuality.fromValue(quality), filehash, opusTracker, this.fileCallback, feeOption, trackerV1);
            break;
          }
          }
          existFile.setUrlMaker(urlTask);
          existFile.setFeeOption(feeOption);
        }
        // The engine and callback are set only on a fresh task. A reused task keeps the ones it
        // already has.
        existFile.setDownloadEngine(this.engine);
        existFile.setCallback(this.engineListener);
      }
      // New jobs start in the STOP state and are not queued here, so scheduleJob or startJobNow
      // must follow. The second argument is the negation of promotePriority.
      existJob = new DownloadJob(fileID, !promotePriority, FileDownloadState.FILE_DOWNLOAD_STATE_STOP, holder, existFile, getOrCreateQueue(holder.getHolderType()), this);
      DebugLog.logDebug(TAG, existJob.getJobId() + "/" + fileID + " created " + filename);
      this.jobFiles.put(existJob, existFile);
    } else if (promotePriority) {
      JobQueue queue = getOrCreateQueue(holder.getHolderType());
      if (queue != null) {
        existJob.resetPriority();
        queue.sortWaiting();
      }
    }
    if (existFile != null)
      existFile.addSource(sourceType, source);
    return existJob.getJobId();
  }

  /**
   * Takes the wake lock before scheduling, so it is held while the job waits or runs. The lock is
   * released in onHolderDeactivated once all queues are empty.
   */
  public synchronized boolean scheduleJob(long jobID) {
    DownloadJob job = findJobById(jobID);
    if (job != null) {
      lockWake();
      job.schedule();
      return true;
    }
    return false;
  }

  /**
   * Works like scheduleJob but asks the job to start at once. It also takes the wake lock.
   */
  public synchronized boolean startJobNow(long jobID) {
    DownloadJob job = findJobById(jobID);
    if (job != null) {
      lockWake();
      job.startNow();
      return true;
    }
    return false;
  }

  /**
   * Cancels the job through removeAndCancel but, unlike removeJob, leaves it in jobFiles. The
   * queue is then dispatched so a waiting job can use the freed slot, and removeAndCancel's result
   * is returned.
   */
  public synchronized boolean stopJob(long jobID) {
    DownloadJob job = findJobById(jobID);
    if (job != null) {
      boolean removed = job.removeAndCancel();
      JobQueue queue = getOrCreateQueue(job.getHolder().getHolderType());
      queue.dispatch();
      return removed;
    }
    return false;
  }

  public synchronized boolean removeJobsByUserKey(String fileUserKey, FileHolder holder) {
    return removeJobsByUserKey(fileUserKey, holder, false);
  }

  /**
   * Searches only the queue for the holder's type and handles just the first job whose file key
   * equals fileUserKey, returning removeAndCancel's result. With no match, a null holder or no
   * queues, it returns false. When slowAnswer is set and that job is downloading or waiting,
   * failure 0 is reported on its task before cancelling. The job stays in jobFiles.
   */
  public synchronized boolean removeJobsByUserKey(String fileUserKey, FileHolder holder, boolean slowAnswer)
  {
    boolean removed = false;
    if ((this.holderQueues != null) && (holder != null)) {
      JobQueue queue = getOrCreateQueue(holder.getHolderType());
      if (queue != null) {
        List<DownloadJob> jobList = queue.getAllJobs();
        for (int i = 0; i < jobList.size(); i++) {
          DownloadJob job = jobList.get(i);
          if (job.getFile().getFileKey().equals(fileUserKey)) {
            if ((slowAnswer) && ((job.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) || (job.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_WAITING)))
            {
              job.getFile().reportFailure(0);
            }
            removed = job.removeAndCancel();
            queue.dispatch();
            return removed;
          }
        }
        return removed;
      }
    }
    return removed;
  }

  /**
   * Returns true whenever the job exists, whatever removeAndCancel reports, and drops the job from
   * jobFiles. The shared task stays reachable through any other job on the same file.
   */
  public synchronized boolean removeJob(long jobID) {
    DownloadJob job = findJobById(jobID);
    if (job != null) {
      job.removeAndCancel();
      this.jobFiles.remove(job);
      return true;
    }
    return false;
  }

  /**
   * Removes only the job whose holder type matches. Jobs for the same file in other holders keep
   * running.
   */
  public synchronized void removeJobByFile(long fileID, FileHolder holder) {
    DownloadJob job = findJob(fileID, holder);
    if (job != null) {
      job.removeAndCancel();
      this.jobFiles.remove(job);
    }
  }

  /**
   * Compares against jobs with the same holder type and name. A file with a music hash matches on
   * hash and quality; a file without one matches when its path equals the job's first download
   * URL.
   */
  public synchronized boolean hasJobFor(KGFile mfile, FileHolder holder)
  {
    List<DownloadJob> jobs = findJobsByHolder(holder);
    if ((jobs == null) || (jobs.size() == 0))
      return false;
    for (DownloadJob job : jobs) {
      if (!TextUtils.isEmpty(mfile.getMusicHash())) {
        if ((mfile.getMusicHash().equals(job.getFile().getMusicHash())) && (mfile.getQuality() == job.getFile().getQuality()))
          return true;
      } else if ((job.getFile().getFileInfo().hasDownUrls()) && (mfile.getFilePath().equals(job.getFile().getFileInfo().getDownUrls()[0]))) {
        return true;
      }
    }
    return false;
  }

  public synchronized boolean isDownloading(long fileID, FileHolder holder)
  {
    DownloadJob job = findJob(fileID, holder);
    return (job != null) && (job.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING);
  }

  public synchronized boolean isWaiting(long fileID, FileHolder holder)
  {
    DownloadJob job = findJob(fileID, holder);
    return (job != null) && (job.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_WAITING);
  }

  /**
   * Cancels every job in the queue for the holder's type. The holder name is not checked, so every
   * holder of that type is affected.
   */
  public synchronized boolean stopHolderJobs(FileHolder holder)
  {
    if ((this.holderQueues != null) && (holder != null)) {
      JobQueue queue = getOrCreateQueue(holder.getHolderType());
      return queue.cancelAll();
    }
    return false;
  }

  /**
   * Unlike stopHolderJobs, matches on both type and name and also drops the jobs from jobFiles.
   * Returns false when nothing matched.
   */
  public synchronized boolean removeHolderJobs(FileHolder holder) {
    List<DownloadJob> jobs = findJobsByHolder(holder);
    if ((jobs != null) && (jobs.size() != 0)) {
      for (DownloadJob job : jobs) {
        job.removeAndCancel();
        this.jobFiles.remove(job);
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the jobs of every holder name with this type, and drops them from jobFiles.
   */
  public synchronized boolean removeJobsByHolderType(int holderType) {
    List<DownloadJob> jobs = findJobsByHolderType(holderType);
    if ((jobs != null) && (jobs.size() != 0)) {
      for (DownloadJob job : jobs) {
        job.removeAndCancel();
        this.jobFiles.remove(job);
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the file's jobs in all holders, whatever their type.
   */
  public synchronized void removeJobsByFileId(long fileID)
  {
    List<DownloadJob> jobs = findJobsByFileId(fileID);
    for (DownloadJob job : jobs) {
      job.removeAndCancel();
      this.jobFiles.remove(job);
    }
  }

  /**
   * Favors holderType and caps the engine at bandwidth, then every downloading task refreshes its
   * options. This method takes no lock itself; restartDownloadingFiles takes the instance lock.
   */
  public void setSpeedLimit(long bandwidth, int holderType)
  {
    this.holderType = holderType;
    this.speedLimit = bandwidth;
    this.engine.setMaxSpeed(this.speedLimit);
    restartDownloadingFiles();
  }

  /**
   * Restores the unlimited state. The value -1 turns off both isThrottled and isPriorityHolder.
   */
  public void clearSpeedLimit() {
    this.holderType = FileHolderType.FILE_HOLDER_TYPE_NONE.getCode();
    this.speedLimit = -1L;
    this.engine.setMaxSpeed(this.speedLimit);
    restartDownloadingFiles();
  }

  /**
   * A job matches only when both the holder's type and name match. Returns an empty list when
   * nothing matches.
   */
  public synchronized List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
    List<KGDownloadingInfo> infos = new ArrayList<>();
    List<DownloadJob> jobs = findJobsByHolder(holder);
    if (jobs != null) {
      for (DownloadJob job : jobs) {
        infos.add(job.toDownloadingInfo());
      }
    }
    return infos;
  }

  /**
   * Returns null when no job has this ID.
   */
  public synchronized KGDownloadingInfo getDownloadingInfo(long jobID) {
    DownloadJob job = findJobById(jobID);
    if (job != null) {
      return job.toDownloadingInfo();
    }
    return null;
  }

  /**
   * Built from getAllJobs, so it contains only what each queue's getRunningJobs returns.
   */
  public synchronized List<KGDownloadingInfo> getAllDownloadingInfos() {
    List<KGDownloadingInfo> infos = new ArrayList<>();
    List<DownloadJob> jobs = getAllJobs();
    if (jobs != null) {
      for (DownloadJob job : jobs) {
        infos.add(job.toDownloadingInfo());
      }
    }
    return infos;
  }

  public void setDownloadCallback(DownloadEventListener callback) {
    this.downloadCallback = callback;
  }

  /**
   * SparseArray.append replaces any earlier entry for the same key, so each holder type has at
   * most one listener. The result tells whether the type had no listener before. intimeProgress
   * decides whether the listener gets every progress update or only the completion flush.
   */
  public boolean addHolderListener(int holderType, DownloadCallback listener, boolean intimeProgress)
  {
    synchronized (this.holderListeners) {
      boolean newOne = this.holderListeners.get(holderType) == null;
      this.holderListeners.append(holderType, new ProgressListenerHolder(holderType, listener, intimeProgress));
      return newOne;
    }
  }

  public void removeHolderListener(int holderType) {
    synchronized (this.holderListeners) {
      this.holderListeners.remove(holderType);
    }
  }

  /**
   * A listener already in the list is not added again. The list is guarded by the same monitor
   * that the dispatch methods use.
   */
  public void addFileListener(FileEventListener listener) {
    synchronized (this.holderListeners) {
      if (!this.fileListeners.contains(listener))
        this.fileListeners.add(listener);
    }
  }

  public void removeFileListener(FileEventListener listener)
  {
    synchronized (this.holderListeners) {
      this.fileListeners.remove(listener);
    }
  }

  public void setStatusCallback(DownloadStatusCallback listener) {
    this.statusCallback = listener;
  }

  public void clearStatusCallback() {
    this.statusCallback = null;
  }

  /**
   * Finds the task by key, compared case-insensitively, and passes the duration in seconds to its
   * reportBitrate. An unknown key is ignored.
   */
  public synchronized void setDuration(String fileKey, int durationSeconds) {
    FileDownloadTask file = findFileByKey(fileKey);
    if (file != null)
      file.reportBitrate(durationSeconds);
  }

  /**
   * Collects the tasks behind every queue's running jobs into a set, so a task shared by several
   * jobs records the network type only once. This method runs without the instance lock.
   */
  public void updateNetworkType(String networkType)
  {
    HashSet<FileDownloadTask> downloadFileSet = new HashSet<>();
    if ((this.holderQueues != null) && (this.holderQueues.size() != 0)) {
      for (int i = 0; i < this.holderQueues.size(); i++) {
        int key = this.holderQueues.keyAt(i);
        JobQueue queue = this.holderQueues.get(key);
        ArrayList<DownloadJob> jobs = queue.getRunningJobs();
        if (jobs != null) {
          for (DownloadJob job : jobs) {
            FileDownloadTask downloadingFile = this.jobFiles.get(job);
            if (downloadingFile != null)
              downloadFileSet.add(downloadingFile);
          }
        }
      }
      for (FileDownloadTask file : downloadFileSet) {
        file.appendNetType(networkType);
      }
    }
  }

  /**
   * The stored entry is read on the error-117 failure path. It is removed when the finish or error
   * message for the key is handled.
   */
  public void putFileEntity(String fileUserKey, FileEntity entity) {
    this.fileEntities.put(fileUserKey, entity);
  }

  /**
   * Linear scan over all jobs. Returns the first job with this ID, or null.
   */
  private DownloadJob findJobById(long jobID) {
    if (this.jobFiles != null) {
      for (DownloadJob job : this.jobFiles.keySet()) {
        if (job.getJobId() == jobID)
          return job;
      }
    }
    return null;
  }

  /**
   * Matches on file ID and holder type only; the holder name is ignored.
   */
  private DownloadJob findJob(long fileID, FileHolder holder) {
    if (this.jobFiles != null) {
      for (DownloadJob job : this.jobFiles.keySet()) {
        if ((job.getFileId() == fileID) && (job.getHolder().getHolderType() == holder.getHolderType()))
          return job;
      }
    }
    return null;
  }

  private List<DownloadJob> findJobsByFileId(long fileID) {
    ArrayList<DownloadJob> jobs;
    if (this.jobFiles == null) {
      jobs = null;
    } else {
      jobs = new ArrayList<>();
      for (DownloadJob job : this.jobFiles.keySet()) {
        if (job.getFileId() == fileID)
          jobs.add(job);
      }
    }
    return jobs;
  }

  /**
   * A job matches when both the holder's type and name are equal.
   */
  private List<DownloadJob> findJobsByHolder(FileHolder holder) {
    ArrayList<DownloadJob> jobs;
    if (this.jobFiles == null) {
      jobs = null;
    } else {
      jobs = new ArrayList<>();
      for (DownloadJob job : this.jobFiles.keySet()) {
        if ((job.getHolder().getHolderType() == holder.getHolderType()) && (holder.getHolderName().equals(job.getHolder().getHolderName())))
          jobs.add(job);
      }
    }
    return jobs;
  }

  private List<DownloadJob> findJobsByHolderType(int holderType) {
    ArrayList<DownloadJob> jobs;
    if (this.jobFiles == null) {
      jobs = null;
    } else {
      jobs = new ArrayList<>();
      for (DownloadJob job : this.jobFiles.keySet()) {
        if (job.getHolder().getHolderType() == holderType)
          jobs.add(job);
      }
    }
    return jobs;
  }

  /**
   * Gathers only what getRunningJobs returns for each queue, so jobs it does not return are left
   * out.
   */
  private List<DownloadJob> getAllJobs() {
    ArrayList<DownloadJob> jobs;
    if (this.jobFiles == null) {
      jobs = null;
    } else {
      jobs = new ArrayList<>();
      for (int i = 0; i < this.holderQueues.size(); i++) {
        JobQueue queue = this.holderQueues.valueAt(i);
        ArrayList<DownloadJob> runningJobs = queue.getRunningJobs();
        if (runningJobs != null) {
          jobs.addAll(runningJobs);
        }
      }
    }
    return jobs;
  }

  /**
   * Dispatches the queue while holding the manager's lock.
   */
  public synchronized void flushQueue(JobQueue queue) {
    queue.dispatch();
  }

  /**
   * Matches keys case-insensitively. An empty key returns null.
   */
  private FileDownloadTask findFileByKey(String fileKey) {
    if (!TextUtils.isEmpty(fileKey)) {
      for (FileDownloadTask file : this.jobFiles.values()) {
        if (fileKey.equalsIgnoreCase(file.getFileKey()))
          return file;
      }
    }
    return null;
  }

  /**
   * Matches on the file ID in the task's file info and returns the first match.
   */
  private FileDownloadTask findFileByFileId(long fileID) {
    for (FileDownloadTask file : this.jobFiles.values()) {
      if (file.getFileInfo().getFileId() == fileID) {
        return file;
      }
    }
    return null;
  }

  private FileDownloadTask findFileByJobId(long jobID) {
    DownloadJob job = findJobById(jobID);
    if (job != null) {
      return this.jobFiles.get(job);
    }
    return null;
  }

  /**
   * Only the first call takes effect; any later looper is ignored. This must run before any notify
   * method, because those methods send straight to handler.
   */
  public void initHandler(Looper looper) {
    if (this.handler == null)
      this.handler = new MessageHandler(looper);
  }

  /**
   * Drops the message if no handler exists yet, unlike the notify methods, which use handler
   * directly.
   */
  private void sendMessage(Message msg) {
    if (this.handler != null)
      this.handler.sendMessage(msg);
  }

  /**
   * Engine keys are decimal file IDs. An empty or unparsable key yields -1, which callers treat as
   * no file: "42" gives 42, while "abc" gives -1.
   */
  private long parseFileId(String key)
  {
    long fileID = -1L;
    if (!TextUtils.isEmpty(key)) {
      try {
        fileID = Long.parseLong(key);
      } catch (Exception e) {
      }
    }
    return fileID;
  }

  /**
   * Runs on the handler's looper for every engine state message, except failures that the
   * disk-clean step already restarted. It settles terminal states. A failure may become a restart;
   * a success moves the file into its holder directory and retires the succeeded jobs. Both
   * outcomes are reported to listeners and statistics before the engine task is deleted.
   */
  private synchronized void onDownloadStateChanged(String key, DownloadStateInfo info) {
    long fileID = parseFileId(key);
    if (fileID >= 0L) {
      FileDownloadTask file = findFileByFileId(fileID);
      if (file != null) {
        String fileUserKey = file.getFileKey();
        FileDownloadState state = info.getFileState();
        FileHolderType[] downingHolderTypes = file.getHolderTypes();
        // holderMask is the OR of the task's holder type codes. It is later intersected with
        // dicMgr's mask.
        int holderMask = FileDownloadTask.mergeHolderTypes(downingHolderTypes);
        int error = info.getError();

        if (state == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) {
          boolean handledError = false;
          // Errors 104 and 115 first try a different cache directory. The switch counts only if it
          // produced a new path and the task has not failed before.
          if ((error == 104) || (error == 115)) {
            boolean newPath = CacheDirSwitcher.getInstance().switchCacheDir(this.engine, file, info);
            boolean streamCanRecreated = false;
            if ((newPath) && ((streamCanRecreated) || (!file.hasFailed())))
              handledError = true;
          }
          // On a restart the error is still reported to statistics. The method then returns
          // without notifying listeners or flushing the queues.
          if ((handledError) && (file.restartDownload())) {
            List<FileHolderType> holderTypes = FileManagerFacade.getHolderTypesById(fileID);
            reportDownloadError(file, getArrayOf(holderTypes), downingHolderTypes, info, null);
            return;
          }
          // For error 117 the temp file may be recorded for deletion messages, and the download
          // callback receives event 1201005 with the stored entity unless the path has an excluded
          // suffix or the file key is empty. The task's download is then reset, and handling
          // continues as a failure.
          if (error == 117) {
            String path = file.getTempPath();
            if (!TextUtils.isEmpty(path)) {
              File delFile = new PathFile(path);
              // DeleteMessageProvider decides whether this temp file is recorded. The note lists
              // the holder types registered for the file.
              if (DeleteMessageProvider.getInstance().shouldRecord(delFile)) {
                List<FileHolderType> holderTypes = FileManagerFacade.getHolderTypesById(fileID);
                String msg = "holderTypes:" + holderTypes.toString();
                DeleteMessageProvider.getInstance().record(delFile, msg, false, false);
              }

              if ((FileUtils.hasNoExcludedSuffix(path)) && (!TextUtils.isEmpty(fileUserKey))) {
                FileEntity entity = this.fileEntities.get(fileUserKey);
                this.downloadCallback.onDownloadEvent(1201005, entity.getFile(), null, path, false, entity.getDownloadInfo());
              }
            }

            file.resetDownload();
          }
        }

        // a "succeeded" download whose temp file is gone counts as failed
        if ((state == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) && (error == 0) && (!FileUtils.pathExists(file.getTempPath()))) {
          // onFileDownloadDone runs only on this forced-failure path. Error 12 is then written
          // into info, so later reporting sees it.
          onFileDownloadDone(file);
          state = FileDownloadState.FILE_DOWNLOAD_STATE_FAILED;
          error = 12;
          info.setError(error);
        }

        // Statistics are filled in only for terminal states, before the task and the listeners see
        // info.
        if (((state == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) || (state == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED)) && (info.getStatistics() != null))
        {
          info.getStatistics().setUsedTime(file.getElapsedMs());
          info.getStatistics().setFirstDataReady(file.isFirstDataReady());
          info.getStatistics().setNetType(file.getNetType());
        }

        // The task receives the possibly rewritten state and error before listeners and queues are
        // told.
        file.onStateChanged(state, error, info);

        if ((state == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) || (state == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED)) {
          List<FileHolderType> holderTypes = FileManagerFacade.getHolderTypesById(fileID);
          if (state == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED)
            notifyError(file.getFileKey(), file.getFileId(), file.getQuality(), downingHolderTypes, error, info.getStatistics());

          // Error 200 is left out of the statistics report. On a success with error 0,
          // reportDownloadError sends only the per-URL errors recorded in the HTTP statistics.
          if (info.getError() != 200) {
            reportDownloadError(file, getArrayOf(holderTypes), downingHolderTypes, info);
          }
        }

        // For a failure, the listed codes are first passed to the engine's handleError; the engine
        // task is deleted for every failure code.
        switch (state) {
        case FILE_DOWNLOAD_STATE_FAILED:
          switch (error) {
          case 6:
          case 13:
          case 14:
          case 15:
          case 16:
          case 18:
          case 19:
          case 20:
          case 21:
            this.engine.handleError(fileID, error);
            break;
          default:
            break;
          }
          this.engine.deleteTask(fileID);
          break;
        case FILE_DOWNLOAD_STATE_SUCCEEDED: {
          // The jobs of the shared task, keyed by job ID.
          HashMap<Long, DownloadJob> jobs = file.getJobs();
          boolean isMove = false;
          StringBuilder newPath = new StringBuilder();
          if (jobs != null) {
            // Only holder types that are both on the task and known to dicMgr are considered when
            // picking a target.
            int dicMgrMask = this.dicMgr.getHolderMask();
            int currentMask = holderMask & dicMgrMask;
            // getTargetHolder picks the first of download, ringtone, MV download and offline found
            // in the mask, or NONE.
            FileHolderType mostHolder = getTargetHolder(currentMask);
            String extName = file.getFileExt();
            // If the task has no extension, the stored file's extension is used instead.
            if (TextUtils.isEmpty(extName)) {
              KGFile kgFile = FileManagerFacade.getFileById(fileID);
              if (kgFile != null)
                extName = kgFile.getExtName();
            }
            // With no target holder, the file goes to the directory of the first job, in neither
            // NONE nor STOP state, for which moveFileToHolderChecked returns 1. Each failed
            // attempt leaves isMove false, and the next job is tried.
            if (mostHolder == FileHolderType.FILE_HOLDER_TYPE_NONE) {
              for (DownloadJob job : jobs.values()) {
                if ((job.getState() != FileDownloadState.FILE_DOWNLOAD_STATE_NONE) && (job.getState() != FileDownloadState.FILE_DOWNLOAD_STATE_STOP))
                {
                  int moveResult = this.dicMgr.moveFileToHolderChecked(file.getTempPath(), file.getFileName(), extName, job.getHolder().getHolderType(), newPath);
                  if (moveResult == 1)
                    isMove = true;
                  else
                    isMove = false;

                  if (isMove)
                    break;
                }
              }
            } else {
              // isMove is true only when the result is 1.
              int moveResult = this.dicMgr.moveFileToHolder(file.getTempPath(), file.getFileName(), extName, mostHolder.getCode(), newPath);
              if (moveResult == 1)
                isMove = true;
              else
                isMove = false;

              // A result of 0 for the download holder turns the success into failure 17. The
              // method re-enters itself with the rewritten info, which reports the error, deletes
              // the engine task and flushes the queues; a release check is then posted and this
              // call returns.
              if ((moveResult == 0) && (mostHolder == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD))
              {
                info.setState(FileDownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
                info.setError(17);
                onDownloadStateChanged(key, info);
                scheduleReleaseCheck();
                return;
              }
            }

            // The rows are written with state 1 and newPath even when no move happened. newPath
            // holds whatever the move calls appended, and it is still empty if no move call ran.
            FileDownloadDao.updateStateAndPath(fileID, 1, newPath.toString());
            FileDownloadDao.updateSizes(fileID, file.getDownloadSize(), file.getFileInfo().getFileSize());

            FileDao.updatePath(fileID, newPath.toString());

            // Error 0 is a plain success: the temp files are deleted and listeners receive a
            // finish event.
            if (error == 0) {
              FileDownloadTask.deleteTempFiles(file.getTempPath());
              notifyFinish(file.getFileKey(), file.getFileId(), file.getQuality(), downingHolderTypes, info.getStatistics());
            } else if ((error == 200) && (mostHolder == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD)) {
              List<FileHolderType> holderTypes = FileManagerFacade.getHolderTypesById(fileID);
              holderTypes.remove(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD);
              FileHolderType[] holderTypesArray = getArrayOf(holderTypes);
              notifyConvert(file.getFileKey(), file.getFileId(), holderTypesArray, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD, isMove);
            }

            // After a move, the task's temp path points at the final file, so later reads see the
            // new location.
            if (isMove) {
              file.getFileInfo().setTempPath(newPath.toString());
            }

            // Only jobs already in SUCCEEDED are retired. Each one reports its state and error 0,
            // then leaves jobFiles and its queue; the task's other jobs stay.
            for (DownloadJob job : jobs.values()) {
              DebugLog.logDebug(TAG, job.getJobId() + "/" + fileID + " onDownloadStateChanged:" + job.getState().name());
              if (job.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                job.reportState();
                job.reportError(0);
                this.jobFiles.remove(job);
                job.removeFromQueue();
              }
            }
          }
          // Reached for every success whose task has jobs, and also when jobs is null. Either way,
          // the engine drops the task.
          this.engine.deleteTask(fileID);
          break;
        }
        default:
          break;
        }
      } else {
        // An engine key with no matching task causes its engine task to be deleted.
        DebugLog.logError("filemanager", "FileMgr 下载引擎对于file不匹配、删除此下载任务");
        this.engine.deleteTask(fileID);
      }

      // Every queue is dispatched after handling, so waiting jobs can take the slots freed by the
      // finished or failed file.
      for (int i = 0; i < this.holderQueues.size(); i++) {
        JobQueue queue = this.holderQueues.valueAt(i);
        flushQueue(queue);
      }
    }
  }

  public void setUserInfo(int userID, int vipType, String token) {
    this.engine.setUserInfo(userID, vipType, token);
  }

  /**
   * Status updates go straight to the task found by file ID. Unknown or unparsable keys are
   * ignored.
   */
  private synchronized void onDownloadStatusChanged(String key, DownloadStatusInfo info) {
    long fileID = parseFileId(key);
    if (fileID >= 0L) {
      FileDownloadTask file = findFileByFileId(fileID);
      if (file != null)
        file.updateStatus(info);
    }
  }

  /**
   * Runs for a failure with error 115, before state handling. At most once an hour, it asks
   * statusCallback.onFileReady about the temp path and measures free space before and after. If
   * the gain exceeds twice the bytes still missing and the task is still downloading, the task is
   * restarted and the restart result is returned; for example, a 10 MB file with 4 MB downloaded
   * needs a gain of more than 12 MB. Any exception yields false.
   */
  private boolean tryCleanDiskSpace(String key)
  {
    try
    {
      long fileID = parseFileId(key);
      // Returns false for an unknown key, a missing callback, an unknown file, a zero size or an
      // empty path.
      if (fileID <= 0L) {
        return false;
      }
      DownloadStatusCallback callback = this.statusCallback;
      if (callback == null) {
        return false;
      }
      FileDownloadTask file;
      long fileSize;
      long downloadSize;
      String path;
      // Reads the task's fields under the lock, then calls the callback without holding it.
      synchronized (this) {
        file = findFileByFileId(fileID);
        if (file == null) {
          return false;
        }
        fileSize = file.getFileInfo().getFileSize();
        downloadSize = file.getDownloadSize();
        path = file.getTempPath();
      }
      if ((fileSize == 0L) || (TextUtils.isEmpty(path))) {
        return false;
      }
      // at most once an hour (nanoseconds)
      long interval = 3600000000000L;
      long tickNow = System.nanoTime();
      if ((this.lastCleanTick > 0L) && (tickNow - this.lastCleanTick < interval)) {
        return false;
      }
      // The tick is set before the callback runs, so an attempt that frees nothing still blocks
      // the next hour.
      this.lastCleanTick = tickNow;
      long before = getAvailableSpace(path);
      callback.onFileReady(path);
      long after = getAvailableSpace(path);
      if (after - before > (fileSize - downloadSize) * 2L) {
        // Looks the task up again, because the lock was released during the callback.
        synchronized (this) {
          file = findFileByFileId(fileID);
          if ((file != null) && (file.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING))
            return file.restartDownload();
          return false;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns block size times available blocks, in bytes. StatFs throws on a bad path, and
   * tryCleanDiskSpace catches that.
   */
  private long getAvailableSpace(String path)
  {
    StatFs statFs = new StatFs(path);
    long blockSize = statFs.getBlockSize();
    long availableBlocks = statFs.getAvailableBlocks();
    return blockSize * availableBlocks;
  }

  /**
   * Posts message 6; dispatchProgress runs later on the looper.
   */
  void notifyProgress(long jobID, int holderType, KGDownloadingInfo info) {
    Message msg = new Message();
    msg.what = 6;
    msg.obj = new JobProgressEvent(jobID, holderType, info);
    this.handler.sendMessage(msg);
  }

  /**
   * A progress whose downloaded size equals a non-zero file size is a completion flush, and it
   * reaches even listeners without intimeProgress. For example, 5000 of 5000 flushes, while 0 of 0
   * does not.
   */
  void dispatchProgress(long jobID, int holderType, KGDownloadingInfo info)
  {
    boolean succeedFlush = (info.getFileSize() > 0L) && (info.getDownloadSize() == info.getFileSize());
    synchronized (this.holderListeners) {
      ProgressListenerHolder callback = this.holderListeners.get(holderType);
      if (callback != null) {
        callback.notifyProgressIfNeeded(jobID, info, succeedFlush);
      }
      ProgressListenerHolder allCallback = this.holderListeners.get(0);
      if (allCallback != null)
        allCallback.notifyProgressIfNeeded(jobID, info, succeedFlush);
    }
  }

  /**
   * Posts message 5; dispatchJobError runs later on the looper.
   */
  void notifyJobError(long jobID, int holderType, KGDownloadingInfo info, int error) {
    Message msg = new Message();
    msg.what = 5;
    msg.obj = new JobErrorEvent(jobID, holderType, info, error);
    this.handler.sendMessage(msg);
  }

  /**
   * Calls the listener for the holder type and then the all-holder listener at key 0.
   */
  void dispatchJobError(long jobID, int holderType, KGDownloadingInfo info, int error)
  {
    synchronized (this.holderListeners) {
      ProgressListenerHolder callback = this.holderListeners.get(holderType);
      if (callback != null) {
        callback.notifyStateChanged(jobID, info, error);
      }
      ProgressListenerHolder allCallback = this.holderListeners.get(0);
      if (allCallback != null)
        allCallback.notifyStateChanged(jobID, info, error);
    }
  }

  /**
   * Posts message 100. The handler removes the file key's entity from fileEntities before
   * dispatching.
   */
  public void notifyFinish(String fileKey, long fileID, int qualityType, FileHolderType[] holderTypes, DownloadStatistics statistics) {
    Message msg = new Message();
    msg.what = 100;
    msg.obj = new FinishEvent(fileKey, fileID, qualityType, holderTypes, statistics);
    this.handler.sendMessage(msg);
  }

  /**
   * Posts message 101. The moved flag passes through unchanged to the listeners.
   */
  public void notifyConvert(String fileKey, long fileID, FileHolderType[] oldHolderTypes, FileHolderType newHolderType, boolean moved)
  {
    Message msg = new Message();
    msg.what = 101;
    msg.obj = new ConvertEvent(fileKey, fileID, oldHolderTypes, newHolderType, moved);
    this.handler.sendMessage(msg);
  }

  /**
   * Posts message 102 carrying the two key arrays as given.
   */
  public void notifyCleanup(int holderType, String[] tempFileKeys, String[] cachedFileKeys) {
    Message msg = new Message();
    msg.what = 102;
    msg.obj = new CleanupEvent(holderType, tempFileKeys, cachedFileKeys);
    this.handler.sendMessage(msg);
  }

  /**
   * Posts message 103. As with a finish, the handler drops the key's entity first.
   */
  public void notifyError(String fileKey, long fileID, int qualityType, FileHolderType[] holderTypes, int errorCode, DownloadStatistics statistics) {
    Message msg = new Message();
    msg.what = 103;
    msg.obj = new FileErrorEvent(fileKey, fileID, qualityType, holderTypes, errorCode, statistics);
    this.handler.sendMessage(msg);
  }

  /**
   * A null or empty holder array returns without posting anything; otherwise message 104 is
   * posted.
   */
  public void notifyHolderTypes(String fileKey, long fileID, int qualityType, int[] holderTypes) {
    if ((holderTypes == null) || (holderTypes.length == 0))
      return;
    Message msg = new Message();
    msg.what = 104;
    msg.obj = new HolderTypesEvent(fileKey, fileID, qualityType, holderTypes);
    this.handler.sendMessage(msg);
  }

  /**
   * Converts holder types to codes for the listeners, so a null array reaches them as null codes.
   * A RemoteException from one listener is printed, and the loop moves on to the next.
   */
  void dispatchFinish(String fileKey, long fileID, int qualityType, FileHolderType[] holderTypes, DownloadStatistics statistics) {
    String str = "";
    int[] holderCodes = null;
    if (holderTypes != null) {
      holderCodes = new int[holderTypes.length];
      for (int i = 0; i < holderCodes.length; i++) {
        holderCodes[i] = holderTypes[i].getCode();
        str = str + " " + holderTypes[i].getLabel();
      }
    }
    DebugLog.logInfo("filemanager", fileKey + "download finish [" + str + "]");
    KGFile kgFile = FileManagerFacade.getFileById(fileID);
    synchronized (this.holderListeners) {
      for (FileEventListener listener : this.fileListeners) {
        try {
          listener.onFileDownloaded(fileKey, kgFile, qualityType, holderCodes, statistics);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The codes describe the old holder types; the new holder is passed as a single code.
   */
  void dispatchConvert(String fileKey, long fileID, FileHolderType[] oldHolderTypes, FileHolderType newHolderType, boolean moved)
  {
    String str = "";
    int[] holderCodes = null;
    if (oldHolderTypes != null) {
      holderCodes = new int[oldHolderTypes.length];
      for (int i = 0; i < holderCodes.length; i++) {
        holderCodes[i] = oldHolderTypes[i].getCode();
        str = str + " " + oldHolderTypes[i].getLabel();
      }
    }
    DebugLog.logInfo("filemanager", fileKey + "on convert from [" + str + "] to " + newHolderType.getLabel());
    KGFile kgFile = FileManagerFacade.getFileById(fileID);
    synchronized (this.holderListeners) {
      for (FileEventListener listener : this.fileListeners) {
        try {
          listener.onFileHolderChanged(fileKey, kgFile, holderCodes, newHolderType.getCode(), moved);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Hands the key arrays to every file listener, logging any RemoteException and continuing.
   */
  void dispatchCleanup(int holderType, String[] tempFileKeys, String[] cachedFileKeys) {
    synchronized (this.holderListeners) {
      for (FileEventListener listener : this.fileListeners) {
        try {
          listener.onHolderFileKeysChanged(holderType, tempFileKeys, cachedFileKeys);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The holder codes arrive already as ints and are passed on unchanged.
   */
  void dispatchHolderTypes(String fileKey, long fileID, int qualityType, int[] holderTypes) {
    KGFile kgFile = FileManagerFacade.getFileById(fileID);
    synchronized (this.holderListeners) {
      for (FileEventListener listener : this.fileListeners) {
        try {
          listener.onFileStored(fileKey, kgFile, qualityType, holderTypes);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Works like dispatchFinish but also passes the error code to onFileDownloadFailed.
   */
  void dispatchError(String fileKey, long fileID, int qualityType, FileHolderType[] holderTypes, int errorCode, DownloadStatistics statistics) {
    String str = "";
    int[] holderCodes = null;
    if (holderTypes != null) {
      holderCodes = new int[holderTypes.length];
      for (int i = 0; i < holderCodes.length; i++) {
        holderCodes[i] = holderTypes[i].getCode();
        str = str + " " + holderTypes[i].getLabel();
      }
    }
    DebugLog.logInfo("filemanager", fileKey + "on failed " + errorCode + " of [" + str + "]");
    KGFile kgFile = FileManagerFacade.getFileById(fileID);
    synchronized (this.holderListeners) {
      for (FileEventListener listener : this.fileListeners) {
        try {
          listener.onFileDownloadFailed(fileKey, kgFile, qualityType, holderCodes, errorCode, statistics);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns 0 for a type with no queue, and does not create one.
   */
  public synchronized int getQueueSize(int holderType) {
    JobQueue queue = this.holderQueues.get(holderType);
    return queue != null ? queue.totalCount() : 0;
  }

  /**
   * Posts message 7 with the file ID boxed as a Long, which the handler unboxes.
   */
  private void scheduleFileCheck(long fileID) {
    Message msg = new Message();
    msg.what = 7;
    msg.obj = fileID;
    this.handler.sendMessage(msg);
  }

  /**
   * Runs after a URL task finishes. It fills an empty extension name from the file's extension.
   * For a task still downloading or waiting, it tries updateUrl; if that fails, a failed state
   * info is built from the task's error and run through onDownloadStateChanged as if the engine
   * had sent it.
   */
  private synchronized void checkFileState(long fileID) {
    FileDownloadTask file = findFileByFileId(fileID);
    if (file != null) {
      if (TextUtils.isEmpty(file.getExtName())) {
        file.setExtName(file.getFileExt());
      }
      switch (file.getState()) {
      case FILE_DOWNLOAD_STATE_DOWNLOADING:
      case FILE_DOWNLOAD_STATE_WAITING:
        if (!file.updateUrl()) {
          String key = String.valueOf(fileID);
          DownloadStateInfo info = new DownloadStateInfo();
          info.setKey(key);
          info.setState(FileDownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
          file.fillErrorInfo(info);
          onDownloadStateChanged(key, info);
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Example: after setSpeedLimit(x, LISTEN), isPriorityHolder is true for LISTEN and isThrottled
   * is true for every other type. After clearSpeedLimit, both return false.
   */
  boolean isThrottled(int holderType)
  {
    return (this.speedLimit >= 0L) && (holderType != this.holderType);
  }

  boolean isPriorityHolder(int holderType) {
    return (this.speedLimit >= 0L) && (holderType == this.holderType);
  }

  /**
   * Activity in the download, listen or cache queue stops offline downloading. Any activation then
   * makes every downloading task refresh its options.
   */
  synchronized void onHolderActivated(int holderType) {
    if ((holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode()) || (holderType == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()) || (holderType == FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode()))
      getOrCreateQueue(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode()).disallowDownloading();

    restartDownloadingFiles();
  }

  /**
   * The offline queue resumes only when the download, listen and cache queues are all empty. The
   * wake lock taken in scheduleJob and startJobNow is released only once every queue is empty.
   */
  synchronized void onHolderDeactivated(int holderType) {
    // Offline downloading is allowed again only after one of those three types goes idle and all
    // three queues are empty.
    if (((holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode()) || (holderType == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()) || (holderType == FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode())) && (getOrCreateQueue(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode()).totalCount() == 0) && (getOrCreateQueue(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()).totalCount() == 0) && (getOrCreateQueue(FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode()).totalCount() == 0))
    {
      getOrCreateQueue(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode()).allowDownloading();
    }
    // Sums the jobs across all queues to decide between releasing the wake lock and refreshing the
    // tasks.
    int count = 0;
    for (int i = 0; i < this.holderQueues.size(); i++) {
      JobQueue queue = this.holderQueues.valueAt(i);
      count += queue.totalCount();
    }
    if (count == 0) {
      unlockWake();
    } else {
      restartDownloadingFiles();
    }
  }

  /**
   * Copies the shared tasks into a set, so a task behind several jobs refreshes only once.
   */
  private synchronized void restartDownloadingFiles() {
    HashSet<FileDownloadTask> files = new HashSet<>(this.jobFiles.values());
    for (FileDownloadTask file : files) {
      if (file.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING)
        file.refreshOption();
    }
  }

  public void setDicMgr(DirectoryManager kgDicMgr) {
    this.dicMgr = kgDicMgr;
  }

  /**
   * Returns the existing queue, or creates, stores and returns a new one wired to queueListener.
   * It never returns null.
   */
  private JobQueue getOrCreateQueue(int holderType) {
    int index = this.holderQueues.indexOfKey(holderType);
    if (index >= 0)
      return this.holderQueues.valueAt(index);
    JobQueue queue = new JobQueue(holderType, this.queueListener);
    this.holderQueues.put(holderType, queue);
    return queue;
  }

  /**
   * Each distinct task saves its progress once.
   */
  public synchronized void saveAllProgress() {
    HashSet<FileDownloadTask> files = new HashSet<>(this.jobFiles.values());
    for (FileDownloadTask file : files) {
      file.saveProgress();
    }
  }

  /**
   * Returns the hash to use for P2P, or an empty string. Class 8 keeps filehash only when the MV
   * sample is on, quality is above 0 and the hash is non-empty. Other classes need both hashes, a
   * quality of high or highest (or super when the config value is non-zero), and a holder type of
   * download, listen, offline, cache or KUQUN_GAOJIAN.
   */
  private String getP2pHash(String musichash, int quality, String filehash, FileHolder holder, int fileClassID) {
    switch (fileClassID)
    {
    case 8: {
      boolean enableMvP2p = isMvP2pEnabled();
      // This break keeps the given filehash; falling through to the next line clears it.
      if ((enableMvP2p) && (quality > 0) && (!TextUtils.isEmpty(filehash)))
        break;
      filehash = "";
      break;
    }
    default:
      if ((!TextUtils.isEmpty(musichash)) && (!TextUtils.isEmpty(filehash)) && ((quality == SongQuality.QUALITY_HIGH.getValue()) || (quality == SongQuality.QUALITY_HIGHEST.getValue()) || ((quality == SongQuality.QUALITY_SUPER.getValue()) && (ConfigManager.getInstance().getInt(ConfigKeys.SUPER_QUALITY_P2P) != 0))))
      {
        FileHolderType fileHolderType = FileHolderType.fromCode(holder.getHolderType());
        switch (fileHolderType) {
        case FILE_HOLDER_TYPE_DOWNLOAD:
        case FILE_HOLDER_TYPE_LISTEN:
        case FILE_HOLDER_TYPE_OFFLINE:
        case FILE_HOLDER_TYPE_CACHE:
        case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
          return filehash;
        default:
          break;
        }
      }
      filehash = "";
      break;
    }
    return filehash;
  }

  /**
   * The array order sets the preference, so a mask holding both the ringtone and offline codes
   * yields ringtone. A target counts only when all of its bits are in the mask.
   */
  private FileHolderType getTargetHolder(int currentMask) {
    FileHolderType[] targetHolders = new FileHolderType[4];
    targetHolders[0] = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD;
    targetHolders[1] = FileHolderType.FILE_HOLDER_TYPE_RINGTONE;
    targetHolders[2] = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD;
    targetHolders[3] = FileHolderType.FILE_HOLDER_TYPE_OFFLINE;
    for (FileHolderType target : targetHolders) {
      if ((target.getCode() & currentMask) == target.getCode()) {
        return target;
      }
    }
    return FileHolderType.FILE_HOLDER_TYPE_NONE;
  }

  /**
   * Called from scheduleJob and startJobNow; the matching release happens in onHolderDeactivated.
   */
  private void lockWake()
  {
    DebugLog.logDebug(TAG, "lock wake...");
    this.wakeLock.acquire();
  }

  private void unlockWake() {
    DebugLog.logDebug(TAG, "unlock wake...");
    this.wakeLock.release();
  }

  /**
   * Groups the offline queue's running jobs by holder name. Returns null if there is no offline
   * queue.
   */
  public synchronized Map getOfflineInfoMap() {
    JobQueue offlineQueue = this.holderQueues.get(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode());
    HashMap<String, ArrayList<KGDownloadingInfo>> infos;
    if (offlineQueue == null) {
      infos = null;
    } else {
      infos = new HashMap<>();
      ArrayList<DownloadJob> allJobs = offlineQueue.getRunningJobs();
      for (DownloadJob job : allJobs) {
        String holderName = job.getHolder().getHolderName();
        if (!infos.containsKey(holderName)) {
          ArrayList<KGDownloadingInfo> list = new ArrayList<>();
          list.add(job.toDownloadingInfo());
          infos.put(holderName, list);
        } else {
          ArrayList<KGDownloadingInfo> list = infos.get(holderName);
          list.add(job.toDownloadingInfo());
          infos.put(holderName, list);
        }
      }
    }
    return infos;
  }

  /**
   * Returns null rather than an empty list when the queue has no jobs. The queue for holderType
   * must already exist.
   */
  public synchronized List<KGDownloadingInfo> getHolderInfos(int holderType) {
    List<KGDownloadingInfo> list = null;
    JobQueue jobQueue = this.holderQueues.get(holderType);
    ArrayList<DownloadJob> jobs = jobQueue.getAllJobs();

    if (jobs != null && jobs.size() > 0) {
      list = new ArrayList<>();
      for (DownloadJob job : jobs) {
        list.add(job.toDownloadingInfo());
      }
    }
    return list;
  }

  /**
   * Cancels the jobs in every queue; the jobs remain in jobFiles.
   */
  public synchronized void resetQueues() {
    for (int i = 0; i < this.holderQueues.size(); i++) {
      JobQueue queue = this.holderQueues.valueAt(i);
      queue.cancelAll();
    }
  }

  /**
   * Posts message 8; clearQueues runs on the looper with this reason.
   */
  public void notifyQueueReason(int reason) {
    Message msg = new Message();
    msg.what = 8;
    msg.arg1 = reason;
    this.handler.sendMessage(msg);
  }

  /**
   * Takes no lock. Returns null for an unknown job ID.
   */
  public String getEngineInfo(long jobID) {
    FileDownloadTask file = findFileByJobId(jobID);
    return file != null ? file.getEngineInfo() : null;
  }

  /**
   * Stops every non-empty queue, but counts only jobs in queues whose type shares a bit with the
   * download, MV download, KTV or ringtone codes. onStopped is called only if that count is
   * non-zero, so queues outside the mask stop silently.
   */
  private void clearQueues(int reason) {
    int mask = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode() | FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getCode() | FileHolderType.FILE_HOLDER_TYPE_KTV.getCode() | FileHolderType.FILE_HOLDER_TYPE_RINGTONE.getCode();
    int count = 0;
    for (int i = 0; i < this.holderQueues.size(); i++) {
      JobQueue queue = this.holderQueues.valueAt(i);
      int size = queue.totalCount();
      if (size > 0) {
        if ((queue.getHolderType() & mask) > 0)
          count += size;
        queue.stopAll(reason);
      }
    }
    if (count != 0) {
      try {
        DownloadStatusCallback callback = this.statusCallback;
        if (callback != null)
          callback.onStopped(reason);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Posted as message 9 after a disk-clean attempt fails. It warns through onDiskFull at most once
   * a minute, and a zero lastNotifyTick lets the first warning through.
   */
  private void notifyDiskWarning()
  {
    long tickNow = System.nanoTime();
    // at most once a minute (nanoseconds)
    long interval = 60000000000L;
    if ((this.lastNotifyTick <= 0L) || (tickNow - this.lastNotifyTick >= interval)) {
      this.lastNotifyTick = tickNow;
      try {
        DownloadStatusCallback callback = this.statusCallback;
        if (callback != null)
          callback.onDiskFull();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Message 10 leads to onReleaseRequested, which calls onCantCreateTarget.
   */
  public void scheduleReleaseCheck() {
    this.handler.sendEmptyMessage(10);
  }

  private void onReleaseRequested() {
    try {
      DownloadStatusCallback callback = this.statusCallback;
      if (callback != null)
        callback.onCantCreateTarget();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends one report for each URL stat with a non-zero error. If none of those codes equals the
   * overall error and the overall error is non-zero, one more report without URL info follows. For
   * example, an overall 104 with URL errors 404 and 104 gives two URL reports and no general one.
   */
  private void reportDownloadError(FileDownloadTask file, FileHolderType[] holderTypes, FileHolderType[] downingHolderTypes, DownloadStateInfo info) {
    boolean isHttpError = false;
    if ((info.getStatistics() != null) && (info.getStatistics().getHttpStatistics() != null)) {
      URLStatInfo[] urls = info.getStatistics().getHttpStatistics().getUrlStats();
      if ((urls != null) && (urls.length > 0)) {
        for (URLStatInfo url : urls) {
          if (url.getErrorCode() != 0) {
            if (info.getError() == url.getErrorCode()) {
              isHttpError = true;
            }
            reportDownloadError(file, holderTypes, downingHolderTypes, info, url);
          }
        }
      }
    }

    if ((!isHttpError) && (info.getError() != 0))
      reportDownloadError(file, holderTypes, downingHolderTypes, info, null);
  }

  /**
   * Builds an exception record whose ID is 1001000 plus the error code, so error 104 gives
   * 1001104. The record carries a URL and a JSON body with file, holder and disk details, and it
   * is sent asynchronously. Every exception is swallowed, so reporting cannot interrupt download
   * handling.
   */
  private void reportDownloadError(FileDownloadTask file, FileHolderType[] holderTypes, FileHolderType[] downingHolderTypes, DownloadStateInfo info, URLStatInfo urlInfo)
  {
    HTTPStatistics httpStat = null;
    try {
      if ((info != null) && (info.getStatistics() != null) && (info.getStatistics().getHttpStatistics() != null))
        httpStat = info.getStatistics().getHttpStatistics();
      String downUrl;
      // The URL comes from the URL stat first, then from the HTTP statistics URL, then from the
      // task's own URL.
      if (urlInfo != null) {
        downUrl = urlInfo.getUrl();
      }
      else if (httpStat != null) {
        String url = httpStat.getUrl();
        if (url != null) {
          // keep only the part before the first ','
          int sep = url.indexOf(44);
          if (sep >= 0)
            url = url.substring(0, sep);
        }
        downUrl = url;
      }
      else {
        downUrl = file.getUrl();
      }

      int errorCode = info.getError();
      // A URL stat's own error code replaces the overall one, for both the ID and the disk
      // details.
      if (urlInfo != null)
        errorCode = urlInfo.getErrorCode();
      ExceptionData data = new ExceptionData(31);
      data.setEid(1001000 + errorCode);
      data.setRequestUrl(downUrl);
      // The request URL replaces the download URL when one is available. With neither a URL stat
      // nor HTTP statistics, the download URL stays.
      if (urlInfo == null) {
        if (httpStat != null)
          data.setRequestUrl(httpStat.getRequestUrl());
      }
      else data.setRequestUrl(urlInfo.getRequestUrl());

      String content = "";
      try
      {
        JSONObject json = new JSONObject();
        json.put("file_hash", file.getFileHash());
        json.put("quality_type", file.getQuality());
        // ios_quality_type is always the quality plus one.
        json.put("ios_quality_type", file.getQuality() + 1);
        String[] sourceInfos = file.getSources();
        if ((sourceInfos != null) && (sourceInfos.length > 0)) {
          JSONArray sources = new JSONArray();
          for (String sourceInfo : sourceInfos) {
            sources.put(sourceInfo);
          }
          json.put("sources", sources);
        }

        if (info.getStatistics() != null) {
          json.put("down_mode", info.getStatistics().getDownMode());
        }
        // Holder masks are ORs of type codes: holder_mask comes from the file's registered holder
        // types, and downing_holder_mask from the task's own.
        if ((holderTypes != null) && (holderTypes.length > 0)) {
          int holderMask = 0;
          for (FileHolderType type : holderTypes) {
            holderMask |= type.getCode();
          }
          json.put("holder_mask", holderMask);
        }
        if ((downingHolderTypes != null) && (downingHolderTypes.length > 0)) {
          int holderMask = 0;
          for (FileHolderType type : downingHolderTypes) {
            holderMask |= type.getCode();
          }
          json.put("downing_holder_mask", holderMask);
        }

        if (urlInfo != null)
          json.put("resolved_host", urlInfo.getResolvedHost());
        else if (httpStat != null) {
          json.put("resolved_host", httpStat.getResolvedHost());
        }

        if (!TextUtils.isEmpty(info.getErrorDetail())) {
          json.put("error_detail", info.getErrorDetail());
        }
        if (!TextUtils.isEmpty(file.getTempPath())) {
          json.put("temp_path", file.getTempPath());
        }
        // Errors 104 and 115 add directory details: for 104, the nearest existing ancestor of the
        // temp path; for 115, the free bytes of its parent. Both also add any switch-dir content.
        switch (errorCode) {
        case 104: {
          boolean[] isDir = new boolean[1];
          String validDir = getValidParentPath(file.getTempPath(), isDir);
          json.put("valid_parent_path", validDir);
          json.put("is_valid_parent_dir", isDir[0]);
          if (!TextUtils.isEmpty(info.getSwitchDirContent())) {
            json.put("trySwitchDirContent", info.getSwitchDirContent());
          }
          break;
        }
        case 115:
          try {
            StatFs statFs = new StatFs(new PathFile(file.getTempPath()).getParent());
            // Casting to long before multiplying keeps the product from overflowing an int.
            long availableSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            json.put("available_space", availableSize);
            if (!TextUtils.isEmpty(info.getSwitchDirContent())) {
              json.put("trySwitchDirContent", info.getSwitchDirContent());
            }
          }
          catch (Exception e)
          {
          }
          break;
        default:
          break;
        }
        if (!TextUtils.isEmpty(file.getFileName())) {
          json.put("filename", file.getFileName());
        }
        json.put("os_ver", AppInfoUtils.getOsVersion());
        // If building the JSON throws, content stays empty and the report is still sent.
        content = json.toString();
      }
      catch (Exception e)
      {
      }

      data.setContent(content);
      StatisticsSender.sendAsync(new ExceptionRequest(KGCommonApplication.getAppContext(), data));
      // Error 109 is reported but not appended to the network log.
      if ((info != null) && (errorCode != 109))
        DebugLog.appendNetworkLog("file: " + file.getTempPath() + " error: " + errorCode + " content:" + content);
    }
    catch (Exception e)
    {
    }
  }

  // walks up from the parent of path to the first existing directory
  private String getValidParentPath(String path, boolean[] isDir)
  {
    String validPath = null;
    try {
      File parent = new PathFile(path).getParentFile();
      // Stops at the root even if the root does not exist, and isDir[0] tells whether the path
      // found is a directory. A path with no parent makes the catch return null and leaves isDir
      // unchanged.
      while (!"/".equals(parent.getPath()) && !parent.exists()) {
        parent = parent.getParentFile();
      }
      isDir[0] = parent.isDirectory();
      validPath = parent.getPath();
    } catch (Exception e) {
    }
    return validPath;
  }

  /**
   * Sets a settings flag when the device brand string contains a fixed value. The file argument is
   * not used.
   */
  private void onFileDownloadDone(FileDownloadTask file)
  {
    if (Build.BRAND.contains("vivo"))
    {
      SettingPrefs.getInstance().setDownloadShortnameEnabled(true);
    }
  }

  /**
   * Draws once per instance: with a sample rate of 30, values 0 to 29 out of 0 to 99 turn it on.
   * If the config read throws, it returns false and tries again on the next call.
   */
  private boolean isMvP2pEnabled()
  {
    boolean enabled = false;
    try {
      if (this.p2pSample == null) {
        int sample = ConfigManager.getInstance().getInt(ConfigKeys.MV_P2P_SAMPLE_RATE);
        int r = new Random().nextInt(100);
        this.p2pSample = (r < sample ? Boolean.TRUE : Boolean.FALSE);
      }
      enabled = this.p2pSample.booleanValue();
    } catch (Exception e) {
    }
    return enabled;
  }

  /**
   * A null or empty list gives an empty array, never null.
   */
  private FileHolderType[] getArrayOf(List<FileHolderType> holderTypes) {
    FileHolderType[] result;
    if ((holderTypes == null) || (holderTypes.isEmpty())) {
      result = new FileHolderType[0];
    } else {
      result = new FileHolderType[holderTypes.size()];
      for (int i = 0; i < result.length; i++)
        result[i] = holderTypes.get(i);
    }
    return result;
  }

  /**
   * Makes the same once-per-instance draw as isMvP2pEnabled, but with the statistics sample rate.
   */
  boolean isStatSampled() {
    boolean sampled = false;
    try {
      if (this.statSample == null) {
        int sample = ConfigManager.getInstance().getInt(ConfigKeys.STAT_SAMPLE_RATE);
        int r = new Random().nextInt(100);
        this.statSample = (r < sample ? Boolean.TRUE : Boolean.FALSE);
      }
      sampled = this.statSample.booleanValue();
    } catch (Exception e) {
    }
    return sampled;
  }

  /**
   * The pair stored in fileEntities and handed to the download callback on the error-117 path.
   */
  public static class FileEntity
  {
    private KGFile file;
    private KGFileDownloadInfo downloadInfo;

    public FileEntity(KGFile file, KGFileDownloadInfo downloadInfo)
    {
      this.file = file;
      this.downloadInfo = downloadInfo;
    }

    public KGFile getFile() {
      return this.file;
    }

    public KGFileDownloadInfo getDownloadInfo() {
      return this.downloadInfo;
    }
  }

  /**
   * Busy posts message 3 and idle posts message 4. Both go through sendMessage, so they are
   * dropped if no handler exists yet.
   */
  class HolderEventListener
    implements JobQueue.QueueListener
  {
    @Override
    public void onBusy(int holderType)
    {
      Message msg = new Message();
      msg.what = 3;
      msg.arg1 = holderType;
      DownloadManager.this.sendMessage(msg);
    }

    @Override
    public void onIdle(int holderType) {
      Message msg = new Message();
      msg.what = 4;
      msg.arg1 = holderType;
      DownloadManager.this.sendMessage(msg);
    }
  }

  /**
   * A finished URL task leads to message 7 and then to checkFileState.
   */
  class FileCheckListener
    implements FileTask.Callback
  {
    @Override
    public void onFinish(long fileID)
    {
      DownloadManager.this.scheduleFileCheck(fileID);
    }
  }

  /**
   * Wraps one holder type's DownloadCallback. Exceptions from the callback are printed and
   * swallowed.
   */
  public class ProgressListenerHolder
  {
    private int holderType;
    private DownloadCallback listener;
    private boolean intimeProgress;

    public ProgressListenerHolder(int holderType, DownloadCallback listener, boolean intimeProgress)
    {
      this.holderType = holderType;
      this.listener = listener;
      this.intimeProgress = intimeProgress;
    }

    public void notifyProgress(long jobID, KGDownloadingInfo info)
    {
      try
      {
        if (this.listener != null)
          this.listener.onProgressChanged(jobID, info);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Forwards every update when intimeProgress is set; otherwise it forwards only completion
     * flushes.
     */
    public void notifyProgressIfNeeded(long jobID, KGDownloadingInfo info, boolean flush)
    {
      if ((this.intimeProgress) || (flush))
      {
        notifyProgress(jobID, info);
      }
    }

    public void notifyStateChanged(long jobID, KGDownloadingInfo info, int error)
    {
      try
      {
        if (this.listener != null)
          this.listener.onStateChanged(jobID, info, error);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * All manager work triggered by messages runs on this handler's looper, one message at a time.
   */
  private class MessageHandler extends Handler
  {
    public MessageHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // For failure 115, the disk-clean attempt runs first. If it restarted the download, state
      // handling is skipped; otherwise a disk warning is posted and handling continues.
      case 1: {
        DownloadStateInfo stateInfo = (DownloadStateInfo) msg.obj;
        if ((stateInfo.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal()) && (stateInfo.getError() == 115))
        {
          if (DownloadManager.this.tryCleanDiskSpace(stateInfo.getKey())) {
            break;
          }
          sendEmptyMessage(9);
        }
        DownloadManager.this.onDownloadStateChanged(stateInfo.getKey(), stateInfo);
        break;
      }
      case 2: {
        DownloadStatusInfo statusInfo = (DownloadStatusInfo) msg.obj;
        DownloadManager.this.onDownloadStatusChanged(statusInfo.getKey(), statusInfo);
        break;
      }
      case 3:
        DownloadManager.this.onHolderActivated(msg.arg1);
        break;
      case 4:
        DownloadManager.this.onHolderDeactivated(msg.arg1);
        break;
      case 5: {
        JobErrorEvent jobErrorEvent = (JobErrorEvent) msg.obj;
        DownloadManager.this.dispatchJobError(jobErrorEvent.jobID, jobErrorEvent.holderType, jobErrorEvent.info, jobErrorEvent.error);
        break;
      }
      case 6: {
        JobProgressEvent jobProgressEvent = (JobProgressEvent) msg.obj;
        DownloadManager.this.dispatchProgress(jobProgressEvent.jobID, jobProgressEvent.holderType, jobProgressEvent.info);
        break;
      }
      case 7: {
        Long fileID = (Long) msg.obj;
        DownloadManager.this.checkFileState(fileID.longValue());
        break;
      }
      case 8: {
        int reason = msg.arg1;
        DownloadManager.this.clearQueues(reason);
        break;
      }
      case 9:
        DownloadManager.this.notifyDiskWarning();
        break;
      case 10:
        DownloadManager.this.onReleaseRequested();
        break;
      // The file's entity is dropped before listeners hear about the finish.
      case 100: {
        FinishEvent finishEvent = (FinishEvent) msg.obj;
        if (!TextUtils.isEmpty(finishEvent.fileKey)) {
          DownloadManager.this.fileEntities.remove(finishEvent.fileKey);
        }
        DownloadManager.this.dispatchFinish(finishEvent.fileKey, finishEvent.fileID, finishEvent.qualityType, finishEvent.holderTypes, finishEvent.statistics);
        break;
      }
      case 101: {
        ConvertEvent convertEvent = (ConvertEvent) msg.obj;
        DownloadManager.this.dispatchConvert(convertEvent.fileKey, convertEvent.fileID, convertEvent.oldHolderTypes, convertEvent.newHolderType, convertEvent.moved);
        break;
      }
      case 102: {
        CleanupEvent cleanupEvent = (CleanupEvent) msg.obj;
        DownloadManager.this.dispatchCleanup(cleanupEvent.holderType, cleanupEvent.tempFileKeys, cleanupEvent.cachedFileKeys);
        break;
      }
      // The file's entity is dropped before listeners hear about the failure.
      case 103: {
        FileErrorEvent fileErrorEvent = (FileErrorEvent) msg.obj;
        if (!TextUtils.isEmpty(fileErrorEvent.fileKey)) {
          DownloadManager.this.fileEntities.remove(fileErrorEvent.fileKey);
        }
        DownloadManager.this.dispatchError(fileErrorEvent.fileKey, fileErrorEvent.fileID, fileErrorEvent.qualityType, fileErrorEvent.holderTypes, fileErrorEvent.errorCode, fileErrorEvent.statistics);
        break;
      }
      case 104: {
        HolderTypesEvent holderTypesEvent = (HolderTypesEvent) msg.obj;
        DownloadManager.this.dispatchHolderTypes(holderTypesEvent.fileKey, holderTypesEvent.fileID, holderTypesEvent.qualityType, holderTypesEvent.holderTypes);
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * Forwards engine callbacks as messages 1 and 2. The key argument is not used; the handler reads
   * the key from the info object.
   */
  private class EngineEventListener
    implements Engine.Callback
  {
    @Override
    public void onStateChanged(String key, DownloadStateInfo info) {
      Message msg = new Message();
      msg.what = 1;
      msg.obj = info;
      DownloadManager.this.sendMessage(msg);
    }

    @Override
    public void onStatusChanged(String key, DownloadStatusInfo info) {
      Message msg = new Message();
      msg.what = 2;
      msg.obj = info;
      DownloadManager.this.sendMessage(msg);
    }
  }

  /**
   * Carries the arguments of notifyHolderTypes across the handler to dispatchHolderTypes.
   */
  class HolderTypesEvent
  {
    String fileKey;
    long fileID;
    int qualityType;
    int[] holderTypes;

    HolderTypesEvent(String fileKey, long fileID, int qualityType, int[] holderTypes)
    {
      this.fileKey = fileKey;
      this.fileID = fileID;
      this.qualityType = qualityType;
      this.holderTypes = holderTypes;
    }
  }

  /**
   * Carries the arguments of notifyError to dispatchError.
   */
  class FileErrorEvent
  {
    String fileKey;
    long fileID;
    int qualityType;
    FileHolderType[] holderTypes;
    int errorCode;
    DownloadStatistics statistics;

    FileErrorEvent(String fileKey, long fileID, int qualityType, FileHolderType[] holderTypes, int errorCode, DownloadStatistics statistics)
    {
      this.fileKey = fileKey;
      this.fileID = fileID;
      this.qualityType = qualityType;
      this.holderTypes = holderTypes;
      this.errorCode = errorCode;
      this.statistics = statistics;
    }
  }

  /**
   * Carries the arguments of notifyCleanup to dispatchCleanup.
   */
  class CleanupEvent
  {
    int holderType;
    String[] tempFileKeys;
    String[] cachedFileKeys;

    CleanupEvent(int holderType, String[] tempFileKeys, String[] cachedFileKeys)
    {
      this.holderType = holderType;
      this.tempFileKeys = tempFileKeys;
      this.cachedFileKeys = cachedFileKeys;
    }
  }

  /**
   * Carries the arguments of notifyConvert to dispatchConvert.
   */
  class ConvertEvent
  {
    String fileKey;
    long fileID;
    FileHolderType[] oldHolderTypes;
    FileHolderType newHolderType;
    boolean moved;

    ConvertEvent(String fileKey, long fileID, FileHolderType[] oldHolderTypes, FileHolderType newHolderType, boolean moved)
    {
      this.fileKey = fileKey;
      this.fileID = fileID;
      this.oldHolderTypes = oldHolderTypes;
      this.newHolderType = newHolderType;
      this.moved = moved;
    }
  }

  /**
   * Carries the arguments of notifyFinish to dispatchFinish.
   */
  class FinishEvent
  {
    String fileKey;
    long fileID;
    int qualityType;
    FileHolderType[] holderTypes;
    DownloadStatistics statistics;

    FinishEvent(String fileKey, long fileID, int qualityType, FileHolderType[] holderTypes, DownloadStatistics statistics)
    {
      this.fileKey = fileKey;
      this.fileID = fileID;
      this.qualityType = qualityType;
      this.holderTypes = holderTypes;
      this.statistics = statistics;
    }
  }

  /**
   * Carries a job's error to dispatchJobError.
   */
  class JobErrorEvent
  {
    long jobID;
    int holderType;
    KGDownloadingInfo info;
    int error;

    JobErrorEvent(long jobID, int holderType, KGDownloadingInfo info, int error)
    {
      this.jobID = jobID;
      this.holderType = holderType;
      this.info = info;
      this.error = error;
    }
  }

  /**
   * Carries a job's progress to dispatchProgress.
   */
  class JobProgressEvent
  {
    long jobID;
    int holderType;
    KGDownloadingInfo info;

    JobProgressEvent(long jobID, int holderType, KGDownloadingInfo info)
    {
      this.jobID = jobID;
      this.holderType = holderType;
      this.info = info;
    }
  }
}
