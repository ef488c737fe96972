/*
 * Demo host that shows a text layout, covers it with the plugin's splash, and adds the spinner to
 * the same layout once the splash callback fires. The handle is kept so that onPause and onResume
 * can pause and resume the spinner. Until the callback runs the handle is null, and both calls do
 * nothing.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import api.ProgressHandle
import core.PluginParams
import org.json.JSONObject
import provider.ViewProvider
import splash.LottieSplashPlugin

class ExampleActivity : Activity() {
  private val plugin = LottieSplashPlugin()
  private var handle: ProgressHandle? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val layout = FrameLayout(this)
    layout.addView(TextView(this).apply { text = "Example content" })
    setContentView(layout)
    // An absent settings extra gives null JSON, while malformed JSON makes the JSONObject
    // constructor throw.
    plugin.load(PluginParams(applicationContext, intent.getStringExtra("settings")?.let(::JSONObject)))
    plugin.animateSplashScreen(this, ViewProvider(layout)) {
      handle = plugin.getProgressView(this)?.also { layout.addView(it.view) }
    }
  }

  override fun onPause() {
    super.onPause()
    handle?.controller?.pause()
  }

  override fun onResume() {
    super.onResume()
    handle?.controller?.resume()
  }
}
