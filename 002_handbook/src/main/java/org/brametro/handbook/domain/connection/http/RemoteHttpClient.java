/*
 * Performs remote calls over a fresh connection to one servlet URL each time. The request is
 * written through a byte counter, and the gzip reply is read through another. Each request starts
 * with the latency and incoming throughput measured on the previous call, so two fields carry
 * state between calls; only call updates them, while stream resends the stored values. call
 * returns the whole deserialized result and turns a Throwable result into an exception. stream
 * hands the open object stream to a StreamingQueryResultHttp.
 */
package org.brametro.handbook.domain.connection.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.io.BytesCounterInputStream;
import org.brametro.tools.io.BytesCounterOutputStream;

/**
 * <p>Client side of the remote call protocol: sends a method signature and
 * its serialized parameters to the "connection" servlet and reads back the
 * serialized, gzip-compressed result.
 * <p>Method signatures are built as in {@link RemoteHttpService}.
 */
public class RemoteHttpClient
{
    private static final Logger logger = Logger.getLogger(RemoteHttpClient.class);

    private static final String SERVLET_NAME = "connection";

    /**
     * Built once in the constructor by resolving '<context>/connection' against the root URL.
     */
    private URL servletUrl;
    /**
     * Zero until the first call reads a reply. After that it is updated on each read, including
     * one whose result is a Throwable.
     */
    private long lastRequestLatency;
    private long lastRequestThroughput;

    public RemoteHttpClient(URL serverRootUrl, String servletContextPath)
            throws DBConnectionException
    {
        this.lastRequestLatency = 0;
        this.lastRequestThroughput = 0;
        try
        {
            this.servletUrl = new URL(serverRootUrl, servletContextPath + "/" + SERVLET_NAME);
        } catch (MalformedURLException e)
        {
            throw new DBConnectionException("Cannot construct URL", e);
        }
    }

    public String sendHello() throws DBConnectionException
    {
        try
        {
            return (String) this.call("hello()");
        } catch (DBConnectionUnckeckedException e)
        {
            // The wrapper is dropped. The checked exception carries the servlet URL as its message
            // and the original failure or server Throwable as its cause.
            throw new DBConnectionException(this.servletUrl.toExternalForm(), e.getCause());
        }
    }

