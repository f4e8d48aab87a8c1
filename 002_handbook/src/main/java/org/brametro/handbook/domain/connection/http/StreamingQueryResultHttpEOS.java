package org.brametro.handbook.domain.connection.http;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Represents the End of Stream marker object.<br>
 * The object transmitted to indicate the end of a stream of many objects, carrying the number of results.
 */
public class StreamingQueryResultHttpEOS implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final int nbResults;

	//==================================================================================================================
	//                                 StreamingQueryResultHttpEOS
	//==================================================================================================================

	public StreamingQueryResultHttpEOS(int nbResults)
	{
		this.nbResults = nbResults;
	}

	public int getNbResults()
	{
		return nbResults;
	}
}
