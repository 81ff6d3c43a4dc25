// A small stand-in for the unserved ksoap2 library: posts a SOAP 1.1 request over HTTP and
// parses the reply (a fault sent with HTTP 500 is parsed too) into the envelope's bodyIn.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AndroidHttpTransport
{
    private final String url;

    public AndroidHttpTransport(String url)
    {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException
    {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // This wraps the action in quotes itself and sends a null action as "null" in quotes,
            // unlike ksoap2, which sends the action as given and sends an empty quoted action for
            // null.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
            {
                throw new IOException("HTTP " + status);
            }
            try
            {
                envelope.parse(in);
            }
            catch (IOException e)
            {
                throw status >= 400 ? new IOException("HTTP " + status + ": " + e.getMessage(), e) : e;
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
