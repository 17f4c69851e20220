/*
 * Shows a publication's PDF or EPUB file, downloading it to the public Downloads folder on first
 * use. reloadUI builds the expected file name from the title and looks for it. If the file is
 * found it is rendered; otherwise write permission is checked and a DownloadManager request is
 * enqueued. A receiver, registered from onResume to onPause, matches the finished download by id
 * and renders the file. PDFs go to a PDFView; EPUBs are unpacked in a background task and shown in
 * a WebView. isLoaded stops onResume from reloading once content is shown. The options menu sends
 * the file by e-mail, asking a guest to log in first.
 */
package ru.lorrolix.eyoilandgas.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import ru.lorrolix.eyoilandgas.R;
import ru.lorrolix.eyoilandgas.data.Publication;
import ru.lorrolix.eyoilandgas.network.NetworkIntentService;
import ru.lorrolix.eyoilandgas.ui.activity.AuthRegisterTabsActivity;
import ru.lorrolix.eyoilandgas.ui.activity.FullScreenImageShowActivity;
import ru.lorrolix.eyoilandgas.utils.AppConstants;
import ru.lorrolix.eyoilandgas.utils.DatabaseManager;
import ru.lorrolix.eyoilandgas.utils.EpubUtils;
import ru.lorrolix.eyoilandgas.utils.UserPreferences;

public class PublicationFileFragment extends Fragment {

    private static final String LOG_TAG = PublicationFileFragment.class.getSimpleName();

    /**
     * The same key is used for the arguments in onAttach and for the saved state.
     */
    private static final String STATE_ENTITY_ID = "ENTITY_ID";
    /**
     * Kept but not compared against; any type other than "pdf" is treated as EPUB.
     */
    private static final String EPUB_TYPE = "epub";
    private static final String PDF_TYPE = "pdf";

    private long entityId = 0;
    private Publication publication;

    /**
     * Set in onAttach and needed both to enqueue a download and to query its status.
     */
    private DownloadManager manager;
    /**
     * Id returned by enqueue; it stays 0 until a download starts, so broadcasts for other
     * downloads are ignored.
     */
    private long downloadReference;

    private View emptyView;

    private PDFView pdfView;
    private WebView epubWebView;

    /**
     * Set by reloadUI when the file already exists, or by the receiver when a download finishes.
     */
    private File file = null;

    private ProgressBar progressBar;

    /**
     * Becomes true when the PDF finishes loading or the EPUB HTML is handed to the WebView; until
     * then every onResume retries reloadUI.
     */
    private boolean isLoaded = false;
    private boolean downloadAlreadyStarted = false;

    private static final int MAX_CLICK_DURATION = 100;
    private long startClickTime;

