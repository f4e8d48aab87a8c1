/*
 * Stand-in for the handbook web server, which can't be had here: a small server on the JDK's
 * com.sun.net.httpserver, written from the client side of the remote-call protocol
 * (RemoteHttpClient, StreamingQueryResultHttp, RemoteFileService). Under a context path it serves
 * one "connection" endpoint per service, dispatched through RemoteHttpService, and one file
 * endpoint (bodies gzip-compressed); every request must carry HTTP Basic credentials that the given check accepts.
 */
package org.brametro.handbook.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.connection.http.RemoteHttpService;
import org.brametro.handbook.domain.connection.http.StreamingQueryResultHttpEOS;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.service.HandbookFilesServiceR;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RemoteHttpServer
{
	private static final Logger logger = Logger.getLogger(RemoteHttpServer.class);

	/** Rows written between two resets of the object stream's back-references. */
	private static final int RESET_EVERY_ROWS = 100;

	private final HttpServer server;

	/**
	 * @param services the services by their path under the context path ("" for the root
	 *            "connection" endpoint)
	 * @param fileIdDecoder turns the query string of a file request back into the file id
	 */
	public <ID extends HandbookFileId<?>> RemoteHttpServer(int port, String contextPath,
			Map<String, RemoteHttpService> services, String fileServletName,
			HandbookFilesServiceR<ID> filesService, java.util.function.Function<String, ID> fileIdDecoder,
			BiPredicate<String, String> credentialsCheck) throws IOException
	{
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BasicAuthenticator authenticator = new BasicAuthenticator("handbook")
		{
			@Override
			public boolean checkCredentials(String username, String password)
			{
				return credentialsCheck.test(username, password);
			}
		};
		for (Map.Entry<String, RemoteHttpService> entry : services.entrySet())
		{
			String path = contextPath + (entry.getKey().isEmpty() ? "" : "/" + entry.getKey()) + "/connection";
			RemoteHttpService service = entry.getValue();
			HttpContext context = this.server.createContext(path, exchange -> this.handleCall(exchange, service));
			context.setAuthenticator(authenticator);
		}
		HttpContext files = this.server.createContext(contextPath + "/" + fileServletName,
				exchange -> this.handleFile(exchange, filesService, fileIdDecoder));
		files.setAuthenticator(authenticator);
	}

	public void start()
	{
		this.server.start();
	}

	public int getPort()
	{
		return this.server.getAddress().getPort();
	}

	public void stop()
	{
		this.server.stop(0);
	}

	private void handleCall(HttpExchange exchange, RemoteHttpService service) throws IOException
	{
		long t0 = System.nanoTime();
		Object result;
		long t1;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody()))
		{
			in.readLong(); // client's last latency
			in.readLong(); // client's last throughput
			String signature = (String) in.readObject();
			Object[] params = new Object[in.readInt()];
			for (int i = 0; i < params.length; i++)
			{
				params[i] = in.readObject();
			}
			t1 = System.nanoTime();
			logger.debug("call " + signature);
			try
			{
				result = service.callMethod(signature, params);
			}
			catch (Throwable t)
			{
				logger.info("call " + signature + " failed: " + t);
				result = t;
			}
		}
		catch (ClassNotFoundException e)
		{
			t1 = System.nanoTime();
			result = e;
		}
		long t2 = System.nanoTime();

		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(exchange.getResponseBody())))
		{
			out.writeLong(t1 - t0);
			out.writeLong(t2 - t1);
			if (result instanceof StreamingQueryResult)
			{
				this.writeRows(out, (StreamingQueryResult) result);
			}
			else
			{
				out.writeObject(result);
			}
		}
	}

	private void writeRows(ObjectOutputStream out, StreamingQueryResult result) throws IOException
	{
		try
		{
			ArrayList<Column> columns = new ArrayList<>(result.getColumns());
			out.writeObject(columns);
			int nbResults = 0;
			for (QueryResultRow row : result)
			{
				for (Column column : columns)
				{
					out.writeUnshared(row.get(column));
				}
				if (++nbResults % RESET_EVERY_ROWS == 0)
				{
					out.reset();
				}
			}
			out.writeUnshared(new StreamingQueryResultHttpEOS(nbResults));
		}
		catch (RuntimeException e)
		{
			logger.info("stream failed: " + e);
			out.writeUnshared(e);
		}
		finally
		{
			result.close();
		}
	}

	private <ID extends HandbookFileId<?>> void handleFile(HttpExchange exchange, HandbookFilesServiceR<ID> filesService,
			java.util.function.Function<String, ID> fileIdDecoder) throws IOException
	{
		try
		{
			ID id = fileIdDecoder.apply(exchange.getRequestURI().getRawQuery());
			if ("HEAD".equals(exchange.getRequestMethod()))
			{
				exchange.sendResponseHeaders(filesService.isFilePresent(id) ? 200 : 404, -1);
				return;
			}
			try (InputStream is = filesService.download(id))
			{
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream os = new GZIPOutputStream(exchange.getResponseBody()))
				{
					is.transferTo(os);
				}
			}
		}
		catch (HandbookFileNotFoundException e)
		{
			exchange.sendResponseHeaders(404, -1);
		}
		catch (HandbookFileUnauthorizedException e)
		{
			exchange.sendResponseHeaders(401, -1);
		}
		finally
		{
			exchange.close();
		}
	}
}
