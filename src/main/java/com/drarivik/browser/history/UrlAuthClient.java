package com.drarivik.browser.history;

import android.content.Context;

import com.alterel.security_qrcode.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Client of the URL-reputation service. Its address is the setting "url_reputation_url" (default
 * R.string.url_reputation_url). Request: a POST with one URL a line. Reply: one line
 * "categoryId\tscore" per URL, in the same order (categoryId a WebCategory code, score a FishType
 * code). An unreachable service or a short reply gives an empty list.
 */
public class UrlAuthClient implements UrlClassifier {
    public static final String PREF_URL = "url_reputation_url";

    private final Context context;

    private UrlAuthClient(Context context) {
        this.context = context;
    }

    public static UrlClassifier create(Context context) {
        return new UrlAuthClient(context);
    }

    @Override
    public List<CategoryResult> classify(List<VisitedUrl> items, BrowsingMode mode) {
        List<CategoryResult> results = new ArrayList<CategoryResult>();
        String address = GlobalPref.getInstance().getString(PREF_URL, context.getString(R.string.url_reputation_url));
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (VisitedUrl item : items) {
                body.append(item.url.replace('\n', ' ')).append('\n');
            }
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null;) {
                String[] fields = line.split("\t");
                results.add(new CategoryResult(null, Integer.parseInt(fields[0]), Integer.parseInt(fields[1])));
            }
            in.close();
        } catch (Exception e) {
            results.clear();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (results.size() != items.size()) {
            results.clear();
        }
        return results;
    }
}
