/*
 * Pairs a URI with an open ParcelFileDescriptor. open asks the ContentResolver for a read-only
 * descriptor. For file: URIs the resolver cannot find, it falls back to opening the path with a
 * java.io stream and wrapping the raw descriptor number read by reflection. Equality and hashing
 * use only the URI. close, also run from finalize, releases the descriptor so that later getters
 * throw FileNotFoundException.
 */
package com.cmcm.onionlive.ui.thumbnail;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class UriFileDescriptor {
    private static Constructor<ParcelFileDescriptor> pfdConstructor;
    private static Field descriptorField;

    static {
        try {
            descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            descriptorField.setAccessible(true);
            pfdConstructor = ParcelFileDescriptor.class.getDeclaredConstructor(FileDescriptor.class);
            pfdConstructor.setAccessible(true);
        } catch (Throwable e) {
        }
    }

    public static UriFileDescriptor open(ContentResolver cr, Uri uri) throws Exception {
        ParcelFileDescriptor pfd = openDescriptor(cr, uri, true);
        return new UriFileDescriptor(uri, pfd);
    }

    public static ParcelFileDescriptor openDescriptor(ContentResolver cr, Uri uri, boolean readOnly) throws Exception {
        ParcelFileDescriptor pfd;
        try {
            pfd = cr.openFileDescriptor(uri, readOnly ? "r" : "rw");
        } catch (FileNotFoundException e) {
            // Only file: URIs get the path fallback; any other scheme rethrows the resolver's
            // exception.
            if ("file".equals(uri.getScheme())) {
                pfd = openPath(uri.getPath(), readOnly);
            } else {
                throw e;
            }
        }
        return pfd;
    }

    // Reads the raw fd number from a stream's FileDescriptor via reflection
    private static ParcelFileDescriptor openPath(String path, boolean readOnly) throws Exception {
        // Below Honeycomb MR2, or when the stream reports -1, the path is not wrapped and
        // FileNotFoundException is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int fd;
            if (readOnly) {
                FileInputStream fis = new FileInputStream(path);
                fd = descriptorField.getInt(fis.getFD());
            } else {
                // Writable opens go through FileOutputStream, which truncates an existing file.
                FileOutputStream fos = new FileOutputStream(path);
                fd = descriptorField.getInt(fos.getFD());
            }
            if (fd != -1) {
                // fromFd duplicates the number, so the returned descriptor has its own handle.
                return ParcelFileDescriptor.fromFd(fd);
            }
        }
        throw new FileNotFoundException();
    }

    private ParcelFileDescriptor descriptor;
    private final Uri uri;

    public UriFileDescriptor(Uri uri, ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
        this.uri = uri;
    }

    @Override
    protected void finalize() {
        close();
    }

    @Override
    public int hashCode() {
        // Two instances for the same URI are equal and share a hash whether or not either is still
        // open.
        return uri.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof UriFileDescriptor) && (uri.equals(((UriFileDescriptor) other).uri));
    }

    public FileDescriptor getFileDescriptor() throws Exception {
        if (descriptor == null) {
            throw new FileNotFoundException("file not open");
        }
        return descriptor.getFileDescriptor();
    }

    public ParcelFileDescriptor getDescriptor() throws Exception {
        if (descriptor == null) {
            throw new FileNotFoundException("file not open");
        }
        return descriptor;
    }

    public String getPath() {
        return uri.getPath();
    }

    /**
     * Close errors are ignored and the field is always cleared, so further close calls, including
     * the one from finalize, do nothing.
     */
    public void close() {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Throwable e) {
            }
        }
        descriptor = null;
    }

}
