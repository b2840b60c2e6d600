package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request.
 */
public final class GameRequestContent {

    /**
     * Only TURN is defined, whereas the SDK's ActionType also has SEND, ASKFOR and INVITE.
     */
    public enum ActionType { TURN }

    private final String message;
    private final ActionType actionType;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        actionType = builder.actionType;
        recipients = builder.recipients;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String message;
        private ActionType actionType;
        private List<String> recipients = new ArrayList<>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
