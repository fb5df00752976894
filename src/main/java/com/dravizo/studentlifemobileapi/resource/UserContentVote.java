/*
 * Records one user's vote on a piece of content, identified by its type code and id, with every
 * field required in the JSON. The vote code is compared against the VoteType constants.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class UserContentVote extends AbstractResource {

    /**
     * The possible values of vote_type: -1 for down, 0 for none, 1 for up.
     */
    public final static class VoteType {
        public final static int VOTE_TYPE_DOWN_VOTE = -1;
        public final static int VOTE_TYPE_NO_VOTE = 0;
        public final static int VOTE_TYPE_UP_VOTE = 1;
    }

    public final int content_type;
    public final int content_id;
    public final int vote_type;

    public UserContentVote(JSONObject json) throws JSONException {
        super(json);
        this.content_type = json.getInt("content_type");
        this.content_id = json.getInt("content_id");
        this.vote_type = json.getInt("vote_type");
    }
}
