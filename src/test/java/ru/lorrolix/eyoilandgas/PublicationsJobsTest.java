/*
 * Robolectric tests of the publications section: the list filtered by category and search, the
 * detail with its share, feedback and full-screen menu items, the file opened through the detail's
 * JavaScript bridge and read as PDF or EPUB, and a guest sending a file to their e-mail after
 * logging in. Each test starts the app through SectionsTestBase, signed in or as a guest, and
 * works against the local server. openDetail and openFile chain together: openFile opens the
 * detail, then stands in for the system download by fetching the file itself and broadcasting its
 * completion.
 */
package ru.lorrolix.eyoilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.ui.activity.DetailedEntityActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FeedbackActivity;
import ru.lorrolix.eyoilandgas.ui.activity.MainActivity;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.EpubUtils;

/** Plan jobs 15-18: publications list, detail, file and sending it to one's e-mail. */
public class PublicationsJobsTest extends SectionsTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void publicationsByCategoryAndBySearch() {
        MainActivity main = openPublications(startSignedIn());
        RecyclerView list = main.findViewById(R.id.listRecyclerView);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Oil and gas outlook", "Tax guide")));

        Spinner categories = main.findViewById(R.id.spinnerNavigation);
        categories.setSelection(2); // ALL, Reports, Guides
        runUntil(() -> !texts(list).contains("Oil and gas outlook"), 3000);
        assertTrue(texts(list).contains("Tax guide"));

        categories.setSelection(0);
        runUntil(() -> texts(list).contains("Oil and gas outlook"), 3000);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "Outlook" matches the title's lower-case "outlook", so the match ignores case; "Tax
        // guide" has no such word and drops out.
        search.setQuery("Outlook", false);
        runUntil(() -> !texts(list).contains("Tax guide"), 3000);
        assertTrue(texts(list).contains("Oil and gas outlook"));

