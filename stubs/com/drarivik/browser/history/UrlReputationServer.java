package com.drarivik.browser.history;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ks.cm.antivirus.update.LoopbackServer;

/**
 * Stand-in for the cloud URL-reputation service: a loopback HTTP server that classifies from a
 * local table file of lines "host\tcategoryId\tscore" (a WebCategory code and a FishType code). A
 * URL's host matches its own line or the line of a parent domain (www.bank.test matches bank.test);
 * a host in no line is answered as unknown (category 0, score -1, gray). POST /classify takes one
 * URL a line and answers "categoryId\tscore" a line, in order. Point the setting
 * "url_reputation_url" at start()'s address.
 */
public class UrlReputationServer extends LoopbackServer {
    private final File table;

    public UrlReputationServer(File table) {
        this.table = table;
    }

    /** Starts on a free loopback port and returns "http://127.0.0.1:PORT/classify". */
    @Override
    public String start() throws Exception {
        return super.start() + "/classify";
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> known = new HashMap<String, String>();
        BufferedReader r = new BufferedReader(new FileReader(table));
        for (String line; (line = r.readLine()) != null;) {
            String[] p = line.trim().split("\t");
            if (p.length == 3) {
                known.put(p[0].toLowerCase(Locale.US), p[1] + "\t" + p[2]);
            }
        }
        r.close();
        StringBuilder out = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(ex.getRequestBody(), "UTF-8"));
        for (String url; (url = in.readLine()) != null;) {
            String answer = null;
            for (String host = host(url); answer == null && host != null; host = parent(host)) {
                answer = known.get(host);
            }
            out.append(answer != null ? answer : "0\t-1").append('\n');
        }
        reply(ex, out.toString().getBytes("UTF-8"));
    }

    private static String host(String url) {
        try {
            String host = new java.net.URI(url.trim()).getHost();
            return host == null ? null : host.toLowerCase(Locale.US);
        } catch (Exception e) {
            return null;
        }
    }

    private static String parent(String host) {
        int dot = host.indexOf('.');
        return dot < 0 ? null : host.substring(dot + 1);
    }
}
