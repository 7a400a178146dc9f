package com.dravinex.standin;

/** Stand-in server part for account.example and passport.example: the account and real-name API. */
public final class AccountService {

    private AccountService() {
    }

    static void install() {
    }
}