    /**
     * Request code that routes the permission answer back to onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 9999;

    public PublicationFileFragment() {
        setHasOptionsMenu(true);
    }

    private final BroadcastReceiver onDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which never equals downloadReference.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadReference == referenceId) {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(downloadReference);

                Cursor myDownload = manager.query(myDownloadQuery);
                // moveToFirst is false when the download row no longer exists, and nothing is
                // shown then.
                if (myDownload.moveToFirst()) {
                    int status = myDownload.getInt(myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String uri = myDownload.getString(myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        // The local URI is decoded before parsing, so the File is built from its
                        // plain path.
                        uri = Uri.decode(uri);
                        file = new File(Uri.parse(uri).getPath());

                        //скрываем иконку загрузки, показываем файл
                        progressBar.setVisibility(View.GONE);
                        // The same "pdf" test as in reloadUI picks the renderer.
                        if (publication.type.equals(PDF_TYPE)) {
                            loadPublicationPdf(file);
                        } else {
                            loadPublicationEpub(file);
                        }

                        if (publication != null) {
                            publication.isDownloaded = true;
                            DatabaseManager.updatePublication(getActivity(), publication);
                        }
                    }
                }
                // The cursor is closed whether or not the download succeeded.
                myDownload.close();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            entityId = getArguments().getLong(STATE_ENTITY_ID);
        }

        // The manager must exist before reloadUI can enqueue a download or the receiver can query
        // one.
        manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publication_file, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);

        pdfView = rootView.findViewById(R.id.publicationDetailedPdfview);
        epubWebView = rootView.findViewById(R.id.publicationDetailedEpubWebView);
        // JavaScript is enabled so the EPUB's own scripts can run.
        epubWebView.getSettings().setJavaScriptEnabled(true);

        epubWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();

                        break;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                        // Example: a tap of 60 ms runs the image hit test, while a 300 ms press is
                        // left to the WebView.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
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

                // Returning false lets the WebView handle scrolling as usual.
                return false;
            }
        });

        emptyView = rootView.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a hit, reloadUI finds or downloads the file; on a miss, every content view is hidden
        // behind the empty view.
        publication = DatabaseManager.getPublicationFromDb(getActivity(), entityId);
        if (publication != null) {
            reloadUI();
        } else {
            if (view != null) {
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
                epubWebView.setVisibility(View.GONE);
            }
        }
    }

    private void loadPublicationEpub(File file) {
        // Unpacking runs off the UI thread; the task shows and hides the progress bar itself.
        AsyncTask<Void, String, String> preparedTask = new EpubPreparedAsyncTask(file);
        preparedTask.execute();
    }

    private void loadPublicationPdf(File file) {
        // Clears any document already loaded into the view before loading the new file.
        pdfView.recycle();

        pdfView.fromFile(file)
                .defaultPage(1)
                .enableSwipe(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Marks the content as shown so later onResume calls skip reloadUI.
                        isLoaded = true;

                        progressBar.setVisibility(View.GONE);
                        pdfView.setVisibility(View.VISIBLE);
                    }
                })
                .load();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume. A download that finishes while paused is not
        // announced, so the file is found by name on the next reloadUI.
        getActivity().unregisterReceiver(onDownloadCompleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(onDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Example: if a download finished during a pause, isLoaded is still false, so reloadUI
        // finds the saved file and renders it.
        if (!isLoaded) {
            reloadUI();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the PDF view's loaded document when the fragment goes away.
        pdfView.recycle();
        super.onDestroy();
    }

    private void reloadUI() {
        // The same public Downloads folder that downloadFile saves into.
        File extStore = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        //если публикация ещё не получена, пробуем взять её из базы
        if (publication == null) {
            publication = DatabaseManager.getPublicationFromDb(getActivity(), entityId);

            if (publication == null) {
                return;
            }
        }

        String publicationType = publication.type;
        String typeFile;
        // The view for the other format is hidden so that only one renderer can become visible.
        if (publicationType.equals(PDF_TYPE)) {
            epubWebView.setVisibility(View.GONE);

            typeFile = ".pdf";
        } else {
            pdfView.setVisibility(View.GONE);

            typeFile = ".epub";
        }

        //оставляем в названии только буквы, цифры и подчёркивания
        String formatTitle = publication.title.replaceAll("\\W", "");

        // The cap of 50 characters matches downloadFile, so both build the same name.
        if (formatTitle.length() > 50) {
            formatTitle = formatTitle.substring(0, 50);
        }
        //формируем имя файла, как оно записано на устройстве после загрузки
        String filename = formatTitle + typeFile;

        File file = null;
        File[] files = new File(extStore.getAbsolutePath()).listFiles();

        if (files != null) {
            for (File f : files) {
                // Compares exact names, so a file saved with another name or extension is not
                // found.
                if (f.getName().equals(filename)) {
                    file = f;
                }
            }
        }

        if (file != null) {
            // The database is updated only on the first detection, not on every reload.
            if (publication != null && !publication.isDownloaded) {
                publication.isDownloaded = true;
                DatabaseManager.updatePublication(getActivity(), publication);
            }

            this.file = file;

            if (publicationType.equals(PDF_TYPE)) {
                loadPublicationPdf(file);
            } else {
                loadPublicationEpub(file);
            }

        } else {
            //загружаем файл, только если фрагмент ещё не в состоянии resumed
            if (!this.isResumed()) {

                // Runs only when the fragment is not resumed, as during onViewCreated; otherwise
                // no download is enqueued here.
                checkForPermissionAndDownloadFile();
            }
        }
    }

    private void checkForPermissionAndDownloadFile() {
        // Runtime permission checks exist from API 23; older versions grant it at install time and
        // download straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                downloadFile(publication);
            } else {
                if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The explanation toast appears only when the system reports that a rationale
                    // should be shown.
                    Toast.makeText(getActivity(), R.string.publication_detailed_write_permission_explain, Toast.LENGTH_SHORT).show();
                }
                // The answer comes back to onRequestPermissionsResult with REQUEST_WRITE_EXTERNAL.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
            }
        } else {
            downloadFile(publication);
        }
    }

    private void downloadFile(Publication publication) {
        String typeFile;
        if (publication.type.equals(PDF_TYPE)) {
            typeFile = ".pdf";
        } else {
            typeFile = ".epub";
        }

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(publication.fileUrl));
        request.setDescription(getString(R.string.publication_detailed_pdf_download_desc));
        request.setTitle(getString(R.string.publication_detailed_pdf_download_title));

        //оставляем в названии только буквы, цифры и подчёркивания
        String formatTitle = publication.title.replaceAll("\\W", "");

        if (formatTitle.length() > 50) {
            formatTitle = formatTitle.substring(0, 50);
        }

        // The saved name matches the one reloadUI searches for, so the next open finds the file
        // without downloading again.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, formatTitle + typeFile);

        // The returned id is what the receiver matches against.
        downloadReference = manager.enqueue(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(publication);
            } else {
                Toast.makeText(getActivity(), R.string.publication_detailed_write_permission_denied, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_publication_file, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sendPublicationToEmail) {
            // The file goes to the account's e-mail, so a guest logs in first (result in onActivityResult).
            if (UserPreferences.isAuthorized(getActivity())) {
                // Starts the e-mail send right away for a logged-in user.
                NetworkIntentService.startActionSendPublicationToEmail(getActivity(), entityId);
            } else {
                Toast.makeText(getActivity(), R.string.auth_registration_needed, Toast.LENGTH_LONG).show();
                startActivityForResult(new Intent(getActivity(), AuthRegisterTabsActivity.class), AppConstants.REQUEST_CODE_SEND_PUBLICATION_TO_EMAIL);
            }
            // Returns true because the item is handled, whether the send started or login was
            // requested.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppConstants.REQUEST_CODE_SEND_PUBLICATION_TO_EMAIL == requestCode
                && resultCode == Activity.RESULT_OK) {
            // After a successful login the send goes ahead for the same id; a cancelled login does
            // nothing.
            NetworkIntentService.startActionSendPublicationToEmail(getActivity(), entityId);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the id so it survives the fragment being recreated.
        outState.putLong(STATE_ENTITY_ID, entityId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved id replaces the one read from the arguments.
            entityId = savedInstanceState.getLong(STATE_ENTITY_ID);
        }
    }

    private class EpubPreparedAsyncTask extends AsyncTask<Void, String, String> {
        private File epubFile;

        private final static String MEDIA_FOLDER = "resourcesEYepub";
        /**
         * Built when the task is created, so publication must already be loaded; each publication
         * unpacks into its own folder named by its id.
         */
        private final String BASE_PATH = Environment.getExternalStorageDirectory() +
                "/" + MEDIA_FOLDER +
                "/" + publication._id +
                "/";

