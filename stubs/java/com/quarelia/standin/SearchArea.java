/*
 * Stand-in repository server (not the real product): searches. The client passes the search
 * command through untouched, so the stand-in reads a small language of its own:
 *   (Field = value)   an entry whose field has the value; the field "name" is the entry name
 *   word              an entry whose name holds the word, or a document whose page text does
 *   a AND b, a OR b   both, either (AND binds first); parentheses group.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import org.dom4j.Element;

class SearchArea implements Area {
    private final Store store;

    SearchArea(Store store) {
        this.store = store;
    }

    public boolean handle(Call call) throws IOException {
        if (!call.path.startsWith("/+LF/search/")) {
            return false;
        }
        if (call.method.equals("SEARCH") && call.path.equals("/+LF/search/execute")) {
            Element request = call.xml();
            Store.OpRec op = store.newOperation(Store.OP_SEARCH);
            int contextLength = Integer.parseInt(Call.text(request, "context-hit-length", "79"));
            int limit = Integer.parseInt(Call.text(request, "fts-result-limit", "-1"));
            try {
                run(op, new Parser(request.elementText("query")).parse(), contextLength, limit);
            } catch (IllegalArgumentException ex) {
                op.errorCode = Store.ERR_BAD_QUERY;
            }
            sendOperation(call, op);
            return true;
        }
        String[] parts = call.path.split("/");
        Store.OpRec op = store.operations.get(Call.uuid(parts[parts.length - 1]));
        if (op == null || op.type != Store.OP_SEARCH) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        String what = parts[3];
        Store.EntryRec doc = call.query.containsKey("docid") ? store.entries.get(Integer.parseInt(call.query.get("docid"))) : null;
        if (what.equals("refine") && call.method.equals("POST")) {
            Store.OpRec refined = store.newOperation(Store.OP_SEARCH);
            refined.results.addAll(op.results);
            refined.hits.putAll(op.hits);
            sendOperation(call, refined);
        } else if (what.equals("end") && call.method.equals("POST")) {
            store.operations.remove(op.id);
            call.sendEmpty(200);
        } else if (what.equals("hitcount")) {
            call.sendXml(200, Call.root("LF:hit-count").addText(Integer.toString(op.results.size())));
        } else if (what.equals("stats")) {
            long[] sums = new long[7];
            for (Store.EntryRec entry : op.results) {
                sums[entry.type == Store.DOCUMENT ? 4 : entry.type == Store.SHORTCUT ? 6 : 5]++;
                sums[0] += entry.pages.size();
                sums[3] += entry.edoc == null ? 0 : entry.edoc.length;
                for (Store.PageRec page : entry.pages) {
                    sums[1] += page.parts[0].length;
                    sums[2] += page.parts[1].length;
                }
            }
            Element root = Call.root("LF:search-stats");
            String[] names = {"page-count", "img-size", "txt-size", "edoc-size", "doc-count", "folder-count", "shortcut-count"};
            for (int i = 0; i < names.length; i++) {
                Call.add(root, "LF:" + names[i], sums[i]);
            }
            call.sendXml(200, root);
        } else if (what.equals("words")) {
            int page = Integer.parseInt(call.query.getOrDefault("pagenum", "-1"));
            Element root = Call.root("LF:word-founds");
            for (Store.HitRec hit : hits(op, doc)) {
                if (page == -1 || hit.page == page) {
                    highlight(Call.add(root, "LF:word-found", null), doc, hit);
                }
            }
            call.sendXml(200, root);
        } else if (what.equals("contexthitex")) {
            List<Store.HitRec> hits = hits(op, doc);
            int start = Integer.parseInt(call.query.getOrDefault("start", "0"));
            int count = Integer.parseInt(call.query.getOrDefault("num", "100"));
            Element root = Call.root("LF:context-hits");
            root.addAttribute("hit-count", Integer.toString(hits.size()));
            for (Store.HitRec hit : hits.subList(Math.min(start, hits.size()), Math.min(start + count, hits.size()))) {
                Element element = Call.add(root, "LF:context-hit", null);
                element.addAttribute("output-line", hit.line);
                element.addAttribute("pagenum", Integer.toString(hit.page));
                element.addAttribute("offset", Integer.toString(hit.offset));
                element.addAttribute("offset1", Integer.toString(hit.lineOffset));
                element.addAttribute("length1", Integer.toString(hit.length));
                element.addAttribute("offset2", "0");
                element.addAttribute("length2", "0");
                element.addAttribute("hit-width", Integer.toString(hit.line.length()));
                element.addAttribute("hit-type", "0");
                element.addAttribute("context-annotation-itemid", "0");
                element.addAttribute("is-sticknotehit", "F");
            }
            call.sendXml(200, root);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        return true;
    }

    private static void sendOperation(Call call, Store.OpRec op) throws IOException {
        Element root = Call.root("LF:opinfo");
        Call.add(root, "LF:opid", op.id);
        call.sendXml(202, root);
    }

    private static List<Store.HitRec> hits(Store.OpRec op, Store.EntryRec doc) {
        List<Store.HitRec> hits = doc == null ? null : op.hits.get(doc);
        return hits == null ? new ArrayList<Store.HitRec>() : hits;
    }

    /** Writes where a hit is: the word's rectangle from the page's word locations, when it has them. */
    private static void highlight(Element element, Store.EntryRec doc, Store.HitRec hit) {
        byte[] text = doc.pages.get(hit.page - 1).parts[1];
        byte[] locations = doc.pages.get(hit.page - 1).parts[2];
        String before = new String(text, StandardCharsets.UTF_16LE).substring(0, hit.offset);
        int word = before.trim().isEmpty() ? 0 : before.trim().split("\\s+").length;
        int[] box = new int[4];
        if (locations.length >= (word + 1) * 8) {
            for (int i = 0; i < 4; i++) {
                box[i] = (locations[word * 8 + 2 * i] & 0xFF) | (locations[word * 8 + 2 * i + 1] & 0xFF) << 8;
            }
        }
        Call.add(element, "LF:left", box[0]);
        Call.add(element, "LF:top", box[1]);
        Call.add(element, "LF:right", box[0] + box[2]);
        Call.add(element, "LF:bottom", box[1] + box[3]);
        Call.add(element, "LF:pagenum", hit.page);
        Call.add(element, "LF:offset", hit.offset);
        Call.add(element, "LF:length", hit.length);
        Call.add(element, "LF:hit-type", 0);
        Call.add(element, "LF:context-annotation-itemid", 0);
        Call.add(element, "LF:is-sticknotehit", 0);
    }

    /** Runs a parsed command over every entry but the root, in id order. */
    private void run(Store.OpRec op, Node query, int contextLength, int limit) {
        for (Store.EntryRec entry : store.entries.values()) {
            if (entry.parent == null) {
                continue;
            }
            List<Store.HitRec> hits = new ArrayList<Store.HitRec>();
            if (query.matches(entry, hits)) {
                op.results.add(entry);
                if (!hits.isEmpty()) {
                    for (Store.HitRec hit : hits) {
                        cut(hit, contextLength);
                    }
                    op.hits.put(entry, limit >= 0 && hits.size() > limit ? hits.subList(0, limit) : hits);
                }
            }
        }
    }

    /** Shortens a hit's context line to the asked length around the hit. */
    private static void cut(Store.HitRec hit, int length) {
        if (hit.line.length() > length) {
            int from = Math.max(0, Math.min(hit.lineOffset - length / 2, hit.line.length() - length));
            hit.line = hit.line.substring(from, from + length);
            hit.lineOffset -= from;
        }
    }

    interface Node {
        /** Whether the entry matches; the hits found in its page text are added to hits. */
        boolean matches(Store.EntryRec entry, List<Store.HitRec> hits);
    }

    /** Reads a command: or := and (OR and)*; and := term (AND term)*; term := word | ( or ) | ( Field = value ). */
    private class Parser {
        private final List<String> tokens = new ArrayList<String>();
        private int at;

        Parser(String command) {
            if (command == null) {
                throw new IllegalArgumentException("no command");
            }
            for (String token : command.replace("(", " ( ").replace(")", " ) ").replace("=", " = ").trim().split("\\s+")) {
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
            }
        }

        Node parse() {
            Node node = or();
            if (at != tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(at));
            }
            return node;
        }

        private String next() {
            if (at >= tokens.size()) {
                throw new IllegalArgumentException("command ends too soon");
            }
            return tokens.get(at++);
        }

        private boolean peek(String token) {
            return at < tokens.size() && tokens.get(at).equalsIgnoreCase(token);
        }

        private Node or() {
            Node left = and();
            while (peek("OR")) {
                at++;
                Node a = left, b = and();
                left = (e, hits) -> a.matches(e, hits) | b.matches(e, hits);
            }
            return left;
        }

        private Node and() {
            Node left = term();
            while (peek("AND")) {
                at++;
                Node a = left, b = term();
                left = (e, hits) -> a.matches(e, hits) & b.matches(e, hits);
            }
            return left;
        }

        private Node term() {
            String token = next();
            if (token.equals("(")) {
                if (at + 1 < tokens.size() && tokens.get(at + 1).equals("=")) {
                    String field = next();
                    next();
                    StringBuilder value = new StringBuilder(next());
                    while (!peek(")")) {
                        value.append(' ').append(next());
                    }
                    next();
                    return comparison(field, value.toString());
                }
                Node inner = or();
                if (!next().equals(")")) {
                    throw new IllegalArgumentException("missing )");
                }
                return inner;
            }
            if (token.equals(")") || token.equals("=") || token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR")) {
                throw new IllegalArgumentException("unexpected " + token);
            }
            return word(token);
        }
    }

    private Node comparison(String field, String value) {
        return (entry, hits) -> {
            if (field.equalsIgnoreCase("name")) {
                return entry.name.equalsIgnoreCase(value);
            }
            for (Map.Entry<Store.FieldRec, List<String>> values : entry.values.entrySet()) {
                if (values.getKey().name.equalsIgnoreCase(field)) {
                    for (String text : values.getValue()) {
                        if (FieldArea.unescape(text).trim().equalsIgnoreCase(value)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        };
    }

    private static Node word(String word) {
        String lower = word.toLowerCase();
        return (entry, hits) -> {
            boolean found = entry.name.toLowerCase().contains(lower);
            for (int page = 1; page <= entry.pages.size(); page++) {
                String text = new String(entry.pages.get(page - 1).parts[1], StandardCharsets.UTF_16LE);
                String lowerText = text.toLowerCase();
                for (int at = lowerText.indexOf(lower); at >= 0; at = lowerText.indexOf(lower, at + 1)) {
                    Store.HitRec hit = new Store.HitRec();
                    hit.page = page;
                    hit.offset = at;
                    hit.length = word.length();
                    int lineStart = text.lastIndexOf('\n', at) + 1;
                    int lineEnd = text.indexOf('\n', at);
                    hit.line = text.substring(lineStart, lineEnd < 0 ? text.length() : lineEnd);
                    hit.lineOffset = at - lineStart;
                    hits.add(hit);
                    found = true;
                }
            }
            return found;
        };
    }
}
