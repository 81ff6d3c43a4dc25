// A small stand-in for the unserved ksoap2 library: writes a SOAP 1.1 request from a SoapObject
// and reads the reply into a SoapObject (or a SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    /** True: the request's child elements share the operation's namespace (as .NET services expect). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject)
    {
        bodyOut = soapObject;
    }

    /** The first property of the reply, or the SoapFault when the reply was a fault. */
    public Object getResponse()
    {
        // Hands a fault back as the result, whereas ksoap2's getResponse throws it as a SoapFault.
        if (bodyIn instanceof SoapFault)
        {
            return bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /**
     * ksoap2 builds request bytes in its transport and, unless implicitTypes is set, adds xsi:type
     * attributes to each element; here every property becomes a plain text element.
     */
    public byte[] createRequestData()
    {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++)
        {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            sb.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>');
            sb.append(value == null ? "" : escape(value.toString()));
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(request.getName()).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parse(InputStream in) throws IOException
    {
        Element envelope;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException("Malformed SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(envelope);
        while (body != null && !("Body".equals(body.getLocalName()) && ENV.equals(body.getNamespaceURI())))
        {
            body = nextSibling(body);
        }
        if (!"Envelope".equals(envelope.getLocalName()) || body == null || firstChild(body) == null)
        {
            throw new IOException("Not a SOAP 1.1 reply");
        }
        Element first = firstChild(body);
        if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI()))
        {
            SoapFault fault = new SoapFault();
            for (Element e = firstChild(first); e != null; e = nextSibling(e))
            {
                if ("faultcode".equals(e.getLocalName()))
                {
                    fault.faultcode = e.getTextContent().trim();
                }
                else if ("faultstring".equals(e.getLocalName()))
                {
                    fault.faultstring = e.getTextContent().trim();
                }
            }
            bodyIn = fault;
        }
        else
        {
            bodyIn = read(first);
        }
    }

    private static SoapObject read(Element element)
    {
        SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element e = firstChild(element); e != null; e = nextSibling(e))
        {
            // Text elements become plain Strings here, whereas ksoap2 gives SoapPrimitive objects
            // for them, whose toString is the text.
            result.addProperty(e.getLocalName(), firstChild(e) == null ? e.getTextContent() : read(e));
        }
        return result;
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
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
