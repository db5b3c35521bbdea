/*
 * Builds a WSDL document, as a string with CRLF line ends, that describes one document/literal
 * SOAP operation for the current script. buildWsdl writes the definitions element and then, in
 * order, the schema types, the request and response messages, the port type, the binding and the
 * service, each helper appending to the same StringBuffer. The parts refer to one another by
 * derived names: the messages point at tns-prefixed schema elements, the port type at the
 * messages, the binding at NamePortType and the port at NameBinding, so these suffixes must change
 * together.
 */
package ObteRa;

import java.io.File;
import java.util.Vector;

public class WsdlGenerator {

    static final String SOAP_REQ_NAME = "soapReq";
    static final String SOAP_RESP_NAME = "soapResp";
    static final String SOAP_HTTP_URI = "http://schemas.xmlsoap.org/soap/http";
    static final String SOAP_WSDL_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    static final String TNS_PREFIX = "tns";
    static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    /**
     * Target namespace of both the definitions and the schema, so tns: references to RSBAttr,
     * RSBItem and the request and response elements resolve into the generated schema; it also
     * begins the soapAction.
     */
    static final String OPS_NS = "http://www.vendor.example/ns?RsbOps/v2/anonymous/";

    /**
     * Takes the current script's file name through ServerUtil.toServiceName and cuts it at the
     * first dot, so "orders.rsb" gives "orders", while a name that begins with a dot is kept
     * whole. With no current request, or if any step throws, the result is "RSBCall".
     */
    static String getServiceName() {
        if (RequestContext.current() != null) {
            ScriptFile source = RequestContext.current().getScript();
            try {
                String serviceName;
                serviceName = ServerUtil.toServiceName(new File(source.getPath()).getName());

                //no extension
                int pos = serviceName.indexOf('.');
                if (pos > 0) {
                    serviceName = serviceName.substring(0, pos);
                }
                return serviceName;
            } catch (Exception ignored) { }
        }
        return "RSBCall";
    }

    public String buildWsdl(CallEntry callEntry, QueryResult row) {
        String svcUri = getEndpoint();
        String tns = OPS_NS;
        String svcName = getServiceName();

        // The request element is named after the service itself, and the response element adds
        // "Response".
        String reqName = svcName;
        String respName = svcName + "Response";

        StringBuffer wsdl = new StringBuffer();
        wsdl.append("<definitions name='Services' ")
                .append("targetNamespace='").append(tns).append("' ")
                .append("xmlns:tns='").append(tns).append("' ")
                .append("xmlns:soap='").append(SOAP_WSDL_NS).append("' ")
                .append("xmlns='").append(WSDL_NS).append("'>\r\n");

        wsdl.append("<types>\r\n");
        appendTypes(wsdl, reqName, respName, callEntry.inputs, row);
        wsdl.append("</types>\r\n");

        appendMessage(wsdl, SOAP_REQ_NAME, TNS_PREFIX + ":" + reqName);
        appendMessage(wsdl, SOAP_RESP_NAME, TNS_PREFIX + ":" + respName);
        appendPortType(wsdl, svcName, SOAP_REQ_NAME, SOAP_RESP_NAME);
        appendBinding(wsdl, svcName);
        // The address is the server base URL followed by "?@soap="; the call entry's description
        // becomes the service documentation.
        appendService(wsdl, svcName, callEntry.description, svcUri + "?@soap=");
        wsdl.append("</definitions>");
        return wsdl.toString();
    }

    private String getEndpoint() {
        return ServerUtil.getBaseUrl();
    }

    private boolean hasMultipleRecords(QueryResult r) {
        // True when more than one record is expected
        return r.getEntries().size() > 1;
    }

    private void appendBinding(StringBuffer wsdl, String serviceName) {
        String ns = TNS_PREFIX + ":";
        // Binds the single operation over SOAP HTTP with literal bodies; soapAction is OPS_NS,
        // then "#", then the service name.
        wsdl.append("<binding name='").append(serviceName).append("Binding' ")
                .append("type='").append(ns).append(serviceName).append("PortType'>\r\n")
                .append("<soap:binding transport='").append(SOAP_HTTP_URI).append("'/>\r\n")
                .append("<operation name='").append(serviceName).append("'>\r\n")
                .append("<soap:operation style='document' soapAction='").append(OPS_NS)
                .append('#').append(serviceName).append("'/>\r\n")
                .append("<input>")
                .append("<soap:body use='literal'/>")
                .append("</input>\r\n")
                .append("<output>")
                .append("<soap:body use='literal'/>")
                .append("</output>\r\n")
                .append("</operation>\r\n")
                .append("</binding>\r\n");
    }

