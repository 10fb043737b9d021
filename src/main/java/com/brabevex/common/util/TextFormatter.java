/*
 * Re-indents JSON through a shared Jackson tree and XML through an identity XSLT transform, both
 * for display. The JSON mapper keeps numbers exactly as written and rejects trailing text. XML
 * gets a new transformer on every call, since a Transformer must not be shared across threads.
 */
package com.brabevex.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import lombok.experimental.UtilityClass;

/**
 * Pretty-prints JSON and XML for display.
 */
@UtilityClass
public class TextFormatter {

    /** Numbers keep the digits they were written with. */
    private static final ObjectMapper JSON = new ObjectMapper()
        .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true))
        .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
        .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    /**
     * @param json the JSON text.
     * @return the JSON indented, one value per line.
     * @throws JsonProcessingException if the text is not JSON.
     */
    public String formatJson(final String json) throws JsonProcessingException {
        // Example: 1.10 stays 1.10 rather than becoming 1.1, and {"a":1} x fails with a
        // JsonProcessingException rather than dropping the x.
        return JSON.writerWithDefaultPrettyPrinter().writeValueAsString(JSON.readTree(json));
    }

    /**
     * @param xml the XML text.
     * @return the XML indented by two spaces, without XML declaration.
     * @throws TransformerException if the text is not well-formed XML.
     */
    public String formatXml(final String xml) throws TransformerException {
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // The indent amount is an output property specific to the processor; the trim at the end
        // removes the whitespace the indenting leaves around the text.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        final StringWriter writer = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
        return writer.toString().trim();
    }
}
