/*
 * Builds one crash report for CrashHandler2.reportSync and, based on the stored report mode, sends
 * it (0) or only saves it locally (1). In both cases owner.reported is set in finally, which
 * releases the waiting caller. Any other mode does nothing.
 */
package com.testin.agent.core;

import com.testin.agent.storage.ReportData;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SettingsUtils;

class CrashReportThread extends Thread {
    final CrashHandler2 owner;
    final int errorType;
    final String tag;
    final String message;

    CrashReportThread(CrashHandler2 owner, int errorType, String tag, String message) {
        this.owner = owner;
        this.errorType = errorType;
        this.tag = tag;
        this.message = message;
    }

    public void run() {
        ReportData report = ReportUtils.create(this.owner.context, this.errorType, 10, "", this.tag, this.message);
        int reportMode = SettingsUtils.getReportMode(this.owner.context);
        switch (reportMode) {
            case 0: {
                try {
                    this.owner.sendReport(report);
                } catch (Exception e) {
                    CrashHandler2.reportException(e);
                } finally {
                    this.owner.reported = true;
                }
                break;
            }
            case 1: {
                //只存储crash到本地
                try {
                    ReportUtils.save(this.owner.context, report);
                } catch (Exception e) {
                    CrashHandler2.reportException(e);
                } finally {
                    this.owner.reported = true;
                }
                break;
            }
            default:
                break;
        }

        // No Runnable was passed to this Thread, so this call does nothing.
        super.run();
    }
}
