// Stand-in for Firebase's ktx entry point (the ktx package is not served, and Firebase needs a project's config).
package com.google.firebase.ktx

object Firebase
