package com.testin.agent;

/** Set as CrashHandler2.userExceptionHandler: called after a crash was reported, instead of the previous handler. */
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
