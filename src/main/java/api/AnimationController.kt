/*
 * Lets a holder pause and resume a running progress animation.
 */
package api

interface AnimationController {
  fun pause()
  fun resume()
}
