/*
 * Plain holder for one credit entry: an action type code, a transaction date kept as a string, and
 * a coin count, each with a getter and a setter and no checks.
 */
package com.tortavia.rozonline.model;

public class CreditList {
    private int actionType;
    private String transactionDate;
    private int coins;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }
}
