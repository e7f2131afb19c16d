/*
 * Cleans a list of StateModel readings and returns a new list, leaving the caller's list
 * unchanged, though the model objects themselves are shared. It drops records flagged as dirty or
 * not synced. It then trims everything before the first sleep record and after the one record that
 * follows the last, and collapses runs of idle records. States 3 and 5 are treated as sleep and 4
 * as idle.
 */
package com.obneno.ring.bizzaroplus.utils;

import com.obneno.ring.bizzaroplus.model.StateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SleepUtils {
    public static final String TAG = SleepUtils.class.getSimpleName();
    public static final boolean DEBUG = false;
    public static final boolean USE_NEW_LOGIC = true;

    public static final boolean USE_FILTER_START       = false;
    public static final boolean USE_FILTER_END         = false;
    public static final boolean USE_FILTER_AWAKE       = true;
    public static final boolean USE_FILTER_FIRST_RESTLESS = false;
    public static final boolean USE_FILTER_REALTIME    = true;
    public static final boolean USE_FILTER_FAKE        = true;
    public static final boolean USE_FILTER_DUPLICATE   = false;
    public static final boolean USE_FILTER_TOTAL       = false;
    public static final boolean USE_FILTER_SETS        = false;
    public static final boolean USE_FILTER_IDLE        = false;

    public static final int     POSITIVE_TIME          = 9;
    public static final int     NEGATIVE_TIME          = 3;
    public static final int     IDLE_TIME              = 3;

    public static List<StateModel> filter(List<StateModel> models) {
        List<StateModel> _models = new ArrayList<>(models);
        List<Integer> removeIdx = new ArrayList<>();

        for (int i = 0; i < _models.size(); i++) {
            _models.get(i).getRecvTime();
            _models.get(i).getState();
        }

        // remove dirty data
        for (int i = 0; i < _models.size(); i++) {
            // A record counts as dirty only when both flags are 99.
            int sync = _models.get(i).getIsSync();
            int current = _models.get(i).getIsCurrent();
            if (99 == sync && 99 == current) {
                removeIdx.add(i);
            }
        }
        Collections.sort(removeIdx);
        // Removing from the highest index down keeps the remaining collected indices valid.
        for (int i = removeIdx.size() - 1; i >= 0; i--) {
            _models.remove((int) removeIdx.get(i));
        }
        removeIdx.clear();

        // remove sports and realtime data
        for (int i = 0; i < _models.size(); i++) {
            // Only records whose isSync is exactly 1 survive this pass.
            if (1 != _models.get(i).getIsSync()) {
                removeIdx.add(i);
            }
        }
        Collections.sort(removeIdx);
        for (int i = removeIdx.size() - 1; i >= 0; i--) {
            _models.remove((int) removeIdx.get(i));
        }
        removeIdx.clear();

        // remove leading records before the first sleep state
        int ni = 0;
        // If the first sleep record is at index 3, indices 2, 1 and 0 are removed; with no sleep
        // record, nothing is trimmed.
        for (int i = 0; i < _models.size(); i++) {
            int state = _models.get(i).getState();
            if (state == 3 || state == 5) {
                if (i != 0) {
                    ni = i;
                }
                break;
            }
        }
        if (ni > 0) {
            for (int i = ni - 1; i >= 0; i--)
                _models.remove(i);
        }

        ni = -1;
        // keep one extra record after the last sleep state, drop the rest
        for (int i = _models.size() - 1; i >= 0; i--) {
            int state = _models.get(i).getState();
            if (state == 3 || state == 5) {
                if ((i != _models.size() - 1) && (i != _models.size() - 2)) {
                    ni = i + 2;
                }
                break;
            }
        }
        if (ni != -1) {
            for (int i = _models.size() - 1; i >= ni; i--)
                _models.remove(i);
        }

        // collapse consecutive idle
        for (int i = 0; i < _models.size() - 1; i++) {
            if (i != _models.size() - 1) {
                if ((_models.get(i).getState() == 4) && (_models.get(i + 1).getState() == 4)) {
                    removeIdx.add(i + 1);
                }
            }
        }
        Collections.sort(removeIdx);
        for (int i = removeIdx.size() - 1; i >= 0; i--) {
            _models.remove((int) removeIdx.get(i));
        }
        removeIdx.clear();

        for (int i = 0; i < _models.size(); i++) {
            _models.get(i).getRecvTime();
            _models.get(i).getState();
        }
        return _models;
    }
}
