/*
 * Exposes a biometric switch and a stored PIN string as properties persisted through
 * BasePreference, with one lazily created shared instance.
 */
package ru.lorrolix.eyoilandgas.data.preferences

class BiometricPreference: BasePreference() {

    companion object {

        private const val USE_BIOMETRIC = "USE_BIOMETRIC"
        private const val ENCODE_PIN_CODE = "ENCODE_PIN_CODE"

        @get:JvmName("lazyInstance")
        val instance by lazy {
            BiometricPreference()
        }

        fun getInstance() = instance
    }

    var useFingerPrint: Boolean
        get() = getBoolean(USE_BIOMETRIC, true)
        set(value) = saveBoolean(USE_BIOMETRIC, value)

    var encodePin: String
        get() = getString(ENCODE_PIN_CODE)
        set(value) = saveString(ENCODE_PIN_CODE, value)
}
