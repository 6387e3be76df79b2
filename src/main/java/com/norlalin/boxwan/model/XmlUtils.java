/*
 * Builds namespace-aware pull parsers that read their input as UTF-8, and copies simple XML
 * elements into an object's public fields. fillFromXml expects the parser to sit on the object's
 * start tag. It walks the events from there, treats each child element's text as the value of the
 * public field with the same name, converts it through FieldUtils, and returns at the matching end
 * tag.
 */
package com.norlalin.boxwan.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {

    public static XmlPullParser createParser(InputStream is) throws XmlPullParserException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is,"utf-8");
            return parser;
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is printed and the same exception is rethrown to the caller.
            throw e;
        }
    }

    public static XmlPullParser createParser(byte[] data) throws XmlPullParserException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // Same as the stream version, but over an in-memory byte array.
            parser.setInput(new ByteArrayInputStream(data), "utf-8");
            return parser;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    //xml解析
    @SuppressWarnings("rawtypes")
    public static final void fillFromXml(XmlPullParser parser, Object object, String tagName) {
        Class clz = object.getClass();
        try {
            String currentTag = null;

            // Without a tag name the class's simple name is expected; for example a Game object
            // must start at <Game>.
            tagName = tagName != null ? tagName : clz.getSimpleName();
            int eventType = parser.getEventType();
            currentTag = parser.getName();
            if (eventType != XmlPullParser.START_TAG || !tagName.equals(currentTag)) {
                // The outer catch below takes this, so a parser in the wrong place only prints a
                // stack trace and leaves the object unfilled.
                throw new IllegalArgumentException("not a start tag of " + tagName);
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTag = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Clearing the tag means text after a closing child, such as whitespace before
                    // the next sibling, is not assigned to that child's field.
                    currentTag = null;
                    if (tagName.equals(parser.getName())) {
                        // Returning here leaves the parser on the closing tag, so the caller can
                        // go on parsing from there.
                        return;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (currentTag != null) {
                        String fname = currentTag;
                        // "abstract" and "package" are Java keywords and cannot be field names, so
                        // those elements map to description and packageName.
                        if ("abstract".equals(fname)) {
                            fname = "description";
                        }
                        if ("package".equals(fname)) {
                            fname = "packageName";
                        }
                        try {
                            // getField finds only public fields; unknown elements, including
                            // whitespace text inside the outer tag, throw NoSuchFieldException
                            // here and are skipped.
                            Field field = clz.getField(fname);
                            FieldUtils.setFieldValue(field, object, parser.getText());
                        } catch (Exception e) {
                            // do not make app crash here.
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
