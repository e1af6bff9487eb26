// Stand-in for the Tang conference SDK's GNetTangSessionType (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

/**
 * The part of a conference that an error comes from. Only the audio part reports errors here.
 */
public enum GNetTangSessionType {
    TMC_SESSIONTYPE_AUDIO
}
