/*
 * Parses a single guestbook comment from the comment child of a JSON reply. It fills the
 * GuestbookEntry the caller supplied, or a new one when none was given.
 */
package app.response;

import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.GuestbookEntry;

public class CommentResponse extends Response {

    private GuestbookEntry comment;

    public CommentResponse(GuestbookEntry comment) {
        this.comment = comment;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        if (this.comment == null) {
            this.comment = new GuestbookEntry();
        }
        JsonHelper.parseChild(jsonRoot, "comment", this.comment);
    }
}
