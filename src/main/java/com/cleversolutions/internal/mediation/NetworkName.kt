package com.cleversolutions.internal.mediation

import java.util.Locale

internal object NetworkName {
    /**
     * The networks whose adapters may be in the build, as the settings name them. The adapter of
     * a network is the class com.cleversolutions.adapters.<name>Adapter.
     */
    val all = arrayOf("AdMob", "InMobi", "IronSource", "Vungle", "Yandex")

    /**
     * The network's prefix of mediation extras, such as "inmobi" for "InMobi".
     */
    @JvmStatic
    fun normalize(net: String): String = net.lowercase(Locale.ENGLISH)
}
