package com.dravinex.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server part for bill.game.example (device report) and the environment check: /v1/util/env (any
 * host) tells the SDK it runs against production ({"env":"prod"}); /tafang/info keeps each device report's
 * query (e.g. {@code __OAID__=...}) and answers ok.
 */
public final class GameService {

    private static final List<String> REPORTS = new ArrayList<>();

    private GameService() {
    }

    static void install() {
        StandInServer.route("*", "/v1/util/env",
                ex -> StandInServer.send(ex, 200, "application/json", "{\"env\":\"prod\"}"));
        StandInServer.route("bill.game.example", "/tafang/info", ex -> {
            synchronized (REPORTS) {
                REPORTS.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            }
            StandInServer.send(ex, 200, "text/plain", "ok");
        });
    }

    /** The queries of the device reports received so far, oldest first. */
    public static List<String> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }
}
