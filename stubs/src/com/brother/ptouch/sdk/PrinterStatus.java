/*
 * Stand-in for the label printer maker's SDK: the outcome of one print.
 */
package com.brother.ptouch.sdk;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
}
