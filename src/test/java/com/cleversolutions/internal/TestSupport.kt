package com.cleversolutions.internal

import android.app.Activity
import android.os.Looper
import backend.MediationBackend
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs what the SDK posted: the worker thread's queue, then the main looper's, a few rounds.
 */
fun idle(rounds: Int = 5) {
    repeat(rounds) {
        val latch = CountDownLatch(1)
        CASHandler.post { latch.countDown() }
        latch.await(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Idles until the condition holds; real time passes for network and IO threads.
 */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        idle(1)
        Thread.sleep(10)
    }
}

fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * A settings document's network entry.
 */
fun network(net: String, vararg settings: Pair<String, String>) =
    "{\"net\":\"$net\",\"id\":\"${net}_${settings.firstOrNull()?.second}\",\"settings\":{" +
            settings.joinToString(",") { "\"${it.first}\":\"${it.second}\"" } + "}}"

/**
 * Records a show's events; a paid impression as its revenue per impression in USD.
 */
class PaidRecorder : AdPaidCallback {
    val events = ArrayList<String>()
    override fun onShown(ad: AdStatusHandler) { events += "shown ${ad.network}" }
    override fun onAdRevenuePaid(ad: AdStatusHandler) { events += "paid %.6f".format(ad.cpm / 1000) }
    override fun onShowFailed(message: String) { events += "failed $message" }
    override fun onClicked() { events += "clicked" }
    override fun onComplete() { events += "complete" }
    override fun onClosed() { events += "closed" }
}

class ConfigRecorder : InitializationListener {
    val configs = ArrayList<InitialConfiguration>()
    override fun onCASInitialized(config: InitialConfiguration) {
        configs.add(config)
    }
}

/**
 * Initializes a manager in test mode whose waterfall is the given networks (and bidding, the
 * bidding networks), and waits for its configuration.
 */
fun initTestManager(
    activity: Activity, vararg networks: String, id: String = "demo", bidding: List<String> = emptyList(),
    listener: ConfigRecorder = ConfigRecorder()
): MediationManager {
    val data = "{\"ze\":[${networks.joinToString(",")}],\"zi\":[${bidding.joinToString(",")}]}"
    val manager = CAS.buildManager().withCasId(id).withTestAdMode(true)
        .withMediationExtras("testMediationData", data)
        .withCompletionListener(listener)
        .initialize(activity)
    waitFor("initialization") { listener.configs.isNotEmpty() }
    return manager
}

/**
 * A stand-in backend on this machine that serves the given settings documents by manager id.
 */
fun startBackend(vararg documents: Pair<String, String>): MediationBackend {
    val dir = Files.createTempDirectory("settings").toFile()
    for ((id, json) in documents) File(dir, "$id.json").writeText(json)
    return MediationBackend(dir).start()
}

/**
 * Initializes a manager, not in test mode, from the backend's settings document for the id.
 */
fun initBackendManager(
    activity: Activity, backend: MediationBackend, id: String, listener: ConfigRecorder = ConfigRecorder()
): MediationManager {
    val manager = CAS.buildManager().withCasId(id)
        .withMediationExtras("settings_url", backend.url)
        .withCompletionListener(listener)
        .initialize(activity)
    waitFor("initialization") { listener.configs.isNotEmpty() }
    return manager
}
