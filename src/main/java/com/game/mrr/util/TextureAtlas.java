/*
 * Loads a JSON atlas description from the app assets and indexes its regions by name. load reads
 * the whole file, parses it and builds the atlas from the "atlas" name and the "textures" array.
 * Each entry becomes a ScaledRect keyed by its "name". getRegions then hands out numbered frames
 * for an animation, removing each one from the map as it goes.
 */
package com.game.mrr.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextureAtlas {
    public final String atlasName;
    private HashMap<String, ScaledRect> regions;

    private TextureAtlas(String atlasName, int width, int height, JSONArray textures) throws JSONException {
        this.atlasName = atlasName;
        this.regions = new HashMap<>();
        // Entries with the same name overwrite one another, so the last one wins.
        for (int i = 0; i < textures.length(); i++) {
            JSONObject obj = textures.getJSONObject(i);
            // Every listed field must be present, or getDouble or getBoolean throws JSONException;
            // is_trimmed is stored as 1.0f when true and 0.0f when false.
            ScaledRect rect = new ScaledRect(obj.getString("name"), (float) obj.getDouble("x"), (float) obj.getDouble("y"), (float) obj.getDouble("width"), (float) obj.getDouble("height"), (float) obj.getDouble("source_x"), (float) obj.getDouble("source_y"), (float) obj.getDouble("source_w"), (float) obj.getDouble("source_h"), (float) obj.getDouble("untrim_w"), (float) obj.getDouble("untrim_h"), obj.getBoolean("is_trimmed") ? 1.0f : 0.0f);
            this.regions.put(rect.name, rect);
        }
    }

    public static TextureAtlas load(String atlasName, AssetManager assets) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream in = assets.open(atlasName);
        while (true) {
            // Reads one byte per call until the end of the stream, holding the whole file in
            // memory.
            int b = in.read();
            if (b == -1) {
                break;
            }
            baos.write(b);
        }
        in.close();
        baos.close();
        // The buffered bytes are decoded as UTF-8 before parsing.
        JSONObject jsonObject = new JSONObject(new String(baos.toByteArray(), 0, baos.size(), "UTF-8"));
        // An atlas whose textures array is empty is rejected.
        if (jsonObject.getJSONArray("textures").length() != 0) {
            return new TextureAtlas(jsonObject.getString("atlas"), jsonObject.getInt("width"), jsonObject.getInt("height"), jsonObject.getJSONArray("textures"));
        }
        throw new Exception("Текстура не найдена");
    }

    /**
     * Looks up the mask followed by 1 to numberOfRegions: mask "run" with 3 gives run1, run2 and
     * run3 in that order, and 0 gives an empty array.
     */
    public ScaledRect[] getRegions(String mask, int numberOfRegions) throws Exception {
        ScaledRect[] animation = new ScaledRect[numberOfRegions];
        for (int i = 0; i < numberOfRegions; i++) {
            // If a name is missing, the exception comes after the earlier names have already been
            // removed.
            if (!this.regions.containsKey(mask + String.valueOf(i + 1))) {
                throw new Exception("Region " + mask + String.valueOf(i + 1) + " not found");
            }
            // Because the region is removed, each one can be taken only once, and a second call
            // for the same mask throws.
            animation[i] = this.regions.remove(mask + String.valueOf(i + 1));
        }
        return animation;
    }

    protected void finalize() throws Throwable {
        AppLog.logInfo(TextureAtlas.class.getSimpleName() + " - " + this.atlasName, "Deleted");
        super.finalize();
    }
}
