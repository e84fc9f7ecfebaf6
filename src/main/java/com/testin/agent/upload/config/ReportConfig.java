package com.testin.agent.upload.config;

/** How often (ms) ServiceStarter sends the pending reports; the register reply's rperiod sets it. */
public class ReportConfig {
    public static long reportPeriod = 600000L;
}
