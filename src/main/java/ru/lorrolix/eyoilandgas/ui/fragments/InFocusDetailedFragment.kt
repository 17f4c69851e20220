/*
 * Shows one in-focus article in a WebView under a comment thread and lets the user post comments
 * and replies. The article arrives through the base class hooks: loadEntityFromDb reads it from
 * the local database, startLoadNewData fetches the list from InFocusRepository, and showEntity
 * renders it into an HTML template. Comments come from CommentsRepository on a background
 * coroutine scope, are flattened into commentsList and shown by a CommentsRecyclerAdapter that
 * holds that same list. The adapter callbacks and the menu set isHaveParent before the keyboard
 * opens, and the send button passes that map along with the text.
 */
package ru.lorrolix.eyoilandgas.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_in_focus_detailed.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.lorrolix.eyoilandgas.EYApplication
import ru.lorrolix.eyoilandgas.R
import ru.lorrolix.eyoilandgas.data.InFocusArticle
import ru.lorrolix.eyoilandgas.data.repository.BaseDataSource
import ru.lorrolix.eyoilandgas.data.repository.CommentsRepository
import ru.lorrolix.eyoilandgas.data.repository.InFocusRepository
import ru.lorrolix.eyoilandgas.network.JobsScheduler
import ru.lorrolix.eyoilandgas.network.commentIssoApi.CommentsNetworkClient
import ru.lorrolix.eyoilandgas.network.commentIssoApi.model.CommentModel
import ru.lorrolix.eyoilandgas.ui.activity.FullScreenImageShowActivity
import ru.lorrolix.eyoilandgas.ui.adapters.CommentsRecyclerAdapter
import ru.lorrolix.eyoilandgas.ui.dialogs.DialogHelper
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils
import ru.lorrolix.eyoilandgas.utils.DatabaseManager
import ru.lorrolix.eyoilandgas.utils.NetworkUtils
import ru.lorrolix.eyoilandgas.utils.UIUtils

/**
 * Uses entityId, tryLoadNewData and hideProgressLoadingEntity from LoadableFragment and fills in
 * its loading, rendering and error hooks.
 */
class InFocusDetailedFragment : LoadableFragment() {
    /**
     * Set by loadEntityFromDb or startLoadNewData and null until then, so every read uses a safe
     * call with a fallback of 0 or an empty string.
     */
    private var article: InFocusArticle? = null

