// A stand-in for the app's SOAP server (EnumWebService.ENDPOINT_URL), for tests and local runs.
// Serves GetAppData, GetErrDesc and RemindActivationCode (namespace http://tempuri.org/) over
// SOAP 1.1 on 127.0.0.1 for the accounts it keeps in its data directory (accounts.properties:
// e-mail, activation code, a 6000-byte seed made once). A reminder is "sent" by writing the
// activation code to reminders/<e-mail>.txt in the data directory.
// Usage: java ru.zenvino.stubserver.EnumSoapServer <port> <dataDir> [email code]...
package ru.zenvino.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EnumSoapServer
{
    public static final String NAMESPACE = "http://tempuri.org/";

    public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static final String PATH = "/service.asmx";

    /** The client's API login and password (EnumWebService.ENUM_API_LOGIN / ENUM_API_PASSWORD). */
    public static final String API_LOGIN = "_android";

    public static final String API_PASSWORD = "YOUR_API_PASSWORD";

    public static final int SEED_SIZE = 6000;

    public static final int OK = 0;
    public static final int ERR_BAD_SIGNATURE = 1;
    public static final int ERR_UNKNOWN_EMAIL = 2;
    public static final int ERR_WRONG_CODE = 3;

    private final File dataDir;

    private final File accountsFile;

    private final Properties accounts = new Properties();

    private HttpServer server;

    public EnumSoapServer(File dataDir) throws IOException
    {
        this.dataDir = dataDir;
        this.accountsFile = new File(dataDir, "accounts.properties");
        dataDir.mkdirs();
        if (accountsFile.isFile())
        {
            try (InputStream in = new FileInputStream(accountsFile))
            {
                accounts.load(in);
            }
        }
    }

    /** Adds an account or changes its activation code; an existing account keeps its seed. */
    public synchronized void addAccount(String email, String code) throws IOException
    {
        String key = key(email);
        accounts.setProperty(key + ".code", code);
        if (accounts.getProperty(key + ".seed") == null)
        {
            byte[] seed = new byte[SEED_SIZE];
            new SecureRandom().nextBytes(seed);
            accounts.setProperty(key + ".seed", hex(seed));
        }
        try (OutputStream out = new FileOutputStream(accountsFile))
        {
            accounts.store(out, "EnumSoapServer accounts");
        }
    }

    /** The account's seed as hex (2 digits a byte), or null for an unknown e-mail. */
    public synchronized String getSeedHex(String email)
    {
        return accounts.getProperty(key(email) + ".seed");
    }

    public synchronized String getActivationCode(String email)
    {
        return accounts.getProperty(key(email) + ".code");
    }

    public synchronized TreeSet<String> getEmails()
    {
        TreeSet<String> emails = new TreeSet<String>();
        for (String name : accounts.stringPropertyNames())
        {
            if (name.endsWith(".code"))
            {
                emails.add(name.substring(0, name.length() - ".code".length()));
            }
        }
        return emails;
    }

    /** The activation code last "sent" to this e-mail, or null if none was sent. */
    public String getReminder(String email) throws IOException
    {
        File f = reminderFile(email);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Starts serving on 127.0.0.1:port (0: a free port); returns the bound port. */
    public synchronized int start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized String getEndpointUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    public static String errorText(int code)
    {
        switch (code)
        {
            case OK: return "No error";
            case ERR_BAD_SIGNATURE: return "The request was rejected: wrong API login or signature";
            case ERR_UNKNOWN_EMAIL: return "No account is registered with this e-mail address";
            case ERR_WRONG_CODE: return "The activation code is wrong";
            default: return "Unknown error (code " + code + ")";
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                reply(exchange, 405, fault("soap:Client", "POST a SOAP 1.1 request"));
                return;
            }
            Element op;
            Map<String, String> params = new HashMap<String, String>();
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
                Element body = child(envelope, SOAP_ENV, "Body");
                op = body == null ? null : firstChild(body);
                if (op == null)
                {
                    throw new IOException("no SOAP body");
                }
                for (Element e = firstChild(op); e != null; e = nextSibling(e))
                {
                    params.put(e.getLocalName(), e.getTextContent());
                }
            }
            catch (Exception e)
            {
                reply(exchange, 500, fault("soap:Client", "Malformed request: " + e.getMessage()));
                return;
            }
            String name = op.getLocalName();
            if (!NAMESPACE.equals(op.getNamespaceURI()))
            {
                reply(exchange, 500, fault("soap:Client", "Unknown namespace: " + op.getNamespaceURI()));
            }
            else if ("GetAppData".equals(name))
            {
                reply(exchange, 200, getAppData(params));
            }
            else if ("GetErrDesc".equals(name))
            {
                reply(exchange, 200, getErrDesc(params));
            }
            else if ("RemindActivationCode".equals(name))
            {
                reply(exchange, 200, remindActivationCode(params));
            }
            else
            {
                reply(exchange, 500, fault("soap:Client", "Unknown operation: " + name));
            }
        }
        catch (Exception e)
        {
            reply(exchange, 500, fault("soap:Server", String.valueOf(e)));
        }
        finally
        {
            exchange.close();
        }
    }

    private synchronized String getAppData(Map<String, String> p)
    {
        String email = p.get("UserEmail");
        String code = p.get("UserActCode");
        int result;
        if (!signed(p, code))
        {
            result = ERR_BAD_SIGNATURE;
        }
        else if (getActivationCode(email) == null)
        {
            result = ERR_UNKNOWN_EMAIL;
        }
        else if (!getActivationCode(email).equals(code))
        {
            result = ERR_WRONG_CODE;
        }
        else
        {
            return response("GetAppData", "<GetAppDataResult>0</GetAppDataResult><htData>" + getSeedHex(email) + "</htData>");
        }
        return response("GetAppData", "<GetAppDataResult>" + result + "</GetAppDataResult>");
    }

    private String getErrDesc(Map<String, String> p)
    {
        int code;
        try
        {
            code = Integer.parseInt(p.get("errorcode").trim());
        }
        catch (RuntimeException e)
        {
            code = -1;
        }
        return response("GetErrDesc", "<GetErrDescResult>" + escape(errorText(code)) + "</GetErrDescResult>");
    }

    private synchronized String remindActivationCode(Map<String, String> p) throws IOException
    {
        String email = p.get("UserEmail");
        int result;
        if (!signed(p, email))
        {
            result = ERR_BAD_SIGNATURE;
        }
        else if (getActivationCode(email) == null)
        {
            result = ERR_UNKNOWN_EMAIL;
        }
        else
        {
            File f = reminderFile(email);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), getActivationCode(email).getBytes(StandardCharsets.UTF_8));
            result = OK;
        }
        return response("RemindActivationCode", "<RemindActivationCodeResult>" + result + "</RemindActivationCodeResult>");
    }

    /** login is the API login and md5 == md5hex(login + ":" + salt + ":" + password). */
    private static boolean signed(Map<String, String> p, String salt)
    {
        return API_LOGIN.equals(p.get("login")) && salt != null
                && md5(API_LOGIN + ":" + salt + ":" + API_PASSWORD).equalsIgnoreCase(String.valueOf(p.get("md5")));
    }

    private File reminderFile(String email)
    {
        return new File(new File(dataDir, "reminders"), key(email).replaceAll("[^a-z0-9@._+-]", "_") + ".txt");
    }

    private static String key(String email)
    {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String response(String op, String content)
    {
        return envelope("<" + op + "Response xmlns=\"" + NAMESPACE + "\">" + content + "</" + op + "Response>");
    }

    private static String fault(String code, String text)
    {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault>");
    }

    private static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException
    {
        byte[] data = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static Element child(Element parent, String ns, String name)
    {
        for (Element e = firstChild(parent); e != null; e = nextSibling(e))
        {
            if (name.equals(e.getLocalName()) && ns.equals(e.getNamespaceURI()))
            {
                return e;
            }
        }
        return null;
    }

    private static Element firstChild(Node node)
    {
        Node n = node.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
        {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextSibling(Node node)
    {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
        {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s)
    {
        try
        {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 2 || args.length % 2 != 0)
        {
            System.err.println("Usage: EnumSoapServer <port> <dataDir> [email code]...");
            System.exit(2);
        }
        EnumSoapServer s = new EnumSoapServer(new File(args[1]));
        for (int i = 2; i < args.length; i += 2)
        {
            s.addAccount(args[i], args[i + 1]);
        }
        s.start(Integer.parseInt(args[0]));
        System.out.println("Endpoint: " + s.getEndpointUrl());
        System.out.println("(point the app at it with -Denum.endpoint=" + s.getEndpointUrl() + ")");
        for (String email : s.getEmails())
        {
            System.out.println("Account: " + email + " code " + s.getActivationCode(email));
        }
    }
}
