/*
 * Contract for splash plugins. load takes settings and does nothing by default, while subclasses
 * animate the splash over a provided root and may return a null spinner handle.
 */
package core

import android.app.Activity
import api.ProgressHandle
import api.SplashCallback
import provider.ViewProvider

abstract class SplashPluginBase {
  open fun load(params: PluginParams?) {}

  abstract fun animateSplashScreen(activity: Activity, viewProvider: ViewProvider, callback: SplashCallback?)

  abstract fun getProgressView(activity: Activity): ProgressHandle?
}
