/*
 * Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.exception.PageRenderingException
 * (which no registry serves). Only what the app's code calls: the page in field a, and the cause.
 */
package com.github.barteksc.pdfviewer.exception;

/** A page could not be rendered. */
public class PageRenderingException extends Exception {
    public final int a;

    public PageRenderingException(int page, Throwable cause) {
        super(cause);
        this.a = page;
    }
}
