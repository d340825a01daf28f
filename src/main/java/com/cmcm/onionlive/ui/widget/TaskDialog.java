package com.cmcm.onionlive.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.cmcm.onionlive.executor.TaskConfig;

public abstract class TaskDialog extends ProgressDialog {

    /**
     * One shared config for every subclass, built once when the class loads.
     */
    public static final TaskConfig config = new TaskConfig(1, 2, 8, 10);

    protected TaskDialog(Context context) {
        super(context);
    }
}