        public EpubPreparedAsyncTask(File epubFile) {
            this.epubFile = epubFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Creates the shared media folder with a .nomedia marker before any book folder is
            // made inside it.
            removeResourcesFromGallery(Environment.getExternalStorageDirectory() + "/" + MEDIA_FOLDER + "/");
            // The book's folder is made after extraction: EpubUtils skips one marked as fully extracted.
            String html = EpubUtils.prepareEpubToShowInWebView(epubFile, BASE_PATH);
            // Marks the book's own folder once it exists after extraction.
            removeResourcesFromGallery(BASE_PATH);
            return html;
        }

        /**
         * mkdir creates only the last folder level and does nothing if it already exists;
         * createNewFile likewise leaves an existing marker alone.
         */
        private void removeResourcesFromGallery(String mediaFolderPath) {
            File folder = new File(mediaFolderPath);
            folder.mkdir();
            File nomediaFile = new File(folder, ".nomedia");
            //пытаемся убрать из списка медиа файлов
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Set before loading, so a resume during page load does not start another extraction.
            isLoaded = true;

            // Uses the book's folder as the base URL, so relative links in the HTML resolve to the
            // extracted resources.
            epubWebView.loadDataWithBaseURL("file://" + BASE_PATH, result, "text/html", "utf-8", null);
            progressBar.setVisibility(View.GONE);
            epubWebView.setVisibility(View.VISIBLE);
        }
    }
}
