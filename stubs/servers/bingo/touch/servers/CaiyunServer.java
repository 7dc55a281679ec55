// Loopback stand-in for the Caiyun token server: reads the <ecity> XML token request, checks its
// header fields, and answers rspcode 0000 with the user's name, mobnum, usertype and sex for a
// token it has issued, 2001 for a token it does not know, 1001 for a malformed request.
package bingo.touch.servers;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class CaiyunServer extends LoopbackServer {
    /** token -> the user's {name, mobnum, usertype, sex}. */
    public final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();

    public CaiyunServer() throws IOException {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String msgname = "", transactionid = "", code, desc, fields = "";
        try {
            Element ecity = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                    body(exchange).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            msgname = text(ecity, "msgname");
            transactionid = text(ecity, "transactionid");
            if (!ecity.getTagName().equals("ecity") || msgname.isEmpty() || text(ecity, "msgversion").isEmpty()
                    || transactionid.isEmpty() || !text(ecity, "timestamp").matches("\\d{14}")
                    || text(ecity, "msgsender").isEmpty()) {
                throw new IllegalArgumentException("malformed request");
            }
            String[] user = users.get(text(ecity, "token"));
            if (user == null) {
                code = "2001";
                desc = "invalid token";
            } else {
                code = "0000";
                desc = "success";
                fields = "<svccont><name>" + escape(user[0]) + "</name><mobnum>" + escape(user[1]) + "</mobnum><usertype>"
                        + escape(user[2]) + "</usertype><sex>" + escape(user[3]) + "</sex></svccont>";
            }
        } catch (Exception e) {
            code = "1001";
            desc = String.valueOf(e.getMessage());
        }
        answer(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ecity><msgname>" + escape(msgname)
                + "</msgname><transactionid>" + escape(transactionid) + "</transactionid><rspcode>" + code
                + "</rspcode><rspdesc>" + escape(desc) + "</rspdesc>" + fields + "</ecity>");
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
