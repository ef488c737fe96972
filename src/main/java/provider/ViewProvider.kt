/*
 * Wraps the root view that a splash plugin draws its animation over.
 */
package provider

import android.view.View

class ViewProvider(val rootView: View)
