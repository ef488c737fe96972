/*
 * Shows a Lottie splash animation over the host's root view and offers a Lottie spinner as a
 * progress view, each using its light or dark file according to night mode. load must run first:
 * it fills both configs and starts a background check that the raw animation files parse as JSON,
 * storing the results in volatile flags. animateSplashScreen and getProgressView read the flag for
 * the current mode and skip the animation when its check failed. Otherwise the splash calls
 * onFinished after one play, or in infinite mode once playback first starts.
 */
package splash

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.widget.FrameLayout
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import core.PluginConfig
import core.PluginParams
import core.SplashPluginBase
import api.ProgressHandle
import api.SplashCallback
import config.RepeatMode
import config.SplashConfig
import config.SpinnerConfig
import provider.ViewProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class LottieSplashPlugin : SplashPluginBase() {
  private lateinit var splashConfig: SplashConfig
  private lateinit var spinnerConfig: SpinnerConfig
  private var callback: SplashCallback? = null
  /**
   * All four flags start true and only the background validation changes them, so a file counts as
   * valid until its check fails; skipped or unfinished validation does not hold the animation back.
   */
  @Volatile private var splashLightValid = true
  @Volatile private var splashDarkValid = true
  @Volatile private var spinnerLightValid = true
  @Volatile private var spinnerDarkValid = true
  /**
   * Runs the validation job on the IO dispatcher; the SupervisorJob keeps one failed child from
   * cancelling the scope.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /**
   * Returns null when the spinner is off or the current mode's file failed its check;
   * spinnerConfig is lateinit, so calling this before load throws
   * UninitializedPropertyAccessException.
   */
  override fun getProgressView(activity: Activity): ProgressHandle? {
    if (!spinnerConfig.enabled) {
      return null
    }
    val isDarkMode = isDarkMode(activity)
    if ((isDarkMode && spinnerDarkValid.not()) || (isDarkMode.not() && spinnerLightValid.not())) {
      val mode = if (isDarkMode) "Dark" else "Light"
      Log.e(TAG, "getProgressView: Failed to load animation. Spinner animation file ($mode) is corrupted.")
      return null
    }
    // Inflated with a null parent, so the caller receives a detached view and must attach it
    // itself.
    val spinnerView = activity.layoutInflater.inflate(R.layout.spinner, null) as LottieAnimationView
    val controller = LottieAnimationController(spinnerView)
    return ProgressHandle(spinnerView, controller)
  }

  override fun load(params: PluginParams?) {
    super.load(params)
    val config = PluginConfig.from(params)
    splashConfig = config.splashConfig ?: SplashConfig()
    spinnerConfig = config.spinnerConfig ?: SpinnerConfig()
    // Validation runs only when an application context is supplied; without one every flag stays
    // true.
    params?.applicationContext?.let { context ->
      scope.launch {
        if (splashConfig.validateSplash) {
          validateSplashAnimations(context)
        }
        if (spinnerConfig.enabled) {
          validateSpinnerAnimations(context)
        }
      }
    }
  }

  override fun animateSplashScreen(activity: Activity, viewProvider: ViewProvider, callback: SplashCallback?) {
    this.callback = callback
    val isDarkMode = isDarkMode(activity)
    // When the current mode's file failed its check, the animation is skipped and the caller is
    // released at once through onFinished.
    if ((isDarkMode && splashDarkValid.not()) || (isDarkMode.not() && splashLightValid.not())) {
      val mode = if (isDarkMode) "Dark" else "Light"
      Log.e(TAG, "animateSplashScreen: Failed to load animation. Splash animation file ($mode) is corrupted.")
      callback?.onFinished()
      return
    }
    val splashView = activity.layoutInflater.inflate(R.layout.splash, null) as FrameLayout
    val lottieAnimationView = splashView.findViewById<LottieAnimationView>(R.id.animation_view)
    lottieAnimationView.setIgnoreDisabledSystemAnimations(true) // plays even when system animations are disabled
    lottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {
        // In infinite mode the caller is released as soon as playback first starts, while the
        // animation keeps looping.
        if (splashConfig.repeatMode == RepeatMode.INFINITE && lottieAnimationView.repeatCount == 0) {
          callback?.onFinished()
        }
      }

      override fun onAnimationEnd(animation: Animator) {
        if (splashConfig.repeatMode == RepeatMode.ONCE) { // end now if the option is an animation once
          callback?.onFinished()
        } else {
          // ValueAnimator.INFINITE is -1, so on this replay the repeatCount == 0 check in
          // onAnimationStart fails and onFinished is not called a second time.
          lottieAnimationView.repeatCount = ValueAnimator.INFINITE // continue for longer
          lottieAnimationView.playAnimation()
        }
      }

      override fun onAnimationCancel(animation: Animator) {}

      override fun onAnimationRepeat(animation: Animator) {}
    })
    val rootView = viewProvider.rootView as FrameLayout
    // The root's other children are removed only after the composition has loaded, so they stay in
    // place until then.
    lottieAnimationView.addLottieOnCompositionLoadedListener { composition ->
      removeOtherViews(rootView, splashView, composition)
    }
    rootView.addView(splashView)
    lottieAnimationView.playAnimation()
  }

  private fun removeOtherViews(rootView: FrameLayout, view: FrameLayout, composition: LottieComposition) {
    // children is a lazy sequence over the live layout; toList copies it so that removing views
    // does not change it while it is walked.
    rootView.children
      .filter { it != view }
      .toList()
      .forEach { rootView.removeView(it) }
  }

  private suspend fun validateSplashAnimations(context: Context) {
    splashLightValid = verifyJsonResource(context, R.raw.splash_light)
    splashDarkValid = verifyJsonResource(context, R.raw.splash_dark)
  }

  private suspend fun validateSpinnerAnimations(context: Context) {
    spinnerLightValid = verifyJsonResource(context, R.raw.spinner_light)
    spinnerDarkValid = verifyJsonResource(context, R.raw.spinner_dark)
  }

  /**
   * Keeps only the night bits of uiMode; only UI_MODE_NIGHT_YES counts as dark, so NO and
   * UNDEFINED both select the light file.
   */
  fun isDarkMode(context: Context): Boolean {
    return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
  }

  /**
   * Yields true when the whole raw resource parses as a JSON object or array; any other content,
   * or an exception while opening or reading it, yields false.
   */
  suspend fun verifyJsonResource(context: Context, resourceId: Int): Boolean {
    return withContext(Dispatchers.IO) {
      try {
        val jsonString = context.resources.openRawResource(resourceId)
          .bufferedReader().use { it.readText() }
        runCatching { JSONObject(jsonString) }.isSuccess || runCatching { JSONArray(jsonString) }.isSuccess
      } catch (e: Exception) {
        Log.e(TAG, "Error verifying JSON file", e)
        false
      }
    }
  }

  companion object {
    private const val TAG = "LottiePlugin"
  }
}
