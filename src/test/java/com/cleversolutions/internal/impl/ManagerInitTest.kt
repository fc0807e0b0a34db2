/*
 * Tests manager initialization: settings fetched from a local backend and cached, the
 * no-connection path and its recovery, and the error and placeholder results. Each test reads
 * outcomes through a ConfigRecorder. Its list of configs shows both the data received and how many
 * times the completion listener fired. Each test uses different CAS ids, because initialize
 * returns the existing manager for an id already used.
 */
package com.cleversolutions.internal.impl

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Process
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.ConfigRecorder
import com.cleversolutions.internal.PlaceholderManager
import com.cleversolutions.internal.initBackendManager
import com.cleversolutions.internal.startActivity
import com.cleversolutions.internal.startBackend
import com.cleversolutions.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ManagerInitTest {
    private val activity = startActivity()

    @Test
    fun remoteSettingsAreLoadedSavedAndRestored() {
        val backend = startBackend("com.example.one" to "{\"zt\":\"USA\",\"zg\":1}")
        val listener = ConfigRecorder()
        val manager = initBackendManager(activity, backend, "com.example.one", listener)
        val config = listener.configs.single()
        assertNull(config.error)
        assertSame(manager, config.manager)
        // The "zt" value in the backend answer becomes the country code.
        assertEquals("USA", config.countryCode)
        assertTrue(config.isConsentRequired)
        // The backend reported the caller's address.
        assertEquals("127.0.0.1", (manager as ManagerImpl).settings.ip)
        // The answer was also saved: restoring it for this manager gives a cache that is still
        // valid and keeps the ISO3 country.
        val saved = AdRequestData.restore(activity, manager)
        assertTrue(saved.isCacheValid)
        assertEquals("USA", saved.countryCodeIso3)

        // A valid cache completes without asking the backend, which is gone.
        backend.stop()
        // Writes a cache for a second id directly; with the server stopped, DEU can only come from
        // this cache.
        AdRequestData.save(activity, "com.example.two", "{\"zt\":\"DEU\"}")
        val cached = ConfigRecorder()
        initBackendManager(activity, backend, "com.example.two", cached)
        assertEquals("DEU", cached.configs.single().countryCode)
    }

    @Test
    fun withoutConnectionListenersGetNoConnectionUntilOnline() {
        val backend = startBackend("com.example.three" to "{\"zt\":\"FRA\"}")
        val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(null)
        val listener = ConfigRecorder()
        CAS.buildManager().withCasId("com.example.three").withMediationExtras("settings_url", backend.url)
            .withCompletionListener(listener).initialize(activity)
        waitFor("no connection") { listener.configs.isNotEmpty() }
        // Without a connection, the listener is called with "No connection" and no settings.
        assertEquals("No connection", listener.configs.single().error)

        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        )
        // Restoring a Wi-Fi network is followed by the connectivity broadcast, which brings the
        // retry.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The same listener is called a second time, now without an error.
        waitFor("settings once online") { listener.configs.size == 2 }
        assertNull(listener.configs[1].error)
        assertEquals("FRA", listener.configs[1].countryCode)
    }

    @Test
    fun invalidSettingsUrlEndsWithTheError() {
        val listener = ConfigRecorder()
        // A settings url that cannot be parsed ends with the same "No connection" error as being
        // offline.
        CAS.buildManager().withCasId("com.example.six").withMediationExtras("settings_url", "not a url")
            .withCompletionListener(listener).initialize(activity)
        waitFor("configuration") { listener.configs.isNotEmpty() }
        assertEquals("No connection", listener.configs.single().error)
    }

    @Test
    fun initializationErrors() {
        // With no CAS ID and no listener, initialize throws.
        assertThrows(RuntimeException::class.java) { CAS.buildManager().initialize(activity) }

        val invalid = ConfigRecorder()
        // With a listener, the error goes to it instead, and a placeholder manager with the id
        // "Invalid" is returned.
        val placeholder = CAS.buildManager().withCompletionListener(invalid).initialize(activity)
        assertEquals("Invalid", placeholder.managerID)
        assertTrue(invalid.configs.single().error!!.startsWith("The CAS ID cannot be empty"))

        // A second initialize of one id gives the same manager and calls its listener once.
        val backend = startBackend("com.example.four" to "{}")
        val first = initBackendManager(activity, backend, "com.example.four")
        val again = ConfigRecorder()
        // A repeated id returns the first manager, and the new listener gets exactly one config.
        assertSame(first, CAS.buildManager().withCasId("com.example.four").withCompletionListener(again).initialize(activity))
        waitFor("idle") { true }
        assertEquals(1, again.configs.size)

        // Outside the main process only a placeholder comes back.
        val activityManager = shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // Reports this process under a ":remote" name, so the library sees itself outside the main
        // process.
        activityManager.setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            processName = activity.packageName + ":remote"
        }))
        val remote = ConfigRecorder()
        val other = CAS.buildManager().withCasId("com.example.five").withCompletionListener(remote).initialize(activity)
        assertTrue(other is PlaceholderManager)
        // The placeholder comes back without calling the listener.
        assertTrue(remote.configs.isEmpty())
    }
}
