/*
 * Adds nothing to ActivityHolder; a separate type holding one Activity reference.
 */
package org.velreren.video.module.activity;

public class ModifyPasswordActivityHolder extends ActivityHolder {
}
