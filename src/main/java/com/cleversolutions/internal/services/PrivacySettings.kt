/*
 * Holds the GDPR, CCPA and COPPA choices and the server's privacy policy, and answers each
 * mediated network's privacy queries from them. Local values come from the setters, setUserConsent
 * and syncPrefs. applyServerData sets the policy and fills COPPA and CCPA while they are 0.
 * gdprState and ccpaState merge the policy, COPPA and the stored choice, and per-network metadata
 * overrides them in the queries.
 */
package com.cleversolutions.internal.services

import android.content.SharedPreferences
import android.util.Log
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.LogMessages
import com.cleversolutions.ads.mediation.MediationPrivacy
import com.cleversolutions.internal.AdRequestData
import com.cleversolutions.internal.mediation.NetworkName

class PrivacySettings : MediationPrivacy {
    /**
     * Codes are -1 unset, 1 consent and 2 no consent. _ccpa uses 1 for opted out of sale and 2 for
     * not opted out. _coppa uses 0 unset, 1 applies and 2 does not apply.
     */
    private var _gdpr = -1
    private var _coppa = 0
    private var _ccpa = -1
    private var _allowPersonalized = true
    private var _policy: String? = null

    /**
     * Metadata named after the normalized network, as in <net>_gdpr, wins: "1" or "true" in any
     * letter case means consent, and any other value means none. Without metadata, a gdprState of
     * 0 gives null.
     */
    override fun hasConsentGDPR(net: String): Boolean? {
        val prefName = NetworkName.normalize(net)
        return readPrefBoolean("${prefName}_gdpr") ?: when(gdprState) {
            1 -> true
            2 -> false
            else -> null
        }
    }

    override fun isAppliesCOPPA(net: String): Boolean? {
        return when(_coppa) {
            1 -> true
            2 -> false
            else -> null
        }
    }

    override fun isOutSaleCCPA(net: String): Boolean? {
        val prefName = NetworkName.normalize(net)
        return readPrefBoolean("${prefName}_ccpa") ?: when(ccpaState) {
            1 -> true
            2 -> false
            else -> null
        }
    }

    fun setCcpa(value: Int) {
        this._ccpa = value
    }

    fun getCcpa(): Int {
        return _ccpa
    }

    fun setGdpr(value: Int) {
        this._gdpr = value
    }

    fun getCoppa(): Int {
        return _coppa
    }

    /**
     * Checked in order: consent or the force policy give 1, the none or ccpa policy gives 0, COPPA
     * gives 2, then the stored value applies. For example, _gdpr 2 under policy gdpr gives 2.
     */
    val gdprState: Int get() {
        return if (_gdpr == 1 || _policy == "force") 1
        else if (_policy == "none" || _policy == "ccpa") 0
        else if (_coppa == 1) 2
        else if (_gdpr != -1) _gdpr
        else 0
    }

    /**
     * Mirrors gdprState with 2 meaning not opted out: force gives 2, none or gdpr gives 0, and
     * COPPA gives 1.
     */
    val ccpaState: Int get() {
        return if (_ccpa == 2 || _policy == "force") 2
        else if (_policy == "none" || _policy == "gdpr") 0
        else if (_coppa == 1) 1
        else if (_ccpa != -1) _ccpa
        else 0
    }

    fun getGdpr(): Int {
        return _gdpr
    }

    fun isPersonalizedAllowed(): Boolean {
        return _allowPersonalized
    }

    /**
     * Values still at their unset marker are loaded, defaulting to 0. Values already set are
     * staged on the editor, which the caller must apply.
     */
    fun syncPrefs(pref: SharedPreferences, editPref: SharedPreferences.Editor) {
        if (_gdpr == -1) {
            _gdpr = pref.getInt("privacy_gdpr", 0)
        } else {
            editPref.putInt("privacy_gdpr", _gdpr)
        }
        if (_ccpa == -1) {
            _ccpa = pref.getInt("privacy_ccpa", 0)
        } else {
            editPref.putInt("privacy_ccpa", _ccpa)
        }
        if (_coppa == 0) {
            _coppa = pref.getInt("privacy_coppa", 0)
        } else {
            editPref.putInt("privacy_coppa", _coppa)
        }
    }

    fun setCoppa(value: Int) {
        _coppa = value
    }

    fun applyServerData(data: AdRequestData) {
        if (data.privacyPolicy != null) {
            if (CASCore.instance.isDebugMode) {
                Log.d("CAS", "Server apply privacy policy: " + data.privacyPolicy)
            }
            _policy = data.privacyPolicy
        }

        val flags = data.privacyFlags

        // Flag 1 lets the server set COPPA and flag 2 gives its value, and flags 4 and 8 do the
        // same for CCPA. For example, flags 5 give COPPA 2 and CCPA 2.
        if (_coppa == 0 && flags and 1 == 1)
            _coppa = if (flags and 2 == 2) 1 else 2

        if (_ccpa == 0 && flags and 4 == 4)
            _ccpa = if (flags and 8 == 8) 1 else 2

        // Personalized ads need the server's 1, no COPPA and explicit GDPR consent; _gdpr 0 turns
        // them off.
        _allowPersonalized = data.personalized == 1 && _coppa != 1 && _gdpr == 1
    }

    fun setPrefInt(key: String, value: Int) {
        val context = CASCore.instance.contextService.contextOrNull
        if (context != null) {
            try {
                val prefsEditor = context.getPrefs().edit()
                prefsEditor.putInt(key, value)
                prefsEditor.apply()
            } catch (ex: Throwable) {
                ErrorLogger.log(ex, LogMessages.create("Edit CAS Prefs failed", ": "), "CAS", ex)
            }
        }
    }

    /**
     * The in-memory values change even when no context is available to persist them.
     */
    fun setUserConsent(consent: Boolean) {
        if (consent) {
            _gdpr = 1
            _ccpa = 2
        } else {
            _gdpr = 2
            _ccpa = 1
        }
        val context = CASCore.instance.contextService.contextOrNull
        if (context != null) {
            try {
                val prefsEditor = context.getPrefs().edit()
                prefsEditor.putInt("privacy_gdpr", _gdpr)
                prefsEditor.putInt("privacy_ccpa", _ccpa)
                prefsEditor.apply()
            } catch (ex: Throwable) {
                ErrorLogger.log(ex, LogMessages.create("Edit CAS Prefs failed", ": "), "CAS", ex)
            }
        }
    }

    /**
     * Absent metadata gives null, so callers fall back to the computed state.
     */
    private fun readPrefBoolean(name: String): Boolean? {
        return CASCore.instance.getMetadata(name)?.let {
            it == "1" || it.toBoolean()
        }
    }

    /**
     * True when the user has not yet chosen what the regulation that applies asks for: consent
     * under "gdpr", the sale of data under "ccpa". Never for children, nor under "force", which
     * takes consent as given.
     */
    fun shouldShowConsent(): Boolean = _coppa != 1 && when (_policy) {
        "gdpr" -> _gdpr == 0
        "ccpa" -> _ccpa == 0
        else -> false
    }

    fun getServerPolicy(): String? {
        return _policy
    }
}
