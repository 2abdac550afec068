/*
 * Ranks download URLs by how their hosts have fared. Hosts with a recorded success rank first,
 * newest success on top; hosts still at priority 0 come next; demoted hosts rank last, newest
 * failure at the bottom. sortByPriority registers each host it sees with priority 0 and returns a
 * reordered copy, and onSuccess and onFail change only hosts registered that way. All access to
 * the host map and the two counters happens under lock.
 */
package com.zaltatro.common.filemanager.task;

import com.zaltatro.common.utils.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class HostPreference {
    private HashMap<String, DomainEntity> entries = new HashMap<String, DomainEntity>();
    /**
     * successSeq only grows and failSeq only falls. A success priority (1, 2, ...) is therefore
     * always above 0 and a failure priority (-1, -2, ...) always below it, and later events sit
     * further from 0.
     */
    private long successSeq = 0;
    private long failSeq = 0;
    private Object lock = new Object();
    
    public static class DomainEntity {
        public DomainEntity(String host, long priority) {
            this.host = host;
            this.priority = priority;
        }

        @Override
        public String toString() {
            return "DomainEntity{" + "host='" + host + '\'' + ", failCountByBus=" + failCount + ", priority=" + priority + '}';
        }

        public String host;
        public int failCount;
        public long priority;
    }

    public String[] sortByPriority(String[] urls) {
        if ((urls != null) && (urls.length != 0)) {
            final long[] prioritys = new long[urls.length];
            Integer[] index = new Integer[urls.length];
            
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                long priority = 0;
                try {
                    // A URL that cannot be parsed keeps priority 0 and registers no host.
                    URL urlSche = new URL(url);
                    String host = urlSche.getHost();
                    synchronized (lock) {
                    DomainEntity entity = entries.get(host);
                    if (entity == null) {
                        entity = new DomainEntity(host, 0);
                        entries.put(host, entity);
                    }
                    priority = entity.priority;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                index[i] = i;
                prioritys[i] = priority;
            }
            
            // 优先级高的排在前面
            Arrays.sort(index, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    // Sorts by descending priority. Arrays.sort on objects is stable, so URLs with
                    // equal priority keep their input order; hosts with priorities 2, 0 and -1
                    // come out in that order.
                    return (int) (prioritys[rhs] - prioritys[lhs]);
                }
            });

            String[] result = new String[urls.length];

            for (int i = 0; i < index.length; i++) {
                result[i] = urls[index[i]];
            }

            return result;
        } else {
            return null;
        }
    }

    public void onSuccess(String host) {
        DomainEntity entity = null;
        synchronized (lock) {
            entity = entries.get(host);
            if (entity != null) {
                entity.failCount = 0;
                // Clears the failure count and makes this host the newest success, which ranks it
                // above every other host.
                entity.priority =  ++successSeq;
            }
        }
        DebugLog.d("PreferHost", " succ, entity=" + entity);
    }

    public void onFail(String host, int failCause) {
        recordFail(host, failCause);
    }

    private void recordFail(String host, int failCause) {
        // A cause of -1 changes nothing. Cause 0 demotes the host only on its second failure since
        // the last success, and any other cause demotes it at once.
        if (failCause == -1) {
            return;
        }
        DomainEntity entity = null;
        synchronized (lock) {
            entity = entries.get(host);
            if (entity != null) {
                if (failCause == 0) {
                    entity.failCount ++;
                    if (entity.failCount >= 2) {
                        entity.priority = --failSeq;
                    }
                } else {
                    entity.priority = --failSeq;
                }
            }
        }
        DebugLog.d("PreferHost", " fail, entity=" + entity);
    }
}
