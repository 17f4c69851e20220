/*
 * Reads an EPUB file and turns it into one HTML string for a WebView. Images and stylesheets are
 * first written under the output folder, then every spine document is appended in reading order. A
 * style rule is prepended and every "../" is stripped from the text. Extraction runs once per
 * folder, guarded by a marker file, and never writes outside that folder.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.service.MediatypeService;

public class EpubUtils {
    /**
     * Shows images inline and scales any image wider than the view down to its width, keeping its
     * aspect ratio.
     */
    private static final String STYLE_LINE = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";

    public static String prepareEpubToShowInWebView(File inputFile, String outputPath) {
        try (FileInputStream epubInputStream = new FileInputStream(inputFile)) {
            StringBuilder sb = new StringBuilder();
            Book book = (new EpubReader()).readEpub(epubInputStream);
            // Resources are extracted before the text is built, so the files the HTML refers to
            // are on disk once the string is returned.
            downloadResource(book, outputPath);
            Spine spine = book.getSpine();
            List<SpineReference> items = spine.getSpineReferences();

            for (int i = 0; i < items.size(); i++) {
                Resource res = spine.getResource(i);
                // A spine item that fails to read is skipped, and the rest are still appended.
                try {
                    InputStream is = res.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Example: "../Images/cover.png" in the text becomes "Images/cover.png".
            return STYLE_LINE + sb.toString().replace("../","");
        } catch (IOException e) {
            Log.e("epublib exception", e.getMessage());
        }
        // Null means the file could not be opened or parsed.
        return null;
    }

    private static void downloadResource(Book book, String outputPath) {
        try {
            File file = new File(outputPath);
            // The marker is written once every resource is extracted: a folder holding it is taken
            // as already extracted, and nothing is rewritten. A failed extraction is tried again.
            File extracted = new File(file, ".extracted");
            if (extracted.exists()) {
                return;
            }
            for (Resource res : book.getResources().getAll()) {
                if (res.getMediaType() == MediatypeService.JPG
                        ||
                        res.getMediaType() == MediatypeService.PNG
                        ||
                        res.getMediaType() == MediatypeService.GIF

                        ) {
                    // Every JPG, PNG or GIF is decoded and re-encoded, so each is written as PNG
                    // data under its original name; PNG is lossless, so the quality argument 0 has
                    // no effect.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(res.getData(), 0, res.getData().length);
                    // An image that can't be decoded is skipped, and the others are still extracted.
                    if (bitmap == null) {
                        continue;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byte[] data = stream.toByteArray();

                    // The "OEBPS/" prefix is removed from image paths only, so
                    // "OEBPS/Images/a.jpg" lands at outputPath/Images/a.jpg, while stylesheets
                    // keep their full href.
                    File imageFile = new File(outputPath, res.getHref().replace("OEBPS/",""));
                    // An href whose ".." segments resolve outside the output folder is skipped
                    // rather than written.
                    if (!isInsideFolder(file, imageFile)) {
                        continue;
                    }
                    imageFile.getParentFile().mkdirs();
                    imageFile.createNewFile();
                    FileOutputStream os = new FileOutputStream(imageFile);
                    os.write(data);
                    os.close();
                } else if (res.getMediaType() == MediatypeService.CSS) {
                    File cssFile = new File(outputPath, res.getHref());
                    if (!isInsideFolder(file, cssFile)) {
                        continue;
                    }
                    cssFile.getParentFile().mkdirs();
                    cssFile.createNewFile();
                    FileOutputStream osStyle = new FileOutputStream(cssFile);
                    osStyle.write(res.getData());
                    osStyle.close();
                }
            }
            // The folder is created here in case no resource was written, so the marker file has a
            // place to go.
            file.mkdirs();
            extracted.createNewFile();
        } catch (Exception e) {
            Log.e("epub extraction failed", e);
        }

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test; the trailing
     * separator stops "/data/out" from matching "/data/outside/x".
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(folderPath);
    }
}
