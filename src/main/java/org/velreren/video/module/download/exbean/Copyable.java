package org.velreren.video.module.download.exbean;

/**
 * download 支持clone接口
 */
public interface Copyable extends Cloneable{
}
