/*
 * Maps each negative launch error code to the message the player sees, filled once in the
 * constructor. Codes that are not in the table, such as -8, -9, -15 and -19, give null from get,
 * so a caller looking up such a code gets no text. Keys are boxed Integer values, so a lookup must
 * use the same negative int code.
 */
package com.elvorix.common;

import java.util.HashMap;

/**
 * The text shown for each error code of the launch flow.
 */
final class ErrorMessages extends HashMap<Integer, String> {

    ErrorMessages(JamLauncher launcher) {
        put(-1, "Game files could not be written. Please check the free storage space.");
        put(-2, "The game configuration could not be read. Please reinstall the game.");
        put(-3, "The update server could not be reached. Please check your network.");
        put(-4, "The version information from the server is invalid.");
        put(-5, "The update list could not be downloaded. Please check your network.");
        put(-6, "The update list from the server is invalid.");
        put(-7, "The local game files are damaged and need repairing.");
        put(-10, "The game could not be started.");
        put(-11, "Downloading the update failed. Please check your network.");
        put(-12, "Updating the game failed and it needs repairing.");
        put(-13, "The downloaded files could not be written.");
        put(-14, "The game files could not be cleaned up and need repairing.");
        put(-16, "The damaged game files could not be removed. Please reinstall the game.");
        put(-17, "No network is available. Please connect and retry.");
        put(-18, "The device is not ready to run the game.");
        put(-20, "The game files need repairing.");
        put(-21, "The server refused this version of the game. Please update it.");
    }
}
