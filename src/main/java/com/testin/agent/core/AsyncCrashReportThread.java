package com.testin.agent.core;

/** A custom report sent in the background; unlike a crash, it leaves CrashHandler2.reported as it was. */
class AsyncCrashReportThread extends CrashReportThread {

    AsyncCrashReportThread(CrashHandler2 owner, int level, String name, String message) {
        super(owner, level, name, message);
    }

    public void run() {
        boolean reported = owner.reported;
        super.run();
        owner.reported = reported;
    }
}
