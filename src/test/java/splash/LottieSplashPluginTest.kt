/*
 * Robolectric tests drive LottieSplashPlugin through real views and advance the main looper to
 * simulate elapsed time. They check which raw animation a view holds, whether it animates, and how
 * often the finish callback ran.
 */
package splash

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import core.PluginParams
import example.ExampleActivity
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import provider.ViewProvider

@RunWith(RobolectricTestRunner::class)
class LottieSplashPluginTest {
  /**
   * Frame callbacks follow the looper clock, and the direct executor loads compositions
   * synchronously, so idle alone advances playback.
   */
  init {
    ShadowChoreographer.setPaused(true)
    LottieTask.EXECUTOR = Executor(Runnable::run)
  }

  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val root = FrameLayout(activity)
  private var finished = 0

  /**
   * Advances time in 20 ms steps, so idle(500) runs 25 steps and idle(10) runs none.
   */
  private fun idle(millis: Int) = repeat(millis / 20) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

  private fun plugin(settings: String? = null) =
    LottieSplashPlugin().apply { load(PluginParams(activity, settings?.let(::JSONObject))) }

  private fun assertPlays(rawRes: Int, view: LottieAnimationView) {
    assertEquals(LottieCompositionFactory.fromRawResSync(activity, rawRes).value.toString(), view.composition.toString())
    assertTrue(view.isAnimating)
  }

  /**
   * A placeholder child lets callers check that the splash replaces existing content. The splash
   * view is looked up after 500 ms.
   */
  private fun animate(settings: String? = null): LottieAnimationView {
    root.addView(View(activity))
    activity.setContentView(root)
    plugin(settings).animateSplashScreen(activity, ViewProvider(root)) { finished++ }
    idle(500)
    return root.findViewById(R.id.animation_view)
  }

  /**
   * The finish callback must not run within 500 ms, and must run exactly once by 2000 ms.
   */
  private fun assertSplashPlaysOnceOverRoot(rawRes: Int) {
    val view = animate()
    assertEquals(listOf(view.parent), root.children.toList())
    assertPlays(rawRes, view)
    assertEquals(0, finished)
    idle(1500)
    assertEquals(1, finished)
    assertFalse(view.isAnimating)
  }

  @Test
  fun lightSplashPlaysOnceOverRoot() = assertSplashPlaysOnceOverRoot(R.raw.splash_light)

  @Test
  @Config(qualifiers = "night")
  fun nightPlaysDarkAnimations() {
    assertSplashPlaysOnceOverRoot(R.raw.splash_dark)
    assertPlays(R.raw.spinner_dark, shownSpinner())
  }

  @Test
  fun infiniteSplashFinishesAtStartAndKeepsPlaying() {
    // With INFINITE the callback has already fired within 500 ms, and no second call comes while
    // playback continues.
    val view = animate("""{"splash":{"repeatMode":"INFINITE"}}""")
    assertEquals(1, finished)
    idle(2000)
    assertEquals(1, finished)
    assertTrue(view.isAnimating)
  }

  @Test
  fun splashPlaysWithoutValidation() = assertTrue(animate("""{"splash":{"validateSplash":false}}""").isAnimating)

  @Test
  fun verifyJsonResourceAcceptsOnlyReadableJson() = runBlocking {
    with(LottieSplashPlugin()) {
      assertTrue(verifyJsonResource(activity, R.raw.splash_light))
      assertFalse(verifyJsonResource(activity, R.layout.splash))
      assertFalse(verifyJsonResource(activity, 0))
    }
  }

  private fun shownSpinner(view: View? = plugin().getProgressView(activity)?.view): LottieAnimationView {
    activity.setContentView(view)
    idle(100)
    return view as LottieAnimationView
  }

  @Test
  fun lightSpinnerPlaysLightAnimation() = assertPlays(R.raw.spinner_light, shownSpinner())

  @Test
  fun disabledSpinnerGivesNoView() = assertNull(plugin("""{"spinner":{"enabled":false}}""").getProgressView(activity))

  @Test
  fun spinnerResumesFromPausedFrame() {
    val handle = plugin().getProgressView(activity)!!
    val view = shownSpinner(handle.view)
    idle(500)
    handle.controller.pause()
    val frame = view.frame
    idle(300)
    assertTrue(frame > 0)
    assertEquals(frame, view.frame)
    handle.controller.resume()
    assertEquals(frame, view.frame)
    assertTrue(view.isAnimating)
  }

  @Test
  fun exampleHostShowsSplashThenSpinner() {
    val host = Robolectric.buildActivity(ExampleActivity::class.java).setup()
    idle(100)
    val splash = host.get().findViewById<LottieAnimationView>(R.id.animation_view)
    val layout = splash.parent.parent as FrameLayout
    assertEquals(listOf(splash.parent), layout.children.toList())
    assertTrue(splash.isAnimating)
    idle(1100)
    val spinner = layout.getChildAt(1) as LottieAnimationView
    idle(100)
    assertTrue(spinner.isAnimating)
    host.pause()
    assertFalse(spinner.isAnimating)
  }
}
