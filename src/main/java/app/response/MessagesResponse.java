/*
 * Parses a chat message list from JSON into the inherited items list, along with the unread
 * message count and an optional gift proposal.
 */
package app.response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.Item;
import json.JsonHelper;
import api.model.ChatMessage;

public class MessagesResponse extends Item {

    private int unreadCount;
    private GiftItem.GiftOption giftProposal;

    public GiftItem.GiftOption getGiftProposal() {
        return giftProposal;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        JSONObject messages = findObject(jsonRoot, "messages");
        items = new ArrayList();
        JsonHelper.parseList(messages, "message", items, new ChatMessage());

        JSONObject unread = jsonRoot.optJSONObject("unreadMessages");
        // unreadCount stays 0 when there is no unreadMessages object.
        if (unread != null){
            unreadCount = unread.optInt("@count");
        }

        JSONObject giftProposalElem = jsonRoot.optJSONObject("proposeSendGift");
        // giftProposal is set only when both proposeSendGift and its gift child exist. Otherwise
        // it keeps its previous value, which is null on a fresh instance.
        if (giftProposalElem != null) {
            JSONObject giftElem = giftProposalElem.optJSONObject("gift");
            
            if (giftElem != null) {
                this.giftProposal = new GiftItem.GiftOption();
                this.giftProposal.parseJson(giftElem);
            }
        }
    }
}
