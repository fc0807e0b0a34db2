/*
 * Holds helpers shared by the Yandex agents: building an ad request from the global CAS targeting
 * options, turning a Yandex load error into onAdFailedToLoad arguments, and reporting impression
 * revenue.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject

internal fun MediationAgent.createAdRequest(): AdRequest {
    val request = AdRequest.Builder()
    CAS.targetingOptions.apply {
        // Non-positive ages and gender values other than 1 or 2 are left unset on the request.
        if (age > 0) request.setAge(age.toString())
        if (gender == 1) request.setGender("male")
        else if (gender == 2) request.setGender("female")
        location?.also { request.setLocation(it) }
    }
    return request.build()
}

/**
 * Обрабатывает ошибки загрузки
 */
internal fun MediationAgent.handleLoadError(error: AdRequestError) {
    // Codes 2, 3 and 4 each get fixed arguments, and any other code forwards the SDK description
    // with 0.
    when (error.code) {
        2 ->
            onAdFailedToLoad(error.description, 6, 360f)
        3 ->
            onAdFailedToLoad("No connection", 2, 10f)
        4 ->
            onAdFailedToLoad("No Fill", 3)
        else -> onAdFailedToLoad(error.description, 0)
    }
}

/**
 * Prefers revenueUSD from the impression JSON. When that value is absent, not a number or
 * unparsable, it reports getCpm() / 1000 instead, so a CPM of 2.5 gives 0.0025.
 */
internal fun MediationAgent.trackRevenue(impression: ImpressionData?) {
    if (impression != null) {
        try {
            if (impression.rawData.isNotEmpty()) {
                val revenue = JSONObject(impression.rawData).optDouble("revenueUSD")
                if (!revenue.isNaN()) {
                    onAdRevenuePaid(revenue, 0)
                    return
                }
            }
        } catch (ex: Throwable) {
            warning("$ex")
        }
    }
    // Нет информации о доходе - пробуем получить ECPM
    onAdRevenuePaid(getCpm() / 1000.0, 0)
}
