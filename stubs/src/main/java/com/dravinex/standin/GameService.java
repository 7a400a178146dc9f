package com.dravinex.standin;

/** Stand-in server part for bill.game.example (device report) and the environment check. */
public final class GameService {

    private GameService() {
    }

    static void install() {
    }
}
