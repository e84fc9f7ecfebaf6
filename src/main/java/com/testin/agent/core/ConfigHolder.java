package com.testin.agent.core;

import java.util.HashMap;

/** Settings of the register reply, held until SettingsUtils.applyConfig() stores them. */
public class ConfigHolder extends HashMap<String, String> {
}
