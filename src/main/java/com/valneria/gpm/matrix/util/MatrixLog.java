/*
 * Static logging facade that forwards printf-style messages at info, debug, warn and error levels
 * to one implementation held in a static field. That field starts as a built-in implementation
 * that formats the message and writes it through GPMLogger. Every static entry point checks the
 * field for null before delegating, so a null implementation drops messages instead of throwing.
 */
package com.valneria.gpm.matrix.util;

import com.valneria.gpm.utils.GPMLogger;

public class MatrixLog {

    /**
     * Contract for a log backend; each level takes a message that is a format pattern only when
     * arguments follow.
     */
    public interface MatrixLogImp{
        void i(String msg, Object... obj);

        void d(String msg, Object... obj);

        void w(String msg, Object... obj);

        void e(String msg, Object... obj);

        void printErrStackTrace(final String tag, Throwable tr, final String format, final Object... obj);
    }

    private static MatrixLogImp debugLog = new MatrixLogImp() {
        @Override
        public void i(String msg, Object... obj) {
            String log = msg;
            // Formatting happens only when arguments are supplied, so a message with a literal
            // percent sign passes unchanged when called with none; for example i("took %d ms", 12)
            // logs "took 12 ms", while a pattern that does not match its arguments makes
            // String.format throw.
            if(obj != null && obj.length != 0){
                log = String.format(msg, obj);
            }

            GPMLogger.i(log);
        }

        @Override
        public void d(String msg, Object... obj) {
            String log = msg;
            if(obj != null && obj.length != 0){
                log = String.format(msg, obj);
            }

            GPMLogger.d(log);
        }

        @Override
        public void w(String msg, Object... obj) {
            String log = msg;
            if(obj != null && obj.length != 0){
                log = String.format(msg, obj);
            }

            GPMLogger.w(log);
        }

        @Override
        public void e(String msg, Object... obj) {
            String log = msg;
            if(obj != null && obj.length != 0){
                log = String.format(msg, obj);
            }

            GPMLogger.e(log);
        }

        @Override
        public void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {

        }
    };

    /**
     * Backend used by every static method below; it starts as the built-in implementation.
     */
    private static MatrixLogImp matrixLogImp = debugLog;


    public static void e(String msg, Object... obj) {
        if (null != matrixLogImp)  {
            matrixLogImp.e(msg, obj);
        }
    }


    public static void w(String msg, Object... obj) {
        if (null != matrixLogImp)  {
            matrixLogImp.w(msg, obj);
        }
    }


    public static void i(String msg, Object... obj) {
        if (null != matrixLogImp)  {
            matrixLogImp.i(msg, obj);
        }
    }

    public static void d(String msg, Object... obj) {
        if (null != matrixLogImp)  {
            matrixLogImp.d(msg, obj);
        }
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
        if (null != matrixLogImp)  {
            matrixLogImp.printErrStackTrace(tag, tr, format, obj);
        }
    }
}
