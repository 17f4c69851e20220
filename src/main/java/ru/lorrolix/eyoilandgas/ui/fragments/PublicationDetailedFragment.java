/*
 * Shows one publication's title and HTML description in a WebView, along with a button that opens
 * the publication's file through a JavaScript bridge. onAttach reads the entity id from the
 * arguments, and onCreateView looks up the views. onViewCreated then loads the publication from
 * the database and either fills the WebView or shows the empty view. A short tap on an image opens
 * it full screen. The options menu offers feedback, sharing, and reopening the same publication in
 * DetailedEntityActivity. The bridge either reports a missing file in a dialog or hands the id to
 * the host activity to show the file.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.ui.EntityType;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FeedbackActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FullScreenImageShowActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.AnalyticsUtils;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;

public class PublicationDetailedFragment extends Fragment {
    private static final String LOG_TAG = PublicationDetailedFragment.class.getSimpleName();

    /**
     * A touch counts as a click only when ACTION_UP follows ACTION_DOWN within this many
     * milliseconds.
     */
    private static final int MAX_CLICK_DURATION = 100;

    /**
     * Stays 0 when the fragment has no arguments, and is then used as is for the database lookup,
     * analytics and intents.
     */
    private long entityId = 0;
    /**
     * Null when the database has no row for entityId; the share item and the JavaScript bridge
     * both read it.
     */
    private Publication publication;

    /**
     * Written on ACTION_DOWN and read on the matching ACTION_UP to measure the tap length.
     */
    private long startClickTime;

    private WebView contentWebView;
    private View emptyView;
    /**
     * Format string with four %s slots, filled in order: escaped title, button width, button
     * height and the raw description HTML. The button's onclick reaches performClick through the
     * object registered as "Android" in onViewCreated. Because the template goes through
     * String.format, any literal percent sign added to it must be written as %%.
     */
    private static final String templateForShowPublication = "<head> <style type=\"text/css\">\n" +
            "@font-face {\n" +
            "    font-family: EYInterstate-Bold;\n" +
            "    src: url(\"file:///android_asset/EYInterstate-Bold.otf\")\n" +
            "}\n" +
            "@font-face {\n" +
            "    font-family: EYInterstate-Regular;\n" +
            "    src: url(\"file:///android_asset/EYInterstate-Regular.otf\")\n" +
            "}" +
            "* {\n" +
            "                    color: #333 !important;\n" +
            "                    \n" +
            "                    font-family: 'EYInterstate-Regular' !important;\n" +
            "                    font-size: 14px !important;\n" +
            "                    /*font-weight: normal !important;*/\n" +
            "                    word-wrap: break-word !important;\n" +
            "                    line-height: 1.2 !important;\n" +
            "                }" +
            "body {\n" +
            "                    margin: 0; padding: 0 15px;\n" +
            "                }" +
            "  img {\n" +
            "                width: inherit !important;\n" +
            "                height: inherit !important;\n" +
            "                margin: 0px !important;" +
            "            }" +
            "  h2{\n" +
            "               text-align:left !important\n" +
            "}" +
            "span.title {\n" +
            "                    font-family: 'EYInterstate-Bold' !important;\n" +
            "                    font-size: 24px !important;\n" +
            "                    text-align:left;" +
            "                }</style></head>\n" +
            "<br><span class=\"title\" >%s</span><br><br><input type=\"button\" style=\"background-color:#ffe600; " +
            "outline: none; border: 0px solid #900;  box-shadow: 2px 2px 5px #888888; border-radius: 2px; " +
            "width:%spx; height:%spx; font-family:EYInterstate-Regular;\" value=\"ОТКРЫТЬ PDF ДЛЯ ПРОСМОТРА\"" +
            " id=\"submit_id\" onclick=\"openPublication();\" />" +
            " <script type=\"text/javascript\">\n" +
            "    function openPublication() {\n" +
            "        Android.performClick();\n" +
            "    }\n" +
            "</script>\n" +
            "<p>\n" +
            "<div style='text-align:left; font-family:EYInterstate-Regular !important; color:#1a1a1a;'>%s</div>";

    public PublicationDetailedFragment() {
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            // The id is read here, before onViewCreated, which uses it for the lookup.
            entityId = getArguments().getLong("ENTITY_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publication_detailed, container, false);

        contentWebView = rootView.findViewById(R.id.publicationDetailedWebView);

        emptyView = rootView.findViewById(R.id.emptyView);
        // The empty view stays hidden unless the lookup in onViewCreated finds nothing.
        emptyView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup runs on every view creation, so the page reflects the current database row.
        publication = DatabaseManager.getPublicationFromDb(getActivity(), entityId);
        if (publication != null) {

            String content = publication.description;

            // Removes opening span tags whose style is exactly a "color:rgb(...)" value, and
            // leaves the matching closing tags in place. For example, <span
            // style="color:rgb(0,0,0)">Text</span> becomes Text</span>.
            content = content.replaceAll("<span style=(\\\"color:rgb([^\\\"]*)\\\")>", "");

            String message = prepareHtmlString(publication.title, content);

            // JavaScript has to be on for the button's onclick handler to run.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            // The name "Android" must match the object the template's script calls.
            contentWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
            contentWebView.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");

            contentWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startClickTime = Calendar.getInstance().getTimeInMillis();

                            break;
                        case MotionEvent.ACTION_UP:
                            // Example: down at 1000 ms and up at 1080 ms gives 80 ms, which is
                            // under 100, so the hit test runs; a 150 ms press is ignored.
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if (clickDuration < MAX_CLICK_DURATION && v != null) {
                                WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                                // For IMAGE_TYPE, getExtra() returns the image URL, which is
                                // passed on as IMAGE_URL.
                                if (result != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                                    //открываем изображение в полноэкранном режиме
                                    Intent intent = new Intent(getActivity(), FullScreenImageShowActivity.class);
                                    intent.putExtra("IMAGE_URL", result.getExtra());
                                    startActivity(intent);
                                }
                            }
                            break;

                        default:
                            break;
                    }

                    // Returning false lets the WebView still scroll and deliver the button click.
                    return false;
                }
            });
        } else {
            if (view != null) {
                // The empty view replaces the WebView when there is no publication.
                emptyView.setVisibility(View.VISIBLE);
                contentWebView.setVisibility(View.GONE);
            }
        }

        // The view event is logged with the requested id whether or not the publication was found.
        AnalyticsUtils.addAnalyticsEvent("view.item.publish", Long.toString(entityId));
    }

    /**
     * The title is HTML-escaped so any markup in it shows as text, and the description is inserted
     * unescaped. A null title is formatted as the text "null". 254 and 36 fill the button's width
     * and height in pixels.
     */
    private String prepareHtmlString(String title, String description) {
        return String.format(
                templateForShowPublication,
                title != null ? TextUtils.htmlEncode(title) : null, 254, 36, description
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inside MainActivity with the landscape resource set, menu_detailed_publication is used;
        // every other case uses the full-screen variant.
        if(getActivity() instanceof MainActivity && getResources().getBoolean(R.bool.landscape)) {
            inflater.inflate(R.menu.menu_detailed_publication, menu);
        } else {
            inflater.inflate(R.menu.menu_detailed_publication_full_screen, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.feedback:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // With no loaded publication, the share item does nothing and sends no event.
                if (publication != null) {
                    AnalyticsUtils.addAnalyticsEvent("share.item.publish", Long.toString(publication._id));
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, publication.title);
                    // The shared text is the title, a newline, a space, then the file URL.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, publication.title + "\n " + publication.fileUrl);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
                }
                break;
            case R.id.showInFullScreen:
                // Reopens the same publication by id in DetailedEntityActivity, typed as a
                // PUBLICATION.
                Intent detailIntent = new Intent(getActivity(), DetailedEntityActivity.class);
                detailIntent.putExtra("DETAILED_FRAGMENT_TYPE", EntityType.PUBLICATION);
                detailIntent.putExtra("ENTITY_ID", entityId);
                startActivity(detailIntent);
                break;
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Доступ к нативному методу(js)
     */
    protected class WebAppInterface {

        /**
         * Stored but not read; performClick uses the fragment's own context and activity instead.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The annotation is what exposes this method to page JavaScript on API 17 and later.
         */
        @JavascriptInterface
        public void performClick() {

            // A missing type, or a null or empty file URL, leads to the not-found dialog instead
            // of opening the file.
            if (publication.type == null || publication.fileUrl == null || publication.fileUrl.equals("")) {
                //показываем диалоговое окно об ошибке.
                // The bridge runs on a background thread, so the dialog is built on the UI thread.
                contentWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog uses the fragment's context, so it is built against the
                        // current host.
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.publication_not_found_dialog_title)
                                .setMessage(R.string.publication_not_found_dialog_text)
                                .setPositiveButton(R.string.publication_not_found_dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            } else if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showPublicationFile(entityId);
            } else {
                ((DetailedEntityActivity) getActivity()).showPublicationFile(entityId);
            }
        }
    }
}
