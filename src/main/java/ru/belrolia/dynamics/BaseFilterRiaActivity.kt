/*
 * Base screen that supplies a filter Bundle; insertion stays off unless a subclass overrides it.
 */
package ru.belrolia.dynamics

import android.os.Bundle

abstract class BaseFilterRiaActivity : BaseRiaActivity() {

    abstract val filterBundle: Bundle

    open fun isInsertionEnabled(): Boolean = false
}
