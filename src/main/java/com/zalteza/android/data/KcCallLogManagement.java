/*
 * Returns CoreService's static call-log list itself, so callers share it and see its changes.
 */
package com.zalteza.android.data;

import android.content.Context;

import com.zalteza.android.service.CoreService;

import java.util.List;

/**
 * The call log, grouped by number (loaded and kept by CoreService).
 */
public class KcCallLogManagement {

    public static List getCallLogs(Context context) {
        return CoreService.callLogs;
    }
}
