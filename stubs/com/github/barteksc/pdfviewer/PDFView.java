// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.PDFView, whose page renderer (pdfium)
// is a native library that cannot run here. This plain view draws no pages: it opens the file, counts its
// pages (the /Type /Page objects, also inside compressed object streams) and reports the count to the
// onLoad listener on the main thread, as the real view does once the document is decoded.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingLoad;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Drops a load not yet reported. */
    public void recycle() {
        if (pendingLoad != null) handler.removeCallbacks(pendingLoad);
        pendingLoad = null;
    }

    private void load(File file, final OnLoadCompleteListener listener) {
        recycle();
        final int pages;
        try {
            pages = countPages(read(file));
        } catch (IOException e) {
            // The real view reports this to an error listener, which the app does not set.
            return;
        }
        if (pages == 0) return;
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                pendingLoad = null;
                if (listener != null) listener.loadComplete(pages);
            }
        };
        handler.post(pendingLoad);
    }

    private static byte[] read(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Counts page objects in a PDF; 0 when the bytes are not a PDF. */
    private static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) return 0;
        int pages = count(text);
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            int end = text.indexOf("endstream", stream.end());
            if (end < 0) break;
            pages += count(inflate(pdf, stream.end(), end - stream.end()));
        }
        return pages;
    }

    private static int count(String text) {
        int found = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) found++;
        return found;
    }

    /** The stream's bytes unpacked when they are Flate-compressed, else nothing. */
    private static String inflate(byte[] pdf, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(pdf, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsDictionary()) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private int defaultPage;
        private boolean enableSwipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            PDFView.this.load(file, onLoadCompleteListener);
        }
    }
}
