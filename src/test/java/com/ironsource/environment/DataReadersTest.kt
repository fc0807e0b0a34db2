/*
 * Checks the JSON that the auction, events and init readers build from device and app values. The
 * package info is edited through Robolectric's shadow package manager and then handed to
 * ContextProvider before any reader runs. The readers therefore see version 1.2 and the two
 * metadata entries. Only the auction result is checked for metadata and screen width. The events
 * and init results must match exact key sets.
 */
package com.ironsource.environment

import android.os.Build
import android.os.Bundle
import com.ironsource.environment.auction.AuctionDataReader
import com.ironsource.environment.events.EventsDataReader
import com.ironsource.environment.init.InitDataReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataReadersTest {

    @Test
    fun readersGiveTheirKeysWithDeviceValues() {
        val app = RuntimeEnvironment.getApplication()
        val meta = Bundle().apply { putBoolean("child", true); putInt("level", 3) }
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.versionName = "1.2"
        info.applicationInfo!!.metaData = meta
        ContextProvider.getInstance().updateAppContext(app)

        val auction = AuctionDataReader().read()!!
        assertEquals(app.packageName, auction.getString("bundleId"))
        assertEquals("1.2", auction.getString("appVer"))
        // Compared with a fixed 35, unlike the other device values, which are read from Build and
        // the display metrics.
        assertEquals(35, auction.getInt("apiLevel"))
        assertEquals(Build.MODEL, auction.getString("deviceModel"))
        assertEquals(app.resources.displayMetrics.widthPixels, auction.getInt("screenWidth"))
        val md = auction.getJSONObject("md")
        assertEquals(true, md.get("child"))
        // The Int metadata value is expected back as the Long 3L, and the Boolean as true.
        assertEquals(3L, md.get("level"))

        val events = EventsDataReader().read()!!
        // Set equality means neither events nor init may carry md, screen width or any other extra
        // key.
        assertEquals(
            setOf("bundleId", "appVer", "apiLevel", "deviceModel", "connectionType", "tz"),
            events.keys().asSequence().toSet())
        assertEquals(app.packageName, events.getString("bundleId"))

        val init = InitDataReader().read()!!
        assertEquals(
            setOf("bundleId", "appVer", "osVer", "apiLevel", "deviceModel", "deviceOEM", "lang", "tz"),
            init.keys().asSequence().toSet())
        assertEquals(Build.VERSION.RELEASE, init.getString("osVer"))
    }
}
