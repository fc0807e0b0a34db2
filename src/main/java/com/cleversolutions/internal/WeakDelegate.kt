package com.cleversolutions.internal

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * A read-only property that holds its value weakly: null once the value is collected.
 */
internal class WeakDelegate<T>(private val reference: WeakReference<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()
}
