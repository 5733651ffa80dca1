/*
 * Stand-in repository server (not the real product): pages, page parts, thumbnails and
 * annotations.
 */
package com.quarelia.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.dom4j.Attribute;
import org.dom4j.Element;

class PageArea implements Area {
    private final Store store;
    private final EntryArea entries;

    PageArea(Store store, EntryArea entries) {
        this.store = store;
        this.entries = entries;
    }

    public boolean handle(Call call) throws IOException {
        if (call.path.startsWith("/+LF/thumbnails/")) {
            thumbnails(call, store.entries.get(Integer.parseInt(call.path.substring("/+LF/thumbnails/".length()))));
            return true;
        }
        if (!call.path.startsWith("/+LF/entry/") || !(call.method.startsWith("XDELPAGE") || call.method.equals("XCOPYPAGE")
            || call.method.equals("XMOVEPAGE") || call.query.containsKey("pg") || call.query.containsKey("pgid"))) {
            return false;
        }
        Store.EntryRec doc = entries.entry(call);
        if (!call.method.equals("GET")) {
            EntryArea.checkWrite(call, doc);
        }
        String op = call.query.get("op");
        String ann = call.query.get("ann");
        if (call.method.equals("XDELPAGE")) {
            List<Integer> numbers = numbers(doc, call.query.get("pg"));
            for (int i = numbers.size() - 1; i >= 0; i--) {
                doc.pages.remove(numbers.get(i) - 1);
            }
            store.changed(doc);
            call.sendEmpty(204);
        } else if (call.method.equals("XCOPYPAGE") || call.method.equals("XMOVEPAGE")) {
            copyPages(call, doc);
        } else if ("insertpg".equals(op)) {
            int number = Integer.parseInt(call.query.get("pg"));
            if (number < 1 || number > doc.pages.size() + 1) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            Store.PageRec page = new Store.PageRec();
            page.id = ++store.lastId;
            doc.pages.add(number - 1, page);
            store.changed(doc);
            call.sendEmpty(201);
        } else if ("pageinfo".equals(op)) {
            Element info = Call.add(Call.root("LF:doc-info"), "LF:page-info", null);
            for (int number : numbers(doc, call.query.get("pg"))) {
                describe(Call.add(info, "LF:page", null), number, doc.pages.get(number - 1));
            }
            call.sendXml(200, info.getParent());
        } else if (call.query.containsKey("pgid")) {
            Store.PageRec page = null;
            for (Store.PageRec each : doc.pages) {
                if (Long.toString(each.id).equals(call.query.get("pgid"))) {
                    page = each;
                }
            }
            if (page == null) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            if (call.method.equals("PROPPATCH")) {
                Element prop = call.xml().element("set").element("prop");
                int mask = Integer.parseInt(prop.elementTextTrim("mask"));
                page.flags = (page.flags & ~mask) | (Integer.parseInt(prop.elementTextTrim("flags")) & mask);
                call.sendEmpty(200);
            } else {
                Element root = Call.root("LF:annotations");
                for (Store.AnnRec annotation : page.annotations) {
                    describe(Call.add(root, "LF:ann", null), annotation);
                }
                call.sendXml(200, root);
            }
        } else {
            Store.PageRec page = page(doc, call.query.get("pg"));
            if (call.query.containsKey("ppart")) {
                part(call, doc, page, call.query.get("ppart"));
            } else if ("createann".equals(op)) {
                Element col = Call.root("LF:col");
                for (Object o : call.xml().elements()) {
                    Element sent = (Element) o;
                    Store.AnnRec annotation = new Store.AnnRec();
                    annotation.id = ++store.lastId;
                    annotation.type = Integer.parseInt(sent.attributeValue("anntype"));
                    annotation.created = System.currentTimeMillis();
                    annotation.sid = call.session.account.sid;
                    update(call, annotation, sent);
                    page.annotations.add(annotation);
                    Element created = Call.add(col, "LF:ann", null);
                    created.addAttribute("tempid", sent.attributeValue("tempid"));
                    created.addAttribute("id", Integer.toString(annotation.id));
                }
                call.sendXml(201, col);
            } else if ("mult".equals(ann)) {
                for (Object o : call.xml().elements()) {
                    Element sent = (Element) o;
                    update(call, annotation(page, sent.attributeValue("id")), sent);
                }
                call.sendEmpty(200);
            } else if (ann != null && call.method.equals("DELETE")) {
                page.annotations.remove(annotation(page, ann));
                call.sendEmpty(200);
            } else if (ann != null && "history".equals(op)) {
                Element root = Call.root("LF:revhist");
                for (String[] revision : annotation(page, ann).history) {
                    Element element = Call.add(root, "LF:revision", null);
                    element.addAttribute("text", revision[0]);
                    element.addAttribute("sid", revision[1]);
                    element.addAttribute("timestamp", revision[2]);
                }
                call.sendXml(200, root);
            } else {
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
            }
        }
        return true;
    }