    private void appendMessage(StringBuffer wsdl, String name, String el) {
        wsdl.append("<message name='").append(name).append("'>\r\n")
                .append("<part name='parameters' element='").append(el).append("'/>\r\n")
                .append("</message>\r\n");
    }

    private void appendPortType(StringBuffer wsdl, String serviceName, String inputName, String outputName) {
        String ns = TNS_PREFIX + ":";
        wsdl.append("<portType name='").append(serviceName).append("PortType'>\r\n")
                .append("<operation name='").append(serviceName).append("'>\r\n")
                .append("<input message='").append(ns).append(inputName).append("'/>\r\n")
                .append("<output message='").append(ns).append(outputName).append("'/>\r\n")
                .append("</operation>\r\n")
                .append("</portType>\r\n");
    }

    private void appendTypes(StringBuffer wsdl, String reqName, String respName, Vector fields, QueryResult r) {
        boolean multipleRecords = hasMultipleRecords(r);
        // RSBAttr, a Name with any number of Values, and RSBItem, any number of Attr, give the
        // response its shape: any number of Item elements.
        wsdl.append("<schema targetNamespace='").append(OPS_NS).append("' ")
                .append("xmlns='").append(XSD_NS).append("' ")
                .append("elementFormDefault='qualified'>\r\n")
                .append("<complexType name='RSBAttr'>\r\n")
                .append("<sequence>\r\n")
                .append("<element name='Name' type='string' />\r\n")
                .append("<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n")
                .append("</sequence>\r\n")
                .append("</complexType>\r\n")
                .append("<complexType name='RSBItem'>\r\n")
                .append("<sequence>\r\n")
                .append("<element name='Attr' type='tns:RSBAttr' minOccurs='0' maxOccurs='unbounded' />\r\n")
                .append("</sequence>\r\n")
                .append("</complexType>\r\n")
                .append("<element name='").append(reqName).append("'>\r\n")
                .append("<complexType><sequence>\r\n");

        for (int i = 0; i < fields.size(); i++) {
            InputField f = (InputField) fields.get(i);
            String fieldName = f.name;
            int itemCount = 0;
            // If getCount throws, the count stays 0, which drops the field only when the row has
            // several entries.
            try {
                itemCount = r.getCount(fieldName);
            } catch (Exception ignored) { }

            // With one entry or none in the row, every input field is declared; with more, only
            // fields whose count is above zero.
            if (!multipleRecords || itemCount > 0) {
                String maxOccurs = "1";
                // A '#' at the end after the first character marks a repeating field: it is
                // removed and the element becomes unbounded, so "tag#" becomes "tag".
                if (fieldName.indexOf('#') > 0 && fieldName.endsWith("#")) {
                    fieldName = fieldName.substring(0, fieldName.length() - 1);
                    maxOccurs = "unbounded";
                }

                wsdl.append("<element name='" + fieldName + "' type='string' ")
                        .append("minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
            }
        }

        wsdl.append("</sequence></complexType>\r\n")
                .append("</element>\r\n")
                .append("<complexType name='").append(respName).append("'>")
                .append("<sequence>\r\n")
                .append("<element name='Item' type='tns:RSBItem' minOccurs='0' maxOccurs='unbounded'/>")
                .append("</sequence></complexType>\r\n")
                .append("<element name='").append(respName).append("' ")
                .append("type='tns:").append(respName).append("' />\r\n")
                .append("</schema>\r\n");
    }

    private void appendService(StringBuffer wsdl, String serviceName, String info, String location) {
        // The description goes through StringUtils.escapeXml before it is written inside the
        // documentation element.
        wsdl.append("<service name='").append(serviceName).append("Service'>\r\n")
                .append("<documentation>").append(StringUtils.escapeXml(info)).append("</documentation>\r\n")
                .append("<port name='").append(serviceName).append("Port' ")
                .append("binding='").append(TNS_PREFIX).append(":").append(serviceName).append("Binding'>\r\n")
                .append("<soap:address location='").append(location).append("'/>\r\n")
                .append("</port>\r\n")
                .append("</service>\r\n");
    }

}
