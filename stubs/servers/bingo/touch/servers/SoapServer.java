// Loopback stand-in for a SOAP 1.1 web service in the .asmx style (parameters qualified with the
// service namespace): a calculator whose Add(a, b) answers AddResult and keeps a running total
// that Total() answers. A wrong SOAPAction, namespace, method or parameter answers a soap:Fault.
package bingo.touch.servers;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer extends LoopbackServer {
    public static final String NS = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private long total;

    public SoapServer() throws IOException {
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String result;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                    body(exchange).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Element body = child(envelope, ENV, "Body");
            Element call = body == null ? null : child(body, null, null);
            if (!exchange.getRequestMethod().equals("POST") || call == null) {
                throw new IllegalArgumentException("no SOAP call");
            }
            String method = call.getLocalName();
            if (!NS.equals(call.getNamespaceURI())) {
                throw new IllegalArgumentException("unknown namespace " + call.getNamespaceURI());
            }
            if (!("\"" + NS + method + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
                throw new IllegalArgumentException("SOAPAction does not match " + method);
            }
            if (method.equals("Add")) {
                long sum = Long.parseLong(parameter(call, "a")) + Long.parseLong(parameter(call, "b"));
                total += sum;
                result = String.valueOf(sum);
            } else if (method.equals("Total")) {
                result = String.valueOf(total);
            } else {
                throw new IllegalArgumentException("unknown method " + method);
            }
            answer(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + ENV + "\"><soap:Body><" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
                    + result + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
        } catch (Exception e) {
            answer(exchange, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + ENV + "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        }
    }

    /** The first child element with that namespace and name (any when null). */
    private static Element child(Element parent, String namespace, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null
                    || name.equals(node.getLocalName()) && namespace.equals(node.getNamespaceURI()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String parameter(Element call, String name) {
        Element parameter = child(call, NS, name);
        if (parameter == null) {
            throw new IllegalArgumentException("missing parameter " + name);
        }
        return parameter.getTextContent();
    }
}