    /** The existing page numbers of a pg value ("n", "a-b" or a comma list), ascending. */
    private static List<Integer> numbers(Store.EntryRec doc, String pg) {
        TreeSet<Integer> numbers = new TreeSet<Integer>();
        for (String range : pg == null ? new String[0] : pg.split(",")) {
            String[] bounds = range.split("-");
            int first = Integer.parseInt(bounds[0].trim());
            int last = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : first;
            for (int n = Math.max(first, 1); n <= Math.min(last, doc.pages.size()); n++) {
                numbers.add(n);
            }
        }
        if (numbers.isEmpty()) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        return new ArrayList<Integer>(numbers);
    }

    private static Store.PageRec page(Store.EntryRec doc, String pg) {
        int number;
        try {
            number = Integer.parseInt(pg);
        } catch (NumberFormatException ex) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        if (number < 1 || number > doc.pages.size()) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        return doc.pages.get(number - 1);
    }

    private static Store.AnnRec annotation(Store.PageRec page, String id) {
        for (Store.AnnRec annotation : page.annotations) {
            if (Integer.toString(annotation.id).equals(id)) {
                return annotation;
            }
        }
        throw new Call.Failure(404, Store.ERR_NOT_FOUND);
    }

    private void describe(Element element, int number, Store.PageRec page) {
        element.addAttribute("pagenum", Integer.toString(number));
        element.addAttribute("pageid", Long.toString(page.id));
        element.addAttribute("flags", Integer.toString(page.flags));
        Element image = Call.add(element, "LF:imgpart", null);
        int width = 0, height = 0, depth = 0;
        try {
            java.awt.image.BufferedImage decoded = page.parts[0].length == 0 ? null
                : ImageIO.read(new ByteArrayInputStream(page.parts[0]));
            if (decoded != null) {
                width = decoded.getWidth();
                height = decoded.getHeight();
                depth = decoded.getColorModel().getPixelSize();
            }
        } catch (IOException ex) {
            // Not an image format the JDK reads: its geometry stays unknown.
        }
        image.addAttribute("size", Integer.toString(page.parts[0].length));
        image.addAttribute("width", Integer.toString(width));
        image.addAttribute("height", Integer.toString(height));
        image.addAttribute("bpp", Integer.toString(depth));
        image.addAttribute("xdpi", "0");
        image.addAttribute("ydpi", "0");
        Call.add(element, "LF:txtpart", null).addAttribute("size", Integer.toString(page.parts[1].length));
        Call.add(element, "LF:locpart", null).addAttribute("size", Integer.toString(page.parts[2].length));
        Call.add(element, "LF:lftpart", null).addAttribute("size", Integer.toString(page.parts[3].length));
    }

