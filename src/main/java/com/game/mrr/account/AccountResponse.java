/*
 * Turns a server reply, already cut into parts at each '|', into a success flag taken from the
 * first part and a values array holding every later part.
 */
package com.game.mrr.account;

class AccountResponse {

    String[] values;

    boolean success;

    public AccountResponse(String[] response) throws Exception {
        // At least two parts are needed, so a reply with no '|', or with nothing after it, is
        // rejected.
        if (response == null || response.length < 2) {
            throw new Exception("Неверные данные");
        }
        this.success = response[0].equalsIgnoreCase("true");
        this.values = new String[response.length - 1];
        System.arraycopy(response, 1, this.values, 0, this.values.length);
    }

    public String[] getValues() {
        return this.values;
    }

    public String getMessage() {
        if (this.success) {
            return "Операция выполнена";
        }
        // On failure the first value is the error text, as in the "False|text" strings
        // AccountService builds.
        return this.values[0];
    }
}
