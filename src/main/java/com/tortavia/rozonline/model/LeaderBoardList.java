package com.tortavia.rozonline.model;

/**
 * One leader of the leaderboard: the rank (index, from 1), name, balance and photo, and how many
 * joined the leader's team today (0 when the reply leaves it out).
 */
public class LeaderBoardList {
    private int index;
    private String name;
    private Integer balance;
    private String photoUrl;
    private int todaysJoining;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getTodaysJoining() {
        return todaysJoining;
    }

    public void setTodaysJoining(int todaysJoining) {
        this.todaysJoining = todaysJoining;
    }
}
