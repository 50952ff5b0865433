/*
 * Notificationm holds the three strings that Notification_adapter binds to a row's subject,
 * message and answer views. Each string is null until its setter runs.
 */
package com.tortavia.rozonline.model;

/**
 * One support message: its subject, the user's message and the answer.
 */
public class Notificationm {
    private String subject;
    private String message;
    private String answer;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
