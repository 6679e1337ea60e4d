/*
 * Parses an XML property list with the JDK DOM parser and turns its elements into plain Java
 * collections and values. load parses the file and hands the top element to value. value converts
 * one element by its tag and calls itself for the contents of dict and array. elements filters a
 * node's children down to elements.
 */
package com.cynerex.steinsgate.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an XML property list file: dict gives a HashMap, array an ArrayList, string a String,
 * integer an Integer (a Long when it does not fit), real a Double, true/false a Boolean.
 */
public class Plist {

    /**
     * The first element under the document root must be a dict, since the result is cast to a
     * HashMap. I/O failures are rethrown as they are; any other parser failure is wrapped with the
     * path as its message.
     */
    public static HashMap<String, Object> load(String path) throws XmlParseException, IOException {
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The DOCTYPE's DTD is not fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            root = builder.parse(new File(path)).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlParseException(path, e);
        }
        return (HashMap<String, Object>) value(elements(root).get(0));
    }

    /**
     * Keeps only element children, in document order, dropping the whitespace text and comments
     * between tags.
     */
    private static ArrayList<Element> elements(Element parent) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Object value(Element e) throws XmlParseException {
        String tag = e.getTagName();
        String text = e.getTextContent();
        switch (tag) {
            case "dict":
                HashMap<String, Object> map = new HashMap<String, Object>();
                ArrayList<Element> entries = elements(e);
                // Children pair up as key then value. A trailing key with no value is dropped, the
                // key's tag is not checked, and a repeated key keeps its last value.
                for (int i = 0; i + 1 < entries.size(); i += 2) {
                    map.put(entries.get(i).getTextContent(), value(entries.get(i + 1)));
                }
                return map;
            case "array":
                ArrayList<Object> list = new ArrayList<Object>();
                for (Element item : elements(e)) {
                    list.add(value(item));
                }
                return list;
            case "string":
                return text;
            case "integer":
                long n = Long.parseLong(text.trim());
                // Gives an Integer when the value survives a cast to int. 42 stays Integer 42,
                // while 3000000000 casts to -1294967296, differs, and becomes a Long.
                return n == (int) n ? Integer.valueOf((int) n) : Long.valueOf(n);
            case "real":
                return Double.valueOf(text.trim());
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            default:
                // An unknown tag fails with the tag name as its message and no cause.
                throw new XmlParseException(tag, null);
        }
    }
}
