package com.tortavia.rozonline.model;

/**
 * One redemption of the redeem history: its id and type (1 wallet transfer, 2 PayPal, 3 bank,
 * 4-7 recharges, 8-10 gift cards), the wallet transfer's own status, the currency (2 USD, else
 * Rupee), amount and coins, the request and payment dates, and the redemption status.
 */
public class RedemList {
    private int id;
    private int redemType;
    private int petm_status;
    private int currency;
    private int amount;
    private int coins;
    private String redemDate;
    private String transactionDate;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRedemType() {
        return redemType;
    }

    public void setRedemType(int redemType) {
        this.redemType = redemType;
    }

    public int getPetm_status() {
        return petm_status;
    }

    public void setPetm_status(int petm_status) {
        this.petm_status = petm_status;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getRedemDate() {
        return redemDate;
    }

    public void setRedemDate(String redemDate) {
        this.redemDate = redemDate;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
