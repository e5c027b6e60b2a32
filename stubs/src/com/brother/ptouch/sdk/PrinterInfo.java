/*
 * Stand-in for the label printer maker's SDK (no registry serves it; the printer is a device).
 * The settings the app hands to Printer, with only the fields and values the app uses.
 */
package com.brother.ptouch.sdk;

public class PrinterInfo {

    public enum Model { QL_810W, QL_820NWB, QL_1110NWB }

    public enum Port { NET, BLUETOOTH }

    public enum PaperSize { CUSTOM }

    public enum Orientation { PORTRAIT, LANDSCAPE }

    public enum VAlign { MIDDLE }

    public enum Align { CENTER }

    public enum PrintMode { FIT_TO_PAGE }

    public enum ErrorCode { ERROR_NONE, ERROR_NO_IMAGE }

    public Model printerModel;
    public Port port;
    public PaperSize paperSize;
    public Orientation orientation;
    public VAlign valign;
    public Align align;
    public PrintMode printMode;
    public int numberOfCopies = 1;
    public String ipAddress = "";
    public String macAddress = "";
    public int labelNameIndex;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public boolean isHalfCut;
    public boolean isSpecialTape;
}
