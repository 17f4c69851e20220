// Stand-in for android-pdf-viewer's OnLoadCompleteListener (see com.github.barteksc.pdfviewer.PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
