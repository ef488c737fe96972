/*
 * Holds the context and optional JSON settings given to a plugin's load.
 */
package core

import android.content.Context
import org.json.JSONObject

class PluginParams(val applicationContext: Context?, val settings: JSONObject?)
