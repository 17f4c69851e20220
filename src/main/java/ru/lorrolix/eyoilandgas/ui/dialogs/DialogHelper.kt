/*
 * Builds the app's AlertDialogs on the given activity: a sign-out confirmation, a yes/no question
 * about using biometrics, and a list of comments. Each one hands the user's choice back through a
 * callback. Only the comment list dialog is kept in alertDialog, so hideDialog dismisses that
 * dialog, or does nothing before one has been shown.
 */
package ru.lorrolix.eyoilandgas.ui.dialogs

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentModel
import ru.lorrolix.eyoilandgas.ui.adapters.CommentsRecyclerAdapter

class DialogHelper(private val activity: Activity) {

    private var alertDialog: AlertDialog? = null

    private var dialogView: View? = null

    fun hideDialog() {
        alertDialog?.dismiss()
    }

    fun showClearSessionDialog(callback: () -> Unit) {
        AlertDialog.Builder(activity).setTitle(R.string.screen_pincode_forget_pass_title)
                .setMessage(R.string.screen_pincode_forget_pass_description)
                .setCancelable(false)
                .setPositiveButton(R.string.screen_pincode_sign_out) { _, _ ->
                    callback.invoke()
                }.setNegativeButton(R.string.common_cancel) { _, _ ->
                    hideDialog()
                }.create().show()
    }



    /**
     * Both buttons report a choice and the dialog cannot be cancelled, so a non-null callback
     * always gets either true or false.
     */
    fun showRequestDialog(callback: ((Boolean) -> Unit)?) {
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.do_you_want_use_biometric)
            setPositiveButton(R.string.yes) { _, _ ->
                callback?.invoke(true)
            }
            setNegativeButton(R.string.no) { _, _ -> callback?.invoke(false) }
        }.setCancelable(false).show()
    }

    fun showListCommentsDialog(list: List<CommentModel>, callback: ((Int) -> Unit)?) {

        // Stored in the field so hideDialog can reach it. Each call replaces the previous
        // reference.
        alertDialog = AlertDialog.Builder(activity).create()

        // Wraps the caller's callback so the dialog closes before the selected nodeId is passed
        // on.
        val requestCallback: (Int) -> Unit = { nodeId: Int ->
            alertDialog?.dismiss()
            callback?.invoke(nodeId)
        }

        // Inflated with a null parent because setView attaches it to the dialog later.
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_comments_more_list, null)

        val recyclerView = dialogView?.findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = CommentsRecyclerAdapter(list, requestCallback)
        }

        alertDialog?.apply {
            setView(dialogView)
            show()
        }

    }

}
