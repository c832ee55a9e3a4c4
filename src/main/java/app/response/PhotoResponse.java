/*
 * Parses one image from JSON, taking the photo object or, if that is absent, the file object.
 */
package app.response;

import com.zennerel.backend.models.Image;

import org.json.JSONObject;

import api.Response;

public class PhotoResponse extends Response {

    private Image image;

    public Image getImage() {
        return image;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject imageJson = jsonRoot.optJSONObject("photo");
        if (imageJson == null) {
            imageJson = jsonRoot.optJSONObject("file");
        }

        // With neither object present, image keeps its previous value, null on a fresh instance.
        if (imageJson != null){
            this.image = new Image();
            this.image.parseJson(imageJson);
        }
    }

}
