package com.testin.agent.data;

import java.util.HashMap;

/** Facts about the device and the host app, put into the register info and every report. */
public class StatsHolder extends HashMap<String, Object> {
}
