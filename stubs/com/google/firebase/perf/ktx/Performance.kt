// Stand-in for Firebase Performance's ktx calls: a trace takes the time between start and stop and logs it.
package com.google.firebase.perf.ktx

import android.os.SystemClock
import android.util.Log
import com.google.firebase.ktx.Firebase

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance

object FirebasePerformance {
    fun newTrace(name: String) = Trace(name)
}

class Trace(val name: String) {
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        Log.d("FirebasePerformance", "trace $name: ${SystemClock.elapsedRealtime() - startedAt} ms")
    }
}
