/*
 * Parses the servers XML file into a map from instance name to instance root, with one entry per
 * server element.
 */
package com.adobe.utils;

import com.zerog.ia.api.pub.InstallException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InstanceList {

    // instance name to instance root, from <servers><server><name/><directory/></server></servers>
    public static Map<String, String> getInst(String xmlPath)
            throws InstallException {

        Map<String, String> instMap = new HashMap<>();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Turns off external entities, so the parse reads only the given file.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(xmlPath));

            // Matches server elements at any depth, in document order.
            NodeList servers = doc.getElementsByTagName("server");
            for (int temp = 0; temp < servers.getLength(); temp++) {
                Element server = (Element) servers.item(temp);
                // Takes the first name and the first directory element of each server, trimmed. A
                // server that lacks either element throws, and that error becomes an
                // InstallException. If two servers share a name, the later one wins.
                instMap.put(server.getElementsByTagName("name").item(0).getTextContent().trim(),
                        server.getElementsByTagName("directory").item(0).getTextContent().trim());
            }
        } catch (Exception e) {
            throw new InstallException("Cannot read the instances file " + xmlPath, e);
        }
        return instMap;
    }
}
