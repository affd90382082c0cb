/*
 * Unlike its neighbours, it lacks ApiEnum.HasApiName; its constants are already upper case.
 */
package com.ixdezo.api.ixdeZo.types.enums;

/**
 * Playback state sent with a last-location report; the server takes the constant name.
 */
public enum LastLocationState {
    STARTED, PLAYING, PAUSE, FINISH, STOP
}
