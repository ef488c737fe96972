/*
 * Builds splash and spinner configs from the settings JSON. A missing params, settings or section
 * gives a null config, while a missing key inside a section falls back to its default.
 */
package core

import config.RepeatMode
import config.SpinnerConfig
import config.SplashConfig

class PluginConfig(val splashConfig: SplashConfig?, val spinnerConfig: SpinnerConfig?) {
  companion object {
    fun from(params: PluginParams?) = PluginConfig(
      params?.settings?.optJSONObject("splash")?.run {
        // valueOf is case-sensitive and throws IllegalArgumentException for any name other than
        // ONCE or INFINITE.
        SplashConfig(optBoolean("validateSplash", true), RepeatMode.valueOf(optString("repeatMode", "ONCE")))
      },
      params?.settings?.optJSONObject("spinner")?.run { SpinnerConfig(optBoolean("enabled", true)) }
    )
  }
}
