/*
 * Plain holder for one chooser entry: the display name, preview bitmap and texture file name that
 * DatabaseIO fills from data.json and the adapter reads for display and for swapImage.
 */
package com.fendenex.triflexvision.Model;

import android.graphics.Bitmap;

public class Texture {
    private String name;
    private Bitmap preview;
    private String textureFileName;

    public String getName() { return name; }
    public void setName(String newName) { name = newName; }

    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public String getTextureFileName(){
        return textureFileName;
    }

    public void setTextureFileName(String textureFileName){
        this.textureFileName = textureFileName;
    }
}
