package com.drarivik.krcmd.util;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the recommendation SDK (krcmd): writes a JSON object to a file.
 */
public class JsonFileHelper {

    public static boolean saveToFile(JSONObject json, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogUtil.log("JsonFileHelper", "save failed: " + e);
            return false;
        }
    }
}
