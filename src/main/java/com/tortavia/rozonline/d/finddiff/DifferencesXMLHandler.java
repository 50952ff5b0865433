/*
 * DifferencesXMLHandler is a SAX handler. startElement opens a new DifferencesInfo at each stage
 * element and adds a DifferencePoint for each point inside it. endElement appends the finished
 * stage to diffList. Stage state lives in current between the two callbacks, so stage elements
 * must not nest.
 */
package com.tortavia.rozonline.d.finddiff;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the stages asset (R.string.imageLocation):
 * {@code <stages><stage image1=".." image2=".."><point x=".." y=".." radius=".."/>..</stage>..</stages>},
 * one DifferencesInfo per stage, in order.
 */
public class DifferencesXMLHandler extends DefaultHandler {

    public ArrayList<DifferencesInfo> diffList = new ArrayList<>();
    private DifferencesInfo current;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace aware, so the qualified name is used
        // in that case.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if ("stage".equals(name)) {
            current = new DifferencesInfo();
            current.setImageLocation1(attributes.getValue("image1"));
            current.setImageLocation2(attributes.getValue("image2"));
        } else if ("point".equals(name) && current != null) {
            // The id is the point count before adding, so points get ids 0, 1, 2 in order, which
            // is the index that getPoint(id) expects.
            current.addPoint(new DifferencePoint(current.getPointsCount(),
                    Integer.parseInt(attributes.getValue("x")),
                    Integer.parseInt(attributes.getValue("y")),
                    Integer.parseInt(attributes.getValue("radius"))));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if ("stage".equals(name) && current != null) {
            // A stage with no points is still added, which keeps stage order aligned with the
            // file.
            diffList.add(current);
            current = null;
        }
    }
}