    /**
     * Invokes a method on the remote service.
     *
     * @param methodSignature
     *            String <code>methodName(Parameter0Class,Parameter1Class,&c.)</code>
     * @param parameters
     *            The actual parameters to pass.
     * @return the result of action on the server.
     * @throws DBConnectionUnckeckedException
     *             if the communication failed or the server returned a
     *             <code>Throwable</code> (then used as cause).
     */
    public Serializable call(String methodSignature, Serializable... parameters)
            throws DBConnectionUnckeckedException
    {
        try
        {
            logger.debug("call " + methodSignature);
            URLConnection con = this.servletUrl.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/octet-stream");

            long t1 = System.nanoTime();
            BytesCounterOutputStream outCounter = new BytesCounterOutputStream(con.getOutputStream());
            ObjectOutputStream out = new ObjectOutputStream(outCounter);
            // Request layout, in order: two longs, the signature, the parameter count, then each
            // parameter. The server has to read them in this same order.
            out.writeLong(this.lastRequestLatency);
            out.writeLong(this.lastRequestThroughput);
            out.writeObject(methodSignature);
            out.writeInt(parameters.length);
            for (int i = 0; i < parameters.length; i++)
            {
                out.writeObject(parameters[i]);
            }
            out.flush();
            // Closing ends the request body before the reply is opened.
            out.close();
            long t2 = System.nanoTime();
            long bytesSent = outCounter.getBytesWritten();

            long t3 = System.nanoTime();
            BytesCounterInputStream isCounter = new BytesCounterInputStream(con.getInputStream());
            // The reply is always read as gzip. The counter sits beneath the unzipper, so
            // bytesRecv counts compressed bytes.
            GZIPInputStream unzipperIs = new GZIPInputStream(isCounter, 32000);
            ObjectInputStream in = new ObjectInputStream(unzipperIs);
            // The reply begins with two longs, which are subtracted from the client timings below,
            // followed by the result object.
            long rs = in.readLong();
            long es = in.readLong();
            Serializable result = (Serializable) in.readObject();
            in.close();
            long t4 = System.nanoTime();
            long bytesRecv = isCounter.getBytesRead();

            long sc = (t2 - t1);       // Client side sending time
            long wc = (t4 - t3);       // Client side waiting and receiving time
            // Example: sc 2 ms, wc 30 ms and the two longs 5 ms and 20 ms give (2 + 30 - 5 - 20) /
            // 2 = 3.5 ms, stored as 3,500,000 ns.
            long latency = (sc + wc - rs - es) / 2;     // Network latency (and client / server side serializ.)
            // Example: 500,000 bytes received over wc = 250,000,000 ns give 2,000,000 bytes per
            // second. A zero wait gives 0 instead of dividing by zero.
            long throughputRecv = (wc > 0)   // Network incoming throughput
                                ? 1_000_000_000 * bytesRecv / wc   // bytes.s-1
                                : 0;

            if (logger.isDebugEnabled())
            {
                logger.debug("   Latency : " + latency + " ns");
                logger.debug("     Bytes : sent=" + BytesToolbox.formatBytesCount(bytesSent)
                             + ", recv=" + BytesToolbox.formatBytesCount(bytesRecv));
            }

            this.lastRequestLatency = latency;
            this.lastRequestThroughput = throughputRecv;

            // The statistics are already saved before this Throwable result is wrapped as the
            // cause.
            if (result instanceof Throwable)
            {
                throw new DBConnectionUnckeckedException("Cannot call " + methodSignature, (Throwable) result);
            }
            return result;
        } catch (ClassNotFoundException e)
        {
            // A missing result class, a corrupted stream and any other I/O error all become the
            // same unchecked exception, with the original as its cause.
            throw new DBConnectionUnckeckedException("Cannot call " + methodSignature, e);
        } catch (StreamCorruptedException e)
        {
            throw new DBConnectionUnckeckedException("Cannot call " + methodSignature, e);
        } catch (IOException e)
        {
            throw new DBConnectionUnckeckedException("Cannot call " + methodSignature, e);
        }

    }

    /**
     * <p>Invokes a method on the remote service whose result is read as a
     * stream.
     * </p>
     *
     * @return a {@link StreamingQueryResult StreamingQueryResult} reading the
     *         server's response
     */
    public StreamingQueryResult stream(String methodSignature, Serializable... parameters)
            throws DBConnectionUnckeckedException
    {
        try
        {
            logger.debug("stream " + methodSignature);
            URLConnection con = this.servletUrl.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/octet-stream");

            // Same request layout as call, but nothing is timed, so the stored latency and
            // throughput are sent unchanged.
            BytesCounterOutputStream outCounter = new BytesCounterOutputStream(con.getOutputStream());
            ObjectOutputStream out = new ObjectOutputStream(outCounter);
            out.writeLong(this.lastRequestLatency);
            out.writeLong(this.lastRequestThroughput);
            out.writeObject(methodSignature);
            out.writeInt(parameters.length);
            for (int i = 0; i < parameters.length; i++)
            {
                out.writeObject(parameters[i]);
            }
            out.flush();
            out.close();
            long bytesSent = outCounter.getBytesWritten();

            BytesCounterInputStream isCounter = new BytesCounterInputStream(con.getInputStream());
            GZIPInputStream unzipperIs = new GZIPInputStream(isCounter, 32000);
            // The ObjectInputStream constructor reads the stream header, so this blocks until the
            // reply starts. The stream then stays open, and the counter keeps counting as the
            // result reads further.
            ObjectInputStream in = new ObjectInputStream(unzipperIs);

            StreamingLoggingSupport loggingSupport = new StreamingLoggingSupport(logger, isCounter, bytesSent);
            return new StreamingQueryResultHttp(in, loggingSupport);
        } catch (IOException e)
        {
            throw new DBConnectionUnckeckedException("Cannot call " + methodSignature, e);
        }

    }

}
