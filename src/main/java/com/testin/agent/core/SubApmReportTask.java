/*
 * Wraps a SessionInfo's data in a "subapm" TimedEvent stamped with the current time and sends its
 * JSON as a SUB_APM report through a new ReportSender.
 */
package com.testin.agent.core;

import com.testin.agent.data.SessionInfo;
import com.testin.agent.data.TimedEvent;
import com.testin.agent.upload.ReportType;
import com.testin.agent.upload.sender.ReportSender;

class SubApmReportTask implements Runnable {
    final LifecycleTracker tracker;
    final SessionInfo info;

    SubApmReportTask(LifecycleTracker tracker, SessionInfo info) {
        this.tracker = tracker;
        this.info = info;
    }

    public void run() {
        TimedEvent event = new TimedEvent("subapm", System.currentTimeMillis());
        event.setData(this.info.getData());
        (new ReportSender()).send(ReportType.SUB_APM, event.toJson(), false);
    }
}
