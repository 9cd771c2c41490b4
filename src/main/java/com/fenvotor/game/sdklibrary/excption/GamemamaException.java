package com.fenvotor.game.sdklibrary.excption;

/**
 * An error from the game server client. errCode is the server's code, -1 when there is none
 * (5 = the player does not exist).
 */
public class GamemamaException extends RuntimeException {

    private final int errCode;

    public GamemamaException(String message) {
        this(message, -1);
    }

    public GamemamaException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    public GamemamaException(String message, Throwable cause) {
        super(message, cause);
        this.errCode = -1;
    }

    public int getErrCode() {
        return errCode;
    }
}
