/*
 * A plain mutable box around one public String, null until assigned.
 */
package org.velreren.video.module.activity;

public class TextHolder {
    public String text;
}
