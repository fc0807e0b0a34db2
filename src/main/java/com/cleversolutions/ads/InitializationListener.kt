/*
 * Receives the result of a manager's initialization as an InitialConfiguration.
 */
package com.cleversolutions.ads

interface InitializationListener {
    fun onCASInitialized(config: InitialConfiguration)
}
