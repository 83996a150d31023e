package com.evvanor.common.model;

/**
 * Parameters a game hands to init. This build reads its configuration from the host app's
 * manifest, so the game has nothing to fill in here.
 */
public class QxInitParams {
}
