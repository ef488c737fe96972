/*
 * Splash and spinner options, whose defaults equal those PluginConfig uses for missing JSON keys.
 */
package config

class SplashConfig(val validateSplash: Boolean = true, val repeatMode: RepeatMode = RepeatMode.ONCE)

class SpinnerConfig(val enabled: Boolean = true)
