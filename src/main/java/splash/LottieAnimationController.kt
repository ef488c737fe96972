/*
 * Adapts a LottieAnimationView to the AnimationController interface by forwarding pause and resume
 * straight to the view.
 */
package splash

import com.airbnb.lottie.LottieAnimationView
import api.AnimationController

class LottieAnimationController(private val animationView: LottieAnimationView) : AnimationController {
  override fun pause() {
    animationView.pauseAnimation()
  }

  override fun resume() {
    animationView.resumeAnimation()
  }
}
