/*
 * Walks the app's content sections from a signed-in start against the local server: an In Focus
 * article with its web content, sharing and comment thread, the paged and refreshable news list,
 * the branch indices with their charts, loads left unanswered after their screens close, and the
 * full-screen image. openNewestArticle and sharedText are steps that several tests share. The
 * first opens the newest article, and the second presses a share item and unwraps the text from
 * the chooser. Rows and started intents are read through helpers of MainScreenJobsTest, and
 * results are checked against the server's stored comments and the intents the app starts.
 * drawnLineYs captures where a chart draws its lines.
 */
package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lorrolix.eyoilandgas.MainScreenJobsTest.nextStarted;
import static ru.lorrolix.eyoilandgas.MainScreenJobsTest.row;
import static ru.lorrolix.eyoilandgas.MainScreenJobsTest.title;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import ru.lorrolix.eyoilandgas.data.Profile;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FullScreenImageShowActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.ui.views.TouchImageView;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

/**
 * Jobs 11-14 and 31: In Focus (list, article, share), comments, news, branch indices and the
 * full-screen image, each from the app's start against the local server.
 */
public class ContentJobsTest extends SectionsTestBase {

    /** Signed in, taps the first In Focus article (the newest, _id 3) and shows its page. */
    private static Activity openNewestArticle() {
        MainActivity main = startSignedIn();
        row(main.findViewById(R.id.listRecyclerView), 0).performClick();
        Intent intent = nextStarted();
        assertEquals(EntityType.IN_FOCUS, intent.getSerializableExtra("DETAILED_FRAGMENT_TYPE"));
        // The default of -1 makes a missing ENTITY_ID fail the check instead of matching.
        assertEquals(3L, intent.getLongExtra("ENTITY_ID", -1));
        Activity article = start(intent);
        // A never-true condition waits the full 300 ms so the new page can load before it is
        // returned.
        runUntil(() -> false, 300);
        return article;
    }

