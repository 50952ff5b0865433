package com.tortavia.rozonline.model;

/**
 * One row of the members list of a team level. The type tells the adapter what the row is:
 * "member" for a member, any other value (MemberActivity uses "load") for the loading row.
 */
public class Member {
    private String type;
    private String name;
    private int coins;
    private String phoneNumber;
    private String lastOpen;

    public Member(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLastOpen() {
        return lastOpen;
    }

    public void setLastOpen(String lastOpen) {
        this.lastOpen = lastOpen;
    }
}
