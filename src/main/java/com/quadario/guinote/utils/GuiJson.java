package com.quadario.guinote.utils;

/**
 * What a game action answers: a message for each seat, null or empty where there is none.
 */
public class GuiJson {
    private final String[] msg;

    public GuiJson(String[] msg) {
        this.msg = msg;
    }

    public String getMsg(int jug) {
        return msg[jug];
    }
}
