/*
 * Fills one comment_item row either as the list header or as a comment. bind first resets
 * visibility, then writes the text with HTML markup stripped, the author and the date. It picks
 * the node id that both callbacks receive, loads a circular avatar, and finally turns the row into
 * a show-more link when the comment text equals the show_more string. bindHeader hides the comment
 * container and shows the empty label only for an empty list. Views are looked up through
 * findViewById on every call.
 */
package ru.lorrolix.eyoilandgas.ui.adapters

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget

import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentModel

class CommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @SuppressLint("SetTextI18n")
    fun bind(comment: CommentModel, requestCallback: (Int) -> Unit, showMoreCallback: ((Int) -> Unit)? = null) {
        // Rows are recycled, so divider, header, show-more, avatar and body visibility left by an
        // earlier bind is reset first.
        setDefaultItemVisible()
        // A reply sends its parent id, so reply and show-more act on the parent thread; a
        // top-level comment sends its own id, and a missing id gives 0.
        val nodeID: Int
        itemView.findViewById<TextView>(R.id.detail_page_title).text = Html.fromHtml(comment.text).trim()
        itemView.findViewById<TextView>(R.id.detail_page_userName)
            .text = comment.author
        if (comment.parent != null) {
            nodeID = comment.parent?.toInt() ?: 0
            itemView.findViewById<View>(R.id.verticalDivider).visibility = View.VISIBLE
        } else {
            nodeID = comment.id ?: 0
        }
        setDate(comment)
        itemView.findViewById<TextView>(R.id.detail_page_button_request)
            .setOnClickListener {
                // Each bind sets a new listener, which replaces the one captured for the comment
                // that was bound to this recycled row before.
                requestCallback(nodeID)
            }
        val logo = itemView.findViewById<ImageView>(R.id.detail_page_userLogo)
        loadAvatar(comment, logo)

        // This runs last so it can hide the avatar and body that were made visible at the start of
        // bind.
        setShowMoreButton(comment, showMoreCallback, nodeID)
    }

    private fun setDate(
        comment: CommentModel
    ) {
        // A missing creation time becomes 0.0, which is the Unix epoch.
        itemView.findViewById<TextView>(R.id.detail_page_data).text =
            convertDate(comment.created ?: 0.0)
    }

    private fun setDefaultItemVisible() {
        itemView.findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.header).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.show_more_comments).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.detail_page_above_container).visibility =
            View.VISIBLE
        itemView.findViewById<ImageView>(R.id.detail_page_userLogo).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.main_details_comment).visibility = View.VISIBLE
    }

    private fun setShowMoreButton(
        comment: CommentModel,
        showMoreCallback: ((Int) -> Unit)? = null,
        nodeID: Int
    ) {
        // A placeholder entry is recognised only by its text matching the localized show_more
        // string.
        if (comment.text == itemView.context.getString(R.string.show_more)) {
            itemView.findViewById<TextView>(R.id.show_more_comments).text = comment.text
            itemView.findViewById<TextView>(R.id.show_more_comments).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.detail_page_userLogo).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.main_details_comment).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.show_more_comments)
                .setOnClickListener {
                    // Without a callback the click does nothing.
                    showMoreCallback?.invoke(nodeID)
                }
        }
    }

    fun bindHeader(isEmpty:Boolean) {
        itemView.findViewById<LinearLayout>(R.id.detail_page_above_container).visibility =
            View.GONE
        itemView.findViewById<View>(R.id.verticalDivider).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.header).visibility = View.VISIBLE
        if(isEmpty){
            itemView.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.empty).visibility = View.GONE
        }
    }

    /**
     * The time is in seconds and is scaled to milliseconds; 90.0 becomes 90000 ms, which prints as
     * "01-01-1970 00:01" when the device time zone is UTC. The default locale and time zone are
     * used.
     */
    private fun convertDate(time: Double): String {
        val date = java.util.Date((time * 1000).toLong())
        val sdf =
            java.text.SimpleDateFormat("dd-MM-yyyy HH:mm")
        return sdf.format(date)
    }

    private fun loadAvatar(comment: CommentModel, logo: ImageView) {
        // The website field is used as the avatar address. A missing value falls back to "empty",
        // and http links are rewritten to https before loading.
        val userAvatar = comment.website ?: "empty"
        Glide.with(itemView.context)
            .load(userAvatar.replace("http://", "https://"))
            .asBitmap()
            .centerCrop()
            .error(itemView.context.resources.getDrawable(R.drawable.ic_person_black_24dp))
            .into(object : BitmapImageViewTarget(logo) {
                // This replaces the default bitmap assignment so that the loaded image is drawn
                // clipped to a circle.
                override fun setResource(resource: Bitmap) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(itemView.context.resources, resource)
                    circularBitmapDrawable.isCircular = true
                    logo.setImageDrawable(circularBitmapDrawable)
                }
            })
    }
}
