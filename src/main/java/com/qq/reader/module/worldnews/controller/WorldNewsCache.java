/*
 * Holds incoming news in memory, keeps only the first model seen per bill number, and after each
 * new one picks the newest model that passes its filters and hands it to WorldNewsManager, while a
 * ReaderIOTask saves the new model through WorldNewsDatabase. getNextModel sorts the shared list
 * newest first, then filters it by the stored last create time, the blocked bill numbers and age.
 * Blocked ids are read from the AppConfig string once, in the constructor, and afterwards live in
 * the in-memory set until clearBlockedIds empties both.
 */
package com.qq.reader.module.worldnews.controller;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.worldnews.model.WorldNewsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorldNewsCache {
    private List<WorldNewsModel> models = Collections.synchronizedList(new ArrayList<WorldNewsModel>());
    /**
     * Bill numbers ever passed to addModel; nothing removes them, so a repeat of an old bill is
     * ignored even long after its model was handled.
     */
    private Set<String> processedOrderIds = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> blockedIds = Collections.synchronizedSet(new HashSet<String>());

    public WorldNewsCache() {
        loadBlockedIds();
    }

    public void addModel(final WorldNewsModel worldNewsModel) {
        if (worldNewsModel == null) {
            return;
        }
        String orderId = worldNewsModel.getBillno();
        if (!processedOrderIds.contains(orderId)) {
            processedOrderIds.add(orderId);
            models.add(worldNewsModel);
            // The model handed on is the newest in the list, not necessarily the one just added:
            // with a cached ctime 200 and a new ctime 150, the ctime 200 model goes to the manager
            // if it passes the filters.
            WorldNewsModel tmp = getNextModel();
            if (tmp != null) {
                WorldNewsManager.getInstance().onModelReceived(tmp);
            }
            //persist this new loaded model
            ReaderIOTask io = new ReaderIOTask() {
                @Override
                public void run() {
                    WorldNewsDatabase.getInstance().saveModel(worldNewsModel);
                }
            };
            // The save is queued whether or not a model was forwarded, so blocked or stale news
            // still reaches the database, and saveModel itself skips a bill number that is already
            // stored.
            TaskScheduler.getInstance().addTask(io);
        }
    }

    public WorldNewsModel getNextModel() {
        if (models.size() == 0) {
            return null;
        }
        // Sorts the shared list in place, largest ctime first, so index 0 is the newest; equal
        // ctimes keep their relative order because Collections.sort is stable.
        Collections.sort(models, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCtime((WorldNewsModel) lhs, (WorldNewsModel) rhs);
            }

            public int compareByCtime(WorldNewsModel lhs, WorldNewsModel rhs) {
                long lhsCtime = lhs.getCtime();
                long rhsCtime = rhs.getCtime();
                if (lhsCtime < rhsCtime) {
                    return 1;
                } else if (lhsCtime > rhsCtime) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        WorldNewsModel worldNewsModel = models.get(0);

        long lastCtime = AppConfig.WorldNewsSetting.getLastCtime();
        long currentCtime = worldNewsModel.getCtime();
        // A ctime equal to the stored value still passes, so the same newest model can come back
        // on every call until a newer one arrives, and repeats are filtered in the manager. E.g.
        // with 500 stored, ctime 400 gives null, 500 passes, and 600 passes and stores 600.
        if (currentCtime < lastCtime) {
            return null;
        } else if (currentCtime > lastCtime){
            // The stored time moves forward before the block and age checks, so a blocked or
            // day-old newest model still raises it and hides older ones.
            AppConfig.WorldNewsSetting.setLastCtime(currentCtime);
        }
        String orderId = worldNewsModel.getBillno();
        if (blockedIds.contains(orderId)) {
            return null;
        }
        //超过一天的消息不展示
        long now = System.currentTimeMillis();
        // ctime is measured against System.currentTimeMillis, so it must be epoch milliseconds for
        // this window to hold.
        if (now - currentCtime > 86400000L) {
            return null;
        }
        return worldNewsModel;
    }

    public String getConfigBlockedIds() {
        String str = AppConfig.WorldNewsSetting.getBlockedIdsConfig();
        return str;
    }

    /**
     * Parses the config as comma-separated ids: "a,b" adds a and b, and a value with no comma is
     * added whole; null or empty config adds nothing. String.split drops trailing empty pieces but
     * keeps inner ones, so "a,,b" also adds an empty id.
     */
    private void loadBlockedIds() {
        String str = getConfigBlockedIds();
        if (!TextUtils.isEmpty(str)) {
            if (str.contains(",")) {
                String[] strings = str.split(",");
                if (strings != null && strings.length > 0) {
                    for (int i = 0; i < strings.length; i++) {
                        blockedIds.add(strings[i]);
                    }
                }
            } else {
                blockedIds.add(str);
            }
        }
    }

    /**
     * Returns the live synchronized set, so changes a caller makes to it take effect in the next
     * getNextModel.
     */
    public Set<String> getBlockedIds() {
        return blockedIds;
    }

    /**
     * Empties memory and config together, so a cache built later loads no ids either.
     */
    public void clearBlockedIds() {
        blockedIds.clear();
        AppConfig.WorldNewsSetting.setBlockedIdsConfig("");
    }
}
