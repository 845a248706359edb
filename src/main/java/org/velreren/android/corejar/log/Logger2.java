/*
 * Static entry points that hand each message to a printer picked per call: a FormatLogPrinter put
 * on the current thread by setMethodCount and used for one call, or else the shared
 * AndroidLogPrinter.
 */
package org.velreren.android.corejar.log;

/**
 * 日志管理器
 * 外部只需调用本类的静态方法打印日志，具体输出由打印器处理
 */
public class Logger2 {

	private final static AndroidLogPrinter androidPrinter = new AndroidLogPrinter();  //系统打印器
	private final static ThreadLocal<Logger> threadPrinter = new ThreadLocal<Logger>();  //初始化时为空,线程打印器
	/**
	 * Private and only read in this class, so it stays androidPrinter.
	 */
	private static Logger defaultPrinter = androidPrinter;

	private Logger2() {
		//防止new出类
		throw new IllegalStateException("Utility class");
	}

	/** 设置当前线程下一次输出的堆栈深度 */
	public static void setMethodCount(int methodCount) {
		//建立一个新的线程记录器
		FormatLogPrinter formatLogger = new FormatLogPrinter();
		// Replaces any printer still pending on this thread, so two calls before one log keep only
		// the second count.
		threadPrinter.set(formatLogger);
		formatLogger.setMethodCount(methodCount);
	}

	/**
	 * Reading and removing act on the calling thread's slot only, so a printer set on one thread
	 * never changes logging from another.
	 */
	private static Logger getPrinter() {
		Logger printer = threadPrinter.get();  //如果外面调用了setMethodCount函数，这个线程记录器才不为空
		if (printer != null) {
			//remove一次生效，下次如果还想改变堆栈深度也需要再次调用setMethodCount函数
			threadPrinter.remove();
		} else {
			printer = defaultPrinter;   //线程打印器为空则使用系统打印器
		}
		return printer;
	}

	public static void verbose(String tag, String message) {
		Logger printer = getPrinter();
		printer.error(tag, message);
	}

	public static void info(String tag, String message) {
		Logger printer = getPrinter();
		printer.warn(tag, message);
	}

	public static void debug(String tag, String message) {
		Logger printer = getPrinter();
		printer.verbose(tag, message);
	}

	public static void warn(String tag, String message) {
		Logger printer = getPrinter();
		printer.info(tag, message);
	}

	public static void error(String tag, String message) {
		Logger printer = getPrinter();
		printer.debug(tag, message);
	}

}
