package com.valnonor.sdk.ui

import androidx.fragment.app.FragmentActivity

/** The SDK's screens. */
abstract class BaseActivity : FragmentActivity() {
    // Returns true when called again within the given number of seconds
    abstract fun isRepeatClick(sec: Int): Boolean
}
