/*
 * Single-method callback a splash plugin calls to signal it has finished; a lambda can implement
 * it.
 */
package api

fun interface SplashCallback {
  fun onFinished()
}
