/*
 * Reads texture entries from the bundled data.json asset and turns them into Texture objects for
 * the chooser. A single instance, created from the first Activity, keeps the application context
 * used to open assets. Every query re-reads and re-parses the whole file. It takes the entry at
 * the subgroup index of the "sections" array and builds one Texture per element of its "products"
 * array, loading each thumbnail as a bitmap from an asset folder named after the group.
 */
package com.fendenex.triflexvision.Database;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fendenex.triflexvision.Model.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseIO {
    static DatabaseIO self;
    Context context;
    /**
     * The first Activity passed in gives the application context, which is kept for the life of
     * the process, and later arguments are ignored.
     */
    public static DatabaseIO getInstance(Activity context){
        if(self == null){
            self = new DatabaseIO(context);
        }
        return self;
    }
    private DatabaseIO(Activity c){
        context = c.getApplicationContext();

    }

    /**
     * Only group 3 has its own section (index 7); group 2 and any other value read section 6.
     */
    public ArrayList<Texture> getAllTexturesOfGroup(int groupNumber){
        switch(groupNumber){
            case 2: return getAllTexturesOfGroupAndSubgroup(2,6);
            case 3: return getAllTexturesOfGroupAndSubgroup(3,7);
            default: return getAllTexturesOfGroupAndSubgroup(2,6);
        }
    }

    /**
     * Gives null when the asset can't be opened, and BitmapFactory also yields null for data it
     * can't decode, so a Texture may carry a null preview.
     */
    private Bitmap getImage (Context context,String path){
        Bitmap resultBitmap = null;
        try{
            InputStream ims = context.getAssets().open(path);
            resultBitmap = BitmapFactory.decodeStream(ims);
            ims.close();
        }catch(IOException e) {}
        return resultBitmap;
    }
    /**
     * The buffer is sized from available() and filled by a single read, then decoded as UTF-8.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = context.getAssets().open("data.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // A missing or unreadable asset yields null, which both query methods pass straight to
            // the JSONObject constructor.
            return null;
        }
        return json;
    }


    /**
     * Each product needs a "name" object with a "de" string plus "thumbnail" and "texture"
     * strings. A JSONException stops the loop, but the textures built before it are still
     * returned; only JSONException is caught, so other exceptions reach the caller.
     */
    public ArrayList<Texture> getAllTexturesOfGroupAndSubgroup(int groupNumber,int subgroupNumber){
        ArrayList<Texture> result = new ArrayList<Texture>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray sections = obj.getJSONArray("sections");
            for(int i=0;i<sections.getJSONObject(subgroupNumber).getJSONArray("products").length();i++){
                Texture s = new Texture();
                s.setName(sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getJSONObject("name").getString("de"));
                // Thumbnails sit in a folder named after the group, so group 3 and "x.png" give
                // "3/x.png".
                s.setPreview(getImage(context,groupNumber+"/"+sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getString("thumbnail")));
                s.setTextureFileName(sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getString("texture"));
                result.add(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<Texture> getAllTexturesOfGroupAndSubgroupWithFilter(int groupNumber,int subgroupNumber,String type){
        ArrayList<Texture> result = new ArrayList<Texture>();
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray sections = obj.getJSONArray("sections");
            for(int i=0;i<sections.getJSONObject(subgroupNumber).getJSONArray("products").length();i++){
                // Keeps only products whose "type" equals the given string exactly; a product
                // lacking that key throws, which ends the loop.
                if (sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getString("type").equals(type)) {
                    Texture s = new Texture();
                    s.setName(sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getJSONObject("name").getString("de"));
                    s.setPreview(getImage(context, groupNumber + "/" + sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getString("thumbnail")));
                    s.setTextureFileName(sections.getJSONObject(subgroupNumber).getJSONArray("products").getJSONObject(i).getString("texture"));
                    result.add(s);
                }
            }

        } catch (Exception e) {

        }
        // Every exception is swallowed, so failures show up only as a shorter or empty list.
        return result;
    }
}
