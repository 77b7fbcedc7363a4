// Stand-in of xUtils 2 HTTP: request body parameters (form fields and files), for running without the library
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Body parameters of a request. Text fields only: sent as application/x-www-form-urlencoded;
 * with a file among them: sent as multipart/form-data, fields and files in the order added.
 */
public class RequestParams {
    private static final String CHARSET = "UTF-8";

    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private final List<Part> parts = new ArrayList<Part>();
    private boolean hasFile;

    /**
     * Only body parameters exist in this stub; the xUtils RequestParams also takes query-string
     * parameters and headers.
     */
    public void addBodyParameter(String name, String value) {
        fields.add(new BasicNameValuePair(name, value));
        parts.add(new Part(name, value, null, null));
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        parts.add(new Part(name, null, file, mimeType));
        hasFile = true;
    }

    /** The request body for these parameters, or null when none was added. */
    public HttpEntity getEntity() {
        if (parts.isEmpty()) {
            return null;
        }
        if (!hasFile) {
            try {
                return new UrlEncodedFormEntity(fields, CHARSET);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return new MultipartEntity(parts);
    }

    private static final class Part {
        final String name;
        final String value;
        final File file;
        final String mimeType;

        Part(String name, String value, File file, String mimeType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }

        /** The boundary line and headers that come before this part's content. */
        byte[] head(String boundary) {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (file != null) {
                sb.append("; filename=\"").append(file.getName()).append('"');
                sb.append("\r\nContent-Type: ")
                        .append(mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType);
                sb.append("\r\nContent-Transfer-Encoding: binary");
            } else {
                sb.append("\r\nContent-Type: text/plain; charset=").append(CHARSET);
            }
            sb.append("\r\n\r\n");
            return bytes(sb.toString());
        }

        byte[] textContent() {
            return bytes(value == null ? "" : value);
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart/form-data body written part by part; files are streamed from disk. */
    private static final class MultipartEntity extends AbstractHttpEntity {
        private static final byte[] CRLF = {'\r', '\n'};
        private final List<Part> parts;
        private final String boundary;

        MultipartEntity(List<Part> parts) {
            this.parts = new ArrayList<Part>(parts);
            this.boundary = "----form" + UUID.randomUUID().toString().replace("-", "");
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        private byte[] tail() {
            return bytes("--" + boundary + "--\r\n");
        }

        @Override
        public long getContentLength() {
            long length = tail().length;
            for (Part part : parts) {
                length += part.head(boundary).length + CRLF.length;
                if (part.file != null) {
                    if (!part.file.isFile()) {
                        return -1;
                    }
                    length += part.file.length();
                } else {
                    length += part.textContent().length;
                }
            }
            return length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            for (Part part : parts) {
                out.write(part.head(boundary));
                if (part.file != null) {
                    InputStream in = new FileInputStream(part.file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write(part.textContent());
                }
                out.write(CRLF);
            }
            out.write(tail());
            out.flush();
        }

        @Override
        public InputStream getContent() {
            throw new UnsupportedOperationException("multipart body is written with writeTo");
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
