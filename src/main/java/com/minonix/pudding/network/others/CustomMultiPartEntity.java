package com.minonix.pudding.network.others;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data body for uploads (CustomMultipartRequest writes it into the request). Text
 * fields and files are added with addPart; a non-null ProgressListener is told how many bytes
 * have been written so far.
 */
public class CustomMultiPartEntity extends AbstractHttpEntity {

    /**
     * Upload progress: num is the number of body bytes written so far.
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    private static final String CRLF = "\r\n";

    private final ProgressListener listener;
    private final String boundary;
    private final List<Part> parts = new ArrayList<Part>();

    public CustomMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
        this.boundary = "----PuddingBoundary" + Long.toHexString(System.currentTimeMillis());
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    /**
     * Adds a text field (UTF-8).
     */
    public void addPart(String name, String value) {
        parts.add(new Part(name, value, null));
    }

    /**
     * Adds a file field; the file is read when the body is written.
     */
    public void addPart(String name, File file) {
        parts.add(new Part(name, null, file));
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return -1;
    }

    @Override
    public InputStream getContent() throws IOException {
        throw new UnsupportedOperationException("use writeTo");
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        CountingOutputStream out = new CountingOutputStream(outstream, listener);
        for (Part part : parts) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append(CRLF);
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.file != null) {
                head.append("; filename=\"").append(part.file.getName()).append('"').append(CRLF);
                head.append("Content-Type: application/octet-stream").append(CRLF);
                head.append("Content-Transfer-Encoding: binary").append(CRLF);
            } else {
                head.append(CRLF);
                head.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
            }
            head.append(CRLF);
            out.write(head.toString().getBytes("UTF-8"));
            if (part.file != null) {
                InputStream in = new FileInputStream(part.file);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(part.value.getBytes("UTF-8"));
            }
            out.write(CRLF.getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        out.flush();
    }

    private static class Part {
        final String name;
        final String value;
        final File file;

        Part(String name, String value, File file) {
            this.name = name;
            this.value = value;
            this.file = file;
        }
    }

    private static class CountingOutputStream extends OutputStream {
        private final OutputStream out;
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            this.out = out;
            this.listener = listener;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        private void count(long len) {
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
