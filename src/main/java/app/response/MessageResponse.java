/*
 * Parses one chat message from the message child of a JSON reply, after the base Response fields
 * have been read. It fills the ChatMessage the caller supplied, or a new one when null was passed.
 */
package app.response;

import org.json.JSONObject;

import api.Response;
import json.JsonHelper;
import api.model.ChatMessage;

public class MessageResponse extends Response {

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    private ChatMessage chatMessage;

    public MessageResponse(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
    
    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        // chatMessage is never null after parseJson, even when the message key is absent.
        if (chatMessage == null) {
            chatMessage = new ChatMessage();
        }
        JsonHelper.parseChild(jsonRoot, "message", this.chatMessage);

    }
}
