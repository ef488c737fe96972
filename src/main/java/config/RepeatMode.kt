/*
 * Sets whether the splash animation plays one time or loops without end.
 */
package config

enum class RepeatMode { ONCE, INFINITE }
