/*
 * Parses a list of profile images from either XML or JSON, after the base Response parsing. Both
 * paths read the profileImage entries under photos into Image objects.
 */
package app.response;

import com.zennerel.backend.models.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import api.Response;
import json.JsonHelper;
import xml.XmlHelper;

public class PhotosResponse extends Response {

    private List photos;

    public List getPhotos() {
        return photos;
    }

    @Override
    public void parseXml(Element root) {
        super.parseXml(root);

        Element elem = XmlHelper.findChild(root, "photos");
        // Callers see a null list, not an empty one, when the reply has no photos element.
        if (elem != null) {
            photos = new ArrayList();
            XmlHelper.parseList(elem, "profileImage", photos, new Image());
        }
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONArray jsonPhotos = JsonHelper.getNestedArray(jsonRoot, "photos", "profileImage");

        if (jsonPhotos != null){
            // The list is presized to the length of the JSON array.
            photos = new ArrayList(jsonPhotos.length());
            JsonHelper.parseArray(jsonPhotos, photos, new Image());
        }
    }
}
