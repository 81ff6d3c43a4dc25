/*
 * Sends SOAP 1.1 requests to a .NET-style web service and turns the replies into ints, strings or
 * arrays of byte values. Each public operation builds a request object, and most sign it with an
 * MD5 of the login, a salt and the password. The request then goes to call, which runs the HTTP
 * exchange on a new thread and polls a shared counter every 300 ms until the thread reports an
 * outcome or 15 seconds pass. Timeouts, transport failures and server faults all reach the public
 * methods as SoapFault, and each method maps that fault to its own result: a numeric code, a
 * RuntimeException or an EnumError.
 */
package ru.zenvino.ws;

import eu.branebex.labs.android.robotools.crypt.RTCryptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

import ru.zenvino.EnumError;

public class EnumWebService
{

    /**
     * Lets the worker thread tell call which outcome it reached; exactly one of the two methods
     * runs per request.
     */
    private static interface SoapRequestCallback
    {
        void callCompleted();

        void callFailed(Throwable err);
    }

    public static final String NAMESPACE = "http://tempuri.org/";

    /**
     * The enum.endpoint system property overrides this URL, and it is read once, when the class
     * loads.
     */
    public static final String ENDPOINT_URL = System.getProperty("enum.endpoint", "https://www.otp-service.example/service.asmx");

    private static final String ENUM_API_LOGIN = "_android";

    private static final String ENUM_API_PASSWORD = "YOUR_API_PASSWORD";

    /**
     * Milliseconds, measured by the polling loop in call.
     */
    private static final long SOAP_REQUEST_TIMEOUT = 15000;

    public EnumWebService()
    {
    }

    private SoapObject createRequestObject(String opName)
    {
        return new SoapObject(NAMESPACE, opName);
    }

