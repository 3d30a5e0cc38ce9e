package util.logging

import android.util.Log

// The app's one logger, writing to logcat under a single tag.
fun log(message: String) {
    // Debug level, all under one tag, so the app's lines can be filtered in logcat.
    Log.d("TeaDiary", message)
}
