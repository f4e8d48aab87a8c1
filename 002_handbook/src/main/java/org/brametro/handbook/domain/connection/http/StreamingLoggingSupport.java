/*
 * Bundles what a streamed reply keeps for later logging: the logger, the counter over the raw
 * incoming bytes and the size of the request already sent. A flag, false at construction and
 * changed only through setStatsLogged, records whether the statistics were logged.
 */
package org.brametro.handbook.domain.connection.http;

import org.apache.log4j.Logger;
import org.brametro.tools.io.BytesCounterInputStream;

public class StreamingLoggingSupport
{

    private final Logger logger;
    private final BytesCounterInputStream isCounter;
    private final long bytesSent;

    private boolean statsLogged;

    public StreamingLoggingSupport(Logger logger, BytesCounterInputStream isCounter, long bytesSent)
    {
        this.logger = logger;
        this.isCounter = isCounter;
        this.bytesSent = bytesSent;
    }

    public Logger getLogger()
    {
        return this.logger;
    }

    public BytesCounterInputStream getIsCounter()
    {
        return this.isCounter;
    }

    public long getBytesSent()
    {
        return this.bytesSent;
    }

    public boolean isStatsLogged()
    {
        return this.statsLogged;
    }

    public void setStatsLogged(boolean statsLogged)
    {
        this.statsLogged = statsLogged;
    }

}
