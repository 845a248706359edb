/*
 * Forwards an integer command and its arguments to the one registered handler, and returns null
 * while no handler is set.
 */
package org.velreren.basecore.command;

/**
 * 自定义CMD，将各个模块解耦；把命令转发给已注册的处理器，未注册时返回null
 */
public class CommandDispatcher {

    static CommandHandler handler;
    public static Object dispatch(int cmd, Object... args) {
        if (handler != null){
            return handler.invoke(cmd, args);
        }
        return null;
    }
}
