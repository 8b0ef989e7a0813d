package com.example.villagerecruits.contracts;

/**
 * What a part of a player's standing with a faction came from; the standing's
 * ledger keeps one running sum per reason.
 */
public enum RepReason {
    FOUGHT_FOR_US("fighting at their side"),
    CONVOY_ROBBED("robbing their convoys"),
    CONTRACT_REWARD("contracts you completed"),
    SET_BY_OPERATOR("an operator's ruling"),
    PARDONED("their pardon");

    private final String phrase;

    RepReason(String phrase) { this.phrase = phrase; }

    /** Reads after "from": "+10 from contracts you completed". */
    public String phrase() { return phrase; }
}
