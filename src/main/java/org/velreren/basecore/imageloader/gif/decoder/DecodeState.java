package org.velreren.basecore.imageloader.gif.decoder;

/**
 * State of one GIF decode, kept in GifDrawableDecode's parser pool.
 */
class DecodeState {
}
