package app.response;

import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.ChatMessage;

public class MessageResponse extends Response {

    public ChatMessage getMessage3() {
        return message3;
    }

    private ChatMessage message3;

    /**
     * The caller may pass a message so that parsing fills it in place. With null, parseJson
     * creates one.
     */
    public MessageResponse(ChatMessage message3) {
        this.message3 = message3;
    }
    
    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        // message3 is never null after parseJson, even when the message key is absent.
        if (message3 == null) {
            message3 = new ChatMessage();
        }
        JsonHelper.parseChild(jsonRoot, "message", this.message3);

    }
}
