/*
 * Checks the agent's startup, crash capture and report sending against the test server's agent
 * data and its agent_devices and agent_reports tables. startAgent sets AgentApplication's static
 * context and config and starts the asynchronous init, and tests wait on
 * AgentApplication.initialized before acting. Crashes are thrown on a fresh thread so that the
 * default uncaught handler sees them, and report looks up posted rows by type and text. newProcess
 * clears the CrashHandler2 singleton, the default handler and the initialized flag, so a second
 * start within one test behaves like a new process.
 */
package com.testin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import com.alibaba.fastjson.JSONObject;
import com.lorsara.runningseven.StandIn;
import com.lorsara.runningseven.stub.StandInServer;
import com.testin.agent.core.AgentApplication;
import com.testin.agent.core.CrashHandler2;
import com.testin.agent.core.TestinAgentInitializer;
import com.testin.agent.data.Payload;
import com.testin.agent.storage.ReportStore;
import com.testin.agent.util.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	private StandInServer server;
	private Application app;
	/**
	 * The default handler from before any agent start, restored between starts and after each
	 * test.
	 */
	private Thread.UncaughtExceptionHandler jvmHandler;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		newProcess();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		server.stop();
	}

	@Test
	public void startRegistersAndAppliesTheSwitches() throws Exception {
		// A crash switch of -1 in the server's reply leaves crash capture off, so no CrashHandler2
		// becomes the default handler.
		sw().put("crash", -1);
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		assertEquals("key-1", server.rows("agent_devices").get(0).getString("ak"));
		assertEquals(30000, SettingsUtils.getTimeout(app));
		assertFalse(AgentApplication.config.isOpenCrash());
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler2);
	}

	@Test
	public void startWithoutPermissionStops() throws Exception {
		// With only this permission declared, init logs its failure and registers no device.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
				new String[] {"android.permission.ACCESS_NETWORK_STATE"};
		startAgent();
		StandIn.waitFor(() -> ShadowLog.getLogsForTag("TestinAgent").stream()
				.anyMatch(l -> l.msg.equals("TestinAgent Init Failed.")));
		assertFalse(AgentApplication.initialized);
		assertTrue(server.rows("agent_devices").isEmpty());
	}

	@Test
	public void crashOfflineIsStoredAndSentWithTheNextCrash() throws Exception {
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo mobile = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, the crash report is kept on the device instead of being sent.
		net.setActiveNetworkInfo(null);
		crash("first crash");
		assertTrue(server.rows("agent_reports").isEmpty());

		net.setActiveNetworkInfo(mobile);
		// In the restarted "process", the next crash sends the stored report along with its own;
		// the stored one still records net "none" from when it happened.
		newProcess();
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		crash("second crash");
		assertNotNull(report("submit", "second crash"));
		assertNotNull(report("submit", "first crash"));
		assertEquals("none", report("submit", "first crash").getJSONObject("data").getString("net"));
	}

	@Test
	public void reportModeOneOnlyStores() throws Exception {
		// With report mode 1 from the server, a crash is stored but not posted.
		server.data.getJSONObject("agent").put("po", 1);
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		crash("kept crash");
		assertTrue(server.rows("agent_reports").isEmpty());
		assertNotNull(new ReportStore(app).loadPending());
	}

	@Test
	public void wifiOnlyOffWifiStores() throws Exception {
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		// Robolectric's default active network is not Wi-Fi, so the report waits in the store.
		AgentApplication.config.setReportOnlyWifi(true);
		crash("mobile crash");
		assertTrue(server.rows("agent_reports").isEmpty());
		assertNotNull(new ReportStore(app).loadPending());
	}

	@Test
	public void reportStoredWhileHistoryIsSentIsKept() throws Exception {
		SettingsUtils.prefs(app).edit().putString("mc", "2").commit();
		ReportStore sender = new ReportStore(app);
		for (String name : new String[] {"a", "b"}) {
			sender.add(payload(name));
		}
		// This store loads a and b as the batch being sent; c is added by another store before
		// that send succeeds.
		sender.loadPending();
		new ReportStore(app).add(payload("c"));
		// Clearing the sent batch must not drop c, which arrived after the batch was loaded.
		sender.onSendSuccess(-1);
		assertTrue(new ReportStore(app).loadPending().toJson().getString("data").contains("\"c\""));
	}

	@Test
	public void customReportsAndAgentErrorsAreSent() throws Exception {
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		CrashHandler2 handler = CrashHandler2.getInstance(app);
		// reportSync has posted by the time it returns, so no wait is needed, unlike reportAsync
		// below.
		handler.reportSync(1, "sync report", "first");
		assertNotNull(report("submit", "sync report"));
		handler.reportAsync(1, "async report", "second");
		StandIn.waitFor(() -> report("submit", "async report") != null);
		// Errors inside the agent itself are sent with the type sdkcatch.
		CrashHandler2.reportException(new IllegalStateException("agent bug"));
		assertNotNull(report("sdkcatch", "agent bug"));
	}

	@Test
	public void activityVisitIsSentAsApmEvent() throws Exception {
		startAgent();
		StandIn.waitFor(() -> AgentApplication.initialized);
		// Pausing any activity is enough to post a sub_apm event naming its class.
		Robolectric.buildActivity(Activity.class).setup().pause();
		StandIn.waitFor(() -> report("sub_apm", "android.app.Activity") != null);
		assertEquals("subapm", report("sub_apm", "").getJSONObject("data").getString("name"));
	}

	/** The README example. */
	private void startAgent() {
		// The static context and config must be in place before startInitAsync runs.
		AgentApplication.appContext = app;
		AgentApplication.config = new TestinAgentConfig("key-1", "test");
		new TestinAgentInitializer().startInitAsync(app);
	}

	private void newProcess() throws Exception {
		// Clears the private static singleton, so getInstance builds a fresh handler.
		Field instance = CrashHandler2.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		AgentApplication.initialized = false;
	}

	private void crash(final String message) throws Exception {
		// The throw happens on its own thread, so it reaches the default uncaught handler without
		// failing the test thread; join waits until the handler has finished.
		Thread host = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		host.start();
		host.join();
	}

	private Payload payload(String data) {
		Payload p = new Payload();
		p.setType("submit");
		p.setData(data);
		return p;
	}

	private JSONObject sw() {
		// The switches sit under agent.data.sw in the server's data.
		return server.data.getJSONObject("agent").getJSONObject("data").getJSONObject("sw");
	}

	/**
	 * Returns the first row whose type matches and whose data contains the text, or null if none
	 * does; an empty text matches any row of that type.
	 */
	private JSONObject report(String type, String text) {
		for (JSONObject r : server.rows("agent_reports")) {
			if (r.getString("type").equals(type) && r.getString("data").contains(text)) {
				return r;
			}
		}
		return null;
	}
}