        // After a search the categories filter again, by the query still typed too.
        search.setQuery("", false);
        categories.setSelection(2);
        // With the query cleared, category 2 alone decides: the outlook goes and the guide stays.
        assertTrue(runUntil(() -> !texts(list).contains("Oil and gas outlook"), 3000));
        assertTrue(texts(list).contains("Tax guide"));
        // "OIL" with the ALL category keeps only the outlook, which shows the query still applied
        // when the category changes.
        search.setQuery("OIL", false);
        categories.setSelection(0);
        assertTrue(runUntil(() -> texts(list).contains("Oil and gas outlook"), 3000));
        assertFalse(texts(list).contains("Tax guide"));
    }

    /**
     * A wide landscape tablet configuration, so the detail opens in a pane of MainActivity and its
     * menu items are clicked on main rather than on a separate activity.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land-mdpi")
    public void detailInThePaneSharesOpensFeedbackAndFullScreen() {
        MainActivity main = openPublications(startSignedIn());
        RecyclerView list = main.findViewById(R.id.listRecyclerView);
        runUntil(() -> texts(list).contains("Oil and gas outlook"), 3000);
        clickRow(list, "Oil and gas outlook");
        runUntil(() -> false, 500);

        shadowOf(main).clickMenuItem(R.id.share);
        // Sharing starts an intent that carries the real share intent under EXTRA_INTENT, as a
        // chooser intent does; the text is read from that inner intent.
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected text: the title, a line break, a space, then the file's URL on the local
        // server.
        assertEquals("Oil and gas outlook\n " + server.url() + "/files/report.pdf", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("Обратная связь", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.feedback).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.showInFullScreen);
        Intent fullScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailedEntityActivity.class.getName(), fullScreen.getComponent().getClassName());
        // Id 1 is the outlook, the same publication read back as id 1 in the download test.
        assertEquals(1L, fullScreen.getLongExtra("ENTITY_ID", 0));
    }

    @Test
    public void fileIsDownloadedThenReadAsPdfOrEpub() throws Exception {
        // Granted first so the app's download is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startSignedIn();

        Activity pdf = openFile(main, "Oil and gas outlook");
        runUntil(() -> pdf.findViewById(R.id.publicationDetailedPdfview).isShown(), 3000);
        // Opening the file also marks the publication as downloaded in the database.
        assertTrue(DatabaseManager.getPublicationFromDb(app, 1).isDownloaded);

        Activity epub = openFile(main, "Tax guide");
        WebView reader = epub.findViewById(R.id.publicationDetailedEpubWebView);
        // Up to 5 s, as the EPUB must be unpacked before the WebView gets its HTML through
        // loadDataWithBaseURL.
        runUntil(() -> shadowOf(reader).getLastLoadDataWithBaseURL() != null, 5000);
        assertTrue(shadowOf(reader).getLastLoadDataWithBaseURL().data.contains("Sample guide text."));
        assertTrue(DatabaseManager.getPublicationFromDb(app, 2).isDownloaded);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void epubImagesAfterOneThatFailsToDecodeAreStillExtracted() throws Exception {
        File book = new File(app.getCacheDir(), "images.epub");
        byte[] png = Files.readAllBytes(new File("stubs/server/files/cover.png").toPath());
        StringBuilder manifest = new StringBuilder("<item id=\"ch\" href=\"ch.xhtml\" media-type=\"application/xhtml+xml\"/>");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            // Entries 1.png and 3.png hold a real PNG; 2.png holds text, so it is the one that
            // fails, between two good ones.
            for (int i = 1; i <= 3; i++) {
                manifest.append("<item id=\"i" + i + "\" href=\"" + i + ".png\" media-type=\"image/png\"/>");
                zip.putNextEntry(new ZipEntry("OEBPS/" + i + ".png"));
                zip.write(i == 2 ? "not an image".getBytes() : png);
            }
            zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>" + manifest
                    + "</manifest><spine><itemref idref=\"ch\"/></spine></package>").getBytes());
            zip.putNextEntry(new ZipEntry("OEBPS/ch.xhtml"));
            zip.write("<html><body><img src=\"../1.png\"/></body></html>".getBytes());
        }
        String folder = app.getCacheDir() + "/images/";

        EpubUtils.prepareEpubToShowInWebView(book, folder);
        // Both images before and after the failing one end up in the folder, so a decode failure
        // does not stop the extraction loop.
        assertTrue(new File(folder, "1.png").exists());
        assertTrue(new File(folder, "3.png").exists());
    }

    @Test
    public void openButtonOfAPublicationWithNoFileShowsADialog() throws Exception {
        MainActivity main = startSignedIn();
        Publication publication = DatabaseManager.getPublicationFromDb(app, 1);
        // An empty fileUrl, saved back to the database, is what the detail then reads for this
        // publication.
        publication.fileUrl = "";
        DatabaseManager.updatePublication(app, publication);
        Activity detail = openDetail(main, "Oil and gas outlook");
        // The detail's page calls Java through the interface registered under the name "Android";
        // its method is found by reflection and made accessible, since its class is not visible to
        // the test.
        Object bridge = shadowOf((WebView) detail.findViewById(R.id.publicationDetailedWebView)).getJavascriptInterface("Android");
        Method click = bridge.getClass().getMethod("performClick");
        click.setAccessible(true);

        // A real WebView calls its JavaScript bridge on a thread of its own.
        Thread javaScript = new Thread(() -> {
            try {
                click.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        javaScript.start();
        // join makes sure the click has run before the main looper is given time to show the
        // dialog.
        javaScript.join();
        runUntil(() -> false, 300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.publication_not_found_dialog_text)));
    }

    @Test
    public void guestLogsInThenTheFileIsSentToTheirEmail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startAsGuest();
        refresh(openPublications(main), "Tax guide");
        Activity file = openFile(main, "Tax guide");
        // Requests already recorded are counted so that only the one this test causes is checked.
        int sent = server.sendPdfRequests().size();

        shadowOf(file).clickMenuItem(R.id.sendPublicationToEmail);
        // A guest is refused with a toast and sent to log in for a result, which logInFor then
        // completes.
        assertEquals(app.getString(R.string.auth_registration_needed), ShadowToast.getTextOfLatestToast());
        logInFor(file);
        runUntil(() -> server.sendPdfRequests().size() > sent, 10000);

        // Publication 2 is the Tax guide opened above; the server records both fields as strings.
        assertEquals("2", server.sendPdfRequests().get(sent).get("publicationId"));
        assertEquals(EMAIL, server.sendPdfRequests().get(sent).get("email"));
    }

    private static MainActivity openPublications(MainActivity main) {
        main.findViewById(R.id.navigationMenuPublicationsItem).performClick();
        // The list view only exists once the section has replaced the screen's content.
        runUntil(() -> main.findViewById(R.id.listRecyclerView) != null, 3000);
        return main;
    }

    private static Activity openDetail(MainActivity main, String title) {
        RecyclerView list = openPublications(main).findViewById(R.id.listRecyclerView);
        runUntil(() -> texts(list).contains(title), 3000);
        clickRow(list, title);
        // On this phone-size configuration a row click starts DetailedEntityActivity, which next()
        // then shows.
        return next();
    }

    /** Opens the file from the detail's button (its JavaScript bridge); the system then downloads it. */
    private Activity openFile(MainActivity main, String title) throws Exception {
        Activity detail = openDetail(main, title);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // The request count before the click is taken as the new request's id, which getRequest
        // and the completion broadcast below both use.
        int id = downloads.getRequestCount();
        WebView description = detail.findViewById(R.id.publicationDetailedWebView);
        Object bridge = shadowOf(description).getJavascriptInterface("Android");
        Method click = bridge.getClass().getMethod("performClick");
        click.setAccessible(true);
        click.invoke(bridge);
        runUntil(() -> downloads.getRequestCount() > id, 5000);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The shadow download manager only records the request, so the test fetches the URI itself
        // and writes the file where the app asked for it.
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast so the app's query on the download id finds it
        // successful.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The id is put as a long, the type EXTRA_DOWNLOAD_ID is read with.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id));
        // Gives the app time to handle the completion and open the file.
        runUntil(() -> false, 300);
        return detail;
    }
}
