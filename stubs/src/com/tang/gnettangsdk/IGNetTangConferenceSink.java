// Stand-in for the event sink of the Tang conference SDK (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * What a conference tells the client that joined it. Events arrive on the main thread.
 */
public interface IGNetTangConferenceSink {

    void onConfJoined(TANG_JOINCONF_STATUS status);

    void onConfLeft(TANG_LEFTCONF_REASON reason);

    /** A user came into the conference; at join, each user already in it (self included). */
    void onUserAdded(IGNetTangUser user);

    void onUserRemoved(IGNetTangUser user);

    /** A user's audio status or a property of theirs changed. */
    void onUserPropertyChanged(IGNetTangUser user);

    void onAudioDataReady(boolean ready);

    void onLoudSpeakerStatusChanged(boolean on);

    void onSessionError(CGNetTangSessionErrorInfo errorInfo);
}
