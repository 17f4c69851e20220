/*
 * Wraps one private SharedPreferences file, opened through the application instance, with typed
 * save and read helpers for subclasses. Writes use apply(), so the in-memory value changes at once
 * and the disk write happens later.
 */
package ru.lorrolix.eyoilandgas.data.preferences

import android.content.Context
import ru.lorrolix.eyoilandgas.EYApplication

open class BasePreference {

    /**
     * Read when each instance is built, so the application instance must already exist.
     */
    private val context = EYApplication.getInstance()

    private val preference =
        context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

    fun saveBoolean(key: String, value: Boolean) {
        preference.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        preference.getBoolean(key, defaultValue)

    fun saveString(key: String, value: String) {
        preference.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        return preference.getString(key, defaultValue)
    }
}
