package com.lorsara.runningseven.stub;

/** Stand-in server paths: see StandInServer. */
class CheckApi {

	static void register(StandInServer s) {
	}
}
