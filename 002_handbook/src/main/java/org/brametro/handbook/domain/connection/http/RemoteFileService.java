/*
 * Reads files from a remote servlet over HTTP for the read-only file service interface. The
 * constructor fixes the servlet URL, and each request appends a query string built by the
 * subclass's encodeFileId. isFilePresent probes with a HEAD request, and download returns the
 * response body, optionally un-gzipped. Both map status codes the same way: 200 succeeds, 401
 * raises HandbookFileUnauthorizedException, 404 means absent, and anything else becomes an
 * IOException.
 */
package org.brametro.handbook.domain.connection.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.handbook.service.HandbookFilesServiceR;

public abstract class RemoteFileService<ID extends HandbookFileId<?>> implements HandbookFilesServiceR<ID>
{
    public static final Charset URL_ENCODING_CHARSET = StandardCharsets.UTF_8;

    private static final int GZIP_BUFFER_SIZE = 65536;

    
    /**
     * Must match how the server encodes bodies: when true, every successful download is read as
     * gzip.
     */
    private final boolean useGzipCompression;
    private final URL     servletUrl;
    private final String  servletName;

    public RemoteFileService(boolean useGzipCompression, URL serverRootUrl, String servletContextPath, String servletName)
            throws DBConnectionException
    {
        this.useGzipCompression = useGzipCompression;
        this.servletName = servletName;
        try
        {
            this.servletUrl = new URL(serverRootUrl, servletContextPath + '/' + servletName);
        } catch (MalformedURLException e)
        {
            throw new DBConnectionException("Cannot construct URL", e);
        }
    }

/*-----------------------------------------------------------------------*\
 |               Build https://.../file-servlet-name?$GET                 |
\*-----------------------------------------------------------------------*/

    protected abstract String encodeFileId(ID handbookFileId) throws UnsupportedEncodingException;

/*-----------------------------------------------------------------------*\
 |                        Interface HandbookFilesServiceR                |
\*-----------------------------------------------------------------------*/

    @Override
    public boolean isFilePresent(ID handbookFileId) throws IOException, HandbookFileUnauthorizedException
    {
        StringBuilder sb = new StringBuilder();
        // encodeFileId returns the query without the leading '?', and its result is appended as
        // is, so any URL escaping is its job.
        sb.append(this.servletName).append('?').append(this.encodeFileId(handbookFileId));
        // The servlet name is repeated because a relative URL replaces the last path segment:
        // 'files?x' against '.../app/files' gives '.../app/files?x'.
        URL headUrl = new URL(this.servletUrl, sb.toString());
        HttpURLConnection conn = (HttpURLConnection) headUrl.openConnection();
        // HEAD asks only for the status, so no body is read.
        conn.setRequestMethod("HEAD");
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.setUseCaches(false);

        // getResponseCode sends the request and returns -1 when the reply is not valid HTTP; that
        // case falls to the default branch.
        int statusCode = conn.getResponseCode();
        String responseMessage = conn.getResponseMessage();

        switch (statusCode)
        {
            case HttpURLConnection.HTTP_OK:
                return true;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // The server's reason phrase is used when present; the generic text is used only
                // when the server sent none.
                throw new HandbookFileUnauthorizedException((responseMessage == null)
                                                                     ? "Access to " + handbookFileId.toGUIString()
                                                                       + " is restricted"
                                                                     : responseMessage);
            case HttpURLConnection.HTTP_NOT_FOUND:
                // Absence is a normal answer here, unlike download, which throws.
                return false;

            default:
                StringBuilder sbMsg = new StringBuilder();
                // Example: status 503 with 'Service Unavailable' gives 'HTTP 503 - Service
                // Unavailable'. With no status and no phrase, the message names the file id
                // instead.
                if (statusCode >= 0)
                {
                    sbMsg.append("HTTP ").append(statusCode);
                }
                if (responseMessage != null)
                {
                    sbMsg.append(" - ").append(responseMessage);
                }
                if (sbMsg.length() <= 0)
                {
                    sbMsg.append("Cannot check presence of ").append(handbookFileId);
                }
                throw new IOException(sbMsg.toString());
        }

    }

    @Override
    public InputStream download(ID handbookFileId)
            throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.servletName).append('?').append(this.encodeFileId(handbookFileId));
        URL downloadUrl = new URL(this.servletUrl, sb.toString());
        HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        int statusCode = conn.getResponseCode();
        String responseMessage = conn.getResponseMessage();

        switch (statusCode)
        {
            case HttpURLConnection.HTTP_OK:
                // The stream is returned open, and closing it is left to the caller.
                InputStream is = conn.getInputStream();
                if (this.useGzipCompression)
                {
                    // GZIPInputStream reads the gzip header at once, so a body that is not gzip
                    // fails here with an IOException. The 64 KiB value sets its read buffer.
                    return new GZIPInputStream(is, GZIP_BUFFER_SIZE);
                }
                else
                {
                    return is;
                }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new HandbookFileUnauthorizedException((responseMessage == null)
                                                                     ? "Access to " + handbookFileId.toGUIString()
                                                                       + " is restricted"
                                                                     : responseMessage);
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new HandbookFileNotFoundException(handbookFileId.toGUIString() + " not found on server");

            default:
                StringBuilder sbMsg = new StringBuilder();
                if (statusCode >= 0)
                {
                    sbMsg.append("HTTP ").append(statusCode);
                }
                if (responseMessage != null)
                {
                    sbMsg.append(" - ").append(responseMessage);
                }
                if (sbMsg.length() <= 0)
                {
                    sbMsg.append("Cannot download ").append(handbookFileId);
                }
                throw new IOException(sbMsg.toString());
        }
    }

    @Override
    public InputStream download(HandbookFile<ID> handbookFile)
            throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException
    {
        // Delegates by id only; no other property of the file is used.
        return this.download(handbookFile.getFileId());
    }
}
