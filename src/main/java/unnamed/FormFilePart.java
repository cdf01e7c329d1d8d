/*
 * Holds one file for a multipart upload: the form field name, the file's own name, a content type
 * that stays application/octet-stream when null is passed, and an input stream opened on the file
 * when the part is built. uploadMultipart reads that stream to its end and closes it, so one
 * instance serves one upload.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FormFilePart {
    private File file;
    private InputStream stream;
    private byte[] content;
    private String fileName;
    private String fieldName;
    private String contentType = "application/octet-stream";

    public FormFilePart(File file, String fieldName, String contentType) throws FileNotFoundException {
        this.fileName = file.getName();
        this.fieldName = fieldName;
        this.file = file;
        // Opening the stream here means a missing or unreadable file fails with
        // FileNotFoundException before any upload starts.
        this.stream = new FileInputStream(file);
        if (contentType != null) this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    public InputStream getStream() {
        return stream;
    }

    public byte[] getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getContentType() {
        return contentType;
    }
}
