package ru.lorrolix.eyoilandgas.ui.fragments

import android.view.View

import ru.lorrolix.eyoilandgas.data.TokenManager

// Corrupts the stored token when clicked
internal object TokenCorruptingClickListener : View.OnClickListener {
    /**
     * Each click calls corruptToken on the shared TokenManager.
     */
    override fun onClick(v: View) {
        TokenManager.getInstance().corruptToken()
    }
}
