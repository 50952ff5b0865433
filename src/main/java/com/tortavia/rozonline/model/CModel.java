package com.tortavia.rozonline.model;

/**
 * The reply of the today-task bonus (Gson): whether it was given and the message to show.
 */
public class CModel {
    private Boolean status;
    private String message;
    private String messageHindi;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageHindi() {
        return messageHindi;
    }
}
