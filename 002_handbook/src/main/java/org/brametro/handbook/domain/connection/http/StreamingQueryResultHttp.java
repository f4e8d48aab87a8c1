/*
 * Reads a query result from an ObjectInputStream. The constructor first consumes a header of two
 * longs and a column list. Each iterator then decodes rows lazily, one stream object per column,
 * until an end marker arrives. A Throwable sent in place of the header or a value is rethrown as
 * DBConnectionUnckeckedException, and so are stream read and class resolution failures. All
 * iterators share the one stream, so a second iterator continues where the first stopped. close()
 * shuts the stream and logs the byte counts of the logging support once.
 */
package org.brametro.handbook.domain.connection.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.brametro.handbook.domain.connection.DBConnectionUnckeckedException;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.schema.Column;
import org.brametro.tools.BytesToolbox;

public class StreamingQueryResultHttp implements StreamingQueryResult
{
	private final ObjectInputStream in;

	private final StreamingLoggingSupport loggingSupport;

	/**
	 * Column order read from the header. Each row consumes exactly one stream object per entry, in
	 * this order. It is never null after construction, because the constructor either sets it or
	 * throws.
	 */
	private List<Column> columns;

	//==================================================================================================================
	//                                 Iterator
	//==================================================================================================================

	private class ResultHttpIterator implements Iterator<QueryResultRow>
	{
		/**
		 * Row read ahead of the caller. It becomes null once the end marker has been read, and
		 * that is what makes hasNext() return false.
		 */
		private QueryResultRow current;

		public ResultHttpIterator()
		{
			// Reading ahead at construction lets hasNext() answer without touching the stream. It
			// also means that merely creating an iterator consumes one row or the end marker.
			this.current = fetchNextRow();
		}

		@Override
		public boolean hasNext()
		{
			return current != null;
		}

		@Override
		public QueryResultRow next()
		{
			if (current == null)
				throw new NoSuchElementException();

			final QueryResultRow r = current;
			// Fetch the following row before returning this one, so the end marker or a streamed
			// error surfaces from this call to next(), not from a later hasNext().
			current = fetchNextRow();

			return r;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Decodes one row. The first object read decides the case: an end marker returns null, a
		 * Throwable is logged and aborts, and anything else becomes the first column's value.
		 */
		private QueryResultRow fetchNextRow()
		{
			try
			{
				Object obj = in.readUnshared();

				if (obj instanceof StreamingQueryResultHttpEOS)
				{
					final StreamingQueryResultHttpEOS eos = (StreamingQueryResultHttpEOS) obj;

					if (loggingSupport.getLogger().isDebugEnabled())
						loggingSupport.getLogger().debug("     nbResults=" + eos.getNbResults());

					return null;
				}
				else if (obj instanceof Throwable)
				{

					final Throwable t = (Throwable) obj;
					loggingSupport.getLogger().error("fetchNextRow(1)", t);
					// The message is t.toString(), and the original Throwable is kept as the
					// cause.
					throw new DBConnectionUnckeckedException("" + t, t);
				}
				else
				{
					final QueryResultRow row = new QueryResultRow();

					boolean first = true;

					for (Column column : columns)
					{
						// The object already read before the dispatch is the first column's value,
						// so reading again here would shift every value by one column. Example
						// with columns A, B and C: the stored obj fills A, then two further reads
						// fill B and C.
						obj = first ? obj : in.readUnshared();
						first = false;

						if (obj instanceof Throwable)
						{
							final Throwable t = (Throwable) obj;
							loggingSupport.getLogger().error("fetchNextRow(2)", t);
							throw new DBConnectionUnckeckedException("" + t, t);
						}
						else
						{
							// A value that is neither a Throwable nor a Comparable fails this cast
							// with ClassCastException, which the catch blocks below do not handle.
							final Comparable<?> value = (Comparable<?>) obj;
							row.put(column, value);
						}
					}

					return row;
				}
			}
			catch (IOException e)
			{
				throw new DBConnectionUnckeckedException("Cannot parse stream", e);
			}
			catch (ClassNotFoundException e)
			{
				throw new DBConnectionUnckeckedException("Cannot parse stream", e);
			}
		}
	}

	//==================================================================================================================
	//                                 StreamingQueryResultHttp
	//==================================================================================================================

	public StreamingQueryResultHttp(
			ObjectInputStream in,
			StreamingLoggingSupport loggingSupport)
			throws DBConnectionUnckeckedException
	{
		this.in = in;
		this.loggingSupport = loggingSupport;

		parseHeading();
	}

	private void parseHeading() throws DBConnectionUnckeckedException
	{
		try
		{
			// Two leading header values, skipped
			in.readLong();
			in.readLong();

			final Object obj = in.readObject();
			// The sender may put an exception where the columns belong. It is thrown from the
			// constructor, so no result object is created.
			if (obj instanceof Throwable)
			{
				throw new DBConnectionUnckeckedException("" + obj, (Throwable) obj);
			}

			@SuppressWarnings("unchecked")
			final List<Column> list = (List<Column>) obj;

			columns = list;
		}
		catch (IOException e)
		{
			throw new DBConnectionUnckeckedException("Cannot parse stream", e);
		}
		catch (ClassNotFoundException e)
		{
			throw new DBConnectionUnckeckedException("Cannot parse stream", e);
		}
	}

	@Override
	public List<Column> getColumns()
	{
		return columns;
	}

	@Override
	public Iterator<QueryResultRow> iterator()
	{
		// Each call builds a new iterator that reads ahead one row immediately from the shared
		// stream.
		return new ResultHttpIterator();
	}

	@Override
	public void close()
	{
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			loggingSupport.getLogger().error("IOException while closing inputstream", e);
		}

		// The stats flag lives on the logging support, so the byte counts are logged at most once
		// even if close() runs again.
		if (!loggingSupport.isStatsLogged() && loggingSupport.getLogger().isDebugEnabled())
		{
			final long bytesSent = loggingSupport.getBytesSent();
			final long bytesRecv = loggingSupport.getIsCounter().getBytesRead();

			loggingSupport.getLogger().debug(
					"     Bytes : sent=" + BytesToolbox.formatBytesCount(bytesSent)
							+ ", recv=" + BytesToolbox.formatBytesCount(bytesRecv));

			loggingSupport.setStatsLogged(true);
		}
	}
}