    private void part(Call call, Store.EntryRec doc, Store.PageRec page, String name) throws IOException {
        int index = java.util.Arrays.asList(Store.PART_NAMES).indexOf(name);
        if (index < 0) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        if (call.method.equals("GET")) {
            DocumentArea.send(call, page.parts[index].length == 0 ? null : page.parts[index]);
        } else if (call.method.equals("PUT")) {
            page.parts[index] = call.body();
            store.changed(doc);
            call.sendEmpty(200);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    /** Stores what the client sent of an annotation, and notes a note's new text in its history. */
    private static void update(Call call, Store.AnnRec annotation, Element sent) {
        String oldText = annotation.sent == null ? null : annotation.sent.attributeValue("text");
        annotation.sent = sent.createCopy();
        annotation.modified = System.currentTimeMillis();
        String text = sent.attributeValue("text");
        if (annotation.type == 8 && text != null && !text.equals(oldText)) {
            annotation.history.add(new String[] {text, call.session.account.sid, Call.date(annotation.modified)});
        }
    }

    private static void describe(Element element, Store.AnnRec annotation) {
        for (Iterator<?> it = annotation.sent.attributeIterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            String name = attribute.getName();
            if (!name.equals("tempid") && !name.equals("id")) {
                String value = attribute.getValue();
                element.addAttribute(name, name.equals("private") || name.equals("protect") ? ("T".equals(value) ? "1" : "0") : value);
            }
        }
        element.addAttribute("id", Integer.toString(annotation.id));
        element.addAttribute("created", Call.date(annotation.created));
        element.addAttribute("lastmodified", Call.date(annotation.modified));
        element.addAttribute("sid", annotation.sid);
        String comment = annotation.sent.elementText("comment");
        element.addAttribute("comment", comment == null ? "" : comment);
        for (Object o : annotation.sent.elements()) {
            Element child = (Element) o;
            if (!child.getName().equals("comment")) {
                copy(Call.add(element, "LF:" + child.getName(), null), child);
            }
        }
    }

    /** Copies a received element's attributes and children under the LF prefix. */
    private static void copy(Element target, Element source) {
        for (Iterator<?> it = source.attributeIterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            target.addAttribute(attribute.getName(), attribute.getValue());
        }
        for (Object o : source.elements()) {
            copy(Call.add(target, "LF:" + ((Element) o).getName(), null), (Element) o);
        }
    }

    private void copyPages(Call call, Store.EntryRec source) throws IOException {
        String destination = call.header("Destination");
        int mark = destination == null ? -1 : destination.lastIndexOf("?pg=");
        if (mark < 0) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        Store.EntryRec target = store.byPath(Call.decode(destination.substring(0, mark)));
        if (target == null) {
            throw new Call.Failure(404, Store.ERR_ENTRY_NOT_FOUND);
        }
        EntryArea.checkWrite(call, target);
        int before = Integer.parseInt(destination.substring(mark + 4));
        if (before < 1 || before > target.pages.size() + 1) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        List<Integer> numbers = numbers(source, call.query.get("pg"));
        List<Store.PageRec> moving = new ArrayList<Store.PageRec>();
        for (int number : numbers) {
            moving.add(source.pages.get(number - 1));
        }
        Store.PageRec anchor = before <= target.pages.size() ? target.pages.get(before - 1) : null;
        if (call.method.equals("XMOVEPAGE")) {
            source.pages.removeAll(moving);
            store.changed(source);
        } else {
            List<Store.PageRec> copies = new ArrayList<Store.PageRec>();
            for (Store.PageRec page : moving) {
                copies.add(store.copy(page, !"F".equals(call.header("X-LF-CopyAnn"))));
            }
            moving = copies;
        }
        int at = anchor == null || !target.pages.contains(anchor) ? target.pages.size() : target.pages.indexOf(anchor);
        target.pages.addAll(at, moving);
        store.changed(target);
        call.sendEmpty(200);
    }

    /** Sends, for each page asked for, its thumbnail part in the framing the client reads. */
    private void thumbnails(Call call, Store.EntryRec doc) throws IOException {
        if (doc == null) {
            throw new Call.Failure(404, Store.ERR_ENTRY_NOT_FOUND);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object o : call.xml().elements()) {
            int number = Integer.parseInt(((Element) o).getTextTrim());
            if (number < 1 || number > doc.pages.size()) {
                continue;
            }
            Store.PageRec page = doc.pages.get(number - 1);
            byte[] data = page.parts[3];
            String head = doc.id + "\r\n" + number + "\r\n" + page.id + "\r\n" + data.length + "\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        call.sendBytes(200, out.toByteArray());
    }
}
