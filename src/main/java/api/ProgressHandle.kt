/*
 * Pairs a progress view with the controller that pauses or resumes it.
 */
package api

import android.view.View

class ProgressHandle(val view: View, val controller: AnimationController)
