package com.lorsara.runningseven.stub;

/** Stand-in server paths: see StandInServer. */
class WorkApi {

	static void register(StandInServer s) {
	}
}
