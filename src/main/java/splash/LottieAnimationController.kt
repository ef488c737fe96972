package splash

import com.airbnb.lottie.LottieAnimationView
import api.AnimationController

class LottieAnimationController(private val animationView: LottieAnimationView) : AnimationController {
  override fun pause() {
    animationView.pauseAnimation()
  }

  /**
   * Resuming calls playAnimation, so playback restarts instead of continuing.
   */
  override fun resume() {
    animationView.playAnimation()
  }
}
