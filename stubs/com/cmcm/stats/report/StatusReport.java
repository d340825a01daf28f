package com.cmcm.stats.report;

import android.util.Log;

/**
 * Stand-in for the vendor statistics SDK's service-status report (no registry serves it). The
 * websocket client fills one per failure; report() writes it to the log instead of uploading it.
 */
public class StatusReport {

    private int operation;
    private int status;
    private String description;
    private String serviceId;

    public StatusReport setOperation(int operation) {
        this.operation = operation;
        return this;
    }

    public StatusReport setStatus(int status) {
        this.status = status;
        return this;
    }

    public StatusReport setDescription(String description) {
        this.description = description;
        return this;
    }

    public StatusReport setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public void report() {
        Log.i("StatusReport", "operation=" + operation + " status=" + status + " service="
                + serviceId + " " + description);
    }
}