    /**
     * Returns at once, and cb runs on the new thread, so anything cb changes must be visible
     * across threads. Any Throwable thrown by http.call goes to callFailed.
     */
    private void performAsyncSoapCall(final AndroidHttpTransport http, final SoapSerializationEnvelope envelope, final String requestString, final SoapRequestCallback cb)
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    http.call(requestString, envelope);
                    cb.callCompleted();
                }
                catch (Throwable err)
                {
                    cb.callFailed(err);
                }
            }
        }).start();
    }

    /**
     * Blocks the caller until the outcome is known. The flag stays 0 while the call is pending,
     * becomes 1 on success and -1 on failure. The worker fills in env, and this method reads env
     * only after the flag has changed.
     */
    private SoapObject call(SoapObject request) throws SoapFault
    {

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(request);

        final AtomicInteger flag = new AtomicInteger(0);

        // The operation name goes into the URL query and, prefixed by NAMESPACE, into the
        // SOAPAction string.
        final AndroidHttpTransport http = new AndroidHttpTransport(ENDPOINT_URL + "?op=" + request.getName());

        performAsyncSoapCall(http, env, NAMESPACE + request.getName(), new SoapRequestCallback()
        {
            @Override
            public void callCompleted()
            {
                flag.incrementAndGet();
            }

            @Override
            public void callFailed(Throwable err)
            {
                err.printStackTrace();
                flag.decrementAndGet();
            }
        });

        try
        {
            long t1 = System.currentTimeMillis();
            boolean timedOut = false;
            // Poll until the background call reports a result or the timeout expires
            while (flag.get() == 0 && !timedOut)
            {
                // The deadline is checked before each 300 ms sleep, so the wait can run up to
                // about 300 ms past 15000 ms.
                timedOut = (SOAP_REQUEST_TIMEOUT + t1) < System.currentTimeMillis();

                Thread.sleep(300);
            }

            if (timedOut)
            {
                final SoapFault f = new SoapFault();
                f.faultcode = "999";
                f.faultstring = "Request timeout";
                throw f;
            }

            // Only callFailed makes the counter negative.
            if (flag.get() < 0)
            {
                final SoapFault f = new SoapFault();
                f.faultcode = "-1";
                f.faultstring = "Network error";

                throw f;
            }

            // A .NET fault arrives as the response rather than as an exception, so it is rethrown
            // here for the callers' fault handling.
            if (env.getResponse() instanceof SoapFault)
            {
                throw (SoapFault) env.getResponse();
            }

            return (SoapObject) env.bodyIn;

        }
        catch (InterruptedException e)
        {
            final SoapFault f = new SoapFault();
            f.faultcode = "999";
            f.faultstring = "Request timeout";
            throw f;
        }
    }

    /**
     * Returns the reply's first property parsed as an int. On a SoapFault it returns the faultcode
     * as an int, for example 999 on timeout or -1 on network error. It returns -1 when the
     * faultcode isn't numeric or when any other error occurs.
     */
    public int sendActivationCode(String email)
    {
        int i = -1;

        final SoapObject request = createRequestObject("RemindActivationCode");
        request.addProperty("UserEmail", email);
        request.addProperty("login", ENUM_API_LOGIN);
        request.addProperty("lang", "ru-RU");
        // The email serves as the salt of the signature.
        request.addProperty("md5", generateApiMD5(email));

        try
        {
            i = Integer.parseInt(call(request).getProperty(0).toString());
        }
        catch (SoapFault fault)
        {
            try
            {
                i = Integer.parseInt(fault.faultcode);
            }
            catch (Throwable e)
            {
            }
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
        return i;
    }

    /**
     * For salt abc, this hashes "_android:abc:" followed by the password.
     */
    private String generateApiMD5(final String salt)
    {
        return RTCryptUtil.md5(String.format("%s:%s:%s", ENUM_API_LOGIN, salt, ENUM_API_PASSWORD));
    }

    /**
     * Fetches the text for an error code in the given language; a fault becomes an unchecked
     * RuntimeException carrying the fault string.
     */
    public String getErrDesc(final int code, String lang)
    {
        SoapObject request = createRequestObject("GetErrDesc");
        request.addProperty("errorcode", code);
        request.addProperty("lang", lang);

        try
        {
            String enumErrorText = call(request).getProperty(0).toString();

            System.out.println("Enum error " + code + " , lang " + lang);
            System.out.println("Enum server replied: " + enumErrorText);

            return enumErrorText;
        }
        catch (SoapFault err)
        {
            err.printStackTrace();
            throw new RuntimeException(err.faultstring, err);
        }
    }

    /**
     * Sends the email and the activation code, signed with the code as salt, and returns htData
     * decoded from hex.
     */
    public Long[] activateAccount(String email, String code)
    {
        SoapObject request = createRequestObject("GetAppData");
        request.addProperty("login", ENUM_API_LOGIN);
        request.addProperty("md5", generateApiMD5(code));
        request.addProperty("UserEmail", email);
        request.addProperty("UserActCode", code);

        try
        {
            int i;
            SoapObject result = call(request);

            int res_code = Integer.parseInt(result.getProperty("GetAppDataResult").toString());
            List<Long> data = new ArrayList<Long>();

            if (res_code != 0)
            {
                // Either catch below wraps this error, or a RuntimeException from getErrDesc, in a
                // new EnumError.
                throw new EnumError(getErrDesc(res_code, "RU"));
            }
            else
            {
                String seed = result.getProperty("htData").toString();

                // Reads two hex digits at a time, so "0aff" gives 10 and 255. A pair that won't
                // parse, or a trailing odd digit whose substring throws, is skipped.
                for (i = 0; i < seed.length(); i = i + 2)
                {
                    try
                    {
                        data.add(Long.valueOf(seed.substring(i, i + 2), 16));
                    }
                    catch (Throwable err)
                    {
                        // ignore
                    }
                }

                Long[] keySeed = new Long[data.size()];
                for (i = 0; i < data.size(); i++)
                {
                    keySeed[i] = data.get(i);
                }

                return keySeed;
            }
        }
        catch (SoapFault f)
        {
            f.printStackTrace();
            throw new EnumError(f.faultstring, f);
        }
        catch (Throwable err)
        {
            throw new EnumError(err.getMessage(), err);
        }
    }
}
