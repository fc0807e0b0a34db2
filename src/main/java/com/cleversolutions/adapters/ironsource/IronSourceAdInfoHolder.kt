package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

/**
 * A LevelPlay agent: the ad info of its loaded ad, and the settings entry of the demand network
 * that won it (null when the settings have none), which names the agent's network.
 */
internal interface IronSourceAdInfoHolder {
    var mediationInfo: MediationInfo?
    var adInfo: AdInfo?
}
