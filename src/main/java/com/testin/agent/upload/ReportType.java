package com.testin.agent.upload;

/** Kinds of data that ReportSender sends; the name in lower case is the payload's type. */
public enum ReportType {
    SUB_APM
}
