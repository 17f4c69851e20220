/*
 * Shows a header row followed by one row per comment, all inflated from the comment_item layout
 * and filled by CommentsViewHolder. Position 0 is the header and position n maps to commentsList[n
 * - 1]. The reply and show-more callbacks are passed unchanged to every comment row.
 */
package ru.lorrolix.eyoilandgas.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentModel

class CommentsRecyclerAdapter(
    private var commentsList: List<CommentModel>?,
    private val requestCallback: (Int) -> Unit,
    private val showMoreCallback: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<CommentsViewHolder>() {

    enum class ItemViewType {
        HEADER, RAW
    }

    /**
     * viewType is ignored because the header and the comment rows share one layout; the holder
     * switches visibility instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsViewHolder {
        val viewForRecycler =
            LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)
        return CommentsViewHolder(viewForRecycler)
    }

    override fun getItemCount(): Int {
        // A null list still counts one row, so the header is always shown.
        return (commentsList?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        //Первый элемент выступает как хедер.
        return if (position == 0) ItemViewType.HEADER.ordinal
        else ItemViewType.RAW.ordinal
    }

    override fun onBindViewHolder(holder: CommentsViewHolder, position: Int) {
        if (getItemViewType(position) == ItemViewType.RAW.ordinal)
            // The !! is reached only when the list is non-null, because a null list yields a count
            // of 1 and so only the header position.
            holder.bind(commentsList!![position - 1], requestCallback, showMoreCallback)
        else
            holder.bindHeader(commentsList?.isEmpty() == true)
    }
}