    /**
     * Time in milliseconds of the last ACTION_DOWN on the WebView, compared at ACTION_UP to tell a
     * short tap from a press or a scroll.
     */
    private var startClickTime: Long = 0
    private val repository = CommentsRepository(CommentsNetworkClient.instance)
    /**
     * The adapter keeps this very list, so it is cleared and refilled in place and never
     * reassigned, followed by notifyDataSetChanged.
     */
    private val commentsList: MutableList<CommentModel> = ArrayList()
    /**
     * Runs on the Default dispatcher, off the main thread, and is shared by every load and send so
     * that one cancel in onDetach stops them all.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Holds a single entry: the key says whether the next comment is a reply and the value is the
     * parent id. It is always replaced whole; false to null means a top-level comment.
     */
    private var isHaveParent: HashMap<Boolean, Int?> = hashMapOf(false to null)
    /**
     * Handles the "show more" row: it fetches the whole thread again, keeps the parent and all its
     * replies, and shows them in a dialog. Picking an answer there makes the next comment a reply
     * to that id.
     */
    private val showMoreCallback: (Int?) -> Unit = {parentId ->
        scope.launch {
            repository.getComments(false, article?._id ?: 0) { listComments, error ->
                if (listComments != null) {
                    // With parentId 7, the result is comment 7 followed by every direct reply, not
                    // just the first three kept in the inline list.
                    val listComments = handleListCommentsForShowMore(listComments, parentId!!)
                    DialogHelper(activity!!).showListCommentsDialog(listComments) { parentIdForAnswer ->
                        isHaveParent = hashMapOf(true to parentIdForAnswer)
                        showFocusAndKeyboard()
                    }
                } else {
                    Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * Called by the adapter when the user answers a comment in the list, with the same effect as
     * answering from the dialog.
     */
    private val requestCallback: (Int?) -> Unit = { parentIdForAnswer ->
        isHaveParent = hashMapOf(true to parentIdForAnswer)
        showFocusAndKeyboard()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_in_focus_detailed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu supplies the share and write-comment items handled in onOptionsItemSelected.
        setHasOptionsMenu(true)
        // The adapter is attached before loadComments, so the notify after a refill reaches it.
        setRecyclerView()
        loadComments()
        UIUtils.setEYRegularFont(activity, text_error_load_data)
        setOnClickListener()
    }

    private fun setOnClickListener() {
        sendCommentButton.setOnClickListener {
            // The text, thread id and stored profile are read inside the coroutine, so the
            // database read stays off the main thread.
            scope.launch {
                val comment = commentText.text.toString()
                // With article id 42 the thread identifier is "focus/42", and the title goes along
                // as the thread title.
                val commentUrl = "focus/${article?._id ?: 0}"
                val commentTitle = article?.title ?: ""

                val profile = DatabaseManager.loadProfileFromDB(activity)
                val profileName = profile?.fullName ?: ""
                val profilePhotoUrl = profile?.photoUrl ?: ""

                // Checks and toasts have to run on the main thread
                val isAvailable = withContext(Dispatchers.Main) {
                    checkAvailable(comment)
                }

                // When a check fails nothing is sent; checkAvailable has already shown the reason.
                if (isAvailable) {
                    repository.sendComments(
                        comment,
                        commentUrl,
                        commentTitle,
                        profileName,
                        profilePhotoUrl,
                        isHaveParent,
                    ) { error: Throwable? ->
                        if (error != null) {
                            Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                        } else {
                            // On success the field is cleared and the thread reloaded, so the new
                            // comment shows as the server returns it.
                            hideKeyboard()
                            commentText.text.clear()
                            loadComments()
                        }
                    }
                }
            }
        }

        // Only swaps the background of backCommentButton for pressed feedback. Returning false
        // leaves the event unconsumed, so the click listener still fires.
        sendCommentButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    backCommentButton.setBackgroundResource(R.drawable.circle_comment_empty)

                }
                MotionEvent.ACTION_UP -> {
                    backCommentButton.setBackgroundResource(R.drawable.circle_comment_button)

                }
            }
            false
        }
    }

    /**
     * Checks the connection first, then the length: "ab" (2 characters) is refused, "abc" (3)
     * passes.
     */
    private fun checkAvailable(comment: String): Boolean {
        if (!NetworkUtils.hasConnection()) {
            Toast.makeText(context, getString(R.string.server_no_connection), Toast.LENGTH_SHORT).show()
            return false
        }
        if (comment.length <= TWO_CHAR) {
            Toast.makeText(context, "Комментарий должен быть больше двух символов", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Without a connection only a toast is shown and nothing is fetched.
     */
    private fun loadComments() {
        if (!NetworkUtils.hasConnection()) {
            Toast.makeText(context, getString(R.string.server_no_connection), Toast.LENGTH_SHORT).show()
        } else {
            scope.launch {
                repository.getComments(false, article?._id ?: 0) { listComments, error ->
                    // A fragment no longer added (replaced meanwhile) drops the answer.
                    if (!isAdded) return@getComments
                    if (listComments != null) {
                        handleListComments(listComments)
                        commentRecyclerView.adapter?.notifyDataSetChanged()
                    } else if (error != null) {
                        // Errors whose message contains "404" are not shown. A null message gives
                        // null == false, which is false, so it is not shown either.
                        if (error.message?.contains("404") == false) {
                            Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        }
    }

    private fun setRecyclerView() {
        commentRecyclerView.layoutManager = LinearLayoutManager(activity)
        commentRecyclerView.adapter = CommentsRecyclerAdapter(commentsList, requestCallback, showMoreCallback)
    }

    /**
     * post runs the block once the view is ready; it toggles the soft input for the window and
     * then moves focus to the comment field.
     */
    private fun showFocusAndKeyboard() {
        commentText.post {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInputFromWindow(
                commentText.applicationWindowToken,
                InputMethodManager.SHOW_IMPLICIT, 0
            )
            commentText.requestFocus()
        }
    }

    override fun showEntity() {
        // Removes opening tags of the form <span style="color:rgb(...)"> so the template's text
        // color applies; the matching closing </span> tags stay in the body.
        val preparedInFocusBody = article?.body?.replace("<span style=(\\\"color:rgb([^\\\"]*)\\\")>".toRegex(), "")
        // The title fills the <h1> and the body the second div; the template writes %% so that
        // width 100% survives String.format.
        val formattedInFocusString = String.format(templateForShowInFocus, article?.title, preparedInFocusBody)
        setWebView(formattedInFocusString)
        // The article id is sent as text, which becomes "null" when no article is set.
        AnalyticsUtils.addAnalyticsEvent(
            "view.item.focus",
            article?._id.toString()
        )
    }

    private fun setWebView(preparedInFocusBody: String?) {
        // A scale of 1 together with overview mode and a wide viewport makes the page fit the
        // screen width.
        inFocusDetailedContentWebView.setInitialScale(1)
        inFocusDetailedContentWebView.settings.loadWithOverviewMode = true
        inFocusDetailedContentWebView.settings.useWideViewPort = true
        inFocusDetailedContentWebView.settings.javaScriptEnabled = true

        // The !! throws if the formatted page is null. String.format never returns null,
        // so in practice it is not.
        inFocusDetailedContentWebView?.loadDataWithBaseURL("", preparedInFocusBody!!, mimeType, encoding, "")
        // A short tap on an image opens it in full screen
        inFocusDetailedContentWebView?.setOnTouchListener { webView, motionEvent ->
            when (motionEvent.action) {

                // Stamps the press so ACTION_UP can measure how long the finger stayed down.
                MotionEvent.ACTION_DOWN -> startClickTime = Calendar.getInstance().timeInMillis

                MotionEvent.ACTION_UP -> {
                    val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                    // Only touches shorter than MAX_CLICK_DURATION (100 ms) count as a tap on an
                    // image.
                    if (clickDuration < MAX_CLICK_DURATION) {
                        // hitTestResult describes the element under the last touch; for IMAGE_TYPE
                        // its extra is the image URL passed to the full-screen activity.
                        val result: WebView.HitTestResult? = (webView as WebView).hitTestResult
                        if (result != null && result.type == WebView.HitTestResult.IMAGE_TYPE) {
                            val intent = Intent(activity, FullScreenImageShowActivity::class.java)
                            intent.putExtra("IMAGE_URL", result.extra)
                            startActivity(intent)
                        }
                    }
                }
            }
            // Not consuming the event lets the WebView keep scrolling and zooming as usual.
            return@setOnTouchListener false
        }
        // The placeholder image is hidden and the comment list revealed only once the article page
        // has finished loading.
        inFocusDetailedContentWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                detailedEmptyImage.visibility = View.GONE
                commentRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The retry button hides the error block again and starts a new load through the base class.
     */
    override fun showErrorLoadData() {
        error_container?.visibility = View.VISIBLE
        button_repeat_request?.setOnClickListener {
            error_container?.visibility = View.GONE
            tryLoadNewData()
        }
    }

    /**
     * Returns the article it found, or null, so the base class can decide whether a network load
     * is needed.
     */
    override fun loadEntityFromDb(entityId: Long): Any? {
        // No id (0, as in the landscape pane of a newly opened section) means the first article.
        article = if (entityId > 0) DatabaseManager.getInFocusArticleFromDb(activity, entityId)
        else DatabaseManager.getInFocusArticlesFromDB(activity).firstOrNull()
        return article
    }

    override fun startLoadNewData() {
        // Asks for the whole in-focus list at normal priority, not for a single article.
        InFocusRepository.getInstance().getData(JobsScheduler.PRIORITY_NORMAL, object : BaseDataSource.LoadCallback<InFocusArticle?> {
            override fun onLoaded(inFocusArticles: List<InFocusArticle?>) {
                // The whole list is saved before the search, so a later loadEntityFromDb can find
                // the article locally.
                DatabaseManager.updateInFocusListInDB(EYApplication.getInstance(), inFocusArticles)
                for (currentArticle in inFocusArticles) {
                    // Takes the first article whose id equals entityId, or simply the first one
                    // when entityId is 0 or less; with ids [5, 9] and entityId 9 the second is
                    // chosen.
                    if (currentArticle?._id == entityId || entityId <= 0) {
                        article = currentArticle
                        break
                    }
                }
                // If the list does not contain entityId, the load is retried through
                // tryLoadNewData, which also stops a fragment that is no longer added.
                if (article == null || !isAdded) {
                    tryLoadNewData()
                } else {
                    hideProgressLoadingEntity()
                    showEntity()
                }
            }

            // A failed fetch goes back to the base class retry path as well.
            override fun onDataNotAvailable() {
                tryLoadNewData()
            }
        })
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_detailed_in_focus, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sharing does nothing until an article is loaded; the analytics event is logged
            // before the chooser opens.
            R.id.share -> if (article != null) {
                AnalyticsUtils.addAnalyticsEvent(
                        "share.item.focus",
                        article?._id.toString()
                )
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, composeSubjectForShare())
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, composeBodyForShare())
                startActivity(
                        Intent.createChooser(
                                shareIntent,
                                getString(R.string.share_with)
                        )
                )
            }
            R.id.sentComment -> {
                // The menu's comment item always starts a top-level comment, dropping any parent
                // picked earlier.
                isHaveParent = hashMapOf(false to null)
                showFocusAndKeyboard()
            }
        }
        // The result of super is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Puts the article id into the link template; a null article gives "null" in place of the id.
     */
    private fun compouseURL(): String {
        return String.format("http://articles.example/focus/%s", article?._id)
    }

    private fun composeSubjectForShare(): String {
        val subjectTemplate = getString(R.string.in_focus_detailed_share_subject_temp)
        // The subject template receives the title and the body template receives the article link.
        return String.format(subjectTemplate, article?.title)
    }

    private fun composeBodyForShare(): String {
        val bodyTemplate = getString(R.string.in_focus_detailed_share_body_temp)
        return String.format(bodyTemplate, compouseURL())
    }

    /**
     * Flattens the thread: each top-level comment is followed by at most three of its replies. If
     * there are more, a placeholder row with the show_more text and the parent's id is added. Five
     * replies give 1 + 3 + 1 = 5 rows, while exactly three give 4 rows and no placeholder.
     */
    private fun handleListComments(listComments: List<CommentModel>) {
        commentsList.clear()
        for (commentModel in listComments) {
            commentsList.add(commentModel)
            if (commentModel.replies != null) {
                var commentModelIterator = 0

                // Only the first replies are shown, the rest sit behind a "show more" item
                for (replyModel in commentModel.replies!!) {
                    if (commentModelIterator < 3){
                        commentsList.add(replyModel)
                        commentModelIterator++
                    } else {
                        val newCommentModel = CommentModel()
                        // The placeholder keeps the top-level comment's id as a string in parent,
                        // so it stays linked to its thread.
                        newCommentModel.parent = commentModel.id.toString()
                        newCommentModel.text = context?.getString(R.string.show_more)
                        commentsList.add(newCommentModel)
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns the first top-level comment whose id equals parentId plus all its direct replies, or
     * an empty list when no id matches.
     */
    private fun handleListCommentsForShowMore(
        listComments: List<CommentModel>,
        parentId: Int,
    ): List<CommentModel> {
        val listForShowMorePopUp: MutableList<CommentModel> = ArrayList()
        for (commentModel in listComments) {
            if (commentModel.id != null && commentModel.id!! == parentId) {
                listForShowMorePopUp.add(commentModel)
                if (commentModel.replies != null) {
                    for (replyModel in commentModel.replies!!) {
                        listForShowMorePopUp.add(replyModel)
                    }
                }
                break
            }
        }
        return listForShowMorePopUp
    }

    private fun hideKeyboard() {
        // Hides the keyboard using the comment field's window token after a comment has been sent.
        val imm =  context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(commentText.windowToken, 0)
    }

    override fun onDetach() {
        super.onDetach()
        // This stops comment loads and sends not yet sent once the fragment leaves its activity;
        // an answer already on its way is dropped in loadComments.
        scope.cancel()
    }

    companion object {
        /**
         * Milliseconds; a longer touch on the WebView is not treated as a tap on an image.
         */
        private const val MAX_CLICK_DURATION = 100

        /**
         * Comments must be longer than this many characters.
         */
        private const val TWO_CHAR = 2
        /**
         * Page template with two %s slots, the title and then the cleaned body, with fonts loaded
         * from the app's assets.
         */
        private const val templateForShowInFocus = "<head><style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: EYInterstate-Bold;\n" +
                "    src: url(\"file:///android_asset/EYInterstate-Bold.otf\")\n" +
                "}\n" +
                "@font-face {\n" +
                "    font-family: EYInterstate-Regular;\n" +
                "    src: url(\"file:///android_asset/EYInterstate-Regular.otf\")\n" +
                "}" +
                "img { width  : 100%% !important; height : auto !important; }\n" +
                "body { margin: 16px; padding: 0px; }</style>" +
                "</head>\n" +
                "<div style='text-align:left; font-family:EYInterstate-Bold; color:#000000;'>" +
                "<h1>%s</h1>" +
                "</div>" +
                "<div style='text-align:left; font-family:EYInterstate-Regular; color:#1a1a1a;'>" +
                "%s" +
                "</div>"
        private const val mimeType = "text/html"
        private const val encoding = "UTF-8"
    }
}
