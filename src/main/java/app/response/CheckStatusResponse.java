/*
 * Parses message read statuses from JSON on top of the balance data read by BalanceResponse. Each
 * status entry under checkStatusResponse becomes one MessageReadStatus in the statuses list.
 */
package app.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import api.ApiClient;
import json.JsonHelper;
import json.JsonParsable;

public class CheckStatusResponse extends BalanceResponse {

    private List statuses;

    public List getStatuses() {
        return statuses;
    }

    @Override
    public void parseJson(JSONObject jsonRoot) {
        super.parseJson(jsonRoot);

        JSONObject checkStatusResponseElem = jsonRoot.optJSONObject("checkStatusResponse");
        // statuses is created before parsing starts, so after a normal return it is a list even
        // when checkStatusResponse is absent.
        statuses = new ArrayList();
        JsonHelper.parseList(checkStatusResponseElem, "status", statuses, new MessageReadStatus());
    }

    static public class MessageReadStatus implements JsonParsable {
        private boolean read;
        private long messageId;
        private Date readDate;

        public long getMessageId() {
            return messageId;
        }

        public Date getReadDate() {
            return readDate;
        }

        public boolean getRead() {
            return read;
        }


        @Override
        public void parseJson(JSONObject jsonRoot) {
            this.messageId = jsonRoot.optLong("@messageId");
            this.read = jsonRoot.optBoolean("@read");
            this.readDate = JsonHelper.getDate(jsonRoot,
                    "@readDate",
                    ApiClient.dateTimeFormat);
        }

        @Override
        public MessageReadStatus newInstance() {
            return new MessageReadStatus();
        }
    }
}