    private static String sharedText(Activity activity, int shareItemId) {
        shadowOf(activity).clickMenuItem(shareItemId);
        // Sharing wraps the real send intent in an ACTION_CHOOSER; the text lives on the inner
        // intent under EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void inFocusListArticleAndShare() {
        Activity article = openNewestArticle();

        ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.inFocusDetailedContentWebView));
        // The article body reaches the WebView through loadDataWithBaseURL, and the shadow records
        // the last data passed.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Upstream spending recovers"));
        assertTrue(sharedText(article, R.id.share).contains("http://articles.example/focus/3"));
    }

    @Test
    public void commentsReadSendReplyShowMoreAndRefuseShortOnes() {
        // A profile with a first and last name is stored before the article opens, so the comment
        // steps below run with it in the database.
        Profile profile = new Profile();
        profile.firstName = "Ivan";
        profile.lastName = "Petrov";
        DatabaseManager.saveOrUpdateProfile(RuntimeEnvironment.getApplication(), profile);
        Activity article = openNewestArticle();
        WebView web = article.findViewById(R.id.inFocusDetailedContentWebView);
        // The shadow WebView loads nothing, so the page-finished callback is fired by hand; only
        // after that are the stored comments awaited in the list.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        RecyclerView comments = article.findViewById(R.id.commentRecyclerView);
        EditText text = article.findViewById(R.id.commentText);
        View send = article.findViewById(R.id.sendCommentButton);
        // Baseline count of the server's comments on focus/3; each send below is checked against
        // it.
        int stored = server.comments("focus/3").size();
        assertTrue(runUntil(() -> texts(comments).contains("A useful overview."), 10000));
        assertTrue(texts(comments).contains("Agreed, thanks."));

        // A two-character comment is refused with a toast, and the server's count stays unchanged.
        text.setText("ab");
        send.performClick();
        assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Комментарий должен быть больше двух символов", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, server.comments("focus/3").size());

        text.setText("New thoughts");
        send.performClick();
        assertTrue(runUntil(() -> texts(comments).contains("New thoughts"), 10000));
        assertEquals(stored + 1, server.comments("focus/3").size());

        JsonObject first = server.comments("focus/3").get(0);
        for (int i = 1; i <= 3; i++) {
            // Expected total after the i-th reply: the baseline plus the new comment plus i
            // replies, so i = 1 waits for stored + 2 and i = 3 for stored + 4.
            int count = stored + 1 + i;
            // Each reply is started from the reply button of row 1 before the text is typed and
            // sent.
            row(comments, 1).findViewById(R.id.detail_page_button_request).performClick();
            text.setText("Reply " + i);
            send.performClick();
            assertTrue(runUntil(() -> server.comments("focus/3").size() == count, 10000));
        }
        List<JsonObject> all = server.comments("focus/3");
        // The last reply's parent is the id of the server's first comment, so the replies attach
        // to that comment.
        assertEquals(first.get("id"), all.get(all.size() - 1).get("parent"));

        // The first comment now has four replies: three are listed, the rest behind "show more".
        assertTrue(runUntil(() -> texts(comments).contains(article.getString(R.string.show_more)), 10000));
        assertTrue(texts(comments).contains("Reply 2"));

        // The list reloads on a new top-level comment: reused rows show their avatar and text again.
        shadowOf(article).clickMenuItem(R.id.sentComment);
        text.setText("Later thoughts");
        send.performClick();
        assertTrue(runUntil(() -> texts(comments).contains("Later thoughts"), 10000));
        assertTrue(texts(comments).containsAll(List.of("A useful overview.", "Agreed, thanks.", "Reply 1", "Reply 2", "New thoughts")));
        // Row 0 is skipped; every other row must show either a show-more link or an avatar, which
        // checks that reused rows are filled again.
        for (int i = 1; i < comments.getChildCount(); i++) {
            View row = comments.getChildAt(i);
            assertTrue(row.findViewById(R.id.show_more_comments).isShown() || row.findViewById(R.id.detail_page_userLogo).isShown());
        }
        // Every visible show-more link is pressed; the latest dialog then lists the whole thread,
        // including Reply 3, which the list does not show, and the parent comment.
        for (int i = 1; i < comments.getChildCount(); i++) {
            View more = comments.getChildAt(i).findViewById(R.id.show_more_comments);
            if (more.isShown()) more.performClick();
        }
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView thread = dialog.findViewById(R.id.recyclerView);
        assertTrue(runUntil(() -> texts(thread).contains("Reply 3"), 5000));
        assertTrue(texts(thread).contains("A useful overview."));
    }

    @Test
    public void newsPagesRefreshesSwitchesSourceOpensAndShares() throws Exception {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.navigationMenuNews).performClick();
        runUntil(() -> false, 300);
        RecyclerView news = main.findViewById(R.id.news_recycler_view);
        Spinner sources = main.findViewById(R.id.spinnerNavigation);
        // Three sources and a first page of 20 items must both be present before the list is used.
        assertTrue(runUntil(() -> sources.isShown() && sources.getCount() == 3 && news.getAdapter().getItemCount() == 20, 15000));
        // After a further second the count is still 20, so the first page has not been added
        // twice.
        runUntil(() -> false, 1000);
        assertEquals(20, news.getAdapter().getItemCount());

        // Scrolling to the last of the 20 rows loads the next page, which brings three more items,
        // 23 in all.
        news.scrollToPosition(19);
        assertTrue(runUntil(() -> news.getAdapter().getItemCount() == 23, 10000));

        // SwipeRefreshLayout keeps its listener in the private field mListener; it is fetched by
        // reflection and called as a pull would call it, and the list returns to its first 20
        // items.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.refresh_layout))).onRefresh();
        assertTrue(runUntil(() -> news.getAdapter().getItemCount() == 20, 10000));

        // Choosing the source at position 1 shows two items and stores source id 2 in the
        // preferences.
        sources.setSelection(1);
        assertTrue(runUntil(() -> news.getAdapter().getItemCount() == 2, 10000));
        runUntil(() -> false, 1000);
        assertEquals(2L, UserPreferences.getNewsSourceId(main));
        List<String> listed = texts(news);

        // A tap between a change of the list and its next layout has no row to open.
        View first = row(news, 0);
        news.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the list has been laid out again, the first row opens a NEWS page whose title must
        // be one of the texts listed before.
        row(news, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(EntityType.NEWS, intent.getSerializableExtra("DETAILED_FRAGMENT_TYPE"));
        Activity item = start(intent);
        String title = ((TextView) item.findViewById(R.id.news_details_title)).getText().toString();
        assertTrue(title + " in " + listed, listed.contains(title));
        // The shared text is a link on the local server's /news/ path.
        assertTrue(sharedText(item, R.id.share).startsWith(server.url() + "/news/"));
    }

    /** Draws the chart; returns the y of each end of each line drawn. */
    private static List<Float> drawnLineYs(LineChart chart) {
        List<Float> ys = new ArrayList<>();
        // Bitmap.createBitmap refuses a zero width or height, so a chart not yet measured still
        // gets a 1x1 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] pts, int offset, int count, Paint paint) {
                // pts holds x,y pairs and count is the number of floats, so the y values sit at
                // odd positions from offset + 1: with offset 0 and count 4 the loop takes pts[1]
                // and pts[3].
                for (int i = offset + 1; i < offset + count; i += 2) ys.add(pts[i]);
                // The lines are still drawn, so the chart renders as usual while its coordinates
                // are recorded.
                super.drawLines(pts, offset, count, paint);
            }
        };
        chart.draw(canvas);
        return ys;
    }

    @Test
    public void branchIndicesListAndChartWithRangesAndMarker() {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.navigationMenuIndices).performClick();
        runUntil(() -> false, 300);
        RecyclerView indices = main.findViewById(R.id.news_recycler_view);
        assertTrue(runUntil(() -> texts(indices).contains("Brent"), 10000));

        // A tap between a change of the list and its next layout has no row to open.
        View first = indices.getChildAt(1);
        indices.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        runUntil(() -> false, 300);

        // Every row whose texts include Brent is clicked; the next started intent must open a
        // BRANCH_INDEX page.
        for (int i = 0; i < indices.getChildCount(); i++) {
            if (texts(indices.getChildAt(i)).contains("Brent")) indices.getChildAt(i).performClick();
        }
        Intent intent = nextStarted();
        assertEquals(EntityType.BRANCH_INDEX, intent.getSerializableExtra("DETAILED_FRAGMENT_TYPE"));
        Activity details = start(intent);
        assertTrue(runUntil(() -> "Brent".equals(((TextView) details.findViewById(R.id.branch_index_title)).getText().toString()), 10000));
        runUntil(() -> false, 500);

        // Daily values over ten days: week, month and three months.
        ViewGroup ranges = details.findViewById(R.id.dateRangeSelectorContainer);
        List<String> rangeTitles = texts(ranges);
        // The labels are matched exactly and in order, and the first range is selected when the
        // page opens.
        assertEquals(List.of("Неделя", "Месяц", "3 месяца"), rangeTitles);
        assertTrue(ranges.getChildAt(0).isSelected());
        LineChart chart = details.findViewById(R.id.chart);
        // The visible range spans highest minus lowest index plus one points; for instance,
        // indices 3 to 9 give 9 - 3 + 1 = 7.
        assertEquals(7, chart.getHighestVisibleXIndex() - chart.getLowestVisibleXIndex() + 1); // a week of daily values
        ranges.getChildAt(2).performClick();
        assertTrue(ranges.getChildAt(2).isSelected());

        // The latest value is selected and shown above the chart.
        assertTrue(details.findViewById(R.id.selectedChartDataContainerFilled).isShown());
        assertTrue(((TextView) details.findViewById(R.id.branch_index_value)).getText().length() > 0);

        assertTrue(drawnLineYs(chart).size() > 0);

        // An index whose values lie within a fraction of a unit still fills its chart.
        clickRow(indices, "TTF");
        Activity small = start(nextStarted());
        assertTrue(runUntil(() -> "TTF".equals(((TextView) small.findViewById(R.id.branch_index_title)).getText().toString()), 10000));
        runUntil(() -> false, 500);
        LineChart smallChart = small.findViewById(R.id.chart);
        List<Float> ys = drawnLineYs(smallChart);
        assertTrue(smallChart.getHeight() > 0 && ys.size() > 0);
        // Every recorded y must lie between 0 and the chart's height, so no line of the
        // small-range index is drawn outside the chart.
        for (float y : ys) assertTrue(ys.toString(), y >= 0 && y <= smallChart.getHeight());
    }

    @Test
    public void loadsThatFailAfterTheUserLeftAreIgnored() throws Exception {
        MainActivity main = startSignedIn();
        try {
            // The server stops answering: News, the indices and an index's chart each start a
            // load and are left.
            try (ServerSocket silent = new ServerSocket(0)) {
                // The app's API host is pointed at the silent socket; the finally block points it
                // back at the local server so later tests reach it.
                System.setProperty("api.host", "http://127.0.0.1:" + silent.getLocalPort());
                main.findViewById(R.id.navigationMenuNews).performClick();
                runUntil(() -> false, 300);
                main.findViewById(R.id.navigationMenuIndices).performClick();
                runUntil(() -> false, 300);
                RecyclerView indices = main.findViewById(R.id.news_recycler_view);
                assertTrue(runUntil(() -> texts(indices).contains("Brent"), 5000));
                clickRow(indices, "Brent");
                // The index page is built and set up through a controller so it can be backed out
                // of and driven through pause, stop and destroy while its chart load is still
                // pending.
                ActivityController<DetailedEntityActivity> index = Robolectric.buildActivity(DetailedEntityActivity.class, nextStarted()).setup();
                runUntil(() -> false, 300);
                index.get().onBackPressed();
                index.pause().stop().destroy();
                main.findViewById(R.id.navigationMenuContacts).performClick();
                runUntil(() -> false, 300);
            }
            // Closed, it drops their connections: the loads fail after their screens are gone.
            runUntil(() -> false, 2000);
            // The contacts title still shows after the failed loads, so none of them changed the
            // screen the user moved on to.
            assertEquals(main.getString(R.string.navigation_menu_contacts), title(main));
        } finally {
            System.setProperty("api.host", server.url());
        }
    }

    @Test
    public void tappedArticleImageOpensFullScreen() {
        Activity article = openNewestArticle();
        WebView web = article.findViewById(R.id.inFocusDetailedContentWebView);
        String image = server.url() + "/files/cover.png";
        // The shadow WebView has no real page, so the hit test is set to an image at this URL
        // before the tap.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on the web view, which starts
        // FullScreenImageShowActivity with the image URL as an extra.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent intent = nextStarted();
        assertEquals(FullScreenImageShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(image, intent.getStringExtra("IMAGE_URL"));
        Activity full = start(intent);
        TouchImageView imageView = full.findViewById(R.id.fullImageView);
        // The full-screen view must hold a loaded image, and a tap on it finishes the activity.
        assertNotNull(imageView.getDrawable());
        imageView.performClick();
        assertTrue(full.isFinishing());
    }
}
