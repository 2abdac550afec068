/*
 * Runs skin loading on one background thread and passes the result to registered listeners. The
 * constructor fills one SkinConfig with the files directory, configuration, display metrics and
 * callback, then wraps it in a single SkinLoader task. loadSkin sets the path and custom flag on
 * that config and queues the same task again. On success, the callback saves the path without the
 * backup directory prefix through SkinSettings and calls onSkinLoaded on each listener. On
 * failure, it calls onSkinPathChanged on each listener instead.
 */
package com.zaltatro.common.skinpro.engine;

import android.content.Context;
import android.content.res.Resources;

import com.zaltatro.common.skinpro.color.SkinLoader;
import com.zaltatro.common.skinpro.color.SkinConfig;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinSettings;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 皮肤管理类
 *
 */
public class SkinLoadManager {

    public interface SkinListener {

        void onSkinPathChanged(String skinPath);

        void onSkinLoaded(Resources theme, String path);

    }

    /**
     * Guarded by lock, both when listeners are added and while the callbacks iterate over them.
     */
    private ArrayList<SkinListener> listeners = new ArrayList<SkinListener>();

    private Object lock = new Object();

    private ExecutorService executor;

    private Context context;

    private SkinLoader skinLoadTask;

    private SkinConfig skinLoader;

    @Override
    protected void finalize() throws Throwable {
        try {
            // Shuts down the single worker thread once the manager is garbage collected.
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    public SkinLoadManager(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.skinLoader = new SkinConfig();

        Resources resources = this.context.getResources();
        skinLoader.setFilesDir(this.context.getFilesDir().getPath());
        skinLoader.setConfiguration(resources.getConfiguration());
        skinLoader.setMetrics(resources.getDisplayMetrics());
        // skinCallback is already set here even though it is declared below, because field
        // initializers run before the constructor body.
        skinLoader.setListener(skinCallback);
        skinLoadTask = new SkinLoader(skinLoader);
    }

    /**
     * 换肤后的回调类
     */
    private SkinLoader.Listener skinCallback = new SkinLoader.Listener() {

        // Saves the path relative to the backup directory. For example, BACKUP_DIR + "blue" is
        // stored as "blue", which getSkinPath and SkinColorCache then use as the skin name.
        @Override
        public void onSkinLoaded(Resources result, String skinPath) {
            // 将当前皮肤路径存入缓存
            SkinSettings.saveSkinPath(skinPath.replace(SkinPaths.BACKUP_DIR, ""));
            // 通知皮肤变换
            synchronized (lock) {
                for (SkinListener listener : listeners) {
                    listener.onSkinLoaded(result, skinPath);
                }
            }
        }

        // A failed load saves nothing and reports the path through onSkinPathChanged.
        @Override
        public void onSkinFailed(String skinPath) {
            synchronized (lock) {
                for (SkinListener listener : listeners) {
                    listener.onSkinPathChanged(skinPath);
                }
            }
        }
    };

    /**
     * 加载皮肤
     *
     * @param skinPath
     */
    public void loadSkin(String skinPath, boolean customTask) {
        // The path and flag go into the one SkinConfig the task was built with, and then that same
        // task instance is queued. Queued loads run one after another on the single thread.
        skinLoader.setPath(skinPath);
        skinLoader.setCustomTask(customTask);
        executor.execute(skinLoadTask);
    }

    public void addListener(SkinListener listener) {
        synchronized (lock) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

}
