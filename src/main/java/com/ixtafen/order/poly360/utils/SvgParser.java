/*
 * Reads an SVG file through jsoup into a plain tree: the root svg attributes, the .stN class rules
 * from the first style element, and the top-level g groups holding path, circle and ellipse
 * shapes. parse creates an SvgParser because SvgDocument and Group are inner classes that need an
 * outer instance. buildDocument then fills the document in three passes over the same DOM. Shapes
 * keep their class name, which matches a key in the styles map, so a caller joins shapes to styles
 * itself. Root attributes, the style element and shape numbers that are not in the expected form
 * raise an exception.
 */
package com.ixtafen.order.poly360.utils;

import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SvgParser {
    public SvgParser() {
    }

    public static SvgDocument parse(InputStream is) {
        SvgParser svgParser = new SvgParser();
        Document document = null;
        try {
            // On IOException the stack trace is printed and document stays null, so parse returns
            // null and callers must handle that.
            document = org.jsoup.Jsoup.parse(is, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document != null) {
            return svgParser.buildDocument(document);
        }
        return null;
    }

    public class SvgDocument {
        public Rect viewBox;
        public String version;
        public String id;
        public int x, y;
        /**
         * Keyed by class name without the dot, e.g. "st0"; a later rule with the same name
         * replaces an earlier one.
         */
        public Map<String, Style> styles;
        public List<Group> groups;

        public SvgDocument() {
            styles = new HashMap<>();
            groups = new ArrayList<>();
        }

        public void addGroup(Group g) {
            groups.add(g);
        }

        public void addStyle(String clsName, Style s) {
            styles.put(clsName, s);
        }

        public class Style {
            public Map<String, String> attributes;

            public Style() {
                attributes = new HashMap<>();
            }

            public void putAttribute(String attr, String value) {
                attributes.put(attr, value);
            }
        }
    }

    /**
     * Groups nest through children, and each group keeps its shapes and child groups in document
     * order.
     */
    public class Group {
        public List<Shape> shapes;
        public List<Group> children;

        public Group() {
            this.shapes = new ArrayList<>();
            this.children = new ArrayList<>();
        }

        public void addChild(Group g) {
            this.children.add(g);
        }

        public void addShape(Shape shape) {
            this.shapes.add(shape);
        }

        public class Shape {
            public String name;
            public String className;
            /**
             * Read only for ellipses; for paths and circles it stays null.
             */
            public String transform;
            public String pathData;
            /**
             * Set only for circles and ellipses; for a circle both radii hold r.
             */
            public float cx, cy;
            public float radiusX, radiusY;


            @Override
            public String toString() {
                // Debug text only. %f uses the default locale, so the decimal separator can be a
                // comma.
                return String.format(Locale.getDefault(), "name=%s,className=%s,cx=%f,cy=%f,rx=%f,ry=%f,transform=%s,d=%s", name, className, cx, cy, radiusX, radiusY, transform, pathData);
            }
        }
    }

    private SvgDocument buildDocument(Document dom) {
        SvgDocument document = new SvgDocument();
        parseRootAttributes(document, dom);
        parseStyles(document, dom);
        // None of the three passes reads another pass's result, so their order does not change the
        // outcome.
        parseGroups(document, dom);
        return document;
    }

    private void parseGroup(Group parent, Element ds) {
        int index = 0;
        for (Element element : ds.children()
        ) {
            // The skip applies at every level, so a nested g loses its first child too. For
            // example, g[title, path, g[circle, ellipse]] keeps the path and, in the child group,
            // only the ellipse.
            if (index++ == 0) {
                //跳过第一个子元素
                continue;
            }
            String name = element.tagName();
            if (name != null) {
                if ("g".equals(name)) {
                    //Group类型
                    Group child = new Group();
                    parseGroup(child, element);
                    parent.addChild(child);
                } else {
                    // Tags other than path, circle and ellipse come back null and are dropped, so
                    // rect or polygon elements never reach a group.
                    Group.Shape shape = parseShape(parent, element);
                    if (shape != null) {
                        parent.addShape(shape);
                    }
                }
            }
        }
    }

    private void parseGroups(SvgDocument document, Document dom) {
        // getElementsByTag walks the whole document, nested groups included. Those are skipped
        // here because parseGroup already reaches them through their parent.
        for (Element ds : dom.getElementsByTag("g")) {
            Group parent = new Group();
            Element ele2 = ds.parent();
            String name = ele2.tagName();
            if (name != null && "g".equals(name)) {
                continue;
            }
            parseGroup(parent, ds);
            document.addGroup(parent);
        }
    }

    /**
     * Accepts values like "12px", "12" or "12.5px", the fraction dropped; an absent attribute is 0,
     * as SVG defaults x and y.
     */
    private int parsePx(String sx) {
        // The cast truncates toward zero, so "12.7px" gives 12 and "-3.5" gives -3. Text that is
        // neither empty nor a number throws NumberFormatException.
        return sx.isEmpty() ? 0 : (int) Float.parseFloat(sx.replace("px", ""));
    }

    private void parseStyles(SvgDocument document, Document dom) {
        Elements eles = dom.getElementsByTag("style");
        // Needs at least one style element, since get(0) on an empty list throws. The whole
        // element, tags included, is matched as text, and any later style elements are not read.
        String content = eles.get(0).toString();

        // Each rule has to sit on one line, because . does not cross line breaks. For example,
        // ".st0{fill:#FF0000;}" gives class "st0" and body "fill:#FF0000;". With two rules on one
        // line, the greedy body runs to the last brace.
        Pattern pattern = Pattern.compile("(\\.st\\d+)\\{(.+)\\}");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            SvgDocument.Style style = document.new Style();
            String className = matcher.group(1).replace(".", "");
            String stylecontent = matcher.group(2);
            // Reassigning pattern does not disturb the outer matcher, which holds its own compiled
            // pattern. Only values made of #, digits and the letters a to f are kept, and each
            // needs a trailing semicolon: "stroke-width:2;" is kept, while "fill:none;" and
            // "opacity:0.5;" are skipped.
            pattern = Pattern.compile("([^:;]*):([#0-9a-fA-F]*);");
            Matcher matcher1 = pattern.matcher(stylecontent);
            while (matcher1.find()) {
                style.putAttribute(matcher1.group(1), matcher1.group(2));
            }
            document.addStyle(className, style);
        }
    }

    private void parseRootAttributes(SvgDocument document, Document dom) {
        Elements eles = dom.getElementsByTag("svg");
        // Elements.attr returns the value from the first svg element that has the attribute, or an
        // empty string if none has it; parsePx turns that empty string into 0.
        document.version = eles.attr("version");
        document.id = eles.attr("id");
        document.x = parsePx(eles.attr("x"));
        document.y = parsePx(eles.attr("y"));
        document.id = eles.attr("id");
        document.viewBox = parseRect(eles.attr("viewBox"));
    }

    private Rect parseRect(String str) {
        // Needs at least four integers split by single spaces. For example, "0 0 800 600" gives
        // Rect(0, 0, 800, 600) in left, top, right, bottom order, while decimals, commas, double
        // spaces or an absent viewBox throw.
        String[] data = str.split(" ");
        return new Rect(parseInt(data[0]), parseInt(data[1]), parseInt(data[2]), parseInt(data[3]));
    }

    private Group.Shape parsePath(Group.Shape shape, Element ele) {
        shape.pathData = ele.attr("d");
        return shape;
    }

    private Group.Shape parseCircle(Group.Shape shape, Element element) {
        // attr returns an empty string for an absent attribute and Float.valueOf throws on it, so
        // each circle needs cx, cy and r.
        shape.cx = Float.valueOf(element.attr("cx"));
        shape.cy = Float.valueOf(element.attr("cy"));
        shape.radiusY = shape.radiusX = Float.valueOf(element.attr("r"));
        return shape;
    }

    private Group.Shape parseEllipse(Group.Shape shape, Element element) {
        // Each ellipse needs cx, cy, rx and ry for the same reason; an empty transform is kept as
        // an empty string.
        shape.cx = Float.valueOf(element.attr("cx"));
        shape.cy = Float.valueOf(element.attr("cy"));
        shape.radiusX = Float.valueOf(element.attr("rx"));
        shape.radiusY = Float.valueOf(element.attr("ry"));
        shape.transform = element.attr("transform");
        return shape;
    }

    private int parseInt(String str) {
        return Integer.valueOf(str);
    }

    private Group.Shape parseShape(Group parent, Element element) {
        String name = element.tagName();
        Group.Shape shape = parent.new Shape();
        shape.name = name;
        // className() returns the full class attribute, e.g. "st0", in the same form as the keys
        // of the styles map.
        shape.className = element.className();
        switch (name) {
            case "ellipse":
                return parseEllipse(shape, element);
            case "circle":
                return parseCircle(shape, element);
            case "path":
                return parsePath(shape, element);
        }
        return null;
    }

}
