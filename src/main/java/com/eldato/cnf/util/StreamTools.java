/*
 * Opens a URL as an input stream and wraps it in GZIP decompression when the URL string ends in
 * .zip or .gz; any other URL is returned as the raw stream.
 */
package com.eldato.cnf.util;

import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class StreamTools
{
    private StreamTools()
    {
    }
    
    public static InputStream open(String  pURLString)
        throws Exception
    {
        InputStream  wInput = new URL(pURLString).openStream();
        
        if (pURLString.endsWith(".zip") || pURLString.endsWith(".gz"))
        {
            try
            {
                // The GZIPInputStream constructor reads the header and throws if the data is not
                // in GZIP format; the catch closes the URL stream before rethrowing so that it is
                // not left open.
                wInput = new GZIPInputStream(wInput);
            }
            catch (Exception wExc)
            {
                wInput.close();
                throw wExc;
            }
        }
        
        return wInput;
    }
}
