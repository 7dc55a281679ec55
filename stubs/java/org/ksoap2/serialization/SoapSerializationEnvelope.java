// Stand-in for ksoap2 (not served by any registry): the SOAP envelope written for a request
// (bodyOut) and read from its answer (bodyIn, or a fault as an IOException).
package org.ksoap2.serialization;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class SoapSerializationEnvelope {
    /** The envelope is SOAP 1.1's, whatever the version asked for. */
    static final String env = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
    /** true: the parameters are qualified with the method's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * ksoap2's write takes an XmlSerializer; this one makes its own and returns the whole request
     * as a String.
     */
    public String write() throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        XmlSerializer out = Xml.newSerializer();
        StringWriter text = new StringWriter();
        out.setOutput(text);
        out.startDocument("UTF-8", null);
        out.setPrefix("soap", env);
        out.setPrefix("m", body.namespace);
        out.startTag(env, "Envelope").startTag(env, "Body").startTag(body.namespace, body.name);
        String propertyNamespace = dotNet ? body.namespace : "";
        for (int i = 0; i < body.propertyNames.size(); i++) {
            out.startTag(propertyNamespace, body.propertyNames.get(i));
            // No xsi:type attribute is written, unlike ksoap2, which adds one per value unless
            // implicitTypes is set.
            out.text(String.valueOf(body.propertyValues.get(i)));
            out.endTag(propertyNamespace, body.propertyNames.get(i));
        }
        out.endTag(body.namespace, body.name).endTag(env, "Body").endTag(env, "Envelope");
        out.endDocument();
        return text.toString();
    }

    /** Reads the answer: the first element of the Body into bodyIn; a Fault throws. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            skip(parser);
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parser.nextTag();
        Object first = read(parser);
        if (first instanceof SoapObject && "Fault".equals(((SoapObject) first).name)
                && env.equals(((SoapObject) first).namespace)) {
            // ksoap2 throws nothing here but leaves a SoapFault in bodyIn, which its getResponse
            // throws.
            throw new IOException("SOAP fault: " + first);
        }
        bodyIn = first;
    }

    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                element.addProperty(parser.getName(), read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unclosed " + element.name);
            }
        }
        return element.propertyNames.isEmpty() && parser.getDepth() > 3 ? text.toString() : element;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
        }
    }
}
