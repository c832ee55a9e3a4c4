/*
 * Parses a rating list from JSON into the inherited items list as UserProfile entries. It also
 * keeps the @firstPlacePoints and @myBidsSum attributes of the ratingList object.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.UserProfile;

public class BidRatingResponse extends Item {

    private int firstPlacePoints;

    public int getMyBidsSum() {
        return myBidsSum;
    }

    private int myBidsSum;

    @Override
    public void parseJson(JSONObject jsonRoot) {
        // items is reset before the null check, so a reply without ratingList yields an empty list
        // rather than an earlier one.
        items = new ArrayList();
        JSONObject ratingListElem = findObject(jsonRoot, "ratingList");

        if (ratingListElem == null) {
            return;
        }

        this.firstPlacePoints = ratingListElem.optInt("@firstPlacePoints");
        this.myBidsSum = ratingListElem.optInt("@myBidsSum");
        JsonHelper.parseList(ratingListElem, "user", items, new UserProfile());
    }

}
